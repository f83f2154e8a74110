/*
 * Stand-in for the Zebra SDK class com.zebra.android.printer.ZebraPrinterFactory, not served by any
 * registry; written from the app's calls (ZebraPrinterFactory.getInstance(connection), which may
 * throw ZebraPrinterConnectionException or ZebraPrinterLanguageUnknownException).
 */
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the ZebraPrinter for an open connection. The control language is asked to the printer
 * with the Set-Get-Do command {@code ! U1 getvar "appl.name"}: a firmware name starting with "SH",
 * "H8" or "C" means a CPCL printer, any other name a ZPL printer. No answer means the language is
 * unknown.
 */
public class ZebraPrinterFactory {

	private static final String[] CPCL_FIRMWARE_PREFIXES = { "SH", "H8", "C" };

	/** How long to wait for the first byte of the answer, in ms. */
	private static final int MAX_TIMEOUT_FOR_READ = 5000;

	/** How long to wait for more bytes once the answer has started, in ms. */
	private static final int TIME_TO_WAIT_FOR_MORE_DATA = 500;

	private ZebraPrinterFactory() {
	}

	public static ZebraPrinter getInstance(ZebraPrinterConnection connection)
			throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException {
		connection.write("! U1 getvar \"appl.name\"\r\n".getBytes());
		String applName = readAnswer(connection).replace("\"", "").trim().toUpperCase();
		if (applName.isEmpty()) {
			throw new ZebraPrinterLanguageUnknownException();
		}
		PrinterLanguage language = PrinterLanguage.ZPL;
		for (String prefix : CPCL_FIRMWARE_PREFIXES) {
			if (applName.startsWith(prefix)) {
				language = PrinterLanguage.CPCL;
				break;
			}
		}
		return new Printer(connection, language);
	}

	/**
	 * Reads the answer to a getvar: a quoted value such as "V68.19.6Z". Reading stops at the closing
	 * quote, or when no more bytes come for TIME_TO_WAIT_FOR_MORE_DATA ms, or when nothing at all
	 * came in MAX_TIMEOUT_FOR_READ ms.
	 */
	private static String readAnswer(ZebraPrinterConnection connection) throws ZebraPrinterConnectionException {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		long start = System.currentTimeMillis();
		long lastData = 0;
		while (true) {
			byte[] data = connection.read();
			long now = System.currentTimeMillis();
			if (data.length > 0) {
				answer.write(data, 0, data.length);
				lastData = now;
				if (countQuotes(answer.toByteArray()) >= 2) {
					break;
				}
			} else if (lastData == 0 ? now - start >= MAX_TIMEOUT_FOR_READ
					: now - lastData >= TIME_TO_WAIT_FOR_MORE_DATA) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return new String(answer.toByteArray());
	}

	private static int countQuotes(byte[] bytes) {
		int quotes = 0;
		for (byte b : bytes) {
			if (b == '"') {
				quotes++;
			}
		}
		return quotes;
	}

	/**
	 * The printer and its file util over one connection.
	 */
	private static class Printer implements ZebraPrinter, FileUtil {

		private final ZebraPrinterConnection connection;
		private final PrinterLanguage language;

		Printer(ZebraPrinterConnection connection, PrinterLanguage language) {
			this.connection = connection;
			this.language = language;
		}

		@Override
		public PrinterLanguage getPrinterControlLanguage() {
			return language;
		}

		@Override
		public FileUtil getFileUtil() {
			return this;
		}

		@Override
		public void sendFileContents(String filePath) throws ZebraPrinterConnectionException {
			byte[] contents;
			try {
				InputStream in = new FileInputStream(filePath);
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					contents = out.toByteArray();
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new ZebraPrinterConnectionException("Impossibile leggere il file " + filePath + ": " + e.getMessage());
			}
			connection.write(contents);
		}
	}
}
