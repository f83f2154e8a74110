/*
 * Checks whether the app holds location permission and, when something is missing, shows a dialog
 * that leads either to the system request or to the activity's own permission flow. It returns
 * true only when nothing is missing. A false result means a dialog is on screen and the outcome
 * arrives later through the button callbacks.
 */
package it.codebase.byron.mobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.RecallPermessi;

import java.util.ArrayList;
import java.util.List;

public class PermessiUtil {

    /**
     * Request code passed to requestPermissions, so the activity's permission-result callback
     * receives it back together with the outcome.
     */
    public static final Integer PERMESSO_BACKGROUND = 11447785;
    public static final Integer PERMESSO_BACKGROUND_2 = 11447786;


    public static boolean permessiPosizioneConcessi(Activity act)
    {
        return permessiPosizioneConcessi(act, false);
    }

    /**
     * With or set, on API 29 and above a missing permission opens an explanatory dialog that hands
     * over to the activity instead of requesting directly.
     */
    public static boolean permessiPosizioneConcessi(final Activity act, boolean or)
    {

        List<String> permessi = new ArrayList<>();

        final String[] destinations;

        // Background location is checked only on API level 29 exactly. From 30 on it is never
        // added to the list, so only fine location can be requested there.
        if(android.os.Build.VERSION.SDK_INT < 30)
        {
            if(android.os.Build.VERSION.SDK_INT >= 29)
            {
                if(ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=  PackageManager.PERMISSION_GRANTED)
                {
                    permessi.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            }
        }


        if(ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
            permessi.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Example: API 33, or true, fine location denied. The list holds one entry, this dialog
        // shows, and false is returned. Ok calls apriPermessi only if the activity implements
        // RecallPermessi; otherwise the tap does nothing.
        if(or && android.os.Build.VERSION.SDK_INT >= 29 && !permessi.isEmpty())
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage("Per utilizzare questa funzionalità è necessario consentire sempre l'accesso alla posizione per l'acquisizione delle coordinate. " +
                    "In questo modo l'app acquisirà le coordinate in background per le funzioni: Percorso GPS, Tag GPS, Modulo Presenze, Track GPS generico. " +
                    "Le coordinate acquisite verrano inviate in tempo reale al server ByronWeb e verranno usate esclusivamente per lo svolgimento dei servizi " +
                    "che richiedono il tracciamento GPS automatico. ")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            if(act instanceof RecallPermessi)
                            {
                                ((RecallPermessi)act).apriPermessi();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

            return false;
        }


        if(!permessi.isEmpty()) {

            destinations = permessi.toArray(new String[permessi.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            // Not cancelable, so the user must tap the button, which requests every missing
            // permission collected above.
            builder.setTitle("Attenzione")
                    .setMessage("Per continuare è necessario consentire sempre l'accesso alla posizione di questo dispositivo. La mancata accettazione dei permessi comporterà l'impossibilità di svolgere gli interventi.")
                    .setCancelable(false)
                    .setPositiveButton("Ho capito", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            ActivityCompat.requestPermissions(act, destinations, PERMESSO_BACKGROUND);


                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

            return false;

        }
        else
            return true;
    }
}
