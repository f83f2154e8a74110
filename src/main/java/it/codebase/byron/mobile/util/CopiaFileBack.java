/*
 * Background task that copies the Byron, byron_bck and ByronTMP folders from the external storage
 * root into folders of the same names under the app's internal files directory, skipping any that
 * do not exist. It then writes copiato.txt containing "ok" as a completion marker. A high-priority
 * notification is posted in onPreExecute and cancelled in onPostExecute, whether or not the copy
 * succeeded. doInBackground returns false if any step throws, and in that case the remaining
 * copies and the marker are skipped.
 */
package it.codebase.byron.mobile.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import it.codebase.byron.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class CopiaFileBack extends AsyncTask<String, Void, Boolean>{

	private NotificationManager mNotifyManager;
	private Context context;
	private NotificationCompat.Builder mBuilder;
	/**
	 * The same id is used to post and to cancel the progress notification.
	 */
	private static final int ID_NOT = 123456;
	private static final String TAG = CopiaFileBack.class.getName();
	private static final String titolo = "Copia file in corso";
	
	public CopiaFileBack(Context ctx) {
		context=ctx;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		Log.e("DEBUG", "HO IONIZIATO");
		
		Context ctx =  context;
		
		boolean ret = true;
		
		//copiamo le cartelle byron dalla memoria esterna, se esistono, nella cartella files dell'app
		File dataByron = new File(ctx.getFilesDir(), 
				"Byron");
		File dataExternByron = new File("" + 
				  Environment.getExternalStorageDirectory() + "/Byron");
		
		File dataByron_bk = new File("" + 
				  Environment.getExternalStorageDirectory() + "/byron_bck");
		File dataIntByron_bk = new File(ctx.getFilesDir(), 
				"byron_bck");
		
		File dataByronTMP = new File("" + 
				  Environment.getExternalStorageDirectory() + "/ByronTMP");
		File dataIntByronTMP = new File(ctx.getFilesDir(), 
				"ByronTMP");
		
		try{

			// copyDirectory merges into an existing destination, overwriting files of the same
			// name with the external copy.
			if(dataExternByron.exists()){
				FileUtils.copyDirectory(dataExternByron, dataByron);
			}
			
			if(dataByron_bk.exists()){
				FileUtils.copyDirectory(dataByron_bk, dataIntByron_bk);
			}
			
			if(dataByronTMP.exists()){
				FileUtils.copyDirectory(dataByronTMP, dataIntByronTMP);
			}
			
			
			//LASCIO UN FILE OPERAZIONE COMPIUTA
			File file = new File(ctx.getFilesDir(), "copiato.txt");
			// Written only after every existing folder was copied, so its presence means the whole
			// copy completed.
			OutputStream fos;
			fos = new FileOutputStream(file);
			try {
				IOUtils.write("ok", fos);
			} finally {
				// Closed even if the write fails; the exception still reaches the outer catch and
				// makes the result false.
				fos.close();
			}
			
			Log.e("DEBUIG", "HO FINITO");
		}
		catch(Exception e){
			e.printStackTrace();
			ret=false;
		}
		
		return ret;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// initNotification must come first, because setStartedNotification posts through the
		// mNotifyManager field it sets.
		initNotification();
        setStartedNotification();
        mBuilder.setContentTitle(titolo).setContentText(titolo).setSmallIcon(R.drawable.androsh);

	}
		
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		setCompletedNotification();
		
		
	}
	
	private void setCompletedNotification(){
		NotificationManager mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.cancel(ID_NOT);
    }
	
	
	private void initNotification(){
		mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder =new NotificationCompat.Builder(context);
	}
	
	private void setStartedNotification(){
		NotificationCompat.Builder mBuilder= new NotificationCompat.Builder(context, "not_bck_file");
		// Tapping the notification relaunches the class of the context passed to the constructor.
		Intent notifyIntent = new Intent(context, context.getClass());
    	
    	PendingIntent pending = PendingIntent.getActivity(context, 0, notifyIntent, 0);
    	
    	NotificationCompat.BigTextStyle bigStyle  = new NotificationCompat.BigTextStyle();
    	
    	bigStyle.bigText(titolo);
    	bigStyle.setBigContentTitle(titolo);
    	bigStyle.setSummaryText(titolo);
    	
    	mBuilder.setContentIntent(pending);
    	mBuilder.setSmallIcon(R.drawable.androsh);
    	mBuilder.setContentTitle(titolo);
    	mBuilder.setContentText(titolo);
    	mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
    	mBuilder.setStyle(bigStyle);
    	
        // Android 8.0 (API 26) and later need a channel; creating one whose id already exists is
        // allowed, so this runs on every start.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        	String NOTIFICATION_CHANNEL_ID = "not_bck_file";
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Copia File", NotificationManager.IMPORTANCE_HIGH);
			mNotifyManager.createNotificationChannel(channel);
			mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
		
		// Posted under ID_NOT so that setCompletedNotification can remove it.
		mNotifyManager.notify(ID_NOT, mBuilder.build());
		
	}

}
