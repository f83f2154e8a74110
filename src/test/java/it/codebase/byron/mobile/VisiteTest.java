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
    private VistaActivity apriVisita() {
        Home home = home();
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
    static void gps(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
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

}
