package garnoVex.PrintLib.PrintOperation;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds raw printer command byte arrays; nothing here sends them, so callers keep the returned
 * order when writing to the printer.
 */
public class asciiPrint {
	private final static String TAG = "REGOLIB";
	private final static boolean Dbg = true;

	/*********************************************
	 * 命令打印换行
	 * 
	 * @param nLen
	 *            需要换行的行数
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeCRLF(int nLen) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:PrintCRLF...");
		// BTP_CRLF is a single byte, so the result holds nLen bytes; nLen of 0 gives an empty
		// array and a negative nLen throws NegativeArraySizeException.
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_CRLF, 0, 0);
		byte[] byMsg = new byte[nLen * command.length];
		for (int i = 0; i < nLen; i++) {
			for (int j = 0; j < command.length; j++) {
				byMsg[i * command.length + j] = command[j];
			}
		}
		return byMsg;
	}

	/*********************************************
	 * 将String转换成byte[]
	 * 
	 * @param strMsg
	 *            需要打印的string
	 * @param strCode
	 *            需要打印的语言
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeString(String strMsg, String strCode) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:makeString...");
		byte[] byMsg = null;
		try {
			// Returns null when strCode names no supported charset, so callers must check for null
			// before writing.
			byMsg = strMsg.getBytes(strCode);
		} catch (UnsupportedEncodingException e) {
			if (Dbg)
				Log.d(TAG,
						"asciiPrint:makeString error " + e.getMessage());
		}
		return byMsg;
	}

	/*********************************************
	 * 打印下载到打印机中的图片
	 * 
	 * @param no
	 *            图片在打印机中的索引号
	 * @param nMode
	 *            图片的打印模式
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeFlashPic(int no, int nMode) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:makeFlashPic...");
		// Both values are cast to one byte each by cmdMake, so only 0-255 reach the printer.
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_flabmp, no, nMode);
		return command;
	}

	/*********************************************
	 * 打印二维码
	 * 
	 * @param strMsg
	 *            二维码内容
	 * @param strCode
	 *            内容的编码
	 * @param nSz
	 *            二维码大小
	 * @param nScl
	 *            二维码打印参数
	 * @return ArrayList<byte[]> 打印命令
	 ********************************************/
	public ArrayList<byte[]> makePrintQRCode(String strMsg, String strCode,
			int nSz, int nScl) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:PrintQRCode...");

		// Size, print command, the two bytes 0x00 0x0A and the content are added in that order;
		// the printer reads them as one sequence.
		byte[] strSize = cmdMake.makeCommCmd(cmdMake.BTP_QRSize, nSz, 0);
		byte[] strQR = cmdMake.makeCommCmd(cmdMake.BTP_QRPrt, nScl, 0);
		byte[] strCPos = { 0x00, 0x0A };
		byte[] strMsgs = null;
		ArrayList<byte[]> alistQR = new ArrayList<byte[]>();
		try {
			byte[] byMsg = strMsg.getBytes(strCode);
			// On an unsupported charset the exception skips all four adds and an empty list is
			// returned.
			if (byMsg == null)
				return alistQR;

			alistQR.add(strSize);
			alistQR.add(strQR);
			alistQR.add(strCPos);
			alistQR.add(byMsg);

		} catch (UnsupportedEncodingException e) {
			if (Dbg)
				Log.d(TAG, "asciiPrint:PrintQRCode error in code "
						+ e.getMessage());
		} finally {
			// strMsgs stays null in this method, so this block never adds anything.
			if (strMsgs != null) {
				alistQR.add(strSize);
				alistQR.add(strQR);
				alistQR.add(strCPos);
				alistQR.add(strMsgs);
			}
		}
		return alistQR;
	}

	/*********************************************
	 * 产生制表符字符串 每个字符串之间用TAB隔开
	 * 
	 * @param strTab
	 *            制表位
	 * @param strLst
	 *            字符列表
	 * @param strCode
	 *            字符的编码
	 * @return ArrayList<byte[]> 打印命令
	 ********************************************/
	public ArrayList<byte[]> makeTabString(byte[] strTab,
			ArrayList<String> strLst, String strCode) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:makeTabString...");

		ArrayList<byte[]> alistTab = new ArrayList<byte[]>();
		// The list is ESC D, the caller's tab stops, a 0x00 terminator, then each string preceded
		// by a TAB (0x09).
		alistTab.add(cmdMake.makeCommCmd(cmdMake.BTP_tab, 0, 0));
		alistTab.add(strTab);// {0x0C,0x15,0x00}
		alistTab.add(new byte[] { 0x00 });
		for (String str : strLst) {
			alistTab.add(new byte[] { 0x09 });
			try {
				// A string whose charset is unsupported is dropped, but its TAB is still in the
				// list, so later columns keep their positions.
				byte[] byMsg = str.getBytes(strCode);
				alistTab.add(byMsg);

			} catch (UnsupportedEncodingException e) {
				if (Dbg)
					Log.d(TAG, "asciiPrint:makeTabString error "
							+ e.getMessage());

			}
		}

		return alistTab;
	}

	/*********************************************
	 * 打印机复位
	 * 
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeReset() {
		if (Dbg)
			Log.d(TAG, "asciiPrint:Reset...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_reset, 0, 0);
		return command;
	}

	/*********************************************
	 * 走纸
	 * 
	 * @param nLen
	 *            走纸的距离
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeFeedLines(int nLen) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:FeedLines...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_feed, nLen, 0);
		return command;
	}

	/*********************************************
	 * 设置左边界和打印宽度
	 * 
	 * @param l
	 *            左边界
	 * @param w
	 *            设置打印的宽度
	 * @return ArrayList<byte[]> 打印命令
	 ********************************************/
	public ArrayList<byte[]> makeSetPrintPosition(int l, int w) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:SetPrintPosition...");
		ArrayList<byte[]> alistPrintPS = new ArrayList<byte[]>();
		// l and w are split into low and high bytes, so each must fit 0-65535.
		alistPrintPS.add(cmdMake.makeCommCmd(cmdMake.BTP_left, l, 0));
		alistPrintPS.add(cmdMake.makeCommCmd(cmdMake.BTP_width, w, 0));
		return alistPrintPS;
	}

	/*********************************************
	 * 反显打印 (GS B n)：1 反显打印，0 不反显打印
	 * 
	 * @param f
	 *            参数是否反显
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeOppositeColor(boolean f) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:OppositeColor...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_opp, f ? 1 : 0, 0);
		return command;
	}

	/*********************************************
	 * 设置行间距
	 * 
	 * @param nLen
	 *            行间距设置的大小，为0时使用默认行间距
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeSetLineSpace(int nLen) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:SetLineSpace...");
		byte[] command;
		// Zero selects ESC 2, the printer's default spacing, instead of ESC 3 with a value of
		// zero.
		if (nLen == 0)
			command = cmdMake.makeCommCmd(cmdMake.BTP_linesp, 0, 1);
		else
			command = cmdMake.makeCommCmd(cmdMake.BTP_linesp, nLen, 0);
		return command;
	}

	/*********************************************
	 * 设置行对齐方式
	 * 
	 * @param nLen
	 *            取值范围：0 = left-justified，1 = center，2 = right-justified
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeAlignType(int nLen) {
		// The log tag reads SetLineSpace, which can mislead when tracing alignment calls.
		if (Dbg)
			Log.d(TAG, "asciiPrint:SetLineSpace...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_align, nLen, 0);
		return command;
	}

	/*********************************************
	 * 设置字体样式
	 * 
	 * @param tw
	 *            倍宽
	 * @param th
	 *            倍高
	 * @param tBold
	 *            加粗
	 * @param tUnderLine
	 *            下划线
	 * @param tSmall
	 *            小字体
	 * @return byte[] 打印命令
	 ********************************************/

	public byte[] makeFormatString(boolean tw, boolean th, boolean tBold,
			boolean tUnderLine, boolean tSmall) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:FormatString...");
		byte[] command = cmdMake.makeFontCmd(tw, th, tBold, tUnderLine, tSmall);
		return command;
	}

	/*********************************************
	 * 设置重影打印
	 * 
	 * @param f
	 *            设置重影打印开始与结束
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeDuplePrint(boolean f) {
		// The log tag reads FormatString, not DuplePrint.
		if (Dbg)
			Log.d(TAG, "asciiPrint:FormatString...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_dup, f ? 1 : 0, 0);
		return command;
	}

	/*********************************************
	 * 标签走纸命令 (GS FF)
	 * 
	 * @return byte[] 打印命令
	 ********************************************/
	public byte[] makeLabelPage() {
		if (Dbg)
			Log.d(TAG, "asciiPrint:makeLabelPage...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_labelpage, 0, 0);
		return command;
	}

	/********************************************
	 * 打印条码。类型为73时，内容会被转换成带{B/{C代码集前缀的字符串。
	 * 宽度必须在1-4之间，默认是2；高度默认为36 [GS h n（29 104 n）]；
	 * nHRI条码上的数据字符的位置 [GS H n (29 72 n)] 0 - 不打印 1 - 条码上方
	 * 2 - 条码下方，默认是2
	 * 
	 * @param nBar
	 *            打印条码的类型
	 * @param nWth
	 *            条码宽度，必须在1-4之间
	 * @param nHt
	 *            为条码的高度，默认为36
	 * @param nHRI
	 *            条码上的数据字符的位置
	 * @param strBar
	 *            条码显示的内容
	 * @return ArrayList<byte[]> 打印命令
	 *******************************************/
	public ArrayList<byte[]> makePrintBarcode(int nBar, int nWth, int nHt,
			int nHRI, String strBar) {
		if (Dbg)
			Log.d(TAG, "asciiPrint:PrintBarcode...");
		ArrayList<byte[]> alistBarC = new ArrayList<byte[]>();

		// Out-of-range width falls back to 2, height to 36 and HRI position to 2, so bad arguments
		// never reach the printer as-is.
		alistBarC.add(cmdMake.makeCommCmd(cmdMake.BTP_barWidth,
				(nWth <= 0 || nWth > 4) ? 2 : nWth, 0));
		alistBarC.add(cmdMake.makeCommCmd(cmdMake.BTP_barHeight,
				nHt <= 0 ? 36 : nHt, 0));
		byte[] BTP_barHRI = cmdMake.makeCommCmd(cmdMake.BTP_barHRI,
				(nHRI < 0 || nHRI > 2) ? 2 : nHRI, 0);
		alistBarC.add(BTP_barHRI);
		// Printing three bytes relies on GS H n always being three bytes long.
		System.out.println("BTP_barHRI " + BTP_barHRI.length);
		for (int i = 0; i < 3; i++)
			System.out.print(Integer.toHexString(BTP_barHRI[i] & 0xFF) + " ");
		System.out.println();

		// For type 0x49 the content gains {B/{C code-set prefixes, and the length byte after it
		// counts those prefix characters too.
		if (0x49 == nBar)
			strBar = MakeFulishStr(strBar);

		// The length is cast to one byte, so content longer than 255 characters wraps around.
		alistBarC.add(cmdMake.makeCommCmd(cmdMake.BTP_barcode, nBar,
				strBar.length()));
		// getBytes() uses the platform default charset, unlike the other methods that take an
		// explicit encoding.
		alistBarC.add(strBar.getBytes());
		return alistBarC;
	}

	// Runs of more than two digit pairs go into code set C ("{C"), everything else into code set B ("{B").
	private String MakeFulishStr(String strBar) {
		// isfirst is true when the next code-set B character must first emit "{B", at the start or
		// after a set C run.
		boolean isfirst = true;
		String strBarcode = "";
		for (int i = 0; i < strBar.length(); i++) {
			// A digit in the last position never starts a pair, so it takes the code-set B branch.
			if (strBar.charAt(i) >= 0x30 && strBar.charAt(i) <= 0x39
					&& i + 1 < strBar.length()) {
				int j = i;
				int m = 0;
				// Counts consecutive digit pairs from i; m is the number of pairs and j ends just
				// past the last full pair.
				while (j + 1 < strBar.length()
						&& strBar.charAt(j) >= 0x30
						&& strBar.charAt(j) <= 0x39
						&& (strBar.charAt(j + 1) >= 0x30 && strBar.charAt(j + 1) <= 0x39)) {
					++m;
					j += 2;
					if (j >= strBar.length()) {
						break;
					}
				}

				// Set C is used only for two or more pairs, each sent as one character of value
				// 0-99. For "AB123456" the result is "{BAB{C" followed by the values 12, 34 and 56;
				// for "A12B" it is "{BA12B", since one pair stays in set B.
				if (m > 1) {
					strBarcode += "{C";
					for (int k = i; k < j; k += 2)
						strBarcode += (char) Integer.parseInt(strBar.substring(k, k + 2));
					i = j - 1;
					isfirst = true;
				} else {
					if (isfirst) {
						strBarcode += "{B";
						isfirst = false;
					}
					// With m of 0 or 1, j - m*2 is back at i, so only the current character is
					// emitted and the loop revisits the rest one by one.
					i = j - m * 2;
					strBarcode += strBar.charAt(i);
				}
			} else {
				if (isfirst == true) {
					strBarcode += "{B";
					isfirst = false;
				}
				strBarcode += strBar.charAt(i);
			}
		}

		return strBarcode;
	}

	public byte[] makeQueryPrinterStatus() {
		if (Dbg)
			Log.d(TAG, "asciiPrint:QueryPrinterStatus...");
		byte[] command = cmdMake.makeCommCmd(cmdMake.BTP_status, 0, 0);
		return command;
	}
}
