/*
 * Robolectric tests that drive the app's start and sync screens from the outside: login, settings,
 * the Home screen, data download, visit transmission, messages, push notifications and vehicle
 * choice. Each test builds real activities, clicks their views or menu items, and follows the
 * intent a click started into the next activity with avviata. It then checks the outcome in shared
 * preferences, the local databases, files in app storage, dialogs, toasts, notifications and the
 * data archived by server. Visits are seeded by visitaAperta, sent by trasmettiChiudendo and read
 * back by ricevuta, so assertions on transmitted JSON rely on the rows and file names those
 * helpers write.
 */
package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbMessaggi;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.firebase.FirebaseHandleService;
import it.codebase.byron.mobile.util.FileChooser;

/** Area A: login, settings, Home, download, transmit, messages, push, vehicle. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest extends ByronTest {

    @Test
    public void j1_loginSalvaDipendentiEApreHome() {
        // A successful login must start Home, store the username and the sync password in
        // preferences, and save the downloaded employees locally.
        LoginActivity login = accedi("acme-1", "bianchi1");
        Intent home = avviata(login);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("acme-1", prefs().getString("username", null));
        assertEquals("bianchi1", prefs().getString("pwdSync", null));
        // The database name is set before DBDipendenti is built, because the lookups below are
        // expected to find the employees saved during login under that name.
        OpenHelper.setDatabeseName("acme");
        DBDipendenti dipendenti = new DBDipendenti(login);
        assertNotNull(dipendenti.selectById(1L));
        assertNotNull(dipendenti.selectById(2L));
    }

    @Test
    public void j1_passwordErrataMostraIlDialogo() {
        accedi("acme-1", "sbagliata");
        // ProgressDialog is a subclass of AlertDialog and may be the latest dialog while login is
        // still running, so the wait skips it and holds out for the real message dialog.
        aspetta(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialogo).getMessage().toString().contains("Password errat"));
        // A failed login must leave no username in preferences.
        assertEquals(null, prefs().getString("username", null));
    }

    @Test
    public void j4_aggiornaScaricaAziendaClientiECataloghi() {
        Home home = home();
        // Only the dialog text is checked after the sync, and then the rows it left in the client
        // and company tables.
        sincronizza(home, 6);
        assertEquals(home.getString(R.string.aggiornamento_corretto), dialogo());
        assertEquals(2, new DBClienti(home).selectAll().size());
        assertEquals("Acme Disinfestazioni S.r.l.", new DBAzienda(home).selectAzienda().getRagione_sociale());
        // password changed on the server: the update tells of the wrong password
        prefs().edit().putString("password", "bianchi2").commit();
        sincronizza(home, 6);
        // The message is compared as an exact literal, so any change to the server's wording
        // breaks this check.
        assertEquals("Username o password errors", dialogo());
    }

    @Test
    public void j2_configuraSalvaServerLinguaAvvisiEBackupRipristino() throws Exception {
        Home home = home();
        // Menu item 5 opens ConfiguraActivity, as the menu loop in the Home test also asserts; the
        // started intent is kept so the screen can be rebuilt and its result sent back.
        shadowOf(home).clickMenuItem(5);
        Intent apri = avviata(home);
        ConfiguraActivity conf = Robolectric.buildActivity(ConfiguraActivity.class, apri).setup().get();
        // The spaces around the address are deliberate: the stored "ip" value is expected trimmed.
        scrivi(conf, R.id.ip, " 127.0.0.1 ");
        ((CheckBox) conf.findViewById(R.id.checkBoxAvvisi)).setChecked(true);
        ((CheckBox) conf.findViewById(R.id.checkSuonoNotificaGps)).setChecked(true);
        ((CheckBox) conf.findViewById(R.id.autoAggiorna)).setChecked(false);
        ((Spinner) conf.findViewById(R.id.spinner_lang)).setSelection(1);
        for (int i = 0; i < 3; i++) conf.findViewById(R.id.versione).performLongClick();
        scrivi(conf, R.id.tempoStampa, "30");
        conf.findViewById(R.id.salva).performClick();
        // Saving finishes the screen, so later steps build a new ConfiguraActivity from the same
        // intent.
        assertTrue(conf.isFinishing());
        assertEquals("127.0.0.1", prefs().getString("ip", null));
        assertTrue(prefs().getBoolean("disattivaAvvisi", false) && prefs().getBoolean(ConfiguraActivity.checkSuonoNotificaGpsSP, false));
        assertFalse(prefs().getBoolean(ConfiguraActivity.autoAggiornaSp, true));
        assertEquals("30", prefs().getString("PRINTING_TIME", null));
        assertEquals("English", prefs().getString("locale", null));
        // Home applies the language only when it receives RESULT_OK for the settings intent; only
        // after that is the JVM default locale expected to be English.
        shadowOf(home).receiveResult(apri, Activity.RESULT_OK, null);
        assertEquals("en", Locale.getDefault().getLanguage());
        // the screen opened after the change (Home, as its changeLanguage reopens it) speaks English
        Home rifatta = Robolectric.buildActivity(Home.class, home.getIntent()).setup().get();
        assertEquals("Welcome back: Bianchi Mario", ((TextView) rifatta.findViewById(R.id.textOperatore)).getText().toString());
        assertEquals("Customers", ((TextView) ((LinearLayout) rifatta.findViewById(R.id.clientiRosko2)).getChildAt(1)).getText().toString());

        // backup of the user's database mailed through the FileProvider; restore of a file picked in FileChooser (admin)
        File db = new File(Environment.getDataDirectory(), "/data/it.codebase.byron.mobile/databases/acme-1_byron.db");
        FileUtils.writeStringToFile(db, "attuale", StandardCharsets.UTF_8);
        // byron_bck is seeded with an empty admin.txt and a copy whose content differs from the
        // live database, so a restore shows up as a change of content.
        File bck = new File(home.getFilesDir(), "byron_bck");
        FileUtils.writeStringToFile(new File(bck, "admin.txt"), "", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(bck, "byron-copia.db"), "copia", StandardCharsets.UTF_8);
        // The earlier screen finished on save, so a fresh one is needed before clicking the backup
        // buttons.
        conf = Robolectric.buildActivity(ConfiguraActivity.class, apri).setup().get();
        conf.findViewById(R.id.bck).performClick();
        // The started intent is a chooser, and the mail intent sits inside it under EXTRA_INTENT.
        Intent posta = avviata(conf).getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected URI is built as provider authority, then byron_bck, the version folder 1.0
        // and byron-1.0_ followed by the username: for acme-1 that gives
        // byron_bck/1.0/byron-1.0_acme-1.db.
        assertEquals(Uri.parse("content://it.codebase.byron.mobile/byron_bck/1.0/byron-1.0_acme-1.db"), posta.getParcelableExtra(Intent.EXTRA_STREAM));
        // The backup must be a byte copy of the live database, so its content is still "attuale".
        assertEquals("attuale", FileUtils.readFileToString(new File(bck, "1.0/byron-1.0_acme-1.db"), StandardCharsets.UTF_8));
        conf.findViewById(R.id.backupFile).performClick();
        Intent scegli = avviata(conf);
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, scegli).setup().get();
        ListView file = chooser.findViewById(R.id.listaFile);
        // The file is found by name rather than position, since the test does not fix the order of
        // the list.
        for (int i = 0; i < file.getCount(); i++) {
            if (file.getItemAtPosition(i).equals("byron-copia.db")) shadowOf(file).performItemClick(i);
        }
        // The chooser's result code and intent are returned to the settings screen, as if the user
        // had picked the file.
        shadowOf(conf).receiveResult(scegli, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // A restore replaces the live database content with the picked copy.
        assertEquals("copia", FileUtils.readFileToString(db, StandardCharsets.UTF_8));
        assertEquals("Ripristino Effettuato correttamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j2_cancellaTemporaneiEFirmeEAzzeraAggiornaSoloSenzaVisiteDaTrasmettere() throws Exception {
        // No login happens here; menu item 0 of the login screen yields the settings intent reused
        // below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(0);
        Intent apri = avviata(login);
        File tmp = new File(login.getFilesDir(), "ByronTMP/update.txt");
        File firma = new File(login.getFilesDir(), "Byron/firmedigitali/f.png");
        FileUtils.writeStringToFile(tmp, "x", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(firma, "x", StandardCharsets.UTF_8);
        // Each action clicks on its own freshly built settings screen from the same intent.
        Robolectric.buildActivity(ConfiguraActivity.class, apri).setup().get().findViewById(R.id.cancellaTmp).performClick();
        Robolectric.buildActivity(ConfiguraActivity.class, apri).setup().get().findViewById(R.id.cancellaFirme).performClick();
        // Whole folders must go: both ByronTMP and Byron/firmedigitali, not just the files inside
        // them.
        assertFalse(tmp.getParentFile().exists() || firma.getParentFile().exists());

        // home() logs in, but the reset is clicked on a settings screen built from the login
        // screen's intent.
        Home home = home();
        ConfiguraActivity conf = Robolectric.buildActivity(ConfiguraActivity.class, apri).setup().get();
        conf.findViewById(R.id.azzeraAggiorna).performClick();
        Intent aggiorna = avviata(conf);
        assertEquals(UpdateActivity.class.getName(), aggiorna.getComponent().getClassName());
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(aggiorna.getBooleanExtra("trasmetti", true));
        sincronizza(home, 6);
        visitaAperta(home, 201, 101, 501, 401);
        conf.findViewById(R.id.azzeraAggiorna).performClick();
        // Once a visit is open, the reset is refused with the untransmitted visit alert.
        assertTrue(dialogo().startsWith(home.getString(R.string.alert_visita_nn_trasmessa)));
        // A null next intent shows that the refused click launched nothing.
        assertNull(shadowOf(conf).getNextStartedActivity());
    }

    @Test
    public void j3_righeEMenuDellaHomeApronoLeLoroSchermateENascosteDaiPermessi() {
        Home home = home();
        sincronizza(home, 6);
        // righe and schermate are paired by index, so both arrays must keep the same length and
        // order.
        int[] righe = { R.id.clientiRosko2, R.id.serviziRosko1, R.id.visiteRosko1, R.id.barcodeRosko1, R.id.imageButtonStaff2,
                R.id.imageButtonStaff, R.id.soloPresenza, R.id.guidaTR, R.id.schedets, R.id.imageButtonScegliAutomezzo };
        Class<?>[] schermate = { ListaClienti.class, ElencoServiziNew.class, ListaVisiteGlobaleActivity.class, QrScanner.class,
                MessaggiNew.class, PresenzeAutomezzoActivity.class, PresenzaList.class, GuidaActivity.class, ProdottiList.class,
                ConfiguraAutomezzoActivity.class };
        for (int i = 0; i < righe.length; i++) {
            home.findViewById(righe[i]).performClick();
            assertEquals(schermate[i].getName(), avviata(home).getComponent().getClassName());
        }
        home.findViewById(R.id.utilitaTR).performClick();
        ListView utilita = home.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        // Entry 1 opens MovMagazzino and carries no "pagina" extra, so its expected page is null;
        // the other entries open WebViewLoginGenerico with the page listed.
        String[] pagine = { "ContrattoListMobile.seam", null, "ByronCheckListMobile.seam", "allegati_presenze_mobile.seam" };
        for (int i = 0; i < pagine.length; i++) {
            shadowOf(utilita).performItemClick(i);
            Intent pagina = avviata(home);
            assertEquals((i == 1 ? MovMagazzino.class : WebViewLoginGenerico.class).getName(), pagina.getComponent().getClassName());
            assertEquals(pagine[i], pagina.getStringExtra("pagina"));
        }
        // The four parameters set the three block flags to 1 for the employee whose id is 1.
        OpenHelper.getOpenHelper(home).getWritableDatabase().execSQL("update dipendenti set bloccaVisualizzazioneRubricaMobileInt=?, "
                + "bloccaVisualizzazioneMessaggiMobileInt=?, bloccaVisualizzazioneUtilitaMobileInt=? where id=?", new Object[] { 1, 1, 1, 1 });
        // A new Home reads the changed flags; the old Home instance still shows every row.
        Home nascosta = Robolectric.buildActivity(Home.class, home.getIntent()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // new company message
        assertEquals(MessaggiActivity.class.getName(), avviata(nascosta).getComponent().getClassName());
        // schedets is in the loop as a control: it must stay visible while the blocked rows are
        // GONE.
        for (int riga : new int[] { R.id.clientiRosko2, R.id.imageButtonStaff2, R.id.utilitaTR, R.id.schedets }) {
            assertEquals(riga == R.id.schedets ? View.VISIBLE : View.GONE, nascosta.findViewById(riga).getVisibility());
        }
        // voci and aperte are paired by index; a null class means the item opens a web page,
        // checked by its data URI instead of a component.
        int[] voci = { 7, 5, 10, 4 };
        Class<?>[] aperte = { QrScanner.class, ConfiguraActivity.class, null, LoginActivity.class };
        for (int i = 0; i < voci.length; i++) {
            shadowOf(home).clickMenuItem(voci[i]);
            Intent aperta = avviata(home);
            if (aperte[i] == null) assertEquals(Uri.parse("https://www.example/privacy-policy/"), aperta.getData());
            else assertEquals(aperte[i].getName(), aperta.getComponent().getClassName());
        }
        // The last item opens the login screen, removes the stored password and finishes Home.
        assertNull(prefs().getString("password", null));
        assertTrue(home.isFinishing());
    }

    @Test
    public void j3_primoAvvioCopiaLeCartelleEsterneEAvvisaDiUnaVersioneNuova() throws Exception {
        // A signature is placed in external storage so the first start has something to copy
        // inside the app.
        File esterna = new File(Environment.getExternalStorageDirectory(), "Byron/firmedigitali/vecchia.png");
        FileUtils.writeStringToFile(esterna, "firma", StandardCharsets.UTF_8);
        Home home = home();
        // The check waits for copiato.txt in internal files before looking for the copied
        // signature.
        aspetta(() -> new File(home.getFilesDir(), "copiato.txt").exists());
        assertTrue(new File(home.getFilesDir(), "Byron/firmedigitali/vecchia.png").exists());
        AlertDialog prima = ShadowAlertDialog.getLatestAlertDialog();
        home.apriBox("14");
        // Identity with == shows that apriBox("14") showed no new dialog.
        assertTrue(prima == ShadowAlertDialog.getLatestAlertDialog());
        home.apriBox("15");
        // With "15" the new-version alert is expected.
        assertEquals(home.getString(R.string.aggiornaApp), dialogo());
    }

    @Test
    public void j5_trasmettiChiudeLaVisitaELaInviaConRilieviFotoEFirma() throws Exception {
        Home home = home();
        sincronizza(home, 6);
        // Two visits at different sites, appointments and placements, so each is checked by its
        // own UUIDMobile.
        Visita v = visitaAperta(home, 201, 101, 501, 401);
        Visita altra = visitaAperta(home, 202, 102, 504, 405);
        trasmettiChiudendo(home);
        // The dialog starts with the number of visits sent, here 2.
        assertEquals("2 " + home.getString(R.string.vistetrasmesse), dialogo());
        assertEquals(202L, ricevuta(altra.getUUIDMobile()).get("sitoId").getAsLong());
        JsonObject ricevuta = ricevuta(v.getUUIDMobile());
        assertEquals(201L, ricevuta.get("sitoId").getAsLong());
        assertEquals("acme-1", ricevuta.getAsJsonObject("parti").get("username").getAsString());
        JsonObject rilievo = ricevuta.getAsJsonArray("manutenzioni").get(0).getAsJsonObject();
        assertEquals(401L, rilievo.getAsJsonObject("dotazioneBeneClienteSito").get("id").getAsLong());
        // The action with id 8, set by visitaAperta, arrives with tipo_azione "monitoraggio".
        assertEquals("monitoraggio", rilievo.getAsJsonObject("azione").get("tipo_azione").getAsString());
        // The appointment that visitaAperta attached travels inside the visit's
        // dotazioneServizioClienteSito array.
        assertEquals(501L, ricevuta.getAsJsonObject("visita").getAsJsonArray("dotazioneServizioClienteSito")
                .get(0).getAsJsonObject().get("id").getAsLong());
        String file = ricevuta.getAsJsonArray("file").toString();
        // The names follow visitaAperta: the photo is placement id, a dash and the visit id (401-
        // then the id, .jpg), and the signature is getNameFirma plus .png.
        assertTrue(file.contains("401-" + v.getId() + ".jpg") && file.contains(v.getNameFirma() + ".png"));
        // After a successful send no visit is left waiting for transmission.
        assertTrue(new DbVisite(home).selectDaTrasmettere(true).isEmpty());
        // Closing the visit links appointment 501 to it in the local table.
        assertEquals(v.getId(), new DbDotazioneServiziClienteSito(home).selectById(501L).getVisita_id());
        // The duration comes from the start time: the visit began 30 × 60000 ms ago, that is 30
        // minutes, so "30" is stored.
        assertEquals("30", new DbVisite(home).selectById(v.getId()).getDurata_in_minuti());
    }

    @Test
    public void j6_messaggiScaricatiLettiERispostiAUnCollega() {
        prefs().edit().putBoolean("ricorda", false).commit(); // "Ricorda password" not ticked
        // Another user's login, whose unread message drives the counter and the notification.
        Home home = homeDi("acme-2", "verdi2");
        TextView conta = home.findViewById(R.id.TextViewStaff222);
        aspetta(() -> conta.getText().toString().equals("MESSAGGI (1)"));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The unread-messages notification is posted with id 1.
        Notification avviso = shadowOf(nm).getNotification(1);
        assertEquals("Hai 1 messaggi da leggere", shadowOf(avviso).getContentText());
        // The notification's channel must exist in the manager.
        assertNotNull(nm.getNotificationChannel(avviso.getChannelId()));
        assertEquals(MessaggiNew.class.getName(), shadowOf(avviso.contentIntent).getSavedIntent().getComponent().getClassName());
        sincronizza(home, 6);
        home.findViewById(R.id.imageButtonStaff2).performClick();
        MessaggiNew lista = Robolectric.buildActivity(MessaggiNew.class, avviata(home)).setup().get();
        ListView messaggi = lista.findViewById(R.id.listaMessaggi);
        TextView oggetto = messaggi.getAdapter().getView(0, null, messaggi).findViewById(R.id.oggetto);
        assertEquals("Furgone in officina", oggetto.getText().toString());
        // An unread message subject is drawn in the blu_byron colour.
        assertEquals(home.getResources().getColor(R.color.blu_byron), oggetto.getCurrentTextColor());
        shadowOf(messaggi).performItemClick(0);
        MessaggiNewDettaglio dettaglio = Robolectric.buildActivity(MessaggiNewDettaglio.class, avviata(lista)).setup().get();
        assertEquals("Il Kangoo resta in officina fino a giovedi.", ((TextView) dettaglio.findViewById(R.id.descrizione)).getText().toString());
        // Opening the detail marks message 1102 as read in the local table.
        assertTrue(new DbMessaggi(home).selectById(1102).getLetto());

        lista.findViewById(R.id.nuovoMessaggio).performClick();
        Intent nuovo = avviata(lista);
        MessaggioNewEdit edit = Robolectric.buildActivity(MessaggioNewEdit.class, nuovo).setup().get();
        scrivi(edit, R.id.oggetto, "Chiavi furgone");
        scrivi(edit, R.id.descrizione, "Le lascio in ufficio");
        Spinner destinatario = edit.findViewById(R.id.destinatario);
        // The recipient is chosen by employee id rather than by position, since the spinner order
        // is not fixed here.
        for (int i = 0; i < destinatario.getCount(); i++) {
            if (((Dipendente) destinatario.getItemAtPosition(i)).getId() == 1L) destinatario.setSelection(i);
        }
        edit.findViewById(R.id.bottoneInvia).performClick();
        // Sending is awaited until the editor finishes before its result is forwarded.
        aspetta(edit::isFinishing);
        // Only the result code goes back to the list; the toast checked next follows it.
        shadowOf(lista).receiveResult(nuovo, shadowOf(edit).getResultCode(), null);
        assertEquals("Messaggio Inviato Correttamente", ShadowToast.getTextOfLatestToast());
        String archivio = server.archivio().dati().getAsJsonArray("messaggi").toString();
        // These checks match compact JSON with fields in this exact order, so a change in field
        // order or spacing breaks them.
        assertTrue(archivio.contains("\"oggetto\":\"Chiavi furgone\",\"descrizione\":\"Le lascio in ufficio\""));
        assertTrue(archivio.contains("\"dipendenteda\":\"Verdi Luca\",\"destinatarioId\":1}"));
    }

    @Test
    public void j7_pushConSerialeApreSensoreAltriAvvisiETokenInviato() {
        FirebaseHandleService fcm = Robolectric.setupService(FirebaseHandleService.class);
        NotificationManager nm = (NotificationManager) fcm.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push that carries a serial opens the Sensore screen with that serial as the "barcode"
        // extra.
        fcm.onMessageReceived(new RemoteMessage.Builder("byron@fcm.googleapis.com")
                .addData("seriale", "SN1001").addData("oggetto", "Passaggio rilevato").build());
        Notification sensore = shadowOf(nm).getNotification(1);
        assertEquals("Passaggio rilevato", shadowOf(sensore).getContentText());
        Intent apre = shadowOf(sensore.contentIntent).getSavedIntent();
        assertEquals(Sensore.class.getName(), apre.getComponent().getClassName());
        assertEquals("SN1001", apre.getStringExtra("barcode"));
        // Without a serial the generic notice reuses id 1, replacing the sensor notice, and its
        // title gets the ByronWeb prefix.
        fcm.onMessageReceived(new RemoteMessage.Builder("byron@fcm.googleapis.com")
                .addData("oggetto", "Nuova versione").addData("corpo", "Aggiornare l'app").build());
        Notification avviso = shadowOf(nm).getNotification(1);
        assertEquals("ByronWeb - Nuova versione", shadowOf(avviso).getContentTitle());
        assertEquals("Aggiornare l'app", shadowOf(avviso).getContentText());

        // A new token is stored in preferences first; it is expected to reach the server archive
        // after a later login through home().
        fcm.onNewToken("token-j7");
        assertEquals("token-j7", prefs().getString("firebaseToken", null));
        home();
        aspetta(() -> server.archivio().dati().toString().contains("\"token\":\"token-j7\""));
    }

    @Test
    public void j8_automezzoDaListaEQrCodeEKmInviatiConLaVisita() throws Exception {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.imageButtonScegliAutomezzo).performClick();
        ConfiguraAutomezzoActivity auto = Robolectric.buildActivity(ConfiguraAutomezzoActivity.class, avviata(home)).setup().get();
        LinearLayout lista = auto.findViewById(R.id.listaautomezzi);
        // Each vehicle is a CheckBox labelled id, dash, description; child 1 is vehicle 1502.
        assertEquals("1502-Renault Kangoo EF456GH", ((CheckBox) lista.getChildAt(1)).getText().toString());
        lista.getChildAt(1).performClick();
        assertEquals(1502L, new DBAzienda(home).selectAzienda().getAutomezzoId().longValue());
        auto.findViewById(R.id.qrcode).performClick();
        Intent scansione = avviata(auto);
        assertEquals(QrScanner.class.getName(), scansione.getComponent().getClassName());
        // The scan result AUTO1501 selects vehicle 1501, replacing the 1502 chosen from the list.
        shadowOf(auto).receiveResult(scansione, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AUTO1501"));
        assertEquals(1501L, new DBAzienda(home).selectAzienda().getAutomezzoId().longValue());
        assertTrue(((CheckBox) lista.getChildAt(0)).isChecked());
        // Vehicle 15010 shares the 1501 prefix and stays unchecked, so the scan must match the
        // whole id.
        assertFalse(((CheckBox) lista.getChildAt(2)).isChecked()); // 15010
        scrivi(auto, R.id.iniziali, "12000");
        scrivi(auto, R.id.finali, "12085");
        // Saving with both kilometre readings finishes the screen.
        auto.findViewById(R.id.salva).performClick();
        assertTrue(auto.isFinishing());

        Visita v = visitaAperta(home, 201, 101, 501, 401);
        trasmettiChiudendo(home);
        JsonObject parti = ricevuta(v.getUUIDMobile()).getAsJsonObject("parti");
        // Vehicle id and kilometres travel as strings in the visit's "parti" object.
        assertEquals("1501", parti.get("automezzo_id").getAsString());
        assertEquals("12000", parti.get("kilometriiniziali").getAsString());
        assertEquals("12085", parti.get("kilometrifinali").getAsString());
    }

    /**
     * The id must belong to an EditText, or the cast throws ClassCastException.
     */
    private static void scrivi(Activity a, int id, String testo) {
        ((EditText) a.findViewById(id)).setText(testo);
    }

    private static Home homeDi(String utente, String password) {
        // Logs in with the given credentials and builds Home from the intent the login screen
        // started.
        return Robolectric.buildActivity(Home.class, avviata(accedi(utente, password))).setup().get();
    }

    /**
     * An open visit begun 30 minutes ago at a site of a client for one of today's appointments, saved
     * as the visit screens save it: a monitoring record on a placement, its photo, the signature.
     */
    private static Visita visitaAperta(Context ctx, long sito, long cliente, long appuntamento, long dotazione) throws Exception {
        Visita v = new Visita();
        v.setSito(new DbSiti(ctx).selectById(sito));
        v.setClienteFornitore(new DBClienti(ctx).selectById(cliente));
        // 30 × 60000L is 1,800,000 ms, thirty minutes before now; the L keeps the product in long
        // arithmetic.
        v.setData(new Date(System.currentTimeMillis() - 30 * 60000L));
        v.setUUIDMobile(UUID.randomUUID().toString());
        // The appointment is attached before insert, so it is saved with the visit.
        v.getDotazioneServizioClienteSito().add(new DbDotazioneServiziClienteSito(ctx).selectById(appuntamento));
        // The visit is inserted before the maintenance row and the files, which take the visit and
        // its id.
        new DbVisite(ctx).insert(v);
        Manutenzione m = new Manutenzione();
        m.setDotazioneBeneClienteSito(new DbDotazioneBeneClienteSito(ctx).selectById(dotazione));
        // Action 8 is the one whose type the transmission test expects as "monitoraggio".
        m.setAzione(new DBAzioni(ctx).selectById(8L));
        m.setStato("Regolare");
        m.setPercentuale_monit("25");
        new DBManutenzioni(ctx).insert(m, v);
        File byron = new File(ctx.getFilesDir(), "Byron");
        // The photo name is placement id, dash, visit id: with placement 401 it is 401- followed
        // by the id, then .jpg; only the name matters, not the bytes.
        FileUtils.writeByteArrayToFile(new File(byron, dotazione + "-" + v.getId() + ".jpg"), new byte[] { 1, 2, 3 });
        // The signature goes under firmedigitali, named by getNameFirma.
        FileUtils.writeByteArrayToFile(new File(byron, "firmedigitali/" + v.getNameFirma() + ".png"), new byte[] { 4, 5 });
        return v;
    }

    /** Home's menu Trasmetti with an open visit: confirms closing it, then runs UpdateActivity to its closing dialog. */
    private static void trasmettiChiudendo(Home home) {
        // Item 8 is Trasmetti; with an open visit it first asks whether to close it.
        shadowOf(home).clickMenuItem(8);
        // The positive button confirms closing, which starts UpdateActivity from Home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(UpdateActivity.class, avviata(home)).setup();
        // Progress dialogs are skipped again, so the wait ends only at the closing message of the
        // update.
        aspetta(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
    }

    /** The visit the stand-in stored under the given UUIDMobile. */
    private static JsonObject ricevuta(String uuid) {
        // Each archived visit is matched by searching its serialized JSON for the UUIDMobile
        // field.
        for (JsonElement e : server.archivio().dati().getAsJsonArray("visite")) {
            if (e.toString().contains("\"UUIDMobile\":\"" + uuid + "\"")) return e.getAsJsonObject();
        }
        // With no match the result is null, so a caller chaining get on it throws
        // NullPointerException.
        return null;
    }
}
