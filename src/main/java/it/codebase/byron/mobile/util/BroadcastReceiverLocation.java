/*
 * Broadcast receiver that logs and calls cliccaAcquisisci(true) on the AcquisisciPosizioneVisita
 * screen given to its constructor, whatever the received intent's action or extras.
 */
package it.codebase.byron.mobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.codebase.byron.mobile.AcquisisciPosizioneVisita;

public class BroadcastReceiverLocation extends BroadcastReceiver{

	private AcquisisciPosizioneVisita test;
	
	public BroadcastReceiverLocation( AcquisisciPosizioneVisita test ) {
		this.test=test;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("DEBUG", "CI ARRIVO ?");
		
		test.cliccaAcquisisci(true);

	}

}
