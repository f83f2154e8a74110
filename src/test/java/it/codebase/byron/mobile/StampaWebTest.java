package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zebra.android.devdemo.discovery.BluetoothDiscovery;

import it.codebase.byron.mobile.attrezzature.AttrezzatureHomeActivity;
import it.codebase.byron.mobile.attrezzature.azioni.Monitoraggio;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.JavaScriptInterface;
import it.codebase.byron.mobile.entity.JavaScriptInterfaceCat;
import it.codebase.byron.mobile.entity.JavaScriptInterfaceContratto;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;

/** Area F: Bluetooth printing, server web pages, camera photos, barcode scan. */
@RunWith(RobolectricTestRunner.class)
public class StampaWebTest extends ByronTest {

    /** The printer behind Robolectric's RFCOMM socket: keeps what it gets, answers the drivers' queries. */
    static final class Stampante extends Thread {
        private final StringBuffer ricevuti = new StringBuffer(); // bytes as ISO-8859-1 characters
        private final ShadowBluetoothSocket socket;

        Stampante(BluetoothDevice device) throws IOException {
            ShadowBluetoothDevice.reset(); // a new socket for each connection
            socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            try {
                while (!isInterrupted()) {
                    int n = Math.min(socket.getOutputStreamSink().available(), buf.length);
                    if (n == 0) { Thread.sleep(5); continue; }
                    n = socket.getOutputStreamSink().read(buf, 0, n);
                    ricevuti.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                    byte[] risposta = risposta(testo());
                    if (risposta != null) socket.getInputStreamFeeder().write(risposta);
                }
            } catch (IOException | InterruptedException e) { /* the test is over */ }
        }

        private static byte[] risposta(String s) {
            if (s.endsWith("\u001bv") || s.endsWith("\u001dr\u0001")) return new byte[] {0};
            if (s.endsWith("\u0010\u0004\u0001")) return new byte[] {0x12};
            if (s.endsWith("getvar \"appl.name\"\r\n")) return "\"SH V80.00\"".getBytes(StandardCharsets.ISO_8859_1);
            int i = s.length() - 11;
            if (i >= 0 && s.startsWith("\u001d(H\u0006\u000000", i))
                return (("7\"") + s.substring(i + 7) + "\u0000").getBytes(StandardCharsets.ISO_8859_1);
            return null;
        }

        String testo() {
            return ricevuti.toString();
        }
    }

    private static BluetoothDevice stampante(String mac, String nome) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(nome);
        return d;
    }

    /** A monitoring record on the placement in this visit (threshold 1 counts as regular). */
    private static void monitoraggio(Context ctx, long dotazione, String soglia, long visita) {
        Manutenzione m = new Manutenzione();
        m.setAzione(new Azione());
        m.getAzione().setId(8L);
        m.setDotazioneBeneClienteSito(new DbDotazioneBeneClienteSito(ctx).selectById(dotazione));
        m.setPercentuale_monit(soglia);
        new DBManutenzioni(ctx).insert(m, visita);
    }

    /** The visit of site 201 opened from today's appointment 501, stored as VistaActivity stores it. */
    private static long visitaDiOggi(Home home) {
        sincronizza(home, 6);
        Visita v = new Visita();
        v.setSito(new DbSiti(home).selectById(201L));
        v.setClienteFornitore(new DBClienti(home).selectById(101L));
        v.setData(new Date());
        v.getDotazioneServizioClienteSito().add(new DbDotazioneServiziClienteSito(home).selectById(501L));
        return new DbVisite(home).insert(v);
    }

    /** The placement's screen in the visit, where the technician records actions and photos. */
    private static AttrezzatureHomeActivity postazione(Home home, long dotazione, long visita) {
        return apri(AttrezzatureHomeActivity.class, new Intent(home, AttrezzatureHomeActivity.class)
                .putExtra("idDotazione", dotazione).putExtra("visitaId", visita));
    }

    /** Today's visit with a monitoring record on 401 (non-regular) and 404: its non-regular report prints it. */
    private static PrintBluetooth schermoStampa() {
        Home home = home();
        long id = visitaDiOggi(home);
        postazione(home, 401L, id);
        monitoraggio(home, 401L, "sogliaConsumo3", id);
        monitoraggio(home, 404L, "sogliaConsumo1", id);
        Intent i = new Intent(home, DotazioniNonRegolari.class).putExtra("visitaId", id).putExtra("sitoId", 201L);
        DotazioniNonRegolari report = apri(DotazioniNonRegolari.class, i);
        shadowOf(report).clickMenuItem(R.id.menu_stampa);
        return apri(PrintBluetooth.class, avviata(report));
    }

    @Test
    public void j39_sceltaStampanteEStampeSuOgniTipo() throws Exception {
        PrintBluetooth stampa = schermoStampa();
        List<BluetoothDevice> tipi = Arrays.asList(stampante("00:02:5B:B2:00:01", "MPT-III"),
                stampante("66:02:5B:00:00:02", "MTP-3"), stampante("AC:3F:A4:00:00:03", "ZQ520"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(tipi));
        String[] fine = {"\u001b3\u0000", "\u001d(H", "PRINT\r\n"}; // page end, ticket query, CPCL end
        for (int k = 0; k < 3; k++) {
            BluetoothDevice d = tipi.get(k);
            stampa.discovery(null); // pick the printer from the paired list
            Intent cerca = avviata(stampa);
            BluetoothDiscovery scelta = apri(BluetoothDiscovery.class, cerca);
            trova(scelta.getWindow().getDecorView(), ListView.class).performItemClick(null, k, k);
            shadowOf(stampa).receiveResult(cerca, shadowOf(scelta).getResultCode(), shadowOf(scelta).getResultIntent());
            String scelto = d.getAddress() + " (" + d.getName() + ")";
            assertEquals(scelto, ((TextView) stampa.findViewById(R.id.macInput)).getText().toString());
            // visit ticket, full ticket (sectors, equipment, records), non-regular list (record of 401 only)
            int[] bottoni = {R.id.stampaVisita, R.id.stampaVisita2, R.id.stampaNonRegoalari};
            String[] atteso = {"Derattizzazione - monitoraggio", "Erogatore per", "Consumo 50%"};
            for (int b = 0; b < 3; b++) {
                Stampante p = new Stampante(d);
                ShadowToast.reset();
                stampa.findViewById(bottoni[b]).performClick();
                String f = fine[k], a = atteso[b];
                aspetta(() -> p.testo().contains(a) && p.testo().contains(f));
                String t = p.testo();
                p.interrupt();
                assertTrue(t, t.contains("Acme Disinfestazioni S.r.l.") && t.contains("Ristorante Da Mario")
                        && t.contains("Consumo 0%") == (b == 1));
                if (k > 0) assertTrue(t, t.contains(k == 1 ? "PIVA: 01234567890" : "051 000000")); // company's VAT number, phone
                if (k == 1) aspetta(() -> "STAMPATO".equals(ShadowToast.getTextOfLatestToast())); // ticket confirmed
                if (k == 0 && b == 0) {
                    // company line bold and centred (ESC ! 08, ESC a 1); CRLF(3) gives three line feeds
                    assertTrue(t, t.contains("\u001b!\u0008\u001ba\u0001\u001b3\u0014Acme Disinfestazioni S.r.l.\n"));
                    assertTrue(t, t.contains("(Ristorante Da Mario S.n.c.)\n\n\n\n\u001b@"));
                }
            }
            aspetta(() -> scelto.startsWith(RuntimeEnvironment.getApplication().getSharedPreferences(
                    ConnectionScreen.PREFS_NAME, 0).getString(ConnectionScreen.bluetoothAddressKey, "-")));
        }
    }

    @Test
    public void mptFuoriDalPrefisso00025BStampaTramiteWorkThread() throws Exception {
        PrintBluetooth stampa = schermoStampa();
        BluetoothDevice d = stampante("66:55:44:33:22:11", "MPT-III");
        ((TextView) stampa.findViewById(R.id.macInput)).setText("66:55:44:33:22:11 (MPT-III)");
        Stampante p = new Stampante(d);
        stampa.findViewById(R.id.stampaVisita).performClick();
        // the library refuses the address: one ESC/POS write of the plain-text ticket instead
        aspetta(() -> p.testo().endsWith("\r\n\r\n\r\n"));
        assertTrue(p.testo().startsWith("\u001b@\u001c&\u001b9\u0001\n\nAcme Disinfestazioni S.r.l.\nVia dell'Industria 12"));
    }

    /** Robolectric's WebView with what postUrl sent (its own shadow keeps only loadUrl). */
    @Implements(WebView.class)
    public static class WebViewConPost extends ShadowWebView {
        String postUrl;
        String postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postUrl = url;
            postData = new String(data, StandardCharsets.UTF_8);
        }
    }

    private static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /** The page's JavaScript bridge, whose methods the page calls. */
    @SuppressWarnings("unchecked")
    private static <T> T ponte(WebView w) {
        return (T) shadowOf(w).getJavascriptInterface("JSInterface");
    }

    /** The scanner answering a code to the screen that started it. */
    private static void scansiona(Activity chi, String codice) {
        Intent scan = avviata(chi); // QrScanner
        shadowOf(chi).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codice)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    @Test
    @Config(shadows = WebViewConPost.class)
    public void j40_pagineWebDelServerEPonteJavaScript() throws Exception {
        String byron = "https://127.0.0.1:" + server.port() + "/ByronWeb/";
        // customer area: a "ref" user at the login opens the web area with its credentials
        LoginActivity login = accedi("ref101", "cliente1");
        StartWebView area = apri(StartWebView.class, avviata(login));
        assertEquals(byron + "AreaClientiMobile.seam?user=ref101&password=cliente1", url(area.getWebView()));
        JavaScriptInterface js = ponte(area.getWebView());
        js.barcode();
        scansiona(area, "A03C");
        assertEquals(byron + "AreaClientiMobile.seam?menu=storico&user=ref101&password=cliente1&barcode=A03C",
                url(area.getWebView()));
        js.pdf("/stampe/stampa_visita_da_mobile.seam?sitoId=201"); // a report the page links: the server's PDF opens
        Intent pdf = avviata(area);
        assertEquals("application/pdf", pdf.getType());
        try (InputStream in = area.getContentResolver().openInputStream(pdf.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
        js.jpeg("/seam/resource/rest/bene/1/1/fotoMisura"); // an image the page links: the viewer gets a readable URI
        Intent foto = avviata(area).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", foto.getType());
        assertEquals("content", foto.getData().getScheme());
        assertTrue((foto.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // employee pages behind the server login: Home > Utilita > Clienti/Contratti
        Home home = home();
        prefs().edit().remove("password").commit(); // "Ricorda password" not ticked: only pwdSync kept
        home.findViewById(R.id.utilitaTR).performClick();
        trova(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        WebViewLoginGenerico contratti = apri(WebViewLoginGenerico.class, avviata(home));
        WebViewConPost post = Shadow.extract(contratti.getWebView());
        assertEquals("http://127.0.0.1:" + server.port() + "/ByronWeb/loginFromMobile.seam", post.postUrl);
        assertEquals("um=acme-1&pdw=bianchi1&pagina=ContrattoListMobile.seam", post.postData);
        JavaScriptInterfaceContratto jsc = ponte(contratti.getWebView());
        jsc.onError("errore pagina"); // a page error is only logged
        jsc.apriQr();
        scansiona(contratti, "A048");
        assertTrue(url(contratti.getWebView()).startsWith("javascript:try{androidSearchJS('A048')}"));
        // the page asks for the customer's signature on contract 77, which is uploaded
        jsc.apriFirma("77");
        Intent firma = avviata(contratti);
        FirmaActivityContratto f = apri(FirmaActivityContratto.class, firma);
        f.findViewById(R.id.bottoneSalva).performClick();
        shadowOf(contratti).receiveResult(firma, shadowOf(f).getResultCode(), null);
        aspetta(() -> server.archivio().allegato("fotoContratti/77").length > 0);
        assertTrue(server.archivio().dati().toString().contains("\"idRiferimento\":\"77\""));

        // site visit history, CAT page and the guide
        StartWebViewStoricoVisiteWeb storico = apri(StartWebViewStoricoVisiteWeb.class,
                new Intent(home, StartWebViewStoricoVisiteWeb.class).putExtra("sitoId", "201"));
        String pagine = "http://127.0.0.1:" + server.port() + "/ByronWeb/";
        assertEquals(pagine + "mobile/VisiteForMobile.seam?sitoId=201", url(storico.getWebView()));
        StartWebViewCat cat = apri(StartWebViewCat.class, new Intent(home, StartWebViewCat.class));
        WebView wcat = cat.findViewById(R.id.web_view);
        assertEquals(pagine + "CatMobile.seam?aziendaId=184&menu=home", url(wcat));
        StampaWebTest.<JavaScriptInterfaceCat>ponte(wcat).squillo("Trappola 12: cattura");
        NotificationManager nm = (NotificationManager) cat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Trappola 12: cattura", shadowOf(shadowOf(nm).getNotification(112345)).getContentText());
        home.findViewById(R.id.guidaTR).performClick();
        GuidaActivity guida = apri(GuidaActivity.class, avviata(home));
        assertTrue(url(guida.findViewById(R.id.webGuida)).startsWith("https://docs.google.com/document/d/19LEk"));
    }

    /** A 640x480 picture as the camera hands it over, in JPEG. */
    private static byte[] fotoJpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The camera screen: its surface comes up, the shutter is pressed, the camera hands over the JPEG. */
    private static CameraActivity scatta(Intent intent) {
        CameraActivity c = apri(CameraActivity.class, intent);
        SurfaceView sv = c.findViewById(R.id.camerapreview);
        SurfaceHolder h = sv.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 0, 640, 480);
        }
        c.findViewById(R.id.takepicture).performClick();
        Camera camera = ReflectionHelpers.getField(c, "mCamera");
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(640, camera.getParameters().getPictureSize().width);
        c.jpegCallback.onPictureTaken(fotoJpeg(), camera);
        return c;
    }

    private static File fotoResa(CameraActivity c) {
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        File f = new File(shadowOf(c).getResultIntent().getStringExtra("result"));
        assertEquals(640, BitmapFactory.decodeFile(f.getPath()).getWidth());
        return f;
    }

    @Test
    public void j41_fotoPostazioneProofingTagGpsEScansioneConRitaglio() throws Exception {
        Home home = home();
        long id = visitaDiOggi(home);
        File byron = new File(home.getFilesDir(), "Byron");
        // placement photo from the placement's screen: the photo is kept and recorded in the visit
        AttrezzatureHomeActivity attr = postazione(home, 401L, id);
        attr.onClick(-2);
        Intent foto = avviata(attr);
        CameraActivity c = scatta(foto);
        assertEquals(new File(byron, "401-" + id + ".jpg"), fotoResa(c));
        shadowOf(attr).receiveResult(foto, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals("Scatto Foto", new DBManutenzioni(home).selectByDotazioneId(401L, id).get(0).getNote_azione());
        // proofing photo and GPS-tag photo, as DettaglioProofing and AcquisisciPosizioneVisita ask for them
        Intent camera = new Intent(home, CameraActivity.class);
        File proofing = fotoResa(scatta(new Intent(camera).putExtra("pestProofing", true)));
        Calendar oggi = Calendar.getInstance();
        String cartella = String.format("%02d-%02d-%d", oggi.get(Calendar.DAY_OF_MONTH), oggi.get(Calendar.MONTH) + 1, oggi.get(Calendar.YEAR));
        assertEquals(new File(new File(byron, "pestProofing"), cartella), proofing.getParentFile());
        File tag = fotoResa(scatta(new Intent(camera).putExtra("fromTagGps", true)));
        assertEquals(new File(home.getFilesDir(), "fotoTagGps"), tag.getParentFile());

        // Byron scan: the photo goes to the cropper, then the coverage goes to a monitoring record
        attr.byronScanner();
        CameraActivity scan = scatta(avviata(attr));
        Intent ritaglio = shadowOf(scan).getNextStartedActivityForResult().intent;
        CropImageActivity crop = apri(CropImageActivity.class, ritaglio);
        trova(crop.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(scan).receiveResult(ritaglio, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent monitoraggio = shadowOf(scan).getNextStartedActivity();
        assertEquals(Monitoraggio.class.getName(), monitoraggio.getComponent().getClassName());
        assertEquals(401L, monitoraggio.getLongExtra("dotazioneId", 0));
        assertEquals(id, monitoraggio.getLongExtra("visitaId", 0));
        assertEquals(8L, monitoraggio.getLongExtra("Azioneid", 0));
        // Robolectric's legacy graphics decode JPEG without its pixels: the coverage is checked below
        assertTrue(monitoraggio.getStringExtra("noteFromByronScan").matches("\\(Full: \\d+% - Free: \\d+%\\)"));
    }

    @Test
    public void byronScanContaScuriIPixelSottoLaSoglia() {
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class).get();
        Bitmap b = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 10; y++) b.setPixel(x, y, Color.rgb(108, 108, 108)); // grey 108, under 109: dark
        for (int y = 0; y < 10; y++) b.setPixel(10, y, Color.rgb(112, 112, 112)); // grey 112: light
        assertEquals("(Full: 25% - Free: 75%)", ReflectionHelpers.callInstanceMethod(c, "doGreyscale",
                ClassParameter.from(Bitmap.class, b), ClassParameter.from(boolean.class, true)));
    }

    /** A 640x480 NV21 preview frame (white) with the QR code of the text in its middle. */
    private static byte[] fotogramma(String testo) throws Exception {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        if (testo != null) {
            BitMatrix qr = new QRCodeWriter().encode(testo, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++)
                for (int x = 0; x < 240; x++)
                    if (qr.get(x, y)) nv21[(120 + y) * 640 + 200 + x] = 0;
        }
        return nv21;
    }

    @Test
    public void j42_scansioneDallaHomeApreLaPostazione() throws Exception {
        Home home = home();
        sincronizza(home, 6);
        shadowOf(home).clickMenuItem(7); // Barcode
        Intent scan = avviata(home);
        Camera.CameraInfo posteriore = new Camera.CameraInfo();
        posteriore.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        posteriore.orientation = 90;
        ShadowCamera.addCameraInfo(0, posteriore); // the phone's back camera
        QrScanner q = apri(QrScanner.class, scan);
        SurfaceView sv = q.findViewById(R.id.qrScannerAnteprima);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        Camera camera = ReflectionHelpers.getField(q, "camera");
        shadowOf(camera).invokePreviewCallback(fotogramma(null)); // nothing framed yet: it waits for the next frame
        assertTrue(!q.isFinishing());
        shadowOf(camera).invokePreviewCallback(fotogramma("A03C"));
        assertTrue(q.isFinishing());
        Intent letto = shadowOf(q).getResultIntent();
        assertEquals("A03C", letto.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", letto.getStringExtra("SCAN_RESULT_FORMAT"));
        // Home opens the visit of the placement's site, on that placement
        shadowOf(home).receiveResult(scan, shadowOf(q).getResultCode(), letto);
        Intent vista = avviata(home);
        assertEquals(VistaActivity.class.getName(), vista.getComponent().getClassName());
        assertEquals(201L, vista.getLongExtra("sitoId", 0));
        assertEquals(101L, vista.getLongExtra("selezionato", 0));
        assertEquals("A03C", vista.getStringExtra("barcode"));
    }

    private static <T extends Activity> T apri(Class<T> schermo, Intent intent) {
        return Robolectric.buildActivity(schermo, intent).setup().get();
    }

    /** The first view of the given kind in a view tree. */
    private static <T extends View> T trova(View v, Class<T> tipo) {
        if (tipo.isInstance(v)) return tipo.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = trova(((ViewGroup) v).getChildAt(i), tipo);
                if (t != null) return t;
            }
        }
        return null;
    }
}
