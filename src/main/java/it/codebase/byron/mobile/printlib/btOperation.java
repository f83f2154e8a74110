/*
 * Bluetooth implementation of portOp that talks to a printer over an RFCOMM socket.
 * getLocalAdapter must run first, since it sets the adapter that openport uses. openport then
 * connects to a MAC address and fills the shared streams; after that, sendbuffer and recvbuffer
 * move raw bytes and closeport ends the link. ST_STAUS tracks progress: 0 with no usable adapter,
 * 1 once the adapter is ready or the socket is closed, and 2 while connected.
 */
package it.codebase.byron.mobile.printlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class btOperation extends portOp {
    private static final String TAG = "REGOLIB";
    private static final boolean Dbg = false;
    /**
     * Address fragment that checkValidMac looks for.
     */
    private static final String pMACAddr = "00:02:5B:";
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private int comLength;
    /**
     * Buffers that sendPage sends, paired with comLength, which sendPage checks and resets along
     * with the list.
     */
    private ArrayList<byte[]> comList;
    public String devMac = null;
    /**
     * Fixed service UUID used to open the RFCOMM socket on the remote device.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public boolean pageMode = false;


    public btOperation() {

    }

    /**
     * Returns 0 when connected, 6 for an address the adapter rejects, and 3 when socket creation
     * or connect fails. On a connect failure the socket is closed before returning.
     */
    @Override
    public int openport(String pAddr) {
        /* Connect to a device */
        try {
            mmDevice = mBluetoothAdapter.getRemoteDevice(pAddr);
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IllegalArgumentException iaE) {
            Log.d(TAG, "btOperation:openport --> IllegalArgumentException " + iaE.getMessage());
            return 6;
        } catch (IOException ioE) {
            Log.d(TAG, "btOperation:openport --> IOException " + ioE.getMessage());
            return 3;
        } finally {
            // Runs whether or not the socket was created, so discovery is stopped before connect,
            // which ongoing discovery would slow.
            mBluetoothAdapter.cancelDiscovery();
        }

        try {
            mmSocket.connect();
            mmInStream = mmSocket.getInputStream();
            mmOutStream = mmSocket.getOutputStream();
            ST_STAUS = 2;
            return 0;
        } catch (IOException cioE) {
            Log.d(TAG, "btOperation:openport --> connect IOException  " + cioE.getMessage());
            try {
                mmSocket.close();
            } catch (IOException closeE) {
                Log.d(TAG, "btOperation:openport --> close IOException " + closeE.getMessage());
            }
            return 3;
        }
    }

    /**
     * Returns 1 after a clean close and 0 when close throws, the opposite sense to openport's 0
     * for success. ST_STAUS is unchanged on failure.
     */
    @Override
    public int closeport() {
        try {
            mmSocket.close();
            ST_STAUS = 1;
        } catch (IOException iE) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns the whole buffer length on success and 0 on an I/O error, never a partial count.
     */
    @Override
    public int sendbuffer(byte[] buffer) {
        int nSent = 0;
        try {
            mmOutStream.write(buffer, 0, buffer.length);
            nSent = buffer.length;
        } catch (IOException iE) {
            Log.d(TAG, "BTO_Write --> error " + iE.getMessage());
        }
        return nSent;
    }

    /**
     * Blocks until data arrives. Returns the bytes read, -1 at end of stream, or 0 when an I/O
     * error is swallowed.
     */
    @Override
    public int recvbuffer(byte[] buffer) {
        int nRead = 0;
        try {
            nRead = mmInStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
        }
        return nRead;
    }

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
     * Searches the bonded devices by exact name and returns an address only when exactly one
     * device matches. No adapter, no match or two devices with the same name all give null.
     */
    public String GetBTDevicesMAC(String pName) {
        String sAddress = null;
        int nCount = 0;

        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName() != null && device.getName().equals(pName)) {
                        nCount++;
                        sAddress = device.getAddress();
                    }
                }
                if (nCount == 1) {
                    return sAddress;
                }
            }
        }
        return null;

    }

    public boolean checkValidMac(String address) {
        // Matches the fragment anywhere in the string, not only at the start.
        return address.contains(pMACAddr);
    }

    /**
     * Sends the buffers in order and stops at the first one not fully written, leaving the list
     * intact. Only a full run clears the list and resets comLength.
     */
    public boolean sendPage() {
        if (comLength == 0) {
            return false;
        }

        for (byte[] sendBuffer : comList) {
            int sendLength = sendbuffer(sendBuffer);
            if (sendLength != sendBuffer.length) {
                return false;
            }
        }

        comLength = 0;
        comList.clear();

        return true;
    }
}
