package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.PermessiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Area C: clients, sites, agenda list and calendar. */
@RunWith(RobolectricTestRunner.class)
public class ClientiTest extends ByronTest {

    /** Each test starts from the stand-in's data file, not from what an earlier test created. */
    @Before
    public void serverDaCapo() throws Exception {
        fermaServer();
        avviaServer();
        prefs().edit().putString("porta", String.valueOf(server.port())).commit();
    }

    /** Home after a full download, its row opening the given screen. */
    private static <T extends Activity> T apri(Class<T> classe, int riga) {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(riga).performClick();
        return Robolectric.buildActivity(classe, avviata(home)).setup().get();
    }

    /** Taps the row whose item id is the given one (client, site or appointment id). */
    private static void tocca(ListView lv, long id) {
        ListAdapter a = lv.getAdapter();
        for (int pos = 0; pos < a.getCount(); pos++) {
            if (a.getItemId(pos) == id) {
                lv.performItemClick(a.getView(pos, null, lv), pos, id);
                return;
            }
        }
        throw new AssertionError("riga non trovata: " + id);
    }

    /** Taps the row with the given text in the menu dialog on screen. */
    private static void voce(String testo) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = menu.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = (TextView) lv.getAdapter().getView(i, null, lv);
            if (t.getText().toString().trim().equals(testo)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("voce non trovata: " + testo);
    }

    private static String riga(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void j19_clientiRicercaEMenu() {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2);
        ListView lv = lista.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Panificio bianchi s.r.l.", riga(lv, 0));
        EditText cerca = lista.findViewById(R.id.testoricerca);
        cerca.setText("Labor");
        assertEquals(1, lista.getListView().getAdapter().getCount());
        assertEquals("laboratorio - via emilia 20 (Panificio bianchi s.r.l.)", riga(lista.getListView(), 0));
        cerca.setText("");
        tocca(lista.getListView(), 101);
        voce(lista.getString(R.string.nuova_visita));
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lista.getString(R.string.crea_nuova_visita), shadowOf(conferma).getMessage().toString());
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent siti = avviata(lista);
        assertEquals(SelezionaSitoPre.class.getName(), siti.getComponent().getClassName());
        assertEquals(101L, siti.getLongExtra("clienteId", 0));
        tocca(lista.getListView(), 101);
        voce(lista.getString(R.string.siticantieri));
        Intent esplora = avviata(lista);
        assertEquals("si", esplora.getStringExtra("esplora"));
        tocca(lista.getListView(), 101);
        voce(lista.getString(R.string.elenco_visite));
        Intent visite = avviata(lista);
        assertEquals(ListaVisiteActivity.class.getName(), visite.getComponent().getClassName());
        assertEquals(101L, visite.getLongExtra("idCliente", 0));
        tocca(lista.getListView(), 101);
        voce(lista.getString(R.string.chiama));
        Intent chiama = avviata(lista);
        assertEquals(Intent.ACTION_DIAL, chiama.getAction());
        assertEquals("tel:051 111111", chiama.getDataString());
    }

    /** Taps the row of ListaClienti's own menu (image button at the top). */
    private static void menuLista(ListaClienti lista, String testo) {
        lista.findViewById(R.id.imageMenuRosko).performClick();
        ListView lv = lista.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (testo.equals(((CustomMenuEntry) lv.getAdapter().getItem(i)).getVoceMenu())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("voce non trovata: " + testo);
    }

    @Test
    public void clienteCreatoSulServerEInLista() {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2);
        menuLista(lista, lista.getString(R.string.aggiungi));
        AlertDialog nuovo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nuovo).getView()).setText("Bar Centrale");
        nuovo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent riapri = avviata(lista);
        assertEquals(ListaClienti.class.getName(), riapri.getComponent().getClassName());
        ListaClienti nuova = Robolectric.buildActivity(ListaClienti.class, riapri).setup().get();
        assertEquals(3, nuova.getListView().getAdapter().getCount());
        assertTrue(server.archivio().dati().toString().contains("\"ragione_sociale\":\"Bar Centrale\""));
    }

    /** A tag carrying an NDEF text record, read through a tag service that plays the NFC controller. */
    private static Tag tagNfc(String testo) {
        NdefMessage msg = new NdefMessage(NdefRecord.createTextRecord("it", testo));
        Bundle extra = new Bundle();
        extra.putParcelable("ndefmsg", msg);
        extra.putInt("ndefmaxlength", 256);
        extra.putInt("ndefcardstate", 1);
        extra.putInt("ndeftype", 2);
        INfcTag servizio = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
                (p, m, a) -> m.getName().equals("ndefRead") ? msg
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        Tag tag = new Tag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { extra }, 1, 0L, servizio);
        tag.setConnectedTechnology(TagTechnology.NDEF); // Robolectric's connect() only flags the technology
        return tag;
    }

    @Test
    public void barcodeETagNfcApronoLaVisitaDellaPostazione() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.clientiRosko2).performClick();
        ActivityController<ListaClienti> c = Robolectric.buildActivity(ListaClienti.class, avviata(home)).setup();
        ListaClienti lista = c.get();
        menuLista(lista, lista.getString(R.string.barcode));
        Intent scan = avviata(lista);
        assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(lista).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A03C"));
        Intent vista = avviata(lista);
        assertEquals(VistaActivity.class.getName(), vista.getComponent().getClassName());
        assertEquals(101L, vista.getLongExtra("selezionato", 0));
        assertEquals(201L, vista.getLongExtra("sitoId", 0));
        assertEquals(401L, (long) ((DotazioneBeneClienteSito) vista.getSerializableExtra("attrezzatura")).getId());

        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(lista);
        assertEquals(lista, shadowOf(nfc).getEnabledActivity());
        Intent tag = shadowOf(shadowOf(nfc).getIntent()).getSavedIntent();
        c.newIntent(new Intent(tag).putExtra(NfcAdapter.EXTRA_TAG, tagNfc("A066-2")));
        vista = avviata(lista);
        assertEquals(202L, vista.getLongExtra("sitoId", 0));
        assertEquals("A066", vista.getStringExtra("barcode"));
        c.newIntent(new Intent(tag).putExtra(NfcAdapter.EXTRA_TAG, tagNfc("A03D")));
        assertEquals("Barcode non riconosciuto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void esciTornaAlLoginSenzaPassword() {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2);
        assertTrue(prefs().contains("password"));
        menuLista(lista, lista.getString(R.string.esci));
        assertEquals(LoginActivity.class.getName(), avviata(lista).getComponent().getClassName());
        assertFalse(prefs().contains("password"));
        assertTrue(lista.isFinishing());
    }

    /** The sites of client 101 (Ristorante) as ListaClienti opens them: for a new visit or, from "Siti-cantieri", to explore. */
    private static SelezionaSitoPre siti(boolean esplora) {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2);
        tocca(lista.getListView(), 101);
        if (esplora) {
            voce(lista.getString(R.string.siticantieri));
        } else {
            voce(lista.getString(R.string.nuova_visita));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return Robolectric.buildActivity(SelezionaSitoPre.class, avviata(lista)).setup().get();
    }

    /** A visit of today on the site, as VistaActivity stores it when opened. */
    private static void visitaDiOggi(Activity ctx, long clienteId, long sitoId, long... appuntamenti) {
        Visita v = new Visita();
        for (long a : appuntamenti) {
            v.getDotazioneServizioClienteSito().add(new DbDotazioneServiziClienteSito(ctx).selectById(a));
        }
        v.setClienteFornitore(new DBClienti(ctx).selectById(clienteId));
        v.setSito(new DbSiti(ctx).selectById(sitoId));
        v.setData(new Date());
        new DbVisite(ctx).insert(v);
    }

    @Test
    public void j20_sitoScelto_visitaNuovaPoiUnisciOCreaNuova() {
        SelezionaSitoPre siti = siti(false);
        assertEquals("Ristorante Da Mario S.n.c.", ((TextView) siti.findViewById(R.id.textView11)).getText().toString());
        tocca(siti.getListView(), 201);
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(siti.getString(R.string.crea_nuova_visita), shadowOf(conferma).getMessage().toString());
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent vista = avviata(siti);
        assertEquals(VistaActivity.class.getName(), vista.getComponent().getClassName());
        assertEquals(101L, vista.getLongExtra("selezionato", 0));
        assertEquals(201L, vista.getLongExtra("sitoId", 0));
        visitaDiOggi(siti, 101L, 201L); // the visit VistaActivity (area B) records for that intent

        tocca(siti.getListView(), 201);
        AlertDialog unisci = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(unisci).getMessage().toString().startsWith(" Vuoi unire questa visita alla precedente?"));
        assertEquals("Unisci", unisci.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        unisci.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Visita nuova = (Visita) avviata(siti).getSerializableExtra("visita");
        assertEquals(1, (int) nuova.getNonAccodareIntValue());
        assertTrue(nuova.getUUIDMobile().length() > 0);
    }

    /** Explore mode: taps the site row, then the menu row with the given text; the intent it started. */
    private static Intent menuSito(SelezionaSitoPre siti, String testo) {
        tocca(siti.getListView(), 201);
        voce(testo);
        return avviata(siti);
    }

    @Test
    public void esploraSito_ilMenuApreLeSchermateDelSito() {
        SelezionaSitoPre siti = siti(true);
        assertEquals("Ristorante Da Mario S.n.c. - Bologna - Via Roma 1 - 051 111111",
                ((TextView) siti.findViewById(R.id.textView11)).getText().toString());
        Intent settori = menuSito(siti, siti.getString(R.string.settori));
        assertEquals(SettoriListConsultazione.class.getName(), settori.getComponent().getClassName());
        assertEquals(201L, settori.getLongExtra("sitoId", 0));
        Intent postazioni = menuSito(siti, siti.getString(R.string.postazioni));
        assertEquals(DotazioneListConsultazione.class.getName(), postazioni.getComponent().getClassName());
        assertEquals(201L, postazioni.getLongExtra("sitoId", 0));
        assertEquals("tel:051 222222", menuSito(siti, siti.getString(R.string.chiama)).getDataString());
        Intent naviga = menuSito(siti, siti.getString(R.string.naviga));
        assertEquals("google.navigation:q=44.4949,11.3426", naviga.getDataString());
        assertEquals("com.google.android.apps.maps", naviga.getPackage());
        Intent planimetrie = menuSito(siti, siti.getString(R.string.modifica_planimetrie));
        assertEquals("planimetrie_da_mobile.seam&id_sito=201", planimetrie.getStringExtra("pagina"));
        Intent web = menuSito(siti, siti.getString(R.string.visite) + "(WEB)");
        assertEquals(StartWebViewStoricoVisiteWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("201", web.getStringExtra("sitoId"));
        Intent vendite = menuSito(siti, siti.getString(R.string.Vendite));
        assertEquals(VenditaList.class.getName(), vendite.getComponent().getClassName());
        assertEquals(101L, vendite.getLongExtra("clienteId", 0));
        assertEquals(201L, vendite.getLongExtra("sitoId", 0));
    }

    @Test
    public void esploraSito_coordinateGpsEPlanimetriaPdf() throws Exception {
        SelezionaSitoPre siti = siti(true);
        LocationManager lm = (LocationManager) siti.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.5);
        fix.setLongitude(11.35);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        ((ByronMobile) siti.getApplication()).sbloccoLocation();
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        tocca(siti.getListView(), 201);
        voce(siti.getString(R.string.assegnacoordinate));
        assertEquals(siti.getString(R.string.posizionegpsassegnato), ShadowToast.getTextOfLatestToast());
        assertEquals(44.5, new DbSiti(siti).selectById(201L).getLat(), 0);

        Intent pdf = menuSito(siti, siti.getString(R.string.stampa_planimetria));
        assertEquals("application/pdf", pdf.getType());
        byte[] file = Files.readAllBytes(new File(siti.getCacheDir(), pdf.getData().getLastPathSegment()).toPath());
        assertEquals("%PDF", new String(file, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void esploraSito_assegnaBarcodeSulServer() {
        SelezionaSitoPre siti = siti(true);
        Intent scan = menuSito(siti, siti.getString(R.string.assegnaBarCode));
        assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(siti).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A00D"));
        assertEquals("Errore! QRCODE A00D gia' assegnato", ShadowToast.getTextOfLatestToast());
        shadowOf(siti).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://qr.example/?barcodeToCheck=A0F1"));
        aspetta(() -> "barcode A0F1 assegnato".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A0F1", new DbSiti(siti).selectById(201L).getQrCode());
        assertTrue(server.archivio().dati().toString().contains("\"qrCode\":\"A0F1\""));
    }

    @Test
    public void sitoCreatoSulServerELaRicercaLoTrova() {
        SelezionaSitoPre siti = siti(true);
        siti.findViewById(R.id.crea).performClick();
        AlertDialog nuovo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nuovo).getView()).setText("Deposito Nord");
        nuovo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent riapri = avviata(siti);
        assertEquals("si", riapri.getStringExtra("esplora"));
        assertTrue(server.archivio().dati().toString().contains("\"descrizione\":\"Deposito Nord\""));
        SelezionaSitoPre nuova = Robolectric.buildActivity(SelezionaSitoPre.class, riapri).setup().get();
        assertEquals(2, nuova.getListView().getAdapter().getCount());
        ((EditText) nuova.findViewById(R.id.cercaSito)).setText("Depo");
        assertEquals(1, nuova.getListView().getAdapter().getCount());
        assertEquals("Deposito-Nord", new DbSiti(nuova).selectById(nuova.getListView().getAdapter().getItemId(0)).getDescrizione());
    }

    /** Location not yet allowed: the app's notice, the system request, then the user allows it. */
    private static void permessoConcesso(Activity act) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest richiesta = shadowOf(act).getLastRequestedPermission();
        assertEquals((int) PermessiUtil.PERMESSO_BACKGROUND, richiesta.requestCode);
        shadowOf(act).getNextStartedActivity(); // the system's permission screen
        shadowOf(act.getApplication()).grantPermissions(richiesta.requestedPermissions);
        int[] esiti = new int[richiesta.requestedPermissions.length];
        act.onRequestPermissionsResult(richiesta.requestCode, richiesta.requestedPermissions, esiti);
    }

    @Test
    public void visitaRipresaDopoIlPermessoDiPosizione() {
        SelezionaSitoPre siti = siti(false);
        shadowOf(siti.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tocca(siti.getListView(), 201);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(siti).getNextStartedActivity());
        permessoConcesso(siti);
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(siti.getString(R.string.crea_nuova_visita), shadowOf(conferma).getMessage().toString());
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(201L, avviata(siti).getLongExtra("sitoId", 0));
    }

    /** The calendar's cell of the given day of the shown month. */
    private static View giorno(ElencoServiziNew agenda, int giorno) {
        ViewGroup calendario = agenda.findViewById(R.id.calendarView);
        int grigio = agenda.getResources().getColor(R.color.bebebe);
        for (int r = 1; r < calendario.getChildCount(); r++) {
            ViewGroup settimana = (ViewGroup) calendario.getChildAt(r);
            for (int c = 0; c < settimana.getChildCount(); c++) {
                TextView t = settimana.getChildAt(c).findViewById(R.id.giornoTesto);
                if (t.getText().toString().equals(String.valueOf(giorno)) && t.getCurrentTextColor() != grigio) {
                    return settimana.getChildAt(c);
                }
            }
        }
        throw new AssertionError("giorno non trovato: " + giorno);
    }

    private static List<Long> appuntamenti(ListView lv) {
        List<Long> id = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            id.add(lv.getAdapter().getItemId(i));
        }
        return id;
    }

    /** The dialog on screen once the "Aggiornamento..." of a light sync or site refresh has closed. */
    private static AlertDialog dopoAggiornamento() {
        aspetta(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void j22_calendarioGiornoAppuntamentiETaccuino() {
        ElencoServiziNew agenda = apri(ElencoServiziNew.class, R.id.serviziRosko1);
        dopoAggiornamento();
        View oggi = giorno(agenda, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(View.VISIBLE, oggi.findViewById(R.id.giornoPuntoPersonale).getVisibility());
        ListView lista = agenda.findViewById(R.id.appuntamentiList);
        assertEquals(List.of(501L, 504L, 505L), appuntamenti(lista));
        View riga = lista.getAdapter().getView(0, null, lista);
        String testo = ((TextView) riga.findViewById(R.id.appuntamentoLocalita)).getText().toString();
        assertTrue(testo, testo.contains("Ristorante Da Mario S.n.c., Ristorante - Via Roma 1 - Bologna - Via Roma 1 (40121)"));
        testo = ((TextView) riga.findViewById(R.id.appuntamentoServizio)).getText().toString();
        assertTrue(testo, testo.startsWith("Derattizzazione - monitoraggio Mensile (09:00) \n** Monitoraggio mensile"));

        TextView taccuino = agenda.findViewById(R.id.vediTaccuinoGenerale);
        assertEquals(agenda.getString(R.string.taccuino_generale) + " (2)", taccuino.getText().toString());
        taccuino.performClick();
        Taccuino note = Robolectric.buildActivity(Taccuino.class, avviata(agenda)).setup().get();
        ListView siti = note.findViewById(R.id.sitiTaccuino);
        assertEquals(2, siti.getAdapter().getCount());

        tocca(lista, 505L);
        voce(agenda.getString(R.string.nuova_visita));
        AlertDialog conferma = dopoAggiornamento();
        assertTrue(shadowOf(conferma).getMessage().toString().endsWith(agenda.getString(R.string.crea_nuova_visita)));
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent vista = avviata(agenda);
        assertEquals(202L, vista.getLongExtra("sitoId", 0));
        assertEquals(505L, vista.getLongExtra("dotId", 0));
    }

    /** The appointment ids of ElencoServizi's rows, top to bottom. */
    private static List<Long> righe(ElencoServizi elenco) {
        ViewGroup ln = elenco.findViewById(R.id.scrollViewCiciriddu);
        List<Long> id = new ArrayList<>();
        for (int i = 0; i < ln.getChildCount(); i++) {
            id.add((long) ln.getChildAt(i).getId());
        }
        return id;
    }

    @Test
    public void j21_elencoPerGiornoSchedeRicercaEVisita() throws Exception {
        ElencoServiziNew agenda = apri(ElencoServiziNew.class, R.id.serviziRosko1);
        dopoAggiornamento();
        // meanwhile the office adds a client: the light sync on opening the list brings it
        new URL("http://127.0.0.1:" + server.port() + "/ByronWeb/seam/resource/rest/bene/-1/Bar-Nuovo/acme-1/creaModificaCliente")
                .openStream().close();
        agenda.findViewById(R.id.cercaLinear).performClick();
        ElencoServizi elenco = Robolectric.buildActivity(ElencoServizi.class, avviata(agenda)).setup().get();
        dopoAggiornamento();
        assertEquals(3, new DBClienti(elenco).selectAll().size());
        assertEquals(List.of(501L, 504L, 505L), righe(elenco));
        elenco.findViewById(R.id.next2).performClick();
        assertEquals(List.of(501L, 504L, 502L, 505L), righe(elenco)); // by time of day
        elenco.findViewById(R.id.personali).performClick();
        assertEquals(4, righe(elenco).size());
        elenco.findViewById(R.id.bottoneCerca).performClick();
        AlertDialog cerca = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(cerca).getView()).setText("panif");
        cerca.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(504L, 505L), righe(elenco));

        elenco.findViewById(505).performClick();
        voce(elenco.getString(R.string.nuova_visita));
        dopoAggiornamento().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent vista = avviata(elenco);
        assertEquals(202L, vista.getLongExtra("sitoId", 0));
        assertEquals(505L, vista.getLongExtra("dotId", 0));
        visitaDiOggi(elenco, 102L, 202L, 505L);
        elenco.findViewById(R.id.svolti).performClick();
        assertEquals(List.of(505L), righe(elenco));
        elenco.findViewById(R.id.aziendali).performClick();
        assertEquals(List.of(504L), righe(elenco));
    }
}
