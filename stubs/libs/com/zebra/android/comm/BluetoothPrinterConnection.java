/*
 * Stand-in for the Zebra SDK class com.zebra.android.comm.BluetoothPrinterConnection, not served
 * by any registry; written from the app's calls (new BluetoothPrinterConnection(mac), open(),
 * close()). It talks to the printer over a Bluetooth RFCOMM socket (serial port profile).
 */
package com.zebra.android.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connection to a printer with the given Bluetooth MAC address, e.g. "AC:3F:A4:12:34:56".
 */
public class BluetoothPrinterConnection implements ZebraPrinterConnection {

	/** Serial port profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String macAddress;
	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	public BluetoothPrinterConnection(String macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	public void open() throws ZebraPrinterConnectionException {
		if (socket != null) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new ZebraPrinterConnectionException("Bluetooth non disponibile su questo dispositivo");
		}
		BluetoothSocket s = null;
		try {
			BluetoothDevice device = adapter.getRemoteDevice(macAddress);
			s = device.createRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
			inputStream = s.getInputStream();
			outputStream = s.getOutputStream();
			socket = s;
		} catch (IOException | IllegalArgumentException | SecurityException e) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			inputStream = null;
			outputStream = null;
			throw new ZebraPrinterConnectionException(
					"Impossibile connettersi alla stampante " + macAddress + ": " + e.getMessage());
		}
	}

	@Override
	public void close() throws ZebraPrinterConnectionException {
		BluetoothSocket s = socket;
		socket = null;
		inputStream = null;
		outputStream = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				throw new ZebraPrinterConnectionException("Errore nella chiusura della connessione: " + e.getMessage());
			}
		}
	}

	@Override
	public void write(byte[] data) throws ZebraPrinterConnectionException {
		if (outputStream == null) {
			throw new ZebraPrinterConnectionException("La connessione non è aperta");
		}
		try {
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException e) {
			throw new ZebraPrinterConnectionException("Errore di scrittura verso la stampante: " + e.getMessage());
		}
	}

	@Override
	public byte[] read() throws ZebraPrinterConnectionException {
		if (inputStream == null) {
			throw new ZebraPrinterConnectionException("La connessione non è aperta");
		}
		try {
			int available = inputStream.available();
			if (available <= 0) {
				return new byte[0];
			}
			byte[] buffer = new byte[available];
			int count = inputStream.read(buffer);
			return count <= 0 ? new byte[0] : Arrays.copyOf(buffer, count);
		} catch (IOException e) {
			throw new ZebraPrinterConnectionException("Errore di lettura dalla stampante: " + e.getMessage());
		}
	}
}
