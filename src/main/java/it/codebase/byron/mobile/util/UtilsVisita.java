/*
 * Decides whether a transmitted visit is locked against editing based on company settings, and
 * offers a dialog that unlocks it by code. controlloBlocco reads the company from the database and
 * applies the transmission rule, then applies the same-day rule only if the first did not lock.
 * Unlocking clears the transmission date and saves the visit, so later checks return false.
 */
package it.codebase.byron.mobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Visita;

import java.util.Calendar;
import java.util.Map;

public class UtilsVisita{

    /**
     * A visit with no transmission date is never locked. Any exception, such as a missing company,
     * yields false and leaves the visit editable.
     */
    public static boolean controlloBlocco(Visita v, Context context){
        try {
            Boolean blocco = false;
            Log.e("DEBUG", v.getId() + "");
            if(v.getTrasmesso() != null){
                DBAzienda dbAzienda = new DBAzienda(context);
                Azienda azienda = dbAzienda.selectAzienda();

                blocco = bloccoDopoTrasmissione(blocco, azienda);

                if(!blocco){
                    blocco = bloccoDopoGiorno(v, blocco, azienda);
                }
            }
            return blocco;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void apriDialogCodiceSblocco(final Visita v, final Context ctx){
        apriDialogCodiceSblocco(v, ctx, null);
    }

    /**
     * When the map is given, a successful unlock records the visit id as true in it, for the
     * caller to read after the dialog.
     */
    public static void apriDialogCodiceSblocco(final Visita v, final Context ctx, final Map<Long, Boolean> visiteSbloccate){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Codice Richiesto");
        builder.setMessage("Inserire codice di sblocco");

        // Set up the input
        final EditText input = new EditText(ctx);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("CONFERMA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String codice = input.getText().toString();
                // The code must match the visit's own code exactly, including case. Standard
                // dialog buttons close after onClick, so a wrong code also closes the dialog,
                // leaving only a toast.
                if(codice.equals(v.getCodiceSbloccoVisita())){

                    v.setTrasmesso(null);
                    DbVisite db = new DbVisite(ctx);
                    // Saved through insert with trasmesso now null.
                    db.insert(v);
                    dialog.cancel();
                    Toast.makeText(ctx, "Visita Sbloccata con Successo!", Toast.LENGTH_SHORT).show();
                    if(visiteSbloccate != null){
                        visiteSbloccate.put(v.getId(), true);
                    }
                }else{
                    Toast.makeText(ctx, "Codice di sblocco errato!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Locks when the flag is set and the transmission fell on a different calendar day. Example:
     * sent 31 December and checked 1 January, the days of year differ, so the visit is locked. The
     * same day number a year later differs by year, so it is also locked.
     */
    public static Boolean bloccoDopoGiorno(Visita v, Boolean blocco, Azienda azienda){
        if(azienda.getBloccamodificainterventidopoiungiorno()){
            Calendar giornoTrasmissione = Calendar.getInstance();
            giornoTrasmissione.setTime(v.getTrasmesso());

            Calendar oggi = Calendar.getInstance();
            int giorno = oggi.get(Calendar.DAY_OF_YEAR);
            if(giorno != giornoTrasmissione.get(Calendar.DAY_OF_YEAR)
                    || oggi.get(Calendar.YEAR) != giornoTrasmissione.get(Calendar.YEAR)){
                blocco = true;
            }
        }
        return blocco;
    }

    /**
     * A null setting counts as no lock; otherwise the incoming value is returned unchanged unless
     * the setting is true.
     */
    public static Boolean bloccoDopoTrasmissione(Boolean blocco, Azienda azienda) {
        if(azienda.getBloccamodificainterventidopotrasmissione() != null && azienda.getBloccamodificainterventidopotrasmissione()){
            blocco = true;
        }
        return blocco;
    }
}
