package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzi;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.database.DbPresenza;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.mappe.MapActivity;
import it.codebase.byron.mobile.entity.Presenza;

/** Area E: attendance, GPS tracking, equipment map, stock transfer, sales, product sheets. */
@RunWith(RobolectricTestRunner.class)
public class PresenzeTest extends ByronTest {

    /** The host's GPS gives a fix: the listeners of the GPS provider receive it. */
    private static void posizione(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Before
    public void hostComeUnTelefono() throws Exception {
        UrlComeAndroid.installa();
        // a device always has its ANDROID_ID
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static JsonArray ricevuti(String elenco) {
        JsonObject d = server.archivio().dati();
        return d.has(elenco) ? d.getAsJsonArray(elenco) : new JsonArray();
    }

    @Test
    public void j33_timbraEntrataPausaUscitaETrasmette() {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.soloPresenza).performClick();
        PresenzaList lista = Robolectric.buildActivity(PresenzaList.class, avviata(home)).setup().get();
        lista.findViewById(R.id.timbra).performClick();
        PresenzeActivity pres = Robolectric.buildActivity(PresenzeActivity.class, avviata(lista)).setup().get();
        posizione(44.49, 11.34);
        ((EditText) pres.findViewById(R.id.notePresenza)).setText("cantiere nord");
        ((EditText) pres.findViewById(R.id.squadra)).setText("A");
        ((EditText) pres.findViewById(R.id.desc_lavori)).setText("derattizzazione");
        int badge = ricevuti("badge").size(), presenze = ricevuti("presenze").size();
        pres.findViewById(R.id.iniziogiornata).performClick();
        aspetta(() -> ricevuti("badge").size() == badge + 1);
        pres.findViewById(R.id.pausa).performClick();
        pres.findViewById(R.id.pausa).performClick();
        posizione(44.50, 11.35);
        pres.findViewById(R.id.finegiornata).performClick();
        aspetta(() -> ricevuti("presenze").size() == presenze + 1);
        JsonObject p = ricevuti("presenze").get(presenze).getAsJsonObject();
        assertEquals("44.49", p.get("latInizio").getAsString());
        assertEquals("11.35", p.get("lngFine").getAsString());
        assertEquals("cantiere nord", p.get("note").getAsString());
        assertTrue(p.get("pausa").getAsString().matches("\\(\\d\\d:\\d\\d:\\d\\d->\\d\\d:\\d\\d:\\d\\d\\)"));
        JsonObject uscita = ricevuti("badge").get(ricevuti("badge").size() - 1).getAsJsonObject();
        assertEquals("acme-1", uscita.get("username").getAsString());
        assertEquals("1", uscita.get("uscita").getAsString());
        aspetta(() -> new DbPresenza(lista).selectAll().get(0).getTrasmesso() == 1L);
    }

    /** Presence screen opened from the day list, as the user reaches it. */
    private PresenzaList listaPresenze(Presenza... registrate) {
        Home home = home();
        sincronizza(home, 6);
        for (Presenza p : registrate) {
            new DbPresenza(home).insert(p);
        }
        home.findViewById(R.id.soloPresenza).performClick();
        return Robolectric.buildActivity(PresenzaList.class, avviata(home)).setup().get();
    }

    /** Picks an entry of the app's own menu dialog (the ImageButton imageMenuRosko). */
    private static void voce(android.app.Activity a, int posizione) {
        a.findViewById(R.id.imageMenuRosko).performClick();
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_custom_list_view);
        lv.performItemClick(null, posizione, posizione);
    }

    @Test
    public void j33_listaTrasmettePresenzeEApreLePagineWeb() {
        Presenza p = new Presenza();
        p.setEntrata(System.currentTimeMillis() - 3600000);
        p.setUscita(System.currentTimeMillis());
        p.setNote("");
        p.setSquadra("B");
        p.setDesc_lavori("disinfestazione");
        PresenzaList lista = listaPresenze(p);
        int badge = ricevuti("badge").size(), presenze = ricevuti("presenze").size();
        voce(lista, 1);
        aspetta(() -> ricevuti("presenze").size() == presenze + 1 && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !"Trasmissione in corso, attendere".equals(dialogo()));
        assertEquals(lista.getString(R.string.trasmavvenconsucc), dialogo());
        assertEquals("B", ricevuti("presenze").get(presenze).getAsJsonObject().get("squadra").getAsString());
        assertEquals(badge + 2, ricevuti("badge").size());
        int[] bottoni = {R.id.inviaAllegati, R.id.permessiFerie, R.id.documenti, R.id.presenzeTrasmesse};
        String[] pagine = {"allegati_presenze_mobile.seam", "lista_permessi_mobile.seam", "mobile/DocumentiDipMobile.seam",
                "lista_presenze_mobile.seam"};
        Intent ultima = null;
        for (int i = 0; i < 4; i++) {
            lista.findViewById(bottoni[i]).performClick();
            ultima = avviata(lista);
            assertEquals(pagine[i], ultima.getStringExtra("pagina"));
        }
        CreaQuestionario web = Robolectric.buildActivity(CreaQuestionario.class, ultima).setup().get();
        WebView wv = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith(":" + server.port()
                + "/ByronWeb/loginFromMobile.seam?um=acme-1&pdw=bianchi1&pagina=lista_presenze_mobile.seam"));
    }

    @Test
    public void j33_resetCancellaLaPresenzaELaNuovaEntrataVieneSalvata() {
        PresenzaList lista = listaPresenze();
        posizione(44.49, 11.34);
        lista.findViewById(R.id.timbra).performClick();
        PresenzeActivity pres = Robolectric.buildActivity(PresenzeActivity.class, avviata(lista)).setup().get();
        pres.findViewById(R.id.iniziogiornata).performClick();
        assertEquals(CicloGps.class.getName(), shadowOf(pres).getNextStartedService().getComponent().getClassName());
        pres.onBackPressed();
        assertEquals("stop", shadowOf(pres).getNextStartedService().getAction());
        lista.findViewById(R.id.timbra).performClick();
        pres = Robolectric.buildActivity(PresenzeActivity.class, avviata(lista)).setup().get();
        pres.findViewById(R.id.reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, new DbPresenza(pres).selectAll().size());
        pres.findViewById(R.id.iniziogiornata).performClick();
        assertEquals(1, new DbPresenza(pres).selectAll().size());
        assertEquals(44.49, new DbPresenza(pres).selectAll().get(0).getLatEntrata(), 0.0001);
    }

    @Test
    public void j34_automezzoTrackGpsSalvaEInviaLePosizioni() {
        Home home = home();
        sincronizza(home, 6);
        posizione(44.49, 11.34);
        home.findViewById(R.id.imageButtonStaff).performClick();
        PresenzeAutomezzoActivity auto = Robolectric.buildActivity(PresenzeAutomezzoActivity.class, avviata(home)).setup().get();
        auto.findViewById(R.id.automezzi).performClick();
        ConfiguraAutomezzoActivity conf = Robolectric.buildActivity(ConfiguraAutomezzoActivity.class, avviata(auto)).setup().get();
        ((android.view.ViewGroup) conf.findViewById(R.id.listaautomezzi)).getChildAt(1).performClick();
        conf.findViewById(R.id.salva).performClick();
        auto = Robolectric.buildActivity(PresenzeAutomezzoActivity.class, avviata(conf)).setup().get();
        assertTrue(((TextView) auto.findViewById(R.id.automezzotxt)).getText().toString().startsWith("1502"));
        auto.findViewById(R.id.gps).performClick();
        TrackGpsActivity track = Robolectric.buildActivity(TrackGpsActivity.class, avviata(auto)).setup().get();
        int inviate = ricevuti("posizioniGps").size();
        track.findViewById(R.id.azione).performClick();
        Intent avvio = shadowOf(track).getNextStartedService();
        assertEquals(TrackGps.class.getName(), avvio.getComponent().getClassName());
        ServiceController<TrackGps> servizio = Robolectric.buildService(TrackGps.class, avvio).create().startCommand(0, 1);
        aspetta(() -> ricevuti("posizioniGps").size() == inviate + 1);
        posizione(44.50, 11.35);
        aspetta(() -> ricevuti("posizioniGps").size() == inviate + 2);
        JsonObject p = ricevuti("posizioniGps").get(inviate + 1).getAsJsonObject();
        assertEquals("44.5", p.get("lat").getAsString());
        assertEquals("1502", p.get("automezzoId").getAsString());
        assertEquals("acme-1", p.get("username").getAsString());
        aspetta(() -> ((TextView) track.findViewById(R.id.totrasmit)).getText().toString().endsWith(": 0"));
        track.findViewById(R.id.azione).performClick();
        assertTrue(track.isFinishing());
        shadowOf(track).getNextStartedService();
        servizio.withIntent(shadowOf(track).getNextStartedService()).startCommand(0, 2).destroy();
        assertEquals(2, new DbPosizioneGps(track).selectAll().size());
    }

    private static PosizioneGps punto(double lat, String citta, String via, long trasmesso) {
        PosizioneGps g = new PosizioneGps();
        g.setAutomezzoId(1501L);
        g.setAzId(1L);
        g.setLatitudine(lat);
        g.setLongitudite(11.3);
        g.setData(System.currentTimeMillis() + (long) (lat * 1000));
        g.setImei("a1b2c3d4e5f60718");
        g.setSpeed(0.0);
        g.setCitta(citta);
        g.setVia(via);
        g.setCap("40033");
        g.setDirezione("90.0");
        g.setTrasmesso(trasmesso);
        return g;
    }

    @Test
    public void j34_trasmissioneReinviaSoloLePosizioniInAttesa() {
        Home home = home();
        sincronizza(home, 6);
        DbPosizioneGps db = new DbPosizioneGps(home);
        db.insert(punto(44.1, "Casalecchio di Reno", "Via Porrettana 5/A", 0));
        db.insert(punto(44.2, "Bologna", "Via Emilia", 0));
        db.insert(punto(44.3, "Bologna", "Via Roma", 1));
        TrackGpsActivity track = Robolectric.buildActivity(TrackGpsActivity.class).setup().get();
        assertTrue(((TextView) track.findViewById(R.id.totrasmit)).getText().toString().endsWith(": 2"));
        int inviate = ricevuti("posizioniGps").size();
        track.findViewById(R.id.trasmissione).performClick();
        aspetta(() -> track.getString(R.string.trasmavvenconsucc).equals(dialogo()));
        assertEquals(inviate + 2, ricevuti("posizioniGps").size());
        JsonObject p = ricevuti("posizioniGps").get(inviate + 1).getAsJsonObject();
        assertEquals("Casalecchio di Reno", p.get("citta").getAsString());
        assertEquals("Via Porrettana 5_A", p.get("via").getAsString());
        assertEquals(0, db.selectAllAutomezzoPienoNonTrasmesseNoVisita().size());
    }

    /** A host-side fake of a Google Maps interface: answers each call with risposta (default values for primitives). */
    @SuppressWarnings("unchecked")
    private static <T> T finto(Class<T> tipo, java.util.function.BiFunction<java.lang.reflect.Method, Object[], Object> risposta) {
        return (T) java.lang.reflect.Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] {tipo}, (o, m, a) -> {
            Object r = risposta.apply(m, a);
            if (r == null && m.getReturnType() == boolean.class) return false;
            if (r == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class) return 0;
            return r;
        });
    }

    @Test
    public void j35_mappaUnMarkerPerPostazioneConCoordinate() throws Exception {
        Home home = home();
        sincronizza(home, 6);
        MapActivity mappa = Robolectric.buildActivity(MapActivity.class,
                new Intent(home, MapActivity.class).putExtra("sitoId", 201L)).setup().get();
        assertNotNull(mappa.getSupportFragmentManager().findFragmentById(R.id.map));
        // Google Maps cannot run here: the map the fragment would hand over is a fake that records the calls
        List<MarkerOptions> marker = new ArrayList<>();
        List<Object> camera = new ArrayList<>();
        zzi[] finestra = new zzi[1];
        CameraUpdateFactory.zza(finto(ICameraUpdateFactoryDelegate.class, (m, a) -> ObjectWrapper.wrap(a[0])));
        mappa.onMapReady(new GoogleMap(finto(IGoogleMapDelegate.class, (m, a) -> {
            if (m.getName().equals("addMarker")) marker.add((MarkerOptions) a[0]);
            if (m.getName().equals("moveCamera")) camera.add(ObjectWrapper.unwrap((IObjectWrapper) a[0]));
            if (m.getName().equals("setInfoWindowAdapter")) finestra[0] = (zzi) a[0];
            return null;
        })));
        assertEquals(4, marker.size());
        MarkerOptions m402 = marker.stream().filter(m -> m.getSnippet().equals("402")).findFirst().get();
        assertEquals("Erogatore per roditori", m402.getTitle());
        assertEquals(44.49493, m402.getPosition().latitude, 1e-6);
        assertEquals(marker.get(3).getPosition(), camera.get(3));
        View v = finestra(finestra[0], "403");
        assertEquals("Trappola a cattura multipla", ((TextView) v.findViewById(R.id.attr_riga1)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.attr_riga3bis)).getText().toString().contains("Pos: Sotto lo scaffale"));
        // the next marker tapped shows its own placement only
        String testo = ((TextView) finestra(finestra[0], "401").findViewById(R.id.attr_riga3bis)).getText().toString();
        assertTrue(testo, testo.contains("Pos: Angolo frigorifero") && !testo.contains("scaffale"));
    }

    /** The info window the map would show for a tap on the marker with that snippet. */
    private static View finestra(zzi adattatore, String snippet) throws Exception {
        zzx tocco = finto(zzx.class, (m, a) -> m.getReturnType() == String.class ? snippet : null);
        View v = (View) ObjectWrapper.unwrap(adattatore.zzc(tocco));
        return v != null ? v : (View) ObjectWrapper.unwrap(adattatore.zzb(tocco));
    }

    /** Picks entry n of the dialog menu on screen (the app's own CustomMenuEntry list). */
    private static void voceDialogo(int posizione) {
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_custom_list_view);
        lv.performItemClick(null, posizione, posizione);
    }

    @Test
    public void j36_movimentoMagazzinoPerRicercaEBarcodeInviato() {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.utilitaTR).performClick();
        voceDialogo(1);
        MovMagazzino mov = Robolectric.buildActivity(MovMagazzino.class, avviata(home)).setup().get();
        mov.findViewById(R.id.txtData).performClick();
        ((android.widget.DatePicker) mov.findViewById(R.id.calendario)).updateDate(2026, 11, 21);
        assertEquals("21/12/2026", ((TextView) mov.findViewById(R.id.txtData)).getText().toString());
        ((android.widget.Spinner) mov.findViewById(R.id.automezzoA)).setSelection(1);
        // item 1: typed and picked from the suggestions
        mov.findViewById(R.id.scarica).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.AutoCompleteTextView cerca = d.findViewById(R.id.autoComplete);
        cerca.setText("gel");
        aspetta(() -> cerca.getAdapter().getCount() == 1);
        cerca.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) d.findViewById(R.id.qty)).setText("2.5");
        d.findViewById(R.id.scarica).performClick();
        // item 2: scanned
        mov.findViewById(R.id.scarica).performClick();
        android.app.AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
        d2.findViewById(R.id.qrcode).performClick();
        Intent scan = shadowOf(mov).getNextStartedActivityForResult().intent;
        assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(mov).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra(QrScanner.SCAN_RESULT, "8000000000602").putExtra(QrScanner.SCAN_RESULT_FORMAT, "EAN_13"));
        ((EditText) d2.findViewById(R.id.qty)).setText("3");
        d2.findViewById(R.id.scarica).performClick();
        assertEquals(2, ((ListView) mov.findViewById(R.id.prodottiLv)).getAdapter().getCount());
        int inviati = ricevuti("movimentiMagazzino").size();
        mov.findViewById(R.id.salva).performClick();
        aspetta(() -> "Trasmissione effettuata con successo".equals(dialogo()));
        JsonObject m = ricevuti("movimentiMagazzino").get(inviati).getAsJsonObject().getAsJsonObject("movimento");
        assertEquals(0, m.get("tipo").getAsInt());
        assertEquals(1601, m.get("da_magazzino").getAsLong());
        assertEquals(1502, m.get("a_automezzo").getAsLong());
        JsonArray righe = m.getAsJsonArray("prodotti");
        assertEquals(653, righe.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(2.5, righe.get(0).getAsJsonObject().get("quantita").getAsDouble(), 0);
        assertEquals(602, righe.get(1).getAsJsonObject().get("id").getAsLong());
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(m.get("dataCarico").getAsLong());
        assertEquals(21, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Picks in the spinner the item with that description. */
    private static void scegli(android.widget.Spinner sp, String descrizione) {
        for (int i = 0; i < sp.getCount(); i++) {
            if (((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString().contains(descrizione)) {
                sp.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(descrizione + " non in elenco");
    }

    @Test
    public void j37_venditaConDueRigheIvaTotaleETrasmissione() {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = Robolectric.buildActivity(ListaClienti.class, avviata(home)).setup().get();
        ListView lc = clienti.getListView();
        lc.performItemClick(null, 0, lc.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SelezionaSitoPre siti = Robolectric.buildActivity(SelezionaSitoPre.class, avviata(clienti)).setup().get();
        siti.getListView().performItemClick(null, 0, siti.getListView().getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        VenditaList lista = Robolectric.buildActivity(VenditaList.class, avviata(siti)).setup().get();
        voce(lista, 0);
        org.robolectric.android.controller.ActivityController<VenditaHome> ctrl =
                Robolectric.buildActivity(VenditaHome.class, avviata(lista)).setup();
        VenditaHome vendita = ctrl.get();
        assertEquals("Panificio Bianchi S.r.l.", ((TextView) vendita.findViewById(R.id.clienteText)).getText().toString());
        vendita.findViewById(R.id.aggiungiProdotto).performClick();
        VenditaProdottoHome riga = Robolectric.buildActivity(VenditaProdottoHome.class, avviata(vendita)).setup().get();
        scegli(riga.findViewById(R.id.spinnerProdotto), "Gel insetticida");
        assertEquals("18.0", ((EditText) riga.findViewById(R.id.editPrezzo)).getText().toString());
        ((EditText) riga.findViewById(R.id.editQuantita)).setText("2");
        riga.findViewById(R.id.scarica).performClick();
        scegli(riga.findViewById(R.id.spinnerProdotto), "Erogatore");
        scegli(riga.getSpinnerAliquota(), "10");
        ((EditText) riga.findViewById(R.id.editQuantita)).setText("3");
        riga.findViewById(R.id.scarica).performClick();
        riga.findViewById(R.id.uscita).performClick();
        ctrl.pause().resume();
        assertEquals(2, ((ListView) vendita.findViewById(R.id.listaProdotti)).getAdapter().getCount());
        // 2 x 18 + 22% = 43.92 ; 3 x 15 + 10% = 49.50
        assertTrue(((TextView) vendita.findViewById(R.id.totaleText)).getText().toString()
                .endsWith(new java.text.DecimalFormat("0.00").format(93.42)));
        int inviate = ricevuti("vendite").size();
        voce(vendita, 0);
        aspetta(() -> ricevuti("vendite").size() == inviate + 1);
        JsonObject v = ricevuti("vendite").get(inviate).getAsJsonObject().getAsJsonObject("vendita");
        assertEquals(202, v.get("sitoId").getAsLong());
        JsonArray righe = v.getAsJsonArray("listaVenditaProdotto");
        assertEquals(653, righe.get(0).getAsJsonObject().get("beneId").getAsLong());
        assertEquals(902, righe.get(1).getAsJsonObject().get("ivaId").getAsLong());
        aspetta(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("righe: 2"));
    }

    @Test
    public void j38_schedaDiSicurezzaCercataEApertaDalServer() throws Exception {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.schedets).performClick();
        ProdottiList schede = Robolectric.buildActivity(ProdottiList.class, avviata(home)).setup().get();
        assertEquals(3, schede.getListAdapter().getCount());
        ((EditText) schede.findViewById(R.id.ricercaSS)).setText("gel");
        schede.findViewById(R.id.cerca).performClick();
        assertEquals(1, schede.getListAdapter().getCount());
        View riga = schede.getListAdapter().getView(0, null, schede.getListView());
        riga.findViewById(R.id.schedaSicurezza).performClick();
        Intent pdf = avviata(schede);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // the viewer would read it through the FileProvider: the file behind the URI, in the cache
        java.io.File file = new java.io.File(schede.getCacheDir(), pdf.getData().getLastPathSegment());
        String testo = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(testo.startsWith("%PDF"));
        assertTrue(testo.contains("sds_653.pdf"));
        // equipment, through the radio button: its technical sheet
        schede.findViewById(R.id.radioAttrezzature).performClick();
        ((EditText) schede.findViewById(R.id.ricercaSS)).setText("trappola");
        schede.findViewById(R.id.cerca).performClick();
        schede.getListAdapter().getView(0, null, schede.getListView()).findViewById(R.id.schedaTecnica).performClick();
        Intent pdf2 = avviata(schede);
        java.io.File file2 = new java.io.File(schede.getCacheDir(), pdf2.getData().getLastPathSegment());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file2.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1).contains("st_602.pdf"));
    }
}
