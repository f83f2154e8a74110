/*
 * Stand-in for the class com.lvrenyang.io.BTPrinting of the lvrenyang/Caysn ESC/POS printer
 * library, not served by any registry; written from the app's calls (new BTPrinting(),
 * Open(mac, context), IsOpened(), Close(); Pos writes to and reads from it). It talks to the
 * printer over a Bluetooth RFCOMM socket (serial port profile).
 */
package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth serial channel to a printer.
 */
public class BTPrinting extends IO {

	private static final String TAG = "BTPrinting";

	/** Serial port profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	public BTPrinting() {
	}

	/**
	 * Connects to the device with the given MAC address, e.g. "00:02:5B:B2:12:34". Returns true
	 * when the channel is open. The context is not needed for a Bluetooth connection.
	 */
	public synchronized boolean Open(String BTAddress, Context mContext) {
		if (socket != null) {
			return true;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Log.e(TAG, "Bluetooth non disponibile");
			return false;
		}
		BluetoothSocket s = null;
		try {
			BluetoothDevice device = adapter.getRemoteDevice(BTAddress);
			s = device.createRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
			inputStream = s.getInputStream();
			outputStream = s.getOutputStream();
			socket = s;
			return true;
		} catch (IOException | IllegalArgumentException | SecurityException e) {
			Log.e(TAG, "Connessione a " + BTAddress + " fallita", e);
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			inputStream = null;
			outputStream = null;
			return false;
		}
	}

	/** Closes the channel. Closing a closed channel does nothing. */
	public synchronized void Close() {
		BluetoothSocket s = socket;
		socket = null;
		inputStream = null;
		outputStream = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.e(TAG, "Chiusura fallita", e);
			}
		}
	}

	@Override
	public synchronized boolean IsOpened() {
		return socket != null;
	}

	@Override
	public int Write(byte[] buffer, int offset, int count) {
		OutputStream out;
		synchronized (this) {
			out = outputStream;
		}
		if (out == null) {
			return -1;
		}
		try {
			out.write(buffer, offset, count);
			out.flush();
			return count;
		} catch (IOException e) {
			Log.e(TAG, "Scrittura fallita", e);
			Close();
			return -1;
		}
	}

	@Override
	public int Read(byte[] buffer, int offset, int count, int timeout) {
		InputStream in;
		synchronized (this) {
			in = inputStream;
		}
		if (in == null) {
			return -1;
		}
		long deadline = System.currentTimeMillis() + timeout;
		int received = 0;
		try {
			while (received < count) {
				int available = in.available();
				if (available > 0) {
					int n = in.read(buffer, offset + received, Math.min(available, count - received));
					if (n < 0) {
						Close();
						return -1;
					}
					received += n;
				} else if (System.currentTimeMillis() >= deadline) {
					break;
				} else {
					Thread.sleep(5);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Lettura fallita", e);
			Close();
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return received;
	}

	@Override
	public void SkipAvailable() {
		InputStream in;
		synchronized (this) {
			in = inputStream;
		}
		if (in == null) {
			return;
		}
		try {
			int available;
			while ((available = in.available()) > 0) {
				in.skip(available);
			}
		} catch (IOException e) {
			Log.e(TAG, "Lettura fallita", e);
			Close();
		}
	}
}
