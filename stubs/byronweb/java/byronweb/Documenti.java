/*
 * Stand-in for the ByronWeb server: the documents it returns. The print pages (stampe/*.seam and the
 * bene/downloadSSP|downloadSTP/{id}.pdf sheets) become a one-page PDF, written here byte by byte with
 * Helvetica text; the web pages (*.seam) become a small HTML page naming the page and its parameters.
 */
package byronweb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Documenti {

	private static final int RIGHE_PER_PAGINA = 52;
	private static final int LARGHEZZA = 90;

	private Documenti() {
	}

	/** One A4 page with the given lines (long lines wrapped, what does not fit left out). */
	static byte[] pdf(List<String> righe) {
		List<String> a = new ArrayList<>();
		for (String r : righe) {
			do {
				a.add(r.substring(0, Math.min(LARGHEZZA, r.length())));
				r = r.length() > LARGHEZZA ? r.substring(LARGHEZZA) : "";
			} while (!r.isEmpty());
		}
		StringBuilder testo = new StringBuilder("BT\n/F1 11 Tf\n14 TL\n50 800 Td\n");
		for (String r : a.subList(0, Math.min(a.size(), RIGHE_PER_PAGINA))) {
			testo.append('(').append(r.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		}
		testo.append("ET\n");
		byte[] flusso = latino(testo.toString());
		String[] oggetti = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				null };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scrivi(out, "%PDF-1.4\n");
		int[] posizioni = new int[oggetti.length];
		for (int i = 0; i < oggetti.length; i++) {
			posizioni[i] = out.size();
			scrivi(out, (i + 1) + " 0 obj\n");
			if (oggetti[i] != null) {
				scrivi(out, oggetti[i] + "\n");
			} else {
				scrivi(out, "<< /Length " + flusso.length + " >>\nstream\n");
				out.writeBytes(flusso);
				scrivi(out, "endstream\n");
			}
			scrivi(out, "endobj\n");
		}
		int xref = out.size();
		scrivi(out, "xref\n0 " + (oggetti.length + 1) + "\n0000000000 65535 f \n");
		for (int p : posizioni) {
			scrivi(out, String.format("%010d 00000 n \n", p));
		}
		scrivi(out, "trailer\n<< /Size " + (oggetti.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	/** A small page naming the page, its parameters and, after loginFromMobile, the logged user. */
	static String html(String pagina, Map<String, String> parametri, String utente) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
				.append(esc(pagina)).append("</title></head>\n<body>\n<h1>ByronWeb - ").append(esc(pagina)).append("</h1>\n");
		if (utente != null) {
			b.append("<div id=\"utente\">Utente: ").append(esc(utente)).append("</div>\n");
		}
		b.append("<table id=\"parametri\">\n");
		parametri.forEach((k, v) -> b.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(v)).append("</td></tr>\n"));
		return b.append("</table>\n</body></html>\n").toString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** WinAnsi is Latin-1 for the letters used here; anything else becomes '?'. */
	private static byte[] latino(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			b.append(c < 256 ? c : '?');
		}
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void scrivi(ByteArrayOutputStream out, String s) {
		out.writeBytes(latino(s));
	}
}
