/*
 * Stand-in for the class com.lvrenyang.io.Pos of the lvrenyang/Caysn ESC/POS printer library, not
 * served by any registry; written from the app's calls (printlib/Prints: Set(io),
 * POS_SetDoubleByteMode(), POS_SetDoubleByteEncoding(n), POS_RTQueryStatus, POS_QueryStatus,
 * POS_TextOut, POS_TicketSucceed).
 */
package com.lvrenyang.io;

import java.io.UnsupportedEncodingException;

/**
 * ESC/POS commands written to, and status bytes read from, a printer channel.
 */
public class Pos {

	private IO io;

	public Pos() {
	}

	/** Uses the given channel; null is ignored. */
	public void Set(IO io) {
		if (io != null) {
			this.io = io;
		}
	}

	/** FS &amp;: double-byte character mode. */
	public boolean POS_SetDoubleByteMode() {
		return send(new byte[] { 0x1C, 0x26 });
	}

	/** ESC 9 n: double-byte encoding (0 GBK, 1 UTF-8, 3 Big5, 4 Shift_JIS, 5 EUC-KR). */
	public boolean POS_SetDoubleByteEncoding(int nEncoding) {
		return send(new byte[] { 0x1B, 0x39, (byte) nEncoding });
	}

	/**
	 * Real-time status, DLE EOT type: the printer answers one byte at once, whatever its state.
	 * The byte goes to status[0]. Tries 1 + MaxRetry times, waiting timeout ms each time. Returns
	 * true when a byte came.
	 */
	public boolean POS_RTQueryStatus(byte[] status, int type, int timeout, int MaxRetry) {
		return query(new byte[] { 0x10, 0x04, (byte) type }, status, timeout, MaxRetry);
	}

	/**
	 * Status, GS r 1: the printer answers one byte once it has processed what came before. The
	 * byte goes to status[0]. Tries 1 + MaxRetry times, waiting timeout ms each time. Returns true
	 * when a byte came.
	 */
	public boolean POS_QueryStatus(byte[] status, int timeout, int MaxRetry) {
		return query(new byte[] { 0x1D, 0x72, 0x01 }, status, timeout, MaxRetry);
	}

	/**
	 * Prints text. Sends, in one write: ESC $ (x position nOrgx), GS ! (width and height times,
	 * 0-7), ESC M (font 0 or 1; left out for fonts 2-4), GS E (bold, style bit 3), ESC - and FS -
	 * (underline, style bits 7-8), ESC { (upside down, bit 9), GS B (reverse, bit 10), ESC V
	 * (rotated, bit 12), FS &amp;, ESC 9 n and the text encoded for nLan: 0 GBK, 3 Big5,
	 * 4 Shift_JIS, 5 EUC-KR, any other value UTF-8 (n = 1). Returns false if the channel is closed
	 * or the write fails.
	 *
	 * @throws IllegalArgumentException if the text is empty or an argument is out of range
	 */
	public boolean POS_TextOut(String pszString, int nLan, int nOrgx, int nWidthTimes, int nHeightTimes,
			int nFontType, int nFontStyle) {
		if (!isOpened()) {
			return false;
		}
		if (nOrgx < 0 || nOrgx > 65535 || nWidthTimes < 0 || nWidthTimes > 7 || nHeightTimes < 0
				|| nHeightTimes > 7 || nFontType < 0 || nFontType > 4 || pszString.length() == 0) {
			throw new IllegalArgumentException("invalid args");
		}
		String charset;
		int encoding;
		switch (nLan) {
		case 0:
			charset = "GBK";
			encoding = 0;
			break;
		case 3:
			charset = "Big5";
			encoding = 3;
			break;
		case 4:
			charset = "Shift_JIS";
			encoding = 4;
			break;
		case 5:
			charset = "EUC-KR";
			encoding = 5;
			break;
		default:
			charset = "UTF-8";
			encoding = 1;
		}
		byte[] text;
		try {
			text = pszString.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		byte[] font = nFontType <= 1 ? new byte[] { 0x1B, 0x4D, (byte) nFontType } : new byte[0];
		byte underline = (byte) ((nFontStyle >> 7) & 0x03);
		byte[] data = join(new byte[][] {
				{ 0x1B, 0x24, (byte) (nOrgx % 256), (byte) (nOrgx / 256) },
				{ 0x1D, 0x21, (byte) ((nWidthTimes << 4) | nHeightTimes) },
				font,
				{ 0x1D, 0x45, (byte) ((nFontStyle >> 3) & 0x01) },
				{ 0x1B, 0x2D, underline },
				{ 0x1C, 0x2D, underline },
				{ 0x1B, 0x7B, (byte) ((nFontStyle >> 9) & 0x01) },
				{ 0x1D, 0x42, (byte) ((nFontStyle >> 10) & 0x01) },
				{ 0x1B, 0x56, (byte) ((nFontStyle >> 12) & 0x01) },
				{ 0x1C, 0x26 },
				{ 0x1B, 0x39, (byte) encoding },
				text });
		return io.Write(data, 0, data.length) == data.length;
	}

	/**
	 * Asks whether the ticket sent so far printed completely: sends GS ( H 06 00 30 30 and the
	 * ticket index (4 bytes, low first), then waits up to timeout ms for the answer 37 22 + index
	 * (printed) or 37 33 + index (paper ran out). While the printer is silent it is asked its
	 * real-time status (DLE EOT 1) every second; a status byte with bit 0x08 set means offline.
	 * Returns 0 printed, -1 channel closed, -2 write failed, -3 read failed, -4 offline, -5 no
	 * paper, -6 no answer or another error.
	 */
	public int POS_TicketSucceed(int dwSendIndex, int timeout) {
		if (!isOpened()) {
			return -1;
		}
		byte[] ticketCmd = { 0x1D, 0x28, 0x48, 0x06, 0x00, 0x30, 0x30, (byte) dwSendIndex,
				(byte) (dwSendIndex >> 8), (byte) (dwSendIndex >> 16), (byte) (dwSendIndex >> 24) };
		byte[] rtQueryCmd = { 0x10, 0x04, 0x01 };
		byte[] answer = new byte[7];
		io.SkipAvailable();
		if (io.Write(ticketCmd, 0, ticketCmd.length) != ticketCmd.length) {
			return -2;
		}
		long begin = System.currentTimeMillis();
		while (System.currentTimeMillis() - begin <= timeout) {
			if (!io.IsOpened()) {
				return -1;
			}
			int read = io.Read(answer, 0, 1, 1000);
			if (read < 0) {
				return -3;
			}
			if (read == 0) {
				io.Write(rtQueryCmd, 0, rtQueryCmd.length);
			} else if (answer[0] == 0x37) {
				if (io.Read(answer, 1, 1, timeout) == 1 && (answer[1] == 0x22 || answer[1] == 0x33)
						&& io.Read(answer, 2, 5, timeout) == 5) {
					int index = (answer[2] & 0xFF) | ((answer[3] & 0xFF) << 8) | ((answer[4] & 0xFF) << 16)
							| ((answer[5] & 0xFF) << 24);
					if (index == dwSendIndex) {
						return answer[1] == 0x22 ? 0 : -5;
					}
				}
			} else if ((answer[0] & 0x12) == 0x12 && (answer[0] & 0x08) != 0) {
				return -4;
			}
		}
		return -6;
	}

	private boolean isOpened() {
		return io != null && io.IsOpened();
	}

	private boolean send(byte[] data) {
		return isOpened() && io.Write(data, 0, data.length) == data.length;
	}

	private boolean query(byte[] cmd, byte[] status, int timeout, int maxRetry) {
		if (!isOpened()) {
			return false;
		}
		for (int attempt = 0; attempt <= maxRetry; attempt++) {
			io.SkipAvailable();
			if (io.Write(cmd, 0, cmd.length) == cmd.length && io.Read(status, 0, 1, timeout) == 1) {
				return true;
			}
		}
		return false;
	}

	private static byte[] join(byte[][] parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] joined = new byte[length];
		int position = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, joined, position, part.length);
			position += part.length;
		}
		return joined;
	}
}
