/*
 * Bluetooth serial transport for the print library. getLocalAdapter must run first to fetch the
 * default adapter. openport then connects an RFCOMM socket to a device address and exposes its
 * streams through the inherited mmInStream and mmOutStream, which sendbuffer and recvbuffer use.
 * ST_STAUS moves through 0 (no usable adapter), 1 (adapter ready or port closed) and 2
 * (connected).
 */
package garnoVex.PrintLib.PortOperation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class btOperation extends portOp {
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;

	private BluetoothAdapter mBluetoothAdapter = null;
	private static final boolean Dbg = false;
	private static final String TAG = "REGOLIB";
	/**
	 * The well-known Serial Port Profile UUID, so the socket carries a plain byte stream.
	 */
	private static final java.util.UUID MY_UUID = java.util.UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public String devMac = null;
	private static final String pMACAddr = "00:02:5B:B2:";

	public boolean pageMode = false;
	private int comLength;
	private ArrayList<byte[]> comList;

	@Override
	public boolean getLocalAdapter() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			ST_STAUS = 0;
			return false;
		}
		ST_STAUS = 1;
		return true;
	}

	/**
	 * Requires getLocalAdapter to have set mBluetoothAdapter. Returns 6 when portName is not a
	 * valid address, 3 when socket creation or connect fails, and 0 when connected.
	 */
	@Override
	public int openport(String portName) {
		try {
			mmDevice = mBluetoothAdapter.getRemoteDevice(portName);
			mmSocket = mmDevice
					.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IllegalArgumentException e) {
			android.util.Log.d(TAG, "btOperation:openport --> "
					+ "IllegalArgumentException " + e.getMessage());
			mBluetoothAdapter.cancelDiscovery();
			return 6;
		} catch (IOException e) {
			android.util.Log.d(TAG, "btOperation:openport --> "
					+ "IOException " + e.getMessage());
			mBluetoothAdapter.cancelDiscovery();
			return 3;
		}
		// Discovery is cancelled before connecting because an active scan slows the connection
		// down.
		mBluetoothAdapter.cancelDiscovery();

		try {

			mmSocket.connect();
			mmInStream = mmSocket.getInputStream();
			mmOutStream = mmSocket.getOutputStream();
			ST_STAUS = 2;
			return 0;
		} catch (IOException e2) {
			android.util.Log.d(TAG, "btOperation:openport --> "
					+ "connect IOException  " + e2.getMessage());
			try {
				mmSocket.close();
			} catch (IOException e3) {
				android.util.Log.d(TAG, "btOperation:openport --> "
						+ "close IOException  " + e3.getMessage());
			}
		}
		return 3;
	}

	/**
	 * Returns 1 after closing and dropping the status back to 1, or 0 if close throws, which
	 * leaves the status unchanged.
	 */
	@Override
	public int closeport() {
		try {
			mmSocket.close();
			ST_STAUS = 1;
		} catch (IOException e) {
			return 0;
		}
		return 1;
	}

	@Override
	public int sendbuffer(byte[] sendData) {
		try {
			mmOutStream.write(sendData, 0, sendData.length);
			return sendData.length;
		} catch (IOException e) {
			android.util.Log.d(TAG, "BTO_Write --> error " + e.getMessage());
			return 0;
		}
	}

	/**
	 * For a non-empty array, blocks until at least one byte arrives and returns the count. Returns
	 * -1 at end of stream and 0 on an IO error.
	 */
	@Override
	public int recvbuffer(byte[] recvData) {
		int res = 0;
		try {
			res = mmInStream.read(recvData, 0, recvData.length);
			return res;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Returns an address only when exactly one paired device carries devName. No match, a repeated
	 * name, no paired devices or no adapter all give null.
	 */
	public String GetBTDevicesMAC(String devName) {
		if (mBluetoothAdapter != null) {
			Set<BluetoothDevice> devList = mBluetoothAdapter.getBondedDevices();
			String strMAC = null;
			int numFind = 0;
			// Bonded devices that report no name are skipped.
			if (devList.size() > 0) {
				for (BluetoothDevice device : devList) {
					if (device.getName() != null && device.getName().equals(devName)) {
						numFind++;
						strMAC = device.getAddress();
					}
				}
				return (numFind == 1 ? strMAC : null);
			}
		}
		return null;
	}

	public boolean checkValidMac(String devMac) {
		return devMac.contains(pMACAddr);
	}

	public btOperation() {
		devMac = null;
		pageMode = false;
	}

	/**
	 * Returns false when comLength is 0. Otherwise sends the queued commands in order and stops at
	 * the first short write, keeping the queue. The queue is cleared only after every command went
	 * out.
	 */
	public boolean sendPage() {
		if (comLength == 0)
			return false;
		for (byte[] cmd : comList) {
			if (sendbuffer(cmd) != cmd.length) {
				return false;
			}
		}
		comLength = 0;
		comList.clear();
		return true;
	}
}
