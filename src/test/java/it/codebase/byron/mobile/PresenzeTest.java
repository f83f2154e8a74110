/*
 * Runs the attendance, vehicle tracking, map, stock, sales and product-sheet screens against the
 * loopback server, mostly starting from a logged-in Home after a full download (aggiornata). The
 * server is not restarted between these tests, so each check on uploads first counts the entries
 * already in an archive list (ricevuti), then waits for that count to grow and reads the new entry
 * at the old count. posizione feeds GPS fixes through the shadow LocationManager, apri builds the
 * activity that another one started, and voce picks entries of the app's custom menu dialog by
 * position. Google Maps does not run under Robolectric, so finto builds proxies of its interfaces
 * that record the calls the app makes.
 */
package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzi;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.database.DbPresenza;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.entity.Presenza;
import it.codebase.byron.mobile.mappe.MapActivity;

/** Area E: attendance, GPS tracking, equipment map, stock transfer, sales, product sheets. */
@RunWith(RobolectricTestRunner.class)
public class PresenzeTest extends ByronTest {

    /** Host: the GPS gives a fix. */
    private static void posizione(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider is needed, or the simulated fix is not delivered to listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Advancing the main looper by two seconds also moves SystemClock, so each fix gets an
        // elapsed-realtime value later than the one before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Idling delivers the fix to the app's location listeners before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonArray ricevuti(String elenco) {
        JsonObject d = server.archivio().dati();
        // A list the server has never received is absent from the archive; an empty array lets the
        // counts start at 0.
        return d.has(elenco) ? d.getAsJsonArray(elenco) : new JsonArray();
    }

    private static <T extends Activity> T apri(Class<T> classe, Activity da) {
        // Waits for the intent that da started and runs the new activity through its whole setup.
        return Robolectric.buildActivity(classe, avviata(da)).setup().get();
    }

    private static Home aggiornata() {
        Home home = home();
        sincronizza(home, 6);
        return home;
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void scrivi(Object schermo, int id, String testo) {
        // The target is either an Activity or an open AlertDialog; anything else fails the cast.
        View v = schermo instanceof Activity ? ((Activity) schermo).findViewById(id) : ((AlertDialog) schermo).findViewById(id);
        ((EditText) v).setText(testo);
    }

    /** Entry n of the app's menu dialog (opened first by the activity's menu button). */
    private static void voce(Activity a, int posizione) {
        // A null activity means the menu dialog is already on screen, as for Home's utility button
        // at 944.
        if (a != null) a.findViewById(R.id.imageMenuRosko).performClick();
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_custom_list_view);
        // No row view is passed; the position doubles as the item id.
        lv.performItemClick(null, posizione, posizione);
    }

    @Test
    public void j33_timbraEntrataPausaUscitaETrasmette() {
        Home home = aggiornata();
        home.findViewById(R.id.soloPresenza).performClick();
        PresenzaList lista = apri(PresenzaList.class, home);
        lista.findViewById(R.id.timbra).performClick();
        PresenzeActivity pres = apri(PresenzeActivity.class, lista);
        // The fix must exist before the day starts, since its coordinates are checked as
        // latInizio.
        posizione(44.49, 11.34);
        scrivi(pres, R.id.notePresenza, "cantiere nord");
        scrivi(pres, R.id.squadra, "A");
        scrivi(pres, R.id.desc_lavori, "derattizzazione");
        // Archive sizes before the clicks, so the waits below detect exactly one new upload of
        // each kind.
        int badge = ricevuti("badge").size(), presenze = ricevuti("presenze").size();
        pres.findViewById(R.id.iniziogiornata).performClick();
        aspetta(() -> ricevuti("badge").size() == badge + 1);
        pres.findViewById(R.id.pausa).performClick();
        // Two clicks start and end one pause, which reaches the server as a "(hh:mm:ss->hh:mm:ss)"
        // interval.
        pres.findViewById(R.id.pausa).performClick();
        // A second fix before ending the day gives the end coordinates, so lngFine is 11.35 while
        // latInizio stays 44.49.
        posizione(44.50, 11.35);
        pres.findViewById(R.id.finegiornata).performClick();
        aspetta(() -> ricevuti("presenze").size() == presenze + 1);
        JsonObject p = ricevuti("presenze").get(presenze).getAsJsonObject();
        assertEquals("44.49", p.get("latInizio").getAsString());
        assertEquals("11.35", p.get("lngFine").getAsString());
        assertEquals("cantiere nord", p.get("note").getAsString());
        assertTrue(p.get("pausa").getAsString().matches("\\(\\d\\d:\\d\\d:\\d\\d->\\d\\d:\\d\\d:\\d\\d\\)"));
        // The last badge sent is the exit, with uscita 1.
        assertEquals("1", ricevuti("badge").get(ricevuti("badge").size() - 1).getAsJsonObject().get("uscita").getAsString());
        // After the upload the local record is flagged as transmitted.
        aspetta(() -> new DbPresenza(lista).selectAll().get(0).getTrasmesso() == 1L);
        // the transmitted day, reopened from the list, reset and started again: the new entry is sent
        home.findViewById(R.id.soloPresenza).performClick();
        PresenzaList riaperta = apri(PresenzaList.class, home);
        ((ListView) riaperta.findViewById(R.id.listViewPresenza)).performItemClick(null, 0, 0);
        PresenzeActivity giorno = apri(PresenzeActivity.class, riaperta);
        // Reset asks for confirmation; its positive button clears the day so a new entry can be
        // sent again.
        giorno.findViewById(R.id.reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int rinviati = ricevuti("badge").size();
        giorno.findViewById(R.id.iniziogiornata).performClick();
        // Entering again sends one more badge, even though the day had already been transmitted.
        aspetta(() -> ricevuti("badge").size() == rinviati + 1);
    }

    /** The day list as the user reaches it, with these records on the device. */
    private static PresenzaList listaPresenze(Presenza... registrate) {
        Home home = aggiornata();
        for (Presenza p : registrate) {
            // Records go straight into the local database after the download, before the list
            // reads them.
            new DbPresenza(home).insert(p);
        }
        home.findViewById(R.id.soloPresenza).performClick();
        return apri(PresenzaList.class, home);
    }

    @Test
    public void j33_listaTrasmettePresenzeEApreLePagineWeb() {
        Presenza p = new Presenza();
        // An entry one hour before the exit makes a complete shift that is ready to send.
        p.setEntrata(System.currentTimeMillis() - 3600000);
        p.setUscita(System.currentTimeMillis());
        p.setNote("");
        p.setSquadra("B");
        p.setDesc_lavori("disinfestazione");
        PresenzaList lista = listaPresenze(p);
        int badge = ricevuti("badge").size(), presenze = ricevuti("presenze").size();
        // Menu entry 1 transmits the pending days.
        voce(lista, 1);
        // Waits both for the upload and for the progress text to be replaced by the final message.
        aspetta(() -> ricevuti("presenze").size() == presenze + 1 && !"Trasmissione in corso, attendere".equals(dialogo()));
        assertEquals(lista.getString(R.string.trasmavvenconsucc), dialogo());
        assertEquals("B", ricevuti("presenze").get(presenze).getAsJsonObject().get("squadra").getAsString());
        // Sending the one record adds two badge entries to the archive.
        assertEquals(badge + 2, ricevuti("badge").size());
        int[] bottoni = {R.id.inviaAllegati, R.id.permessiFerie, R.id.documenti, R.id.presenzeTrasmesse};
        String pagine = "";
        Intent ultima = null;
        for (int b : bottoni) {
            lista.findViewById(b).performClick();
            // Each button starts the web screen with its own "pagina" extra, collected in click
            // order.
            pagine += (ultima = avviata(lista)).getStringExtra("pagina") + " ";
        }
        assertEquals("allegati_presenze_mobile.seam lista_permessi_mobile.seam mobile/DocumentiDipMobile.seam lista_presenze_mobile.seam ", pagine);
        WebView wv = Robolectric.buildActivity(CreaQuestionario.class, ultima).setup().get().findViewById(R.id.web_view);
        // The page loads through the server's mobile login, with the user, the password and the
        // page in the query string.
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith(":" + server.port()
                + "/ByronWeb/loginFromMobile.seam?um=acme-1&pdw=bianchi1&pagina=lista_presenze_mobile.seam"));
    }

    @Test
    public void j33_creaPresenzaRifiutataConUnTurnoAperto() {
        Presenza aperta = new Presenza();
        aperta.setEntrata(System.currentTimeMillis());
        PresenzaList lista = listaPresenze(aperta);
        // An entry without an exit is an open shift, so the stamp button offers the exit.
        assertTrue(testo(lista, R.id.timbra).startsWith("Timbra Uscita"));
        // Menu entry 0 creates a day, which is refused while a shift is open.
        voce(lista, 0);
        assertEquals("Impossibile continuare: completare prima il turno in corso", dialogo());
    }

    @Test
    public void j33_resetCancellaLaPresenzaELaNuovaEntrataVieneSalvata() {
        PresenzaList lista = listaPresenze();
        posizione(44.49, 11.34);
        lista.findViewById(R.id.timbra).performClick();
        PresenzeActivity pres = apri(PresenzeActivity.class, lista);
        pres.findViewById(R.id.iniziogiornata).performClick();
        // Starting the day starts the CicloGps service.
        assertEquals(CicloGps.class.getName(), shadowOf(pres).getNextStartedService().getComponent().getClassName());
        pres.onBackPressed();
        // Going back sends that service an intent with the action "stop".
        assertEquals("stop", shadowOf(pres).getNextStartedService().getAction());
        lista.findViewById(R.id.timbra).performClick();
        PresenzeActivity riaperta = apri(PresenzeActivity.class, lista);
        riaperta.findViewById(R.id.reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed reset deletes the one stored record, and the next entry saves a new one.
        assertEquals(0, new DbPresenza(lista).selectAll().size());
        riaperta.findViewById(R.id.iniziogiornata).performClick();
        assertEquals(1, new DbPresenza(lista).selectAll().size());
    }

    @Test
    public void j34_automezzoTrackGpsSalvaEInviaLePosizioni() {
        Home home = aggiornata();
        posizione(44.49, 11.34);
        home.findViewById(R.id.imageButtonStaff).performClick();
        PresenzeAutomezzoActivity auto = apri(PresenzeAutomezzoActivity.class, home);
        auto.findViewById(R.id.automezzi).performClick();
        ConfiguraAutomezzoActivity conf = apri(ConfiguraAutomezzoActivity.class, auto);
        ((ViewGroup) conf.findViewById(R.id.listaautomezzi)).getChildAt(1).performClick();
        conf.findViewById(R.id.salva).performClick();
        auto = apri(PresenzeAutomezzoActivity.class, conf);
        assertTrue(testo(auto, R.id.automezzotxt).startsWith("1502"));
        auto.findViewById(R.id.gps).performClick();
        TrackGpsActivity track = apri(TrackGpsActivity.class, auto);
        int inviate = ricevuti("posizioniGps").size();
        track.findViewById(R.id.azione).performClick();
        // Robolectric records started services without running them, so the test builds TrackGps
        // from that intent and calls startCommand with start id 1.
        Intent avvio = shadowOf(track).getNextStartedService();
        ServiceController<TrackGps> servizio = Robolectric.buildService(TrackGps.class, avvio).create().startCommand(0, 1);
        // The first upload uses the fix given before the screen opened; the new fix at 44.50 makes
        // the second.
        aspetta(() -> ricevuti("posizioniGps").size() == inviate + 1);
        posizione(44.50, 11.35);
        aspetta(() -> ricevuti("posizioniGps").size() == inviate + 2);
        JsonObject p = ricevuti("posizioniGps").get(inviate + 1).getAsJsonObject();
        // 44.50 reaches the server as the number 44.5.
        assertEquals("44.5", p.get("lat").getAsString());
        assertEquals("1502", p.get("automezzoId").getAsString());
        // The pending counter drops to 0 once both positions are sent.
        aspetta(() -> testo(track, R.id.totrasmit).endsWith(": 0"));
        track.findViewById(R.id.azione).performClick();
        assertTrue(track.isFinishing());
        // Skips one of the service intents started on stop; the next one is delivered to the
        // running service with start id 2, which is then destroyed.
        shadowOf(track).getNextStartedService();
        servizio.withIntent(shadowOf(track).getNextStartedService()).startCommand(0, 2).destroy();
    }

    private static PosizioneGps punto(double lat, String citta, String via, long trasmesso) {
        PosizioneGps g = new PosizioneGps();
        g.setAutomezzoId(1501L);
        g.setAzId(1L);
        g.setLatitudine(lat);
        g.setLongitudite(11.3);
        // Adds lat times 1000 ms so each point has its own increasing time: 44.1 gives +44100 ms,
        // 44.2 gives +44200 ms.
        g.setData(System.currentTimeMillis() + (long) (lat * 1000));
        g.setImei("a1b2c3d4e5f6");
        g.setSpeed(0.0);
        g.setCitta(citta);
        g.setVia(via);
        g.setTrasmesso(trasmesso);
        return g;
    }

    @Test
    public void j34_trasmissioneReinviaSoloLePosizioniInAttesa() {
        DbPosizioneGps db = new DbPosizioneGps(aggiornata());
        db.insert(punto(44.1, "Casalecchio di Reno", "Via Porrettana 5/A", 0));
        db.insert(punto(44.2, "Bologna", "Via Emilia", 0));
        // Two points waiting and one already sent, which is why the screen shows ": 2".
        db.insert(punto(44.3, "Bologna", "Via Roma", 1));
        TrackGpsActivity track = Robolectric.buildActivity(TrackGpsActivity.class).setup().get();
        assertTrue(testo(track, R.id.totrasmit).endsWith(": 2"));
        int inviate = ricevuti("posizioniGps").size();
        track.findViewById(R.id.trasmissione).performClick();
        aspetta(() -> track.getString(R.string.trasmavvenconsucc).equals(dialogo()));
        // The entry at inviate + 1 carries the first point inserted, with its city.
        JsonObject p = ricevuti("posizioniGps").get(inviate + 1).getAsJsonObject();
        assertEquals("Casalecchio di Reno", p.get("citta").getAsString());
        // The slash in the street name reaches the server as an underscore.
        assertEquals("Via Porrettana 5_A", p.get("via").getAsString());
        // Nothing is left waiting after the transmission.
        assertEquals(0, db.selectAllAutomezzoPienoNonTrasmesseNoVisita().size());
    }

    /** Host: a fake Google Maps interface. */
    @SuppressWarnings("unchecked")
    private static <T> T finto(Class<T> tipo, BiFunction<Method, Object[], Object> risposta) {
        return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] {tipo}, (o, m, a) -> {
            Object r = risposta.apply(m, a);
            // A null answer to a boolean method becomes false, and one to another non-void
            // primitive method becomes 0, so unboxing null in the app never throws.
            if (r == null && m.getReturnType() == boolean.class) return false;
            return r == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? 0 : r;
        });
    }

    @Test
    public void j35_mappaUnMarkerPerPostazioneConCoordinate() throws Exception {
        Home home = aggiornata();
        MapActivity mappa = Robolectric.buildActivity(MapActivity.class,
                new Intent(home, MapActivity.class).putExtra("sitoId", 201L)).setup().get();
        // The map fragment is in the layout even though Google Maps itself never starts.
        assertNotNull(mappa.getSupportFragmentManager().findFragmentById(R.id.map));
        // Google Maps cannot run here: the map handed over is a fake recording the calls
        List<MarkerOptions> marker = new ArrayList<>();
        zzi[] finestra = new zzi[1];
        // The camera factory gets a fake that returns its first argument wrapped, so the camera
        // updates the app builds do not fail.
        CameraUpdateFactory.zza(finto(ICameraUpdateFactoryDelegate.class, (m, a) -> ObjectWrapper.wrap(a[0])));
        mappa.onMapReady(new GoogleMap(finto(IGoogleMapDelegate.class, (m, a) -> {
            // Markers the app adds are recorded, as is the info window adapter it installs.
            if (m.getName().equals("addMarker")) marker.add((MarkerOptions) a[0]);
            if (m.getName().equals("setInfoWindowAdapter")) finestra[0] = (zzi) a[0];
            return null;
        })));
        // Four markers, one for each placement that has coordinates; the one with snippet 402 is
        // checked for title and latitude.
        assertEquals(4, marker.size());
        MarkerOptions m402 = marker.stream().filter(m -> m.getSnippet().equals("402")).findFirst().get();
        assertEquals("Erogatore per roditori", m402.getTitle());
        assertEquals(44.49493, m402.getPosition().latitude, 1e-6);
        // a tap on the marker of placement 403: the info window the app builds
        zzx tocco = finto(zzx.class, (m, a) -> m.getReturnType() == String.class ? "403" : null);
        View v = (View) ObjectWrapper.unwrap(finestra[0].zzc(tocco));
        // When the first call returns no view, the view from the second call is used.
        v = v != null ? v : (View) ObjectWrapper.unwrap(finestra[0].zzb(tocco));
        assertEquals("Trappola a cattura multipla", ((TextView) v.findViewById(R.id.attr_riga1)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.attr_riga3bis)).getText().toString().contains("Pos: Sotto lo scaffale"));
    }

    @Test
    public void j36_movimentoMagazzinoPerRicercaEBarcodeInviato() {
        Home home = aggiornata();
        home.findViewById(R.id.utilitaTR).performClick();
        // The utility button opens a menu on Home; its entry 1 starts the stock movement screen.
        voce(null, 1);
        MovMagazzino mov = apri(MovMagazzino.class, home);
        mov.findViewById(R.id.txtData).performClick();
        ((DatePicker) mov.findViewById(R.id.calendario)).updateDate(2026, 11, 21);
        ((Spinner) mov.findViewById(R.id.automezzoA)).setSelection(1);
        // item 1: typed and picked from the suggestions
        mov.findViewById(R.id.scarica).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView cerca = d.findViewById(R.id.autoComplete);
        cerca.setText("gel");
        // Suggestions are filtered asynchronously, so the test waits until exactly one remains
        // before picking it.
        aspetta(() -> cerca.getAdapter().getCount() == 1);
        cerca.getOnItemClickListener().onItemClick(null, null, 0, 0);
        scrivi(d, R.id.qty, "2.5");
        d.findViewById(R.id.scarica).performClick();
        // item 2: scanned
        mov.findViewById(R.id.scarica).performClick();
        AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
        d2.findViewById(R.id.qrcode).performClick();
        // The barcode button starts the scanner for a result, and the scan goes back through
        // receiveResult.
        Intent scan = shadowOf(mov).getNextStartedActivityForResult().intent;
        shadowOf(mov).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(QrScanner.SCAN_RESULT, "8000000000602"));
        scrivi(d2, R.id.qty, "3");
        d2.findViewById(R.id.scarica).performClick();
        // Counted before saving, so the new movement is read at this index.
        int inviati = ricevuti("movimentiMagazzino").size();
        mov.findViewById(R.id.salva).performClick();
        aspetta(() -> "Trasmissione effettuata con successo".equals(dialogo()));
        JsonObject m = ricevuti("movimentiMagazzino").get(inviati).getAsJsonObject().getAsJsonObject("movimento");
        // Type 0 moves stock from warehouse 1601 to vehicle 1502, the vehicle picked at spinner
        // row 1.
        assertEquals(0, m.get("tipo").getAsInt());
        assertEquals(1601, m.get("da_magazzino").getAsLong());
        assertEquals(1502, m.get("a_automezzo").getAsLong());
        JsonArray righe = m.getAsJsonArray("prodotti");
        assertEquals(653, righe.get(0).getAsJsonObject().get("id").getAsLong());
        // Products keep their entry order: the typed one is 653 and the scanned one is 602.
        assertEquals(602, righe.get(1).getAsJsonObject().get("id").getAsLong());
        // DatePicker months count from zero, so month 11 in updateDate reads as 12 in the
        // dd/MM/yyyy check.
        assertEquals("21/12/2026", new SimpleDateFormat("dd/MM/yyyy").format(m.get("dataCarico").getAsLong()));
    }

    /** Picks in the spinner the row showing that text. */
    private static void scegli(Spinner sp, String descrizione) {
        int i = 0;
        while (!((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString().contains(descrizione)) i++;
        sp.setSelection(i);
        // Idling lets the selection listener run, such as the one that fills the price at 1005.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j37_venditaConDueRigheIvaTotaleETrasmissione() {
        Home home = aggiornata();
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = apri(ListaClienti.class, home);
        clienti.getListView().performItemClick(null, 0, clienti.getListAdapter().getItemId(0));
        // Menu entry 1 of the first client opens its sites; entry 8 of the first site opens its
        // sales.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SelezionaSitoPre siti = apri(SelezionaSitoPre.class, clienti);
        siti.getListView().performItemClick(null, 0, siti.getListAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        VenditaList lista = apri(VenditaList.class, siti);
        // Menu entry 0 of the sales list starts a new sale.
        voce(lista, 0);
        ActivityController<VenditaHome> ctrl = Robolectric.buildActivity(VenditaHome.class, avviata(lista)).setup();
        VenditaHome vendita = ctrl.get();
        vendita.findViewById(R.id.aggiungiProdotto).performClick();
        VenditaProdottoHome riga = apri(VenditaProdottoHome.class, vendita);
        scegli(riga.findViewById(R.id.spinnerProdotto), "Gel insetticida");
        // Choosing a product fills in its price, 18.0.
        assertEquals("18.0", testo(riga, R.id.editPrezzo));
        scrivi(riga, R.id.editQuantita, "2");
        // Each press of scarica adds the current line to the sale; uscita then returns to
        // VenditaHome.
        riga.findViewById(R.id.scarica).performClick();
        scegli(riga.findViewById(R.id.spinnerProdotto), "Erogatore");
        scegli(riga.getSpinnerAliquota(), "10");
        scrivi(riga, R.id.editQuantita, "3");
        riga.findViewById(R.id.scarica).performClick();
        riga.findViewById(R.id.uscita).performClick();
        // The sale screen is paused and resumed, as returning to it would do, before its total is
        // read.
        ctrl.pause().resume();
        // 2 x 18 + 22% = 43.92 ; 3 x 15 + 10% = 49.50
        assertTrue(testo(vendita, R.id.totaleText).endsWith(new DecimalFormat("0.00").format(93.42)));
        int inviate = ricevuti("vendite").size();
        voce(vendita, 0);
        // Menu entry 0 sends the sale; the toast that reports two lines shows the upload finished.
        aspetta(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("righe: 2"));
        JsonObject v = ricevuti("vendite").get(inviate).getAsJsonObject().getAsJsonObject("vendita");
        // A sale made from site 202's list is sent with that site's id.
        assertEquals(202, v.get("sitoId").getAsLong());
        JsonArray righe = v.getAsJsonArray("listaVenditaProdotto");
        assertEquals(653, righe.get(0).getAsJsonObject().get("beneId").getAsLong());
        // The second line's rate chosen as 10 is sent as ivaId 902.
        assertEquals(902, righe.get(1).getAsJsonObject().get("ivaId").getAsLong());
        assertFalse(v.toString(), v.has("visitaId")); // a sale made from the list, with no visit
    }

    /** The PDF handed to the viewer: the file behind the FileProvider URI, in the cache. */
    private static String pdf(Activity a) throws Exception {
        Intent vista = avviata(a);
        // The viewer is started with ACTION_VIEW and the PDF type.
        assertEquals(Intent.ACTION_VIEW, vista.getAction());
        assertEquals("application/pdf", vista.getType());
        File f = new File(a.getCacheDir(), vista.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched for its header
        // and file name.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void j38_schedeCercateEAperteDalServer() throws Exception {
        Home home = aggiornata();
        home.findViewById(R.id.schedets).performClick();
        ProdottiList schede = apri(ProdottiList.class, home);
        // Three product rows before the search; searching "gel" leaves one.
        assertEquals(3, schede.getListAdapter().getCount());
        scrivi(schede, R.id.ricercaSS, "gel");
        schede.findViewById(R.id.cerca).performClick();
        assertEquals(1, schede.getListAdapter().getCount());
        schede.getListAdapter().getView(0, null, schede.getListView()).findViewById(R.id.schedaSicurezza).performClick();
        String sicurezza = pdf(schede);
        // The safety-sheet PDF comes from the server for product 653.
        assertTrue(sicurezza.startsWith("%PDF") && sicurezza.contains("sds_653.pdf"));
        // equipment, through the radio button: its technical sheet
        schede.findViewById(R.id.radioAttrezzature).performClick();
        scrivi(schede, R.id.ricercaSS, "trappola");
        schede.findViewById(R.id.cerca).performClick();
        // Equipment rows hide the safety-sheet button; their technical sheet opens the PDF for
        // item 602.
        assertEquals(View.GONE, schede.getListAdapter().getView(0, null, schede.getListView()).findViewById(R.id.schedaSicurezza).getVisibility());
        schede.getListAdapter().getView(0, null, schede.getListView()).findViewById(R.id.schedaTecnica).performClick();
        assertTrue(pdf(schede).contains("st_602.pdf"));
    }
}
