/*
 * Runs as a foreground service that calls the application's getBest() every five seconds on the
 * service worker thread until told to stop. onCreate posts a notification that reopens
 * TrackGpsActivity and moves the service to the foreground. A start intent with extra stato="stop"
 * or action "stop" sets the shared muori flag, which the worker loop checks before each call.
 * onDestroy sets the same flag and cancels the notification.
 */
package it.codebase.byron.mobile;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class CicloGps extends IntentService {

	public CicloGps() {
		super("CicloGps");
	}
	/**
	 * Declared volatile because onStartCommand and onDestroy write it on the main thread, while
	 * the onHandleIntent loop reads it on the worker thread.
	 */
	volatile boolean muori = false;
	Thread t;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent.getStringExtra("stato")!=null && intent.getStringExtra("stato").equals("stop")){
			Log.e("DEBUG", "MUOIO 1");
			stopForeground(true);
			muori = true;
			stopSelf();
		}

		if(intent.getAction()!=null && intent.getAction().equals("stop")){
			Log.e("DEBUG", "MUOIO 2");
			stopForeground(true);
			muori = true;
			stopSelf();
		}

		// A stop intent is still handed to super, which queues it for onHandleIntent. By then
		// muori is true, so that call exits at its first check.
		return super.onStartCommand(intent, flags, startId);
	}



	@Override
	public void onDestroy() {
		muori = true;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		super.onDestroy();
	}



	@Override
	public void onCreate() {
		final String CHANNEL_ID = "notify_001";
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
		.setContentTitle("ByronWeb")
		.setSmallIcon(R.drawable.androsh)
		.setStyle(new NotificationCompat.BigTextStyle().bigText("Track/Gps attivo"))
		.setContentText("Track/Gps attivo")
		.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
		
		Intent intent = new Intent(this, TrackGpsActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);

		// Notification channels exist from Android O onward, and the channel must be created
		// before a notification on that ID can be shown there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Byron", importance);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		Notification not = mBuilder.build();
		notificationManager.notify(1,not);
		// The same notification is posted under ID 1 and used as the foreground notification with
		// ID 123456. onDestroy cancels ID 1.
		startForeground(123456, not);
		super.onCreate();
	}



	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("DEBUG", "ENTRO onHandleIntent");
		ByronMobile myApp = (ByronMobile) getApplication();
		// The loop exits only through the muori check. Exceptions from getBest() or sleep are
		// printed and the loop goes on, and the 5000 ms sleep sets the interval.
		while (true) {
			try {

				if(muori){
					Log.e("DEBUG", "MUOIO T");
					break;
				}
				myApp.getBest();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
