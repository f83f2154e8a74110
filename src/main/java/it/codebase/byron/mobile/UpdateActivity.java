/*
 * Shows a blocking progress dialog while a static UpdateThread runs, holding a partial wake lock
 * and keeping the screen on. onCreate configures the thread with the "trasmetti" flag and
 * lastUpdate from the intent, and onResume attaches the handler and starts it once. The thread
 * reports back through handler messages: 1 for success, -2 for progress text, -3 for an error that
 * logs the user out, and any other code for a plain error.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.security.ProviderInstaller;

import it.codebase.byron.mobile.util.UIHelper;

import java.io.File;

public class UpdateActivity extends Activity implements ProviderInstaller.ProviderInstallListener{

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * True once the thread has been started; it is restored only when the static thread still
	 * exists, so a recreated activity does not start it twice.
	 */
	private Boolean incorso=false;
	private SharedPreferences pref;
	private static final String  TAG = "login";
	private ProgressDialog pd;
	private AlertDialog okAlert;
	/**
	 * Static so the worker survives activity recreation; each new activity rebinds its handler in
	 * onResume.
	 */
	private static Thread t;
	private static UpdateThread updateThread;
	private Long lastUpdate;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Built on the main thread, so handleMessage runs on the UI thread and may touch the dialogs.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if (msg.what==1){
				pd.dismiss();
				String messaggio=getResources().getString(R.string.aggiornamento_corretto);
				okAlert.setMessage(messaggio);
				okAlert.show();
				azzeraWakeLock();
			}else if (msg.what==-2){//avanzamento
				Bundle b= new Bundle();
				b = msg.getData();
				// Progress messages carry their text under the key "sito".
				pd.setMessage(b.getString("sito"));
			}else if (msg.what==-3){
				azzeraWakeLock();
				pd.dismiss();
				Bundle b=msg.getData();
				String mess= b.getString("errore");
				okAlert.setMessage(mess);
				// On this error the OK button is replaced so that it closes the screen and,
				// through termina, clears the stored passwords and opens the login screen.
				okAlert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						termina();
					}
				});
				okAlert.show();
			}else{
				pd.dismiss();
				Bundle b=msg.getData();
				String err=b.getString("errore");
				okAlert.setMessage(err);
				okAlert.show();
				azzeraWakeLock();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ByronWeb::WakeLock");
		// The 30-minute timeout frees the lock even if azzeraWakeLock is never reached.
		wakeLock.acquire(30 * 60 * 1000L);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT <= 22) {
			// On API 22 and below the security provider is updated asynchronously; both callbacks
			// are empty, so the outcome is ignored.
			ProviderInstaller.installIfNeededAsync(this, this);
		}
		UIHelper.lockScreenOrientation(this);
		if(savedInstanceState!=null && updateThread!=null){
			incorso=savedInstanceState.getBoolean("incorso");
		}
		pref=getSharedPreferences(PREFS_NAME, 0);
		File directory=getApplicationContext().getFilesDir();
		File byron=new File(directory, "ByronTMP");
		byron.mkdirs();
		File update=new File(byron, "update.txt");

		String connessione=getResources().getString(R.string.connessione_server);
		String messaggio = "";
		// A leftover update.txt in ByronTMP switches the dialog text to the retry message.
		if(update.exists()){
			String riprovo = getResources().getString(R.string.agg_fallito);
			messaggio=riprovo+"...";
		}else{
			messaggio=connessione;
		}
		String magg=getResources().getString(R.string.aggiornamento);
		magg=magg+"...";
		// Indeterminate and not cancelable, so only a handler message can close it.
		pd = ProgressDialog.show(this, magg, messaggio, true, false);
		pd.setIcon(R.drawable.android);

		if(updateThread==null)
			updateThread= new UpdateThread(pref, this,false);
		Bundle b = getIntent().getExtras();
		Boolean trasmetti = false;
		if(b != null){
			trasmetti=b.getBoolean("trasmetti");
			lastUpdate=getIntent().getLongExtra("lastUpdate", -1l);
		}else{
			lastUpdate=-1l;
		}
		// Ends true only when extras exist and "trasmetti" is true; without extras lastUpdate is
		// -1.
		trasmetti = trasmetti!=null && trasmetti ? (Boolean)getIntent().getExtras().getBoolean("trasmetti"):false;
		updateThread.setTrasmetti(trasmetti);
		updateThread.setLastUpdate(lastUpdate);
        // A new Thread wraps the shared runnable on every onCreate, but onResume starts it only
        // while incorso is false.
        t = new Thread(updateThread);
		AlertDialog.Builder builder2= new AlertDialog.Builder(UpdateActivity.this);
		String aggioCod= getResources().getString(R.string.aggiornamento_corretto);
		builder2.setMessage(aggioCod).setCancelable(false)
				.setIcon(R.drawable.android)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		okAlert = builder2.create();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("incorso", incorso);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is set before the start so the first message already reaches the current
		// activity.
		updateThread.setHandler(handler);
		if(!incorso){
				t.start();
			incorso=true;
		}
	}
	public void termina(){
		SharedPreferences.Editor e=pref.edit();
		e.putString("password", null);
		e.putString("pwdSync",null);
		e.commit();
		Intent i=new Intent(this,LoginActivity.class);
		startActivityForResult(i, 0);
	}
	public Long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void azzeraWakeLock() {
		// Releases only a held lock, since releasing one that is not held throws; the
		// keep-screen-on flag is cleared either way.
		if(this.wakeLock!=null&&wakeLock.isHeld()){
			Log.e("DEBUG",wakeLock.isHeld()+" WAKE LOCK");
			this.wakeLock.release();
			Log.e("DEBUG",wakeLock.isHeld()+" WAKE LOCK");
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onProviderInstalled() {

	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent intent) {

	}
}
