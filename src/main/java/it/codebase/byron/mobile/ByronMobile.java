/*
 * Runs as the application object: it registers itself for GPS updates once per second, keeps the
 * best fix seen so far, and applies a language chosen in the stored preferences. onCreate fills
 * the static locale map from language names to codes before calling changeLanguage, which looks
 * the stored name up in that map. The static appContext, set at the end of onCreate, is what the
 * static get uses to resolve string resources by name. Before that assignment, get falls into its
 * catch and returns the name unchanged. onLocationChanged passes each fix through
 * isBetterLocation, which weighs age, accuracy and provider against best.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;

public class ByronMobile extends Application implements LocationListener
{
    private SharedPreferences pref;
    /**
     * Shared with the static get; stays null until onCreate has finished.
     */
    static Context appContext;
    /**
     * Keys are language names written in several languages, values are the codes handed to new
     * Locale; each code has several keys, so the lookup succeeds for any of the listed names.
     */
    public static HashMap<String, String> locale=new HashMap<String, String>();

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int DIECISECONDI = 1000 * 10;
    private static final int TRENTASECONDI = 1000*30;
    private static final int CINQUESECONDI = 1000*5;
    private static final int UN_SECONDO = 1000;

    private LocationManager lm;
    /**
     * Best fix so far; null until the first update, which isBetterLocation then accepts
     * unconditionally.
     */
    private Location best;


    public void sbloccoLocation()
    {
        try
        {
            // Repeats the registration done in onCreate; without location permission
            // requestLocationUpdates throws SecurityException, which is only printed here.
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, UN_SECONDO, 0, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // An empty builder yields a VM policy with no checks, replacing whatever VM policy was set
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        try
        {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Minimum interval of one second and minimum distance 0, so updates are not filtered
            // by movement; any failure is silently ignored.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, UN_SECONDO, 0, this);
        } catch (Exception e){}

        if (locale.size()==0)
        {
            locale.put("Italiano", "it");
            locale.put("Italian", "it");
            locale.put("Italiano", "it");
            locale.put("Italian", "it");
            locale.put("\u03b9\u03c4\u03b1\u03bb\u03b9\u03ba\u03ac", "it");

            locale.put("Inglese", "en");
            locale.put("English", "en");
            locale.put("Ingl\u00e9s", "en");
            locale.put("Englisch", "en");
            locale.put("\u0391\u03b3\u03b3\u03bb\u03b9\u03ba\u03ac", "en");

            locale.put("Spagnolo", "es");
            locale.put("Spanish", "es");
            locale.put("Espa\u00f1ol", "es");
            locale.put("Spanisch", "es");
            locale.put("\u03b9\u03c3\u03c0\u03b1\u03bd\u03b9\u03ba\u03ac", "es");

            locale.put("Tedesco", "de");
            locale.put("German", "de");
            locale.put("Alem\u00e1n", "de");
            locale.put("Deutsch", "de");
            locale.put("\u0393\u03b5\u03c1\u03bc\u03b1\u03bd\u03cc\u03c2", "de");

            locale.put("Greco", "el");
            locale.put("Greek", "el");
            locale.put("Griego", "el");
            locale.put("Griechisch", "el");
            locale.put("\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "el");
        }
        // Must follow the filling of the map, because changeLanguage translates the stored name
        // through locale.
        changeLanguage();
        ByronMobile.appContext=getApplicationContext();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (isBetterLocation(location, getBest()))
        {
            setBest(location);
        }
    }

    public void changeLanguage()
    {
        try
        {
            // The value stored under "locale" is a language name, not a code, and is translated
            // through the locale map below.
            pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            Configuration conf = getBaseContext().getResources().getConfiguration();
            String lang = pref.getString("locale", null);

            // Reapplies only when the current display language name differs from the stored one:
            // with stored "Deutsch" and an English default, getDisplayLanguage gives "German", so
            // "de" is set; afterwards it gives "Deutsch" and nothing changes.
            if (lang!=null && !"".equals(lang))
                if (!conf.locale.getDisplayLanguage().equals(lang))
                {
                    // A stored name missing from the map gives a null code, new Locale then
                    // throws, and the catch leaves the configuration as it was.
                    Locale locale = new Locale(ByronMobile.locale.get(lang));
                    Locale.setDefault(locale);
                    conf.locale = locale;
                    getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
                }
        }
        catch(Exception e){e.printStackTrace();}
    }

    public void onProviderDisabled(String s) {}
    public void onProviderEnabled(String s) {}
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // A status change of the provider is also used as a moment to reapply the stored language.
        changeLanguage();
    }
    /**
     * Builds a dialog that cannot be dismissed with back; Yes opens the system location settings,
     * No just cancels the dialog.
     */
    private void buildAlertMessageNoGps()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gpsnonattivo)).setCancelable(false).setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }
                              )
                .setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.cancel();
                            }
                        }
                                  );
        final AlertDialog alert = builder.create();
        alert.show();
    }
    protected boolean isBetterLocation (Location location, Location currentBestLocation)
    {
        if (currentBestLocation == null)
        {
            return true;
        }

        // Worked case: a fix 6 s newer than best wins at once, one 6 s older loses, and within
        // plus or minus 5 s accuracy and provider decide.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > CINQUESECONDI;
        boolean isSignificantlyOlder = timeDelta < -CINQUESECONDI;
        boolean isNewer = timeDelta > 0;


        if (isSignificantlyNewer)
        {
            return true;
        }
        else if (isSignificantlyOlder)
        {
            return false;
        }

        // The cast truncates toward zero, so accuracies 10.4 and 10.0 give 0, neither more nor
        // less accurate, and a newer fix then wins through isNewer && !isLessAccurate.
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 75;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Example: a fix 3 s newer with accuracy 20 against 10 gives delta 10, less accurate but
        // not by more than 75, so it is accepted only when both fixes come from the same provider.
        if (((isMoreAccurate) ||
                (isNewer && !isLessAccurate) ||
                (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)))
        {
            return true;
        }
        return false;
    }
    private boolean isSameProvider(String provider1, String provider2)
    {
        // Two null providers count as the same; one null and one non-null do not.
        if (provider1 == null)
        {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    public void setBest(Location best)
    {
        this.best = best;
    }
    public Location getBest()
    {
        return this.best;
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Each configuration change triggers changeLanguage, which compares the stored name with
        // the current display language and resets the locale when they differ.
        changeLanguage();
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Looks up a string resource whose name is the argument; getIdentifier returns 0 for an
     * unknown name, getString(0) then throws, and the catch returns the argument itself, as it
     * also does while appContext is still null.
     */
    public static String get(String seleziona_teatro_teatricale)
    {
        try
        {
            String packageName = ByronMobile.appContext.getPackageName();
            int resId = ByronMobile.appContext.getResources().getIdentifier(seleziona_teatro_teatricale, "string", packageName);
            return ByronMobile.appContext.getString(resId);
        }
        catch (Exception e)
        {
            System.out.println("NON TROVO --->"+seleziona_teatro_teatricale);
            return seleziona_teatro_teatricale;
        }
    }
}
