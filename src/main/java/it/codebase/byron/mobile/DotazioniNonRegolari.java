/*
 * Builds a text report of the placements of one site that were handled during one visit and have
 * at least one maintenance record from that visit flagged as not regular. Each such placement
 * gives a line with equipment, sector and plant number, followed by one line per flagged record as
 * described by AttrezzatureHomeActivity.getDescrizione. Placements without flagged records are
 * left out. getNonRegolare decides the flag by action type, and the options menu sends the visit
 * id to PrintBluetooth.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import it.codebase.byron.mobile.attrezzature.AttrezzatureHomeActivity;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;

import java.util.Collection;

public class DotazioniNonRegolari extends Activity {
    private DbDotazioneBeneClienteSito dbdot;
    private DbAttrezzature dbAttrezzature;
    private DbSettori dbSettori;
    private long sitoId;
    private long visitaId;

    private DBManutenzioni dbManutenzioni;
    private DBAzienda dBAzienda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dotazioni_non_regolari);

        setTitle(R.string.dot_non_regolare);
        Bundle b = getIntent().getExtras();
        // getLong returns 0 when the extra is absent.
        sitoId = b.getLong("sitoId");
        visitaId = b.getLong("visitaId");

        dbdot = new DbDotazioneBeneClienteSito(this);
        dbAttrezzature = new DbAttrezzature(this);
        dbSettori = new DbSettori(this);
        dbManutenzioni = new DBManutenzioni(this);
        dBAzienda= new DBAzienda(this);


        TextView notreg = (TextView) findViewById(R.id.nonRegolari);
        String dotazioneNonRegolare = "";
        // Example entry: "Trappola, Cucina, 12", then " - <description>" for each flagged record,
        // then a blank separator; an unknown sector leaves the middle field empty.
        for (DotazioneBeneClienteSito dot : dbdot.selectDistinctMovimentate(sitoId, visitaId)) {
            Attrezzatura attr = dbAttrezzature.selectById(dot.getAttrezzaturaId());
            Settore settore = null;
            if (dot.getSettoreId() != null) {
                settore = dbSettori.selectById(dot.getSettoreId());
            }
            String riga = attr.getDescrizione() + ", " +
                    (settore != null ? settore.getDescrizione() : "") + ", " + dot.getNumero_in_pianta()  + "\n"

                    ;
            // Set once any record is flagged; otherwise riga is discarded.
            boolean datiPresenti = false;

            // Only the maintenance records of this visit are checked.
            Collection<Manutenzione> lmanu = dbManutenzioni.selectByDotazioneId(dot.getId(), visitaId);
            for (Manutenzione m : lmanu) {
                if (getNonRegolare(m)) {
                    riga += " - " + new AttrezzatureHomeActivity().getDescrizione(m, dBAzienda) + "\n";
                    datiPresenti = true;
                }
            }
            if (datiPresenti) {
                dotazioneNonRegolare += riga + "\n\n";
            }
        }
        notreg.setText(dotazioneNonRegolare);

    }

    /**
     * Returns true for a record that goes into the report. Types not listed below, and none (a
     * photo record), return false.
     */
    public static Boolean getNonRegolare(Manutenzione m) {
        // This local holds the value returned, so true here means the record is reported.
        Boolean regolare = true;
        if (m.getAzione().getTipo_azione() == null)
            return false;
        switch (m.getAzione().getTipo_azione()) {
            // The four insertion types fall through to the manutenzione and rabocco test: the
            // record is reported when the discharged quantity is above zero, so 2 gives true and 0
            // gives false.
            case inserimento_piastra_collante:
            case inserimento_esca:
            case inserimento_antilarvale:
            case Inserimento_feromone:

            case manutenzione:
            case rabocco:
                regolare = (m.getQuantita_scaricata() > 0);
                break;
            // Reported when at least one pest was removed.
            case rimozione_infestanti:
                regolare = (m.getQuantita_infestante_rimosso().intValue() > 0);
                break;
            case Inserimento_altrattivo_alimentare:
            case inserimento_insetticida:
                regolare = (m.getQuantita_scaricata() > 0);
                break;
            // Both bait checks report a bait quantity above zero.
            case Rilievo_Esca_Consumata:
                regolare = (m.getQuantita_esca().intValue() > 0);
                break;
            case Rilievo_Esca_Deteriorata:
                regolare = (m.getQuantita_esca().intValue() > 0);
                break;
            case monitoraggio:
                // The first threshold ("sogliaCattura1", "sogliaConsumo1", ...) counts as regular.
                // For example, "sogliaCattura1" or null gives false, and "sogliaCattura3" gives true.
                regolare = !(m.getPercentuale_monit() == null || m.getPercentuale_monit().endsWith("1"));
                break;
            case Conta_Infestanti:
                regolare = (m.getQuantita_infestante_rimosso().intValue() > 0);
                break;
            // Any state other than Regolare, ignoring case, is reported: REGOLARE gives false and
            // any other text gives true.
            case Rilievo_Stato_Postazione:
                regolare = !(m.getStato().equalsIgnoreCase("Regolare"));
                break;
            default:
                regolare = false;
                break;
        }

        return regolare;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item leads to printing: PrintBluetooth gets the visit id, with request code
        // 3.
        Intent i = new Intent(this, PrintBluetooth.class);
        i.putExtra("idVisita", visitaId);
        this.startActivityForResult(i, 3);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_dotazioni_non_regolari, menu);
        return true;
    }
}
