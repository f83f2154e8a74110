/*
 * Abstract port for printer links: subclasses manage the adapter and connection, and share a
 * status field and the byte streams used to send and receive.
 */
package it.codebase.byron.mobile.printlib;

import java.io.InputStream;
import java.io.OutputStream;

abstract class portOp {
    public int ST_STAUS;
    protected InputStream mmInStream;
    protected OutputStream mmOutStream;
    protected int sendNum;

    public abstract boolean getLocalAdapter();

    public abstract int openport(String pName);

    public abstract int closeport();

    public abstract int recvbuffer(byte[] recvBuf);

    public abstract int sendbuffer(byte[] sendBuf);
}
