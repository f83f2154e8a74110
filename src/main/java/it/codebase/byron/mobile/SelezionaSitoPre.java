/*
 * Lists one customer's sites from the local DbSiti database and, depending on whether the
 * launching intent carries an "esplora" extra, either starts a visit for the tapped site or opens
 * an icon menu of site actions. onCreate reads clienteId and esplora from the intent. Each list
 * tap stores the row id in sitoSelezionato, and every later action reads it, so it must be set
 * before onClick(int), onCreateDialog or onActivityResult run. Network work runs on plain threads
 * that report back through the handler: a positive code restarts this screen, -2 shows a toast and
 * -1 shows the error dialog. Server URLs are built from the "ip" and "porta" preferences.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.BarcodeUtils;
import it.codebase.byron.mobile.util.OpenFileHtml;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as the click listener of its own IconContextMenu, receiving the item ids declared below,
 * and as a dialog click listener whose body is empty.
 */
public class SelezionaSitoPre extends ListActivity implements IconContextMenu.IconContextMenuOnClickListener, android.content.DialogInterface.OnClickListener
{
   private static final String TAG = "SelezionaSitoPre";
   private static final int CONTEXT_MENU_ID = 1;
   private SitoAdapter sitoAdapter;
   /**
    * Row id of the last tapped site, null until the first tap; public because
    * ScaricaPlanimetriaTask reads it to name and fetch the floor-plan PDF.
    */
   public Long sitoSelezionato;
   /**
    * Menu item ids passed to IconContextMenu.addItem and dispatched in onClick(int); GPS is also
    * the id given to showDialog, so onCreateDialog builds the whole menu under it.
    */
   private static final int GPS = 1;
   private static final int CHIAMA = 2;
   private static final int NAVIGA = 3;
   private static final int PLANIMETRIA = 4;
   private static final int SETTORI = 5;
   private static final int DOTAZIONI = 6;
   private static final int VISITE_WEB = 7;
   /**
    * ASSEGNA_BARCODE also serves as the startActivityForResult request code that onActivityResult
    * matches when the scanner returns.
    */
   private static final int UTILITA_VENDITA = 15974;
   private static final int ASSEGNA_BARCODE = 15975;
   private static final int PLANIMETRIA_EDIT = 123321;
   Long clienteId;
   private EditText cercaSito;
   ByronMobile application;
   private DbSiti dbSiti;
   private DBClienti dbClienti;
   /**
    * Null means selection mode, where a tap goes to onInit; any value means explore mode, where a
    * tap opens the icon menu.
    */
   String esplora;
   /**
    * Starts as http and is set to https by every method that sees port 443; nothing sets it back,
    * so once switched it stays https for this instance.
    */
   String prot = "http";
   /**
    * Built only in explore mode; in selection mode it stays null and no menu dialog is ever shown.
    */
   private IconContextMenu iconContextMenu = null;
   Dialog dialog;
   /**
    * Holds the "please wait" dialog shown by buildAlertAttenderePrego while comunica talks to the
    * server.
    */
   AlertDialog alert = null;
   /**
    * Constructed without a Looper while the activity is being created, so it binds to the main
    * thread and handleMessage can show dialogs and start activities for the worker threads.
    */
   private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
         if(alert != null && alert.isShowing()){
            alert.dismiss();
         }
         if(msg.what > 0){
            // Any positive code comes from comunica after a site is created. It relaunches this
            // screen in the same mode for the same customer and finishes this instance, so the list
            // is reloaded with the new site.
            Intent i = new Intent(SelezionaSitoPre.this, SelezionaSitoPre.class);
            i.putExtra("clienteId", clienteId);
            i.putExtra("esplora", esplora);
            startActivityForResult(i, 0);
            finish();
         }else if(msg.what == -2){
            // Code -2 comes from the barcode thread after the server accepted the code; obj
            // carries the text to show.
            Log.d("barcode",""+msg.obj);
            Toast.makeText(SelezionaSitoPre.this, ""+msg.obj, Toast.LENGTH_LONG).show();
         }else if(msg.what == -1){
            errore();
         }
         
      }
   };
   
   
   @Override
   protected void onCreate(Bundle icicle) 
   {
      super.onCreate(icicle);
      // The launcher must supply extras; getLong returns 0 when clienteId is absent, which then
      // selects no customer's sites.
      Bundle extras = getIntent().getExtras();
      clienteId = extras.getLong("clienteId");
      
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
      esplora = extras.getString("esplora");
      
      application = (ByronMobile) getApplication();
      setContentView(R.layout.sito_list);
      
      dbSiti = new DbSiti(this);
      LinkedList<Sito> linkedList = dbSiti.selectByClienteId(clienteId);
      sitoAdapter = new SitoAdapter(this,R.layout.servizio_row,linkedList,null);
      setListAdapter(sitoAdapter);
      registerForContextMenu(getListView());
      
      
      dbClienti = new DBClienti(this);
      // The customer row is dereferenced below without a null check, so clienteId must exist in
      // DBClienti.
      ClienteFornitore clienteFornitore = dbClienti.selectById(clienteId);
      
      TextView t = (TextView)findViewById(R.id.textView11);
      

         
         // Selection mode shows only the company name and builds no icon menu.
         if(esplora == null){
            t.setText(clienteFornitore.getRagione_sociale());
            this.setTitle(getResources().getString(R.string.sel_sito));
         }else{
            // Joins the name with city, address and both phones, separated by " - " and skipping
            // nulls; a name "Alfa" with only city "Beta" gives "Alfa - Beta".
            String ragioneSociale = clienteFornitore.getRagione_sociale();
            if(clienteFornitore.getCitta() != null){
               ragioneSociale = ragioneSociale+ " - "+ clienteFornitore.getCitta();
            }
            if(clienteFornitore.getIndirizzo()!= null){
               ragioneSociale = ragioneSociale+ " - "+ clienteFornitore.getIndirizzo();
            }
            
            if(clienteFornitore.getTelefono()!= null){
               ragioneSociale = ragioneSociale+ " - "+ clienteFornitore.getTelefono();
            }
            if(clienteFornitore.getTelefono2()!= null){
               ragioneSociale = ragioneSociale+ " - "+ clienteFornitore.getTelefono2();
            }
            t.setText(ragioneSociale);
            Resources res = getResources();
            // Items appear in the order added; each id must match a case in onClick(int) or the
            // tap does nothing.
            iconContextMenu = new IconContextMenu(SelezionaSitoPre.this, CONTEXT_MENU_ID);
            iconContextMenu.addItem(res, getResources().getString(R.string.settori), R.drawable.largetiles, SETTORI);
            iconContextMenu.addItem(res, getResources().getString(R.string.postazioni), R.drawable.gestionevisita, DOTAZIONI);
            iconContextMenu.addItem(res, getResources().getString(R.string.chiama), R.drawable.call, CHIAMA);
            iconContextMenu.addItem(res, getResources().getString(R.string.naviga), R.drawable.cargrande, NAVIGA);
            iconContextMenu.addItem(res, getResources().getString(R.string.assegnacoordinate), R.drawable.gpsgrande, GPS);
            iconContextMenu.addItem(res, getResources().getString(R.string.stampa_planimetria), R.drawable.planimetriagrigia, PLANIMETRIA);
            iconContextMenu.addItem(res, getResources().getString(R.string.modifica_planimetrie), R.drawable.planimetriagrigia, PLANIMETRIA_EDIT);
            iconContextMenu.addItem(res, getResources().getString(R.string.visite)+"(WEB)", R.drawable.largetiles, VISITE_WEB);
            
            iconContextMenu.addItem(res, getResources().getString(R.string.Vendite), R.drawable.euro, UTILITA_VENDITA);
            iconContextMenu.addItem(res, getResources().getString(R.string.assegnaBarCode), R.drawable.barcode2, ASSEGNA_BARCODE);
            iconContextMenu.setOnClickListener(this);
            this.setTitle("Menu");
         }
         
         t.setVisibility(View.VISIBLE);
         
      Button creaSito = (Button) findViewById(R.id.crea);
      creaSito.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            aggiungi();
         }
      });
      
      cercaSito = (EditText)findViewById(R.id.cercaSito
            ); 
      cercaSito.addTextChangedListener(new TextWatcher() {

         @Override
         public void afterTextChanged(Editable s) {
            
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
               int after) {
            
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
               int count) {
            // Clearing the field reloads the customer's full list.
            if(s.toString().equals("") || s.toString().length() == 0){
               LinkedList<Sito> linkedList = dbSiti.selectByClienteId(clienteId);
               sitoAdapter = new SitoAdapter(SelezionaSitoPre.this,R.layout.servizio_row,linkedList,null);
               setListAdapter(sitoAdapter);
            }else{
               // Filtering starts at three characters; with one or two typed the list stays as it
               // was. Each change builds a new adapter from a fresh query.
               if(s.toString().length() >= 3){
                  LinkedList<Sito> linkedList = dbSiti.selectByDescCitta(s.toString(),clienteId);
                  sitoAdapter = new SitoAdapter(SelezionaSitoPre.this,R.layout.servizio_row,linkedList,null);
                  setListAdapter(sitoAdapter);
               }
            }
         }
           });
   }
   
   
   @Override
   protected void onResume() 
   {
      super.onResume();
   
      // Only redraws the current adapter's rows; it does not re-query the database, so rows
      // changed elsewhere appear only after the filter text changes or the screen restarts.
      sitoAdapter.notifyDataSetChanged();
      
   }
   
   
 
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      // The adapter's item id is taken as the site's database id for every later lookup.
      sitoSelezionato = id;
      if(esplora == null){
         this.onInit(1);        
      }else{
         Sito s = dbSiti.selectById(sitoSelezionato);
         // After the first showDialog the activity caches the dialog returned by onCreateDialog
         // for id GPS, and that dialog is also stored in this field, so setTitle here retitles the
         // cached menu on later taps.
         if(dialog == null){
            dialog = new Dialog(this);
         }
         dialog.setTitle(s.getDescrizione());
         showDialog(GPS);
      }
   }
   
   /**
    * Counts a connecting network as online, so a request may still fail once it is sent.
    */
   private boolean isOnline() {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnectedOrConnecting()) {
          return true;
      }
      return false;
  }


   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      Log.e("DEBUG", "IN ACT REST");
      // Cancelled scans and results for every other request code go straight to the superclass.
      if (resultCode != RESULT_OK) {
         super.onActivityResult(requestCode, resultCode, intent);
      } else {
         Log.e("DEBUG", "IN ACT REST 1 ");
         if(requestCode==ASSEGNA_BARCODE){
            Log.e("DEBUG", "IN ACT REST 2");
            DbSiti dbSiti = new DbSiti(SelezionaSitoPre.this);
            final String parsina = intent.getStringExtra("SCAN_RESULT");
            // The raw scan text is normalised by BarcodeUtils before it is checked and sent, so
            // the uniqueness check and the server both see the parsed form.
            final String contents = BarcodeUtils.parserizzaBarcode(parsina);
            final String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            // A code already assigned to a site in the local database is rejected here, before any
            // network call.
            Sito s = dbSiti.selectByBarCode(contents);
            if(s!= null){
               Toast.makeText(SelezionaSitoPre.this, "Errore! QRCODE "+contents+" gia' assegnato", Toast.LENGTH_LONG).show();
            }else{
               // sitoSelezionato still holds the site whose menu launched the scanner. The new
               // code is set only on this in-memory copy and is saved locally only after the
               // server answers "ok".
               final Sito sito = dbSiti.selectById(this.sitoSelezionato);
               sito.setQrCode(contents);
               // The HTTP request runs off the main thread; the result is handed back through the
               // handler.
               Thread trd = new Thread(new Runnable() {
                  public void run() {
                     try
                     {
                        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        String ip = prefs.getString("ip", "server.example");
                        String porta = prefs.getString("porta", "443");
                        if(porta.trim().equals("443")){
                           prot = "https";
                        }
                        String addre =prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+sito.getId()+"/"+sito.getQrCode()+"/0/setBarcode";
                        HttpGet request = new HttpGet(addre);
                        
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(request);
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                           Log.e("DEBUG", "IN ACT REST2");
                           InputStream instream = entity.getContent();
                           byte [] bit = IOUtils.toByteArray(instream);
                           String res = new String(bit);
                           instream.close();
                           Message msg = new Message();
                           Log.d("barcode",contents+"\n"+format+" "+sito.getId());
                           String barcode="";
                           // Only the exact body "ok" counts as success and saves the code
                           // locally. Any other body sends -1, which shows the error dialog and
                           // leaves the local row unchanged.
                           if(res.equals("ok")){
                              barcode = "barcode "+contents+" assegnato";
                              msg.what = -2;
                              dbSiti.updateQrCode(sito);
                           }else{
                              msg.what = -1;
                           }
                           msg.obj = barcode;
                           handler.sendMessage(msg);
                           
                        }
                        
                     } catch (Exception e)
                     {
                        // When an exception is thrown, -1 is sent so the error dialog appears.
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                     }
                  }
               });
               trd.start();
            }
         }else{
            super.onActivityResult(requestCode, resultCode, intent);
         }
      }
 }
   
   
   public void onInit(int id) 
   {
         Bundle extras = getIntent().getExtras();
         Long clienteId = extras.getLong("clienteId");
         AlertDialog al = new AlertDialog.Builder(this).create();
         al.setTitle(getResources().getString(R.string.crea_visita));
         DbVisite dbVisite = new DbVisite(this);
         // Fetches the visits already recorded for this site with today's date.
         List<Visita> visite = dbVisite.selectByDataSitoList(sitoSelezionato, new Date());
         SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
         // With the "disattivaAvvisi" preference set, the merge prompt is skipped and the plain
         // confirm dialog below is used.
         boolean check = settings.getBoolean("disattivaAvvisi",false);
         if(!check && visite.size() >0){
            String vuoi = " Vuoi unire questa visita alla precedente?\n"
                  +getResources().getString(R.string.cliente)+" "+visite.get(0).getClienteFornitore().getRagione_sociale()+ " "+getResources().getString(R.string.sito)+ " "+visite.get(0).getSito().getDescrizione()
                  +"\n"+getResources().getString(R.string.alert_visita_nn_chiusa2);
            al.setMessage(vuoi);
            // With exactly one earlier visit, the positive button reopens VistaActivity for the
            // same site. With several, it opens the global visit list and finishes this screen
            // instead.
            if(visite.size() == 1){
               al.setButton( AlertDialog.BUTTON_POSITIVE ,"Unisci",
                     new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                           // If location permissions are missing, the button does nothing further;
                           // when a later result under PERMESSO_BACKGROUND grants all of them,
                           // onRequestPermissionsResult calls onInit again.
                           if(!PermessiUtil.permessiPosizioneConcessi(SelezionaSitoPre.this)){
                              return;
                           }
                           Intent toVistaIntent = new Intent(SelezionaSitoPre.this, VistaActivity.class);
                           Sito sito = dbSiti.selectById(sitoSelezionato);
                           toVistaIntent.putExtra("selezionato", sito.getClienteId());
                           toVistaIntent.putExtra("sitoId", sitoSelezionato);
                           startActivityForResult(toVistaIntent, 1);
                     }
               });
            }else{
               al.setButton( AlertDialog.BUTTON_POSITIVE ,"Modifica Precedenti",
                     new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                           Intent i = new Intent(SelezionaSitoPre.this,ListaVisiteGlobaleActivity.class);
                           finish();
                           startActivity(i);
                     }
               });
            }
            
            al.setButton( AlertDialog.BUTTON_NEGATIVE ,"Crea Nuova",
               new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                     // The new visit is marked as not to be merged and gets a fresh random UUID
                     // before VistaActivity receives it as the "visita" extra.
                     Visita vis = new Visita();
                     vis.setNonaccodare(true);
                     vis.setNonAccodareIntValue(1);
                     vis.setUUIDMobile(UUID.randomUUID().toString());
                     if(! PermessiUtil.permessiPosizioneConcessi(SelezionaSitoPre.this)){
                        return;
                     }
                     Intent toVistaIntent = new Intent(SelezionaSitoPre.this, VistaActivity.class);
                     toVistaIntent.putExtra("selezionato", clienteId);
                     toVistaIntent.putExtra("sitoId", sitoSelezionato);
                     toVistaIntent.putExtra("visita", vis);
                     startActivityForResult(toVistaIntent, 1);
               }
            });         
            al.setButton(AlertDialog.BUTTON_NEUTRAL, "Annulla", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
           
                  }
            });
            al.show();
            
         }else{
            // Reached when no visit exists today or warnings are off; the user simply confirms a
            // new visit.
            LinkedList<Visita> visites = dbVisite.selectNonChiuse();
            
            if(visites.size() == 1){
               getResources().getString(R.string.alert_visita_nn_chiusa);
            }else{
               getResources().getString(R.string.alert_visita_nn_chiusa1,""+visites.size());
            }
            al.setMessage(getResources().getString(R.string.crea_nuova_visita));
            al.setButton( AlertDialog.BUTTON_POSITIVE ,"SI",
               new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                     if(! PermessiUtil.permessiPosizioneConcessi(SelezionaSitoPre.this)){
                        return;
                     }
                     Intent toVistaIntent = new Intent(SelezionaSitoPre.this, VistaActivity.class);
                     toVistaIntent.putExtra("selezionato", clienteId);
                     toVistaIntent.putExtra("sitoId", sitoSelezionato);
                     startActivityForResult(toVistaIntent, 1);
                     
               }
            });
            al.setButton( AlertDialog.BUTTON_NEGATIVE  ,"NO",
               new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                     
                  }
            });
         }
         
          al.show();
   }


   
   @Override
   public void onClick(int id) {
      // Dispatches the item ids registered in onCreate; each action works on sitoSelezionato.
      switch (id) 
      { 
      case GPS:
         assignCoord();
         break;
      case CHIAMA:
         call();      
         break;
      case NAVIGA:
         go();
         break;
     case PLANIMETRIA:
        getPlanimetria();
        break;
     case SETTORI:
        goToSettori();
        break;
     case DOTAZIONI:
        postazioni();
        break;
     case VISITE_WEB:
        storicoVisite();
        break;
     case UTILITA_VENDITA:
        vendita();
        break;
     case ASSEGNA_BARCODE:
        assegnaBarcode();
        break;
     case PLANIMETRIA_EDIT:
        Intent pageIntent = new Intent(this, WebViewLoginGenerico.class);
        // For site 12 the page extra is "planimetrie_da_mobile.seam&id_sito=12".
        pageIntent.putExtra("pagina", "planimetrie_da_mobile.seam"+"&id_sito="+sitoSelezionato);
        startActivity(pageIntent);
        break;
      }
   }
   
   private void assegnaBarcode() {
      // Scanning is refused offline because the assignment has to reach the server before it is
      // saved.
      if (!isOnline()) {
         Toast.makeText(this, "Errore! Richiesta connessione a internet", Toast.LENGTH_LONG).show();
      }else{
         Log.e("DEBUG", "IN assegnaBarcode");
         Intent intent = new Intent(this, QrScanner.class);
         startActivityForResult(intent, ASSEGNA_BARCODE);
      }
   }

   private void vendita() {
      Intent intent = new Intent(this, VenditaList.class);
      intent.putExtra("clienteId", clienteId);
      intent.putExtra("sitoId", sitoSelezionato);
      startActivity(intent);
      // Finishing means the back button does not return to this list after the sales screen.
      finish();
   }
   
   
   //menu contestuale
   @Override
   protected Dialog onCreateDialog(int id) {
      // Called by showDialog(GPS) only the first time; it builds the menu with the tapped site's
      // description as title.
      Sito s = dbSiti.selectById(sitoSelezionato);
      try
      {
         // If the first attempt throws, it is retried once; a second exception propagates out of
         // onCreateDialog.
         dialog = iconContextMenu.createMenu(s.getDescrizione());
      }
      catch (Exception e)
      {
         dialog = iconContextMenu.createMenu(s.getDescrizione());   
      }
      // Stored in the field so onListItemClick can retitle this cached dialog on later taps.
      return dialog;   
   }
   


   private void call(){
      try{
         System.out.println("ENTROOOOOOOOOOOOOOO "+sitoSelezionato);
         String number = dbSiti.selectById(sitoSelezionato).getTelefono();
         System.out.println("ENTROOOOOOOOOOOOOOO "+number);
         // The "no number" alert is built in advance but shown only when the site has no phone.
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(getResources().getString(R.string.nessunnumero))
              .setCancelable(false)
              .setIcon(R.drawable.android)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                  }
              });
         AlertDialog alert = builder.create();
         if(!"".equals(number) && number !=null){
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed; if no dialer exists, the catch below does nothing.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            Uri u = Uri.parse("tel:"+number);
            callIntent.setData(u);
            startActivityForResult(callIntent, 0);
         }else{
            alert.show();
         }
      }
      catch (ActivityNotFoundException e)
      {
      }
   }
   
   
   private void go(){
      try{
         Sito s = dbSiti.selectById(sitoSelezionato);
         Double latit = s.getLat();
         Double longit = s.getLng();
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(getResources().getString(R.string.nessunacoordinata))
              .setCancelable(false)
              .setIcon(R.drawable.android)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                  }
              });
         final AlertDialog alert = builder.create();
         // Only latitude decides: a null or 0 latitude shows the no-coordinates alert, whatever
         // the longitude holds.
         if(!"".equals(latit) && latit !=null && latit != 0){
            // The navigation Uri is limited to one maps package; if that app is missing,
            // ActivityNotFoundException is caught and nothing is shown.
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+latit+","+longit);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
         }else{
            alert.show();
         }
      }
      catch (ActivityNotFoundException e)
      {
      }
   }
   
   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // After the first background-location request returns, the permission is checked again; if
      // it is still missing, the request is repeated under PERMESSO_BACKGROUND_2 and this call
      // stops there.
      if(requestCode == PermessiUtil.PERMESSO_BACKGROUND.intValue()){
         List<String> permissionsList = new ArrayList<String>();
         int hasBackgroundLOcationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
         if (hasBackgroundLOcationPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PermessiUtil.PERMESSO_BACKGROUND_2);
            return;
         }
      }
      boolean corsi= grantResults.length > 0;
      // corsi stays true only if every result is 0 (granted); an empty results array makes it
      // false, so sbloccoLocation does not run then.
      for(Integer i: grantResults){
         corsi = corsi && i == 0;
      }
      if(corsi){
         application.sbloccoLocation();
      }
      // For either background request in visit mode, onInit runs again only when no permission was denied.
      if((requestCode == PermessiUtil.PERMESSO_BACKGROUND.intValue() || requestCode == PermessiUtil.PERMESSO_BACKGROUND_2) && esplora == null){
         boolean fName = false;
         for (int permission : grantResults) {
             fName = fName || permission != PackageManager.PERMISSION_GRANTED;
         }
         if(!fName){
            onInit(1);
         }
      }
     
   }

   private void assignCoord(){
      try{
         if(! PermessiUtil.permessiPosizioneConcessi(this)){
            return;
         }
         // The application's best known location may be null when no fix is available yet.
         Location location = application.getBest();
         LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         // A disabled GPS provider sends the user to the settings prompt even when a location is
         // already available.
         if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
            buildAlertMessageNoGps();
        }else if(location != null){
                  // The coordinates are written only to the local site row; nothing is sent to the
                  // server here.
                  dbSiti.updateLatLong(sitoSelezionato, location.getLatitude(), location.getLongitude());
               Toast.makeText(this, getResources().getString(R.string.posizionegpsassegnato), Toast.LENGTH_LONG).show();
            
         }else{
            Toast.makeText(this, getResources().getString(R.string.nessunaposizionegpsassegnato), Toast.LENGTH_LONG).show();
         }
      
      }catch(Exception e){
         // Any exception, such as a missing location service, ends with the "provider not found"
         // toast.
         e.printStackTrace();
         Toast.makeText(this, getResources().getString(R.string.providergpsnontrovato), Toast.LENGTH_LONG).show();
      }
   }

   private void buildAlertMessageNoGps() {
       final AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setMessage(getResources().getString(R.string.gpsnonattivo))
              .setCancelable(false)
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       // Opens the system location settings; returning from them does not retry
                       // the assignment.
                       startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                   }
              })
              .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
              });
       final AlertDialog alert = builder.create();
       alert.show();
   }
   
   
   
   
   
 
   
   public void getPlanimetria(){
      SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
      String ip = prefs.getString("ip", "server.example");
      String porta = prefs.getString("porta", "443");
      if(porta.trim().equals("443")){
         prot = "https";
      }
      // Uses the same server URL that ScaricaPlanimetriaTask downloads, e.g.
      // ".../stampa_planimetria.seam?planimetriaSize=A4&sitoId=12" for site 12.
      OpenFileHtml.openPdf(new String(prot+"://"+ip+":"+porta+"/ByronWeb/stampe/stampa_planimetria.seam?planimetriaSize=A4&sitoId="+sitoSelezionato), this);
   }

   public void aggiungi() {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle(getResources().getText(R.string.crea)+" "+getResources().getText(R.string.sito));
      alert.setMessage(getResources().getText(R.string.descrizione));
      final EditText input = new EditText(this);
      alert.setView(input);
      alert.setPositiveButton(R.string.crea, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
            // The EditText itself is passed on, and its text is read later on the worker thread
            // inside comunica.
            comunica(input);
         }
      });
      alert.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
         }
      });
      alert.show();
   }
   
   
   
   public void comunica(final EditText input){
            // The wait dialog is shown on the main thread before the worker starts.
            buildAlertAttenderePrego();
            Thread trd = new Thread(new Runnable() {
               public void run() {
                  // Outer spaces are trimmed and inner spaces become hyphens: " Sede A " becomes
                  // "Sede-A".
                  String term = input.getText().toString().trim().replaceAll(" ", "-");
                  SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                  String ip = prefs.getString("ip", "server.example");
                  String porta = prefs.getString("porta", "443");
                  String username = prefs.getString("username", "");
                  Long id = -1l;
                  HttpURLConnection con;
                  try{
                     URL url;
                     if(porta.trim().equals("443")){
                        prot = "https";
                     }
                     // The term, clienteId and username become path segments, e.g.
                     // ".../bene/-1/Sede-A/7/user1/creaModificaSito".
                     url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+id+"/"+Uri.encode(term)+"/"+clienteId+"/"+username+"/creaModificaSito");
                     con = (HttpURLConnection) url.openConnection();
                     con.setRequestMethod("GET");
                     InputStream input = con.getInputStream();
                     
                     String res = generateString(input);
                     // The body must be the new site's numeric id; a non-numeric body throws here
                     // and ends in the catch, which sends -1.
                     Long last= Long.parseLong(res);
                     if(res != null && !res.equals("")){
                        // Saves the site locally under the id the server assigned, with the typed
                        // term as its description and the current customer.
                        dbSiti.insert(last, term, null, null, null, null, null, clienteId,
                              null, null, null, null, null, null, null, null, null, null,
                              null, null, null, null, null, null, null, null, null, null,
                              null, null, null, null, null, null,
                              0l, null, null, null);
                        // Code 1 makes the handler restart this screen so the new site is listed.
                        handler.sendEmptyMessage(1);
                     }else{
                        errore();
                     }
                  }catch (Exception ioe) {
                     ioe.printStackTrace();
                     handler.sendEmptyMessage(-1);
                  }
               }
            });
           trd.start();
   }

   private void buildAlertAttenderePrego() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Trasmissione in corso, attendere")
              .setCancelable(false);
      
           
      alert = builder.create();
      alert.show();
      
  }
   
   private void errore(){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getResources().getString(R.string.erroresalvataggionoconnessione))
             .setCancelable(false)
             .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                 }
             });
      final AlertDialog alert = builder.create();
      alert.show();
   }
   
   /**
    * Joins all lines with no separators, closes the stream and trims, so a body "42\n" yields
    * "42". An IOException during reading closes the stream and is thrown on to the caller.
    */
   public String generateString(InputStream stream) throws IOException {
      InputStreamReader input = new InputStreamReader(stream);
      BufferedReader reader = new BufferedReader(input);
      StringBuilder result = new StringBuilder();
      String line;
      try {
          while ((line = reader.readLine()) != null) {
              result.append(line);
          }
      } catch (IOException e) {
          e.printStackTrace();
          stream.close();
          throw e;
      }
      try {
          stream.close();
      } catch (IOException e) {
          e.printStackTrace();
      }
      return result.toString().trim();
  }
   
   private void postazioni(){
      Intent intent = new Intent(this, DotazioneListConsultazione.class);
      intent.putExtra("sitoId", sitoSelezionato);
      // Request code 0 is not handled in onActivityResult, so any result goes to the superclass.
      startActivityForResult(intent, 0);
   }
   
   
   private void goToSettori(){
      Intent intent = new Intent(this, SettoriListConsultazione.class);
      intent.putExtra("sitoId", sitoSelezionato);
      startActivityForResult(intent, 0);
   }
   
   private void storicoVisite(){
      Intent intent = new Intent(this, StartWebViewStoricoVisiteWeb.class);
      // Unlike the other screens, this one gets the site id as a String, which is "null" when no
      // site was tapped.
      intent.putExtra("sitoId", sitoSelezionato+"");
      startActivity(intent);
   }
   
   public EditText getCercaSito() {return cercaSito;}
   public void setCercaSito(EditText cercaSito) {this.cercaSito = cercaSito;}
   /**
    * Required by DialogInterface.OnClickListener; dialog clicks that reach this listener are
    * ignored.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {}
   
}
