package it.codebase.byron.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowNetworkInfo;

import byronweb.ByronWebServer;

/** Host side of the app's tests: the ByronWeb stand-in on loopback, the preferences pointing at it, a connected network. */
public abstract class ByronTest {

    protected static ByronWebServer server;

    @BeforeClass
    public static void avviaServer() throws Exception {
        Path dati = Files.createTempFile("azienda", ".json");
        Files.copy(Paths.get("stubs/byronweb/azienda.json"), dati, StandardCopyOption.REPLACE_EXISTING);
        server = ByronWebServer.start(0, dati);
    }

    @AfterClass
    public static void fermaServer() {
        server.stop();
    }

    @Before
    public void preparaHost() {
        Context ctx = ApplicationProvider.getApplicationContext();
        puntaAlServer(ctx, server.port());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void puntaAlServer(Context ctx, int porta) {
        ctx.getSharedPreferences(LoginActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1").putString("porta", String.valueOf(porta)).commit();
    }
}
