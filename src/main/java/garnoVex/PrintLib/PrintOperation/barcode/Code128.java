package garnoVex.PrintLib.PrintOperation.barcode;

import garnoVex.PrintLib.PrintOperation.graphicPrint;

/**
 * Code 128 barcode drawn in black bars on the print page (ISO/IEC 15417). Text made only of digits,
 * in even number, is encoded in code set C (two digits a symbol); any other text of printable ASCII
 * characters in code set B. The symbol is start, data, check symbol and stop; its first bar is at
 * x, and one module is setThinkness dots wide.
 */
public class Code128 {

	/**
	 * Bar and space widths in modules of the symbol values 0 to 106, bar first: 103 to 105 are
	 * Start A, B and C, 106 is the stop pattern (with its final 2-module bar).
	 */
	private static final String[] PATTERNS = {
			"212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
			"221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
			"221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
			"212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
			"231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
			"231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
			"314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
			"112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
			"111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
			"214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
			"114131", "311141", "411131", "211412", "211214", "211232", "2331112" };

	private static final int START_B = 104;
	private static final int START_C = 105;
	private static final int STOP = 106;

	private final graphicPrint gp;
	private int thinkness = 2;
	private int height = 80;

	public Code128(graphicPrint gp) {
		this.gp = gp;
	}

	/** Width in dots of the narrowest bar (one module). */
	public void setThinkness(int thinkness) {
		this.thinkness = thinkness;
	}

	/** Height of the bars in dots. */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Draws the symbol with its top-left corner at (x, y), on the rotated block when rotate is set.
	 * Returns false, drawing nothing, when there is no page or the text cannot be encoded.
	 */
	public boolean DrawBarcode(String code, int x, int y, boolean rotate) {
		int[] simboli = codifica(code);
		if (gp == null || simboli == null || thinkness <= 0 || height <= 0) {
			return false;
		}
		int cursore = x;
		for (int simbolo : simboli) {
			String larghezze = PATTERNS[simbolo];
			for (int i = 0; i < larghezze.length(); i++) {
				int larghezza = (larghezze.charAt(i) - '0') * thinkness;
				// even positions are bars, odd ones spaces
				if (i % 2 == 0) {
					gp.DrawARectangle(cursore, y, cursore + larghezza, y + height, 1, true, rotate);
				}
				cursore += larghezza;
			}
		}
		return true;
	}

	/**
	 * Symbol values of the whole barcode: start, data, check symbol, stop. Null for empty text or
	 * characters outside ASCII 32-127.
	 */
	static int[] codifica(String code) {
		if (code == null || code.isEmpty()) {
			return null;
		}
		boolean setC = code.length() % 2 == 0;
		for (int i = 0; i < code.length() && setC; i++) {
			setC = code.charAt(i) >= '0' && code.charAt(i) <= '9';
		}
		int nDati = setC ? code.length() / 2 : code.length();
		int[] simboli = new int[nDati + 3];
		simboli[0] = setC ? START_C : START_B;
		for (int i = 0; i < nDati; i++) {
			if (setC) {
				simboli[i + 1] = Integer.parseInt(code.substring(2 * i, 2 * i + 2));
			} else {
				char c = code.charAt(i);
				if (c < 32 || c > 127) {
					return null;
				}
				simboli[i + 1] = c - 32;
			}
		}
		// check symbol: start value plus each data value times its position, modulo 103
		int somma = simboli[0];
		for (int i = 1; i <= nDati; i++) {
			somma += i * simboli[i];
		}
		simboli[nDati + 1] = somma % 103;
		simboli[nDati + 2] = STOP;
		return simboli;
	}
}
