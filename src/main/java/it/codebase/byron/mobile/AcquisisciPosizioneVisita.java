/*
 * Records GPS tags for one visit, keeps them in the local database and sends each one to a server.
 * onCreate reads the visit id, fills the product spinner, posts the GPS notification, starts the
 * audio and tracking services and registers a receiver. A capture can start from the button, the
 * headset hook key or a successful camera result. Each capture checks the GPS provider and
 * permissions and takes the application's best location. It skips a location already stored for
 * the visit, and otherwise builds a PosizioneGps with a geocoded address, an optional photo and an
 * optional product-unload Manutenzione, stores it, and uploads it on a background thread when a
 * network is up. currentFotoPath, prodottoDaScaricare and lastManutenzione carry state from the UI
 * callbacks into the capture and the upload thread.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.adapters.AcquisisciGpsAdapter;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.BTAudioService;
import it.codebase.byron.mobile.util.BroadcastReceiverLocation;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsDevice;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AcquisisciPosizioneVisita extends Activity {

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    private Button acquisisci;
    private ListView listViewPosizioniGps;
    private Button scattaFotoTagGps;
    /**
     * Read from the launching intent in onCreate; it scopes the duplicate check, the stored
     * positions, the Manutenzione inserts and the list shown.
     */
    private Long idVisita;
    /**
     * Set from the camera result, attached to the next capture and then cleared both by that
     * capture and by the upload thread's finally block.
     */
    private String currentFotoPath;
    private static final String PREFS_NAME = "MyPrefsFile";
    private String prot = "http";
    ByronMobile application;
    private DbProdotti dbProdotti;
    private DBManutenzioni dbManutenzioni;
    private ProdottiAdapter prodottiAdapter;
    /**
     * Backing list of the spinner: element 0 is the "Seleziona..." placeholder with id -1,
     * followed by every stored product.
     */
    private LinkedList<Prodotto> prodottiL = new LinkedList<Prodotto>();
    /**
     * Stays null until the spinner reports a selection; an id of -1 is treated everywhere as no
     * product chosen.
     */
    private Prodotto prodottoDaScaricare;
    private Spinner spinnerProdotto;
    /**
     * Re-parsed from qtyEdit at every capture, so it only ever holds the value typed for the
     * latest one.
     */
    private Double qtyProdottoDaScaricare;
    private EditText qtyEdit;

    /**
     * Request code that pairs startActivityForResult in scattaFotoTagGps with the check in
     * onActivityResult.
     */
    private int RESULT_CAMERA_TAG_GPS = 1000;

    /**
     * Guards the tracking-service start in onCreate; onBackPressed sets it back to false.
     */
    public Boolean status = false;

    /**
     * Every post and cancel in this class uses notification id 1, so a repeated post replaces the
     * existing notification instead of adding a second one.
     */
    NotificationManager mNotifyManager;

    /**
     * Posts the GPS notification with an indeterminate progress bar (setProgress with max 0 and
     * indeterminate true) under id 1.
     */
    public void attivaNotificaGps() {
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(AcquisisciPosizioneVisita.this);
        mBuilder.setContentTitle("ByronMobile")
                .setContentText("Track/GPS attivo")
                .setSmallIcon(R.drawable.gps);
        mBuilder.setProgress(0, 0, true);
        mNotifyManager.notify(1, mBuilder.build());

    }

    /**
     * The null check covers a call made before any notification manager was fetched.
     */
    public void disattivaNotificaGps() {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisisci_posizione_visita);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is absent, so a missing extra leaves the activity
        // working on visit id 0.
        idVisita = bundle.getLong("idVisita");
        application = (ByronMobile) getApplication();
        spinnerProdotto = (Spinner) findViewById(R.id.spinnerProdotto);
        qtyEdit = (EditText) findViewById(R.id.qty);
        dbManutenzioni = new DBManutenzioni(this);
        dbProdotti = new DbProdotti(this);
        // The placeholder is added first so the spinner opens on "Seleziona..." rather than on a
        // real product.
        Prodotto itemSelezionare = new Prodotto();
        itemSelezionare.setId(-1l);
        itemSelezionare.setDescrizione("Seleziona...");
        prodottiL.add(itemSelezionare);
        prodottiL.addAll(dbProdotti.selectAll());
        prodottiAdapter = new ProdottiAdapter(this, android.R.layout.simple_spinner_item,
                prodottiL);
        prodottiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProdotto.setAdapter(prodottiAdapter);
        scattaFotoTagGps = (Button) findViewById(R.id.scattaFotoTagGps);
        scattaFotoTagGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scattaFotoTagGps();
            }
        });
        spinnerProdotto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item id is looked up in DbProdotti. When nothing matches, a fresh
                // placeholder with id -1 is stored, so the later product checks treat the
                // selection as empty.
                Prodotto s = dbProdotti.selectById(id);
                if (s != null) {
                    prodottoDaScaricare = s;
                } else {
                    prodottoDaScaricare = new Prodotto();
                    prodottoDaScaricare.setId(-1l);
                    prodottoDaScaricare.setDescrizione("Seleziona...");
                }
                Log.e("DEBUG", "IN ONITEM " + prodottoDaScaricare.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listViewPosizioniGps = (ListView) findViewById(R.id.listViewPosizioniGps);
        acquisisci = (Button) findViewById(R.id.acquisisci);
        acquisisci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccaAcquisisci(false);
            }
        });
        // Same notification content and id as attivaNotificaGps; posting id 1 again only replaces
        // it.
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(AcquisisciPosizioneVisita.this);
        mBuilder.setContentTitle("ByronMobile")
                .setContentText("Track/GPS attivo")
                .setSmallIcon(R.drawable.gps);
        mBuilder.setProgress(0, 0, true);
        mNotifyManager.notify(1, mBuilder.build());
        caricaListView();
        // SERVIZIO TELECOMANDO
        Intent intentss = new Intent(this, BTAudioService.class);
        startService(intentss);

        // END SERVIZIO TELECOMANDO

        // RECEIVER TELECOMANDO
        IntentFilter filter = new IntentFilter();
        filter.addAction("it.codebase.byronweb.broadAudioBluetooth");
        registerReceiver(br, filter);
        // RECEIVER TELECOMANDO
        if (trackIntent == null) {
            trackIntent = new Intent(this, TrackGpsSingolo.class);
        }
        if (!status) {
            status = true;
            attivaNotificaGps();
            // From API 26 a background start must use startForegroundService, which requires the
            // started service to call startForeground shortly after.
            if (Build.VERSION.SDK_INT < 26) {
                attivaNotificaGps();
                startService(trackIntent);
            } else {
                startForegroundService(trackIntent);
            }
        }
    }

    /**
     * Created with the activity instance at construction time. The second unregisterReceiver, in
     * onBackPressed and then onDestroy, throws IllegalArgumentException, which those methods
     * catch.
     */
    BroadcastReceiver br = new BroadcastReceiverLocation
            (this);


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("DEBUG", keyCode + " ABCD");
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK: {
                cliccaAcquisisci(true);
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set at each capture to the saved Manutenzione, or to null when none was created.
     * trasmettiIlMondo copies it when it starts a thread.
     */
    Manutenzione lastManutenzione;

    /**
     * A network that is still connecting counts as online; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Holds the single upload thread; only one upload runs at a time.
     */
    Thread thread;

    /**
     * When an earlier upload thread is still alive, the call returns without sending, and the
     * position stays only in the local database.
     */
    public void trasmettiIlMondo(final PosizioneGps pos, final Long sitoId) {
        if (thread == null || !thread.isAlive()) {
            // Copied into a final local so that a later capture resetting lastManutenzione does
            // not change what this upload sends.
            final Manutenzione manutenzioneInviata = lastManutenzione;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences settings;
                        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        // Server host, port and username come from the shared preferences, with
                        // defaults when a key is unset.
                        String ip = settings.getString("ip", "gestionale.server.example");
                        String porta = settings.getString("porta", "443");
                        String username = settings.getString("username", "");
                        String citta = pos.getCitta();
                        String via = pos.getVia();
                        String cap = pos.getCap();
                        // Each address part goes into a URL path segment. '?' and '&' are dropped,
                        // '/' becomes '_', then the value is URL-encoded and '+' is turned into
                        // %20. For example, "Via Roma 1/A" becomes "Via Roma 1_A", then
                        // "Via+Roma+1_A", then "Via%20Roma%201_A". A null part stays null and
                        // string concatenation writes it as "null".
                        if (citta != null) {
                            citta = citta.replaceAll(Pattern.quote("?"), "");
                            citta = citta.replaceAll(Pattern.quote("&"), "");
                            citta = citta.replaceAll(Pattern.quote("/"), "_");
                            citta = URLEncoder.encode(citta).replace("+", "%20");
                        }
                        if (via != null) {
                            via = via.replaceAll(Pattern.quote("?"), "");
                            via = via.replaceAll(Pattern.quote("&"), "");
                            via = via.replaceAll(Pattern.quote("/"), "_");
                            via = URLEncoder.encode(via).replace("+", "%20");
                        }
                        if (cap != null) {
                            cap = cap.replaceAll(Pattern.quote("?"), "");
                            cap = cap.replaceAll(Pattern.quote("&"), "");
                            cap = cap.replaceAll(Pattern.quote("/"), "_");
                            cap = URLEncoder.encode(cap).replace("+", "%20");
                        }
                        // -1 is the value sent when there is no product, quantity or maintenance
                        // uuid.
                        String prodottoInviato = "-1";
                        String quantitaInviata = "-1";
                        String uuidManutenzioneEsterna = "-1";
                        if (manutenzioneInviata != null && manutenzioneInviata.getUuid() != null && !manutenzioneInviata.getUuid().isEmpty()) {
                            uuidManutenzioneEsterna = manutenzioneInviata.getUuid();
                        }
                        // prot is a field; it is set to https for port 443 and to http for any
                        // other port, following the current port setting.
                        if (porta.trim().equals("443")) {
                            prot = "https";
                        } else {
                            prot = "http";
                        }
                        // prodottoDaScaricare and qtyProdottoDaScaricare are read when the thread
                        // runs, not when trasmettiIlMondo was called. Both are sent only if the id
                        // is not -1 and the quantity is non-null and non-zero.
                        if (prodottoDaScaricare != null && prodottoDaScaricare.getId() != null && prodottoDaScaricare.getId() != -1l && qtyProdottoDaScaricare != null && qtyProdottoDaScaricare != 0d) {
                            prodottoInviato = prodottoDaScaricare.getId() + "";
                            quantitaInviata = qtyProdottoDaScaricare.toString();
                        }
                        // Every value travels in the path, in this order: latitude, longitude,
                        // timestamp in milliseconds, username, speed, device id, site id, city,
                        // street, postal code, product, quantity, uuid, then the fixed last
                        // segment. Username and device id are not encoded.
                        URL url = new URL(prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/bene/" + pos.getLatitudine() + "/" + pos.getLongitudite() + "/" + pos.getData() + "/" + username + "/" + pos.getSpeed() + "/" + pos.getImei() + "/" + String.valueOf(sitoId) + "/" + citta + "/" + via + "/" + cap + "/" + prodottoInviato + "/" + quantitaInviata + "/" + uuidManutenzioneEsterna + "/gpsCazzuto3CittaViaCap");
                        Log.e("DEBUG", prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/bene/" + pos.getLatitudine() + "/" + pos.getLongitudite() + "/" + pos.getData() + "/" + username + "/" + pos.getSpeed() + "/" + pos.getImei() + "/" + String.valueOf(sitoId) + "/" + citta + "/" + via + "/" + cap + "/" + prodottoInviato + "/" + quantitaInviata + "/" + uuidManutenzioneEsterna + "/gpsCazzuto3CittaViaCap");
                        // Connect and read timeouts, so a stalled response cannot keep the thread
                        // alive and block later uploads.
                        int timeoutConnection = 10000;
                        HttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is established.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Socket read timeout of 30 seconds, in addition to the 10-second connect
                        // timeout.
                        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                        // The request is a POST even though the variable is named httpGet. It gets
                        // a body only when a photo is attached.
                        HttpPost httpGet = new HttpPost(url.toString());
                        // With a photo path, the file is sent as the multipart part "foto".
                        // Without one, the POST has no entity.
                        if (pos.getPathFoto() != null) {
                            File file = new File(pos.getPathFoto());
                            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                            FileBody bin = new FileBody(file);
                            reqEntity.addPart("foto", bin);
                            httpGet.setEntity(reqEntity);

                        }

                        // The status code is not checked. The body is read to the end and its
                        // bytes are not used.
                        HttpResponse response = httpClient.execute(httpGet);
                        HttpEntity httpEntity = response.getEntity();
                        if (httpEntity != null) {
                            InputStream in = httpEntity.getContent();
                            byte[] byteArray = IOUtils.toByteArray(in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The photo path was already copied into pos, so clearing the field here
                        // only affects later captures.
                        currentFotoPath = null;
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Checks the location before the camera opens. It returns silently when permissions are
     * missing, and shows a toast and stops when there is no location or the location is already
     * stored for this visit.
     */
    public void scattaFotoTagGps() {
        boolean permessiPosizioneConcessi = PermessiUtil.permessiPosizioneConcessi(this);
        if (!permessiPosizioneConcessi) {
            return;
        }
        Location location = application.getBest();
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            DBAzienda dbAzienda = new DBAzienda(this);
            Azienda azienda = dbAzienda.selectAzienda();
            DbPosizioneGps dbGps = new DbPosizioneGps(this);
            DbVisite dbVisite = new DbVisite(this);
            Visita visita = dbVisite.selectById(idVisita);
            Boolean esiste = dbGps.existByLatLngVisita(location.getLatitude(), location.getLongitude(), idVisita);
            Log.e("DEBIG", "ESISTE ? " + esiste + " " + location.getLatitude() + " " + location.getLongitude());
            if (esiste) {
                Toast.makeText(this, "Impossibile acquisire coordinata", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (location == null) {
            Toast.makeText(this, "Impossibile acquisire coordinata", Toast.LENGTH_LONG).show();
            return;
        }
        // The fromTagGps extra is passed to CameraActivity; the photo path comes back in
        // onActivityResult.
        Intent int2 = new Intent(this, CameraActivity.class);
        int2.putExtra("fromTagGps", true);
        startActivityForResult(int2, RESULT_CAMERA_TAG_GPS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code is handled. The "result" extra is taken
        // as the photo path and a capture runs at once with it.
        if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA_TAG_GPS) {
            currentFotoPath = data.getStringExtra("result");
            cliccaAcquisisci(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the background-location request, if that permission is still denied the activity
        // asks again with PERMESSO_BACKGROUND_2 and returns, leaving the grant check below to the
        // second callback.
        if (requestCode == PermessiUtil.PERMESSO_BACKGROUND) {
            List<String> permsAvereNecessari = new ArrayList<>();
            boolean concessoH = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!concessoH) {
                permsAvereNecessari.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                ActivityCompat.requestPermissions(this, permsAvereNecessari.toArray(new String[permsAvereNecessari.size()]), PermessiUtil.PERMESSO_BACKGROUND_2);
                return;
            }
        }
        // Location is unlocked only if every requested permission was granted; an empty result
        // array counts as not granted.
        boolean concesso = grantResults.length > 0;
        for (int a : grantResults) {
            // new Integer(a) is unboxed for the != comparison, so this compares numeric values.
            if (new Integer(a) != PackageManager.PERMISSION_GRANTED) {
                concesso = false;
                break;
            }
        }
        if (concesso) {
            application.sbloccoLocation();
        }
    }

    public void cliccaAcquisisci(Boolean daTasto) {
        // The GPS provider must be enabled even when another provider could give a location; if it
        // is off, a toast is shown and nothing is recorded.
        LocationManager locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGps = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabledGps) {
            Toast.makeText(this, getResources().getString(R.string.nessunaposizionegpsassegnato), Toast.LENGTH_LONG).show();
            return;
        }
        boolean permessiPosizioneConcessi = PermessiUtil.permessiPosizioneConcessi(this);
        if (!permessiPosizioneConcessi) {
            return;
        }
        // No location, or a latitude or longitude of exactly 0, ends in the "Impossibile acquisire
        // coordinata" toast.
        Location location = application.getBest();
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            DBAzienda dbAzienda = new DBAzienda(this);
            Azienda azienda = dbAzienda.selectAzienda();
            DbPosizioneGps dbGps = new DbPosizioneGps(this);
            DbVisite dbVisite = new DbVisite(this);
            Visita visita = dbVisite.selectById(idVisita);
            // Rounded to 13 decimals with HALF_UP, only for the duplicate check; the stored values
            // stay unrounded. For example, 45.12345678901234 becomes 45.1234567890123.
            double lat = new BigDecimal(location.getLatitude())
                    .setScale(13, RoundingMode.HALF_UP).doubleValue();
            double lng = new BigDecimal(location.getLongitude())
                    .setScale(13, RoundingMode.HALF_UP).doubleValue();
            // A duplicate coordinate for this visit ends the capture with no toast, sound or
            // vibration.
            if (!dbGps.existByLatLngVisita(lat, lng, idVisita)) {

                Log.e("DEBUG", "ENTRO ?");
                Double longitude = location.getLongitude();
                Double latitude = location.getLatitude();
                PosizioneGps posizioneGps = new PosizioneGps();
                posizioneGps.setIdVisita(idVisita);
                // Epoch milliseconds; caricaListView later turns this back into a Calendar.
                posizioneGps.setData(new Date().getTime());
                posizioneGps.setLatitudine(latitude);
                posizioneGps.setLongitudite(longitude);
                // A manual tag has zero speed and no vehicle, which is what
                // selectByIdVisitaNoAutomezzo picks up for the list.
                posizioneGps.setSpeed(0d);
                posizioneGps.setAutomezzoId(null);
                posizioneGps.setImei(getUniqueIMEIId(AcquisisciPosizioneVisita.this));
                posizioneGps.setAzId(azienda.getId());
                Geocoder gcd = new Geocoder(this, Locale.getDefault());
                Log.e("DEBUG", "ENTRO ?");
                try {
                    // Geocoder.getFromLocation can throw, for example when no geocoding service is
                    // reachable. The exception is caught and the position is still saved without
                    // an address.
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (!addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String cap = address.getPostalCode();
                        String citta = address.getLocality();
                        String via = address.getThoroughfare();
                        String numeroCivico = address.getSubThoroughfare();
                        // Street and house number are joined: "Via Roma" with "12" gives "Via
                        // Roma, 12". A null or empty number leaves just the street, which may
                        // itself be null.
                        String viaIntera = via != null && numeroCivico != null && !numeroCivico.equals("") ? via + ", " + numeroCivico : via;
                        posizioneGps.setCitta(citta);
                        posizioneGps.setVia(viaIntera);
                        posizioneGps.setCap(cap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentFotoPath != null) {
                    posizioneGps.setPathFoto(currentFotoPath);
                }
                // Cleared so that a later capture made without the camera carries no photo.
                currentFotoPath = null;
                try {
                    // A comma is taken as the decimal point. An empty field or a parse failure
                    // clears the quantity, so an earlier quantity cannot survive an invalid entry.
                    if (qtyEdit.getText() != null && !qtyEdit.getText().toString().isEmpty()) {
                        qtyProdottoDaScaricare = Double.parseDouble(qtyEdit.getText().toString().trim().replace(',', '.'));
                    } else {
                        qtyProdottoDaScaricare = null;
                    }
                } catch (Exception e) {
                    qtyProdottoDaScaricare = null;
                }
                // Reset before each capture so the upload never sends the uuid of an earlier
                // Manutenzione.
                lastManutenzione = null;
                try {
                    // An unload record is made only with a real product (id not -1) and a non-zero
                    // quantity.
                    if (prodottoDaScaricare != null && prodottoDaScaricare.getId() != null && prodottoDaScaricare.getId() != -1l && qtyProdottoDaScaricare != null && qtyProdottoDaScaricare != 0d) {
                        Manutenzione manutenzione = new Manutenzione();
                        manutenzione.setNote_azione("Scarico prodotto automatico Tag Gps");
                        manutenzione.setData(new Date());
                        manutenzione.setDotazioneBeneClienteSito(null);
                        manutenzione.setAzione(null);
                        // The quantity is parsed again from the raw field text (a comma taken as the
                        // decimal point) rather than reused from qtyProdottoDaScaricare; a value that
                        // failed to parse earlier leaves the quantity null, so this block is skipped
                        // and no Manutenzione is saved.
                        String ret = qtyEdit.getText() + "";
                        manutenzione.setQuantita_scaricata(Double.parseDouble(ret.trim().replace(',', '.')));
                        manutenzione.setProdottoUsato(prodottoDaScaricare);
                        // insert returns the new row id. That id links the position to the record,
                        // and the record is reloaded so the upload can send its uuid.
                        long idM = dbManutenzioni.insert(manutenzione, idVisita);
                        posizioneGps.setManutenzioneId(idM);
                        Log.e("DEBUG", "INSERITO " + idM);
                        lastManutenzione = dbManutenzioni.selectById(idM);
                        Log.e("DEBUG", "INSERITO " + lastManutenzione.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("DEBUG", "ENTRO ?");
                // Stored locally before any upload attempt, so a failed or skipped upload still
                // leaves the row.
                dbGps.insert(posizioneGps);
                try {
                    // An exception from visita or getSito is caught here, so the capture still
                    // finishes: the toast, list refresh and feedback still run.
                    if (isOnline()) {
                        trasmettiIlMondo(posizioneGps, visita.getSito().getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows visit id, longitude and latitude, in that order.
                Toast.makeText(this, idVisita + " " + posizioneGps.getLongitudite() + " " + posizioneGps.getLatitudine(), Toast.LENGTH_SHORT).show();
                caricaListView();
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                // A true value in either preference turns that feedback off. Both default to
                // false, so sound and vibration play unless disabled.
                boolean checkSuono = settings.getBoolean("checkSuonoNotificaGps", false);
                boolean checkVibrazione = settings.getBoolean("checkVibrazioneNotificheGps", false);
                if (!checkSuono) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!checkVibrazione) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // From API 26 vibration takes a VibrationEffect; older releases use
                    // vibrate(long). Both give 500 ms.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(500);
                    }
                }
            }
        } else {
            Toast.makeText(this, "Impossibile acquisire coordinata", Toast.LENGTH_LONG).show();
        }
    }

    Intent trackIntent;

    @Override
    public void onBackPressed() {
        try {
            Intent intentss = new Intent(AcquisisciPosizioneVisita.this, BTAudioService.class);
            stopService(intentss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            status = false;
            disattivaNotificaGps();
            trackIntent.putExtra("stato", "start");
            // Below API 26 stopService alone stops tracking. From 26 the intent is first delivered
            // once more with action and "stato" set to "stop", then stopped.
            if (Build.VERSION.SDK_INT < 26) {
                stopService(trackIntent);
            } else {
                trackIntent.putExtra("stato", "stop");
                trackIntent.setAction("stop");
                startForegroundService(trackIntent);
                stopService(trackIntent);
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            Intent intentss = new Intent(AcquisisciPosizioneVisita.this, BTAudioService.class);
            stopService(intentss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mNotifyManager.cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Lists the visit's positions that have no vehicle, in the reverse of the order the database
     * returns them. The loop only logs each timestamp, and a new adapter replaces the old one on
     * every call.
     */
    private void caricaListView() {
        DbPosizioneGps dbGps = new DbPosizioneGps(this);
        List<PosizioneGps> listaPosizioneGps = dbGps.selectByIdVisitaNoAutomezzo(idVisita);
        Collections.reverse(listaPosizioneGps);
        for (PosizioneGps pos : listaPosizioneGps) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(pos.getData());
            Log.e("DEBUG", cal.getTime().toString());
        }
        AcquisisciGpsAdapter arrayAdapter = new AcquisisciGpsAdapter(this, R.layout.acquisisci_gps_row, listaPosizioneGps);
        listViewPosizioniGps.setAdapter(arrayAdapter);
    }

    /**
     * Uses UtilsDevice.getDeviceId and falls back to Build.SERIAL when the result is null or
     * empty. Any exception returns "not_found".
     */
    private String getUniqueIMEIId(Context context) {
        try {
            TelephonyManager telephonyMngr = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String imei = UtilsDevice.getDeviceId(this);
            Log.e("imei", "=" + imei);
            if (imei == null || imei.isEmpty()
            ) imei = android.os.Build.SERIAL;
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "not_found";
        }
    }


}
