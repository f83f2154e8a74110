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
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.codebase.byron.mobile.database.DbPresenza;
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
    public void urlComeAndroid() throws Exception {
        UrlComeAndroid.installa();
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
        pres.onBackPressed();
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
}
