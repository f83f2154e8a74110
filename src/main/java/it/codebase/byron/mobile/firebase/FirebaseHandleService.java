/*
 * Turns incoming Firebase data messages into local notifications and stores refreshed registration
 * tokens. onMessageReceived picks the path from the data payload. A non-empty "seriale" goes to
 * handleNow, which builds a notification that opens the Sensore screen for that serial. Anything
 * else goes to handleUpdateNow, which shows the "oggetto" and "corpo" fields as title and text.
 * Both paths share the "notify_001" channel and notification id 1, so a newer notification
 * replaces the one already shown.
 */
package it.codebase.byron.mobile.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.codebase.byron.mobile.Home;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.Sensore;

import java.util.ArrayList;

public class FirebaseHandleService extends FirebaseMessagingService {


    /**
     * Fetched again at the start of each handler, so neither handler depends on the other having
     * run.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(FirebaseService.TAG, "From: " + remoteMessage.getFrom());

        // A missing key gives null from the data map, so null and empty both route to the update
        // path; the payload logging below runs only after the notification is posted.
        if (remoteMessage.getData().get("seriale") != null && !remoteMessage.getData().get("seriale").equals(""))
            handleNow(remoteMessage);
        else
            handleUpdateNow(remoteMessage);


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(FirebaseService.TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(FirebaseService.TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /** A new registration token: saved where Home reads it to send it to the server. */
    @Override
    public void onNewToken(String token) {
        // Uses the same preferences file and key that FirebaseService writes; commit writes
        // synchronously before returning.
        getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit().putString("firebaseToken", token).commit();
    }

    public void handleNow(RemoteMessage remoteMessage) {

        Log.e("DEBUG", "IN HANDLE");
        mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String mex = remoteMessage.getData().get("oggetto");
        String sensore = remoteMessage.getData().get("seriale");
        Log.e("DEBUG", sensore);
        Intent intent = null;
        // When reached from onMessageReceived the serial is non-empty, so the Sensore branch is
        // taken.
        if (sensore != null && !sensore.equals("")) {
            intent = new Intent(this, Sensore.class); //start an Activity
            ArrayList<Object> allarmes = new ArrayList<>();
            // Sensore receives an empty alarm list plus the serial under "barcode".
            intent.putExtra("listaAlarm", allarmes);
            intent.putExtra("barcode", sensore);

        } else {
            intent = new Intent(this, Home.class); //start an Activity
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap opens the serial of the most recent message. FLAG_IMMUTABLE is added
        // only from API 23, where the flag exists.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "notify_001");

        String mres = mex;
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();


        bigText.bigText(mres);
        mBuilder.setContentTitle("ByronWeb");
        mBuilder.setSmallIcon(R.drawable.androsh);
        mBuilder.setStyle(bigText);
        mBuilder.setContentText(mres);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        // Channels exist only from Android O. The id must match the one given to the builder.
        // Creating the channel on every message does not duplicate an existing channel with the
        // same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "notify_001";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Byron", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 is shared with handleUpdateNow, so each call replaces whatever
        // notification this service last posted.
        mNotificationManager.notify(1, mBuilder.build());
    }

    public void handleUpdateNow(RemoteMessage remoteMessage) {

        Log.e("DEBUG", "IN HANDLE UPDATE");
        mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // "oggetto" is appended after the app name in the title and "corpo" is the body; a missing
        // "oggetto" shows as the text "null" in the title.
        String titolo = remoteMessage.getData().get("oggetto");
        String mex = remoteMessage.getData().get("corpo");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "notify_001");

        String mres = mex;
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();


        bigText.bigText(mres);
        mBuilder.setContentTitle("ByronWeb - " + titolo);
        mBuilder.setSmallIcon(R.drawable.androsh);
        mBuilder.setStyle(bigText);
        mBuilder.setContentText(mres);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // No content intent is set on this path, so the notification has no tap destination.
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "notify_001";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Byron", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(1, mBuilder.build());
    }
}
