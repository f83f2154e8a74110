/*
 * Returns an identifier for the device and logs it.
 */
package it.codebase.byron.mobile.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UtilsDevice {

    public static String getDeviceId(Context context)
    {
    	String deviceId = null;
    	
    	// From API 29 the Settings ANDROID_ID is used. On earlier versions the telephony device id
    	// is preferred, with ANDROID_ID as the fallback when it is null. The context must supply a
    	// telephony service there, as the manager is used without a null check.
    	if (android.os.Build.VERSION.SDK_INT >= 29) { 
    		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
        	TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if(telephonyManager.getDeviceId() != null){
                deviceId = telephonyManager.getDeviceId();
            } else{
            	deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
    	
        Log.e("DEBUG", "DEVICE ID " + deviceId);
        return deviceId;
    }
    
}
