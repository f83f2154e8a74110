package it.codebase.byron.mobile.firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the current push registration token available to the rest of the app.
 */
public class FirebaseService extends FirebaseInstanceIdService {

	public static final String TAG = "FIREBASE_BYRON";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
		sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token in the shared preferences.
     *
     * @param token The new token.
     */
    public void sendRegistrationToServer(String token) {
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editorPref = settings.edit();
		editorPref.putString("firebaseToken", token);
		// commit() writes synchronously, so the token is saved before this method returns.
		editorPref.commit();
    }

}
