/*
 * Turns a numeric command code plus up to two operands into the raw escape-sequence bytes sent to
 * the printer. makeCommCmd picks a fixed byte prefix for each code and appends the operands, while
 * makeFontCmd builds the single mode byte of the font command from flags. Both methods are static
 * and keep no state, and each call builds a new array.
 */
package garnoVex.PrintLib.PrintOperation;

public class cmdMake {
	public static final int BTP_reset = 0x00;

	public static final int BTP_feed = 0x01;
	public static final int BTP_left = 0x02;
	public static final int BTP_width = 0x03;
	public static final int BTP_opp = 0x04;
	public static final int BTP_linesp = 0x05;

	public static final int BTP_align = 0x06;
	public static final int BTP_dup = 0x07;
	public static final int BTP_barcode = 0x08;
	public static final int BTP_status = 0x09;
	public static final int BTP_barWidth = 0x0A;

	public static final int BTP_barHeight = 0x0B;
	public static final int BTP_barHRI = 0x0C;
	public static final int BTP_format = 0x0D;
	public static final int BTP_tab = 0x0E;
	public static final int BTP_flabmp = 0x0F;

	public static final int BTP_QRSize = 0x10;
	public static final int BTP_QRPrt = 0x11;
	public static final int BTP_CRLF = 0x12;
	public static final int BTP_wpacketNum = 0x13;
	public static final int BTP_wmemory = 0x14;

	public static final int BTP_wstatus = 0x15;
	public static final int BTP_wpacend = 0x16;
	public static final int BTP_wpacket = 0x17;
	public static final int BTP_wend = 0x18;
	public static final int BTP_escape = 0x19;

	public static final int BTP_labelpage = 0x1A;

	/**
	 * Every one-byte operand is cast to byte, so only its low eight bits survive: 300 is sent as
	 * 44.
	 */
	public static byte[] makeCommCmd(int nCmd, int nData1, int nData2) {
		byte[] Command = null;
		switch (nCmd) {
		case BTP_reset:
			// ESC @
			Command = new byte[] { 0x1B, 0x40 };
			break;
		case BTP_feed:
			// ESC J n
			Command = new byte[] { 0x1B, 0x4A, (byte) nData1 };
			break;
		// Two-byte operands are sent low byte first: 400 gives 400 % 256 = 144, then 400 / 256 =
		// 1. The same split is used for width, packet and end commands.
		case BTP_left:
			// GS L nL nH
			Command = new byte[] { 0x1D, 0x4C, (byte) (nData1 % 256),
					(byte) (nData1 / 256) };
			break;
		case BTP_width:
			// GS W nL nH
			Command = new byte[] { 0x1D, 0x57, (byte) (nData1 % 256),
					(byte) (nData1 / 256) };
			break;
		case BTP_opp:
			// GS B n
			Command = new byte[] { 0x1D, 0x42, (byte) nData1 };
			break;
		case BTP_linesp:
			// An nData2 of 1 selects the two-byte default-spacing command and ignores nData1; any
			// other nData2 sends nData1 as the spacing value.
			if (1 == nData2)// 默认
				Command = new byte[] { 0x1B, 0x32 };
			else
				// ESC 3 n
				Command = new byte[] { 0x1B, 0x33, (byte) nData1 };
			break;
		case BTP_align:
			// ESC a n
			Command = new byte[] { 0x1B, 0x61, (byte) nData1 };
			break;
		case BTP_dup:
			// ESC G n
			Command = new byte[] { 0x1B, 0x47, (byte) nData1 };
			break;
		// Only the type and the length go here; the barcode content bytes must be sent as a
		// separate array right after this command. The length byte wraps for content longer than
		// 255.
		case BTP_barcode:
			// GS k m n
			Command = new byte[] { 0x1D, 0x6B, (byte) nData1, (byte) nData2 };
			break;
		case BTP_status:
			// ESC v
			Command = new byte[] { 0x1B, 0x76 };
			break;
		case BTP_barWidth:
			// GS w n
			Command = new byte[] { 0x1D, 0x77, (byte) nData1 };
			break;
		case BTP_barHeight:
			// GS h n
			Command = new byte[] { 0x1D, 0x68, (byte) nData1 };
			break;
		case BTP_barHRI:
			// GS H n
			Command = new byte[] { 0x1D, 0x48, (byte) nData1 };
			break;
		case BTP_format:
			// ESC ! n
			Command = new byte[] { 0x1B, 0x21, (byte) nData1 };
			break;
		case BTP_tab:
			// ESC D
			Command = new byte[] { 0x1B, 0x44 };
			break;
		case BTP_flabmp:
			// FS p n m
			Command = new byte[] { 0x1C, 0x70, (byte) nData1, (byte) nData2 };
			break;
		case BTP_QRSize:
			Command = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43,
					(byte) nData1 };
			break;
		case BTP_QRPrt:
			Command = new byte[] { 0x1D, 0x6B, 0x20, 0x10, (byte) nData1 };
			break;
		case BTP_CRLF:
			// 0x0A
			Command = new byte[] { 0x0A };
			break;
		case BTP_wpacketNum:
			Command = new byte[] { 0x1F, 0x00, 0x14, 0x00 };
			break;
		case BTP_wmemory:
			Command = new byte[] { 0x1F, 0x00, 0x14, 0x01 };
			break;
		case BTP_wstatus:
			Command = new byte[] { 0x1F, 0x00, 0x14, 0x02 };
			break;
		case BTP_wpacend:
			Command = new byte[] { 0x1F, 0x00, 0x12 };
			break;
		// Both operands are encoded as two bytes, low byte first, giving a seven-byte command.
		case BTP_wpacket:
			Command = new byte[] { 0x1F, 0x00, 0x11, (byte) (nData1 % 256),
					(byte) (nData1 / 256), (byte) (nData2 % 256),
					(byte) (nData2 / 256) };
			break;
		case BTP_wend:
			Command = new byte[] { 0x1F, 0x00, 0x13, (byte) (nData1 % 256),
					(byte) (nData1 / 256) };
			break;
		case BTP_escape:
			Command = new byte[] { 0x1A, 0x11, 0x12, 0x13, 0x14, 0x15 };
			break;
		case BTP_labelpage:
			Command = new byte[] { 0x1D, 0x0C };
			break;
		// Any code without a case leaves Command null, and null is what the caller receives.
		default:
			break;
		}
		return Command;
	}

	/**
	 * Each flag ORs its own bit into the mode byte, so flags combine: double width with bold gives
	 * 0x20 | 0x08 = 0x28, and all flags false leave 0x00.
	 */
	public static byte[] makeFontCmd(boolean tw, boolean th, boolean tBold,
			boolean tUnderLine, boolean tSmall) {
		byte[] b = new byte[] { 0x1B, 0x21, 0x00 };

		if (tw)
			b[2] |= 0x20;

		if (th)
			b[2] |= 0x10;

		if (tBold)
			b[2] |= 0x08;

		if (tUnderLine)
			b[2] |= 0x80;

		if (tSmall)
			b[2] |= 0x01;

		return b;
	}
}
