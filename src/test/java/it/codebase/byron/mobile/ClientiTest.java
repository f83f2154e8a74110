/*
 * Drives the client, site and agenda screens end to end against the loopback server that ByronTest
 * starts, checking both what the screens show and what reached the server's archive. Before each
 * test, serverDaCapo restarts that server from the stub data, so clients, sites or barcodes
 * created by one test are gone in the next. Most tests enter through apri, which logs in, runs a
 * full download from Home and builds the screen that a Home row starts. Rows are found by adapter
 * item id (tocca), menu entries by the prefix of a string resource (voce), and dialog buttons by
 * SI and NO (premi). Started intents are reduced by dove to short strings such as "VistaActivity
 * 101 201", so one assertEquals checks the target and its extras together.
 */
package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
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
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** Area C: clients, sites, agenda list and calendar. */
@RunWith(RobolectricTestRunner.class)
public class ClientiTest extends ByronTest {

    /**
     * Short names for the dialog buttons passed to premi and getButton; in the merge dialog NO is
     * the button that creates a new visit.
     */
    private static final int SI = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;

    @Before
    public void serverDaCapo() throws Exception {
        // JUnit runs ByronTest's @Before first, so the port it wrote belongs to the server stopped
        // here; avviaServer then copies the stub JSON into a new temp file, which throws away
        // whatever earlier tests sent.
        fermaServer();
        avviaServer();
        // The new server was started on port 0, which means any free port, so the preference must
        // be rewritten or the app would call the stopped one.
        prefs().edit().putString("porta", String.valueOf(server.port())).commit();
    }

    /** Home after a full download, its row opening the given screen. */
    private static <T extends Activity> ActivityController<T> apri(Class<T> classe, int riga) {
        Home home = home();
        // Menu item 6 is Aggiorna: the full download fills the local database with clients, sites
        // and appointments before any list is opened.
        sincronizza(home, 6);
        home.findViewById(riga).performClick();
        // Returns the controller rather than the activity, because the NFC test needs it to
        // deliver newIntent to the same ListaClienti.
        return Robolectric.buildActivity(classe, avviata(home)).setup();
    }

    /** Where an intent goes (activity or data) and the given extras. */
    private static String dove(Intent i, String... extra) {
        // For an explicit intent the greedy regex removes everything up to the last dot, so a full
        // class name becomes its simple name, as in "SelezionaSitoPre"; an implicit intent gives
        // its data URI instead, such as a tel: number.
        String s = i.getComponent() != null ? i.getComponent().getClassName().replaceFirst(".*\\.", "") : i.getDataString();
        for (String e : extra) {
            // A requested extra that is absent is appended as the text null, which is what j19
            // expects for the missing "esplora" in "SelezionaSitoPre 101 null".
            s += " " + i.getExtras().get(e);
        }
        return s;
    }

    /** Taps the row with the given item id (client, site or appointment id). */
    private static void tocca(ListView lv, long id) {
        ListAdapter a = lv.getAdapter();
        // Matches on item id rather than position, so the order of the list rows does not matter.
        for (int pos = 0; pos < a.getCount(); pos++) {
            if (a.getItemId(pos) == id) {
                // A real row view from getView is passed, so the list's item click listener
                // receives the same arguments a user tap would give it.
                lv.performItemClick(a.getView(pos, null, lv), pos, id);
                return;
            }
        }
        // A missing id fails the test here, with the id in the message, rather than later on an
        // unrelated assertion.
        throw new AssertionError("riga non trovata: " + id);
    }

    /** Taps the row of the menu on screen whose text starts with the given string. */
    private static void voce(int testo) {
        // The menu on screen is the latest dialog, taken as a list AlertDialog; a different kind
        // of dialog on top would make this cast fail.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = menu.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Id 0 makes testo treat the row view itself as the TextView. The text is trimmed and
            // compared by prefix with the resource resolved in the dialog's context, so a row
            // whose label carries extra text still matches.
            if (testo(lv.getAdapter().getView(i, null, lv), 0).trim().startsWith(menu.getContext().getString(testo))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("voce non trovata: " + testo);
    }

    private static String messaggio() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void premi(int bottone) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
        // Idling the main looper runs whatever the click posted (a new dialog, a started activity,
        // a toast) before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types in the dialog's field and presses its positive button. */
    private static void scrivi(String testo) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(testo);
        // The dialog's custom view is itself the EditText, so no id lookup is needed before
        // typing.
        premi(SI);
    }

    private static String testo(Object v, int id) {
        // An Activity is searched from its decor view, and a View is used as it is.
        View w = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
        // With id 0 the view itself is read; any other id is looked up inside it, and the result
        // must be a TextView or the cast fails.
        return ((TextView) (id == 0 ? w : w.findViewById(id))).getText().toString();
    }

    private static String dati() {
        // The archive serialised as JSON text, so tests can look for a field and value that the
        // app sent, such as "ragione_sociale".
        return server.archivio().dati().toString();
    }

    @Test
    public void j19_clientiRicercaMenuNuovoClienteEsci() {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2).get();
        ListView lv = lista.getListView();
        // After the full download the stub company has two clients, and the second one carries the
        // VAT number checked next.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Panificio bianchi s.r.l.", testo(lv.getAdapter().getView(0, null, lv), R.id.text1));
        assertEquals("11111111111", ((ClienteFornitore) lv.getAdapter().getItem(1)).getPiva());
        EditText cerca = lista.findViewById(R.id.testoricerca);
        // The filter also matches site descriptions: "Labor" leaves one row, which names the site
        // followed by its client.
        cerca.setText("Labor");
        lv = lista.getListView();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("laboratorio - via emilia 20 (Panificio bianchi s.r.l.)", testo(lv.getAdapter().getView(0, null, lv), R.id.text1));
        // Clearing the filter brings client 101 back, so tocca can find it.
        cerca.setText("");
        // An open visit on another client's site, recorded today, makes the next new visit show
        // the warning checked below.
        visitaDiOggi(lista, 102L, 202L); // still open: the new visit warns about it
        tocca(lista.getListView(), 101);
        voce(R.string.nuova_visita);
        assertEquals("È presente una visita non chiusa:\nCliente Panificio Bianchi S.r.l. Sito Laboratorio - Via Emilia 20\n"
                + lista.getString(R.string.alert_visita_nn_chiusa2), messaggio());
        // Going ahead anyway starts the site choice for a new visit, so the "esplora" extra is
        // absent and prints as null.
        premi(SI);
        assertEquals("SelezionaSitoPre 101 null", dove(avviata(lista), "clienteId", "esplora"));
        assertEquals("SelezionaSitoPre 101 si", dove(menuCliente(lista, R.string.siticantieri), "clienteId", "esplora"));
        assertEquals("ListaVisiteActivity 101", dove(menuCliente(lista, R.string.elenco_visite), "idCliente"));
        assertEquals("tel:051 111111", dove(menuCliente(lista, R.string.chiama)));
        menuLista(lista, R.string.aggiungi);
        // The positive button sends the new client to the server; ListaClienti then starts itself
        // again, and the new instance is built from that intent.
        scrivi("Bar Centrale"); // created on the server, then the list starts again
        lista = Robolectric.buildActivity(ListaClienti.class, avviata(lista)).setup().get();
        // Three rows: the two downloaded clients plus the one just created.
        assertEquals(3, lista.getListView().getAdapter().getCount());
        assertTrue(dati().contains("\"ragione_sociale\":\"Bar Centrale\""));
        menuLista(lista, R.string.esci);
        assertEquals("LoginActivity", dove(avviata(lista)));
        // Leaving through Esci returns to LoginActivity and drops the saved password from the
        // preferences.
        assertFalse(prefs().contains("password"));
    }

    private static Intent menuCliente(ListaClienti lista, int voce) {
        // The menu closes after each choice, so every call taps client 101 again to reopen it.
        tocca(lista.getListView(), 101);
        voce(voce);
        return avviata(lista);
    }

    /** Taps the row of ListaClienti's own menu. */
    private static void menuLista(ListaClienti lista, int voce) {
        lista.findViewById(R.id.imageMenuRosko).performClick();
        // ListaClienti's own menu is a custom dialog list of CustomMenuEntry objects, not the
        // AlertDialog list that voce handles.
        ListView lv = lista.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Compared for equality rather than by prefix, because the entry's text is the plain
            // menu label.
            if (lista.getString(voce).equals(((CustomMenuEntry) lv.getAdapter().getItem(i)).getVoceMenu())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("voce non trovata: " + voce);
    }

    /** A tag with an NDEF text record; a proxy tag service plays the NFC controller. */
    private static Tag tagNfc(String testo) {
        NdefMessage msg = new NdefMessage(NdefRecord.createTextRecord("it", testo));
        Bundle extra = new Bundle();
        extra.putParcelable("ndefmsg", msg);
        // The proxy returns the message for ndefRead, true for any boolean method, 0 for any int
        // method and null otherwise, so the connect and presence checks made while reading
        // succeed.
        INfcTag servizio = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
                (p, m, a) -> m.getName().equals("ndefRead") ? msg
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        // A 4-byte id, a single NDEF technology whose extras bundle carries the message under
        // "ndefmsg", and service handle 1 bound to the proxy.
        Tag tag = new Tag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { extra }, 1, 0L, servizio);
        tag.setConnectedTechnology(TagTechnology.NDEF); // Robolectric's connect() only sets a flag
        return tag;
    }

    @Test
    public void barcodeETagNfcApronoLaVisitaDellaPostazione() {
        // NFC must exist both for the adapter and as a package feature, or the list has no adapter
        // to enable foreground dispatch on.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<ListaClienti> c = apri(ListaClienti.class, R.id.clientiRosko2);
        ListaClienti lista = c.get();
        menuLista(lista, R.string.barcode);
        Intent scan = avviata(lista);
        assertEquals("QrScanner", dove(scan));
        // The scanner's result is delivered as if QrScanner had returned it; code A03C resolves to
        // client 101, site 201 and equipment 401.
        shadowOf(lista).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A03C"));
        Intent vista = avviata(lista);
        assertEquals("VistaActivity 101 201 A03C", dove(vista, "selezionato", "sitoId", "barcode"));
        assertEquals(401L, (long) ((DotazioneBeneClienteSito) vista.getSerializableExtra("attrezzatura")).getId());

        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(lista);
        // The list itself enabled foreground dispatch, which is why tag intents reach it through
        // onNewIntent.
        assertEquals(lista, shadowOf(nfc).getEnabledActivity());
        // The intent saved inside the registered PendingIntent is the one the system would fill
        // with the tag; each scan below copies it and adds EXTRA_TAG.
        Intent tag = shadowOf(shadowOf(nfc).getIntent()).getSavedIntent();
        c.newIntent(new Intent(tag).putExtra(NfcAdapter.EXTRA_TAG, tagNfc("A066-2")));
        // The record text "A066-2" opens VistaActivity with barcode A066, on client 102 and site
        // 202.
        assertEquals("VistaActivity 102 202 A066", dove(avviata(lista), "selezionato", "sitoId", "barcode"));
        c.newIntent(new Intent(tag).putExtra(NfcAdapter.EXTRA_TAG, tagNfc("A03D")));
        // A code that matches no placement gives only a toast; no activity is started.
        assertEquals("Barcode non riconosciuto", ShadowToast.getTextOfLatestToast());
    }

    /** The sites of client 101 as ListaClienti opens them: for a new visit, or to explore. */
    private static SelezionaSitoPre siti(boolean esplora) {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2).get();
        tocca(lista.getListView(), 101);
        voce(esplora ? R.string.siticantieri : R.string.nuova_visita);
        // The new-visit path shows a confirmation first; pressing its positive button lets the
        // site screen start.
        if (!esplora) {
            premi(SI);
        }
        return Robolectric.buildActivity(SelezionaSitoPre.class, avviata(lista)).setup().get();
    }

    /** Today's visit on the site with the given appointments. */
    private static void visitaDiOggi(Activity ctx, long clienteId, long sitoId, long... appuntamenti) {
        Visita v = new Visita();
        for (long a : appuntamenti) {
            v.getDotazioneServizioClienteSito().add(new DbDotazioneServiziClienteSito(ctx).selectById(a));
        }
        // Client and site are read back from the local database filled by the download, so both
        // ids must exist there.
        v.setClienteFornitore(new DBClienti(ctx).selectById(clienteId));
        v.setSito(new DbSiti(ctx).selectById(sitoId));
        // The current date makes this an open visit of today, which is what the open-visit warning
        // and the merge offer look for.
        v.setData(new Date());
        new DbVisite(ctx).insert(v);
    }

    /** Location not allowed yet: the app's notice, the system request, the user allows it. */
    private static void permessoConcesso(Activity act) {
        // The first dialog is the app's own notice about location; its positive button makes the
        // app ask the system.
        premi(SI);
        ShadowActivity.PermissionsRequest richiesta = shadowOf(act).getLastRequestedPermission();
        // The app must ask with its background-location request code, because its result handler
        // tells requests apart by that code.
        assertEquals((int) PermessiUtil.PERMESSO_BACKGROUND, richiesta.requestCode);
        shadowOf(act).getNextStartedActivity(); // the system's permission screen
        // Granting on the shadow application makes later permission checks pass, as the real grant
        // would.
        shadowOf(act.getApplication()).grantPermissions(richiesta.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        act.onRequestPermissionsResult(richiesta.requestCode, richiesta.requestedPermissions, new int[richiesta.requestedPermissions.length]);
    }

    @Test
    public void j20_sitoScelto_visitaNuovaPoiUnisciOCreaNuova() {
        SelezionaSitoPre siti = siti(false);
        assertEquals("Ristorante Da Mario S.n.c.", testo(siti, R.id.textView11));
        // With fine location denied, the first tap on the site goes through the permission path
        // before any visit can start.
        shadowOf(siti.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tocca(siti.getListView(), 201);
        assertEquals(siti.getString(R.string.crea_nuova_visita), messaggio());
        premi(SI);
        // Confirming the visit without location starts nothing; the permission notice is shown
        // instead, and permessoConcesso answers it.
        assertNull(shadowOf(siti).getNextStartedActivity());
        permessoConcesso(siti); // then asked again
        assertEquals(siti.getString(R.string.crea_nuova_visita), messaggio());
        premi(SI);
        assertEquals("VistaActivity 101 201", dove(avviata(siti), "selezionato", "sitoId"));
        visitaDiOggi(siti, 101L, 201L); // as VistaActivity (area B) records it

        tocca(siti.getListView(), 201);
        // A second tap on the same site, with today's visit now recorded there, offers to merge
        // instead of asking to create.
        assertTrue(messaggio().startsWith(" Vuoi unire questa visita alla precedente?"));
        assertEquals("Unisci", ShadowAlertDialog.getLatestAlertDialog().getButton(SI).getText());
        premi(NO); // Crea Nuova
        Visita nuova = (Visita) avviata(siti).getSerializableExtra("visita");
        // Creating a new visit instead of merging marks it with nonAccodare 1 and gives it a
        // non-empty mobile UUID.
        assertEquals(1, (int) nuova.getNonAccodareIntValue());
        assertTrue(nuova.getUUIDMobile().length() > 0);
    }

    private static Intent menuSito(SelezionaSitoPre siti, int voce) {
        // Every entry is reached through site 201's menu, tapping the row again each time because
        // the menu closes after a choice.
        tocca(siti.getListView(), 201);
        voce(voce);
        return avviata(siti);
    }

    @Test
    public void esploraSito_ilMenuApreLeSchermateDelSito() {
        SelezionaSitoPre siti = siti(true);
        assertEquals("SettoriListConsultazione 201", dove(menuSito(siti, R.string.settori), "sitoId"));
        assertEquals("DotazioneListConsultazione 201", dove(menuSito(siti, R.string.postazioni), "sitoId"));
        assertEquals("tel:051 222222", dove(menuSito(siti, R.string.chiama)));
        Intent naviga = menuSito(siti, R.string.naviga);
        // Navigation is an implicit intent to a navigation URI built from the site's coordinates,
        // tied to one maps package.
        assertEquals("google.navigation:q=44.4949,11.3426 com.google.android.apps.maps", dove(naviga) + " " + naviga.getPackage());
        // Plan editing opens the generic web login with the page and the site id appended to it.
        assertEquals("WebViewLoginGenerico planimetrie_da_mobile.seam&id_sito=201",
                dove(menuSito(siti, R.string.modifica_planimetrie), "pagina"));
        assertEquals("StartWebViewStoricoVisiteWeb 201", dove(menuSito(siti, R.string.visite), "sitoId"));
        assertEquals("VenditaList 101 201", dove(menuSito(siti, R.string.Vendite), "clienteId", "sitoId"));
    }

    @Test
    public void esploraSito_coordinateGpsPlanimetriaPdfEBarcode() throws Exception {
        SelezionaSitoPre siti = siti(true);
        LocationManager lm = siti.getSystemService(LocationManager.class);
        // The provider must be enabled, or the simulated fix is not delivered to the app's
        // listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.5);
        fix.setLongitude(11.35);
        ((ByronMobile) siti.getApplication()).sbloccoLocation(); // as once location is allowed
        // The fix goes out only after sbloccoLocation has run; the idle that follows lets the
        // listeners store it before the menu asks for it.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        tocca(siti.getListView(), 201);
        voce(R.string.assegnacoordinate);
        assertEquals(siti.getString(R.string.posizionegpsassegnato), ShadowToast.getTextOfLatestToast());
        // The stored latitude is the simulated 44.5, compared with zero tolerance.
        assertEquals(44.5, new DbSiti(siti).selectById(201L).getLat(), 0);

        Intent pdf = menuSito(siti, R.string.stampa_planimetria);
        assertEquals("application/pdf", pdf.getType());
        // The URI's last path segment is the file name inside the cache directory, so the test
        // reads the PDF straight from disk.
        byte[] file = Files.readAllBytes(new File(siti.getCacheDir(), pdf.getData().getLastPathSegment()).toPath());
        // The first four bytes of any PDF file are the ASCII text "%PDF".
        assertEquals("%PDF", new String(file, 0, 4, "US-ASCII"));

        Intent scan = menuSito(siti, R.string.assegnaBarCode);
        shadowOf(siti).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A00D"));
        // A code already assigned to another site is refused with a toast and changes nothing.
        assertEquals("Errore! QRCODE A00D gia' assegnato", ShadowToast.getTextOfLatestToast());
        // A scanned URL is accepted too: the code is taken from its barcodeToCheck parameter.
        shadowOf(siti).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://qr.example/?barcodeToCheck=A0F1"));
        // The assignment goes through the server off the main thread, so the test waits for the
        // toast before checking the database.
        aspetta(() -> "barcode A0F1 assegnato".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A0F1", new DbSiti(siti).selectById(201L).getQrCode());
        // The server's archive holds the same code that is now stored on the local site.
        assertTrue(dati().contains("\"qrCode\":\"A0F1\""));
    }

    @Test
    public void sitoCreatoSulServerELaRicercaLoTrova() {
        SelezionaSitoPre siti = siti(true);
        siti.findViewById(R.id.crea).performClick();
        scrivi("Deposito Nord");
        // After creating a site the screen starts itself again in explore mode, with "esplora" set
        // to si.
        Intent riapri = avviata(siti);
        assertEquals("SelezionaSitoPre si", dove(riapri, "esplora"));
        assertTrue(dati().contains("\"descrizione\":\"Deposito Nord\""));
        SelezionaSitoPre nuova = Robolectric.buildActivity(SelezionaSitoPre.class, riapri).setup().get();
        // Two sites for client 101: the downloaded one and "Deposito Nord"; the search below
        // narrows them to the new one.
        assertEquals(2, nuova.getListView().getAdapter().getCount());
        ((EditText) nuova.findViewById(R.id.cercaSito)).setText("Depo");
        assertEquals(1, nuova.getListView().getAdapter().getCount());
    }

    /** Waits for the "Aggiornamento..." of a light sync or site refresh to close. */
    private static void dopoAggiornamento() {
        // Also true at once when no dialog was ever shown, since instanceof is false for null.
        aspetta(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The calendar's cell of the day of the shown month (other months' days are grey). */
    private static View giorno(ElencoServiziNew agenda, int giorno) {
        ViewGroup calendario = agenda.findViewById(R.id.calendarView);
        // Starts from child 1, skipping the calendar's first row, which holds no day cells.
        for (int r = 1; r < calendario.getChildCount(); r++) {
            ViewGroup settimana = (ViewGroup) calendario.getChildAt(r);
            for (int c = 0; c < settimana.getChildCount(); c++) {
                TextView t = settimana.getChildAt(c).findViewById(R.id.giornoTesto);
                // A day number can appear twice in the grid, once for the shown month and once for
                // a neighbouring one; cells of other months are coloured bebebe, so that colour is
                // excluded.
                if (t.getText().toString().equals(String.valueOf(giorno))
                        && t.getCurrentTextColor() != agenda.getResources().getColor(R.color.bebebe)) {
                    return settimana.getChildAt(c);
                }
            }
        }
        throw new AssertionError("giorno non trovato: " + giorno);
    }

    /** A horizontal swipe over the calendar (dx > 0: to the previous month). */
    private static void scorri(View calendario, float dx) {
        for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            // Down at x 160, then move and up at 160 + dx, all at y 150 with time 0; a positive dx
            // is a swipe to the right.
            calendario.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 160 : 160 + dx, 150, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j22_calendarioGiornoAppuntamentiETaccuino() {
        ElencoServiziNew agenda = apri(ElencoServiziNew.class, R.id.serviziRosko1).get();
        // Opening the agenda starts a light sync whose progress dialog must close before the
        // calendar holds its final data.
        dopoAggiornamento();
        View oggi = giorno(agenda, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Today's cell shows the personal-appointment dot and a fully opaque background, alpha
        // 255.
        assertEquals(View.VISIBLE, oggi.findViewById(R.id.giornoPuntoPersonale).getVisibility());
        assertEquals(255, oggi.findViewById(R.id.giornoTesto).getBackground().getAlpha());
        oggi.performClick();
        ListView lista = agenda.findViewById(R.id.appuntamentiList);
        List<Long> id = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            id.add(lista.getAdapter().getItemId(i));
        }
        // Tapping today lists its three appointments in this order, by their item ids.
        assertEquals(List.of(501L, 504L, 505L), id);
        View riga = lista.getAdapter().getView(0, null, lista);
        assertTrue(testo(riga, R.id.appuntamentoLocalita).endsWith("\nRistorante Da Mario S.n.c., Ristorante - Via Roma 1 - Bologna - Via Roma 1 (40121)"));
        assertTrue(testo(riga, R.id.appuntamentoServizio).startsWith("Derattizzazione - monitoraggio Mensile (09:00) \n** Monitoraggio mensile"));
        tocca(lista, 501L);
        voce(R.string.chiama); // the client's and the site's number
        ListView numeri = ShadowDialog.getLatestDialog().findViewById(R.id.List);
        // Position 1 of the numbers list is the site's number, which the tel: check below
        // confirms.
        numeri.performItemClick(null, 1, 1);
        assertEquals("tel:051 222222", dove(avviata(agenda)));
        View calendario = agenda.findViewById(R.id.calendarView);
        scorri(calendario, 400);
        Calendar mese = Calendar.getInstance();
        mese.add(Calendar.MONTH, -1);
        // The header uses the default locale's "MMM yyyy", so the expected text is built the same
        // way from the month before this one.
        assertEquals(new SimpleDateFormat("MMM yyyy").format(mese.getTime()), testo(calendario, R.id.headerTextView));
        scorri(calendario, -400);
        // Swiping back to this month leaves today's three appointments in the list.
        assertEquals(3, lista.getAdapter().getCount());

        TextView taccuino = agenda.findViewById(R.id.vediTaccuinoGenerale);
        // The label shows the note count in brackets, and the Taccuino screen it opens lists the
        // same two notes.
        assertEquals(agenda.getString(R.string.taccuino_generale) + " (2)", taccuino.getText().toString());
        taccuino.performClick();
        Taccuino note = Robolectric.buildActivity(Taccuino.class, avviata(agenda)).setup().get();
        assertEquals(2, ((ListView) note.findViewById(R.id.sitiTaccuino)).getAdapter().getCount());

        tocca(lista, 505L);
        voce(R.string.nuova_visita);
        dopoAggiornamento();
        assertTrue(messaggio().endsWith(agenda.getString(R.string.crea_nuova_visita)));
        premi(SI);
        // A visit started from an appointment also carries that appointment's id as "dotId".
        assertEquals("VistaActivity 102 202 505", dove(avviata(agenda), "selezionato", "sitoId", "dotId"));
    }

    /** ElencoServizi as the agenda's month header opens it, after its light sync. */
    private static ElencoServizi elenco() {
        ElencoServiziNew agenda = apri(ElencoServiziNew.class, R.id.serviziRosko1).get();
        dopoAggiornamento();
        // The month header opens the ElencoServizi list, which runs its own light sync, waited for
        // below.
        agenda.findViewById(R.id.cercaLinear).performClick();
        ElencoServizi elenco = Robolectric.buildActivity(ElencoServizi.class, avviata(agenda)).setup().get();
        dopoAggiornamento();
        return elenco;
    }

    private static List<Long> righe(ElencoServizi elenco) {
        ViewGroup ln = elenco.findViewById(R.id.scrollViewCiciriddu);
        List<Long> id = new ArrayList<>();
        for (int i = 0; i < ln.getChildCount(); i++) {
            // Each row's view id is its appointment id, widened to long so the list compares equal
            // to List.of longs.
            id.add((long) ln.getChildAt(i).getId());
        }
        return id;
    }

    @Test
    public void j21_elencoPerGiornoSchedeRicercaEVisita() throws Exception {
        // a client added on the server after the download: the light sync brings it
        new URL("http://127.0.0.1:" + server.port() + "/ByronWeb/seam/resource/rest/bene/-1/Bar/acme-1/creaModificaCliente").openStream().close();
        ElencoServizi elenco = elenco();
        // Three clients: the light sync has added the one created on the server after the full
        // download.
        assertEquals(3, new DBClienti(elenco).selectAll().size());
        assertEquals(List.of(501L, 504L, 505L), righe(elenco));
        elenco.findViewById(R.id.next2).performClick();
        assertEquals(List.of(501L, 504L, 502L, 505L), righe(elenco)); // by time of day
        elenco.findViewById(R.id.bottoneCerca).performClick();
        scrivi("panif");
        // The search dialog narrows the day's rows to the two appointments that match "panif".
        assertEquals(List.of(504L, 505L), righe(elenco));

        shadowOf(elenco.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The row is found by its view id, which is the appointment id 505.
        elenco.findViewById(505).performClick();
        voce(R.string.nuova_visita);
        dopoAggiornamento();
        // This positive button answers the location notice; permessoConcesso then accepts the
        // app's next notice and grants the request.
        premi(SI);
        permessoConcesso(elenco); // then asked again
        assertTrue(messaggio().endsWith(elenco.getString(R.string.crea_nuova_visita)));
        premi(SI);
        assertEquals("VistaActivity 102 202 505", dove(avviata(elenco), "selezionato", "sitoId", "dotId"));
        visitaDiOggi(elenco, 102L, 202L, 505L);
        elenco.findViewById(R.id.svolti).performClick();
        // With a visit recorded on appointment 505, the svolti filter shows that row alone.
        assertEquals(List.of(505L), righe(elenco));
        elenco.findViewById(R.id.aziendali).performClick();
        // The aziendali filter shows only appointment 504.
        assertEquals(List.of(504L), righe(elenco));
    }
}
