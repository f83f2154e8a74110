package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import androidx.core.content.FileProvider;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TabHost;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaList;
import it.codebase.byron.mobile.attrezzature.AttrezzatureHomeActivity;
import it.codebase.byron.mobile.attrezzature.azioni.GenericaNote;
import it.codebase.byron.mobile.attrezzature.azioni.Monitoraggio;
import it.codebase.byron.mobile.attrezzature.azioni.RimozioneInfestanti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;
import it.codebase.byron.mobile.entity.enumer.TipoAllarmeSensoreCatLora;
import it.codebase.byron.mobile.entity.enumer.TipoPestNonConf;

/** Area D: equipment of a visit, its actions, placements, sectors, proofing, sensors, NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AttrezzatureTest.TabHostReale.class, AttrezzatureTest.TabActivityReale.class,
        AttrezzatureTest.TabSpecReale.class, AttrezzatureTest.SenzaSandbox.class,
        AttrezzatureTest.ActivityConParent.class})
public class AttrezzatureTest extends ByronTest {

    /** Robolectric's TabHost/TabActivity shadows keep the tabs as specs only and never start a tab's
     *  activity: these empty shadows let the framework's own TabHost and LocalActivityManager run. */
    @Implements(TabHost.class)
    public static class TabHostReale extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReale {
    }

    /** ActivityThread.startActivityNow asks the system's package manager (absent here) about SDK sandboxes. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SenzaSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
            return false;
        }
    }

    /** Robolectric's Activity shadow answers getParent from its own field: the tab's activity reads the
     *  parent the framework attached. */
    @Implements(Activity.class)
    public static class ActivityConParent extends ShadowActivity {
        @RealObject Activity reale;

        @Implementation
        protected Activity getParent() {
            try {
                Field f = Activity.class.getDeclaredField("mParent");
                f.setAccessible(true);
                return (Activity) f.get(reale);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(TabActivity.class)
    public static class TabActivityReale extends ShadowActivity {
    }

    /** FileProvider keeps its paths in a static map: each test has its own data directory. */
    @Before
    public void dimenticaPercorsiFileProvider() throws Exception {
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    private boolean estende;
    private ActivityController<VistaActivity> vista;
    private ActivityController<AttrezzatureHomeActivity> schermo;

    /** Logged in and downloaded: the visit of site 201 (client 101) as SelezionaSitoPre opens it. */
    private VistaActivity visita() {
        // employee 2 of the stand-in may extend actions to all placements
        Home home = estende ? Robolectric.buildActivity(Home.class, avviata(accedi("acme-2", "verdi2"))).setup().get() : home();
        sincronizza(home, 6);
        Intent i = new Intent(home, VistaActivity.class).putExtra("selezionato", 101L).putExtra("sitoId", 201L);
        vista = Robolectric.buildActivity(VistaActivity.class, i).setup();
        return vista.get();
    }

    private static AttrezzaturaList lista(VistaActivity v) {
        return (AttrezzaturaList) v.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the row of the placement in the equipment tab: the screen of that placement. */
    private AttrezzatureHomeActivity apri(AttrezzaturaList l, long dotId) {
        ListView lv = l.getListView();
        for (int p = 0; p < lv.getCount(); p++) {
            if (lv.getItemIdAtPosition(p) == dotId) lv.performItemClick(null, p, dotId);
        }
        schermo = Robolectric.buildActivity(AttrezzatureHomeActivity.class, avviata(l)).setup();
        return schermo.get();
    }

    /** Taps the item with this text in the icon menu on screen. */
    private static void scegli(String voce) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter a = d.getListView().getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            TextView t = (TextView) a.getView(p, null, d.getListView());
            if (t.getText().toString().equals(voce)) {
                shadowOf(d).clickOnItem(p);
                return;
            }
        }
        throw new AssertionError("voce assente: " + voce);
    }

    /** The records of this visit for the placement. */
    private static List<Manutenzione> rec(Activity a, long dotId, VistaActivity v) {
        return new DBManutenzioni(a).selectByDotazioneId(dotId, v.getVisita().getId());
    }

    @Test
    public void j23_listaDotazioniFiltriEColoriAlert() {
        VistaActivity v = visita();
        AttrezzaturaList l = lista(v);
        assertEquals(4, l.getListAdapter().getCount());
        assertTrue(((TextView) v.getTabHost().getTabWidget().getChildAt(0).findViewById(android.R.id.title)).getText().toString().endsWith("(4)"));
        // sector Magazzino: placements 402 and 403
        ((Spinner) l.findViewById(R.id.spinner01)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, l.getListAdapter().getCount());
        // quick monitoring on 402 (first threshold), back to the visit: the server colours it green
        AttrezzatureHomeActivity dot = apri(l, 402);
        dot.findViewById(R.id.azioneveloce).performClick();
        assertTrue(dot.isFinishing());
        assertEquals("sogliaConsumo1", rec(dot, 402, v).get(0).getPercentuale_monit());
        // the visit opened again: its first alert check sends the record, the server colours 402 green
        AttrezzaturaList l2 = lista(Robolectric.buildActivity(VistaActivity.class, vista.getIntent()).setup().get());
        aspetta(() -> l2.findViewById(R.id.textAlert).getVisibility() == View.VISIBLE);
        View riga = l2.getListAdapter().getView(1, null, l2.getListView());
        assertEquals(402L, l2.getListAdapter().getItemId(1));
        assertEquals(View.GONE, l2.getListAdapter().getView(0, null, l2.getListView()).findViewById(R.id.iconaAllarme).getVisibility());
        assertEquals(R.drawable.green_alert, shadowOf(((ImageView) riga.findViewById(R.id.iconaAllarme)).getDrawable()).getCreatedFromResId());
        // search by plant number 3
        l2.setNumero("3");
        l2.onResume();
        assertEquals(1, l2.getListAdapter().getCount());
        assertEquals(403L, l2.getListAdapter().getItemId(0));
    }

    /** The editor the placement's screen started for an action, run to its result. */
    private static <T extends Activity> T editor(AttrezzatureHomeActivity dot, Class<T> classe, String voce) {
        dot.findViewById(R.id.addAzione).performClick();
        scegli(voce);
        Intent i = avviata(dot);
        assertEquals(classe.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(classe, i).setup().get();
    }

    @Test
    public void j24_azioniDellaPostazioneEstensioneEliminazione() {
        estende = true;
        VistaActivity v = visita();
        AttrezzatureHomeActivity dot = apri(lista(v), 401);
        // monitoring at the third threshold, extended to 402 (same equipment)
        Monitoraggio mon = editor(dot, Monitoraggio.class, TipoAzione.monitoraggio.getValue());
        ((Spinner) mon.findViewById(R.id.copertura_spinner)).setSelection(2);
        ToggleButton estendi = mon.findViewById(R.id.toggleButton1);
        assertTrue(estendi.isEnabled());
        estendi.setChecked(true);
        mon.findViewById(R.id.done).performClick();
        assertEquals(mon.getString(R.string.estendi_azione_txt, 1), dialogo());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        aspetta(mon::isFinishing);
        assertEquals("sogliaConsumo3", rec(dot, 401, v).get(0).getPercentuale_monit());
        Manutenzione estesa = rec(dot, 402, v).get(0);
        assertEquals("sogliaConsumo3", estesa.getPercentuale_monit());
        assertTrue(estesa.getEstendiAzione());
        // replacement with a note
        GenericaNote gen = editor(dot, GenericaNote.class, TipoAzione.sostituzione.getValue());
        ((EditText) gen.findViewById(R.id.note_stato)).setText("Erogatore sostituito");
        gen.findViewById(R.id.done).performClick();
        assertTrue(gen.isFinishing());
        List<Manutenzione> r = rec(dot, 401, v);
        assertEquals(2, r.size());
        // the screen lists both records; the checked one is deleted from the menu
        schermo.pause().resume();
        LinearLayout righe = dot.findViewById(R.id.provaQui);
        assertEquals(2, righe.getChildCount());
        ((CheckBox) righe.getChildAt(1)).setChecked(true);
        dot.findViewById(R.id.imageMenuRosko).performClick();
        ListView menu = dot.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        menu.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rec(dot, 401, v).size());
        assertEquals(1, righe.getChildCount());
    }

    /** Taps the entry with this text in the on-screen menu (the app's custom menu dialog). */
    private static void voce(AlertDialog menu, String testo) {
        ListView lv = menu.findViewById(R.id.menu_custom_list_view);
        for (int p = 0; p < lv.getCount(); p++) {
            if (((CustomMenuEntry) lv.getItemAtPosition(p)).getVoceMenu().equals(testo)) {
                lv.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("voce assente: " + testo);
    }

    @Test
    public void j26_manutenzioneMassivaSuTutteLePostazioni() {
        estende = true;
        VistaActivity v = visita();
        v.findViewById(R.id.imageMenuRosko).performClick();
        voce(v.getAlertDialogMenu(), "Manutenzione Massiva");
        EstendiMonitoraggioGlobale e = Robolectric.buildActivity(EstendiMonitoraggioGlobale.class, avviata(v)).setup().get();
        ((CheckBox) e.findViewById(R.id.checkConsumo)).setChecked(true);
        ((CheckBox) e.findViewById(R.id.checkCattura)).setChecked(true);
        ((Spinner) e.findViewById(R.id.spinnerMonitoraggioConsumo)).setSelection(1);
        ((Spinner) e.findViewById(R.id.spinnerMonitoraggioCattura)).setSelection(3);
        e.findViewById(R.id.salva).performClick();
        assertTrue(e.isFinishing());
        assertEquals("sogliaConsumo2", rec(e, 401, v).get(0).getPercentuale_monit());
        assertEquals("sogliaConsumo2", rec(e, 402, v).get(0).getPercentuale_monit());
        Manutenzione cattura = rec(e, 403, v).get(0);
        assertEquals("sogliaCattura4", cattura.getPercentuale_monit());
        assertEquals(TipoAzione.monitoraggio, cattura.getAzione().getTipo_azione());
        assertTrue(cattura.getEstendiAzione());
        assertTrue(rec(e, 404, v).isEmpty()); // the UV lamp's family (copertura) was not ticked
    }

    @Test
    public void j27_reportPostazioniNonRegolari() {
        VistaActivity v = visita();
        AttrezzaturaList l = lista(v);
        // 403 monitored at the third threshold (non regular), 401 at the first (regular)
        AttrezzatureHomeActivity dot = apri(l, 403);
        Monitoraggio mon = editor(dot, Monitoraggio.class, TipoAzione.monitoraggio.getValue());
        ((Spinner) mon.findViewById(R.id.copertura_spinner)).setSelection(2);
        mon.findViewById(R.id.done).performClick();
        apri(l, 401).findViewById(R.id.azioneveloce).performClick();
        l.findViewById(R.id.menuAzioni).performClick();
        voce(v.getAlertDialogMenu(), v.getString(R.string.dot_non_regolare));
        Intent i = avviata(v);
        DotazioniNonRegolari r = Robolectric.buildActivity(DotazioniNonRegolari.class, i).setup().get();
        String testo = ((TextView) r.findViewById(R.id.nonRegolari)).getText().toString();
        assertTrue(testo, testo.startsWith("Trappola a cattura multipla, Magazzino, 3\n"));
        assertTrue(testo, testo.contains("Catture 6-10"));
        assertFalse(testo, testo.contains("Erogatore"));
        // its menu prints this visit's list
        shadowOf(r).clickMenuItem(R.id.menu_stampa);
        assertEquals(v.getVisita().getId().longValue(), avviata(r).getLongExtra("idVisita", 0));
    }

    /** Selects the spinner entry whose text contains the given one. */
    private static void seleziona(Activity a, int spinner, String testo) {
        Spinner sp = a.findViewById(spinner);
        for (int p = 0; p < sp.getCount(); p++) {
            if (String.valueOf(((TextView) sp.getAdapter().getView(p, null, sp)).getText()).contains(testo)) {
                sp.setSelection(p);
                return;
            }
        }
        throw new AssertionError("voce assente: " + testo);
    }

    @Test
    public void j25_creaPostazioniNellaVisitaESulServer() {
        VistaActivity v = visita();
        AttrezzaturaList l = lista(v);
        l.findViewById(R.id.menuAzioni).performClick();
        voce(v.getAlertDialogMenu(), v.getString(R.string.nuova_manutenzione));
        CreaDotazioneActivity c = Robolectric.buildActivity(CreaDotazioneActivity.class, avviata(v)).setup().get();
        seleziona(c, R.id.spinnerSettore, "Magazzino");
        seleziona(c, R.id.spinnerAttrezzature, "Trappola");
        ((EditText) c.findViewById(R.id.qty)).setText("2");
        ((EditText) c.findViewById(R.id.editTextNPianta)).setText("7");
        ((EditText) c.findViewById(R.id.editTextPosizione)).setText("Porta sul retro");
        c.findViewById(R.id.buttonCrea).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        DbDotazioneBeneClienteSito db = new DbDotazioneBeneClienteSito(c);
        int nuove = 0;
        for (DotazioneBeneClienteSito d : db.selectBySitoId(201L)) {
            if (d.getProgressivo() != -1) continue;
            nuove++;
            DotazioneBeneClienteSito letta = db.selectById(d.getId());
            assertTrue(letta.getCreateMobile());
            assertEquals(Long.valueOf(302), letta.getSettoreId());
            assertEquals(TipoAzione.posizionamento_attrezzatura, rec(c, d.getId(), v).get(0).getAzione().getTipo_azione());
        }
        assertEquals(2, nuove);
        // on the server, from the site's placements (SelezionaSitoPre "Postazioni")
        Intent i = new Intent(v, DotazioneListConsultazione.class).putExtra("sitoId", 202L);
        DotazioneListConsultazione elenco = Robolectric.buildActivity(DotazioneListConsultazione.class, i).setup().get();
        elenco.findViewById(R.id.crea).performClick();
        CreaDotazioneActivityLibera cl = Robolectric.buildActivity(CreaDotazioneActivityLibera.class, avviata(elenco)).setup().get();
        seleziona(cl, R.id.spinnerAttrezzature, "Lampada");
        ((EditText) cl.findViewById(R.id.editTextNPianta)).setText("9");
        ((EditText) cl.findViewById(R.id.editTextPosizione)).setText("Sala");
        cl.findViewById(R.id.buttonCrea).performClick();
        aspetta(cl::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cl).getResultCode());
        String sito = server.archivio().dati().toString();
        assertTrue(sito.contains("\"posizione\":\"Sala\""));
        assertEquals(2, db.selectBySitoId(202L).size());
    }

    @Test
    public void j28_settoriCreaAssegnaQrPlanimetria() {
        Home home = home();
        sincronizza(home, 6);
        Intent i = new Intent(home, SettoriListConsultazione.class).putExtra("sitoId", 201L);
        SettoriListConsultazione s = Robolectric.buildActivity(SettoriListConsultazione.class, i).setup().get();
        assertEquals(2, s.getListAdapter().getCount());
        s.findViewById(R.id.crea).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Spogliatoio");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        aspetta(s::isFinishing);
        assertTrue(server.archivio().dati().toString().contains("Spogliatoio"));
        s = Robolectric.buildActivity(SettoriListConsultazione.class, avviata(s)).setup().get();
        assertEquals(3, s.getListAdapter().getCount());
        // QR code of the kitchen sector, assigned on the server
        s.getListView().performItemClick(null, 0, 301L);
        scegli(s.getString(R.string.assegnaBarCode));
        Intent scan = avviata(s);
        assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A0F6").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        DbSettori db = new DbSettori(s);
        aspetta(() -> "A0F6".equals(db.selectById(301L).getQrCode()));
        assertTrue(server.archivio().dati().toString().contains("\"qrCode\":\"A0F6\""));
        // floor plan PDF of the sector, from the server to the viewer
        s.getListView().performItemClick(null, 0, 301L);
        scegli(s.getString(R.string.planimetria));
        Intent pdf = avviata(s);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
    }

    private static void apri(ProofingList p, String desc) {
        for (int i = 0; i < p.getListAdapter().getCount(); i++) {
            if (desc.equals(((MisureRatProofing) p.getListAdapter().getItem(i)).getDescrizioneEff())) {
                p.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("misura assente: " + desc);
    }

    private static MisureRatProofing misura(Activity a, String desc) {
        for (MisureRatProofing m : new DbProofing(a).selectBySitoId(201L)) {
            if (desc.equals(m.getDescrizioneEff())) return m;
        }
        return null;
    }

    @Test
    public void j29_proofingNuovaModificaRisolviRiapriFoto() throws Exception {
        VistaActivity v = visita();
        v.getTabHost().setCurrentTab(2);
        ProofingList p = (ProofingList) v.getLocalActivityManager().getCurrentActivity();
        assertEquals(1, p.getListAdapter().getCount());
        // new measure with a photo (the camera's file stands in for the shot)
        p.findViewById(R.id.nuovo).performClick();
        Intent apertura = avviata(p);
        DettaglioProofing n = Robolectric.buildActivity(DettaglioProofing.class, apertura).setup().get();
        ((TextView) n.findViewById(R.id.descrizione)).setText("Griglia di aerazione rotta");
        ((TextView) n.findViewById(R.id.livello)).setText("7");
        ((RadioButton) n.findViewById(R.id.conformita)).setChecked(true);
        seleziona(n, R.id.infestante, ProblemaChiamata.Blattella_Germanica.getValue());
        n.findViewById(R.id.scattaFotoProofing1).performClick();
        Intent camera = avviata(n);
        assertTrue(camera.getBooleanExtra("pestProofing", false));
        File foto = new File(n.getFilesDir(), "Byron/pestProofing/prova.jpg");
        foto.getParentFile().mkdirs();
        Files.write(foto.toPath(), new byte[] {1, 2, 3});
        shadowOf(n).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", foto.getPath()));
        n.findViewById(R.id.salvaButton).performClick();
        shadowOf(p).receiveResult(apertura, Activity.RESULT_CANCELED, null);
        assertEquals(2, p.getListAdapter().getCount());
        MisureRatProofing nuova = misura(n, "Griglia di aerazione rotta");
        assertEquals(Long.valueOf(-10), nuova.getVisita_id());
        assertEquals(Long.valueOf(4), nuova.getLivello());
        assertEquals(TipoPestNonConf.NonConformita, nuova.getTipoPestNonConf());
        assertEquals(ProblemaChiamata.Blattella_Germanica, nuova.getProblemaChiamata());
        assertEquals(foto.getPath(), nuova.getPathFoto1());
        // the downloaded measure: edited and resolved, then reopened
        apri(p, "Fessura sotto la porta del magazzino");
        DettaglioProofing e = Robolectric.buildActivity(DettaglioProofing.class, avviata(p)).setup().get();
        ((TextView) e.findViewById(R.id.note)).setText("Sigillata con silicone");
        e.findViewById(R.id.risolto).performClick();
        MisureRatProofing risolta = misura(e, "Fessura sotto la porta del magazzino");
        assertEquals("Sigillata con silicone", risolta.getNote());
        assertTrue(risolta.getDataRisoluzione().getTime() != 0);
        apri(p, "Fessura sotto la porta del magazzino");
        DettaglioProofing r = Robolectric.buildActivity(DettaglioProofing.class, avviata(p)).setup().get();
        assertEquals("Riapri", ((Button) r.findViewById(R.id.risolto)).getText().toString());
        r.findViewById(R.id.risolto).performClick();
        MisureRatProofing riaperta = misura(r, "Fessura sotto la porta del magazzino");
        assertTrue(riaperta.getDataRisoluzione() == null || riaperta.getDataRisoluzione().getTime() == 0);
        // the new measure's photo opens in the viewer
        apri(p, "Griglia di aerazione rotta");
        DettaglioProofing f = Robolectric.buildActivity(DettaglioProofing.class, avviata(p)).setup().get();
        f.findViewById(R.id.vediFotoProofing1).performClick();
        Intent vista = avviata(f);
        assertEquals(Intent.ACTION_VIEW, vista.getAction());
        assertEquals("image/*", vista.getType());
    }

    @Test
    public void j30_azioniCorrettiveDalTestoAlertEDallaRiga() {
        VistaActivity v = visita();
        AttrezzatureHomeActivity dot = apri(lista(v), 401);
        Monitoraggio mon = editor(dot, Monitoraggio.class, TipoAzione.monitoraggio.getValue());
        ((Spinner) mon.findViewById(R.id.copertura_spinner)).setSelection(2);
        mon.findViewById(R.id.done).performClick();
        // back on the visit the alert check is asked again (the editor set loadAlert)
        vista.pause().resume();
        AttrezzaturaList l = lista(v);
        aspetta(() -> l.findViewById(R.id.textAlert).getVisibility() == View.VISIBLE);
        l.findViewById(R.id.textAlert).performClick();
        Intent i = avviata(l);
        assertEquals(v.getVisita().getId().longValue(), i.getLongExtra("visitaId", 0));
        AzioniCorrettive a = Robolectric.buildActivity(AzioniCorrettive.class, i).setup().get();
        ListView righe = a.findViewById(R.id.azioniCorrettiveLista);
        aspetta(() -> righe.getAdapter() != null && righe.getAdapter().getCount() == 1);
        View riga = righe.getAdapter().getView(0, null, righe);
        assertTrue(((TextView) riga.findViewById(R.id.azioneCorrettiva)).getText().toString().endsWith("Consumo 50%: Rabboccare l'esca"));
        assertEquals("Rilevato: Consumo 50%", ((TextView) riga.findViewById(R.id.soglia)).getText().toString());
        // the red filter leaves none (the reading is orange)
        ((Spinner) a.findViewById(R.id.azioniCorrettiveFiltro)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, righe.getAdapter().getCount());
        // the placement row's alert icon opens the same screen
        View rigaDot = l.getListAdapter().getView(0, null, l.getListView());
        rigaDot.findViewById(R.id.iconaAllarme).performClick();
        assertEquals(AzioniCorrettive.class.getName(), avviata(l).getComponent().getClassName());
    }

    @Test
    public void j31_statoSensoreERilevamentoInfestante() throws Exception {
        Home home = home();
        // the push with "seriale" opens the sensor screen (FirebaseHandleService's intent); it polls the server
        Intent push = new Intent(home, Sensore.class).putExtra("listaAlarm", new ArrayList<Object>()).putExtra("barcode", "SN1001");
        ActivityController<Sensore> c = Robolectric.buildActivity(Sensore.class, push).setup();
        Sensore s = c.get();
        TextView stato = s.findViewById(R.id.statoSensore);
        aspetta(() -> stato.getText().length() > 0);
        c.pause().stop();
        assertEquals(TipoAllarmeSensoreCatLora.Monitoraggio_Pir.getValue(), stato.getText().toString());
        assertEquals("3.6 %", ((TextView) s.findViewById(R.id.statoBatteria)).getText().toString());
        assertEquals(1, ((ListView) s.findViewById(R.id.listaAllarmi)).getAdapter().getCount());
        // pest detection: the camera's photo goes to pestDet/upload, the reply is shown with the photo
        home.findViewById(R.id.pestDetectionTR).performClick();
        Intent camera = avviata(home);
        assertTrue(camera.getBooleanExtra("pestDetection", false));
        File foto = new File(home.getFilesDir(), "Byron/pest.jpg");
        foto.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", foto.getPath()));
        InfestanteRilevato r = Robolectric.buildActivity(InfestanteRilevato.class, avviata(home)).setup().get();
        assertTrue(((TextView) r.findViewById(R.id.testoInf)).getText().toString().startsWith("Immagine pest.jpg ricevuta"));
    }

    @Test
    public void j32_tagNfcApreLaSuaPostazione() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        VistaActivity v = visita();
        AttrezzatureHomeActivity dot = apri(lista(v), 403);
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x22}, new int[0], new Bundle[0], 0L);
        Intent letto = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // the tag is assigned to the placement when the screen is listening
        dot.findViewById(R.id.nfcbutton).performClick();
        schermo.newIntent(letto);
        assertEquals("04A122", new DbDotazioneBeneClienteSito(dot).selectById(403L).getNfc());
        assertEquals("NFC: 04A122", ((TextView) dot.findViewById(R.id.nfctxt)).getText().toString());
        // the tag read from the launcher (manifest filter) opens the visit on that placement
        Intent lancio = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setClass(v, NFCActyviti.class).putExtra(NfcAdapter.EXTRA_TAG, tag);
        NFCActyviti nfc = Robolectric.buildActivity(NFCActyviti.class, lancio).setup().get();
        assertTrue(nfc.isFinishing());
        Intent visita = avviata(nfc);
        assertEquals(VistaActivity.class.getName(), visita.getComponent().getClassName());
        VistaActivity v2 = Robolectric.buildActivity(VistaActivity.class, visita).setup().get();
        Intent schermata = avviata(lista(v2));
        assertEquals(403L, schermata.getLongExtra("idDotazione", 0));
        assertEquals(v.getVisita().getId().longValue(), schermata.getLongExtra("visitaId", 0));
    }

    @Test
    public void azioniCombinateERimozioneInfestanti() {
        VistaActivity v = visita();
        AttrezzaturaList l = lista(v);
        // the equipment's combined action: one record per line (monitoring level, refill with product and qty)
        AttrezzatureHomeActivity dot = apri(l, 401);
        dot.findViewById(R.id.addAzioneCombinata).performClick();
        scegli("Controllo e rabbocco");
        AzioniCombinate comb = Robolectric.buildActivity(AzioniCombinate.class, avviata(dot)).setup().get();
        ListView linee = comb.findViewById(R.id.azioniCombinateLinee);
        View rabbocco = linee.getAdapter().getView(1, null, linee);
        Spinner prodotto = rabbocco.findViewById(R.id.spinner_prodotto);
        prodotto.getOnItemSelectedListener().onItemSelected(prodotto, null, 0, prodotto.getAdapter().getItemId(0));
        ((EditText) rabbocco.findViewById(R.id.quantitaT1)).setText("15");
        comb.findViewById(R.id.azioniCombinateSalva).performClick();
        assertTrue(comb.isFinishing());
        List<Manutenzione> r = rec(comb, 401, v);
        assertEquals(2, r.size());
        for (Manutenzione m : r) {
            if (m.getAzione().getTipo_azione() == TipoAzione.monitoraggio) {
                assertEquals("sogliaConsumo2", m.getPercentuale_monit());
            } else {
                assertEquals(TipoAzione.inserimento_esca, m.getAzione().getTipo_azione());
                assertEquals(Long.valueOf(651), m.getProdottoUsato().getId());
                assertEquals(15.0, m.getQuantita_scaricata(), 0.001);
            }
        }
        // pest removal on the trap: one record per pest counted
        AttrezzatureHomeActivity trappola = apri(l, 403);
        RimozioneInfestanti rim = editor(trappola, RimozioneInfestanti.class, TipoAzione.rimozione_infestanti.getValue());
        ListView righe = rim.findViewById(R.id.rimozioneInfestantiLista);
        View topo = righe.getAdapter().getView(0, null, righe);
        topo.findViewById(R.id.piu).performClick();
        topo.findViewById(R.id.piu).performClick();
        rim.findViewById(R.id.rimozioneInfestantiFatto).performClick();
        assertTrue(rim.isFinishing());
        Manutenzione m = rec(rim, 403, v).get(0);
        assertEquals(ProblemaChiamata.Mus_Musculus, m.getInfestante());
        assertEquals(Integer.valueOf(2), m.getQuantita_infestante_rimosso());
        assertTrue(prefs().getBoolean("loadAlert", false));
    }

    @Test
    public void azioniDiSistemaBarcodeFotoGps() throws Exception {
        VistaActivity v = visita();
        AttrezzatureHomeActivity dot = apri(lista(v), 404);
        // barcode: a code already on another placement is refused, a new one is stored
        dot.findViewById(R.id.addAzioneSistema).performClick();
        scegli(TipoAzione.assegnaBarCode.getValue());
        Intent scan = avviata(dot);
        shadowOf(dot).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A03C"));
        assertEquals("A05A", new DbDotazioneBeneClienteSito(dot).selectById(404L).getBar_code());
        shadowOf(dot).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A0F6"));
        assertEquals("A0F6", new DbDotazioneBeneClienteSito(dot).selectById(404L).getBar_code());
        // photo: the camera's file, and a "Scatto Foto" record for a placement without records
        dot.findViewById(R.id.addAzioneSistema).performClick();
        scegli(TipoAzione.scattaFoto.getValue());
        Intent camera = avviata(dot);
        assertEquals(404L, camera.getLongExtra("idDotazione", 0));
        shadowOf(dot).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "404.jpg"));
        assertEquals("Scatto Foto", rec(dot, 404, v).get(0).getNote_azione());
        // GPS: the fix the application holds (the host's location), stored on the placement
        LocationManager lm = (LocationManager) dot.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.5);
        fix.setLongitude(11.35);
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(5);
        ((ByronMobile) dot.getApplication()).onLocationChanged(fix);
        dot.findViewById(R.id.addAzioneSistema).performClick();
        scegli(TipoAzione.coordGPS.getValue());
        assertEquals(44.5, new DbDotazioneBeneClienteSito(dot).selectById(404L).getLat(), 0.0001);
    }
}
