package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import com.zebra.android.devdemo.discovery.BluetoothDiscovery;

import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.attrezzature.AttrezzatureHomeActivity;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.Manutenzione;

/** Area F: Bluetooth printing, server web pages, camera photos, barcode scan. */
@RunWith(RobolectricTestRunner.class)
public class StampaWebTest extends ByronTest {

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The printer at the far end of Robolectric's RFCOMM socket: keeps the bytes that reach it and
     * answers the queries the drivers wait for (ESC v, DLE EOT 1, GS r 1, GS ( H, Zebra getvar).
     */
    static final class Stampante extends Thread {
        private final ByteArrayOutputStream ricevuti = new ByteArrayOutputStream();
        private final ShadowBluetoothSocket socket;

        Stampante(BluetoothDevice device) throws IOException {
            ShadowBluetoothDevice.reset(); // a new socket for each connection
            socket = shadowOf(device.createRfcommSocketToServiceRecord(SPP));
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
                    String tutto;
                    synchronized (ricevuti) { ricevuti.write(buf, 0, n); tutto = testo(); }
                    byte[] risposta = risposta(tutto);
                    if (risposta != null) socket.getInputStreamFeeder().write(risposta);
                }
            } catch (IOException | InterruptedException e) {
                // the test is over
            }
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
            synchronized (ricevuti) { return new String(ricevuti.toByteArray(), StandardCharsets.ISO_8859_1); }
        }
    }

    private static BluetoothDevice stampante(String mac, String nome) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(nome);
        return d;
    }

    /** A monitoring record on the placement in this visit (threshold 1 counts as regular). */
    private static void monitoraggio(android.content.Context ctx, long dotazione, String soglia, long visita) {
        Manutenzione m = new Manutenzione();
        Azione a = new Azione();
        a.setId(7L);
        m.setAzione(a);
        m.setDotazioneBeneClienteSito(new DbDotazioneBeneClienteSito(ctx).selectById(dotazione));
        m.setPercentuale_monit(soglia);
        new DBManutenzioni(ctx).insert(m, visita);
    }

    /**
     * The visit of site 201 opened from today's appointment 501, stored as VistaActivity stores it
     * (with a monitoring record per placement 401 and 404), then its non-regular report screen.
     */
    private static DotazioniNonRegolari visitaDiOggi() {
        Home home = home();
        sincronizza(home, 6);
        Visita v = new Visita();
        v.setSito(new DbSiti(home).selectById(201L));
        v.setClienteFornitore(new DBClienti(home).selectById(101L));
        v.setData(new Date());
        v.getDotazioneServizioClienteSito().add(new DbDotazioneServiziClienteSito(home).selectById(501L));
        long id = new DbVisite(home).insert(v);
        // the placement's screen, where the technician records the monitoring (area D)
        Robolectric.buildActivity(AttrezzatureHomeActivity.class, new Intent(home, AttrezzatureHomeActivity.class)
                .putExtra("idDotazione", 401L).putExtra("visitaId", id)).setup();
        monitoraggio(home, 401L, "sogliaConsumo3", id);
        monitoraggio(home, 404L, "sogliaConsumo1", id);
        Intent i = new Intent(home, DotazioniNonRegolari.class).putExtra("visitaId", id).putExtra("sitoId", 201L);
        return Robolectric.buildActivity(DotazioniNonRegolari.class, i).setup().get();
    }

    @Test
    public void j39_sceltaStampanteEStampeSuOgniTipo() throws Exception {
        DotazioniNonRegolari report = visitaDiOggi();
        shadowOf(report).clickMenuItem(R.id.menu_stampa);
        PrintBluetooth stampa = Robolectric.buildActivity(PrintBluetooth.class, avviata(report)).setup().get();

        BluetoothDevice mpt = stampante("00:02:5B:B2:00:01", "MPT-III");
        BluetoothDevice mtp = stampante("66:02:5B:00:00:02", "MTP-3");
        BluetoothDevice zebra = stampante("AC:3F:A4:00:00:03", "ZQ520");
        Set<BluetoothDevice> associati = new LinkedHashSet<>();
        associati.add(mpt);
        associati.add(mtp);
        associati.add(zebra);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(associati);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        BluetoothDevice[] tipi = {mpt, mtp, zebra};
        for (BluetoothDevice d : tipi) {
            // pick the printer from the paired list
            stampa.discovery(null);
            Intent cerca = avviata(stampa);
            BluetoothDiscovery scelta = Robolectric.buildActivity(BluetoothDiscovery.class, cerca).setup().get();
            ListView lista = trovaLista(scelta.getWindow().getDecorView());
            int pos = d == mpt ? 0 : d == mtp ? 1 : 2;
            lista.performItemClick(null, pos, pos);
            shadowOf(stampa).receiveResult(cerca, shadowOf(scelta).getResultCode(), shadowOf(scelta).getResultIntent());
            String scelto = d.getAddress() + " (" + d.getName() + ")";
            assertEquals(scelto, ((TextView) stampa.findViewById(R.id.macInput)).getText().toString());

            int[] bottoni = {R.id.stampaVisita, R.id.stampaVisita2, R.id.stampaNonRegoalari};
            for (int b : bottoni) {
                Stampante p = new Stampante(d);
                stampa.findViewById(b).performClick();
                String atteso = b == R.id.stampaVisita ? "Firma cliente"
                        : b == R.id.stampaVisita2 ? "Cucina" : "Consumo 50%";
                String fine = d == mpt ? "\u001b3\u0000" : d == mtp ? "\u001d(H" : "PRINT\r\n";
                try { aspetta(() -> p.testo().contains(atteso) && p.testo().contains(fine)); }
                catch (AssertionError e) { throw new AssertionError(d.getName() + " " + b + ": " + p.testo().replaceAll("[^ -~\n]", "."), e); }
                String t = p.testo();
                p.interrupt();
                assertTrue(t, t.contains("Acme Disinfestazioni S.r.l."));
                if (b == R.id.stampaVisita) assertTrue(t, t.contains("Derattizzazione - monitoraggio"));
                if (b == R.id.stampaVisita2) assertTrue(t, t.contains("Erogatore per"));
                if (b == R.id.stampaNonRegoalari) assertTrue(t, !t.contains("Consumo 0%"));
                if (d == mpt && b == R.id.stampaVisita) {
                    // company line bold and centred (ESC ! 08, ESC a 1); CRLF(3) gives three line feeds
                    assertTrue(t, t.contains("\u001b!\u0008\u001ba\u0001\u001b3\u0014Acme Disinfestazioni S.r.l.\n"));
                    assertTrue(t, t.contains("(Ristorante Da Mario S.n.c.)\n\n\n\n\u001b@"));
                }
            }
            aspetta(() -> scelto.startsWith(prefsStampante()));
        }
    }

    private static String prefsStampante() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(ConnectionScreen.PREFS_NAME, 0).getString(ConnectionScreen.bluetoothAddressKey, "-");
    }

    private static ListView trovaLista(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = trovaLista(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
