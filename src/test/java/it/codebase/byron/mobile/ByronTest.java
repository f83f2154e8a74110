package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import byronweb.ByronWebServer;
import it.codebase.byron.mobile.database.OpenHelper;

/**
 * Host side of the app's tests: the ByronWeb stand-in on loopback, the preferences pointing at it,
 * a connected network and the permissions a user grants; helpers that wait for the app's threads.
 */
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
    public void preparaHost() throws Exception {
        // each test is a new process: the app's static singletons start empty
        azzera(OpenHelper.class, "openHelper");
        azzera(UpdateActivity.class, "updateThread");
        azzera(UpdateActivity.class, "t");
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Context ctx = RuntimeEnvironment.getApplication();
        prefs().edit().putString("ip", "127.0.0.1").putString("porta", String.valueOf(server.port())).commit();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO);
        // a phone has its ANDROID_ID and encodes URLs as Android's HttpURLConnection does
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        UrlComeAndroid.installa();
    }

    private static void azzera(Class<?> classe, String campo) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks and threads run for real). */
    protected static void aspetta(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 20000;
        while (!condizione.getAsBoolean()) {
            if (System.currentTimeMillis() > fine) fail("condizione non raggiunta in 20 s");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen as the launcher opens it, with the given credentials typed and Accedi pressed. */
    protected static LoginActivity accedi(String username, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent avvio = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(LoginActivity.class.getName(), avvio.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, avvio).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logged in as employee 1 of the stand-in's company: the Home that the login opens. */
    protected static Home home() {
        return Robolectric.buildActivity(Home.class, avviata(accedi("acme-1", "bianchi1"))).setup().get();
    }

    /** Home's menu item Aggiorna (id 6) or Trasmetti (id 8): runs UpdateActivity until its closing dialog. */
    protected static UpdateActivity sincronizza(Home home, int voce) {
        shadowOf(home).clickMenuItem(voce);
        Intent intent = avviata(home);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        aspetta(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return update;
    }

    /** The message of the dialog on screen. */
    protected static String dialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent avviata(Activity activity) {
        Intent[] avviata = new Intent[1];
        aspetta(() -> (avviata[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return avviata[0];
    }
}
