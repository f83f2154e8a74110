/*
 * Robolectric tests of the visit flows, each driving the real screens the way a user would and
 * then checking both the local database and what the test server received. Most tests start with
 * apriVisita, which goes from Home through the client list and site choice with a GPS fix and
 * builds VistaActivity from the intent the site screen started. The tests then use the VisiteHost
 * helpers: voce for header-menu entries, premi and scrivi for dialogs, and gps and idle for the
 * main looper. The home and db fields are set by versoLaVisita and apriVisita, so the helpers that
 * read them (visita, visitaDel, the deletion checks) need apriVisita to run first. The @Config
 * shadows let the tab host start each tab's real activity inside the visit screen.
 */
package it.codebase.byron.mobile;

import static it.codebase.byron.mobile.VisiteHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.core.content.FileProvider;
import com.google.gson.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import it.codebase.byron.mobile.database.*;
import it.codebase.byron.mobile.entity.*;
import it.codebase.byron.mobile.entity.enumer.*;

/** Area B: visits, from Home through the visit screen and the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VisiteHost.TabHostVero.class, VisiteHost.TabSpecVera.class, VisiteHost.TabActivityVera.class, VisiteHost.Schede.class })
public class VisiteTest extends ByronTest {

    // Set by versoLaVisita and reused by later steps to open the global and per-client visit lists
    // from the same Home instance.
    private Home home;
    // Opened on the visit screen by apriVisita; visita, visitaDel and the row-count assertions all
    // read through it.
    private DbVisite db;

    /** Home → Clienti → client 101 → Nuova visita → Sì → its site → Sì: the visit screen opened. */
    private VistaActivity apriVisita() {
        // setup() takes the activity through create, start and resume, so the visit row exists and
        // the opening dialogs are already shown when the test continues.
        VistaActivity vista = Robolectric.buildActivity(VistaActivity.class, versoLaVisita()).setup().get();
        db = new DbVisite(vista);
        return vista;
    }

    private Intent versoLaVisita() {
        home = home();
        sincronizza(home, 6);
        // This fix is the position the tests later expect as the visit's entry latitude and, with
        // no newer fix, as its exit latitude.
        gps(44.4949, 11.3426);
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = apri(ListaClienti.class, home);
        ListView lv = clienti.getListView();
        // The first two rows may come in either order: row 0 is used when its id is 101, otherwise
        // row 1. The click then passes 101 as the id in both cases.
        int p = lv.getAdapter().getItemId(0) == 101 ? 0 : 1;
        lv.performItemClick(lv.getChildAt(p), p, 101);
        // Context entry 1 is Nuova visita; premi answers its confirmation with Sì.
        clienti.onClick(1);
        premi(AlertDialog.BUTTON_POSITIVE);
        SelezionaSitoPre siti = apri(SelezionaSitoPre.class, clienti);
        // Position 0 with id 201 is the site whose id the server later records in
        // entrateInCantiere.
        siti.getListView().performItemClick(null, 0, 201);
        premi(AlertDialog.BUTTON_POSITIVE);
        // Returns the started intent rather than a built screen, so
        // gpsObbligatorioSpentoNonApreLaVisita can change the database before VistaActivity is
        // created from it.
        return avviata(siti);
    }

    /** The next screen the given one started, as the app started it. */
    private static <T extends Activity> T apri(Class<T> classe, Activity da) {
        // Building from the intent the previous screen started keeps the extras that screen put in
        // it.
        return Robolectric.buildActivity(classe, avviata(da)).setup().get();
    }

    private Visita visita(VistaActivity vista) {
        // Reads the row again by id each time, so the assertions see what the app wrote to the
        // database rather than the object VistaActivity holds in memory.
        return db.selectById(vista.getVisita().getId());
    }

    /** The record a photo of placement 404 leaves in the visit: no action. */
    private static void foto(Activity a, long visitaId) {
        // The record has only a placement (404): no product or action is set, and it is inserted
        // directly without going through any screen.
        Manutenzione m = new Manutenzione();
        m.setDotazioneBeneClienteSito(new DbDotazioneBeneClienteSito(a).selectById(404L));
        new DBManutenzioni(a).insert(m, visitaId);
    }

    /** Chiudi visita: a reason for the mandatory actions left, then OK. */
    private static void chiudi(VistaActivity vista) {
        voce(vista, VistaActivity.CHIUDIVISITA);
        // A dialog whose view is an EditText asks for a reason and appears only when mandatory
        // actions are left. Otherwise the first dialog is already the closing confirmation, which
        // the final premi answers.
        if (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText) {
            scrivi("Magazzino chiuso");
            premi(AlertDialog.BUTTON_POSITIVE);
        }
        // After this confirmation the "Trasmettere ora?" dialog is the one on screen, as j10
        // checks, and trasmetti answers it.
        premi(AlertDialog.BUTTON_POSITIVE);
    }

    /** "Trasmettere ora?" Sì: the upload runs until its closing dialog; the visit as the server got it. */
    private static JsonObject trasmetti(VistaActivity vista) {
        premi(AlertDialog.BUTTON_POSITIVE);
        // The UpdateActivity that the Sì started is built from its intent, so the upload actually
        // runs.
        Robolectric.buildActivity(UpdateActivity.class, avviata(vista)).setup();
        // Waits for both conditions: the visit must have reached the server, and the progress
        // dialog must have been replaced, so that the latest dialog is the closing one.
        aspetta(() -> server.archivio().dati().has("visite") && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The device-side visit id is the idMobile that ricevuta looks up.
        return ricevuta(vista.getVisita().getId());
    }

    private static byte[] scaricato(Activity a, Intent pdf) throws Exception {
        assertEquals("application/pdf", pdf.getType());
        // The intent's data names the file by its last path segment, and the file is read from the
        // cache directory. readAllBytes throws if the app never wrote that file.
        return Files.readAllBytes(new File(a.getCacheDir(), pdf.getData().getLastPathSegment()).toPath());
    }

    @Test
    public void j9_visitaNuovaIntestazioneServiziNoteKmIstruzioniIngresso() {
        VistaActivity vista = apriVisita();
        // The resource text is trimmed, so whitespace around it does not affect the contains
        // check.
        assertTrue(dialogo().contains(vista.getString(R.string.presentiIstruzioniSito).trim()));
        assertEquals("Ristorante Da Mario S.n.c.", ((TextView) vista.findViewById(R.id.rag_soc)).getText().toString());
        aspetta(() -> server.archivio().dati().has("entrateInCantiere"));
        JsonObject ingresso = server.archivio().dati().getAsJsonArray("entrateInCantiere").get(0).getAsJsonObject();
        // Site and employee ids are joined into one string so that a single assertion checks both:
        // 201 is the site chosen, 1 is the employee.
        assertEquals("201/1", ingresso.get("sitoId").getAsString() + "/" + ingresso.get("dipendenteId").getAsString());
        assertEquals(44.4949, visita(vista).getLat_entrata(), 1e-6);

        // Tab 1 holds the services list, which is expected to be a ListActivity.
        vista.getTabHost().setCurrentTab(1);
        ListActivity servizi = (ListActivity) vista.getLocalActivityManager().getCurrentActivity();
        // The two services may come in either order; the one with id 501 is the one to check.
        int oggi = ((DotazioneServizioClienteSito) servizi.getListAdapter().getItem(0)).getId() == 501 ? 0 : 1;
        // trova searches the row view for its first CheckBox. Clicking it links service 501 to the
        // visit, which the next assertion reads back.
        trova(servizi.getListAdapter().getView(oggi, null, servizi.getListView()), CheckBox.class).performClick();
        assertEquals(Long.valueOf(501), visita(vista).getDotazioneServizioClienteSito().iterator().next().getId());
        // a free service added on the device is listed checked; unchecked, it leaves the list
        SelezionaDotazioneServizio sel = (SelezionaDotazioneServizio) servizi;
        // The row count before the free service is added, used for both the +1 and the
        // back-to-start assertions.
        int righe = sel.getListAdapter().getCount();
        Robolectric.buildActivity(CreaServizioActivity.class, new Intent(vista, CreaServizioActivity.class)
                .putExtra("sitoId", 201L).putExtra("visitaId", vista.getVisita().getId())).setup().get().findViewById(R.id.salva).performClick();
        // showWeek(null) reloads the list, so the service saved on the other screen shows up.
        sel.showWeek(null);
        assertEquals(righe + 1, sel.getListView().getCount());
        int libero = 0;
        while (!((DotazioneServizioClienteSito) sel.getListAdapter().getItem(libero)).getCreateMobile()) libero++;
        CheckBox aggiunto = trova(sel.getListAdapter().getView(libero, null, sel.getListView()), CheckBox.class);
        assertTrue(aggiunto.isChecked());
        aggiunto.performClick();
        // Unchecking the added service removes its row, bringing the count back to the value
        // before it was added.
        assertEquals(righe, sel.getListView().getCount());

        // Tab 3 holds the visit notes.
        vista.getTabHost().setCurrentTab(3);
        Activity note = vista.getLocalActivityManager().getCurrentActivity();
        ((EditText) note.findViewById(R.id.noteVisitaCliente)).setText("Tutto in ordine");
        ((EditText) note.findViewById(R.id.noteVisitaProssimo)).setText("Portare esche");
        note.findViewById(R.id.noteVisitaSalva).performClick();
        // Client note and next-visit note are joined with "/" so one assertion covers both saved
        // fields.
        assertEquals("Tutto in ordine/Portare esche", visita(vista).getNote() + "/" + visita(vista).getNote_prossimo_intervento());

        voce(vista, VistaActivity.KM_IMPUTABILI);
        // The km dialog's EditText takes "12.5", which is stored as 12.5 within 0.001.
        scrivi("12.5");
        premi(AlertDialog.BUTTON_POSITIVE);
        assertEquals(12.5, visita(vista).getKm_imputabili(), 0.001);
        voce(vista, VistaActivity.ISTRUZIONI_OPERATIVE);
        assertTrue(dialogo().contains("Chiedere del titolare"));
        // the same site again today continues the same visit
        assertEquals(vista.getVisita().getId(), Robolectric.buildActivity(VistaActivity.class, vista.getIntent()).setup().get().getVisita().getId());
    }

    @Test
    public void j10_chiudeConMotivoPoiCambiaGliOrari() {
        VistaActivity vista = apriVisita();
        foto(vista, vista.getVisita().getId()); // a placement photo does not stop the closing
        voce(vista, VistaActivity.CHIUDIVISITA);
        // The reason prompt about mandatory actions still appears, so the placement record added
        // by foto did not count as one of those actions.
        assertTrue(dialogo().contains("azioni obbligatorie non svolte"));
        scrivi("Magazzino chiuso");
        premi(AlertDialog.BUTTON_POSITIVE);
        // The second Sì confirms the closing itself; the first one accepted the reason.
        premi(AlertDialog.BUTTON_POSITIVE);
        Visita chiusa = visita(vista);
        // Closing fills the duration, the operator (acme-1), the exit latitude (the only fix,
        // 44.4949) and adds the reason to the internal notes.
        assertNotNull(chiusa.getDurata_in_minuti());
        assertEquals("acme-1", chiusa.getOperatore());
        assertEquals(44.4949, chiusa.getLat_uscita(), 1e-6);
        assertTrue(chiusa.getNote_interne().contains("Magazzino chiuso"));
        assertEquals(vista.getString(R.string.trasmettereora), dialogo());
        premi(AlertDialog.BUTTON_POSITIVE);
        // Sì only starts a screen with the trasmetti extra set to true; this test does not run the
        // upload.
        assertTrue(avviata(vista).getBooleanExtra("trasmetti", false));

        // Modifica: 09:00-11:58, rounded to 12:00 → 180 minutes, closing note, header
        voce(vista, VistaActivity.MODIFICAVISITA);
        Intent modifica = avviata(vista);
        CambiaDataChiusura cambia = Robolectric.buildActivity(CambiaDataChiusura.class, modifica).setup().get();
        // timePicker2 is used as the start time and timePicker1 as the end time.
        TimePicker inizio = cambia.findViewById(R.id.timePicker2), fine = cambia.findViewById(R.id.timePicker1);
        inizio.setHour(9);
        inizio.setMinute(0);
        fine.setHour(11);
        fine.setMinute(58);
        cambia.findViewById(R.id.cambiabutton1).performClick();
        // The result code set by CambiaDataChiusura is handed back to the visit screen by hand,
        // with the intent it answers.
        shadowOf((Activity) vista).receiveResult(modifica, shadowOf(cambia).getResultCode(), null);
        Visita cambiata = visita(vista);
        assertEquals("180", cambiata.getDurata_in_minuti());
        // After an edit the transmitted marker is null, so the visit counts as not yet sent.
        assertNull(cambiata.getTrasmesso());
        // The closing note added by the edit contains the operator code.
        assertTrue(cambiata.getNote_chiusura().contains("acme-1"));
        assertTrue(((TextView) vista.findViewById(R.id.intestazione)).getText().toString().contains("09:00-12:00"));
    }

    @Test
    public void j11_firmaPngNotaEFeedback() throws Exception {
        VistaActivity vista = apriVisita();
        voce(vista, VistaActivity.FIRMAVISITA);
        FirmaActivity firma = apri(FirmaActivity.class, vista);
        // The stroke is drawn on the first MyDrawView found under R.id.parent.
        firma(trova(firma.findViewById(R.id.parent), MyDrawView.class));
        // Positive feedback is stored as 1, as the assertion below reads it.
        firma.findViewById(R.id.feedbackPositivo).performClick();
        firma.findViewById(R.id.bottoneSalva).performClick();
        // Saving opens a dialog for a note. Its Sì stores the note and finishes the signature
        // screen.
        scrivi("Firmato dal titolare");
        premi(AlertDialog.BUTTON_POSITIVE);
        assertTrue(firma.isFinishing());
        Visita v = visita(vista);
        assertEquals(Integer.valueOf(1), v.getFeedback());
        assertEquals("Firmato dal titolare", v.getNote_firma());
        // the PNG where the upload reads it
        byte[] png = Files.readAllBytes(new File(firma.getFilesDir(), "Byron/firmedigitali/" + v.getNameFirma() + ".png").toPath());
        // Bytes 1 to 3 of a PNG file's signature spell "PNG" in ASCII, so this shows a real PNG
        // was written.
        assertEquals("PNG", new String(png, 1, 3, "ASCII"));
    }

    @Test
    public void j12_incassoUnaRigaPerVisitaInviataConLaVisita() {
        VistaActivity vista = apriVisita();
        // Two payments are entered for the same visit, one after the other.
        for (String importo : new String[] { "80", "95.5" }) {
            voce(vista, VistaActivity.INCASSO);
            IncassoActivity incasso = apri(IncassoActivity.class, vista);
            ((EditText) incasso.findViewById(R.id.importo)).setText(importo);
            ((Spinner) incasso.findViewById(R.id.spinnerTipo)).setSelection(TipoIncassoMobile.BANCA.ordinal());
            ((EditText) incasso.findViewById(R.id.note)).setText("Bonifico");
            incasso.findViewById(R.id.salva).performClick();
        }
        // Only one IncassoMobile row is left after two saves, so the second save replaced the
        // first. The amount sent below is therefore 95.5, not 80.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDb(), "IncassoMobile"));
        chiudi(vista);
        // The payment travels inside the received visit, under "incassi", as its first element.
        JsonObject pagato = trasmetti(vista).getAsJsonArray("incassi").get(0).getAsJsonObject();
        assertEquals(95.5, pagato.get("importo").getAsDouble(), 0.001);
        assertEquals("BANCA/Bonifico", pagato.get("tipoIncassoMobile").getAsString() + "/" + pagato.get("note").getAsString());
    }

    @Test
    public void j13_scaricoConCercaELottoETotaleMateriali() throws Exception {
        VistaActivity vista = apriVisita();
        // Two unloads of the same product, with quantities 2 and 3.
        for (String qta : new String[] { "2", "3" }) {
            voce(vista, VistaActivity.NUOVO_SCARICO);
            ScaricaProdottoActivity scarico = apri(ScaricaProdottoActivity.class, vista);
            scarico.findViewById(R.id.cercaProd).performClick();
            Intent ricerca = avviata(scarico);
            Cerca cerca = Robolectric.buildActivity(Cerca.class, ricerca).setup().get();
            ((EditText) cerca.findViewById(R.id.testoricerca)).setText("rodentic");
            ((ListView) cerca.findViewById(R.id.listaRicerca)).performItemClick(null, 0, 0);
            shadowOf(scarico).receiveResult(ricerca, shadowOf(cerca).getResultCode(), shadowOf(cerca).getResultIntent());
            // Lets the main looper run whatever the result handler posted before the safety-sheet
            // button is pressed.
            idle();
            scarico.findViewById(R.id.schedaSicurezza).performClick();
            // The downloaded safety sheet's content names sds_651.pdf, so it belongs to the
            // product picked.
            assertTrue(new String(scaricato(scarico, avviata(scarico))).contains("sds_651.pdf"));
            ((EditText) scarico.findViewById(R.id.quantitaT1)).setText(qta);
            ((EditText) scarico.findViewById(R.id.lotto)).setText("L-2025");
            scarico.findViewById(R.id.ril_pos_fatto).performClick();
        }
        // Unlike payments, each save adds its own row, so both unloads are present.
        Collection<Manutenzione> righe = new DBManutenzioni(vista).selectByVisitaIdProdotto(vista.getVisita().getId(), true);
        assertEquals(2, righe.size());
        for (Manutenzione m : righe) {
            assertEquals(651 + "/L-2025", m.getProdottoUsato().getId() + "/" + m.getLotto());
        }
        voce(vista, VistaActivity.MATERIALI);
        ListView materiali = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The materials dialog lists the product with its total: 2 + 3 = 5.0.
        assertEquals("Esca rodenticida in pasta 5.0", ((CheckBox) materiali.getAdapter().getView(0, null, materiali)).getText().toString());
        // a quantity written with a decimal comma
        voce(vista, VistaActivity.NUOVO_SCARICO);
        ScaricaProdottoActivity virgola = apri(ScaricaProdottoActivity.class, vista);
        ((EditText) virgola.findViewById(R.id.quantitaT1)).setText("2,5");
        virgola.findViewById(R.id.ril_pos_fatto).performClick();
        assertTrue(virgola.isFinishing());
        // "2,5" is stored as the double 2.5, and the screen finishes on save.
        assertTrue(new DBManutenzioni(vista).selectByVisitaIdProdotto(vista.getVisita().getId(), true).stream()
                .anyMatch(m -> Double.valueOf(2.5).equals(m.getQuantita_scaricata())));
    }

    @Test
    public void j14_elencoDelGiornoColoriStampaConfermaElimina() throws Exception {
        VistaActivity vista = apriVisita();
        // The id is taken before closing because the list rows use the visit id as their view id.
        long chiusa = vista.getVisita().getId();
        chiudi(vista);
        trasmetti(vista);
        // A second visit (site 202, client 102) is inserted straight into the database and never
        // closed, so it stays open.
        Visita aperta = new Visita();
        aperta.setSito(new DbSiti(vista).selectById(202L));
        aperta.setClienteFornitore(new DBClienti(vista).selectById(102L));
        long idAperta = db.insert(aperta);

        home.findViewById(R.id.visiteRosko1).performClick();
        ListaVisiteGlobaleActivity lista = apri(ListaVisiteGlobaleActivity.class, home);
        // Each visit row is a CheckBox whose view id is the visit id cast to int.
        CheckBox a = lista.findViewById((int) chiusa), b = lista.findViewById((int) idAperta);
        // Sent visits show dark blue text; the open one shows dark red.
        assertEquals(vista.getColor(R.color.dark_blue), a.getCurrentTextColor());
        assertEquals(vista.getColor(R.color.dark_red), b.getCurrentTextColor());
        // Stampa with no visit checked: nothing happens
        voce(lista, 3);
        assertNull(shadowOf(lista).getNextStartedActivity());
        a.setChecked(true);
        voce(lista, 3);
        // "%PDF" is the header every PDF file starts with.
        assertEquals("%PDF", new String(scaricato(lista, avviata(lista)), 0, 4, "ASCII"));
        // Entry 10 sends a confirmation for the checked visit; the toast marks that the call
        // finished, and the server then holds one item in "conferme".
        voce(lista, 10);
        aspetta(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, server.archivio().dati().getAsJsonArray("conferme").size());

        a.setChecked(false);
        b.setChecked(true);
        // Entry 5 deletes the checked visits once the confirmation dialog is answered Sì.
        voce(lista, 5);
        premi(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.selectById(idAperta));
        // After the deletion, only the closed visit's row is left in the list.
        assertEquals(1, ((ViewGroup) lista.findViewById(R.id.listaVisite)).getChildCount());
        // the client's list (Clienti → context menu Elenco visite)
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = apri(ListaClienti.class, home);
        // Assumes client 101 is at position 0; context entry 4 is Elenco visite.
        clienti.getListView().performItemClick(null, 0, 101);
        clienti.onClick(4);
        CheckBox delCliente = apri(ListaVisiteActivity.class, clienti).findViewById((int) chiusa);
        assertEquals(vista.getColor(R.color.dark_blue), delCliente.getCurrentTextColor());
    }

    private static String stampato(Activity a) throws Exception {
        // ISO-8859-1 maps every byte to one char, so any PDF bytes decode without loss and the
        // text inside can be searched.
        return new String(scaricato(a, avviata(a)), "ISO-8859-1");
    }

    /** A visit of site 201 (client 101), started that many days ago, open. */
    private long visitaDel(Activity a, int giorniFa) {
        Visita v = new Visita();
        v.setSito(new DbSiti(a).selectById(201L));
        v.setClienteFornitore(new DBClienti(a).selectById(101L));
        // The literal 86400000L makes the product a long. For 3 days the start is 259,200,000 ms
        // ago, which the list's Chiudi later turns into 4320 minutes.
        v.setData(new Date(System.currentTimeMillis() - giorniFa * 86400000L));
        return db.insert(v);
    }

    /** Note saved in the notes tab of the visit screen started by a list's Modifica. */
    private static void salvaNote(Activity lista, String testo) {
        // The intent started by the list's Modifica opens a full visit screen; the notes are then
        // typed into its tab 3.
        VistaActivity riaperta = Robolectric.buildActivity(VistaActivity.class, avviata(lista)).setup().get();
        riaperta.getTabHost().setCurrentTab(3);
        Activity note = riaperta.getLocalActivityManager().getCurrentActivity();
        ((EditText) note.findViewById(R.id.noteVisitaCliente)).setText(testo);
        note.findViewById(R.id.noteVisitaSalva).performClick();
    }

    @Test
    public void j14_elencoDelClienteStampaChiudeRiapreRitrasmetteElimina() throws Exception {
        VistaActivity vista = apriVisita();
        long inviata = vista.getVisita().getId();
        // Sets the company flag that locks a visit against editing once it has been transmitted.
        db.getDb().execSQL("update azienda set bloccamodificainterventidopotrasmissione=?", new Object[] { 1 });
        chiudi(vista);
        trasmetti(vista);
        // An open visit started 3 days ago, next to the sent one.
        long aperta = visitaDel(vista, 3);
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = apri(ListaClienti.class, home);
        clienti.getListView().performItemClick(null, 0, 101);
        clienti.onClick(4);
        ListaVisiteActivity lista = apri(ListaVisiteActivity.class, clienti);
        // Two rows: the sent visit and the open one.
        assertEquals(2, ((ViewGroup) lista.findViewById(R.id.listaVisite)).getChildCount());

        // print menu: the closed, sent visit; an open one prints nothing
        ((CheckBox) lista.findViewById((int) inviata)).setChecked(true);
        // In the client list, entry 2 prints the visit and entry 6 prints the filled-in report.
        voce(lista, 2);
        assertTrue(stampato(lista).contains("Stampa: stampa_visita_da_mobile.seam"));
        voce(lista, 6);
        String rapporto = stampato(lista);
        assertTrue(rapporto.contains("Stampa: stampa_rapporto_compilato.seam") && rapporto.contains("Cliente: Ristorante Da Mario"));
        ((CheckBox) lista.findViewById((int) inviata)).setChecked(false);
        ((CheckBox) lista.findViewById((int) aperta)).setChecked(true);
        voce(lista, 2);
        // For the open visit the print entry starts nothing.
        assertNull(shadowOf(lista).getNextStartedActivity());
        // Chiudi: the minutes since its start
        voce(lista, 1);
        // 3 days × 24 h × 60 min = 4320, the minutes since the visit began.
        assertEquals("4320", db.selectById(aperta).getDurata_in_minuti());
        // Ritrasmetti of the visit screen: the duration up to its last record
        foto(lista, aperta);
        ((CheckBox) lista.findViewById((int) aperta)).setChecked(true);
        voce(lista, 3);
        // Ritrasmetti is triggered from the visit screen that the list's entry 3 started.
        voce(Robolectric.buildActivity(VistaActivity.class, avviata(lista)).setup().get(), VistaActivity.RITRASMETTI_VISITA);
        // The record foto just added is from now, so the duration up to the last record is still
        // 4320.
        assertEquals("4320", db.selectById(aperta).getDurata_in_minuti());
        ((CheckBox) lista.findViewById((int) aperta)).setChecked(false);

        // Modifica of the sent visit: locked, the notes are not saved; Ritrasmetti frees it
        ((CheckBox) lista.findViewById((int) inviata)).setChecked(true);
        voce(lista, 3);
        salvaNote(lista, "Aggiunta dopo l'invio");
        // With the lock on, saving shows the sb_modifica_inibita toast and the note does not reach
        // the row.
        assertEquals(vista.getString(R.string.sb_modifica_inibita), ShadowToast.getTextOfLatestToast());
        assertNotEquals("Aggiunta dopo l'invio", db.selectById(inviata).getNote());
        ((CheckBox) lista.findViewById((int) inviata)).setChecked(true);
        // Entry 5 (Ritrasmetti) frees the sent visit: its row turns dark red because it now counts
        // as not sent.
        voce(lista, 5);
        CheckBox rossa = lista.findViewById((int) inviata);
        assertEquals(vista.getColor(R.color.dark_red), rossa.getCurrentTextColor());
        rossa.setChecked(true);
        voce(lista, 3);
        // After that release the same note is saved, and sincronizza sends both visits.
        salvaNote(lista, "Aggiunta dopo l'invio");
        sincronizza(home, 8);
        // The server now holds the note added after sending, and 4320 for the open visit.
        assertEquals("Aggiunta dopo l'invio", ricevuta(inviata).get("note").getAsString());
        assertEquals("4320", ricevuta(aperta).get("durata_in_minuti").getAsString());

        // Elimina, after the confirmation
        rossa.setChecked(false);
        ((CheckBox) lista.findViewById((int) aperta)).setChecked(true);
        // In this list, entry 4 is Elimina; once it is confirmed, one row remains.
        voce(lista, 4);
        premi(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.selectById(aperta));
        assertEquals(1, ((ViewGroup) lista.findViewById(R.id.listaVisite)).getChildCount());
    }

    /** The visit the server holds for that device id. */
    private static JsonObject ricevuta(long idMobile) {
        // Reads the "visite" array directly. Callers run after trasmetti or sincronizza, and
        // trasmetti waits for that array to exist.
        for (JsonElement v : server.archivio().dati().getAsJsonArray("visite")) {
            if (v.getAsJsonObject().get("idMobile").getAsLong() == idMobile) return v.getAsJsonObject().getAsJsonObject("visita");
        }
        // null when no received visit has that idMobile.
        return null;
    }

    @Test
    public void j14_elencoDelGiornoRapportoNonConformitaDdtEliminaPrecedenti() throws Exception {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        chiudi(vista);
        trasmetti(vista);
        // With the waste-form flag on, the DDT entry has something to print.
        db.getDb().execSQL("update azienda set generaFormularioRifiuti=?", new Object[] { 1 });
        // Three older open visits of site 201, started 7, 14 and 21 days ago.
        long[] vecchie = { visitaDel(vista, 7), visitaDel(vista, 14), visitaDel(vista, 21) };
        home.findViewById(R.id.visiteRosko1).performClick();
        ListaVisiteGlobaleActivity lista = apri(ListaVisiteGlobaleActivity.class, home);
        CheckBox a = lista.findViewById((int) id);
        // site 201 has an open non-conformity: yellow row
        assertEquals(vista.getColor(R.color.light_yellow), ((android.graphics.drawable.ColorDrawable) a.getBackground()).getColor());
        a.setChecked(true);
        // Entries 7, 9 and 11 print the report, the non-conformity and the DDT. Each printed file
        // is checked for its own text.
        voce(lista, 7);
        String rapporto = stampato(lista);
        assertTrue(rapporto.contains("Stampa: stampa_rapporto_compilato.seam") && rapporto.contains("Visita ricevuta n."));
        voce(lista, 9);
        assertTrue(stampato(lista).contains("Fessura sotto la porta del magazzino"));
        voce(lista, 11);
        String ddt = stampato(lista);
        assertTrue(ddt.contains("Stampa: stampa_ddt_rif_out.seam") && ddt.contains("Operatore: Bianchi Mario"));

        // delete older visits: two kept per site
        voce(lista, 1);
        premi(AlertDialog.BUTTON_POSITIVE);
        assertEquals(vista.getString(R.string.visite_eliminate), ShadowToast.getTextOfLatestToast());
        List<Long> restano = new ArrayList<>();
        for (Visita v : db.selectLastBySito(201L)) restano.add(v.getId());
        // Two are kept for site 201: the new visit and the one from 7 days ago, in that order. The
        // ones from 14 and 21 days ago are gone.
        assertEquals(List.of(id, vecchie[0]), restano);
    }

    @Test
    public void j15_fotoAllegataInviataEPlanimetrie() throws Exception {
        VistaActivity vista = apriVisita();
        voce(vista, VistaActivity.ALLEGATO_RAPPORTO);
        AllegatoVisitaActivity allegati = apri(AllegatoVisitaActivity.class, vista);
        allegati.findViewById(R.id.allegatiAggiungi).performClick();
        ListView righe = allegati.findViewById(R.id.allegatiLista);
        // The photo button lives in the first row of the attachments list, which the add button
        // created.
        righe.getAdapter().getView(0, null, righe).findViewById(R.id.scattaFotoVisita).performClick();
        Intent camera = avviata(allegati);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // host: the camera writes the picture where it was asked to
        Uri uscita = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written where the capture intent's EXTRA_OUTPUT Uri points: its last
        // segment under Byron/allegatiVisita.
        Files.write(new File(allegati.getFilesDir(), "Byron/allegatiVisita/" + uscita.getLastPathSegment()).toPath(), new byte[] { -1, -40, 1 });
        // RESULT_OK makes the screen store the attachment row, whose file path must exist.
        shadowOf(allegati).receiveResult(camera, Activity.RESULT_OK, null);
        AllegatoVisita foto = new DbAllegatoVisita(allegati).selectByVisitaId(vista.getVisita().getId()).get(0);
        assertTrue(new File(foto.getRapportoAllegatoFile()).exists());

        voce(vista, VistaActivity.PLANIMETRIE);
        PlanimetrieSitoSettore piante = apri(PlanimetrieSitoSettore.class, vista);
        ListView elenco = piante.findViewById(R.id.planimetrieLista);
        assertEquals(2, elenco.getCount());
        // Position 1 is the second plan; its downloaded file names the sector Cucina.
        elenco.performItemClick(null, 1, 1);
        assertTrue(new String(scaricato(piante, avviata(piante)), "ISO-8859-1").contains("Settore: Cucina"));

        chiudi(vista);
        // The received visit lists the attachment with its extension, jpg.
        assertEquals("jpg", trasmetti(vista).getAsJsonArray("allegatoVisita").get(0).getAsJsonObject().get("extAllegatoFromMobile").getAsString());
    }

    private static List<String> servizi() {
        List<String> avviati = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so this loop also empties the
        // queue; calling it once before an action leaves only that action's services.
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            avviati.add(s.getComponent().getClassName());
        }
        return avviati;
    }

    private static int puntiGps() {
        JsonArray punti = server.archivio().dati().getAsJsonArray("posizioniGps");
        // Before the first point is sent there is no "posizioniGps" array, which counts as 0.
        return punti == null ? 0 : punti.size();
    }

    @Test
    public void j16_puntiGpsDaTastoCuffiaERemotoEPercorso() {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        servizi();
        voce(vista, VistaActivity.ACQUISISCI_POSIZIONE);
        AcquisisciPosizioneVisita tag = apri(AcquisisciPosizioneVisita.class, vista);
        assertTrue(servizi().containsAll(List.of(TrackGpsSingolo.class.getName(), it.codebase.byron.mobile.util.BTAudioService.class.getName())));
        Spinner prodotti = tag.findViewById(R.id.spinnerProdotto);
        for (int i = 0; i < prodotti.getCount(); i++) {
            // Selects the product with item id 651; the idle call after the loop lets the
            // selection callback run.
            if (prodotti.getAdapter().getItemId(i) == 651) prodotti.setSelection(i);
        }
        idle();
        ((EditText) tag.findViewById(R.id.qty)).setText("1,5");
        // Three points are taken in three ways: the acquire button after a fix, the headset key,
        // and the bluetooth broadcast, each after a new fix.
        tag.findViewById(R.id.acquisisci).performClick();
        gps(44.4960, 11.3440);
        tag.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        gps(44.4970, 11.3450);
        tag.sendBroadcast(new Intent("it.codebase.byronweb.broadAudioBluetooth"));
        idle();
        // Each of the three captures adds a product record to the visit.
        assertEquals(3, new DBManutenzioni(tag).selectByVisitaIdProdotto(id, true).size());
        aspetta(() -> puntiGps() == 3);
        JsonObject primo = server.archivio().dati().getAsJsonArray("posizioniGps").get(0).getAsJsonObject();
        // The first point carries site 201 and product 651.
        assertEquals("201/651", primo.get("sitoId").getAsString() + "/" + primo.get("prodottoId").getAsString());
        // a geocoded town with spaces reaches the server as written
        PosizioneGps punto = new DbPosizioneGps(tag).selectByIdVisita(id).get(0);
        punto.setCitta("San Lazzaro di Savena");
        // Waits for the screen's background thread to finish, so the hand-made send below is the
        // only one still running.
        aspetta(() -> !tag.thread.isAlive());
        tag.trasmettiIlMondo(punto, 201L);
        aspetta(() -> puntiGps() == 4);
        // The fourth point, at index 3, keeps the town name with its spaces exactly as set.
        assertEquals("San Lazzaro di Savena", server.archivio().dati().getAsJsonArray("posizioniGps").get(3).getAsJsonObject().get("citta").getAsString());

        // route of the visit: the service records and sends the position
        voce(vista, VistaActivity.PERCORSO_GPS);
        TrackGpsActivity percorso = apri(TrackGpsActivity.class, vista);
        servizi();
        ((EditText) percorso.findViewById(R.id.qty)).setText("2,5");
        // The action button starts the route service with the visit id and the quantity "2,5"
        // parsed to 2.5.
        percorso.findViewById(R.id.azione).performClick();
        Intent traccia = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(id, traccia.getLongExtra("visitaId", 0));
        assertEquals(2.5, traccia.getDoubleExtra("qty", 0), 0);
        gps(44.4980, 11.3460);
        // The service is built from the very intent the screen started, after a new fix has been
        // set.
        ServiceController<TrackGpsVisita> servizio = Robolectric.buildService(TrackGpsVisita.class, traccia).create().startCommand(0, 1);
        aspetta(() -> puntiGps() == 5);
        // no vehicle chosen: the route takes the company's first one
        assertEquals("1501", server.archivio().dati().getAsJsonArray("posizioniGps").get(4).getAsJsonObject().get("automezzoId").getAsString());
        // Destroying the service stops it after the fifth point has been checked.
        servizio.destroy();
    }

    @Test
    public void j17_formularioRifiutiPrimaDellaChiusura() {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        // the company asks for the waste form
        db.getDb().execSQL("update azienda set generaFormularioRifiuti=?", new Object[] { 1 });
        voce(vista, VistaActivity.CHIUDIVISITA);
        scrivi("Magazzino chiuso");
        // After the reason, the waste-form screen is started instead of finishing the closing.
        premi(AlertDialog.BUTTON_POSITIVE);
        Intent formulario = avviata(vista);
        MovimentazioniActivity mov = Robolectric.buildActivity(MovimentazioniActivity.class, formulario).setup().get();
        ListView righe = mov.getListaMov();
        // One row per TipoRifiuto value.
        assertEquals(TipoRifiuto.values().length, righe.getCount());
        ((EditText) righe.getChildAt(0).findViewById(R.id.quantitaRimossa)).setText("2.5");
        ((EditText) righe.getChildAt(1).findViewById(R.id.quantitaRimossa)).setText("1");
        ((Spinner) righe.getChildAt(0).findViewById(R.id.codiceCer)).setSelection(1);
        // Lets the spinner selection be handled before confirming.
        idle();
        mov.findViewById(R.id.conferma).performClick();
        assertEquals(Integer.valueOf(1), db.selectById(id).getFormularioAccettato());
        double totale = 0;
        // Sums the rows: 2.5 + 1 = 3.5. The row with 2.5, whose spinner was set to position 1,
        // holds CodiceRifiuto.values()[0].
        for (Movimentazione m : new DbMovimentazione(vista).selectByVisitaId(id)) {
            totale += m.getQuantita();
            if (m.getQuantita() == 2.5) assertEquals(CodiceRifiuto.values()[0].name(), m.getCodiceRifiuto());
        }
        assertEquals(3.5, totale, 0.001);
        // The form screen's result is handed back as RESULT_CANCELED; the closing then runs
        // through chiudi as usual.
        shadowOf((Activity) vista).receiveResult(formulario, Activity.RESULT_CANCELED, null);
        chiudi(vista);
        assertNotNull(db.selectById(id).getDurata_in_minuti());
    }

    @Test
    public void j18_questionarioDopoIlLoginESopralluogoConFirmaInviata() throws Exception {
        VistaActivity vista = apriVisita();
        prefs().edit().remove("password").commit(); // "Ricorda password" not ticked: only pwdSync kept
        chiudi(vista);
        // No to "Trasmettere ora?": the visit stays unsent.
        premi(AlertDialog.BUTTON_NEGATIVE);
        voce(vista, VistaActivity.QUESTIONARIO);
        WebView web = apri(CreaQuestionario.class, vista).getWebView();
        String base = "http://127.0.0.1:" + server.port() + "/ByronWeb/";
        // The login URL carries the user, the stored pwdSync password and the page to go to next.
        assertEquals(base + "loginFromMobile.seam?um=acme-1&pdw=bianchi1&pagina=mobile/QuestionariMobile.seam", shadowOf(web).getLastLoadedUrl());
        // host: the login page has loaded (session set) → the visit's questionnaire follows
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "mobile/QuestionariMobile.seam");
        // After the login page, the questionnaire URL follows with the visit's start in millis,
        // client 101, employee 1 and site 201.
        assertEquals(base + "mobile/QuestionariMobile.seam?vData=" + vista.getVisita().getData().getTime() + "&cicId=101&aId=1&sId=201",
                shadowOf(web).getLastLoadedUrl());

        // survey page on the configured server, and its signature
        voce(vista, VistaActivity.SOPRALLUOGO);
        CreaSopraLuogo sopralluogo = apri(CreaSopraLuogo.class, vista);
        // The survey page is loaded from the configured server with the client and site ids.
        assertTrue(shadowOf(sopralluogo.getWebView()).getLastLoadedUrl().startsWith(base + "ByronCheckListEdit.seam?clienteId=101&sitoId=201"));
        sopralluogo.apriFirmaSopralluogo("77");
        Intent richiesta = avviata(sopralluogo);
        FirmaActivityContratto firma = Robolectric.buildActivity(FirmaActivityContratto.class, richiesta).setup().get();
        firma(trova(firma.findViewById(R.id.parent), MyDrawView.class));
        firma.findViewById(R.id.bottoneSalva).performClick();
        // The signature result is handed back; the PNG is then uploaded under fotoSopralluoghi/77.
        shadowOf(sopralluogo).receiveResult(richiesta, shadowOf(firma).getResultCode(), null);
        aspetta(() -> server.archivio().allegato("fotoSopralluoghi/77").length > 0);
        assertEquals("PNG", new String(server.archivio().allegato("fotoSopralluoghi/77"), 1, 3, "ASCII"));
        // the server can't be reached: the upload failure is shown
        try (java.net.ServerSocket libera = new java.net.ServerSocket(0)) {
            // ServerSocket(0) takes a free port, which is released when the try block ends, so
            // nothing listens on the port now saved as "porta".
            prefs().edit().putString("porta", String.valueOf(libera.getLocalPort())).commit();
        }
        // A second RESULT_OK retries the upload against that port, and the failure dialog is
        // shown.
        shadowOf(sopralluogo).receiveResult(richiesta, Activity.RESULT_OK, null);
        aspetta(() -> sopralluogo.getString(R.string.erroresalvataggionoconnessione).equals(dialogo()));
    }

    @Test
    public void visitaTrasmessaBloccataSiRiapreSoloColCodiceDiSblocco() {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        // With the lock on, transmitting gives the visit an unlock code.
        db.getDb().execSQL("update azienda set bloccamodificainterventidopotrasmissione=?", new Object[] { 1 });
        chiudi(vista);
        trasmetti(vista);
        String codice = db.selectById(id).getCodiceSbloccoVisita();
        assertNotNull(codice);
        home.findViewById(R.id.visiteRosko1).performClick();
        ListaVisiteGlobaleActivity lista = apri(ListaVisiteGlobaleActivity.class, home);
        ((CheckBox) lista.findViewById((int) id)).setChecked(true);
        // A wrong code and then the right one: neither starts a screen; the right one only clears
        // the transmitted marker.
        for (String tentativo : new String[] { "0000", codice }) {
            voce(lista, 4);
            assertEquals("Inserire codice di sblocco", dialogo());
            scrivi(tentativo);
            premi(AlertDialog.BUTTON_POSITIVE);
            assertNull(shadowOf(lista).getNextStartedActivity());
        }
        assertNull(db.selectById(id).getTrasmesso());
        // Once released, entry 4 opens the visit directly, with its id as the visitaId extra.
        voce(lista, 4);
        assertEquals(id, avviata(lista).getLongExtra("visitaId", 0));
    }

    @Test
    public void gpsObbligatorioSpentoNonApreLaVisita() {
        Intent intent = versoLaVisita();
        // Employee 1 now has GPS as mandatory, and the GPS provider is switched off before the
        // visit screen is built.
        new DbVisite(home).getDb().execSQL("update dipendenti set gpsAppObbligatorioInt=? where id=?", new Object[] { 1, 1 });
        shadowOf((android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled("gps", false);
        VistaActivity vista = Robolectric.buildActivity(VistaActivity.class, intent).setup().get();
        assertTrue(dialogo().startsWith("Attenzione, l'ufficio richiede l'abilitazione del gps"));
        // The warning is shown and no visit row was created.
        assertEquals(0, DatabaseUtils.queryNumEntries(new DbVisite(home).getDb(), "visite"));
        premi(AlertDialog.BUTTON_POSITIVE);
        // Sì on the warning finishes the visit screen.
        assertTrue(vista.isFinishing());
    }
}
