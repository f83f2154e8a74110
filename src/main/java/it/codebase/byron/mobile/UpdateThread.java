/*
 * Runs one of two background jobs and reports to the UI only through Android Handler messages.
 * With trasmetti set, it uploads the visits still pending as multipart POSTs. Otherwise it
 * downloads the server's master data into ByronTMP/update.txt, reads the employee list through
 * ConnectionHelper, then replaces the local tables for employees, the company record, clients with
 * their sites, equipment, services, sectors and proofing, and products, tools, services, VAT and
 * mandatory actions. A lastUpdate other than null or -1 switches to an incremental download
 * followed by a syncHelper delta call. Handler codes are -1 for final text under errore, -2 for
 * progress under sito, -3 for download failures and 1 for a completed download. A Handler must be
 * set through setHandler before run.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import it.codebase.byron.mobile.database.DBAttProdotto;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBAzioniCombinate;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAutomezzo;
import it.codebase.byron.mobile.database.DbAzioniObbligatorie;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbInfestantiTarget;
import it.codebase.byron.mobile.database.DbIva;
import it.codebase.byron.mobile.database.DbMagazzino;
import it.codebase.byron.mobile.database.DbMovimentazione;
import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSistema;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbTipoInfestanteClasse;
import it.codebase.byron.mobile.database.DbVendita;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.AllegatoVisita;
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
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sistema;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.SyncHelperBean;
import it.codebase.byron.mobile.entity.TipoInfestanteClasse;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.ConnectionHelper;
import it.codebase.byron.mobile.util.IpPortaException;
import it.codebase.byron.mobile.util.UtilsDevice;
import it.codebase.byron.mobile.util.UtilsLastUp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runnable whose run() picks the upload or the download path from the trasmetti flag. Counters,
 * the error text and the URL scheme are instance fields, so one instance carries their values from
 * one call to the next.
 */
public class UpdateThread implements Runnable {

    private static final String TAG = "update";
    
    /**
     * Source of the server ip, port, username and both passwords, and the place where the
     * lastUpdateLight mark is written after a completed download.
     */
    private SharedPreferences pref;
    /**
     * Context used for string resources, the private files and cache directories, system services
     * and every database helper built in this class.
     */
    private Context contenxt;
    /**
     * Receives every progress, error and completion message, because showErrore and sendMessage
     * both go through getHandler() without a null check, so setHandler must run before run().
     */
    private Handler handler;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Count of visits whose POST ended with an ok reply. trasmettiVisita() resets it and uses it
     * to choose between the count message and the nothing-sent message.
     */
    private int visiteTrasmesse = 0;
    /**
     * Raised during an upload when proofing rows with visita_id -10 are sent or when equipment
     * with progressivo -1 is confirmed. trasmetti() then starts checkDB, which clears it again.
     */
    private boolean nuovaDotazioneTrasmessa = false;
    /**
     * Text of the upload failures, one entry per failed visit, appended to the final error message
     * shown by trasmettiVisita().
     */
    private String errori;
    
    /**
     * Scheme for every server URL. Both checkDB and trasmettiVisita switch it to https when the
     * port is 443, and nothing switches it back for the life of the instance.
     */
    private String prot = "http";
    
    /**
     * Chooses the job in run(): true uploads visits, false downloads master data.
     */
    private boolean trasmetti = false;
    /**
     * Null or -1 selects the full download. Any other value is sent as a path segment of the
     * optimized endpoint and also enables the final syncHelper step.
     */
    private Long lastUpdate;
    /**
     * Stores only preferences, context and mode. The handler and lastUpdate are supplied
     * afterwards through their setters.
     */
    public UpdateThread(SharedPreferences pref, Context context,boolean trasmetti) {
        this.pref = pref;
        this.contenxt = context;
        this.trasmetti=trasmetti;
        
    }

    /**
     * Dispatches synchronously on the calling thread. Each path reports its outcome through the
     * handler instead of returning a value.
     */
    public void run() {
    	if(trasmetti){
    		trasmettiVisita();
    	}else{
    		checkDB();
    	}
        
    }

    /**
     * Posts text under the key errore with what = -1. During an upload it can fire once per failed
     * visit, before the final summary from trasmettiVisita().
     */
    public void showErrore(String errore) {

        Message msg = new Message();

        Bundle mBundle = new Bundle();

        mBundle.putString("errore", errore);

        msg.setData(mBundle);


        msg.what = -1;

        getHandler().sendMessage(msg);
    }
    
    /**
     * Entry point of the upload. It clears the counters, runs trasmetti(), and always ends with
     * exactly one what = -1 message carrying either the failure text plus errori or a summary.
     */
    private void trasmettiVisita(){
    	visiteTrasmesse=0;
    	errori="";
    	// trasmetti() returns false as soon as any single visit failed, even if others succeeded.
    	// The message then lists every collected error.
    	if (!trasmetti()) {
            this.showErrore(contenxt.getResources().getString(R.string.erroretrasmissionevisita)+"\n"+errori);
    	}else{
    	 
            Message msg = new Message();

            Bundle mBundle = new Bundle();
            // A zero count also appears when trasmetti() returned early because update.txt was
            // present, since no visit was processed.
            if(visiteTrasmesse!=0){
            	mBundle.putString("errore", visiteTrasmesse+" "+contenxt.getResources().getString(R.string.vistetrasmesse));
            }else{
            	mBundle.putString("errore", contenxt.getResources().getString(R.string.novisitatrasmessa));
            }
            msg.setData(mBundle);

            msg.what = -1;

            getHandler().sendMessage(msg);
    	}

        
    }
    
    /**
     * Full download and rebuild of the local data. The server reply is first written to a file,
     * then parsed as a stream, then applied table by table, mostly inside SQLite transactions. Any
     * exception ends in a what = -3 message.
     */
    private void checkDB() {
    	// Cleared at the start because a download triggered from trasmetti() must not trigger
    	// another one.
    	nuovaDotazioneTrasmessa=false;
        InputStream response_stream = null;
        FileInputStream fstream = null;
        File filesDir = contenxt.getFilesDir();
        File dir = new File(filesDir, "ByronTMP");
        // The same ByronTMP/update.txt path is checked by trasmetti(). While the file exists,
        // uploads return early without sending.
        dir.mkdirs();

        File file = new File(dir, "update.txt");
        
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String ip = pref.getString("ip", "sync.server.example");
        String porta = pref.getString("porta", "443");
        String username = pref.getString("username", "");
        // Read with a null default so the next step can tell an unset password from an empty one.
        String password = pref.getString("password", null);
        String pwd = pref.getString("pwdSync", null);

        // The main password wins whenever it is set, and pwdSync is used only when password is
        // null. For example, password a with pwdSync b gives a, while a null password with pwdSync
        // b gives b.
        if(pwd==null || password!=null){
        	pwd=password;
        }
        // With neither password stored, the user gets the transmission error text and no request
        // is made.
        if (pwd == null) {
            Message msg = new Message();

            Bundle mBundle = new Bundle();

            mBundle.putString("errore", contenxt.getResources().getString(R.string.erroretrasmissionevisita));

            msg.setData(mBundle);


            msg.what = -1;

            getHandler().sendMessage(msg);


            return;
        }

        TelephonyManager mTelephonyMgr = (TelephonyManager) contenxt.getSystemService(Context.TELEPHONY_SERVICE);
        // Device identifier placed in the download URL and, combined with the app version, passed
        // to ConnectionHelper.
        String imei = UtilsDevice.getDeviceId(contenxt);

        // Taken before any network call and stored as lastUpdateLight only after the whole import
        // succeeded.
        Long nuovoSync=new Date().getTime();
        String ret="";
        try {
            
            
            final Gson gson = new GsonBuilder().create();


            // Removes a file left by an earlier run that failed before its cleanup, so the check
            // below always triggers a fresh download.
            if(file.exists()){
            	file.delete();
            }
            
            // Port 443 is the only value that selects https. Every other port keeps the current
            // scheme.
            if(porta.trim().equals("443")){
            	prot="https";
            	
            }


            if (!file.exists()) {
            	
                // Username, password and device id travel as path segments of the full clients
                // endpoint.
                URI uri = new URI(prot+"://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/android/clienti/" + username + "/" + pwd + "/" + imei);
                // Incremental mode appends lastUpdate and a fixed final segment to a different
                // endpoint. Null and -1 both keep the full endpoint.
                if(lastUpdate!=null && lastUpdate!=-1){
                	uri = new URI(prot+"://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/android/scaricaClientiOttimizzata2/" + username + "/" + pwd + "/" + imei+"/"+lastUpdate+"/1");
                }
                // the password is part of the path, keep it out of the log
                Log.e("RESMTT", uri.toString().replace(pwd, "***"));
                ret=contenxt.getResources().getString(R.string.download_file);
                sendMessage("Download File");
                Log.e("DEBUG", uri.toString().replace(pwd, "***"));
                
                HttpGet getRequest = new HttpGet(uri);
                // The body is copied straight to update.txt, so the large client payload is never
                // held in memory as one string.
                response_stream = httpClient.execute(getRequest).getEntity().getContent();
                FileOutputStream fileoutstream = new FileOutputStream(file);
                IOUtils.copy(response_stream,fileoutstream);
                fileoutstream.close();
            }
            // Reopened for reading. The stream is consumed by the JsonReader when the company
            // object is parsed below.
            fstream=new FileInputStream(file);
           
            JsonReader jsonReader = new JsonReader(new InputStreamReader(fstream, "UTF-8"));
            
            sendMessage(contenxt.getResources().getString(R.string.elab_file));

            // The version name is prefixed with versione and its dots are removed next. Any
            // failure leaves an empty or unchanged string, so the call still proceeds.
            String versione = "";
            try {
            	versione="versione" + contenxt.getPackageManager().getPackageInfo(contenxt.getPackageName(), 0).versionName;
            } catch (Exception ex) {
            }
            try{
            	versione = versione.replace(".", "");
            }catch(Exception ex){
            	
            }
            // Second request, separate from the file download. Its text reply is parsed below as
            // the employee list, and it is also checked for the credential and 404 markers.
            ret=new ConnectionHelper(ip,
                    porta, username, pwd, imei + versione,ConnectionHelper.LOGGA_CONNECTION).connect();
            
            if(ret.contains("Password-Errata") ){
            	// A plain Exception, handled by the generic catch, which replaces the text with
            	// the username or password message.
            	throw new Exception("Password-Errata");
            }
            if(ret.contains("404 Not Found") ){

            	// Routed to the IpPortaException catch, which shows its message with what = -3.
            	throw new IpPortaException("Ip o porta server non corretti");
            }
            Log.e("DEBUG", "ret");
            Gson gson2 = new GsonBuilder()
                    .create();
            Type listType = new TypeToken<List<Dipendente>>() {
            }.getType();
            // the employee list carries mobile passwords, only its size is logged
            Log.e("DEBUG", "ret " + ret.length());
            // Parsed before the table is emptied, so a malformed reply throws while the old
            // employees are still stored.
            List<Dipendente> dipendenti = gson.fromJson(ret, listType);
            Log.e("DEBUG", "ret " + ret.length());
            DBDipendenti dbDipendenti = new DBDipendenti(contenxt);
            dbDipendenti.deleteAll();
            ret=contenxt.getResources().getString(R.string.imp_dip);
            sendMessage(ret);
            dbDipendenti.getDb().beginTransaction();
            for (Dipendente d : dipendenti) {

                // Maps the nullable flag to a column value: null or false gives 0, true gives 1.
                Integer estendi=0;
                if(d.getAbilita_estendi_a_tutte_postazioni()!=null && d.getAbilita_estendi_a_tutte_postazioni()){
                	estendi=1;
                }
                dbDipendenti.insert(d.getId(), d.getNome(), d.getCognome(), d.getPasswordMobile(), d.getIdr(),estendi,"",d.getVisualizza_prezzi(),d.getBloccaVisualizzazioneRubricaMobile(),d.getBloccaVisualizzazionePresenzeMobile(),d.getBloccaVisualizzazioneAutomezziMobile(),d.getBloccaVisualizzazioneMessaggiMobile(),d.getBloccaVisualizzazioneSchedeTecSicMobile(),d.getBloccaVisualizzazioneUtilitaMobile(),d.getGpsAppObbligatorio(),d.getAttivaTimerConteggioInterventi());

            }
            dbDipendenti.getDb().setTransactionSuccessful();
            dbDipendenti.getDb().endTransaction();


            // The whole file becomes one Azienda tree holding clients, products, tools, services,
            // VAT, vehicles and the other lists consumed in the rest of the method.
            final Azienda a = gson.fromJson(jsonReader, Azienda.class);
            fstream.close();
            DBAzienda dbAzienda = new DBAzienda(contenxt);

            // Read before the table is cleared, because presence, kilometre, vehicle and pause
            // data exist only on the device and must survive the replacement.
            final Azienda azientaOld = dbAzienda.selectAzienda();

            if (azientaOld != null && azientaOld.getMessaggioDaAzienda() != null) {
                dbAzienda.setMessaggioDaAzienda(azientaOld.getMessaggioDaAzienda());
            }
            // When either a presence start or initial kilometres exist locally, the whole set of
            // presence times, coordinates, kilometres and vehicle id overrides what the server
            // sent.
            if (azientaOld.getPresenza_inizio() != null || azientaOld.getKilometriiniziali()!=null) {
                a.setPresenza_inizio(azientaOld.getPresenza_inizio());
                a.setPresenza_fine(azientaOld.getPresenza_fine());
                a.setLat_fine(azientaOld.getLat_fine());
	            a.setLat_inizio(azientaOld.getLat_inizio());
	            a.setLng_fine(azientaOld.getLng_fine());
	            a.setLng_inizio(azientaOld.getLng_inizio());
	            a.setKilometrifinali(azientaOld.getKilometrifinali());
	            a.setKilometriiniziali(azientaOld.getKilometriiniziali());
	            a.setAutomezzoId(azientaOld.getAutomezzoId());
            }
            if(azientaOld.getPresenza_inizio()!=null){
            	a.setPresenza_inizio(azientaOld.getPresenza_inizio());
            }
            if(azientaOld.getPresenza_fine()!=null){
            	a.setPresenza_fine(azientaOld.getPresenza_fine());
            }
            // A locally recorded pause string is kept only when it is non-empty.
            if(azientaOld.getPause()!=null && !azientaOld.getPause().equals("")){
            	a.setPause(azientaOld.getPause());
            }
            // The table holds a single company row: it is emptied and the merged record inserted.
            dbAzienda.deleteAll();
            dbAzienda.insert(a);
            // The preserved vehicle, kilometres and presences are written again through dedicated
            // update calls after the insert.
            if (a.getPresenza_inizio() != null || a.getKilometriiniziali()!=null) {
                dbAzienda.updateAutomezzo(a.getId(), a.getAutomezzoId());
                dbAzienda.updateKilometriAutomezzo(a.getId(),a.getKilometriiniziali(), a.getKilometrifinali());
                dbAzienda.updatePresene(a);
            }
            ret=contenxt.getResources().getString(R.string.imp_cliente);
            DBClienti dbClienti = new DBClienti(contenxt);
            DbSiti dbSiti = new DbSiti(contenxt);
            DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(contenxt);
            DbDotazioneServiziClienteSito dbDotazioneServiziClienteSito = new DbDotazioneServiziClienteSito(contenxt);
            DbSettori dbSettori = new DbSettori(contenxt);
            DbProofing dbProofing = new DbProofing(contenxt);
            DbInfestantiTarget dbInfestantiTarget=new DbInfestantiTarget(contenxt);
            DbVisite dbVisite=new DbVisite(contenxt);
            
            // Every proofing row is dropped here. The loop below refills them per site from the
            // download.
            dbProofing.deleteAll();
            // Incremental mode deletes only the clients present in the download, together with
            // their local sites and dependent rows, and leaves all other clients untouched.
            if (lastUpdate != null && lastUpdate!=-1) {
               for(ClienteFornitore cliente:a.getClienti()){
            	   ClienteFornitore clienteTmp=dbClienti.selectById(cliente.getId());
            	   clienteTmp.setSiti(dbSiti.selectByClienteId(cliente.getId()));
            	   for(Sito sito:clienteTmp.getSiti()){
            		   // Only local sites that the downloaded client also lists are cleared, using
            		   // Sito equality. Local sites missing from the download keep their rows.
            		   if(cliente.getSiti().contains(sito)){
            			   dbDotazioneBeneClienteSito.deleteBySitoId(sito.getId());
            			   // Sectors are read before they are deleted so that their ids can still
            			   // drive the removal of equipment attached to each sector.
            			   LinkedList<Settore> settori=dbSettori.selectBySitoId(sito.getId());
            			   for(Settore settore:settori){
	               					dbDotazioneBeneClienteSito.deleteBySettoreId(settore.getId());
            			   }
            			   dbDotazioneServiziClienteSito.deleteBySitoId(sito.getId());
            			   for(Settore settore:settori){
		               					dbSettori.deleteBySettoreId(settore.getId());
            			   }
            			   dbSettori.deleteBySitoId(sito.getId());
            			   dbSiti.deleteById(sito.getId());
            		   }
            		   
            	   }
            	   // Removed so that the main loop can insert the server copy without a duplicate.
            	   dbClienti.deleteById(cliente.getId());
               }
               // Equipment rows returned by selectByMobile are removed with their maintenance
               // records before the downloaded equipment is stored.
               LinkedList<DotazioneBeneClienteSito> dotazioniMobile=dbDotazioneBeneClienteSito.selectByMobile();
 				for(DotazioneBeneClienteSito d:dotazioniMobile){
 					DBManutenzioni dbManutenzioni=new DBManutenzioni(contenxt);
 					dbManutenzioni.deleteBydotazioneBeneClienteSitoId(d.getId());
 					dbDotazioneBeneClienteSito.deleteByDotazioneId(d.getId());
 				}

	            
            }else {
            	
                // Full mode empties the five client-related tables before reinserting everything.
                dbDotazioneServiziClienteSito.deleteAll();
                dbClienti.deleteAll();
                dbSiti.deleteAll();
                dbDotazioneBeneClienteSito.deleteAll();
                dbSettori.deleteAll();
                
            }

            
            ClienteFornitore c = null;
            Sito s = null;
            DotazioneBeneClienteSito d = null;
            DotazioneServizioClienteSito ds = null;
            Settore settore = null;
            Prodotto prodotto = null;
            Attrezzatura attrezzatura = null;
               String siti= contenxt.getResources().getString(R.string.sito);
               String dotBene=contenxt.getResources().getString(R.string.dot_bene);
               String dotserv=contenxt.getResources().getString(R.string.dot_servizi);
               String settori=contenxt.getResources().getString(R.string.settori);
               String targets=contenxt.getResources().getString(R.string.prodotto);
               String strumenti=contenxt.getResources().getString(R.string.dispositivi);
               String tipiServ=contenxt.getResources().getString(R.string.servizi);
            // Number of clients, used as the denominator of the progress percentage.
            int clientecorrente = a.getClienti().size();
            int percentuale = 1;
            int corr = 0;
            
            // A set holds each site id once, so a site with many targets is cleared with a single
            // delete.
            Set<Long> siti10=new HashSet<>();
            for(InfestantiTarget infestantiTarget:a.getInfestantiTarget()){
	            	siti10.add(infestantiTarget.getSitoId());
            }
            
            // All deletes run in one transaction, and the inserts run in a second one afterwards.
            dbInfestantiTarget.getDb().beginTransaction();
            for(Long sitoId:siti10){
            	dbInfestantiTarget.deleteBySitoId(sitoId);
            }
            dbInfestantiTarget.getDb().setTransactionSuccessful();
            dbInfestantiTarget.getDb().endTransaction();
            
            dbInfestantiTarget.getDb().beginTransaction();
            for(InfestantiTarget infestantiTarget:a.getInfestantiTarget()){
            	dbInfestantiTarget.insert(infestantiTarget.getProblemaChiamata(),infestantiTarget.getSitoId());
            }
            dbInfestantiTarget.getDb().setTransactionSuccessful();
            dbInfestantiTarget.getDb().endTransaction();
            
            
            // Outer transaction for the whole client import. The finally hands any transaction
            // left open by an exception to OpenHelper.chiudiTransazioniAperte.
            dbClienti.getDb().beginTransaction();
            try {
            for (ClienteFornitore c1 : a.getClienti()) {
            	corr ++;
                c = c1;
                // A null entry is skipped for the insert. It still counts toward corr, so the
                // progress share stays aligned with the list size.
                if (c != null) {
                    checkNullValues(c);
                    dbClienti.insert(c.getId(), c.getPiva(), c.getRagione_sociale(), c.getIndirizzo(), c.getCitta(), c.getCap(), c.getProvincia(), c.getTelefono(), c.getCellulare(),c.getRichiestaAutorizzazioneServiziStraordinari(),c.getBloccoEstensioneOverride());
                }
                // Only clients with at least one site report progress and run the site import.
                if (c != null && c.getSiti().size() > 0) {
                    try {
                        // Integer division: the 3rd of 8 clients reports 300 / 8 = 37 percent.
                        percentuale = corr * 100 / clientecorrente;
                    } catch (Exception ex) {
                    }
                    sendMessage(percentuale + "%");
                	
                	String consumo1;
                    String consumo2;
                    String consumo3;
                    String consumo4;
                    String consumo5;
                    String cattura1;
                    String cattura2;
                    String cattura3;
                    String cattura4;
                    String cattura5;
                    String copertura1;
                    String copertura2;
                    String copertura3;
                    String copertura4;
                    String copertura5;
                    
                    
                    dbSiti.getDb().beginTransaction();
                    for (Sito s1 : c.getSiti()) {
                        
                        s = s1;

                        checkNullValues(s);
                        // Missing thresholds are stored as empty strings rather than null.
                        consumo1 = s.getSogliaConsumo1()!=null?s.getSogliaConsumo1():"";
                        consumo2 = s.getSogliaConsumo2()!=null?s.getSogliaConsumo2():"";
                        consumo3 = s.getSogliaConsumo3()!=null?s.getSogliaConsumo3():"";
                        consumo4 = s.getSogliaConsumo4()!=null?s.getSogliaConsumo4():"";
                        consumo5 = s.getSogliaConsumo5()!=null?s.getSogliaConsumo5():"";
                        cattura1 = s.getSogliaCattura1()!=null?s.getSogliaCattura1():"";
                        cattura2 = s.getSogliaCattura2()!=null?s.getSogliaCattura2():"";
                        cattura3 = s.getSogliaCattura3()!=null?s.getSogliaCattura3():"";
                        cattura4 = s.getSogliaCattura4()!=null?s.getSogliaCattura4():"";
                        cattura5 = s.getSogliaCattura5()!=null?s.getSogliaCattura5():"";
                        copertura1 = s.getSogliaCopertura1()!=null?s.getSogliaCopertura1():"";
                        copertura2 = s.getSogliaCopertura2()!=null?s.getSogliaCopertura2():"";
                        copertura3 = s.getSogliaCopertura3()!=null?s.getSogliaCopertura3():"";
                        copertura4 = s.getSogliaCopertura4()!=null?s.getSogliaCopertura4():"";
                        copertura5 = s.getSogliaCopertura5()!=null?s.getSogliaCopertura5():"";     
                        if(s.getId()==187691){
                      	  Log.e("DEBUG", "CICLO SITO "+s.getTelefono());
                      	
                        }
                        // Each site is linked to the enclosing client through c.getId(). Latitude
                        // and longitude are passed through unchanged, null included.
                        dbSiti.insert(s.getId(), s.getDescrizione(), s.getIndirizzo(), s.getCap(), s.getCitta(), s.getProvincia(), s.getTelefono(), c.getId(), s.getLat() != null ? s.getLat() : null, s.getLng() != null ? s.getLng() : null, consumo1, consumo2, consumo3, consumo4, consumo5, cattura1, cattura2, cattura3, cattura4, cattura5, copertura1, copertura2, copertura3, copertura4, copertura5, s.getPlanimetria(), s.getNote(), s.getNoteInterventoPrecedente(), s.getSitoTerritorialeStr(),s.getSogliaVolatili1(),s.getSogliaVolatili2(),s.getSogliaVolatili3(),s.getSogliaVolatili4(),s.getSogliaVolatili5(),s.getSistemaControlloQualitaAttivo(),s.getForzaZeroInfestantiTargetSuMobile(),s.getIstruzioniOperativeSito(),s.getQrCode());

                        String etichetta;
                        String nfc;

                        // Equipment of one site is written in its own transaction, nested inside
                        // the site and client transactions.
                        dbDotazioneBeneClienteSito.getDb().beginTransaction();
                        for (DotazioneBeneClienteSito d1 : s.getDotazioneBeniClienteSito()) {
                            d = d1;
                            checkNullValues(d);
                            etichetta = d.getEtichetta_numero_in_pianta()!=null?d.getEtichetta_numero_in_pianta():"";
                        	nfc = d.getNfc()!=null?d.getNfc():"";

                            // A missing removal date is stored as 0. Equipment without a sector
                            // gets a null sector id. The trailing arguments store the new-barcode,
                            // new-coordinate and new-nfc state as false or null.
                            dbDotazioneBeneClienteSito.insert(d.getId(), d.getNumero_seriale(), d.getRischio(), d.getPosizione(), d.getProgressivo(), d.getAttrezzaturaId(), s.getId(), d.getSettore() == null ? null : d.getSettore().getId(), d.getNumero_in_pianta(), d.getBar_code(), d.getData_rimozione() != null ? d.getData_rimozione().getTime() : 0, d.getLat(), d.getLng(), d.getStorico(), d.getVendita(), d.getProprietaCliente(), d.getComodato(),etichetta,nfc,false,null,null,null,false);


                        }
                        dbDotazioneBeneClienteSito.getDb().setTransactionSuccessful();
                        dbDotazioneBeneClienteSito.getDb().endTransaction();

                        dbDotazioneServiziClienteSito.getDb().beginTransaction();

                        for (DotazioneServizioClienteSito ds1 : s.getDotazioneServiziClienteSito()) {
                            ds = ds1;
                            checkNullValues(ds);
                            // Sector and system are nested objects in the download. Only their ids
                            // are stored, and a missing object becomes null.
                            Long settoreId = ds.getSettore() != null ? ds.getSettore().getId() : null;
                            Long sistemaId = ds.getSistema() != null ? ds.getSistema().getId() : null;
                            // services without an appointment date are not stored
                            if (ds.getDataAppuntamento() != null) {
                            	
                            	dbDotazioneServiziClienteSito.insert(ds.getId(), ds.getServizioId(), ds.getDataAppuntamento(), s.getId(), ds.getVisita() != null, null, ds.getDip_id(), ds.getPeso(), ds.getOrario(), ds.getNota(), ds.getStato(), settoreId, sistemaId, ds.getDip_id2(),ds.getDip_id3(),ds.getVisita() == null ? null : ds.getVisita().getId(),null,ds.getOperatoriSquadraTemporanea(),ds.getDataAppuntamentoFine(),ds.getIstruzioni(),ds.getVenditaExt(),ds.getCodiceSbloccoStraordinario(),ds.getNoteIncasso(),ds.getCadenzaForMobile(),ds.getMinuti(),ds.getStraordinarioForMobile());
                            
                            	// After the service row is stored, its local links to visits are
                            	// removed inside a separate transaction.
                            	dbVisite.getDb().inTransaction();
                            	dbVisite.getDb().beginTransaction();
                            	dbVisite.deleteVisiteServiziByDotazioneServizioClienteSitoId(ds.getId());
                            	dbVisite.getDb().setTransactionSuccessful();
                            	dbVisite.getDb().endTransaction();
                            	
                            }
                        }
                        dbDotazioneServiziClienteSito.getDb().setTransactionSuccessful();
                        dbDotazioneServiziClienteSito.getDb().endTransaction();

                        dbSettori.getDb().beginTransaction();;
                        for (Settore sett : s.getSettori()) {
                            settore = sett;
                            checkNullValues(settore);
                            // Sectors without an id are not stored.
                            if (settore.getId() != null) {
                                dbSettori.insert(settore.getId(), settore.getDescrizione(), settore.getNumero(), s.getId(), settore.getPlanimetria(), settore.getAlertAttivi(),settore.getQrCode());
                            }

                        }
                        dbSettori.getDb().setTransactionSuccessful();
                        dbSettori.getDb().endTransaction();

                        dbProofing.getDb().beginTransaction();
                        // Rows are replaced per site here, on top of the global wipe done before
                        // the client loop.
                        dbProofing.deleteBySitoId(s.getId());
                        for (MisureRatProofing proofing : s.getMisureRatProofing()) {
                        	
                            // Deleting by id first means a repeated proofing id in the list ends
                            // with only its last entry stored.
                            dbProofing.deleteById(proofing.getId());
                            // Concatenating with an empty string turns a null description or note
                            // into the text null.
                            dbProofing.insert(proofing.getId(), proofing.getData(),proofing.getDataRisoluzione(), s.getId(), proofing.getDescrizioneEff() + "", proofing.getNote() + "", proofing.getVisita_id(), proofing.getLivello(), proofing.getInterna(), proofing.getTipoPestNonConf(), null, null, null, proofing.getProblemaChiamata(),proofing.getCausa());
                            
                        }
                        dbProofing.getDb().setTransactionSuccessful();
                        dbProofing.getDb().endTransaction();
                        
                    }
                    dbSiti.getDb().setTransactionSuccessful();
                    dbSiti.getDb().endTransaction();
                    // The stored sites are dropped from the parsed tree as the loop advances.
                    c.getSiti().clear();
                    c.setSiti(null);
                }
            }
            dbClienti.getDb().setTransactionSuccessful();
            dbClienti.getDb().endTransaction();
            } finally {
                OpenHelper.chiudiTransazioniAperte(contenxt);
            }
            DbProdotti dbProdotti = new DbProdotti(contenxt);
            dbProdotti.deleteAll();
            if ("".split("\n").length == 0) {
                Message msg = new Message();

                Bundle mBundle = new Bundle();

                mBundle.putString("errore", contenxt.getResources().getString(R.string.errore) + " no data to download");

                msg.setData(mBundle);


                msg.what = -3;

                getHandler().sendMessage(msg);
            } else {
                // One counter spans products, tools and services, so the percentage runs once over
                // all three. With 50 products, 30 tools and 20 services, the 10th tool gives 60 *
                // 100 / 100 = 60 percent.
                int prodottiCorr = 0;
                int cicli = 0;
                try {
                	// If any of the three lists cannot be sized, cicli stays 0. Each division then
                	// throws, the catch drops it, and the last percentage is repeated.
                	cicli= a.getProdotti().size()+a.getAttrezzature().size()+a.getServizi().size();
                } catch (Exception ex) {
                }
                percentuale = 0;
                dbProdotti.getDb().beginTransaction();
                for (Prodotto p : a.getProdotti()) {

                    prodotto = p;
                    prodottiCorr++;

                    try {
                        percentuale = prodottiCorr * 100 / cicli;
                    } catch (Exception ex) {
                    }
                    sendMessage(percentuale + "%");
                    checkNullValues(prodotto);

                    dbProdotti.insert(p.getId(), p.getTipoProdotto(), p.getPrincipioAttivo(), p.getAntidoto(), p.getDescrizione(), p.getUnita_di_misura_scarico_visita(), p.getSchedaTecnicaFile(), p.getSchedaDiSicurezzaFile(), p.getStsVisibiliAlTecnicoMobile(), p.getUnita_di_misura(), p.getPrezzo_di_vendita(), p.getIvaIdMobile(), p.getNonvendibiledaMobile(), p.getUnita_conversione(), p.getPeso(), p.getSchedaDiSicurezzaFile(), p.getSchedaTecnicaFile(), p.getCategoria(), p.getEan());

                }
                dbProdotti.getDb().setTransactionSuccessful();
                dbProdotti.getDb().endTransaction();

                DbAttrezzature dbAttrezzature = new DbAttrezzature(contenxt);
                DBAzioniCombinate dbAzioniCombinate = new DBAzioniCombinate(contenxt);
                DbAutomezzo dbAutomezzo=new DbAutomezzo(contenxt);
                DbMagazzino dbMagazzino=new DbMagazzino(contenxt);
                DbSistema dbSistema = new DbSistema(contenxt);
                DBAzioni dbAzioni=new DBAzioni(contenxt);
                // The action, pest-class and tool-product link tables are emptied before the tool
                // loop, because each tool's links are inserted inside that loop.
                dbAzioni.deleteAll();
                DbTipoInfestanteClasse dbTipoInfestanteClasse=new DbTipoInfestanteClasse(contenxt);
                dbTipoInfestanteClasse.deleteAll();
                DBAttProdotto dbattProdotto=new DBAttProdotto(contenxt);
                dbattProdotto.deleteAll();
                

                dbAttrezzature.deleteAll();
                
                dbAttrezzature.getDb().beginTransaction();
                for (Attrezzatura att : a.getAttrezzature()) {
                    attrezzatura = att;

                    prodottiCorr++;
                    try {
                        percentuale = prodottiCorr * 100 / cicli;
                    } catch (Exception ex) {
                    }
                    sendMessage(percentuale + "%");
                    checkNullValues(attrezzatura);
                    dbAttrezzature.insert(att.getId(), att.getMonouso(), att.getNumero_di_matricola(), att.getTipo_attrezzatura(), att.getDescrizione(),att.getParametroControllo(),att.getParametroControllo_secondo(),att.getPrezzo_di_vendita(),att.getUnita_di_misura(),att.getIvaIdMobile(),att.getPeso(),att.getSchedaDiSicurezzaFile(),att.getSchedaTecnicaFile(),att.getEan());
                    
                    // Each tool writes its product, action and pest-class links in separate short
                    // transactions, nested in the tool transaction.
                    dbattProdotto.getDb().beginTransaction();
                    for(Prodotto p:att.getProdotto()){
                    	checkNullValues(att);
                    	dbattProdotto.insert(att.getId(),p.getId());
                    }
                	dbattProdotto.getDb().setTransactionSuccessful();
                	dbattProdotto.getDb().endTransaction();
                	
                	dbAzioni.getDb().beginTransaction();	
                	for(Azione a1:att.getAzione()){
                		checkNullValues(att);
                		dbAzioni.insert(a1.getId(),a1.getTipo_azione(),att.getId());
                	}
                	dbAzioni.getDb().setTransactionSuccessful();
                	dbAzioni.getDb().endTransaction();
                	
                	dbTipoInfestanteClasse.getDb().beginTransaction();	
                	for(TipoInfestanteClasse tipoInfestantiClasse:att.getInfestanti()){
                		checkNullValues(att);
                		// Sets the owning tool on each pest class so that the insert can link the
                		// row to it.
                		tipoInfestantiClasse.setAttrezzatura(att);
                		dbTipoInfestanteClasse.insert(tipoInfestantiClasse);
                	}
                	dbTipoInfestanteClasse.getDb().setTransactionSuccessful();
                	dbTipoInfestanteClasse.getDb().endTransaction();
                	
                }
                dbAttrezzature.getDb().setTransactionSuccessful();
                dbAttrezzature.getDb().endTransaction();
                
                	
                
                
                // Combined actions, vehicles and warehouses are each replaced wholesale: delete
                // all, then insert the downloaded list in one transaction.
                dbAzioniCombinate.deleteAll();
            	dbAzioniCombinate.getDb().beginTransaction();
            	for(AzioneCombinata azioneCombinata:a.getAzioniCombinate()){
            		dbAzioniCombinate.insert(azioneCombinata);
            	}	
            	dbAzioniCombinate.getDb().setTransactionSuccessful();
            	dbAzioniCombinate.getDb().endTransaction();
                
               
                
               
                dbAutomezzo.deleteAll();
            	dbAutomezzo.getDb().beginTransaction();
            	for(Automezzo automezzo:a.getAutomezziList()){
            		Log.e("DEBUG", "" + automezzo.getDescrizione());
            		dbAutomezzo.insert(automezzo);
            	}	
            	dbAutomezzo.getDb().setTransactionSuccessful();
            	dbAutomezzo.getDb().endTransaction();
            	
            	 dbMagazzino.deleteAll();
              	dbMagazzino.getDb().beginTransaction();
              	for(Magazzino magazzino:a.getMagazziniList()){
              		dbMagazzino.insert(magazzino);
              	}	
              	dbMagazzino.getDb().setTransactionSuccessful();
              	dbMagazzino.getDb().endTransaction();
              	

                DbServizi dbServizi = new DbServizi(contenxt);
                // Systems are children of services and are emptied together with them, then
                // refilled per service below.
                dbSistema.deleteAll();
                dbServizi.deleteAll();

                dbServizi.getDb().beginTransaction();
                for (Servizio s1 : a.getServizi()) {

                    Servizio servizio = s1;
                    prodottiCorr++;
                    try {
                        percentuale = prodottiCorr * 100 / cicli;
                    } catch (Exception ex) {
                    }
                    sendMessage(percentuale + "%");
                    checkNullValues(servizio);
                    dbServizi.insert(servizio.getId(), servizio.getMinuti_stimati(), servizio.getOre_stimate(), servizio.getDescrizione(), servizio.getCodice(), servizio.getVendibile(), servizio.getPrezzo());
                    
                    dbSistema.getDb().beginTransaction();
                    for(Sistema s2:servizio.getSistema()){
                    	// Systems without an id are skipped. The same rule applies to VAT rates
                    	// and mandatory actions below.
                    	if(s2.getId()==null){
                    		continue;
                    	}
                    	dbSistema.insert(s2.getId(), servizio.getId(), s2.getSigla(), s2.getDescrizione_estesa());
                    }
                    dbSistema.getDb().setTransactionSuccessful();
                    dbSistema.getDb().endTransaction();
                }
                dbServizi.getDb().setTransactionSuccessful();
                dbServizi.getDb().endTransaction();

                DbIva dbIva = new DbIva(contenxt);
                dbIva.deleteAll();
                dbIva.getDb().beginTransaction();
                for (Iva i : a.getIve()) {
                	if(i.getId()==null){
                		continue;
                	}
                    dbIva.insert(i);
                }
                dbIva.getDb().setTransactionSuccessful();
                dbIva.getDb().endTransaction();
                
                DbAzioniObbligatorie dbAzioniObbligatorie=new DbAzioniObbligatorie(contenxt);
                dbAzioniObbligatorie.deleteAll();
                dbAzioniObbligatorie.getDb().beginTransaction();
                for (AzioneObbligatoria a1 : a.getAzioniObbligatorie()) {
                	if(a1.getId()==null){
                		continue;
                	}
                	dbAzioniObbligatorie.insert(a1);
                }
                dbAzioniObbligatorie.getDb().setTransactionSuccessful();
                dbAzioniObbligatorie.getDb().endTransaction();
                
                // Incremental mode asks the syncHelper endpoint for the clients behind the service
                // ids stored on the device, then replaces those clients in place.
                if(lastUpdate!=null && lastUpdate!=-1){
     	        	sendMessage("Attendere finalizzazione sync");
     	        	Log.e("DEBUG", "PRE SEL ALL ID");
     	        	// Every service id still held locally, sent as a JSON array in the idApp form
     	        	// field.
     	        	LinkedList<Long> ids=dbDotazioneServiziClienteSito.selectAllId();
     	        	Log.e("DEBUG", "POST SEL ALL ID "+dbDotazioneServiziClienteSito.toString());
     	        	// With no local services, the request is skipped and the sync ends normally.
     	        	if(!ids.isEmpty()){
	     	        	String app=gson.toJson(ids);
	     	        	String url=prot+"://" + ip + ":" + porta+ "/ByronWeb/seam/resource/rest/syncHelper/sync";
	     	        	
	     	        	BasicHttpParams httpParameters = new BasicHttpParams();
	     	        	// Only the connection timeout is set, at 10000 ms. Reading the reply uses
	     	        	// the client's default socket timeout.
	     	        	int timeoutConnection = 10000;
	     	        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	     	        	DefaultHttpClient client = new DefaultHttpClient(httpParameters);
	     			    HttpPost post = new HttpPost(url);
	     			    List<BasicNameValuePair> bodyParameters = new ArrayList<BasicNameValuePair>(2);
	     	            bodyParameters.add(new BasicNameValuePair("username", username));             
	     	            bodyParameters.add(new BasicNameValuePair("idApp", app));
	     	            
	     			    post.setEntity(new UrlEncodedFormEntity(bodyParameters, "UTF-8"));
	     			   
	     			    Log.e("DEBUG", "PRE online");
	     			    HttpEntity entity = client.execute(post).getEntity();
	     			  
	     			   // A reply without a body skips the delta update without any message to the
	     			   // handler.
	     			   if (entity != null) {
	   			        String entitySt=new String(IOUtils.toByteArray(entity.getContent()));
		     			    Log.e("DEBUG", "messaggio");
		     			    Log.e("DEBUG",entitySt);
	     			    
	     			    	
	     	         		SyncHelperBean bean=new Gson().fromJson(entitySt, SyncHelperBean.class);
	     	         		// A non-null error in the reply skips the replacement. The download is
	     	         		// still reported as completed below.
	     	         		if(bean.getErrore()==null){
	         	         		int index=0;
	         	         		dbClienti.getDb().beginTransaction();
	         	         		try {
		         	     	     // Size of the returned client list, used only for the SYNC
		         	     	     // progress text.
		         	     	     int maxIndex=bean.getClienti().size();
		         	     	    for (ClienteFornitore cliente : bean.getClienti()) {
		         	     	    	Log.e("DEBUG", "CICLO CLIENTE "+cliente.getRagione_sociale()+" "+cliente.getId());
	               	     	    	checkNullValues(cliente);
	               	     	    	// Each returned client, site, sector and service is deleted by
	               	     	    	// id and reinserted, so rows not returned keep their current
	               	     	    	// values.
	               	     	    	dbClienti.deleteById(cliente.getId());
	               	            	dbClienti.insert(cliente.getId(), cliente.getPiva(), cliente.getRagione_sociale(), cliente.getIndirizzo(), cliente.getCitta(), cliente.getCap(), cliente.getProvincia(), cliente.getTelefono(), cliente.getCellulare(),cliente.getRichiestaAutorizzazioneServiziStraordinari(),cliente.getBloccoEstensioneOverride());
	               	     	    
	               	     	    
	               	            	
	               	            	dbSiti.getDb().beginTransaction();
				               		for(Sito site:cliente.getSiti()){
					               		Log.e("DEBUG", "CICLO sito "+site.getDescrizione()+" "+site.getId());
				               			dbSiti.deleteById(site.getId());
				               			checkNullValues(site);
				               			String consumo1 = site.getSogliaConsumo1()!=null?site.getSogliaConsumo1():"";
					                    String consumo2 = site.getSogliaConsumo2()!=null?site.getSogliaConsumo2():"";
					                    String consumo3 = site.getSogliaConsumo3()!=null?site.getSogliaConsumo3():"";
					                    String consumo4 = site.getSogliaConsumo4()!=null?site.getSogliaConsumo4():"";
					                    String consumo5 = site.getSogliaConsumo5()!=null?site.getSogliaConsumo5():"";
					                    String cattura1 = site.getSogliaCattura1()!=null?site.getSogliaCattura1():"";
					                    String cattura2 = site.getSogliaCattura2()!=null?site.getSogliaCattura2():"";
					                    String cattura3 = site.getSogliaCattura3()!=null?site.getSogliaCattura3():"";
					                    String cattura4 = site.getSogliaCattura4()!=null?site.getSogliaCattura4():"";
					                    String cattura5 = site.getSogliaCattura5()!=null?site.getSogliaCattura5():"";
					                    String copertura1 = site.getSogliaCopertura1()!=null?site.getSogliaCopertura1():"";
					                    String copertura2 = site.getSogliaCopertura2()!=null?site.getSogliaCopertura2():"";
					                    String copertura3 = site.getSogliaCopertura3()!=null?site.getSogliaCopertura3():"";
					                    String copertura4 = site.getSogliaCopertura4()!=null?site.getSogliaCopertura4():"";
					                    String copertura5 = site.getSogliaCopertura5()!=null?site.getSogliaCopertura5():"";     
					                  
					                    

					                    dbSiti.insert(site.getId(), site.getDescrizione(), site.getIndirizzo(), site.getCap(), site.getCitta(), site.getProvincia(), site.getTelefono(), cliente.getId(), site.getLat() != null ? site.getLat() : null, site.getLng() != null ? site.getLng() : null, consumo1, consumo2, consumo3, consumo4, consumo5, cattura1, cattura2, cattura3, cattura4, cattura5, copertura1, copertura2, copertura3, copertura4, copertura5, site.getPlanimetria(), site.getNote(), site.getNoteInterventoPrecedente(), site.getSitoTerritorialeStr(),site.getSogliaVolatili1(),site.getSogliaVolatili2(),site.getSogliaVolatili3(),site.getSogliaVolatili4(),site.getSogliaVolatili5(),site.getSistemaControlloQualitaAttivo(),site.getForzaZeroInfestantiTargetSuMobile(),site.getIstruzioniOperativeSito(),site.getQrCode());
					                    
					                    
					                    dbSettori.getDb().beginTransaction();
					                    for (Settore sett : site.getSettori()) {
					                        settore = sett;
					                        dbSettori.deleteBySettoreId(settore.getId());
					                        checkNullValues(settore);
					                        if (settore.getId() != null) {
					                            dbSettori.insert(settore.getId(), settore.getDescrizione(), settore.getNumero(), site.getId(), settore.getPlanimetria(), settore.getAlertAttivi(),settore.getQrCode());
					                        }

					                    }
					                    dbSettori.getDb().setTransactionSuccessful();
					                    dbSettori.getDb().endTransaction();
					                    
					                    dbDotazioneServiziClienteSito.getDb().beginTransaction();

					                    for (DotazioneServizioClienteSito ds1 : site.getDotazioneServiziClienteSito()) {
					                        ds = ds1;
					                        // A service is deleted by id before the date check, so
					                        // a returned service without an appointment date is
					                        // removed locally and not reinserted.
					                        dbDotazioneServiziClienteSito.deleteById(ds.getId());
					                        checkNullValues(ds);
					                        Long settoreId = ds.getSettore() != null ? ds.getSettore().getId() : null;
					                        Long sistemaId = ds.getSistema() != null ? ds.getSistema().getId() : null;
					                        if (ds.getDataAppuntamento() != null) {
					                            
					                            dbDotazioneServiziClienteSito.insert(ds.getId(), ds.getServizioId(), ds.getDataAppuntamento(), site.getId(), ds.getVisita() != null, null, ds.getDip_id(), ds.getPeso(), ds.getOrario(), ds.getNota(), ds.getStato(), settoreId, sistemaId, ds.getDip_id2(),ds.getDip_id3(),ds.getVisita() == null ? null : ds.getVisita().getId(),null,ds.getOperatoriSquadraTemporanea(),ds.getDataAppuntamentoFine(),ds.getIstruzioni(),ds.getVenditaExt(),ds.getCodiceSbloccoStraordinario(),ds.getNoteIncasso(),ds.getCadenzaForMobile(),ds.getMinuti(),ds.getStraordinarioForMobile());
					                            
					                            dbVisite.getDb().beginTransaction();
					                        	dbVisite.deleteVisiteServiziByDotazioneServizioClienteSitoId(ds.getId());
					                        	dbVisite.getDb().setTransactionSuccessful();
					                        	dbVisite.getDb().endTransaction();
					                            
					                        }
					                    }
					                    dbDotazioneServiziClienteSito.getDb().setTransactionSuccessful();
					                    dbDotazioneServiziClienteSito.getDb().endTransaction();
					                    
				               			
				               		}
				               		dbSiti.getDb().setTransactionSuccessful();
				               		dbSiti.getDb().endTransaction();
				               		// index starts at 0 and is increased after the message, so
				               		// with 4 clients the texts are 0, 25, 50 and 75 percent.
				               		sendMessage("SYNC "+index*100/maxIndex+"%");
				               		index++;
				               	}
				               	dbClienti.getDb().setTransactionSuccessful();
				               	dbClienti.getDb().endTransaction();
				               	} finally {
				               		OpenHelper.chiudiTransazioniAperte(contenxt);
				               	}
	         	     		}
	
	         	     	}
     	         		Log.e("DEBUG", "POST online");
     			    
     	        	}
                }
                
                
                // Completion signal for the UI, sent before the temporary file is removed and the
                // sync mark is stored.
                this.getHandler().sendEmptyMessage(1);
                // update.txt is deleted only on this path. After any failure the file stays, and
                // trasmetti() returns early until a later download succeeds.
                if (file.exists()) {
                    file.delete();
                }
                 // The stored mark is the time captured before the download started.
                 final SharedPreferences.Editor nuovoEditor = pref.edit();
                    nuovoEditor.putLong("lastUpdateLight", nuovoSync);
                    nuovoEditor.commit();
                    nuovoEditor.apply();
                    UtilsLastUp.salvaMultiAccount(contenxt);
            }
            
        } catch (IpPortaException ex) {
            // The ip or port failure carries its own message text under errore with what = -3.
            Log.e("database", ex.getMessage(), ex);
            Message msg = new Message();

            Bundle mBundle = new Bundle();

            mBundle.putString("errore", "Errore: " + ex.getMessage());

            msg.setData(mBundle);


            msg.what = -3;
            if (ex.getMessage()!=null && ex.getMessage().contains("Password-Errata") ) {

                mBundle.putString("errore", "Username o password errors");
            }

            getHandler().sendMessage(msg);

            Log.e("database", ex.getMessage(), ex);
        } catch (UnknownHostException ex) {
            // An unreachable host is reported with a fixed connectivity message, whatever the
            // exception text was.
            Log.e("database", ex.getMessage(), ex);
            Message msg = new Message();

            Bundle mBundle = new Bundle();

            mBundle.putString("errore", "Errore:! impossibile raggiungere il server. Problemi di connettivit\u00e0 dello smartphone");

            msg.setData(mBundle);


            msg.what = -3;
            if (ex.getMessage()!=null && ex.getMessage().contains("Password-Errata") ) {

                mBundle.putString("errore", "Username o password errors");
            }

            getHandler().sendMessage(msg);

            Log.e("database", ex.getMessage(), ex);
        } catch (Exception ex) {
            Log.e("database", ex.getMessage(), ex);
            Message msg = new Message();

            Bundle mBundle = new Bundle();

            mBundle.putString("errore", "Errore:! " + ex.getMessage());

            msg.setData(mBundle);


            msg.what = -3;
            if (ex.getMessage()!=null && ex.getMessage().contains("Password-Errata") ) {

                mBundle.putString("errore", "Username o password errors");
            }

            getHandler().sendMessage(msg);

            Log.e("database", ex.getMessage(), ex);
        } finally {
            // The stream was already closed after parsing on the normal path. Closing it quietly
            // again covers the exception paths.
            IOUtils.closeQuietly(fstream);
        }
        return;
    }

    /**
     * Walks every public method whose name starts with get, including inherited ones. It reads
     * each through getProperty and, when that yields null, passes the same method and an empty
     * string to setProperty. Both helpers swallow any exception, so a failing call leaves the
     * object as it was.
     */
    private void checkNullValues(Object o1) {
        for (Method method : o1.getClass().getMethods()) {
            if(method.getName().startsWith("get")){
	            String value = getProperty(method, o1);
	            if (value == null) {
	                setProperty(method, o1, "");
	            }
            }
        }
    }

    /**
     * Invokes the method with no arguments and casts the result to String. A non-String result, a
     * failing call or a null method all yield null.
     */
    public String getProperty(Method method, Object o) {

        if (method != null) {
            try {
                return (String) method.invoke(o);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Invokes the given method on the object with one argument. Any exception is dropped, so a
     * mismatched method changes nothing.
     */
    public void setProperty(Method method, Object o, Object value) {
        if (method != null) {
            try {
                method.invoke(o, value);
            } catch (Exception e) {
            }
        }
        return;
    }

    /**
     * Progress text for the UI, posted with what = -2 under the key sito, unlike the errore key
     * used by the error paths.
     */
    private void sendMessage(String mess) {

        Message msg = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putString("sito", mess);
        msg.setData(mBundle);
        msg.what = -2;
        getHandler().sendMessage(msg);
    }

    /**
     * Reads the whole stream as text with the platform default charset and closes it in every
     * case. A read failure is printed and rethrown.
     */
    public String generateString(InputStream stream) throws IOException {


        InputStreamReader isr = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a reply ok with no newline becomes ok
                // followed by a newline, and CRLF endings become plain newlines.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Uploads every pending visit in turn and returns true only when each attempted visit
     * succeeded. It returns true immediately, sending nothing, while update.txt exists.
     */
    private boolean trasmetti() {
        File filesDir = contenxt.getFilesDir();
        File dir = new File(filesDir, "ByronTMP");
        dir.mkdirs();

        File file = new File(dir, "update.txt");
        if(file.exists()){
        	return true;
        }
    	DbVisite dbVisite=new DbVisite(contenxt);
    	DbPosizioneGps dbPosizioneGps=new DbPosizioneGps(contenxt);
    	// Visits that already carry a transmission date are skipped below even if the query
    	// returns them.
    	LinkedList<Visita> visite=dbVisite.selectDaTrasmettere(false);
    	Log.e("DEBUG", "pre trasmetti");
		boolean ok=true;
		boolean tuttiOk=true;
		for(Visita visita:visite){
			Long idV=visita.getId();
			
			if(visita.getTrasmesso()!=null){
				continue;
			}
			try{
				
				// replaceAll reads the external storage path as a regular expression and moves the
				// stored path into the private files directory. A missing field or file is
				// swallowed and leaves the audio unset.
				String path=visita.getAudioVocale().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), contenxt.getFilesDir().getAbsolutePath());
			
				File audioTmp=new File(path);
				FileInputStream fstream=new FileInputStream(audioTmp);
				byte audio[]=IOUtils.toByteArray(fstream);
				byte encoded[] = Base64.encode(audio, Base64.DEFAULT);
				visita.setAudioVocaleFromMobile(new String(encoded));
				fstream.close();
			}catch(Exception ex){
				
			}
			try{
				
				// The main report attachment is sent as Base64 together with the extension of its
				// stored path. Any failure leaves both fields unset.
				String path=visita.getRapportoAllegatoFile().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), contenxt.getFilesDir().getAbsolutePath());
				Log.e("DEBUG", "ALLEGATO E "+path);
				File allegatoTmp=new File(path);
				FileInputStream fstream=new FileInputStream(allegatoTmp);
				byte allegato[]=IOUtils.toByteArray(fstream);
				byte encoded[] = Base64.encode(allegato, Base64.DEFAULT);
				visita.setAllegatoFromMobile(new String(encoded));
				visita.setExtAllegatoFromMobile(FilenameUtils.getExtension(visita.getRapportoAllegatoFile()));
				fstream.close();
			}catch(Exception ex){
				
			}
			// Extra attachments are encoded only when their path is non-empty and the file exists.
			// Each failure is swallowed per attachment.
			for(AllegatoVisita allegato:visita.getAllegatoVisita()){
				try{
					if(allegato.getRapportoAllegatoFile()!=null && !allegato.getRapportoAllegatoFile().isEmpty()){
						String path=allegato.getRapportoAllegatoFile().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), contenxt.getFilesDir().getAbsolutePath());
						File allegatoTmp=new File(path);
						if(allegatoTmp.exists()){
							FileInputStream fstream=new FileInputStream(allegatoTmp);
							byte b[]=IOUtils.toByteArray(fstream);
							byte encoded[] = Base64.encode(b, Base64.DEFAULT);
							allegato.setAllegatoFromMobile(new String(encoded));
							
							fstream.close();
						}
					}
					
				}catch(Exception ex){
					
				}
				
			}
			Log.e("DEBUG", "DA TRASMETTERE "+visita.getManutenzioni().size()+" "+visita.getId());
			// very large visits are sent in blocks of manutenzioni, the rest goes with the final transmission
			if(visita.getManutenzioni().size()>1500){
				Collection<Manutenzione> manTmp=new ArrayList<>(visita.getManutenzioni());
				boolean blocchiOk=true;
				new HashMap<>();
				visita.getManutenzioni().clear();
				// The list is refilled until it holds 1000 entries. The next entry makes 1001, and
				// that block is posted with forced maintenance insertion, then cleared. With 2500
				// entries, blocks are posted at cc 1000 and cc 2001, each with 1001 items, and the
				// remaining 498 go with the final transmission.
				for(int cc=0;cc<manTmp.size();cc++){
					if(visita.getManutenzioni().size()<1000){
						visita.getManutenzioni().add((Manutenzione)manTmp.toArray()[cc]);
					}else{
						visita.getManutenzioni().add((Manutenzione)manTmp.toArray()[cc]);
						Log.e("DEBUG", "TRASMETTO "+cc);
						visita.setForzaInsertManutenzioni(true);
						blocchiOk&=trasmettiVisita(visita,contenxt,cc,manTmp.size());
						visita.getManutenzioni().clear();
						
					}
					
				}
				// The visit counts as sent only if every block and the final call succeeded.
				ok=blocchiOk && trasmettiVisita(visita,contenxt);
				// The full list is put back before the visit is saved, so the stored visit keeps
				// all its maintenance records.
				visita.setManutenzioni(manTmp);
			}else{
				ok=trasmettiVisita(visita,contenxt);
			}
			
			
			// On success the visit is stamped and saved. The value returned by the insert replaces
			// the old visit id on its GPS positions.
			if(ok){
				visita.setTrasmesso(new Date());
				dbPosizioneGps.updateVisitaId(idV, dbVisite.insert(visita));
			}else{
				tuttiOk=false;
			}

		}
		// A confirmed new equipment item or proofing row causes a full download so that local data
		// matches the server.
		if(nuovaDotazioneTrasmessa){
			checkDB();
		}
		return tuttiOk;
    }

    /**
     * Normal, unsplit transmission: no block index and no total.
     */
    private boolean trasmettiVisita(Visita visita,Context context) {
    	return trasmettiVisita(visita, context,null,null);
    	
    }

    /**
     * Builds one multipart POST to the ricevi endpoint and returns true only when the reply text
     * contains ok. On a true result it also updates local services, kilometres, presences and
     * equipment. Failures append to errori, write an error file and return false instead of
     * throwing.
     */
    private boolean trasmettiVisita(Visita visita,Context context, Integer cc,Integer sizeT) {
        
        try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = UtilsDevice.getDeviceId(context);
                // The secure Android id is logged and used as the device id when UtilsDevice
                // returns null.
                String deviceId = Settings.System.getString(context.getContentResolver(), "android_id");
                
                String operatore = visita.getOperatore();
                DateFormat formatter = SimpleDateFormat.getDateInstance();
                String data = formatter.format(visita.getData());
                // Block transmissions show the position and total, so the user sees progress
                // through large visits.
                if(cc!=null && sizeT!=null){
                	sendMessage("Attenzione, la procedura pu\u00f2 durare qualche minuto. tx visita del "+data+" cliente "+visita.getClienteFornitore().getRagione_sociale()+" "+cc+"/"+sizeT);
                }else{
                	sendMessage("tx visita del "+data+" cliente "+visita.getClienteFornitore().getRagione_sociale());
                }
                File file;
                MultipartEntity reqEntity;
                boolean ok;
                try {
                    reqEntity = new MultipartEntity();
                       
                        DBManutenzioni dbManutenzioni = new DBManutenzioni(context);
                        DbMovimentazione dbMovimentazione=new DbMovimentazione(context);
                        // Stock movements and sales of the visit are attached from the local
                        // tables. A failure loading sales is only printed.
                        visita.setMovimentazioneListMobile(dbMovimentazione.selectByVisitaId(visita.getId()));
                        try{
                        	DbVendita dbVendita=new DbVendita(context);
                        	visita.setVenditaMobile(dbVendita.selectByVisitaId(visita.getId()));
                        }catch(Exception ex){
                        	ex.printStackTrace();
                        }
                        // Equipment ids whose photo was already added, so each equipment item
                        // contributes one photo even with several maintenance records.
                        List<Long> foto = new ArrayList<>();
                        
                        for(Manutenzione m:visita.getManutenzioni()){
                        	
	                        		m.getLettoBarCode();
	                        		Long idDotazione = m.getDotazioneBeneClienteSito().getId();
	                                Long idVisita = visita.getId();
	
	                                File g = context.getFilesDir();
	                                file = new File(g, "Byron");
	                                file.mkdirs();
	                                String postfix = ".jpg";
	                                // Photos are looked up by the name equipment id, dash, visit
	                                // id, .jpg in files/Byron.
	                                String filename = idDotazione + "-" + idVisita + postfix;
	
	                                File photo = new File(file, filename);
	                                Bitmap option = BitmapFactory.decodeFile(photo.getAbsolutePath());
	
	                                // Pictures wider than 1366 or taller than 768 are shrunk in
	                                // place before upload, overwriting the file on disk.
	                                if (option != null && (option.getWidth() > 1366|| option.getHeight()>768)) {
	
	                                    scalaFoto(option, photo);
	                                }
	
	                                
	                                if (photo.exists() && !foto.contains(idDotazione)) {
	                                    FileBody binFile = new FileBody(photo);
	                                    reqEntity.addPart(photo.getName(), binFile);
	                                    foto.add(idDotazione);
	                                } else {
	                                    Log.d("json", "foto non aggiunta" + photo.exists() + " " + photo.getPath());
	                                }
                        	
                        }
                        // The signature is sent when its PNG exists, and the file's modification
                        // time becomes the acquisition time of the visit.
                        String nameFirma = context.getFilesDir() + "/Byron/firmedigitali/" + visita.getNameFirma() + ".png";

                        File firma = new File(nameFirma);

                        if (firma.exists()) {
                            reqEntity.addPart(visita.getNameFirma() + ".png", new FileBody(firma));
                            
                                Long lastModDate =  firma.lastModified();

                                visita.setDataAcquisizioneFirma(lastModDate);

                         		
	                          }

                        
                        // Ids are recorded before any are changed, so the success path marks the
                        // local rows by their device ids.
                        List<Long> servUpdate=new ArrayList<>();
                        for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
                        	Log.e("DEBUG", "AGGIUNGO ID "+d.getId());
                        	servUpdate.add(d.getId());
                            // A free service created on the device is sent with id 0.
                            if(d.getServizioIdLibero()!=null && d.getCreateMobile()){
                            	d.setId(0L);
                            }
                        	if(d.getSettoreId()!=null){
                        		// Sector and system objects are loaded from their stored ids so
                        		// that the JSON carries the full objects.
                        		d.setSettore(new DbSettori(context).selectById(d.getSettoreId()));;
                        	}
                        	if(d.getSistemaId()!=null){
                        		d.setSistema(new DbSistema(context).selectById(d.getSistemaId()));
                        	}
                            // Only the id of a linked visit is sent, wrapped in an empty Visita.
                            // An id of 0 counts as no link.
                            if(d.getVisita_id()!=null && d.getVisita_id().longValue()!=0){
                            	Visita visTmp=new Visita();
                            	visTmp.setId(d.getVisita_id());
                            	d.setVisita(visTmp);
                            }
                            if(d.getVenditaExtInt()!=null && d.getVenditaExtInt().longValue()==1){
                            	d.setVenditaExt(true);
                            }
                        }
                        // equipment created on the device is sent with a negative id, the original is kept in idAppoggio
                        for(Manutenzione m:visita.getManutenzioni()){
                        	if(m.getDotazioneBeneClienteSito().getProgressivo()==-1){
                        		m.getDotazioneBeneClienteSito().setIdAppoggio(m.getDotazioneBeneClienteSito().getId());
                        		m.getDotazioneBeneClienteSito().setId(m.getDotazioneBeneClienteSito().getId()*-1);
                        	}
                        }
                    // Dates are written as yyyy-MM-dd HH:mm:ss and only fields marked with Expose
                    // are serialized.
                    GsonBuilder gsonBuilderV=new GsonBuilder();
        	        gsonBuilderV.setDateFormat("yyyy-MM-dd HH:mm:ss");
        	        gsonBuilderV.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
                       
                    File cachDir=context.getCacheDir();
                    // The visit JSON goes to a uniquely named cache file, sent as a file part and
                    // deleted after the reply.
                    String json=UUID.randomUUID()+"";
                    File newFile=new File(cachDir,json);
                    FileWriter fileWriter=new FileWriter(newFile);
                    Gson gsonV = gsonBuilderV.setPrettyPrinting().create();
                    String note_originali=visita.getNote_interne();
                    // Closing notes are appended to the internal notes only for the payload.
                    // Internal A with closing B sends A / B, and a null internal note sends just
                    // B. The original text is restored after serialization.
                    if(visita.getNote_chiusura()!=null && visita.getNote_chiusura().trim().length()>0){
                    	String note=visita.getNote_interne()==null?visita.getNote_chiusura():visita.getNote_interne()+" / "+visita.getNote_chiusura();
                    	visita.setNote_interne(note);
                    }
                    // Proofing rows are loaded from the database only when the visit's site
                    // carries none.
                    if(visita.getSito().getMisureRatProofing()!=null && visita.getSito().getMisureRatProofing().size()!=0){
                    	
                    }else{
                    	Collection<MisureRatProofing> listP=new ArrayList<>();
                    	DbProofing db=new DbProofing(context);
                        for(MisureRatProofing mp:db.selectBySitoId(visita.getSito().getId())){
                        	listP.add(mp);
                        	
                        	// Rows with visita_id -10 are marked transmitted before the POST.
                        	// Their up to three photos are scaled in place and embedded as Base64.
                        	if(mp.getVisita_id()==-10){
                        		db.updateTrasmessa(mp);
                        		nuovaDotazioneTrasmessa=true;
                        		if(mp.getPathFoto1()!=null && !mp.getPathFoto1().equals("")){
                        			String pathFoto1=mp.getPathFoto1().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), context.getFilesDir().getAbsolutePath());
                        			
                                	File photo = new File(pathFoto1);
                                	
                    				if(photo.exists()){
                    					Bitmap b=BitmapFactory.decodeFile(photo.getAbsolutePath());
                    					scalaFoto(b, photo);
                    					FileInputStream fstream=new FileInputStream(photo);
                    					byte encoded[] = Base64.encode(IOUtils.toByteArray(fstream), Base64.DEFAULT);
                        				String img=new String(encoded);
                        				fstream.close();
                        				mp.setFoto1_b64(img);
                    				}
                        		}
                        		if(mp.getPathFoto2()!=null && !mp.getPathFoto2().equals("")){
                        			String pathFoto1=mp.getPathFoto2().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), context.getFilesDir().getAbsolutePath());
                        			
                                	File photo = new File(pathFoto1);
                                
                    				if(photo.exists()){
                    					Bitmap b=BitmapFactory.decodeFile(photo.getAbsolutePath());
                    					scalaFoto(b, photo);
                    					FileInputStream fstream=new FileInputStream(photo);
                    					byte encoded[] = Base64.encode(IOUtils.toByteArray(fstream), Base64.DEFAULT);
                        				String img=new String(encoded);
                        				fstream.close();
                        				mp.setFoto2_b64(img);
                    				}
                        		}
                        		if(mp.getPathFoto3()!=null && !mp.getPathFoto3().equals("")){
                        			String pathFoto1=mp.getPathFoto3().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), context.getFilesDir().getAbsolutePath());
                        			
                                	File photo = new File(pathFoto1);
                                	
                    				if(photo.exists()){
                    					Bitmap b=BitmapFactory.decodeFile(photo.getAbsolutePath());
                    					scalaFoto(b, photo);
                    					FileInputStream fstream=new FileInputStream(photo);
                    					byte encoded[] = Base64.encode(IOUtils.toByteArray(fstream), Base64.DEFAULT);
                        				String img=new String(encoded);
                        				mp.setFoto3_b64(img);
                        				fstream.close();
                    				}
                        		}
                        	}
                        	
                        }
                        visita.getSito().setMisureRatProofing(listP);;
                    	
	                    
                    }
                    // The stored integer maps to the boolean the server reads: 1 is true, anything
                    // else false.
                    if(visita.getNonAccodareIntValue()==1){
                    	visita.setNonaccodare(true);
                    }else{
                    	visita.setNonaccodare(false);
                    }
                    // A missing unlock code gets the first seven characters of a random UUID,
                    // while an existing code is kept.
                    String codice=UUID.randomUUID().toString().substring(0, 7);
                    if(visita.getCodiceSbloccoVisita()==null){
                    	visita.setCodiceSbloccoVisita(codice);
                    }
                    DbPosizioneGps dbPosizioneGps=new DbPosizioneGps(context);
                    List<PosizioneGps> posizioni=dbPosizioneGps.selectByIdVisita(visita.getId());
                    if(posizioni!=null && !posizioni.isEmpty()){
                    	for(PosizioneGps p:posizioni){
                    		// Positions tied to a maintenance record carry its product, discharged
                    		// quantity and UUID, which the server can use to match them.
                    		if(p.getManutenzioneId()!=null && !(p.getManutenzioneId().longValue()==0)){
                    			Manutenzione manutenzione=dbManutenzioni.selectById(p.getManutenzioneId());
                    			if(manutenzione!=null){
                    				if(manutenzione.getProdottoUsato()!=null && manutenzione.getQuantita_scaricata()!=null){
                    					p.setProdottoIdTmp(manutenzione.getProdottoUsato().getId());
                    					p.setQtyTmp(manutenzione.getQuantita_scaricata());
                    				}
                    				p.setUuidManTmp(manutenzione.getUuid());
                    			}
                    			
                    		}
                    		// The position photo is scaled into a temporary copy, so the original
                    		// file stays unchanged.
                    		if(p.getPathFoto()!=null){
                    			String pathFoto1=p.getPathFoto().replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), context.getFilesDir().getAbsolutePath());
                    			File photo=new File(pathFoto1);
                    			Log.e("DEBUG", "TROVO FOTO " + photo.getAbsolutePath());
                    			if(photo.exists()){
                    				Bitmap b=BitmapFactory.decodeFile(photo.getAbsolutePath());
                    				File tmpFile=File.createTempFile(UUID.randomUUID().toString(),"."+FilenameUtils.getExtension(photo.getName()));
                    				scalaFoto(b, tmpFile);
                    				FileInputStream fstream=new FileInputStream(tmpFile);
                    				p.setFotoTmp(Base64.encodeToString(IOUtils.toByteArray(fstream), Base64.DEFAULT));
                    				fstream.close();
                    			}
                    		}
                    		
                    		p.setDataMobile(p.getData());
                    		
                    		// Reverse geocoding runs only when city, street or postcode is
                    		// missing, asks for up to two addresses, and stores what it finds back
                    		// into the local row.
                    		if(p.getCitta() == null || p.getVia() == null || p.getCap() == null){
                    			Locale loc = Locale.getDefault();
                    			Geocoder geocore=new Geocoder(context, loc);
                    			List<Address> lista = null;
                    			try {
                    				lista = geocore.getFromLocation(p.getLatitudine(), p.getLongitudite(), 2);
                    				// No address found skips the rest of this position and leaves
                    				// its fields as they are.
                    				if(lista.isEmpty()) continue;
                    				Address indirizzo = lista.get(0);
                    				Iterator<Address> it;
                    				String cap = indirizzo.getPostalCode();
                    				String citta = indirizzo.getLocality();
                    				String via = indirizzo.getThoroughfare();
                    				String numero = indirizzo.getSubThoroughfare();
                    				// The first result's street and house number join as Via Roma,
                    				// 12 when both exist.
                    				if (via != null && numero != null && !numero.equals("")) {
                    					via=via +", "+numero;
                    				}

                    				// Each field still missing is taken from the first address in
                    				// the list that has it.
                    				if (citta == null) {
                    					it = lista.iterator();
                    					while(it.hasNext()){
                    						indirizzo = it.next();
                    						if(indirizzo.getLocality()!=null){
                    							citta = indirizzo.getLocality();
                    							break;
                    						}
                    					}
                    				}
                    				if(via == null){
                    					it = lista.iterator();
                    					while(it.hasNext()){
                    						indirizzo = it.next();
                    						if(indirizzo.getThoroughfare()!=null){
                    							via = indirizzo.getThoroughfare()+","+indirizzo.getSubThoroughfare();
                    							break;
                    						}
                    					}
                    				}

                    				if (cap == null) {
                    					it = lista.iterator();
                    					while(it.hasNext()){
                    						indirizzo = it.next();
                    						if(indirizzo.getPostalCode()!=null){
                    							cap = indirizzo.getPostalCode();
                    							break;
                    						}
                    					}
                    				}

                    				p.setCitta(citta);
                    				p.setVia(via);
                    				p.setCap(cap);
                    				dbPosizioneGps.updateCittaViaCap(p);
                    			} catch(Exception ex){
                    				ex.printStackTrace();
                    			}
                    		}
                    	}
                    	visita.setPosizioneGpsList(posizioni);
                    }
                    
                    
                    String j = gsonV.toJson(visita);
                    // The file is written after every change above, so it carries the merged
                    // notes, proofing, unlock code and GPS positions.
                    gsonV.toJson(visita,fileWriter);
                    
                    
                    fileWriter.close();
                    // Restores the local notes, so the merge done for the payload is not saved
                    // with the visit.
                    visita.setNote_interne(note_originali);
	                // Upload defaults come from ConfiguraActivity, unlike the download, which uses
	                // its own literal defaults.
	                String ip = pref.getString("ip", ConfiguraActivity.defaultIP);
	                String porta = pref.getString("porta", ConfiguraActivity.defaultPORTA);
	                if(porta.trim().equals("443")){
                		prot="https";
                		
                	}
	                String path = prot+"://" + ip + ":" + porta + "/ByronWeb/seam/resource/ricevi";
	
	                URI uri;
	                
	                uri = new URI(path);
	
	                
                    // Each equipment item of the site with a new barcode, new coordinates or new
                    // NFC is reread by id and sent as the barcode JSON part.
                    List<DotazioneBeneClienteSito> l=new ArrayList<>();
                    DbDotazioneBeneClienteSito db=new DbDotazioneBeneClienteSito(context);
                    for(DotazioneBeneClienteSito dotazioneBene:db.selectBySitoId(visita.getSito().getId())){
                    	DotazioneBeneClienteSito tmpD=db.selectById(dotazioneBene.getId());
                    	if(tmpD.isNewbarcode() || tmpD.isNewcoord() || tmpD.getNewnfc()){
                    		l.add(tmpD);
                    	}
                    }
                    
                    // Site coordinates are sent only when both are present.
                    if(visita!=null && visita.getSito()!=null && visita.getSito().getLat()!=null && visita.getSito().getLng()!=null){
                    	String lat="" + visita.getSito().getLat();
                        reqEntity.addPart("sitolat", new StringBody(lat));
                        String lng = "" + visita.getSito().getLng();
                        reqEntity.addPart("sitolng", new StringBody(lng));
                    }
                    HttpClient httpClient = new DefaultHttpClient();
                   
                    HttpPost req;
                    
                    req = new HttpPost(uri);
                    
                    Log.d("imei", imei != null ? imei : "null");
                    Log.d("deviceId", deviceId);
                    reqEntity.addPart("visita", new FileBody(newFile));
                    // The visit's operator is sent when set. An empty value or the text null falls
                    // back to the stored username, lowercased.
                    if (operatore != null && !operatore .equals("") && !operatore.equals("null")) {
                        reqEntity.addPart("username", new StringBody(operatore));
                    } else {
                        String username = pref.getString("username", "").toLowerCase();
                        reqEntity.addPart("username", new StringBody(username));
                    }
                    
                    imei = imei == null ? deviceId : imei;
                    reqEntity.addPart("imei", new StringBody(imei));
                    String nomeFIleMessaggioAzieda=context.getFilesDir() + "/Byron/messaggioazienda.txt";
                    File msgFile = new File(nomeFIleMessaggioAzieda);
                    // Pending messages to the company and staff are sent from their text files.
                    // Both files are deleted after an ok reply.
                    if(msgFile.exists()){
                    	String msg=FileUtils.readFileToString(msgFile);
                    	reqEntity.addPart("messaggioaazienda", new StringBody(msg));
                    	
                    }
                    String nomeFIleMessaggioStaff=context.getFilesDir() + "/Byron/messaggiostaff.txt";
                    File msgStaffFile = new File(nomeFIleMessaggioStaff);
                    if(msgStaffFile.exists()){
                    	String msg=FileUtils.readFileToString(msgStaffFile);
                    	reqEntity.addPart("messaggiostaff", new StringBody(msg));
                    	
                    }
                    DBAzienda dbAzienda = new DBAzienda(context);
                    final Azienda azienta = dbAzienda.selectAzienda();
                    boolean kmInviati=false;
                    boolean presenzeInviate=false;

                    
                        // The vehicle id is sent only when positive.
                        if (azienta.getAutomezzoId() != null && !azienta.getAutomezzoId().equals("") && azienta.getAutomezzoId() > 0) {
                            String automezzo="" + azienta.getAutomezzoId();
                            
                            reqEntity.addPart("automezzo_id", new StringBody(automezzo));
                        }
                        
                        // Kilometres are sent only when both start and end values are present and
                        // non-empty.
                        if(azienta.getKilometriiniziali() != null && !azienta.getKilometriiniziali().equals("") && azienta.getKilometrifinali()!=null && !azienta.getKilometrifinali().equals("")){
                        	String kilometriiniziali=azienta.getKilometriiniziali();
                        	reqEntity.addPart("kilometriiniziali", new StringBody(kilometriiniziali));
                        	String kilometrifinali=azienta.getKilometrifinali();
                        	reqEntity.addPart("kilometrifinali", new StringBody(kilometrifinali));
                        	kmInviati=true;
                        	
                        }
                        
                        // Presences are sent only when both times exist and are after the epoch,
                        // together with pause and start and end coordinates.
                        if (azienta.getPresenza_inizio() != null && !azienta.getPresenza_inizio().equals("") && azienta.getPresenza_fine() != null && !azienta.getPresenza_fine().equals("")) {
                        	if(azienta.getPresenza_fine().getTime()>0 && azienta.getPresenza_inizio().getTime()>0){
                        		try {
	                            String presenza_inizio=azienta.getPresenza_inizio().getTime() + "";
	                            
	                        	reqEntity.addPart("presenza_inizio", new StringBody(presenza_inizio));
	                            
	                        	String presenza_fine=azienta.getPresenza_fine().getTime() + "";
	                            
	                            reqEntity.addPart("presenza_fine", new StringBody(presenza_fine));
	                            
	                            if (azienta.getPause()!=null) {
	                                String pause=azienta.getPause();
	                                
	                            	reqEntity.addPart("pause", new StringBody(pause));
	                            }
	                            
	                            String lat_inizio=azienta.getLat_inizio() + "";
	                            
	                            reqEntity.addPart("lat_inizio", new StringBody(lat_inizio));
	                            
	                            String lng_inizio=azienta.getLng_inizio() + "";
	                            
	                            reqEntity.addPart("lng_inizio", new StringBody(lng_inizio));
	                            
	                            String lat_fine =azienta.getLat_fine() + "";
	                            
	                            reqEntity.addPart("lat_fine", new StringBody(lat_fine));
	                            
	                            String lng_fine=azienta.getLng_fine() + "";
	                            
	                            reqEntity.addPart("lng_fine", new StringBody(lng_fine));
	                            
	                            presenzeInviate=true;
                        		} catch (Exception ex) {
                        			ex.printStackTrace();
                        		}
                        	}
                    }
	
                    // The transmission is recorded on the company row before the POST, whatever
                    // the reply turns out to be.
                    dbAzienda.setLastTrasmission(azienta);
                    req.setEntity(reqEntity);
                    if(visita.getNonAccodareIntValue()==1){
                    	visita.setNonaccodare(true);
                    }else{
                    	visita.setNonaccodare(false);
                    }
                    String visitaStr=gsonV.toJson(visita);
                    Gson gsonVb=gsonBuilderV.setPrettyPrinting().create();
                    String dotazioniStr=gsonVb.toJson(l);
                    File cachDirF=context.getCacheDir();
                    String jsonF=UUID.randomUUID()+"";
                    File nF=new File(cachDirF,jsonF);
                    // The new-equipment list is written to a second cache file that becomes the
                    // barcode part.
                    FileWriter fileWriterF=new FileWriter(nF);
                    gsonVb.toJson(l,fileWriterF);
                    fileWriterF.close();
                    FileBody cbFile = new FileBody(nF);
                    
                    reqEntity.addPart("barcode", cbFile);
                    HttpEntity resEntity = httpClient.execute(req).getEntity();
                    InputStream stream = resEntity.getContent();
                    String ret = generateString(stream);
                    newFile.delete();
                    nF.delete();
                    // Any reply text containing ok counts as success. Anything else, including an
                    // empty reply, is a failure.
                    if (ret != null && ret.contains("ok") ) {
                        ok = true;
                    } else {
                    	 ok = false;
                    	
                    }

                    if (ok) {
                    	
                    	
                        DbDotazioneServiziClienteSito dbDotazioneServiziClienteSito=new DbDotazioneServiziClienteSito(context);
                        // Services sent with the visit are marked done and linked to it by their
                        // original local ids.
                        for (Long id :servUpdate) {
                            DotazioneServizioClienteSito d = new DotazioneServizioClienteSito();
                            dbDotazioneServiziClienteSito.segnaSvolto(id);
                            dbDotazioneServiziClienteSito.updateVisita(id, visita.getId());
                            
                        }
                        visiteTrasmesse++;
                        msgFile.delete();
                        msgStaffFile.delete();
                        // After the kilometres are accepted, the final reading becomes the new
                        // initial one and the final value is cleared.
                        if(kmInviati){
                        	dbAzienda.updateKilometriAutomezzo(azienta.getId(), azienta.getKilometrifinali(),null);
                        }
                        // Accepted presences are cleared locally so they are not sent again with
                        // the next visit.
                        if(presenzeInviate){
                            azienta.setPresenza_inizio(null);
                            azienta.setPresenza_fine(null);
                            azienta.setPause(null);
                            azienta.setLat_inizio(null);
                            azienta.setLng_inizio(null);
                            azienta.setLat_fine(null);
                            azienta.setLng_fine(null);
                            dbAzienda.updatePresene(azienta);
                        }
                        // Equipment with progressivo -1 gets progressivo 1 under the id held in
                        // idAppoggio, and the follow-up download is requested.
                        for(Manutenzione m:visita.getManutenzioni()){
                        	Long idDotT=m.getDotazioneBeneClienteSito().getIdAppoggio();
                        	if(m.getDotazioneBeneClienteSito().getProgressivo()==-1){
                        		db.updateProgressivo(idDotT, 1);
                        		nuovaDotazioneTrasmessa=true;
                        	}
                        }
                        
                    } else {
                    	// The reply text is shown twice, as progress and as an error message, and
                    	// kept for the final summary.
                    	sendMessage("Errore " + ret.trim());
                    	showErrore("Errore " + ret.trim());
                    	errori+=ret.trim()+"\n";
                    }

                    return ok;
                } catch (UnknownHostException hostEx) {
                    hostEx.printStackTrace();
                    Log.e("json", hostEx.getMessage(), hostEx);
                    writeError(hostEx);
                    errori+="Errore di connessione al server: " + hostEx.getMessage().trim()+"\n"+contenxt.getResources().getString(R.string.errorenolinea);
                    return false;
                } catch (ClientProtocolException protEx) {
                    errori+="ClientProtocolException: " + protEx.getMessage().trim()+"\n"+contenxt.getResources().getString(R.string.errorenolinea);
                    writeError(protEx);
                    protEx.printStackTrace();
                    return false;
                } catch (IOException ioEx) {
                    errori+="IOException: " + ioEx.getMessage().trim()+"\n"+contenxt.getResources().getString(R.string.errorenolinea);
                    writeError(ioEx);
                    ioEx.printStackTrace();
                    return false;
                } catch (URISyntaxException logEx) {
                    errori+="URISyntaxException: " + logEx.getMessage().trim()+"\n"+contenxt.getResources().getString(R.string.errorenolinea);
                    writeError(logEx);
                    logEx.printStackTrace();
                    return false;
                }
        } catch (Exception e) {
            errori+=" "+e.getMessage().trim()+"\n";
            writeError(e);
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Scales a bitmap and writes it to the given file as JPEG quality 100. A width of 1366 or more
     * fixes the width and keeps the ratio, so 2732x1536 becomes 1366x768 and 1400x3000 becomes
     * 1366x2927. Otherwise a height of 768 or more fixes the height, so 1000x1500 becomes 512x768.
     * A null bitmap does nothing and errors are only printed.
     */
    private void scalaFoto(Bitmap option, File photo) {

        if (option == null) {
            return;
        }
        try {

            Float w1 = 1366f;

            Float h1 = 768f;

            float w = Float.parseFloat("" + option.getWidth());

            float h = Float.parseFloat("" + option.getHeight());

            if (option.getWidth() >= 1366) {
                h1 = w1 * h / w;
            } else if (option.getHeight() >= 768) {
                w1 = h1 * w / h;
            } else {
                // A smaller image keeps its size but is still recompressed and rewritten.
                w1 = w;
                h1 = h;
            }

            Bitmap bitmap = Bitmap.createScaledBitmap(option, w1.intValue(), h1.intValue(), true);

            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    
    }
    /**
     * Writes the stack trace to ByronTMP, in a file named by day, month, two-digit year, hour and
     * minute, so two errors in the same minute leave only the later one.
     */
    private void writeError(Exception ex) {
        PrintStream ps=null;
        try {
            File g = contenxt.getFilesDir();
            File file = new File(g, "ByronTMP");
            file.mkdirs();
            
            Date newDate=new Date();
            DateFormat df=new SimpleDateFormat("dd-MM-yy_HH-mm",Locale.ITALIAN);
            File dest=new File(file,df.format(newDate)+"_logError.txt");
            ps = new PrintStream(dest);
            ex.printStackTrace(ps);
            ps.close();
        }catch(IOException ioEx){
            ioEx.printStackTrace();
        }finally {
            if (ps != null) {
                ps.close();
            }
           
        }
    }

public boolean isTrasmetti() {
	return trasmetti;
}

public void setTrasmetti(boolean trasmetti) {
	this.trasmetti = trasmetti;
}

/**
 * Null or -1 selects the full download in checkDB.
 */
public Long getLastUpdate() {
	return lastUpdate;
}

/**
 * Logs the value on every call and must run before run() to take effect.
 */
public void setLastUpdate(Long lastUpdate) {
	Log.e("DATA", "PASSO CON VALORE "+lastUpdate);
	this.lastUpdate = lastUpdate;
}


}
