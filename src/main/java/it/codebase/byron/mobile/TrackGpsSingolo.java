/*
 * IntentService that keeps asking the application for the best position every 5 seconds until
 * muori is set. From API 26 onCreate posts a notification on channel "notify_001" and promotes the
 * service to the foreground. onStartCommand checks each incoming intent for a stop signal, either
 * the "stato" extra equal to "stop" or the "stop" action, before the base class queues it.
 * onHandleIntent runs the loop on the worker thread and onDestroy sets the flag and cancels
 * notification 1. IntentService handles intents one at a time, so later intents wait until the
 * loop ends.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class TrackGpsSingolo extends IntentService 
{
	/**
	 * Read by the worker thread in onHandleIntent and written from the main thread; it is
	 * volatile, so the loop sees the change.
	 */
	volatile boolean muori=false;

	/**
	 * Name given to the IntentService worker thread.
	 */
	public TrackGpsSingolo()
    {
		super("TrackGpsSingolo");	
	}
	
	private boolean isOnline() 
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
        {
            return true;
        }
        return false;
    }

	@SuppressLint("NewApi") @Override
	public void onCreate() 
	{
		// Below API 26 no notification or foreground promotion happens; tapping the notification
		// opens TrackGpsActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification2;
			NotificationChannel notificationChannel = new NotificationChannel("notify_001", "Byron", NotificationManager.IMPORTANCE_DEFAULT);
			Intent ii = new Intent(this, TrackGpsActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"notify_001");
			builder.setContentTitle("ByronWeb")
			.setSmallIcon(R.drawable.androsh)
			.setStyle(new NotificationCompat.BigTextStyle().bigText("Track/Gps attivo"))
			.setContentText("Track/Gps attivo").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			
			builder.setContentIntent(pendingIntent);
			
			SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

			boolean check3=prefs.getBoolean("checkSuonoNotificaGps", false);

			boolean check4=prefs.getBoolean("checkVibrazioneNotificheGps", false);

			// If only one of the sound or vibration preferences is on, only the other default is
			// kept; with both on neither is kept, and with both off sound and vibration are both kept.
			if(check3 && !check4) { builder.setDefaults(Notification.DEFAULT_VIBRATE);}
			else if(!check3 && check4){ builder.setDefaults(Notification.DEFAULT_SOUND);}
			else if(check3 && check4){ builder.setDefaults(0);}

			// The channel must exist before a notification is posted on it.
			notificationManager.createNotificationChannel(notificationChannel);
			

			notification2 = builder.build();
			notificationManager.notify(1, notification2);
			
			// Needed soon after startForegroundService, which the activity uses from API 26.
			startForeground(TrackGpsActivity.ONGOING_NOTIFICATION_ID, notification2);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
		// avvisa il gps di fermarsi
		muori=true;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		
		super.onDestroy();
	}
	
	@SuppressLint("NewApi") @Override
	public int onStartCommand(Intent intent, int flag, int startId)
    {
		// Either stop signal removes the foreground notification, sets the flag and calls
		// stopSelf; the intent is still passed on to the base class.
		if(intent.getStringExtra("stato")!=null)
		{
			if(intent.getStringExtra("stato").equals("stop")){
				stopForeground(true);
				muori=true;
				this.stopSelf();
			}
		}
		if(intent.getAction()!=null)
		{
			if(intent.getAction().equals("stop")){
		    	stopForeground(true);
		    	muori=true;
		    	this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flag, startId);
	}
	
	@Override
    protected void onHandleIntent(Intent intent) 
	{
		Log.e("DEBUG","ENTRO onHandleIntent " + muori);
		ByronMobile application = (ByronMobile)getApplication();
		int sec = 5;

		// The flag is read once per pass, so a stop takes effect after the current getBest call
		// and a sleep of up to 5 s; a getBest exception is logged and the loop continues.
		while(!muori)
		{		
			try
			{
				application.getBest();
				Log.e("DEBUG","STO cicLANDO");
			} catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				Thread.sleep(1000 * sec);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
