/*
 * Shows a month calendar of scheduled service appointments from the local database, lists the
 * selected day's appointments and offers visit, inspection, navigation, instruction and call
 * actions for a tapped one. When the activity is created, and if auto-update is on and the device
 * is online, a background thread refreshes employees, clients, sites, sectors, appointments,
 * services, vehicles and warehouses from the server. Before a visit or inspection, a per-site
 * download can also fetch equipment and catalogue data. Background work ends by posting a code to
 * the handler. The selected date and the az_bool/pers_bool filter pair are shared state, so each
 * change is followed by refresh, caricaListView and usually checkTaccuini.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kizitonwose.calendarview.CalendarView;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import it.codebase.byron.mobile.database.DBAttProdotto;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBAzioniCombinate;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAutomezzo;
import it.codebase.byron.mobile.database.DbAzioniObbligatorie;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbInfestantiTarget;
import it.codebase.byron.mobile.database.DbIva;
import it.codebase.byron.mobile.database.DbMagazzino;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSistema;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbTipoInfestanteClasse;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Automezzo;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneCombinata;
import it.codebase.byron.mobile.entity.AzioneObbligatoria;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.InfestantiTarget;
import it.codebase.byron.mobile.entity.Iva;
import it.codebase.byron.mobile.entity.Magazzino;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sistema;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.SyncHelperBean;
import it.codebase.byron.mobile.entity.TipoInfestanteClasse;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.ConnectionHelper;
import it.codebase.byron.mobile.util.OrdinaDotazioniPerPeso;
import it.codebase.byron.mobile.util.OrdinaDotazioniServizioClienteSitoPerOrario;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsDevice;
import it.codebase.byron.mobile.util.UtilsLastUp;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implements two unrelated onClick callbacks, told apart by their parameters. The int overload
 * handles the icon context menu's appointment actions. The DialogInterface overload serves as the
 * positive button of the visit dialogs and always opens the existing visit flow.
 */
public class ElencoServiziNew extends Activity implements IconContextMenu.IconContextMenuOnClickListener,DialogInterface.OnClickListener {
    /**
     * Item id of the new-visit entry in the icon menu. It equals CONTEXT_MENU_ID without conflict,
     * because menu item ids and managed dialog ids belong to different id spaces.
     */
    private static final int NUOVA_VISITA = 1 ;
    CalendarView calendarView;
    private static final int CONTEXT_MENU_ID = 1;
    /**
     * Appointments of the displayed month grouped by day, keyed by the date formatted as
     * dd/MM/yyyy. refresh rebuilds it, and the day binder and caricaListView read it. A day key
     * can hold an empty list when every appointment of that day was filtered out.
     */
    Map<String, List<DotazioneServizioClienteSito>> mappaAppuntamenti = new HashMap<String, List<DotazioneServizioClienteSito>>();
    /**
     * The selected day. It starts at the moment of creation and changes when a day is tapped or
     * the month is scrolled. refresh loads the month that contains it, caricaListView lists
     * exactly this day, and checkTaccuini checks this day.
     */
    private Date currentDate;
    private ListView appuntamentiList;
    private DbSiti dbSiti;
    /**
     * Site of the appointment last tapped in the list. creaVisitaAll uses its id to find visits
     * already recorded for that site on currentDate.
     */
    private Sito sitoCliccato;
    /**
     * Appointment last tapped, reloaded from the database by the row id. Every context menu action
     * and every visit-opening method reads it, so they must run only after a list click has set
     * it.
     */
    private DotazioneServizioClienteSito dotazioneServizioClienteSitoSel;
    private CalendarMonth currentMese;
    /**
     * Managed dialog returned by onCreateDialog. It stays null until showDialog builds it the
     * first time, which is why the list click wraps its title and listener setup in a try block.
     */
    Dialog dialog;
    /**
     * Item ids for the icon menu actions, dispatched by onClick(int). Each must differ from the
     * others and from NUOVA_VISITA.
     */
    private static final int CHIAMA = 100003;
    private static final int NAVIGA = 100001;
    private static final int ISTRUZIONI_OPERATIVE = 100002;
    private static final int NUOVO_SOPRALLUOGO = 100000;

    /**
     * URL scheme shared by both download threads. It switches to https when the configured port is
     * 443 and is never reset for the lifetime of this activity instance.
     */
    private String prot = "http";
    private TextView vediTaccuinoGenerale;
    /**
     * Filter mode pair that the month header switch keeps as opposites. When az_bool is true every
     * appointment counts. When pers_bool is true, markers, the day list and the notebook count
     * only appointments tied to the signed-in user or to a locally known employee.
     */
    boolean az_bool = true;
    boolean pers_bool = false;
    /**
     * Built once in initComponents with five actions; onCreateDialog turns it into the dialog
     * shown for a tapped appointment.
     */
    IconContextMenu iconContextMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initComponents must run before checkInterventi. The sync thread ends by posting to the
        // handler, and the handler's refresh needs calendarView and currentDate already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elenco_servizi_new);
        initComponents();
        checkInterventi();
    }
    /**
     * Background incremental sync. It first rewrites the employee table from ConnectionHelper. It
     * then downloads the clientiLight2 payload and replaces the company, pest target, client,
     * site, sector, appointment, service, system, vehicle and warehouse rows. After an earlier
     * sync it also asks syncHelper which rows to rewrite. A progress dialog blocks the screen
     * meanwhile, and handler code -1 redraws the calendar at the end.
     */
    private void checkInterventi() {

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean autoAggiorna = settings.getBoolean(ConfiguraActivity.autoAggiornaSp, false);
        // Runs only with an active or connecting network and the auto-update preference on.
        // Otherwise the screen shows what is already stored, which onResume loads.
        if (isOnline() && autoAggiorna) {
            ProgressDialog dialog = new ProgressDialog(ElencoServiziNew.this);
            dialog.setMessage("Aggiornamento...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
            // The temp file is deleted by the thread if it exists; nothing in this class writes
            // it.
            File outputDir = getApplicationContext().getFilesDir();
            File tempFileDir = new File(outputDir, "ByronTMP");
            boolean mkdir = tempFileDir.mkdirs();
            final File update = new File(tempFileDir, "update.txt");
            final DefaultHttpClient client = new DefaultHttpClient();

            SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            // Connection settings come from the same preferences file as the rest of the activity.
            // The password falls back to pwdSync when no password key is stored.
            String ip = pref.getString("ip", "server.example");
            String porta = pref.getString("porta", "443");
            String username = pref.getString("username", "");
            String password = pref.getString("password", pref.getString("pwdSync", null));


            // Incremental timestamp: lastUpdateLight from an earlier light sync, else the full
            // sync's lastUpdate, else -1. The value goes into the URL unchanged, and -1 also skips
            // the syncHelper round further down.
            Long lastUpdate = pref.getLong("lastUpdateLight", -1);
            if (lastUpdate == -1) {
                lastUpdate = pref.getLong("lastUpdate", -1);
            }

            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String deviceUuid = UtilsDevice.getDeviceId(this);
            try {
                // Final copies so the anonymous Runnable can capture the values.
                final String ipTmp = ip;
                final String portaTmp = porta;
                final String usernameTmp = username;
                final String passwordTmp = password;
                final String uuidTmp = deviceUuid;
                final Long lastUpdateTmp = lastUpdate;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                            // Captured before any request. The lastUpdateLight saved at the end
                            // therefore marks when this sync began, and server changes made while
                            // it ran are requested again next time.
                            long currentTime = System.currentTimeMillis();
                            try {
                                // Version tag appended to the device id sent to ConnectionHelper.
                                // For example, versionName 3.2.1 gives versione321. If the package
                                // lookup fails, the tag stays empty and the bare id is sent.
                                String byronver="";
                                PackageInfo pInfo = null;
                                try {
                                    pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                                    String version = pInfo.versionName;
                                    byronver = "versione" + version;
                                    byronver=byronver.replace(".", "");
                                } catch (Exception e) {
                                }

                                // ConnectionHelper in LOGGA_CONNECTION mode returns either the
                                // employee list as JSON or a text containing Password-Errata.
                                ConnectionHelper ch = new ConnectionHelper(ipTmp, portaTmp, usernameTmp, passwordTmp, uuidTmp+byronver, ConnectionHelper.LOGGA_CONNECTION);
                                String versione = ch.connect();
                                Log.e("DEBUG", "risposta dipendenti " + versione.length());
                                // With a rejected password the employee table is left as it was.
                                // Otherwise it is emptied and refilled inside one transaction, one
                                // insert per received employee.
                                if (!versione.contains("Password-Errata")) {
                                    Gson gson = new GsonBuilder().create();
                                    Type tA = new TypeToken<List<Dipendente>>() {
                                    }.getType();
                                    Log.e("DEBUG", "risposta dipendenti " + versione.length());
                                    List<Dipendente> listaDipendenti = gson.fromJson(versione, tA);
                                    Log.e("DEBUG", "dipendenti ricevuti " + (listaDipendenti == null ? 0 : listaDipendenti.size()));
                                    DBDipendenti dbA = new DBDipendenti(ElencoServiziNew.this.getApplicationContext());
                                    dbA.deleteAll();
                                    dbA.getDb().beginTransaction();
                                    for (Dipendente dip : listaDipendenti) {
                                        Log.e("DIP ID ", dip.getId() + " " + dip.getLogin() + " " + dip.getAbilita_estendi_a_tutte_postazioni());
                                        // Stores the nullable Boolean as an integer: true gives 1,
                                        // and false or null give 0.
                                        Integer estendiaTutti = 0;
                                        if (dip.getAbilita_estendi_a_tutte_postazioni() != null) {
                                            if (dip.getAbilita_estendi_a_tutte_postazioni()) {
                                                estendiaTutti = 1;
                                            }
                                        }
                                        dbA.insert(dip.getId(), dip.getNome(), dip.getCognome(), dip.getPasswordMobile(), dip.getIdr(), estendiaTutti, "", dip.getVisualizza_prezzi(),
                                                dip.getBloccaVisualizzazioneRubricaMobile(),
                                                dip.getBloccaVisualizzazionePresenzeMobile(),
                                                dip.getBloccaVisualizzazioneAutomezziMobile(),
                                                dip.getBloccaVisualizzazioneMessaggiMobile(),
                                                dip.getBloccaVisualizzazioneSchedeTecSicMobile(),
                                                dip.getBloccaVisualizzazioneUtilitaMobile(),

                                                dip.getGpsAppObbligatorio(),
                                                dip.getAttivaTimerConteggioInterventi());
                                    }
                                    dbA.getDb().setTransactionSuccessful();
                                    dbA.getDb().endTransaction();
                                }
                                Gson gson = new GsonBuilder().create();
                                if (update.exists()) {
                                    update.delete();
                                }

                                // Any port other than 443 keeps the scheme already held in prot,
                                // which starts as http.
                                if (portaTmp.trim().equals("443")) {
                                    prot = "https";
                                }
                                // Credentials, device id and timestamp are path segments, and the
                                // trailing 1 is a fixed flag. The logged copy below replaces the
                                // password with *** and is otherwise identical.
                                URI uri = new URI(prot + "://" + ipTmp + ":" + portaTmp + "/ByronWeb/seam/resource/rest/android/clientiLight2/" + usernameTmp + "/" + passwordTmp + "/" + uuidTmp + "/" + String.valueOf(lastUpdateTmp)+"/1");
                                Log.d("DEBUG", prot + "://" + ipTmp + ":" + portaTmp + "/ByronWeb/seam/resource/rest/android/clientiLight2/" + usernameTmp + "/***/" + uuidTmp + "/" + String.valueOf(lastUpdateTmp)+"/1");
                                HttpGet get = new HttpGet(uri);

                                HttpEntity en = client.execute(get).getEntity();
                                byte[] obj = IOUtils.toByteArray(en.getContent());
                                // The response bytes are decoded with the platform default
                                // charset.
                                String string = new String(obj);
                                Log.e("DEBUG", string);

                                // The whole payload maps onto one Azienda. Besides the company
                                // fields, it carries the lists of clients, services, vehicles,
                                // warehouses and pest targets read below.
                                Azienda alertGlob = gson.fromJson(string, Azienda.class);
                                DBClienti dbC = new DBClienti(ElencoServiziNew.this);
                                DbSiti dbS = new DbSiti(ElencoServiziNew.this);
                                DbDotazioneBeneClienteSito dbD = new DbDotazioneBeneClienteSito(ElencoServiziNew.this);
                                DbDotazioneServiziClienteSito dbDServ = new DbDotazioneServiziClienteSito(ElencoServiziNew.this);
                                DbSettori dbT = new DbSettori(ElencoServiziNew.this);
                                DbVisite dbVis = new DbVisite(ElencoServiziNew.this);
                                DbAutomezzo dbA = new DbAutomezzo(getApplicationContext());
                                DbMagazzino dbMaga = new DbMagazzino(getApplicationContext());
                                DBAzienda dbAzienda = new DBAzienda(getApplicationContext());
                                DbInfestantiTarget dbInfTartegt = new DbInfestantiTarget(ElencoServiziNew.this);

                                // The stored company row is read before the delete so device-side
                                // values survive the reinsert. Vehicle id and kilometres are
                                // copied before insert; attendance times, coordinates, notes, team
                                // and work description are written afterwards through
                                // updatePresene.
                                Azienda aziSave = dbAzienda.selectAzienda();

                                dbAzienda.deleteAll();

                                if (aziSave != null) {
                                    alertGlob.setAutomezzoId(aziSave.getAutomezzoId());
                                    alertGlob.setKilometriiniziali(aziSave.getKilometriiniziali());
                                    alertGlob.setKilometrifinali(aziSave.getKilometrifinali());
                                }
                                dbAzienda.insert(alertGlob);
                                // When no company row existed before, aziSave is null and the
                                // first getter throws. The catch only logs it, so a first sync
                                // keeps just the server's company data.
                                try {
                                    alertGlob.setPresenza_inizio(aziSave.getPresenza_inizio());
                                    alertGlob.setPresenza_fine(aziSave.getPresenza_fine());
                                    alertGlob.setPause(aziSave.getPause());
                                    alertGlob.setLat_inizio(aziSave.getLat_inizio());
                                    alertGlob.setLat_fine(aziSave.getLat_fine());
                                    alertGlob.setLng_inizio(aziSave.getLng_inizio());
                                    alertGlob.setLng_fine(aziSave.getLng_fine());
                                    alertGlob.setNotePresenza(aziSave.getNotePresenza());
                                    alertGlob.setSquadra(aziSave.getSquadra());
                                    alertGlob.setDesc_lavori(aziSave.getDesc_lavori());
                                    dbAzienda.updatePresene(alertGlob);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    // Writes the kilometre pair: the start value from the saved
                                    // row and the end value already copied onto alertGlob. A null
                                    // aziSave again ends in the catch without stopping the sync.
                                    dbAzienda.updateKilometriAutomezzo(alertGlob.getId(), ""+aziSave.getKilometriiniziali(), ""+alertGlob.getKilometrifinali());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Collects appointments created on the device whose visit exists
                                // but has not been transmitted yet (getTrasmesso is null). The
                                // visit is looked up by its own id when the appointment links one,
                                // otherwise by the appointment id.
                                Set<Long> sincronizzati = new HashSet<>();
                                for (DotazioneServizioClienteSito dotSi : dbDServ.selectAll()) {
                                    if (dotSi.getCreateMobile() != null && dotSi.getCreateMobile()) {
                                        Visita v = null;
                                        if (dotSi.getVisita() != null) {
                                            v = dbVis.selectById(dotSi.getVisita().getId());
                                        } else {
                                            v = dbVis.selectByIdServizio(dotSi.getId());
                                        }
                                        if (v != null && v.getTrasmesso() == null) {
                                            sincronizzati.add(dotSi.getId());
                                        }
                                    }
                                }
                                // Formats the collected ids as a parenthesised list, for example
                                // {7, 12} becomes (7,12) in set iteration order, with the last
                                // comma trimmed. With no ids the string stays empty. It is passed
                                // with every site handed to deleteBySitoId below.
                                String ids = "";
                                if (!sincronizzati.isEmpty()) {
                                    ids += "(";
                                    for (Long l : sincronizzati) {
                                        ids += l + ",";
                                    }
                                    ids = ids.substring(0, ids.length() - 1);
                                    ids += ")";
                                }
                                // Pest targets are replaced per site. Each site mentioned in the
                                // payload is cleared once, even if it has several targets, and
                                // then all incoming rows are inserted. Sites absent from the
                                // payload keep their targets.
                                Set<Long> idtarget = new HashSet<Long>();
                                for (InfestantiTarget infesttarget : alertGlob.getInfestantiTarget()) {
                                    idtarget.add(infesttarget.getSitoId());
                                }
                                dbInfTartegt.getDb().beginTransaction();
                                for (Long id : idtarget) {
                                    dbInfTartegt.deleteBySitoId(id);
                                }
                                dbInfTartegt.getDb().setTransactionSuccessful();
                                dbInfTartegt.getDb().endTransaction();


                                dbInfTartegt.getDb().beginTransaction();
                                for (InfestantiTarget infesttarget : alertGlob.getInfestantiTarget()) {
                                    Log.e("DEBUG", "INSERISCO " + infesttarget.getProblemaChiamata() + " " + infesttarget.getSitoId());
                                    dbInfTartegt.insert(infesttarget.getProblemaChiamata(), infesttarget.getSitoId());
                                }
                                dbInfTartegt.getDb().setTransactionSuccessful();
                                dbInfTartegt.getDb().endTransaction();

                                // First pass. For each incoming client already stored, its stored
                                // sites that also appear in the payload (matched through
                                // Sito.equals) are deleted together with their appointments and
                                // sectors, and then the client row is deleted. Stored sites
                                // missing from the payload stay in place.
                                dbC.getDb().beginTransaction();
                                try {
                                /*CANCELLAZIONE COMPLETA CLIENTI E SITI*/
                                for (ClienteFornitore cli : alertGlob.getClienti()) {
                                    Log.e("DEBUG", "CICLO CLIENTE 0 " + cli.getRagione_sociale());
                                    ClienteFornitore clienteDb0;
                                    clienteDb0 = dbC.selectById(cli.getId());
                                    if (clienteDb0.getId() != null) {
                                        //se c'è lo cancello e ricreo
                                        clienteDb0.setSiti(dbS.selectByClienteId(cli.getId()));

                                            dbS.getDb().beginTransaction();
                                            try {
                                            for (Sito sit : clienteDb0.getSiti()) {
                                                if (cli.getSiti().contains(sit)) {
                                                    // Sectors are read before any deletion so each one
                                                    // can be removed by its own id before the bulk
                                                    // delete by site.
                                                    List<Settore> listaSetori = dbT.selectBySitoId(sit.getId());
                                                    Log.e("DEBUG", "NON CANCELLO " + ids);
                                                    // Each nested transaction ends in its own finally
                                                    // block. An exception in one site's deletion
                                                    // therefore still closes it before the enclosing
                                                    // site and client transactions.
                                                    dbDServ.getDb().beginTransaction();
                                                    try {
                                                    dbDServ.deleteBySitoId(sit.getId(), ids);
                                                    dbDServ.getDb().setTransactionSuccessful();
                                                    } finally {
                                                    dbDServ.getDb().endTransaction();
                                                    }
                                                    dbT.getDb().beginTransaction();
                                                    try {
                                                    for (Settore sett : listaSetori) {
                                                        dbT.deleteBySettoreId(sett.getId());
                                                    }

                                                    dbT.deleteBySitoId(sit.getId());
                                                    dbT.getDb().setTransactionSuccessful();
                                                    } finally {
                                                    dbT.getDb().endTransaction();
                                                    }
                                                    dbS.deleteById(sit.getId());
                                                }
                                            }
                                            dbS.getDb().setTransactionSuccessful();
                                            } finally {
                                            dbS.getDb().endTransaction();
                                            }
                                    dbC.deleteById(cli.getId());
                                    }
                                }
                                dbC.getDb().setTransactionSuccessful();
                                } finally {
                                dbC.getDb().endTransaction();
                                }

                                // Second pass. Each incoming client is written, and when it has
                                // sites, so are its sites, appointments and sectors. Any existing
                                // row with the same id is deleted first, so each insert acts as a
                                // replacement.
                                dbC.getDb().beginTransaction();
                                for (ClienteFornitore cli : alertGlob.getClienti()) {
                                    // Turns null String properties into empty strings before
                                    // insert; checkNullValues explains how.
                                    checkNullValues(cli);
                                    ClienteFornitore clienteDb = dbC.selectById(cli.getId());
                                    if (clienteDb != null) {
                                        dbC.deleteById(cli.getId());
                                     }
                                    dbC.insert(cli.getId(), cli.getPiva(), cli.getRagione_sociale(), cli.getIndirizzo(), cli.getCitta(), cli.getCap(), cli.getProvincia(),
                                            cli.getTelefono(), cli.getCellulare(), cli.getRichiestaAutorizzazioneServiziStraordinari(), cli.getBloccoEstensioneOverride());

                                    if (cli != null && cli.getSiti().size() > 0) {
                                        dbS.getDb().beginTransaction();
                                        for (Sito sit : cli.getSiti()) {
                                            checkNullValues(sit);
                                            // The fifteen consumption, capture and coverage
                                            // thresholds default to empty strings. The five
                                            // volatile thresholds and the other fields are passed
                                            // as received.
                                            String s1 = sit.getSogliaConsumo1() != null ? sit.getSogliaConsumo1() : "";
                                            String s2 = sit.getSogliaConsumo2() != null ? sit.getSogliaConsumo2() : "";
                                            String s3 = sit.getSogliaConsumo3() != null ? sit.getSogliaConsumo3() : "";
                                            String s4 = sit.getSogliaConsumo4() != null ? sit.getSogliaConsumo4() : "";
                                            String s5 = sit.getSogliaConsumo5() != null ? sit.getSogliaConsumo5() : "";
                                            String s6 = sit.getSogliaCattura1() != null ? sit.getSogliaCattura1() : "";
                                            String s7 = sit.getSogliaCattura2() != null ? sit.getSogliaCattura2() : "";
                                            String s8 = sit.getSogliaCattura3() != null ? sit.getSogliaCattura3() : "";
                                            String s9 = sit.getSogliaCattura4() != null ? sit.getSogliaCattura4() : "";
                                            String s10 = sit.getSogliaCattura5() != null ? sit.getSogliaCattura5() : "";
                                            String s11 = sit.getSogliaCopertura1() != null ? sit.getSogliaCopertura1() : "";
                                            String s12 = sit.getSogliaCopertura2() != null ? sit.getSogliaCopertura2() : "";
                                            String s13 = sit.getSogliaCopertura3() != null ? sit.getSogliaCopertura3() : "";
                                            String s14 = sit.getSogliaCopertura4() != null ? sit.getSogliaCopertura4() : "";
                                            String s15 = sit.getSogliaCopertura5() != null ? sit.getSogliaCopertura5() : "";
                                            Sito st = dbS.selectById(sit.getId());
                                            if(st!=null)
                                                dbS.deleteById(st.getId());
                                            dbS.insert(sit.getId(), sit.getDescrizione(), sit.getIndirizzo(), sit.getCap(), sit.getCitta(), sit.getProvincia(),
                                                    sit.getTelefono(), cli.getId(), sit.getLat() != null ? sit.getLat() : null, sit.getLng() != null ? sit.getLng() : null, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, sit.getPlanimetria(), sit.getNote(), sit.getNoteInterventoPrecedente(), sit.getSitoTerritorialeStr(), sit.getSogliaVolatili1(), sit.getSogliaVolatili2(), sit.getSogliaVolatili3(), sit.getSogliaVolatili4(), sit.getSogliaVolatili5(),sit.getSistemaControlloQualitaAttivo(),sit.getForzaZeroInfestantiTargetSuMobile(),sit.getIstruzioniOperativeSito(),sit.getQrCode());



                                            dbDServ.getDb().beginTransaction();
                                            for (DotazioneServizioClienteSito serv : sit.getDotazioneServiziClienteSito()) {
                                                checkNullValues(serv);
                                                DotazioneServizioClienteSito delte = dbDServ.selectById(serv.getId());
                                                if (delte != null && delte.getId() != null) {
                                                    dbDServ.deleteById(delte.getId());
                                                }
                                                Long settoreId = null;
                                                Long sistemaId = null;
                                                if (serv.getSettore() != null) {
                                                    settoreId = serv.getSettore().getId();
                                                }
                                                if (serv.getSistema() != null) {
                                                    sistemaId = serv.getSistema().getId();
                                                }
                                                // Appointments without a date are not stored, since
                                                // refresh formats that date to build its day key.
                                                // The boolean argument records whether the server
                                                // sent a linked visit.
                                                if (serv.getDataAppuntamento() != null) {
                                                    dbDServ.insert(serv.getId(), serv.getServizioId(), serv.getDataAppuntamento(), sit.getId(), serv.getVisita() != null, null, serv.getDip_id(),
                                                            serv.getPeso(), serv.getOrario(), serv.getNota(), serv.getStato(), settoreId, sistemaId,serv.getDip_id2(), serv.getDip_id3(), serv.getVisita()==null?null:serv.getVisita().getId(), null, serv.getOperatoriSquadraTemporanea(), serv.getDataAppuntamentoFine(), serv.getIstruzioni(), serv.getVenditaExt(), serv.getCodiceSbloccoStraordinario(), serv.getNoteIncasso(), serv.getCadenzaForMobile(), serv.getMinuti(), serv.getStraordinarioForMobile());

                                                }
                                            }
                                            dbDServ.getDb().setTransactionSuccessful();
                                            dbDServ.getDb().endTransaction();

                                            //SETTORI
                                            dbT.getDb().beginTransaction();
                                            for (Settore set : sit.getSettori()) {
                                                checkNullValues(set);
                                                    // Sectors without an id are skipped; ones with an id
                                                    // replace any stored sector of the same id.
                                                    if (set.getId() != null) {
                                                        Settore delteT = dbT.selectById(set.getId());
                                                        if (delteT != null) {
                                                            dbT.deleteBySettoreId(delteT.getId());
                                                        }
                                                        dbT.insert(set.getId(), set.getDescrizione(), set.getNumero(), sit.getId(), set.getPlanimetria(),set.getAlertAttivi(),set.getQrCode());

                                                    }
                                            }
                                            dbT.getDb().setTransactionSuccessful();
                                            dbT.getDb().endTransaction();
                                        }
                                        dbS.getDb().setTransactionSuccessful();
                                        dbS.getDb().endTransaction();
                                        // After storing, the client's site list is emptied and set
                                        // to null. Nothing later in this thread reads it.
                                        cli.getSiti().clear();
                                        cli.setSiti(null);
                                    }
                                }
                                dbC.getDb().setTransactionSuccessful();
                                dbC.getDb().endTransaction();

                               DbServizi dbServizi= new DbServizi(ElencoServiziNew.this.getApplicationContext());
                               DbSistema dbSistemi= new DbSistema(ElencoServiziNew.this.getApplicationContext());
                               // Services and their systems are replaced wholesale. Both tables
                               // are emptied, then each service is inserted followed by its
                               // systems, and systems whose id is null are skipped.
                               dbSistemi.deleteAll();
                               dbServizi.deleteAll();
                                dbServizi.getDb().beginTransaction();
                                Log.e("DEBUG", alertGlob.getServizi().size()+" AAAAAAAAAAAAAAAAA");
                                    for (Servizio serv : alertGlob.getServizi()) {
                                        checkNullValues(serv);
                                        dbServizi.insert(serv.getId(), serv.getMinuti_stimati(), serv.getOre_stimate(), serv.getDescrizione(), serv.getCodice(), serv.getVendibile(), serv.getPrezzo());
                                        dbSistemi.getDb().beginTransaction();
                                            for (Sistema sis : serv.getSistema()) {
                                                if (sis.getId() == null) {
                                                    continue;
                                                }
                                                dbSistemi.insert(sis.getId(),serv.getId(), sis.getSigla(), sis.getDescrizione_estesa());
                                            }
                                        dbSistemi.getDb().setTransactionSuccessful();
                                        dbSistemi.getDb().endTransaction();

                                }
                                dbServizi.getDb().setTransactionSuccessful();
                                dbServizi.getDb().endTransaction();

                                // Vehicles and then warehouses are replaced wholesale, each table
                                // emptied before its inserts.
                                dbA.deleteAll();
                                dbA.getDb().beginTransaction();
                                for (Automezzo autom : alertGlob.getAutomezziList()) {
                                    dbA.insert(autom);
                                }
                                dbA.getDb().setTransactionSuccessful();
                                dbA.getDb().endTransaction();

                                dbMaga.deleteAll();
                                dbMaga.getDb().beginTransaction();
                                for (Magazzino autom : alertGlob.getMagazziniList()) {
                                    dbMaga.insert(autom);
                                }
                                dbMaga.getDb().setTransactionSuccessful();
                                dbMaga.getDb().endTransaction();

                                // The syncHelper round runs only when an earlier sync left a
                                // timestamp. All local appointment ids are posted as a JSON array,
                                // for example [3,8,15], and the server answers with the clients
                                // whose data should be rewritten.
                                if (lastUpdateTmp != -1) {
                                    Log.e("DEBUG", "PRE SEL ALL ID");
                                    LinkedList<Long> ids1 = dbDServ.selectAllId();
                                    Log.e("DEBUG", "POST SEL ALL ID "+dbDServ.toString());

                                    if (!ids1.isEmpty()) {
                                        String idsr = gson.toJson(ids1);

                                        final String webService = prot + "://" + ipTmp + ":" + portaTmp + "/ByronWeb/seam/resource/rest/syncHelper/sync";
                                        final HttpParams httpParameters = new BasicHttpParams();
                                        // Set the timeout in milliseconds until a connection is established.
                                        int timeoutConnection = 10000;
                                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                                        // creo la lista dei parametri
                                        final DefaultHttpClient client2 = new DefaultHttpClient(httpParameters);
                                        HttpPost post = new HttpPost(webService);

                                        // Two form fields: the username and the id array under the
                                        // name idApp, sent UTF-8 encoded.
                                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                                        nameValuePairs.add(new BasicNameValuePair("username", usernameTmp));
                                        nameValuePairs.add(new BasicNameValuePair("idApp", idsr));
                                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                        Log.e("DEBUG", "PRE online");
                                        // Only the connection timeout is set on this client, not
                                        // the read timeout; the earlier GET client has neither.
                                        HttpResponse response = client2.execute(post);
                                        // recupero l'entità in risposta
                                        HttpEntity entityRespon = response.getEntity();
                                        // se tale entità esiste (se la risposta non è nulla)...
                                        if (entityRespon != null) {
                                            // .. recuperiamola in stringa ...
                                            byte[] objo = IOUtils.toByteArray(entityRespon.getContent());

                                            String strDatao = new String(objo);
                                            Log.e("DEBUG", "messaggio");
                                            Log.e("DEBUG", strDatao);
                                            // A response without errore means success. Its
                                            // clients, sites, sectors and appointments are then
                                            // rewritten row by row, without the first pass that
                                            // deletes whole sites and clients.
                                            SyncHelperBean syncBean = new Gson().fromJson(strDatao, SyncHelperBean.class);
                                            if (syncBean.getErrore() == null) {
                                                dbC.getDb().beginTransaction();
                                                int sizeC = syncBean.getClienti().size();
                                                for (ClienteFornitore cli : syncBean.getClienti()) {
                                                    Log.e("DEBUG", "CICLO CLIENTE " + cli.getRagione_sociale() + " "+cli.getId());
                                                    checkNullValues(cli);
                                                    // Delete-then-insert by id makes each row an upsert,
                                                    // so a client the server sends again is not stored
                                                    // twice.
                                                    dbC.deleteById(cli.getId());
                                                    dbC.insert(cli.getId(), cli.getPiva(), cli.getRagione_sociale(), cli.getIndirizzo(), cli.getCitta(), cli.getCap(), cli.getProvincia(),
                                                            cli.getTelefono(), cli.getCellulare(), cli.getRichiestaAutorizzazioneServiziStraordinari(), cli.getBloccoEstensioneOverride());
                                                    dbS.getDb().beginTransaction();
                                                    for (Sito sit : cli.getSiti()) {
                                                        Log.e("DEBUG", "CICLO sito " + sit.getDescrizione() + " "+sit.getId());
                                                        // Each site is deleted by id before its null values
                                                        // are filled in and it is inserted again with the
                                                        // same threshold defaults as the second pass.
                                                        dbS.deleteById(sit.getId());
                                                        checkNullValues(sit);
                                                        String s1 = sit.getSogliaConsumo1() != null ? sit.getSogliaConsumo1() : "";
                                                        String s2 = sit.getSogliaConsumo2() != null ? sit.getSogliaConsumo2() : "";
                                                        String s3 = sit.getSogliaConsumo3() != null ? sit.getSogliaConsumo3() : "";
                                                        String s4 = sit.getSogliaConsumo4() != null ? sit.getSogliaConsumo4() : "";
                                                        String s5 = sit.getSogliaConsumo5() != null ? sit.getSogliaConsumo5() : "";
                                                        String s6 = sit.getSogliaCattura1() != null ? sit.getSogliaCattura1() : "";
                                                        String s7 = sit.getSogliaCattura2() != null ? sit.getSogliaCattura2() : "";
                                                        String s8 = sit.getSogliaCattura3() != null ? sit.getSogliaCattura3() : "";
                                                        String s9 = sit.getSogliaCattura4() != null ? sit.getSogliaCattura4() : "";
                                                        String s10 = sit.getSogliaCattura5() != null ? sit.getSogliaCattura5() : "";
                                                        String s11 = sit.getSogliaCopertura1() != null ? sit.getSogliaCopertura1() : "";
                                                        String s12 = sit.getSogliaCopertura2() != null ? sit.getSogliaCopertura2() : "";
                                                        String s13 = sit.getSogliaCopertura3() != null ? sit.getSogliaCopertura3() : "";
                                                        String s14 = sit.getSogliaCopertura4() != null ? sit.getSogliaCopertura4() : "";
                                                        String s15 = sit.getSogliaCopertura5() != null ? sit.getSogliaCopertura5() : "";
                                                        dbS.insert(sit.getId(), sit.getDescrizione(), sit.getIndirizzo(), sit.getCap(), sit.getCitta(), sit.getProvincia(),
                                                                sit.getTelefono(), cli.getId(), sit.getLat() != null ? sit.getLat() : null, sit.getLng() != null ? sit.getLng() : null,
                                                                s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, sit.getPlanimetria(), sit.getNote(), sit.getNoteInterventoPrecedente(), sit.getSitoTerritorialeStr(), sit.getSogliaVolatili1(), sit.getSogliaVolatili2(), sit.getSogliaVolatili3(), sit.getSogliaVolatili4(), sit.getSogliaVolatili5(),sit.getSistemaControlloQualitaAttivo(),sit.getForzaZeroInfestantiTargetSuMobile(),sit.getIstruzioniOperativeSito(),sit.getQrCode());

                                                        dbT.getDb().beginTransaction();
                                                        for (Settore set : sit.getSettori()) {
                                                            // Each sector is deleted by id before the null check
                                                            // and inserted again only when its id is present.
                                                            dbT.deleteBySettoreId(set.getId());
                                                            checkNullValues(set);
                                                            if (set.getId() != null) {
                                                                dbT.insert(set.getId(), set.getDescrizione(), set.getNumero(), sit.getId(),set.getPlanimetria(),set.getAlertAttivi(),set.getQrCode());
                                                            }
                                                        }
                                                        dbT.getDb().setTransactionSuccessful();
                                                        dbT.getDb().endTransaction();
                                                        dbDServ.getDb().beginTransaction();
                                                        for (DotazioneServizioClienteSito serv : sit.getDotazioneServiziClienteSito()) {
                                                            dbDServ.deleteById(serv.getId());
                                                            checkNullValues(serv);
                                                            Long settoreId = null;
                                                            Long sistemaId = null;
                                                            if (serv.getSettore() != null) {
                                                                settoreId = serv.getSettore().getId();
                                                            }
                                                            if (serv.getSistema() != null) {
                                                                sistemaId = serv.getSistema().getId();
                                                            }
                                                            // Only appointments with a date are inserted. For
                                                            // each one, its stored visit links are then removed
                                                            // through
                                                            // deleteVisiteServiziByDotazioneServizioClienteSitoId
                                                            // inside a separate transaction.
                                                            if (serv.getDataAppuntamento() != null) {
                                                                dbDServ.insert(serv.getId(), serv.getServizioId(), serv.getDataAppuntamento(), sit.getId(), serv.getVisita() != null
                                                                        , null, serv.getDip_id(), serv.getPeso(), serv.getOrario(), serv.getNota(), serv.getStato(), settoreId, sistemaId,serv.getDip_id2(), serv.getDip_id3(), serv.getVisita()==null?null:serv.getVisita().getId(), null, serv.getOperatoriSquadraTemporanea(), serv.getDataAppuntamentoFine(), serv.getIstruzioni(), serv.getVenditaExt(), serv.getCodiceSbloccoStraordinario(), serv.getNoteIncasso(), serv.getCadenzaForMobile(), serv.getMinuti(), serv.getStraordinarioForMobile());
                                                                dbVis.getDb().beginTransaction();
                                                                dbVis.deleteVisiteServiziByDotazioneServizioClienteSitoId(serv.getId());

                                                                dbVis.getDb().setTransactionSuccessful();
                                                                dbVis.getDb().endTransaction();
                                                            }
                                                        }
                                                        dbDServ.getDb().setTransactionSuccessful();
                                                        dbDServ.getDb().endTransaction();
                                                    }
                                                    dbS.getDb().setTransactionSuccessful();
                                                    dbS.getDb().endTransaction();

                                                }
                                                dbC.getDb().setTransactionSuccessful();
                                                dbC.getDb().endTransaction();

                                            }
                                        }
                                        Log.e("DEBUG", "POST online");
                                    }

                                }

                                // The timestamp is saved only after every step above has finished.
                                // An exception skips it, so the next sync requests again from the
                                // previous point.
                                SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putLong("lastUpdateLight", currentTime);
                                editor.commit();
                                editor.apply();

                                // Runs after the timestamp is saved and after a successful sync
                                // only.
                                UtilsLastUp.salvaMultiAccount(getApplicationContext());

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed step leaves its transactions open: end them all.
                                OpenHelper.chiudiTransazioniAperte(getApplicationContext());
                            }
                            // Dismissal and the -1 message happen whether the sync succeeded or
                            // failed, so the calendar always redraws from whatever the database
                            // now holds.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            handler.sendEmptyMessage(-1);
                        }
                    });
                t .start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    @Override
    protected void onResume() {
        // Reloads the month map and the day list each time the activity returns to the foreground,
        // for example after VistaActivity closes. Appointments that now belong to a visit drop
        // out. The notebook link is not recomputed here.
        super.onResume();
        refresh();
        caricaListView();

    }



    /**
     * Binds the views, sets currentDate to now, computes the notebook link for today, installs the
     * month scroll and header binders, limits the calendar to ten months either side of the
     * current month, and builds the icon menu.
     */
    private void initComponents() {
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        vediTaccuinoGenerale=(TextView) findViewById(R.id.vediTaccuinoGenerale);
        currentDate = new Date();
        appuntamentiList = (ListView) findViewById(R.id.appuntamentiList);
        dbSiti = new DbSiti(ElencoServiziNew.this);

        checkTaccuini();
        // Called when the calendar settles on a new month. It moves currentDate into that month,
        // then reloads the month map and the day list. The listener treats getMonth as 1-based and
        // subtracts 1 for Calendar's 0-based months.
        calendarView.setMonthScrollListener(new Function1<CalendarMonth, Unit>() {

            @Override
            public Unit invoke(CalendarMonth calendarMonth) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                int year=cal.get(Calendar.YEAR);
                // The year changes only across the December–January boundary. For example,
                // currentDate 20 Dec 2023 with a scroll to month 1 sets MONTH to 0, so the year
                // becomes 2024. From January to December it drops by one. Every other scroll keeps
                // currentDate's year.
                if(cal.get(Calendar.MONTH)==11){
                    cal.set(Calendar.MONTH,calendarMonth.getMonth()-1);
                    if(cal.get(Calendar.MONTH)==0){
                        year+=1;
                    }
                }else if(cal.get(Calendar.MONTH)==0){
                    cal.set(Calendar.MONTH,(calendarMonth.getMonth()-1));
                    if(cal.get(Calendar.MONTH)==11){
                        year-=1;
                    }
                }
                // The new date takes today's real day of month, not currentDate's, capped at the
                // target month's length. For example, if today is the 31st and the scroll goes to
                // April, the result is 30 April. Setting the day to 1 first keeps the month change
                // from rolling over.
                Calendar cal1 = Calendar.getInstance();
                int giorno = cal1.get(Calendar.DAY_OF_MONTH);
                cal1.set(Calendar.DAY_OF_MONTH, 1);
                cal1.set(Calendar.MONTH,(calendarMonth.getMonth()-1));
                cal1.set(Calendar.YEAR, year);
                cal1.set(Calendar.DAY_OF_MONTH, Math.min(giorno, cal1.getActualMaximum(Calendar.DAY_OF_MONTH)));
                currentDate=cal1.getTime();
                refresh();
                caricaListView();
                return Unit.INSTANCE;
            }
        });


        calendarView.setMonthHeaderBinder(new MonthHeaderFooterBinder<ViewContainer>() {

            @Override
            public void bind(@NonNull ViewContainer container, CalendarMonth calendarMonth) {
                // Formats the header as the month's short name and year, for example Feb 2024,
                // using the default locale.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, calendarMonth.getYear());
                cal.set(Calendar.MONTH,(calendarMonth.getMonth()-1));
                SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
                MonthViewContainer viewCont = (MonthViewContainer) container;
                viewCont.getTextView().setText(sdf.format(cal.getTime()));
                // The switch swaps the filter pair, then redraws markers, the day list and the
                // notebook link, so all three reflect the same mode.
                viewCont.getPersonali().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            pers_bool=true;
                            az_bool=false;

                        }else{
                            az_bool=true;
                            pers_bool=false;
                        }
                        refresh();
                        caricaListView();
                        checkTaccuini();
                    }
                });
            }
            @NonNull
            @Override
            public ViewContainer create(@NonNull View view) {
                // Each header container receives the az_bool value current at the moment it is
                // created.
                return new MonthViewContainer(view,ElencoServiziNew.this,az_bool);
            }
        });



        // The calendar covers 21 months, from ten months back to ten ahead. The first weekday
        // comes from the device locale.
        YearMonth currentMonth = YearMonth.now();
        YearMonth startMonth = currentMonth.minusMonths(10);  // Filter dates from 10 months back.
        YearMonth endMonth = currentMonth.plusMonths(10);  // Filter dates to 10 months in the future.
        DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();

        calendarView.setup(startMonth, endMonth, firstDayOfWeek);
        calendarView.scrollToMonth(currentMonth);
        Resources res = getResources();
        // Menu entries carry the action ids that onClick(int) switches on; their order here is
        // their order on screen.
        iconContextMenu=new IconContextMenu(this, CONTEXT_MENU_ID);
        iconContextMenu.addItem(res, getResources().getString(R.string.nuova_visita), R.drawable.occhio64, NUOVA_VISITA);
        iconContextMenu.addItem(res, "Sopralluogo", R.drawable.editvisita, NUOVO_SOPRALLUOGO);

        iconContextMenu.addItem(res, "Naviga", R.drawable.car, NAVIGA);
        iconContextMenu.addItem(res, "Note/Istruzioni Operative Sito", R.drawable.occhio_new_verde, ISTRUZIONI_OPERATIVE);
        iconContextMenu.addItem(res, "Chiama", R.drawable.call, CHIAMA);
        iconContextMenu.setOnClickListener(this);

    }
    /**
     * Shows or hides the notebook link for the selected day. Sites qualify through that day's
     * appointments, and the count appears in the label. In personal mode only appointments tied to
     * the user count. The click listener captures this call's site set, so the link must be
     * refreshed whenever currentDate or the filter changes.
     */
    private void checkTaccuini() {
        Log.e("DEBUG", "ENTRO");
        Calendar cal =Calendar.getInstance();
        cal.setTime(currentDate);
        // Despite the names inizioMese and fineMese, the range covers only the single day of
        // currentDate, from 00:00:00.000 to 23:59:59.999.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);


        Date inizioMese = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        Date fineMese = cal.getTime();
        DbDotazioneServiziClienteSito dotazioni = new DbDotazioneServiziClienteSito(ElencoServiziNew.this);
        List<DotazioneServizioClienteSito> listServSito =dotazioni.selectByDalAl(inizioMese, fineMese);
        Set<Sito> sitiGenerali = new HashSet<Sito>();
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String username = settings.getString("username", "");

        for(DotazioneServizioClienteSito dotServSito:listServSito){
            // Skips an appointment only in personal mode when all three employee ids are missing,
            // zero, or neither appear inside the username text nor match a local employee by idr,
            // and no temporary squad operators are set. Company mode keeps everything.
            if(!az_bool && (pers_bool && ((dotServSito.getDip_id()==null ||dotServSito.getDip_id()==0l || !username.contains(dotServSito.getDip_id()+""))
                    &&(dotServSito.getDip_id()==null ||dotServSito.getDip_id()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(dotServSito.getDip_id())==null)
                    && ((dotServSito.getDip_id2()==null ||dotServSito.getDip_id2()==0l || !username.contains(dotServSito.getDip_id2()+""))
                    &&(dotServSito.getDip_id2()==null ||dotServSito.getDip_id2()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(dotServSito.getDip_id2())==null))
                    && ((dotServSito.getDip_id3()==null ||dotServSito.getDip_id3()==0l || !username.contains(dotServSito.getDip_id3()+""))
                    &&(dotServSito.getDip_id3()==null ||dotServSito.getDip_id3()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(dotServSito.getDip_id3())==null))
                    && (dotServSito.getOperatoriSquadraTemporanea()==null || dotServSito.getOperatoriSquadraTemporanea().isEmpty())))) {
                continue;
            }
            Long id = dotServSito.getSitoId();

            Sito sito = dbSiti.selectById(id);
            // A site qualifies when the appointment's stato string is exactly true, or when the
            // site has non-blank operating instructions.
            if(dotServSito.getStato()!=null&&dotServSito.getStato().equals("true")) {
                sitiGenerali.add(sito);
            }else if(sito.getIstruzioniOperativeSito()!=null&&!sito.getIstruzioniOperativeSito().trim().isEmpty()){
                sitiGenerali.add(sito);
            }
        }

        if(sitiGenerali.isEmpty()){
            vediTaccuinoGenerale.setVisibility(View.GONE);
        }else{
            vediTaccuinoGenerale.setVisibility(View.VISIBLE);
        }

        // The listener is reinstalled on every call, so a tap always opens the set computed by the
        // latest call.
        vediTaccuinoGenerale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apriTaccuino(sitiGenerali);

            }
        });
        try {
            // The label shows the count in brackets, for example Taccuino generale (3). Any
            // exception while setting it is ignored.
            vediTaccuinoGenerale.setText(getResources().getString(R.string.taccuino_generale)+" ("+sitiGenerali.size()+")");
        }catch (Exception e){

        }
    }

    /**
     * Opens Taccuino with the site ids converted to int values, because the extra is an integer
     * list. The selected date is passed as epoch milliseconds under nomeData.
     */
    private void apriTaccuino(Set<Sito> sitiGenerali2) {
        List<Integer> listaSiti= new ArrayList<Integer>();
        for(Sito st:sitiGenerali2){
            listaSiti.add(st.getId().intValue());
        }
        Intent intent = new Intent(ElencoServiziNew.this, Taccuino.class);
        intent.putIntegerArrayListExtra("nomeSetSiti",(ArrayList<Integer>) listaSiti);
        intent.putExtra("nomeData", currentDate.getTime());
        ElencoServiziNew.this.startActivity(intent);
    }

    /**
     * Returns true when the active network is connected or still connecting, and false when there
     * is no active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Opens VistaActivity in inspection mode for the selected appointment, passing a new empty
     * Visita and apriSopralluogo set to true. If location permissions are not granted, it returns
     * without opening anything. Request code 1 matches the other visit launches.
     */
    private void creaVisitaSopralluogo() {
        Visita visita = new Visita();
        //solo se l'utente è stato concesso i permessi di utilizzare la navigazione
        if(!PermessiUtil.permessiPosizioneConcessi(this)){
            return;
        }
        Intent intent = new Intent(ElencoServiziNew.this, VistaActivity.class);
        intent.putExtra("selezionato", dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()).getClienteId());
        intent.putExtra("sitoId", dotazioneServizioClienteSitoSel.getSitoId());
        intent.putExtra("dotId", dotazioneServizioClienteSitoSel.getId());
        intent.putExtra("visita",visita);
        intent.putExtra("apriSopralluogo",true);
        startActivityForResult(intent, 1);
    }
    /**
     * Uses reflection to turn null String properties into empty strings. Every public getter whose
     * value is null, or that cannot be read as a String, is paired with a String setter of the
     * same name, which receives an empty string. For example, a null getNote leads to setNote("").
     * Getters with no matching String setter are left alone.
     */
    private void checkNullValues(Object check) {
        Method[] methods = check.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().startsWith("get")) {
                String valoreString = "";
                String valore0 = getProperty(method, check);
                if (valore0 == null) {
                    setProperty(method, check, valoreString);
                }
            }
        }
    }
    /**
     * Returns the getter's value cast to String. A null getter, an invocation failure or a
     * non-String value all give null.
     */
    public String getProperty(Method gets, Object cl) {
        if (gets != null) {
            try {
                return (String) gets.invoke(cl);
            } catch (Exception e) {

            }
        }
        return null;

    }

    /**
     * Derives the setter name by replacing the getter's leading g with s, so getNote becomes
     * setNote. The setter is then looked up with a single String parameter. A missing setter or a
     * failing call is ignored.
     */
    public void setProperty(Method sets, Object cl, Object args) {
        if (sets != null) {
            try {
                cl.getClass().getMethod("s" + sets.getName().substring(1), String.class).invoke(cl, args);
            } catch (Exception e) {

            }
        }

    }
    /**
     * Downloads one site's equipment, proofing records and the global catalogues on a background
     * thread, then posts returnV to the handler. Handler code 1 continues into the inspection and
     * code 3 into visit creation. The progress dialog blocks the screen until the download ends.
     */
    private void checkDotazioni(final Sito sitoDaScaricare,final int returnV) {
        ProgressDialog dialog = new ProgressDialog(ElencoServiziNew.this);
        dialog.setMessage("Aggiornamento...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
        File outputDir = getApplicationContext().getFilesDir();
        File tempFileDir = new File(outputDir, "ByronTMP");
        boolean mkdir = tempFileDir.mkdirs();
        final File update = new File(tempFileDir, "update.txt");
        final DefaultHttpClient client = new DefaultHttpClient();

        SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final String ip = pref.getString("ip", "server.example");
        final String porta = pref.getString("porta", "443");
        final String username = pref.getString("username", "");
        final String password = pref.getString("password", pref.getString("pwdSync", null));
        // The timestamp prefers the site's own last download, then the global lastUpdate. If
        // neither exists, it uses one week before now, so a first download still covers the past
        // seven days.
        Long lastUpdate = sitoDaScaricare.getLastUpdate();
        if(lastUpdate==null || lastUpdate==-1l){
             lastUpdate = pref.getLong("lastUpdate", -1);
            if (lastUpdate == -1) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                lastUpdate = cal.getTimeInMillis();
            }
        }

        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {

            final String ipTmp = ip;
            final String portaTmp = porta;
            final String usernameTmp = username;
            final String passwordTmp = password;
            final Long lastUpdateTmp = lastUpdate;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long currentTime = new Date().getTime();

                        String deviceUuid = UtilsDevice.getDeviceId(getApplicationContext());

                        Gson gson = new GsonBuilder().create();
                        if (update.exists()) {
                            update.delete();
                        }

                        if (portaTmp.trim().equals("443")) {
                            prot = "https";
                        }
                        // The dotazioniLight request adds the site id as the last path segment.
                        // The logged copy masks the password as ***.
                        URI uri = new URI(prot + "://" + ipTmp + ":" + portaTmp + "/ByronWeb/seam/resource/rest/android/dotazioniLight/" + usernameTmp + "/" + passwordTmp + "/" + deviceUuid + "/" + String.valueOf(lastUpdateTmp)+"/"+sitoDaScaricare.getId());
                        Log.e("DEBUG", prot + "://" + ipTmp + ":" + portaTmp + "/ByronWeb/seam/resource/rest/android/dotazioniLight/" + usernameTmp + "/***/" + deviceUuid + "/" + String.valueOf(lastUpdateTmp)+"/"+sitoDaScaricare.getId());
                        HttpGet get = new HttpGet(uri);

                        HttpEntity en = client.execute(get).getEntity();
                        byte[] obj = IOUtils.toByteArray(en.getContent());
                        String string = new String(obj);
                        Log.e("DEBUG", string);

                        Azienda alertGlob = gson.fromJson(string, Azienda.class);
                        DbDotazioneBeneClienteSito dbD = new DbDotazioneBeneClienteSito(getApplicationContext());
                        DBClienti dbC = new DBClienti(getApplicationContext());
                        DbSettori dbT = new DbSettori(getApplicationContext());
                        DbProofing dbP = new DbProofing(getApplicationContext());
                        DbProdotti dbPr = new DbProdotti(getApplicationContext());
                        DbAttrezzature dbA = new DbAttrezzature(getApplicationContext());
                        DBAzioniCombinate dbAC = new DBAzioniCombinate(getApplicationContext());
                        DbAutomezzo dbAuto = new DbAutomezzo(getApplicationContext());
                        DBAzioni dbAz = new DBAzioni(getApplicationContext());
                        DbTipoInfestanteClasse dbDire = new DbTipoInfestanteClasse(getApplicationContext());
                        DBAttProdotto dbAP = new DBAttProdotto(getApplicationContext());
                        DbVisite dbVis = new DbVisite(ElencoServiziNew.this);



                        for (ClienteFornitore cli : alertGlob.getClienti()) {
                            ClienteFornitore clienteDb = dbC.selectById(cli.getId());
                            // The stored client must exist, because its sites are assigned without
                            // a null check.
                            clienteDb.setSiti(dbSiti.selectByClienteId(cli.getId()));
                            Log.e("DEBUG", "CICLO CLIENTE " + cli.getId());
                            for (Sito sit : cli.getSiti()) {
                                Log.e("DEBUG", "CICLO SITO " + sit.getId());
                                // Barcodes already stored for the site's equipment are kept by
                                // equipment id before the delete, so a code entered on the device
                                // survives the reload.
                                Map<Long, String> mappaQr = new HashMap<Long, String>();
                                List<DotazioneBeneClienteSito> dotSit = dbD.selectBySitoId(sit.getId());
                                for (DotazioneBeneClienteSito dotTmp : dotSit) {
                                    if (dotTmp.getBar_code() != null && !dotTmp.getBar_code().isEmpty()) {
                                        mappaQr.put(dotTmp.getId(), dotTmp.getBar_code());
                                    }
                                }
                                // Only rows of server origin are deleted; then each incoming item
                                // is inserted inside one transaction.
                                dbD.deleteBySitoIdSoloDaServer(sit.getId());

                                dbD.getDb().beginTransaction();
                                for (DotazioneBeneClienteSito dot : sit.getDotazioneBeniClienteSito()) {
                                    Log.e("DEBUG", "DOT ID ARRIVATA " + dot.getId());

                                    checkNullValues(dot);
                                    //controllo riporto qr
                                    boolean cambioSettoreAutomatico = false;
                                    String numPianta = dot.getEtichetta_numero_in_pianta() != null ? dot.getEtichetta_numero_in_pianta() : "";
                                    String nfc = dot.getNfc() != null ? dot.getNfc() : "";

                                    // When the incoming barcode is blank but the old row had one,
                                    // that code is reused and the last insert argument is set to
                                    // true. For example, an item with id 42 arriving with no code
                                    // gets back the code stored before the delete.
                                    String qr = dot.getBar_code();
                                    if (qr == null || qr.trim().isEmpty()) {
                                        if (mappaQr.get(dot.getId()) != null) {
                                            qr = mappaQr.get(dot.getId());
                                            cambioSettoreAutomatico = true;
                                        }
                                    }

                                    dbD.insert(dot.getId(), dot.getNumero_seriale(), dot.getRischio(), dot.getPosizione(), dot.getProgressivo(), dot.getAttrezzaturaId(), sit.getId(),
                                            dot.getSettore() == null ? null : dot.getSettore().getId(), dot.getNumero_in_pianta(), qr, dot.getData_rimozione() != null ? dot.getData_rimozione().getTime() : 0, dot.getLat(),
                                            dot.getLng(), dot.getStorico(), dot.getVendita(), dot.getProprietaCliente(), dot.getComodato(), numPianta, nfc, false, null, null, null, cambioSettoreAutomatico);

                                }
                                dbD.getDb().setTransactionSuccessful();
                                dbD.getDb().endTransaction();

                                // Proofing records with visita_id -10 are set aside before the
                                // site's records are deleted. The server's records are inserted
                                // next, and the set-aside ones are then reinserted with a null id.
                                LinkedList<MisureRatProofing> listaPer = dbP.selectBySitoId(sit.getId());
                                List<MisureRatProofing> ratList = new ArrayList<MisureRatProofing>();
                                for (MisureRatProofing rat : listaPer) {
                                    if (rat.getVisita_id().equals(new Long(-10))) {
                                        ratList.add(rat);
                                    }

                                }
                                dbP.getDb().beginTransaction();
                                dbP.deleteBySitoId(sit.getId());
                                for (MisureRatProofing rist : sit.getMisureRatProofing()) {
                                    dbP.deleteById(rist.getId());

                                    dbP.insert(rist.getId(), rist.getData(), rist.getDataRisoluzione(), sit.getId(), rist.getDescrizioneEff() + "", rist.getNote() + "", rist.getVisita_id(), rist.getLivello(), rist.getInterna(), rist.getTipoPestNonConf(), null, null, null, rist.getProblemaChiamata(), rist.getCausa());
                                }
                                dbP.getDb().setTransactionSuccessful();
                                dbP.getDb().endTransaction();
                                dbP.getDb().beginTransaction();
                                for (MisureRatProofing rat : ratList) {
                                    dbP.deleteById(rat.getId());
                                    dbP.insert(null, rat.getData(), rat.getDataRisoluzione(), sit.getId(), rat.getDescrizioneEff() + "", rat.getNote() + "", rat.getVisita_id(), rat.getLivello(), rat.getInterna(), rat.getTipoPestNonConf(), null, null, null, rat.getProblemaChiamata(), rat.getCausa());
                                }

                                dbP.getDb().setTransactionSuccessful();
                                dbP.getDb().endTransaction();

                            }

                        }


                        // Products are replaced wholesale, with null String fields turned into
                        // empty strings.
                        dbPr.deleteAll();
                        dbPr.getDb().beginTransaction();
                        for (Prodotto prot : alertGlob.getProdotti()) {
                            checkNullValues(prot);
                            dbPr.insert(prot.getId(), prot.getTipoProdotto(), prot.getPrincipioAttivo(), prot.getAntidoto(), prot.getDescrizione(), prot.getUnita_di_misura_scarico_visita(), prot.getSchedaTecnicaFile(), prot.getSchedaDiSicurezzaFile(), prot.getStsVisibiliAlTecnicoMobile(), prot.getUnita_di_misura(), prot.getPrezzo_di_vendita(),prot.getIvaIdMobile(),prot.getNonvendibiledaMobile(),prot.getUnita_conversione(),prot.getPeso(),prot.getSchedaDiSicurezzaFile(),prot.getSchedaTecnicaFile(),prot.getCategoria(),prot.getEan());

                        }
                        dbPr.getDb().setTransactionSuccessful();
                        dbPr.getDb().endTransaction();

                        // Actions, pest classes, product links and equipment are all emptied
                        // before the loop. Each piece of equipment is then inserted with its
                        // product links, actions and pest classes, each group in its own
                        // transaction.
                        dbAz.deleteAll();
                        dbDire.deleteAll();
                        dbAP.deleteAll();
                        dbA.deleteAll();
                        dbA.getDb().beginTransaction();
                        for (Attrezzatura attr : alertGlob.getAttrezzature()) {
                            checkNullValues(attr);
                            dbA.insert(attr.getId(), attr.getMonouso(), attr.getNumero_di_matricola(), attr.getTipo_attrezzatura(), attr.getDescrizione(), attr.getParametroControllo(), attr.getParametroControllo_secondo(), attr.getPrezzo_di_vendita(),attr.getUnita_di_misura(),attr.getIvaIdMobile(),attr.getPeso(),attr.getSchedaDiSicurezzaFile(),attr.getSchedaTecnicaFile(),attr.getEan());
                            dbAP.getDb().beginTransaction();
                            for (Prodotto prod : attr.getProdotto()) {
                                checkNullValues(attr);
                                dbAP.insert(attr.getId(), prod.getId());
                            }
                            dbAP.getDb().setTransactionSuccessful();
                            dbAP.getDb().endTransaction();

                            dbAz.getDb().beginTransaction();
                            for (Azione az : attr.getAzione()) {
                                checkNullValues(attr);
                                dbAz.insert(az.getId(), az.getTipo_azione(), attr.getId());
                            }
                            dbAz.getDb().setTransactionSuccessful();
                            dbAz.getDb().endTransaction();

                            dbDire.getDb().beginTransaction();
                            for (TipoInfestanteClasse alertD : attr.getInfestanti()) {
                                checkNullValues(attr);
                                // Each pest class is linked to its equipment before insert.
                                alertD.setAttrezzatura(attr);
                                dbDire.insert(alertD);
                            }
                            dbDire.getDb().setTransactionSuccessful();
                            dbDire.getDb().endTransaction();

                        }
                        dbA.getDb().setTransactionSuccessful();
                        dbA.getDb().endTransaction();

                        // Combined actions, VAT rates and mandatory actions are each replaced
                        // wholesale; VAT rates and mandatory actions with a null id are skipped.
                        dbAC.deleteAll();
                        dbAC.getDb().beginTransaction();
                        for (AzioneCombinata azComb : alertGlob.getAzioniCombinate()) {
                            dbAC.insert(azComb);
                        }
                        dbAC.getDb().setTransactionSuccessful();
                        dbAC.getDb().endTransaction();

                        DbIva dbIve = new DbIva(getApplicationContext());
                        dbIve.deleteAll();
                        dbIve.getDb().beginTransaction();

                        for (Iva iv : alertGlob.getIve()) {
                            if(iv.getId()==null) {
                                continue;
                            }
                            dbIve.insert(iv);
                        }
                        dbIve.getDb().setTransactionSuccessful();
                        dbIve.getDb().endTransaction();

                        DbAzioniObbligatorie dbAzOblF= new DbAzioniObbligatorie(ElencoServiziNew.this);
                        dbAzOblF.deleteAll();
                        dbAzOblF.getDb().beginTransaction();

                        for(AzioneObbligatoria azioneObbligatoria:alertGlob.getAzioniObbligatorie()){
                            if(azioneObbligatoria.getId()==null){
                                continue;
                            }
                            dbAzOblF.insert(azioneObbligatoria);
                        }
                        dbAzOblF.getDb().setTransactionSuccessful();
                        dbAzOblF.getDb().endTransaction();


                        // Stamps the site with the time taken at thread start. The next call for
                        // this site uses that stamp instead of the global timestamp. On any
                        // exception the stamp is not updated.
                        dbSiti.updateLastUpdate(sitoDaScaricare.getId(), currentTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed step leaves its transactions open: end them all.
                        OpenHelper.chiudiTransazioniAperte(getApplicationContext());
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Sent after success or failure alike, so the menu action that asked for the
                    // download always continues.
                    handler.sendEmptyMessage(returnV);
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The handler is created together with the activity, so its messages run on that thread and
     * can touch views. The codes are -1 to redraw the calendar and list, 1 to continue the
     * inspection, 2 to open a visit and 3 to continue visit creation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                refresh();
                caricaListView();
            } else if (msg.what == 1) {
                creaVisitaSopralluogo();
            } else if (msg.what == 2) {
                apriVisita();
            }else if (msg.what == 3) {
                creaVisitaAll();
            }

        }
    };
    /**
     * Asks how to start a visit for the selected appointment. If unsilenced visits already exist
     * for the clicked site on currentDate, it offers to merge into them, to create a new one or to
     * cancel. Otherwise it asks for confirmation, prefixed by warnings about earlier appointments
     * that are still open.
     */
    private void creaVisitaAll() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.crea_visita));
        DbVisite dbVis = new DbVisite(ElencoServiziNew.this);
        List<Visita> listaPeriodo = dbVis.selectByDataSitoList(this.sitoCliccato.getId(),currentDate);
        SharedPreferences   settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean disattiva=settings.getBoolean("disattivaAvvisi", false);
        // The merge prompt appears only when the disattivaAvvisi preference is false and at least
        // one visit matches. Its text names the client and site of the first match.
        if(!disattiva&&listaPeriodo.size()>0){
            alertDialog.setMessage(" Vuoi unire questa visita alla precedente?\n"+
                    getResources().getString(R.string.cliente)+" "+listaPeriodo.get(0).getClienteFornitore().getRagione_sociale()
                    +" "+getResources().getString(R.string.sito)+" "+listaPeriodo.get(0).getSito().getDescrizione()+"\n"+
                    getResources().getString(R.string.alert_visita_nn_chiusa2));
            // With exactly one match, the positive button goes to this activity's
            // onClick(DialogInterface), which opens the existing visit. With several matches, it
            // closes this screen and opens the global visit list.
            if(listaPeriodo.size()==1) {
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Unisci", ElencoServiziNew.this);
            }else{
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Modifica Precedenti",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =new Intent(ElencoServiziNew.this, ListaVisiteGlobaleActivity.class);
                        finish();
                        startActivity(intent);

                    }
                });
            }
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Crea Nuova", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(!PermessiUtil.permessiPosizioneConcessi(ElencoServiziNew.this)){
                        return;
                    }
                    // The new visit is marked not to be appended, in both the boolean and integer
                    // form, and gets a fresh random UUID. This lets it stay separate from the
                    // existing visit.
                    Visita visita = new Visita();
                    visita.setNonaccodare(true);
                    visita.setNonAccodareIntValue(1);
                    visita.setUUIDMobile(UUID.randomUUID().toString());

                    Intent intent = new Intent(ElencoServiziNew.this, VistaActivity.class);
                    intent.putExtra("selezionato", dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()).getClienteId());
                    intent.putExtra("sitoId", dotazioneServizioClienteSitoSel.getSitoId());
                    intent.putExtra("dotId", dotazioneServizioClienteSitoSel.getId());
                    intent.putExtra("visita",visita);
                    startActivityForResult(intent, 1);

                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Annulla", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }else{

            LinkedList<Visita> nonChiuse=dbVis.selectNonChiuse();
            String messaggio="";
            if(nonChiuse.size()==1){
                messaggio=getResources().getString(R.string.alert_visita_nn_chiusa);
            }else{
                messaggio=getResources().getString(R.string.alert_visita_nn_chiusa1, ""+nonChiuse.size());
            }
            String messaggio2=getResources().getString(R.string.crea_nuova_visita);
            // Warnings from checkInterventiPrecedenti, one line per open earlier appointment, go
            // above the confirmation question. With none, only the question is shown.
            String check=checkInterventiPrecedenti();
            if(check!=null&&!check.trim().isEmpty()){
                messaggio2=check+"\n"+messaggio2;
            }
            alertDialog.setMessage(messaggio2);
            // SI routes to onClick(DialogInterface), which calls apriVisita; NO just closes the
            // dialog.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI",ElencoServiziNew.this);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        alertDialog.show();
    }
    /**
     * Builds one warning line for each earlier appointment of the same site and service, with the
     * same straordinarioForMobile value, that has no row in visite_servizi. For example, two such
     * appointments dated 03/05 and 10/05 give two lines. Any exception is logged and the text
     * built so far is returned.
     */
    private String checkInterventiPrecedenti() {
        String messaggio="";
        try {
            Long idSito = dotazioneServizioClienteSitoSel.getSitoId();
            Long servId = dotazioneServizioClienteSitoSel.getServizioId();
            Long time=dotazioneServizioClienteSitoSel.getDataAppuntamento().getTime();
            Long straordinarioForMobile = dotazioneServizioClienteSitoSel.getStraordinarioForMobile();
            SimpleDateFormat sim=new SimpleDateFormat("dd/MM/yyyy");

            // The left join with vs.servizioId is null keeps only appointments not tied to any
            // visit. The date bound compares the stored epoch milliseconds with the selected
            // appointment's own date.
            String query = "select * from DotazioneServizioClienteSito dscs left join visite_servizi vs on dscs.id=vs.servizioId " +
                    "where vs.servizioId is null and dscs.sitoId=" + idSito + " and dscs.servizioId=" + servId + " and " +
                    "dscs.dataAppuntamento< "+time+" and dscs.straordinarioForMobile="+straordinarioForMobile;
            DbDotazioneServiziClienteSito dbServ = new DbDotazioneServiziClienteSito(ElencoServiziNew.this);
            LinkedList<DotazioneServizioClienteSito> listSer =dbServ.selectByQuery(query);
            if (!listSer.isEmpty()) {
                for(DotazioneServizioClienteSito dot:listSer){
                    messaggio+="Attenzione! E' presente un servizio non chiuso in data "+sim.format(dot.getDataAppuntamento())+"\n";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return messaggio;


    }
    /**
     * Opens VistaActivity for the selected appointment without a preset visit object, passing
     * client, site and appointment ids. If location permissions are not granted, it does nothing.
     */
    private void apriVisita() {
        //solo se l'utente è stato concesso i permessi di utilizzare la navigazione
        if(!PermessiUtil.permessiPosizioneConcessi(this)){
            return;
        }
        Intent intent = new Intent(ElencoServiziNew.this, VistaActivity.class);
        intent.putExtra("selezionato", dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()).getClienteId());
        intent.putExtra("sitoId", dotazioneServizioClienteSitoSel.getSitoId());
        intent.putExtra("dotId", dotazioneServizioClienteSitoSel.getId());
        startActivityForResult(intent, 1);
    }
    /**
     * Runs the icon menu action for dotazioneServizioClienteSitoSel. The visit and inspection
     * actions may first download the site's data, in which case the handler continues them. The
     * other actions work on local data only.
     */
    @Override
    public void onClick(final int menuId) {

        SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        switch (menuId) {
            case NUOVA_VISITA:
                boolean autoAggiorna = pref.getBoolean(ConfiguraActivity.autoAggiornaSp, false);
                // With auto-update on and a connection, the site data is downloaded first, and
                // handler code 3 then calls creaVisitaAll. Otherwise creaVisitaAll runs at once on
                // local data.
                if (isOnline() && autoAggiorna) {
                    checkDotazioni(dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()),3);
                } else {
                    creaVisitaAll();
                }
                break;

            case NUOVO_SOPRALLUOGO:
                // An inspection needs a connection even without auto-update. After the offline
                // check, it continues like the visit action but with handler code 1.
                if (!isOnline()) {
                    Toast.makeText(this, "Connessione a internet richiesta", Toast.LENGTH_SHORT).show();
                    break;
                }
                boolean autoAggiorna2 = pref.getBoolean(ConfiguraActivity.autoAggiornaSp, false);
                if (isOnline() && autoAggiorna2) {
                    checkDotazioni(dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()),1);
                } else {
                    creaVisitaSopralluogo();
                }
                break;
            case NAVIGA:
                go(dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()));
                break;
            case ISTRUZIONI_OPERATIVE:
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                String messaggio2=getResources().getString(R.string.crea_visita);
                alertDialog.setTitle(getResources().getString(R.string.istruzioni));
                // Joins up to three sections: previous notes, site instructions and appointment
                // instructions, each shown only when non-blank. If none is present, a fixed
                // message is shown.
                String infoTotali="";
                Sito s = dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId());
                if (s.getNoteInterventoPrecedente() != null && !s.getNoteInterventoPrecedente().trim().equals("")) {
                    infoTotali+="**Note precedenti**\n"+s.getNoteInterventoPrecedente()+"\n\n";
                }
                if (s.getIstruzioniOperativeSito() != null && !s.getIstruzioniOperativeSito().isEmpty()) {
                    infoTotali+="**Istruzioni Sito**\n"+s.getIstruzioniOperativeSito();
                }
                if (dotazioneServizioClienteSitoSel.getIstruzioni() != null && !dotazioneServizioClienteSitoSel.getIstruzioni().trim().equals("")) {
                    infoTotali+="**Istruzioni Intervento**\n"+dotazioneServizioClienteSitoSel.getIstruzioni();
                }
                if(infoTotali.trim().isEmpty()){
                    infoTotali+="Nessuna nota/istruzione trovata";
                }
                alertDialog.setMessage(infoTotali);
                alertDialog.show();
                break;
            case CHIAMA:
                DBClienti dbCl= new DBClienti(ElencoServiziNew.this);
                Sito s2 = dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId());
                ClienteFornitore cliFor = dbCl.selectById(s2.getClienteId());
                // Collects up to five numbers, four from the client and one from the site, each
                // labelled with its source. Blank or null numbers are skipped.
                List<String> recap = new ArrayList<String>();
                if (cliFor.getTelefono() != null && !cliFor.getTelefono().trim().equals("")) {
                    recap.add(cliFor.getTelefono() + " - Cliente");
                }
                if (cliFor.getTelefono2() != null && !cliFor.getTelefono2().trim().equals("")) {
                    recap.add(cliFor.getTelefono2() + " - Cliente");
                }
                if (cliFor.getCellulare() != null && !cliFor.getCellulare().trim().equals("")) {
                    recap.add(cliFor.getCellulare() + " - Cliente");
                }
                if (cliFor.getCellulare2() != null && !cliFor.getCellulare2().trim().equals("")) {
                    recap.add(cliFor.getCellulare2() + " - Cliente");
                }
                if (s2.getTelefono() != null && !s2.getTelefono().trim().equals("")) {
                    recap.add(s2.getTelefono() + " - Sito");
                }


                // One number goes straight to call. Several open a picker list. None shows an
                // empty dialog whose title says no number exists.
                if (recap.size() == 1) {
                    call(recap.get(0));
                } else if (recap.size() > 1) {
                    final String[] items = recap.toArray(new String[recap.size()]);

                    final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, items);
                    final Dialog dialogLista = new Dialog(this);
                    dialogLista.setContentView(R.layout.dialog_custom);
                    dialogLista.setTitle(getResources().getString(R.string.scegli_numero));
                    ListView listViewClienti = (ListView) dialogLista.findViewById(R.id.List);

                    listViewClienti.setAdapter(itemsAdapter);
                    listViewClienti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String number = itemsAdapter.getItem(position);
                            // Removes the source label by cutting at the last " - ", so 0123456789
                            // - Sito becomes 0123456789.
                            number = number.substring(0, number.lastIndexOf(" - ")).trim();

                            call(number);
                        }
                    });
                    dialogLista.show();
                } else {
                    Dialog dialogLista = new Dialog(this);
                    dialogLista.setContentView(R.layout.dialog_custom);
                    dialogLista.setTitle(getResources().getString(R.string.nessunnumero));
                    dialogLista.show();
                }



                break;
        }

    }
    /**
     * Opens the dialer with the number prefilled; ACTION_DIAL does not place the call itself. An
     * empty number shows the no-number alert. A device without a dialer is ignored.
     */
    private void call(String number) {
        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.nessunnumero))
                    .setCancelable(false)
                    .setIcon(R.drawable.android)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            final AlertDialog alert = builder.create();


            if (!"".equals(number) && number != null) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + number));
                startActivityForResult(callIntent, 0);
            } else {
                alert.show();
            }
        } catch (ActivityNotFoundException e) {

        }

    }
    /**
     * Starts turn-by-turn navigation in the Google Maps app to the site's coordinates. For
     * example, lat 45.46 and lng 9.19 give google.navigation:q=45.46,9.19. Without the app
     * installed, the ActivityNotFoundException is ignored.
     */
    private void go(Sito sito) {
        try {

            Double lat = sito.getLat();
            Double lng = sito.getLng();
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.nessunacoordinata))
                    .setCancelable(false)
                    .setIcon(R.drawable.android)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            final AlertDialog alert = builder.create();


            // A null or 0.0 latitude counts as having no coordinates and shows the alert instead.
            if (!"".equals(lat) && lat != null && lat!=0.0) {
                String format = "google.navigation:q=" + lat + "," + lng;
                Uri map = Uri.parse(format);
                Intent navigation = new Intent(Intent.ACTION_VIEW, map);
                navigation.setPackage("com.google.android.apps.maps");
                startActivity(navigation);

            } else {
                alert.show();
            }
        } catch (ActivityNotFoundException e) {

        }

    }

    /**
     * Rebuilds mappaAppuntamenti for the month that contains currentDate, then installs a new day
     * binder that draws markers from it. Callers follow it with caricaListView, which reads the
     * same map.
     */
    private void refresh() {
        mappaAppuntamenti.clear();

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date inizioMese = cal.getTime();
        // The month range runs from the first day at 00:00:00.000 to the last day at 23:59:59.999.
        // For example, currentDate 14 Feb 2024 gives 1 Feb to 29 Feb, since adding a month reaches
        // 1 Mar and one day is taken back.
        cal.add(Calendar.MONTH,1);
        cal.add(Calendar.DAY_OF_YEAR,-1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        Date fineMese = cal.getTime();
        DbDotazioneServiziClienteSito dbServizi = new DbDotazioneServiziClienteSito(ElencoServiziNew.this);
        List<DotazioneServizioClienteSito> listaServizi = dbServizi.selectByDalAl(inizioMese, fineMese);
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        for (DotazioneServizioClienteSito serv : listaServizi) {
            String key = ft.format(serv.getDataAppuntamento());
            // The day key is created before the filter, so a day whose appointments are all
            // filtered out still maps to an empty list.
            if (!mappaAppuntamenti.containsKey(key)) {
                List<DotazioneServizioClienteSito> listaVuota = new ArrayList<DotazioneServizioClienteSito>();
                mappaAppuntamenti.put(key, listaVuota);
            }
            // Appointments created on the device, or already tied to a visit, are left out of both
            // the markers and the day list.
            if (serv.getCreateMobile() || new DbVisite(ElencoServiziNew.this).findServizioIsInVisita(serv.getId())) {
                continue;
            }
            mappaAppuntamenti.get(key).add(serv);
        }




        calendarView.setDayBinder(new DayBinder<ViewContainer>() {
            @Override
            public ViewContainer create(View view) {
                return new DayViewContainer(view);
            }

            @Override
            public void bind(@NonNull ViewContainer container, CalendarDay calendarDay) {
                DayViewContainer viewCont = (DayViewContainer) container;
                viewCont.getTextView().setText(calendarDay.getDate().getDayOfMonth() + "");

                final Calendar calCurrent = Calendar.getInstance();
                calCurrent.setTime(currentDate);
                int todayDay = calCurrent.get(Calendar.DATE);
                int todaySetMese=calCurrent.get(Calendar.MONTH);
                // The today and selected-day checks compare day of month and month only, not the
                // year.
                Calendar calNow = Calendar.getInstance();
                int dayNow = calNow.get(Calendar.DAY_OF_MONTH);
                int meseNow = calNow.get(Calendar.MONTH);
                int giorno = calendarDay.getDate().getDayOfMonth();
                int meseGiorno = calendarDay.getDate().getMonth().getValue()-1;
                final TextView textView= viewCont.getTextView();
              final  ConstraintLayout constraintLayout=(ConstraintLayout)textView.getParent().getParent();
                // giorno odierno
                if ((giorno == dayNow) && (meseGiorno == meseNow)) {
                    textView.setTextColor(getResources().getColor(R.color.bianco));
                }else{
                    textView.getBackground().setAlpha(0);

                }
                // giorno selezionato
                if ((giorno == todayDay) && (meseGiorno == todaySetMese)) {
                    constraintLayout.setBackground(getResources().getDrawable(R.drawable.borderblupiccolo));
                }

                if (calendarDay.getDate().getDayOfWeek().getValue() == 7)  // Sunday
                    textView.setTextColor(getResources().getColor(R.color.alertRosso));
                // Days of other months are greyed last, so the grey overrides the red Sunday
                // colour.
                if (meseGiorno != todaySetMese) {
                    textView.setTextColor(getResources().getColor(R.color.bebebe));
                }

                // The day's midnight in the system zone is used both as the tap target date and as
                // the lookup key, formatted as dd/MM/yyyy.
                Date today = Date.from(calendarDay.getDate().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
                attaccaMetodi(constraintLayout,today);
                SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
                String todayStr = ft.format(today);

                SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String username = settings.getString("username", "");

                List<DotazioneServizioClienteSito> listaServ = mappaAppuntamenti.get(todayStr);
                if (listaServ != null && !listaServ.isEmpty()) {
                    ImageView vied = viewCont.getImageView();
                    ImageView viedPersonale = viewCont.getImageViewPersonale();
                    // In company mode the general marker shows for any day with appointments. The
                    // loop below can additionally switch on the personal marker.
                    if(az_bool){
                        vied.setVisibility(View.VISIBLE);
                    }
                    for (DotazioneServizioClienteSito servS : listaServ) {
                        Log.e("DEBUG","CI ARRIVO");
                        // The personal marker shows when employee id 2 or 3 appears inside the
                        // username text. It also shows when employee id 1 does, or when id 1
                        // matches a local employee, or when the temporary squad text contains the
                        // username. Otherwise the general marker is kept in company mode only.
                        if((servS.getDip_id2()==null ||servS.getDip_id2()==0l || !username.contains(servS.getDip_id2()+""))
                                && ((servS.getDip_id3()==null ||servS.getDip_id3()==0l || !username.contains(servS.getDip_id3()+"")))){
                            if((servS.getDip_id()==null ||servS.getDip_id()==0l || !username.contains(servS.getDip_id()+""))
                                    && ((servS.getDip_id()==null ||servS.getDip_id()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(servS.getDip_id())==null))
                                    && (servS.getOperatoriSquadraTemporanea()==null || !servS.getOperatoriSquadraTemporanea().contains(username))){
                                if (az_bool){

                                    vied.setVisibility(View.VISIBLE);
                                }
                            }else{
                                viedPersonale.setVisibility(View.VISIBLE);

                            }
                        }else{
                            viedPersonale.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });
    }
    /**
     * Makes a calendar cell select its date. Tapping it moves currentDate there and refreshes the
     * month map, the day list and the notebook link.
     */
    private void attaccaMetodi(ConstraintLayout cl, final Date dataCliccata) {
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A copy is stored so that later changes to currentDate cannot alter the date
                // captured by this cell.
                currentDate=(Date) dataCliccata.clone();
                refresh();
                caricaListView();
                checkTaccuini();

            }
        });


    }
    /**
     * Fills the list with currentDate's appointments from mappaAppuntamenti. It applies the same
     * device-created, in-visit and personal-mode filters as checkTaccuini, then sorts by time. A
     * tapped row reloads that appointment and opens the icon menu.
     */
    private void caricaListView() {
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        String key = ft.format(currentDate);
        List<DotazioneServizioClienteSito> dotazioni = mappaAppuntamenti.get(key);
        List<DotazioneServizioClienteSito> servizi = new ArrayList<DotazioneServizioClienteSito>();
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String username = settings.getString("username", "");
        DbVisite vsite= new DbVisite(ElencoServiziNew.this);
        if (dotazioni != null) {
            for (DotazioneServizioClienteSito dot : dotazioni) {

                if (dot.getCreateMobile() || vsite.findServizioIsInVisita(dot.getId())
                ||(!az_bool && (pers_bool && ((dot.getDip_id()==null ||dot.getDip_id()==0l || !username.contains(dot.getDip_id()+""))
                &&(dot.getDip_id()==null ||dot.getDip_id()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(dot.getDip_id())==null)
                && ((dot.getDip_id2()==null ||dot.getDip_id2()==0l || !username.contains(dot.getDip_id2()+""))
                &&(dot.getDip_id2()==null ||dot.getDip_id2()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(dot.getDip_id2())==null))
                && ((dot.getDip_id3()==null ||dot.getDip_id3()==0l || !username.contains(dot.getDip_id3()+""))
                &&(dot.getDip_id3()==null ||dot.getDip_id3()==0l || new DBDipendenti(ElencoServiziNew.this).selectByIdr(dot.getDip_id3())==null))

                &&(dot.getOperatoriSquadraTemporanea()==null || dot.getOperatoriSquadraTemporanea().isEmpty()))))) {
                    continue;
                }
                servizi.add(dot);

            }
        }
        Log.e("DEBUG","ENTRO CON SERVIZI "+servizi.size());
        // The sort by weight comes first, then the sort by time. Collections.sort is stable, so
        // appointments with the same time stay in weight order. If the time sort fails, the weight
        // order is kept.
        Collections.sort(servizi, new OrdinaDotazioniPerPeso());
        try{
            Collections.sort(servizi, new OrdinaDotazioniServizioClienteSitoPerOrario());
        }catch (Exception e){
            e.printStackTrace();
        }

        AppuntamentiAdapter tipiAdapter = new AppuntamentiAdapter(this, -1, servizi,ElencoServiziNew.this);
        appuntamentiList.setAdapter(tipiAdapter);
        appuntamentiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                DbDotazioneServiziClienteSito dbDotazioniDb = new DbDotazioneServiziClienteSito(ElencoServiziNew.this);
                Log.e("DEBUG", position + " " + id);
                // The click's row id is used as the appointment id to reload the record from the
                // database.
                dotazioneServizioClienteSitoSel = (DotazioneServizioClienteSito) dbDotazioniDb.selectById(id);
                try {
                    dialog.setTitle(getResources().getText(R.string.crea_visita));
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                } catch (Exception e) {

                }
                // The site is set before the menu opens because creaVisitaAll reads it.
                sitoCliccato = new DbSiti(ElencoServiziNew.this).selectById(dotazioneServizioClienteSitoSel.getSitoId());
                // The first call builds the dialog through onCreateDialog. Later calls reuse the
                // same managed dialog, which the try block above retitled.
                showDialog(CONTEXT_MENU_ID);

            }
        });
    }
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case CONTEXT_MENU_ID:
                final String titolo = getResources().getString(R.string.cliente);
                try{
                    dialog = iconContextMenu.createMenu(getResources().getString(R.string.crea_nuova_visita));
                    return dialog;
                }catch (Exception e){
                    e.printStackTrace();
                    dialog = iconContextMenu.createMenu(titolo + " ");
                    return dialog;
                }
        }
        return super.onCreateDialog(id);
    }
    /**
     * Exposes the selected day to other classes.
     */
    public Date getCurrentDate() {
        return currentDate;
    }
    /**
     * Changes only the field; callers must run refresh and caricaListView themselves for the
     * screen to follow.
     */
    public void setCurrentDate(Date date) {
        currentDate=date;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        apriVisita();
    }
}
