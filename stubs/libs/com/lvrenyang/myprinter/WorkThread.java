/*
 * Stand-in for the class com.lvrenyang.myprinter.WorkThread of the lvrenyang/Caysn printer demo
 * library, not served by any registry; written from the app's calls (new WorkThread(handler),
 * start(), isConnected(), connectBt(mac), handleCmd(100100, bundle) with "bytespara1",
 * "intpara1", "intpara2").
 */
package com.lvrenyang.myprinter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lvrenyang.io.BTPrinting;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs printer commands one after the other on its own thread, over a Bluetooth channel. The
 * outcome of each command is sent to the handler given to the constructor as a Message with
 * what = the command and arg1 = 1 (done) or 0 (failed).
 */
public class WorkThread extends Thread {

	private static final String TAG = "WorkThread";

	/** Connects to the Bluetooth address in the command. */
	private static final int CMD_CONNECT_BT = 100000;

	/** Writes bytes: Bundle "bytespara1" (byte[]), "intpara1" (offset), "intpara2" (count). */
	private static final int CMD_POS_WRITE = 100100;

	private final Handler targetHandler;
	private final BTPrinting bt = new BTPrinting();
	private final BlockingQueue<Command> commands = new LinkedBlockingQueue<Command>();

	public WorkThread(Handler handler) {
		this.targetHandler = handler;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			Command command;
			try {
				command = commands.take();
			} catch (InterruptedException e) {
				return;
			}
			boolean done;
			switch (command.cmd) {
			case CMD_CONNECT_BT:
				bt.Close();
				done = bt.Open(command.address, null);
				break;
			case CMD_POS_WRITE:
				byte[] bytes = command.data != null ? command.data.getByteArray("bytespara1") : null;
				if (bytes != null) {
					int offset = command.data.getInt("intpara1");
					int count = command.data.getInt("intpara2");
					done = bt.Write(bytes, offset, count) == count;
				} else {
					done = false;
				}
				break;
			default:
				Log.e(TAG, "Comando sconosciuto " + command.cmd);
				done = false;
			}
			if (targetHandler != null) {
				Message.obtain(targetHandler, command.cmd, done ? 1 : 0, 0).sendToTarget();
			}
		}
	}

	/** True while the Bluetooth channel is open. */
	public boolean isConnected() {
		return bt.IsOpened();
	}

	/** Queues a connection to the given MAC address. */
	public void connectBt(String BTAddress) {
		Command command = new Command(CMD_CONNECT_BT);
		command.address = BTAddress;
		commands.add(command);
	}

	/** Queues a command with its parameters. */
	public void handleCmd(int cmd, Bundle data) {
		Command command = new Command(cmd);
		command.data = data;
		commands.add(command);
	}

	private static class Command {
		final int cmd;
		String address;
		Bundle data;

		Command(int cmd) {
			this.cmd = cmd;
		}
	}
}
