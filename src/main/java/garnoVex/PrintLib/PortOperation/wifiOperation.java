/*
 * Wi-Fi printer transport over TCP: openport connects to an "ip:port" string, and sendPage sends
 * the commands queued with addComList in numbered packets of up to MemoryLack bytes. Before any
 * data, sendPage sends the escape packet and asks how many packets the printer already holds, so
 * it can resume after them. It then checks free memory and printer status. Each data packet is
 * framed by wifiSendHeader and wifiSendBottom and answered by a 66-byte reply. All replies land in
 * the shared wifiRecived buffer, so each query clears it, sends, and reads before the matching
 * check method decodes it.
 */
package garnoVex.PrintLib.PortOperation;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import garnoVex.PrintLib.PrintOperation.cmdMake;

public class wifiOperation extends portOp {
	private Socket wifiSocket;
	private static final boolean Dbg = true;
	private static final String TAG = "REGOLIB";

	private byte[] wifiQPacketNum = cmdMake.makeCommCmd(19, 0, 0);// 查询包数命令包（命令集）
	private byte[] wifiQMemory = cmdMake.makeCommCmd(20, 0, 0);// 查询内存命令包（命令集）
	private byte[] wifiQStatus = cmdMake.makeCommCmd(21, 0, 0);// 打印机状态命令包（命令集）
	private byte[] wifiSendBottom = cmdMake.makeCommCmd(22, 0, 0);// 打印机结束命令包（命令集）
	private byte[] wifiEscape = cmdMake.makeCommCmd(25, 0, 0);// 打印机Escape命令包（命令集）

	/**
	 * recvbuffer keeps reading until this is full, so every reply check demands all 66 bytes.
	 */
	private byte[] wifiRecived = new byte[66];// 打印机回应缓冲

	private ArrayList<byte[]> comList = new ArrayList<byte[]>();// 命令包
	private int comLength = 0;// 命令包长
	/**
	 * Bytes the printer already holds for this page, always a multiple of MemoryLack. This field
	 * hides the inherited portOp.sendNum.
	 */
	private int sendNum = 0;// 已经发送了的字节数

	private byte[] wifiSendHeader = new byte[7];// 发送命令给打印机的包头
	private byte[] wifiSendEnd = new byte[5];// 发送命令给打印机的包cheak

	private static final int TimeDlay = 5000;// 超时时间
	private static final int SleepDlay = 500;// wifi等待时间
	private static final int MemoryLack = 300;// 包大小及内存下限

	public String strPortName = null;
	public boolean pageMode = false;

	/**
	 * Zeroes only the first 20 bytes. That covers bytes 0 to 4, which every check method reads, so
	 * a stale reply cannot pass.
	 */
	private void clearRecvBuffer() {
		for (int i = 0; i < 20; i++)
			wifiRecived[i] = 0x00;
	}

	/**
	 * Reads a reply starting 0x0f 0x01 with a count in bytes 2 and 3, high byte first. For
	 * example, 0x01 0x2C gives 300. Any other reply yields 0.
	 */
	private int checkPacketValue() {
		int nLenRecvied = 0;
		if (wifiRecived[0] == 0x0f && wifiRecived[1] == 0x01) {
			nLenRecvied = (wifiRecived[2] & 0xff) * 256
					+ (wifiRecived[3] & 0xff);
		}
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:checkPacketValue "
					+ "the packet num is:" + String.valueOf(nLenRecvied));
		return nLenRecvied;
	}

	/**
	 * Decodes the same way as checkPacketValue but succeeds only above MemoryLack, so exactly 300
	 * counts as not enough.
	 */
	private boolean CheckMemoryValue() {
		int nLenRecvied = 0;
		if (wifiRecived[0] == 0x0f && wifiRecived[1] == 0x01) {
			nLenRecvied = (wifiRecived[2] & 0xff) * 256
					+ (wifiRecived[3] & 0xff);
		}
		if (Dbg)
			if (nLenRecvied > MemoryLack)
				android.util.Log.d(TAG, "wifiOperation:CheckMemoryValue "
						+ "the memory is enough: " + String.valueOf(nLenRecvied));
			else
				android.util.Log.d(TAG, "wifiOperation:CheckMemoryValue "
						+ "the memory is Not enough: " + String.valueOf(nLenRecvied));

		return nLenRecvied > MemoryLack ? true : false;
	}

	private boolean CheckStatusValue() {
		boolean statusValue = false;
		if (wifiRecived[0] == 0x0f && wifiRecived[1] == 0x01
				&& wifiRecived[2] == 0x00)
			statusValue = true;
		if (Dbg)
			if (statusValue)
				android.util.Log.d(TAG, "wifiOperation:CheckStatusValue "
						+ "printer status OK");
			else
				android.util.Log.d(TAG, "wifiOperation:CheckStatusValue "
						+ "printer status ERROR");
		return statusValue;
	}

	/**
	 * Reads the reply with a 100 ms timeout. recvbuffer swallows the timeout, so a missing reply
	 * just returns early, and the 5 s timeout is then restored. The bytes read are ignored, and
	 * this returns false only when the send fails.
	 */
	private boolean EscapeFromProtocol() {
		clearRecvBuffer();
		if (sendbuffer(wifiEscape) != wifiEscape.length)
			return false;
		try {
			wifiSocket.setSoTimeout(100);
			recvbuffer(wifiRecived);
			wifiSocket.setSoTimeout(TimeDlay);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Unlike the other checks, this skips the 0x0f 0x01 header. Byte 2 equal to 0 gives 1, which
	 * makes sendPage return 2. Otherwise bytes 3 and 4, high byte first, give the free space: 0
	 * when it is at least MemoryLack, 2 below it.
	 */
	private int CheckBufferValue() {
		if (wifiRecived[2] == 0x00)
			return 1;
		int nLenRecvied = (wifiRecived[3] & 0xff) * 256 + (wifiRecived[4] & 0xff);

		return nLenRecvied >= MemoryLack ? 0 : 2;
	}


	/**
	 * Builds the closing packet 0x1f 0x00 0x13 with the count low byte first; for example, 5
	 * becomes 05 00. Always returns true.
	 */
	private boolean makeBottomPacket(int total) {
		wifiSendEnd[0] = 0x1f;
		wifiSendEnd[1] = 0x00;
		wifiSendEnd[2] = 0x13;
		wifiSendEnd[3] = (byte) (total % 256);
		wifiSendEnd[4] = (byte) (total / 256);
		return true;
	}

	/**
	 * Fills the 7-byte data header: 0x1f 0x00 0x11, then length and packet number, each low byte
	 * first. Length 300 for packet 2 gives 2C 01 02 00.
	 */
	private void makeBufferHeader(int nPacketLength, int nTotalPacketNum) {
		wifiSendHeader[0] = 0x1f;
		wifiSendHeader[1] = 0x00;
		wifiSendHeader[2] = 0x11;
		wifiSendHeader[3] = (byte) (nPacketLength % 256);
		wifiSendHeader[4] = (byte) (nPacketLength / 256);
		wifiSendHeader[5] = (byte) (nTotalPacketNum % 256);
		wifiSendHeader[6] = (byte) (nTotalPacketNum / 256);
	}

	public wifiOperation() {
		strPortName = null;
		pageMode = false;// 页模式标示
		comList = new ArrayList<byte[]>();
	}

	/**
	 * Sets status 1 and succeeds without checking any network state.
	 */
	@Override
	public boolean getLocalAdapter() {
		ST_STAUS = 1;
		return true;
	}

	/**
	 * Splits portName at the first colon. Returns 0 when connected, 2 for no colon or a plain
	 * IOException such as a connect timeout, and 1 for SocketException and UnknownHostException.
	 * Those subtypes are caught first, so a refused connection, for example, gives 1.
	 */
	@Override
	public int openport(String portName) {
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:openport...");
		try {
			int index = 0;
			String strIP = null;
			String strPort = null;
			int nPortNumber = 0;

			if ((index = portName.indexOf(':')) != -1) {
				strIP = portName.substring(0, portName.indexOf(':'));
				strPort = portName.substring(portName.indexOf(':') + 1,
						portName.length());
				nPortNumber = Integer.parseInt(strPort);
			} else
				return 2;

			if (strIP == null || strPort == null)
				return 2;

			InetSocketAddress isa = new InetSocketAddress(strIP, nPortNumber);
			wifiSocket = new Socket();
			wifiSocket.connect(isa, TimeDlay);
			// Every later read waits at most TimeDlay ms before timing out, which bounds each step
			// of recvbuffer.
			wifiSocket.setSoTimeout(TimeDlay);
			wifiSocket.setTcpNoDelay(false);

			mmOutStream = wifiSocket.getOutputStream();
			mmInStream = wifiSocket.getInputStream();
			strPortName = portName;
			return 0;
		} catch (SocketException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:openport "
						+ "error: " + e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:openport "
						+ "error: " + e.getMessage());
		} catch (UnknownHostException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:openport "
						+ "error: " + e.getMessage());
		} catch (IOException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:openport "
						+ "error: " + e.getMessage());
			return 2;
		}
		return 1;
	}

	/**
	 * Closes output, input, then socket. If one throws, the rest are skipped, strPortName is kept
	 * and 0 is returned.
	 */
	@Override
	public int closeport() {
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:closeport...");
		try {
			mmOutStream.close();
			mmInStream.close();
			wifiSocket.close();
			strPortName = null;
			return 1;
		} catch (IOException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:closeport "
						+ "close port error: " + e.getMessage());
			return 0;
		}
	}

	@Override
	public int sendbuffer(byte[] sendData) {
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:sendbuffer...");
		try {
			mmOutStream.write(sendData);
			return sendData.length;
		} catch (IOException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:closeport "
						+ "sendbuffer error: " + e.getMessage());
			return 0;
		}
	}

	private int sendbufferNum(byte[] sendData, int pos, int Length) {
		try {
			mmOutStream.write(sendData, pos, Length);
			return Length;
		} catch (IOException e) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:closeport "
						+ "sendbufferNum error: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Makes up to 10 reads until recvData is full and returns the total so far. A timeout, IO
	 * error or end of stream returns a partial count; for example, 40 bytes followed by a timeout
	 * gives 40, which callers treat as failure.
	 */
	@Override
	public int recvbuffer(byte[] recvData) {
		long sTime = System.currentTimeMillis();
		int res = 0, res1;
		int cntTimes = 0;
		try {
			while (cntTimes < 10 && res != recvData.length) {
				res1 = mmInStream.read(recvData, res, recvData.length - res);
				// end of stream: nothing more will arrive
				if (res1 < 0)
					break;
				res += res1;
				if (Dbg)
					android.util.Log.d(TAG, "wifiOperation:recvbuffer "
							+ ": recv num:" + String.valueOf(res));
				cntTimes++;
			}
		} catch (IOException e) {
			android.util.Log.d(TAG, "wifiOperation:recvbuffer "
					+ "recvbuffer error: " + e.getMessage());
		}
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:recvbuffer "
					+ "recvied time: " + String.valueOf(System.currentTimeMillis() - sTime));
		return res;
	}

	/**
	 * Stores the array itself, not a copy, so changing it before sendPage changes what is sent.
	 * comLength grows by its length.
	 */
	public boolean addComList(byte[] ComList) {
		comLength += ComList.length;
		return comList.add(ComList);
	}

	/**
	 * Returns 0 when all packets are acknowledged, 1 on a send, receive or interruption failure, 2
	 * on a bad printer status, and 3 when free memory stays at or below MemoryLack.
	 */
	public int sendPage() {
		int cntHead = 0;
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:sendPage...");
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:sendPage"
					+ "=>EscapeFromProtocol");
		EscapeFromProtocol();
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:sendPage"
					+ "=>QueryPacketNum");

		clearRecvBuffer();
		if (sendbuffer(wifiQPacketNum) != wifiQPacketNum.length)
			return 1;
		int tempLength = recvbuffer(wifiRecived);
		if (tempLength != wifiRecived.length)
		{
			return 1;
		}
		int resData = checkPacketValue();
		clearRecvBuffer();
		// When the printer already holds packets, the closing packet with that count is sent. The
		// count in its reply then sets sendNum, so sending resumes after those packets.
		if (resData > 0) {
			makeBottomPacket(resData);
			sendbuffer(wifiSendEnd);
			int nRecv = recvbuffer(wifiRecived);
			if (nRecv == wifiRecived.length) {
				resData = checkPacketValue();
				sendNum = MemoryLack * resData;
			} else {
				// Without a full reply, the acknowledged count from the first query is used,
				// in packets of MemoryLack bytes.
				resData = MemoryLack * resData;
				if (resData != sendNum) {
					sendNum = resData;
				}
			}
		}
		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:sendPage"
					+ "=>QuerymMemory");
		clearRecvBuffer();
		if (sendbuffer(wifiQMemory) != wifiQPacketNum.length)
			return 1;
		if (recvbuffer(wifiRecived) != wifiRecived.length)
			return 1;
		if (!CheckMemoryValue())
			return 3;

		if (Dbg)
			android.util.Log.d(TAG, "wifiOperation:sendPage"
					+ "=>QueryPrinterStatus");
		clearRecvBuffer();
		if (sendbuffer(wifiQStatus) != wifiQPacketNum.length)
			return 1;
		if (recvbuffer(wifiRecived) != wifiRecived.length)
			return 1;// the wifiRecived number error;
		if (!CheckStatusValue())
			return 2;// wifiRecived statues error;

		int cntTemp = 0;
		// Joins all queued commands into one buffer, so the fixed 300-byte packets may span
		// command boundaries.
		byte[] sendData = new byte[comLength];

		for (byte[] cmd : comList) {
			for (int i = 0; i < cmd.length; i++)
				sendData[cntTemp++] = cmd[i];
		}

		cntHead = sendNum / MemoryLack;// packets already sent
		// Rounds up: comLength 750 gives 3 packets. With sendNum 300 the loop starts at packet 2,
		// and packet 3 carries 750 − 600 = 150 bytes from offset 600. An empty queue gives 0
		// packets, so the loop never runs.
		int cntTotal = (comLength + MemoryLack - 1) / MemoryLack;// caculate the number of packet
		int sendLen = 0;

		for (cntHead++; cntHead <= cntTotal; cntHead++) {
			if (Dbg)
				android.util.Log.d(TAG, "wifiOperation:sendPage"
						+ "=>SendBuffer Total packet: "
						+ String.valueOf(cntTotal)
						+ " Current: " + String.valueOf(cntHead));

			if (cntHead == cntTotal)
				sendLen = comLength - (cntHead - 1) * MemoryLack;
			else
				sendLen = MemoryLack;
			makeBufferHeader(sendLen, cntHead);
			if (sendbuffer(wifiSendHeader) != wifiSendHeader.length)
				return 1;
			if (sendbufferNum(sendData, (cntHead - 1) * MemoryLack, sendLen) != sendLen)
				return 1;
			if (sendbuffer(wifiSendBottom) != wifiSendBottom.length)
				return 1;
			clearRecvBuffer();
			if (recvbuffer(wifiRecived) != wifiRecived.length) {
				if (Dbg)
					android.util.Log.d(TAG, "wifiOperation:sendPage"
							+ "=>SendBuffer Packet "
							+ "get return value error");
				return 1;
			}

			int nStatus = CheckBufferValue();

			if (nStatus == 0) {
				if (Dbg)
					android.util.Log.d(TAG, "wifiOperation:sendPage"
							+ "=>SendBuffer Packet OK");

			} else if (nStatus == 1) {
				return 2;

			} else {
				if (Dbg)
					android.util.Log.d(TAG,
							"wifiOperation:sendPage"
							+ "=>SendBuffer Packet Printer memory lack");

				// On low memory, waits SleepDlay ms and queries memory again. Enough memory moves
				// on to the next packet; too little returns 3.
				try {
					Thread.sleep(SleepDlay);
					clearRecvBuffer();
					if (sendbuffer(wifiQMemory) != wifiQPacketNum.length)
						return 1;
					if (recvbuffer(wifiRecived) != wifiRecived.length)
						return 1;
					if (!CheckMemoryValue()) {
						if (Dbg)
							android.util.Log.d(TAG,
									"wifiOperation:sendPage"
									+ "=>SendBuffer Packet Printer memory lack TOO MANAY");
						return 3;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag so callers can still see it.
					Thread.currentThread().interrupt();
					return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * After this, the next sendPage starts from packet 1 unless the printer reports packets it
	 * already holds.
	 */
	public void ClearCmdBuffer() {
		if (comList != null) {
			comLength = 0;
			sendNum = 0;
			comList.clear();
		}
	}

	/**
	 * Returns 0 only for a full 66-byte reply with an OK status. A short reply or a failed send
	 * gives 2.
	 */
	public int GetPrinterStatus() {
		clearRecvBuffer();
		sendbuffer(wifiQStatus);
		int len = wifiQPacketNum.length;
		int res = recvbuffer(wifiRecived);
		if (res == 66 && CheckStatusValue())
			return 0;
		else
			return 2;
	}

}
