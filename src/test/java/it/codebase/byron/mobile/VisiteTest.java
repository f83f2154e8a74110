package it.codebase.byron.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import android.app.TabActivity;
import android.widget.TabHost;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import it.codebase.byron.mobile.entity.CustomMenuEntry;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import org.robolectric.RuntimeEnvironment;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;

import android.widget.TimePicker;

import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import com.google.gson.JsonArray;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.enumer.TipoIncassoMobile;
import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.util.ActivityMtt;
import org.robolectric.shadows.ShadowToast;

import android.net.Uri;
import android.provider.MediaStore;
import it.codebase.byron.mobile.database.DbAllegatoVisita;
import it.codebase.byron.mobile.entity.AllegatoVisita;

import android.view.KeyEvent;
import it.codebase.byron.mobile.database.DbPosizioneGps;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ServiceController;

import it.codebase.byron.mobile.database.DbMovimentazione;
import it.codebase.byron.mobile.entity.Movimentazione;
import it.codebase.byron.mobile.entity.enumer.CodiceRifiuto;
import it.codebase.byron.mobile.entity.enumer.TipoRifiuto;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;

/** Area B: visits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisiteTest.TabHostVero.class, VisiteTest.TabActivityVera.class, VisiteTest.TabSpecVera.class,
        VisiteTest.SchedeVisita.class})
public class VisiteTest extends ByronTest {

    /** Host: Robolectric's TabHost/TabActivity shadows keep tabs as bare specs; these let the framework's own run (tabs started by LocalActivityManager). */
    @Implements(TabHost.class)
    public static class TabHostVero extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecVera {}

    /** Host: the framework's LocalActivityManager launches through ActivityThread, which Robolectric lacks; here each tab's activity is built by Robolectric with the TabActivity as its parent. */
    @Implements(LocalActivityManager.class)
    public static class SchedeVisita {
        @RealObject LocalActivityManager lam;
        private final Map<String, Activity> schede = new HashMap<>();
        private Activity corrente;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            Activity a = schede.get(id);
            if (a == null || !a.getComponentName().equals(intent.getComponent())) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                shadowOf(c.get()).setParent(ReflectionHelpers.getField(lam, "mParent"));
                c.create().start().postCreate(null).resume();
                schede.put(id, a = c.get());
            }
            corrente = a;
            return a.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() { return corrente; }

        @Implementation
        protected Activity getActivity(String id) { return schede.get(id); }
    }

    @Implements(TabActivity.class)
    public static class TabActivityVera extends ShadowActivityGroup {}

    /** Home → Clienti → client 101 → "Nuova visita" → Sì → its site → Sì: the visit screen the app opens. */
    private Home home;

    private VistaActivity apriVisita() {
        home = home();
        sincronizza(home, 6);
        gps(44.4949, 11.3426);
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = Robolectric.buildActivity(ListaClienti.class, avviata(home)).setup().get();
        ListView lv = clienti.getListView();
        int p = lv.getAdapter().getItemId(0) == 101 ? 0 : 1;
        lv.performItemClick(lv.getChildAt(p), p, 101);
        clienti.onClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SelezionaSitoPre siti = Robolectric.buildActivity(SelezionaSitoPre.class, avviata(clienti)).setup().get();
        siti.getListView().performItemClick(null, 0, 201);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(VistaActivity.class, avviata(siti)).setup().get();
    }

    /** Host: a GPS fix, as the device's receiver reports it to the app's listeners. */
    private static long fix;

    static void gps(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        // each fix later than the last by more than the app's 1 s update interval
        fix += 5000;
        l.setTime(System.currentTimeMillis() + fix);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fix * 1000000L);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of a dialog (its handler runs on the main looper). */
    static void premi(AlertDialog d, int bottone) {
        d.getButton(bottone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry with the given id in the visit's custom menu (header tap). */
    private static void voce(VistaActivity vista, int id) {
        vista.findViewById(R.id.imageMenuRosko).performClick();
        ListView menu = vista.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((CustomMenuEntry) menu.getAdapter().getItem(i)).getIdVoce().intValue() == id) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("voce di menu assente: " + id);
    }

    /** The activity of the tab with the given index, selected as the user taps it. */
    private static Activity scheda(VistaActivity vista, int indice) {
        vista.getTabHost().setCurrentTab(indice);
        return vista.getLocalActivityManager().getCurrentActivity();
    }

    private static CheckBox primaCasella(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox c = primaCasella(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void j9_visitaNuovaConIntestazioneServiziNoteKmIstruzioniEIngresso() {
        VistaActivity vista = apriVisita();
        // new visit: the notice of notes/instructions of the site, the header, the entry sent
        assertTrue(dialogo(), dialogo().contains(vista.getString(R.string.presentiIstruzioniSito).trim()));
        assertEquals("Ristorante Da Mario S.n.c.", ((TextView) vista.findViewById(R.id.rag_soc)).getText().toString());
        assertEquals("Ristorante - Via Roma 1", ((TextView) vista.findViewById(R.id.sito)).getText().toString());
        aspetta(() -> server.archivio().dati().has("entrateInCantiere"));
        JsonObject ingresso = server.archivio().dati().getAsJsonArray("entrateInCantiere").get(0).getAsJsonObject();
        assertEquals("201", ingresso.get("sitoId").getAsString());
        assertEquals("1", ingresso.get("dipendenteId").getAsString());
        DbVisite db = new DbVisite(vista);
        long id = vista.getVisita().getId();
        assertEquals(Long.valueOf(201), db.selectById(id).getSito().getId());
        assertEquals(44.4949, db.selectById(id).getLat_entrata(), 1e-6);

        // services tab: today's appointment ticked joins the visit
        SelezionaDotazioneServizio servizi = (SelezionaDotazioneServizio) scheda(vista, 1);
        int oggi = ((DotazioneServizioClienteSito) servizi.getListAdapter().getItem(0)).getId() == 501 ? 0 : 1;
        primaCasella(servizi.getListAdapter().getView(oggi, null, servizi.getListView())).performClick();
        assertEquals(Long.valueOf(501), db.selectById(id).getDotazioneServizioClienteSito().iterator().next().getId());

        // notes tab
        Activity note = scheda(vista, 3);
        ((EditText) note.findViewById(R.id.noteVisitaCliente)).setText("Tutto in ordine");
        ((EditText) note.findViewById(R.id.noteVisitaProssimo)).setText("Portare esche");
        note.findViewById(R.id.noteVisitaSalva).performClick();
        assertEquals("Tutto in ordine", db.selectById(id).getNote());
        assertEquals("Portare esche", db.selectById(id).getNote_prossimo_intervento());

        // km and instructions from the menu
        voce(vista, VistaActivity.KM_IMPUTABILI);
        AlertDialog km = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(km).getView()).setText("12.5");
        premi(km, AlertDialog.BUTTON_POSITIVE);
        assertEquals(12.5, db.selectById(id).getKm_imputabili(), 0.001);
        voce(vista, VistaActivity.ISTRUZIONI_OPERATIVE);
        assertTrue(dialogo().contains("Chiedere del titolare"));

        // reopening the site today continues the same visit
        assertEquals(Long.valueOf(id), Robolectric.buildActivity(VistaActivity.class, vista.getIntent()).setup().get().getVisita().getId());
    }

    @Test
    public void j10_chiudeConMotivoPoiCambiaGliOrari() {
        VistaActivity vista = apriVisita();
        DbVisite db = new DbVisite(vista);
        long id = vista.getVisita().getId();
        voce(vista, VistaActivity.CHIUDIVISITA);
        // placements with mandatory actions not done: a reason is asked, kept in the internal notes
        AlertDialog motivo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo().contains("azioni obbligatorie non svolte"));
        ((EditText) shadowOf(motivo).getView()).setText("Magazzino chiuso");
        premi(motivo, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogo().startsWith(vista.getString(R.string.alert_chiudi_visita)));
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Visita chiusa = db.selectById(id);
        assertNotNull(chiusa.getDurata_in_minuti());
        assertEquals("acme-1", chiusa.getOperatore());
        assertEquals(44.4949, chiusa.getLat_uscita(), 1e-6);
        assertTrue(chiusa.getNote_interne().contains("Magazzino chiuso"));
        // offer to transmit → the upload screen
        assertEquals(vista.getString(R.string.trasmettereora), dialogo());
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent trasmetti = avviata(vista);
        assertEquals(UpdateActivity.class.getName(), trasmetti.getComponent().getClassName());
        assertTrue(trasmetti.getBooleanExtra("trasmetti", false));

        // Modifica: start 09:00, end 11:30 → 150 minutes, closing note, header updated
        voce(vista, VistaActivity.MODIFICAVISITA);
        Intent modifica = avviata(vista);
        CambiaDataChiusura cambia = Robolectric.buildActivity(CambiaDataChiusura.class, modifica).setup().get();
        TimePicker inizio = cambia.findViewById(R.id.timePicker2), fine = cambia.findViewById(R.id.timePicker1);
        inizio.setHour(9);
        inizio.setMinute(0);
        fine.setHour(11);
        fine.setMinute(30);
        cambia.findViewById(R.id.cambiabutton1).performClick();
        assertTrue(cambia.isFinishing());
        shadowOf((Activity) vista).receiveResult(modifica, shadowOf(cambia).getResultCode(), null);
        Visita cambiata = db.selectById(id);
        assertEquals("150", cambiata.getDurata_in_minuti());
        assertNull(cambiata.getTrasmesso());
        assertTrue(cambiata.getNote_chiusura().contains("acme-1"));
        assertTrue(((TextView) vista.findViewById(R.id.intestazione)).getText().toString().contains("09:00-11:30"));
    }

    /** Visit menu Chiudi visita, giving a reason for the mandatory actions left, then OK. */
    private static void chiudi(VistaActivity vista) {
        voce(vista, VistaActivity.CHIUDIVISITA);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (shadowOf(d).getView() instanceof EditText) {
            ((EditText) shadowOf(d).getView()).setText("Magazzino chiuso");
            premi(d, AlertDialog.BUTTON_POSITIVE);
        }
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** After closing: "Trasmettere ora?" Sì → the upload runs until its closing dialog. */
    private static void trasmetti(VistaActivity vista) {
        // host: the device id the upload sends (Robolectric's device has none)
        android.provider.Settings.System.putString(vista.getContentResolver(), "android_id", "a1b2c3d4");
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Robolectric.buildActivity(UpdateActivity.class, avviata(vista)).setup();
        aspetta(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) && !shadowOf(d).getMessage().toString().equals(vista.getString(R.string.trasmettereora));
        });
    }

    private static <T extends View> T trova(View v, Class<T> classe) {
        if (classe.isInstance(v)) return classe.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = trova(((ViewGroup) v).getChildAt(i), classe);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void j11_firmaPngNotaEFeedback() throws Exception {
        VistaActivity vista = apriVisita();
        DbVisite db = new DbVisite(vista);
        long id = vista.getVisita().getId();
        voce(vista, VistaActivity.FIRMAVISITA);
        FirmaActivity firma = Robolectric.buildActivity(FirmaActivity.class, avviata(vista)).setup().get();
        MyDrawView tela = trova(firma.findViewById(R.id.parent), MyDrawView.class);
        long t = SystemClock.uptimeMillis();
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 40, 0));
        assertEquals(View.VISIBLE, firma.findViewById(R.id.feedbackPositivo).getVisibility());
        firma.findViewById(R.id.feedbackPositivo).performClick();
        firma.findViewById(R.id.bottoneSalva).performClick();
        AlertDialog nota = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nota).getView()).setText("Firmato dal titolare");
        premi(nota, AlertDialog.BUTTON_POSITIVE);
        assertTrue(firma.isFinishing());
        Visita v = db.selectById(id);
        assertEquals(Integer.valueOf(1), v.getFeedback());
        assertEquals("Firmato dal titolare", v.getNote_firma());
        assertNull(v.getTrasmesso());
        // the PNG where the upload looks for it
        byte[] png = Files.readAllBytes(new File(firma.getFilesDir(), "Byron/firmedigitali/" + v.getNameFirma() + ".png").toPath());
        assertEquals("PNG", new String(png, 1, 3, "ASCII"));
    }

    @Test
    public void j12_incassoUnaRigaPerVisitaInviataConLaVisita() {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        for (String importo : new String[] { "80", "95.5" }) {
            voce(vista, VistaActivity.INCASSO);
            IncassoActivity incasso = Robolectric.buildActivity(IncassoActivity.class, avviata(vista)).setup().get();
            ((EditText) incasso.findViewById(R.id.importo)).setText(importo);
            ((Spinner) incasso.findViewById(R.id.spinnerTipo)).setSelection(TipoIncassoMobile.BANCA.ordinal());
            ((EditText) incasso.findViewById(R.id.note)).setText("Bonifico fattura 12");
            incasso.findViewById(R.id.salva).performClick();
            assertTrue(incasso.isFinishing());
        }
        assertEquals(1, DatabaseUtils.queryNumEntries(new DbVisite(vista).getDb(), "IncassoMobile", "idVisita=?", new String[] { "" + id }));
        chiudi(vista);
        trasmetti(vista);
        JsonArray visite = server.archivio().dati().getAsJsonArray("visite");
        JsonObject pagato = visite.get(visite.size() - 1).getAsJsonObject().getAsJsonObject("visita").getAsJsonArray("incassi").get(0).getAsJsonObject();
        assertEquals(95.5, pagato.get("importo").getAsDouble(), 0.001);
        assertEquals("BANCA", pagato.get("tipoIncassoMobile").getAsString());
        assertEquals("Bonifico fattura 12", pagato.get("note").getAsString());
    }

    @Test
    public void j13_scaricoProdottoConCercaELottoETotaliMateriali() {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        for (String qta : new String[] { "2", "3" }) {
            voce(vista, VistaActivity.NUOVO_SCARICO);
            ScaricaProdottoActivity scarico = Robolectric.buildActivity(ScaricaProdottoActivity.class, avviata(vista)).setup().get();
            scarico.findViewById(R.id.cercaProd).performClick();
            Intent ricerca = avviata(scarico);
            Cerca cerca = Robolectric.buildActivity(Cerca.class, ricerca).setup().get();
            ((EditText) cerca.findViewById(R.id.testoricerca)).setText("rodentic");
            ListView trovati = cerca.findViewById(R.id.listaRicerca);
            assertEquals(1, trovati.getCount());
            trovati.performItemClick(null, 0, 0);
            shadowOf(scarico).receiveResult(ricerca, shadowOf(cerca).getResultCode(), shadowOf(cerca).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) scarico.findViewById(R.id.quantitaT1)).setText(qta);
            ((EditText) scarico.findViewById(R.id.lotto)).setText("L-2025");
            scarico.findViewById(R.id.ril_pos_fatto).performClick();
            assertTrue(scarico.isFinishing());
        }
        Collection<Manutenzione> righe = new DBManutenzioni(vista).selectByVisitaIdProdotto(id, true);
        assertEquals(2, righe.size());
        for (Manutenzione m : righe) {
            assertEquals(Long.valueOf(651), m.getProdottoUsato().getId());
            assertEquals("L-2025", m.getLotto());
        }
        voce(vista, VistaActivity.MATERIALI);
        ListView materiali = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Esca rodenticida in pasta 5.0", ((CheckBox) materiali.getAdapter().getView(0, null, materiali)).getText().toString());
    }

    /** Taps the entry with the given id in a screen's custom menu (ActivityMtt header button). */
    private static void voceMtt(ActivityMtt a, int id) {
        a.findViewById(R.id.imageMenuRosko).performClick();
        ListView menu = a.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((CustomMenuEntry) menu.getAdapter().getItem(i)).getIdVoce().intValue() == id) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("voce di menu assente: " + id);
    }

    private static CheckBox riga(ListaVisiteGlobaleActivity lista, long idVisita) {
        return lista.findViewById((int) idVisita);
    }

    @Test
    public void j14_elencoDelGiornoColoriStampaConfermaModificaElimina() throws Exception {
        VistaActivity vista = apriVisita();
        long chiusa = vista.getVisita().getId();
        chiudi(vista);
        trasmetti(vista);
        // a second visit of the day, still open and not sent
        Visita aperta = new Visita();
        aperta.setSito(new DbSiti(vista).selectById(202L));
        aperta.setClienteFornitore(new DBClienti(vista).selectById(102L));
        long idAperta = new DbVisite(vista).insert(aperta);

        home.findViewById(R.id.visiteRosko1).performClick();
        ListaVisiteGlobaleActivity lista = Robolectric.buildActivity(ListaVisiteGlobaleActivity.class, avviata(home)).setup().get();
        assertEquals(vista.getColor(R.color.dark_blue), riga(lista, chiusa).getCurrentTextColor());
        assertEquals(vista.getColor(R.color.dark_red), riga(lista, idAperta).getCurrentTextColor());

        // visit PDF from the server, opened by the device's viewer
        riga(lista, chiusa).setChecked(true);
        voceMtt(lista, 3);
        Intent pdf = avviata(lista);
        assertEquals("application/pdf", pdf.getType());
        byte[] scaricato = Files.readAllBytes(new File(lista.getCacheDir(), pdf.getData().getLastPathSegment()).toPath());
        assertEquals("%PDF", new String(scaricato, 0, 4, "ASCII"));
        // send confirmation: the server's answer is shown
        voceMtt(lista, 10);
        aspetta(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());

        // delete the open one
        riga(lista, chiusa).setChecked(false);
        riga(lista, idAperta).setChecked(true);
        voceMtt(lista, 5);
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(new DbVisite(vista).selectById(idAperta));
        assertEquals(1, ((ViewGroup) lista.findViewById(R.id.listaVisite)).getChildCount());

        // reopen the sent one: marked to send again, the visit screen opens on it
        riga(lista, chiusa).setChecked(true);
        voceMtt(lista, 4);
        Intent modifica = avviata(lista);
        assertEquals(VistaActivity.class.getName(), modifica.getComponent().getClassName());
        assertEquals(chiusa, modifica.getLongExtra("visitaId", 0));
        assertNull(new DbVisite(vista).selectById(chiusa).getTrasmesso());
    }

    @Test
    public void j15_fotoAllegataInviataEPlanimetrieDelSito() throws Exception {
        VistaActivity vista = apriVisita();
        voce(vista, VistaActivity.ALLEGATO_RAPPORTO);
        AllegatoVisitaActivity allegati = Robolectric.buildActivity(AllegatoVisitaActivity.class, avviata(vista)).setup().get();
        allegati.findViewById(R.id.allegatiAggiungi).performClick();
        ListView righe = allegati.findViewById(R.id.allegatiLista);
        righe.getAdapter().getView(0, null, righe).findViewById(R.id.scattaFotoVisita).performClick();
        Intent camera = avviata(allegati);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // host: the camera writes the picture where it was asked to
        Uri uscita = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(allegati.getFilesDir(), "Byron/allegatiVisita/" + uscita.getLastPathSegment()).toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
        shadowOf(allegati).receiveResult(camera, Activity.RESULT_OK, null);
        AllegatoVisita salvato = new DbAllegatoVisita(allegati).selectByVisitaId(vista.getVisita().getId()).get(0);
        assertEquals("jpg", salvato.getExtAllegatoFromMobile());
        assertTrue(new File(salvato.getRapportoAllegatoFile()).exists());

        // floor plans: the site's and the kitchen's, each opened as the server's PDF
        voce(vista, VistaActivity.PLANIMETRIE);
        PlanimetrieSitoSettore piante = Robolectric.buildActivity(PlanimetrieSitoSettore.class, avviata(vista)).setup().get();
        ListView elenco = piante.findViewById(R.id.planimetrieLista);
        assertEquals(2, elenco.getCount());
        elenco.performItemClick(null, 1, 1);
        Intent pdf = avviata(piante);
        assertEquals("application/pdf", pdf.getType());
        String testo = new String(Files.readAllBytes(new File(piante.getCacheDir(), pdf.getData().getLastPathSegment()).toPath()), "ISO-8859-1");
        assertTrue(testo.contains("Settore: Cucina"));

        // the attachment travels with the visit
        chiudi(vista);
        trasmetti(vista);
        JsonArray visite = server.archivio().dati().getAsJsonArray("visite");
        JsonObject inviata = visite.get(visite.size() - 1).getAsJsonObject().getAsJsonObject("visita");
        assertEquals("jpg", inviata.getAsJsonArray("allegatoVisita").get(0).getAsJsonObject().get("extAllegatoFromMobile").getAsString());
    }

    private static List<String> serviziAvviati() {
        List<String> avviati = new ArrayList<>();
        Intent s;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            avviati.add(s.getComponent().getClassName());
        }
        return avviati;
    }

    private static int puntiGps() {
        JsonArray punti = server.archivio().dati().getAsJsonArray("posizioniGps");
        return punti == null ? 0 : punti.size();
    }

    @Test
    public void j16_puntiGpsDaTastoCuffiaERemotoEPercorso() throws Exception {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        serviziAvviati();
        voce(vista, VistaActivity.ACQUISISCI_POSIZIONE);
        AcquisisciPosizioneVisita tag = Robolectric.buildActivity(AcquisisciPosizioneVisita.class, avviata(vista)).setup().get();
        List<String> avviati = serviziAvviati();
        assertTrue(avviati.contains(TrackGpsSingolo.class.getName()));
        assertTrue(avviati.contains(it.codebase.byron.mobile.util.BTAudioService.class.getName()));
        Spinner prodotti = tag.findViewById(R.id.spinnerProdotto);
        for (int i = 0; i < prodotti.getCount(); i++) {
            if (prodotti.getAdapter().getItemId(i) == 651) prodotti.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) tag.findViewById(R.id.qty)).setText("1.5");
        tag.findViewById(R.id.acquisisci).performClick();
        gps(44.4960, 11.3440);
        tag.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        gps(44.4970, 11.3450);
        tag.sendBroadcast(new Intent("it.codebase.byronweb.broadAudioBluetooth"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new DbPosizioneGps(tag).selectByIdVisita(id).size());
        aspetta(() -> puntiGps() == 3);
        JsonObject primo = server.archivio().dati().getAsJsonArray("posizioniGps").get(0).getAsJsonObject();
        assertEquals("201", primo.get("sitoId").getAsString());
        assertEquals("651", primo.get("prodottoId").getAsString());
        assertEquals(3, new DBManutenzioni(tag).selectByVisitaIdProdotto(id, true).size());

        // route of the visit: the service records and sends the position
        voce(vista, VistaActivity.PERCORSO_GPS);
        TrackGpsActivity percorso = Robolectric.buildActivity(TrackGpsActivity.class, avviata(vista)).setup().get();
        serviziAvviati();
        percorso.findViewById(R.id.azione).performClick();
        Intent traccia = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackGpsVisita.class.getName(), traccia.getComponent().getClassName());
        assertEquals(id, traccia.getLongExtra("visitaId", 0));
        gps(44.4980, 11.3460);
        ServiceController<TrackGpsVisita> servizio = Robolectric.buildService(TrackGpsVisita.class, traccia).create().startCommand(0, 1);
        aspetta(() -> puntiGps() == 4);
        servizio.destroy();
        assertTrue(server.archivio().dati().getAsJsonArray("posizioniGps").get(3).getAsJsonObject().has("direzione"));
    }

    @Test
    public void j17_formularioRifiutiPrimaDellaChiusura() {
        VistaActivity vista = apriVisita();
        long id = vista.getVisita().getId();
        // the company asks for the waste form (setting the office turns on)
        new DbVisite(vista).getDb().execSQL("update azienda set generaFormularioRifiuti=?", new Object[] { 1 });
        voce(vista, VistaActivity.CHIUDIVISITA);
        AlertDialog motivo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(motivo).getView()).setText("Magazzino chiuso");
        premi(motivo, AlertDialog.BUTTON_POSITIVE);
        Intent formulario = avviata(vista);
        assertEquals(MovimentazioniActivity.class.getName(), formulario.getComponent().getClassName());
        MovimentazioniActivity mov = Robolectric.buildActivity(MovimentazioniActivity.class, formulario).setup().get();
        ListView righe = mov.getListaMov();
        assertEquals(TipoRifiuto.values().length, righe.getCount());
        ((EditText) righe.getChildAt(0).findViewById(R.id.quantitaRimossa)).setText("2.5");
        ((EditText) righe.getChildAt(1).findViewById(R.id.quantitaRimossa)).setText("1");
        ((Spinner) righe.getChildAt(0).findViewById(R.id.codiceCer)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        mov.findViewById(R.id.conferma).performClick();
        assertTrue(mov.isFinishing());
        assertEquals(Integer.valueOf(1), new DbVisite(vista).selectById(id).getFormularioAccettato());
        double totale = 0;
        String cer = null;
        for (Movimentazione m : new DbMovimentazione(vista).selectByVisitaId(id)) {
            totale += m.getQuantita();
            if (m.getQuantita() == 2.5) cer = m.getCodiceRifiuto();
        }
        assertEquals(3.5, totale, 0.001);
        assertEquals(CodiceRifiuto.values()[0].name(), cer);
        // back on the visit, closing goes on
        shadowOf((Activity) vista).receiveResult(formulario, Activity.RESULT_CANCELED, null);
        chiudi(vista);
        assertNotNull(new DbVisite(vista).selectById(id).getDurata_in_minuti());
    }

    @Test
    public void j18_questionarioConLoginESopralluogoConFirmaInviata() throws Exception {
        prefs().edit().putString("password", "bianchi1").commit();
        VistaActivity vista = apriVisita();
        Visita v = vista.getVisita();
        chiudi(vista);
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        voce(vista, VistaActivity.QUESTIONARIO);
        CreaQuestionario questionario = Robolectric.buildActivity(CreaQuestionario.class, avviata(vista)).setup().get();
        WebView web = questionario.getWebView();
        String base = "http://127.0.0.1:" + server.port() + "/ByronWeb/";
        assertEquals(base + "loginFromMobile.seam?um=acme-1&pdw=bianchi1&pagina=mobile/QuestionariMobile.seam", shadowOf(web).getLastLoadedUrl());
        // host: the login page has loaded (session cookie set) → the visit's questionnaire follows
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "mobile/QuestionariMobile.seam");
        assertEquals(base + "mobile/QuestionariMobile.seam?vData=" + v.getData().getTime() + "&cicId=101&aId=1&sId=201", shadowOf(web).getLastLoadedUrl());

        // site survey page (fixed https on the default port: host boundary) and its signature
        voce(vista, VistaActivity.SOPRALLUOGO);
        CreaSopraLuogo sopralluogo = Robolectric.buildActivity(CreaSopraLuogo.class, avviata(vista)).setup().get();
        assertTrue(shadowOf(sopralluogo.getWebView()).getLastLoadedUrl().startsWith("https://127.0.0.1/ByronWeb/ByronCheckListEdit.seam?clienteId=101&sitoId=201"));
        sopralluogo.apriFirmaSopralluogo("77");
        Intent firmaIntent = avviata(sopralluogo);
        FirmaActivityContratto firma = Robolectric.buildActivity(FirmaActivityContratto.class, firmaIntent).setup().get();
        MyDrawView tela = trova(firma.findViewById(R.id.parent), MyDrawView.class);
        long t = SystemClock.uptimeMillis();
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));
        firma.findViewById(R.id.bottoneSalva).performClick();
        shadowOf(sopralluogo).receiveResult(firmaIntent, shadowOf(firma).getResultCode(), null);
        aspetta(() -> server.archivio().allegato("fotoSopralluoghi/77").length > 0);
        assertEquals("PNG", new String(server.archivio().allegato("fotoSopralluoghi/77"), 1, 3, "ASCII"));
    }

}
