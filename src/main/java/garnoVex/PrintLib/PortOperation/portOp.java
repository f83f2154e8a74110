/*
 * Common base for the Bluetooth and Wi-Fi transports: each subclass opens a port, fills the shared
 * stream fields and sends or receives raw byte arrays through them.
 */
package garnoVex.PrintLib.PortOperation;

import java.io.InputStream;
import java.io.OutputStream;

abstract class portOp{
	public int ST_STAUS=0;
	protected OutputStream mmOutStream;
	protected InputStream mmInStream;
	protected int sendNum;

	public abstract boolean 	getLocalAdapter();
	public abstract int 	openport(String btPortName);
	public abstract int	closeport();
	public abstract int	sendbuffer(byte[] Data);
	public abstract int	recvbuffer(byte[] Data);

}
