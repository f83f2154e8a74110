package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.OpenHelper;

/** Area A: login, settings, Home, download, transmit, messages, push, vehicle. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest extends ByronTest {

    @Test
    public void j1_loginSalvaDipendentiEApreHome() {
        LoginActivity login = accedi("acme-1", "bianchi1");
        Intent home = avviata(login);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("acme-1", prefs().getString("username", null));
        assertEquals("bianchi1", prefs().getString("pwdSync", null));
        OpenHelper.setDatabeseName("acme");
        DBDipendenti dipendenti = new DBDipendenti(login);
        assertNotNull(dipendenti.selectById(1L));
        assertNotNull(dipendenti.selectById(2L));
    }

    @Test
    public void j1_passwordErrataMostraIlDialogo() {
        accedi("acme-1", "sbagliata");
        aspetta(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialogo).getMessage().toString().contains("Password errat"));
        assertEquals(null, prefs().getString("username", null));
    }

    @Test
    public void j4_aggiornaScaricaAziendaClientiECataloghi() {
        Home home = home();
        sincronizza(home, 6);
        assertEquals(home.getString(R.string.aggiornamento_corretto), dialogo());
        assertEquals(2, new DBClienti(home).selectAll().size());
        assertEquals("Acme Disinfestazioni S.r.l.", new DBAzienda(home).selectAzienda().getRagione_sociale());
    }
}
