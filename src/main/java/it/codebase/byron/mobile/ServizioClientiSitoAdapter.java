/*
 * Shows the service allocations of a customer site as one checkbox row each, and lets the user
 * tick them onto or off the current visit. getView builds each row's label from the appointment
 * date, the service description looked up by id, the cadence, an STR/ORD flag, the time and the
 * note. It colours the row by state and attaches click and long-click handlers. A click goes
 * through selectServizio, which re-reads the visit from the activity, adds or removes the
 * allocation in the visit's collection, persists that collection, reinserts the visit unless it is
 * blocked, and then asks the activity to show its timer.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.UtilsVisita;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

public class ServizioClientiSitoAdapter extends ArrayAdapter<DotazioneServizioClienteSito> implements View.OnClickListener {

    private Context context;
    private Visita visita;
    /**
     * Set in the constructor from the same list handed to the superclass, so position lookups here
     * match the rows the ArrayAdapter reports; selectServizio also removes entries from it.
     */
    private LinkedList<DotazioneServizioClienteSito> lista;
    private DbServizi servizoDB;
    private VistaActivity vistaActivity;

    /**
     * Incremented in getView for each row rendered as done or as a mobile-created free allocation;
     * since getView runs whenever a row is bound, rebinding the same row while scrolling counts it
     * again.
     */
    private int abilitati = 0;

    public ServizioClientiSitoAdapter(Context context, int textViewResourceId, LinkedList<DotazioneServizioClienteSito> lista, Visita visita, VistaActivity vista) {
        super(context, textViewResourceId, lista);
        this.setLista(lista);
        this.context = context;
        this.visita = visita;
        this.servizoDB = new DbServizi(context);
        this.vistaActivity = vista;
    }

    /**
     * Any exception, such as a position out of range or unboxing a null id, is logged and mapped
     * to 0.
     */
    @Override
    public long getItemId(int position) {
        try {
            DotazioneServizioClienteSito d = (DotazioneServizioClienteSito) getLista().get(position);
            return d.getId();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View v = convertView;
        // A recycled row view is reused; servizio_row is inflated only when none is supplied.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.servizio_row, null);
        }


        final DotazioneServizioClienteSito dotazione = getLista().get(position);

        if (dotazione != null) {

            // A new CheckBox is built on every call and later replaces the contents of the row
            // container, so no checkbox state carries over through view recycling.
            CheckBox cb = new CheckBox(getContext());
            DbVisite db = new DbVisite(getContext());

            // The checkDotazione calls only feed debug logging; nothing below depends on their
            // result.
            if (db.checkDotazione(dotazione, visita)) {
                Log.e("DEBUG", "PRIMO " + db.checkDotazione(dotazione, visita));
                Log.e("DEBUG", "VISITA ID " +visita.getId());
                Log.e("DEBUG", "DOT ID " + dotazione.getId());
            }
            if (db.checkDotazione(dotazione, visita))
                Log.e("DEBUG", "SECONDO " + dotazione.getSvolto());

            // Done allocations are disabled and magenta; mobile-created free allocations are blue
            // and pre-ticked; all others are grey and clickable.
            if (dotazione.getSvolto()) {
                cb.setEnabled(false);
                cb.setTextColor(Color.MAGENTA);

                setAbilitati(getAbilitati() + 1);
            } else if (dotazione.getServizioIdLibero() != null && dotazione.getCreateMobile() ) {
                cb.setTextColor(Color.BLUE);
                cb.setChecked(true);
                // Runs during rendering with creaVisita false: the allocation is added to the
                // visit if no entry with the same id is there, and the collection is persisted,
                // but the visit itself is not reinserted.
                selectServizio(dotazione, cb, false);
                setAbilitati(getAbilitati() + 1);
            } else {
                cb.setTextColor(Color.parseColor("#5f5f5f"));

            }

            // The service must exist for this id, because its description is read without a null
            // check.
            Servizio s = servizoDB.selectById(dotazione.getServizioId());
            String formatoData = "dd/MM/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(formatoData, Locale.ITALIAN);
            // The label is built as date, description, optional cadence, then " (STR)" when the
            // extraordinary flag is exactly 1 and " (ORD)" otherwise, including null. For example,
            // description "Pulizia", cadence "Mensile", flag 1 and time "08:00" give "dd/MM/yyyy
            // Pulizia Mensile (STR) (08:00) ".
            String descrizioneServizio = sdf.format(dotazione.getDataAppuntamento()) + " " + s.getDescrizione();

            if (dotazione.getCadenzaForMobile() != null && !dotazione.getCadenzaForMobile().trim().isEmpty())
                descrizioneServizio += " " + dotazione.getCadenzaForMobile();

            if (dotazione.getStraordinarioForMobile() != null && dotazione.getStraordinarioForMobile() == 1) {
                descrizioneServizio = descrizioneServizio + " (STR)";
            } else {
                descrizioneServizio = descrizioneServizio + " (ORD)";
            }

            if (dotazione.getOrario() != null && !dotazione.getOrario().equals("")) {
                descrizioneServizio = descrizioneServizio + " (" + dotazione.getOrario() + ") ";
            }

            // The note is left out when it equals "Visita per " plus the service description,
            // ignoring case and surrounding whitespace, so the default note is not shown twice.
            if (dotazione.getNota() != null && !dotazione.getNota().equals("") && !dotazione.getNota().toLowerCase().trim().equals(("Visita per " + s.getDescrizione()).toLowerCase().trim())) {
                descrizioneServizio = descrizioneServizio + "\n" + "** " + dotazione.getNota();
            }


            cb.setText(descrizioneServizio);

            // When the visit is blocked, a toast is shown for each rendered row and no click
            // listener is attached, so the row cannot be toggled, although long-click still works.
            // The transmission message, set second, replaces the one-day message.
            if (UtilsVisita.controlloBlocco(visita, this.getContext())) {
                DBAzienda dbAz =  new DBAzienda(this.getContext());
                Boolean boloccoGiorno = UtilsVisita.bloccoDopoGiorno(visita, false, dbAz.selectAzienda());
                String messaggio = "";
                if(boloccoGiorno != null && boloccoGiorno)
                    messaggio = " - dopo un giorno, rivolgersi all'amministrazione";
                Boolean bloccoTrasmissione = UtilsVisita.bloccoDopoTrasmissione(boloccoGiorno, dbAz.selectAzienda());
                if(bloccoTrasmissione!=null && bloccoTrasmissione)
                    messaggio = " - blocco dopo la trasmissione, rivolgersi all'amministratore";
                
                Toast.makeText(this.getContext(), "Modifica Inibita"+messaggio, Toast.LENGTH_LONG).show();
            } else {
                cb.setOnClickListener(this);
            }
            // The tag carries the allocation so onClick can recover it from the view.
            cb.setTag(dotazione);

            // The box is ticked when the visit already holds an allocation with the same non-null
            // id; entries with a null id are only logged.
            if (visita.getSito() != null) {
                Collection<DotazioneServizioClienteSito> dotazioni = visita.getDotazioneServizioClienteSito();

                for (DotazioneServizioClienteSito dot : dotazioni) {
                    if (dot.getId() == null) {
                        Log.d("erroraccio", " " + dot.getId() + " " + dot.getDataAppuntamento());
                    }
                    if (dot.getId() != null && dotazione != null && dot.getId().equals(dotazione.getId())) {
                        cb.setChecked(true);
                    }
                }
            }
            // Rows alternate grey on even positions and white on odd ones.
            if (position % 2 == 0) {
                cb.setBackgroundColor(Color.parseColor("#ebebeb"));
            } else {
                cb.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // The unlock-code dialog appears only when the customer's extraordinary-services
            // authorisation flag is exactly 1; true is returned either way, so the long press is
            // always consumed.
            cb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    Log.e("DEBUG", "QUQQQQ");
                    DbSiti dbSiti = new DbSiti(context);
                    dbSiti.selectById(dotazione.getSitoId());
                    DBClienti dbClienti = new DBClienti(context);
                    // The customer is reloaded from the database by the visit customer's id and
                    // used without a null check.
                    ClienteFornitore clienteFornitore = dbClienti.selectById(visita.getClienteFornitore().getId());
                    Log.e("DEBUG", "" + clienteFornitore.getRichiestaAutorizzazioneServiziStraordinariInt());
                    if (clienteFornitore.getRichiestaAutorizzazioneServiziStraordinariInt() != null && clienteFornitore.getRichiestaAutorizzazioneServiziStraordinariInt() == 1) {
                        Log.e("DEBUG", "ENTRO QUI");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle("Inserisci codice sblocco");

                        final EditText input = new EditText(context);
                        // The field is prefilled with any code already stored on the allocation.
                        if (dotazione.getCodiceSbloccoStraordinario() != null){
                            input.setText(dotazione.getCodiceSbloccoStraordinario());
                        }
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint("codice sblocco");

                        builder.setView(input);


                        builder.setPositiveButton("Salva", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving writes the code both to the in-memory allocation and to
                                // the database row with the allocation's id.
                                String codice = input.getText().toString();
                                dotazione.setCodiceSbloccoStraordinario(codice);
                                DbDotazioneServiziClienteSito db = new DbDotazioneServiziClienteSito(context);
                                db.updateCodStrad(codice, dotazione.getId());

                            }
                        });
                        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }

                    return true;
                }
            });

            // servizio_row must contain a LinearLayout with id ll; it is emptied first so a
            // recycled view holds only the new checkbox.
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
            ll.removeAllViews();
            ll.addView(cb);
        }
        return v;
    }

    public void setLista(LinkedList<DotazioneServizioClienteSito> lista) {
        this.lista = lista;
    }

    public LinkedList<DotazioneServizioClienteSito> getLista() {
        return lista;
    }

    /**
     * CompoundButton toggles its checked state before calling the click listener, so isChecked
     * already reflects the user's new choice. Failures in mostraTimer are logged and ignored.
     */
    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        selectServizio((DotazioneServizioClienteSito) v.getTag(), cb, true);

        try {
            vistaActivity.mostraTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * creaVisita is true for user clicks and false for rendering; only user clicks reinsert the
     * visit. The visit is re-read from the activity so that changes apply to the activity's
     * current instance.
     */
    private void selectServizio(DotazioneServizioClienteSito ds, CheckBox cb, boolean creaVisita) {
        visita = vistaActivity.getVisita();
        if (cb.isChecked()) {
            boolean aggiungi = true;
            // The duplicate check by id keeps repeated getView calls from adding the same
            // allocation twice.
            for (DotazioneServizioClienteSito aDcs : visita.getDotazioneServizioClienteSito()) {
                // Entries with a null id never match, as in getView.
                if (aDcs.getId() != null && aDcs.getId().equals(ds.getId())) {
                    aggiungi = false;
                }
            }
            if (aggiungi)
                visita.getDotazioneServizioClienteSito().add(ds);
        } else {
            // Removal relies on the entity's equals, unlike the id comparison used when adding.
            visita.getDotazioneServizioClienteSito().remove(ds);

            // Unticking a mobile-created free allocation also drops it from the list and deletes
            // it from the database, and hides the checkbox while the list refreshes.
            if (ds.getServizioIdLibero() != null && ds.getCreateMobile()) {
                getLista().remove(ds);
                notifyDataSetChanged();

                DbDotazioneServiziClienteSito dbDotazioneServizi = new DbDotazioneServiziClienteSito(context);

                dbDotazioneServizi.deleteById(ds.getId());


                cb.setVisibility(View.INVISIBLE);

            }

        }

        // The visit's allocations are persisted before the block check, so they are stored even
        // when the visit is blocked.
        DbVisite db = new DbVisite(context);
        db.aggiornaDotazioniServizioClienteSito(visita);


        if (UtilsVisita.controlloBlocco(visita, this.getContext())) {
            DBAzienda dbAz =  new DBAzienda(this.getContext());
            Boolean boloccoGiorno = UtilsVisita.bloccoDopoGiorno(visita, false, dbAz.selectAzienda());
            String messaggio = "";
            if(boloccoGiorno != null && boloccoGiorno)
                messaggio = " - dopo un giorno, rivolgersi all'amministrazione";

            Boolean bloccoTrasmissione = UtilsVisita.bloccoDopoTrasmissione(boloccoGiorno, dbAz.selectAzienda());
            if(bloccoTrasmissione!=null && bloccoTrasmissione)
                messaggio = " - blocco dopo la trasmissione, rivolgersi all'amministratore";
            
            Toast.makeText(this.getContext(), "Modifica Inibita" + messaggio, Toast.LENGTH_LONG).show();
        } else {
            // On a user click the transmitted flag is cleared before the visit is inserted, so the
            // visit counts as not yet transmitted.
            if (creaVisita) {
                visita.setTrasmesso(null);
                db.insert(visita);
                db.close();
            }
        }
    }

    public int getAbilitati() {
        return abilitati;
    }

    public void setAbilitati(int abilitati) {
        this.abilitati = abilitati;
    }


}
