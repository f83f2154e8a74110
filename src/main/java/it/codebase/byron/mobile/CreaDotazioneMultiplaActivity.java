/*
 * Records a series of new equipment placements, each at the device's current GPS position and each
 * carrying the same maintenance action. On start a dialog lists the discharge-type actions for the
 * equipment. Picking one opens the matching action activity, and the Manutenzione it returns is
 * kept in a field. Each press of the create button checks permissions and GPS, reverse-geocodes
 * the best known location, inserts a placement with the next position index, saves the kept
 * maintenance against the visit, stores the coordinates, and adds a timestamped checkbox with a
 * beep. The finish button appears after the first placement and returns RESULT_OK.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.attrezzature.azioni.GenericaNote;
import it.codebase.byron.mobile.attrezzature.azioni.Monitoraggio;
import it.codebase.byron.mobile.attrezzature.azioni.RilievoEscaConsumata;
import it.codebase.byron.mobile.attrezzature.azioni.RilievoStatoPostazione;
import it.codebase.byron.mobile.attrezzature.azioni.RilievoStatoTuboNeon;
import it.codebase.byron.mobile.attrezzature.azioni.RimozioneInfestanti;
import it.codebase.byron.mobile.attrezzature.azioni.Scarico;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.GradoRischio;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreaDotazioneMultiplaActivity extends Activity implements IconContextMenu.IconContextMenuOnClickListener{

	private Button termina;
	private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
	private DBManutenzioni dbManutenzioni;
	private DBAzioni dbAzioni;
	private Long attrezzatura_id;
	private Long sitoId;
	private Long settore_id;
	/**
	 * Position label taken from the intent and passed unchanged to every insert.
	 */
	private String pos;
	/**
	 * Running position index: it is incremented before each insert, so a starting extra of 3 gives
	 * 4 to the first placement and 5 to the second.
	 */
	private Integer posI;

	private Long visitaId;
	ByronMobile application;
	/**
	 * Filled only by onActivityResult from the chosen action activity; done() saves nothing while
	 * this is null.
	 */
	private Manutenzione manutenzione;

	private LinearLayout dotazioniList;
	private ScrollView scrollView;
	/**
	 * Formats the insertion time of each placement as its checkbox label.
	 */
	private SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crea_dotazione_gps);
        application = ((ByronMobile) getApplication());

        Bundle bundle = getIntent().getExtras();
        // Bundle getters return 0 for a missing long or int key and null for a missing string.
        attrezzatura_id	= bundle.getLong("attrezzatura_id");
        settore_id = bundle.getLong("settore_id");
        posI = bundle.getInt("posI");

        pos = bundle.getString("pos");
        sitoId = bundle.getLong("sitoId");

        visitaId = bundle.getLong("visitaId");
        dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this);
        dbManutenzioni = new DBManutenzioni(this);
        dbAzioni = new DBAzioni(this);

        scrollView = ((ScrollView)findViewById(R.id.scrollView1));
        dotazioniList = ((LinearLayout)findViewById(R.id.linearGps));

        ((Button)this.findViewById(R.id.buttonCreaGps)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                done();
			}
		});



        termina = ((Button)findViewById(R.id.TerminaButton));
        // Hidden until at least one placement has been saved.
        termina.setVisibility(View.GONE);
        termina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
			}
		});

        // Opens the action menu at once; showDialog calls onCreateDialog with id -1 the first
        // time, and later calls reuse that dialog.
        showDialog(-1);
        
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {

		final IconContextMenu menu = new IconContextMenu(this, id);
		// Only actions accepted by isAzioneDiScarico become menu items; each item's id is the
		// action's database id, which onClick(int) looks up again.
		List<Azione> azioni = dbAzioni.selectByAttrezzatura(attrezzatura_id);
		Resources res = getResources();

		for (Azione az : azioni) {
			if (isAzioneDiScarico(az)) {
				menu.addItem(res, "" + az.getTipo_azione().getValue(), R.drawable.occhio, az.getId().intValue());
			}
		}

		menu.setOnClickListener(this);
		return menu.createMenu(getResources().getString(R.string.azione));
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermessiUtil.PERMESSO_BACKGROUND) {

            List<String> permissionsRequired = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                ActivityCompat.requestPermissions(this, (String[]) permissionsRequired.toArray(new String[permissionsRequired.size()]), PermessiUtil.PERMESSO_BACKGROUND_2);
                return;
            }

        }


        // An empty grant array, such as from a cancelled request, counts as not granted.
        boolean permessiConcessi = grantResults.length > 0;
        for (Integer permesso : grantResults) {
            if (permesso != PackageManager.PERMISSION_GRANTED) {
                permessiConcessi = false;
                break;
            }
        }

        if (permessiConcessi) {
            application.sbloccoLocation();
        }
    }
	
	/**
	 * Adds one placement per call, and only when permissions, a chosen action, an enabled GPS
	 * provider and a known position are all present; otherwise it shows a message or the action
	 * menu and returns.
	 */
	private void done() {
		//Interrogo il GPS all''ultima posizione
		try {

            if (!PermessiUtil.permessiPosizioneConcessi(this)) {
                return;
            }

            // Without a chosen maintenance the action menu is shown again instead of saving.
            if (manutenzione == null) {
                showDialog(-1);
                return;
            }

			Location position = application.getBest();
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A disabled GPS provider sends the user to settings, even if a cached position
			// exists.
			if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				buildAlertMessageNoGps();
			} else {
				if (position != null) {
					Log.d("gps", "latitudine: " + position.getLatitude());
					Log.d("gps", "longitudine:" + position.getLongitude());
					Toast.makeText(this, "Posizione GPS Rilevata con successo.", Toast.LENGTH_LONG).show();
					if (attrezzatura_id != null) {

						if (posI==null)
							posI =0;
						posI = posI+ 1;
						dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this);
						dbManutenzioni = new DBManutenzioni(this);

						double latitudine = position.getLatitude();
						double longitudine = position.getLongitude();
						
						
						String localita= null;
						String indirizzo= null;
						String cap= null;
						try {
							Geocoder gc = new Geocoder(this, Locale.getDefault());
							
							
				            // Reverse geocoding is best-effort: any exception is printed and
				            // locality, street and postcode stay null, but the placement is still
				            // inserted.
				            List<Address> sAddress = gc.getFromLocation(latitudine, longitudine, 1);
	
				            if (!sAddress.isEmpty()) {
				               Address a = sAddress.get(0);
				               cap = a.getPostalCode();
				               localita = a.getLocality();
				               indirizzo = a.getThoroughfare();
				               String note = a.getSubThoroughfare();
				               // Appends the house number to the street, e.g. "Via Roma" plus "12"
				               // gives "Via Roma, 12"; with no street the number is dropped.
				               if (indirizzo!=null && note != null && !note.equals(""))
				            	   indirizzo+=", "+note;
				            }
				            

				         }
				         catch (Exception e) {
				        	 e.printStackTrace();
				         } 
						
						
						
						// Returns the new row id, which is used to reload the full entity.
						Long dotazioneBeneClienteSitoId = dbDotazioneBeneClienteSito.insert(null, null, GradoRischio.zero, pos, -1,attrezzatura_id, sitoId, settore_id, posI, null,null, null, null, null,
									false, false, false, null, null, true, localita, indirizzo,  cap, false);


						DotazioneBeneClienteSito dbcs = dbDotazioneBeneClienteSito.selectById(dotazioneBeneClienteSitoId);
						// The coordinates are set on the object first, so the maintenance saved
						// next refers to a placement that already carries them.
						dbcs.setLat(position.getLatitude());
						dbcs.setLng(position.getLongitude());
						
						creaMnutenzione(dbcs);

						Log.d("database2","dbDotazioneBeneClienteSitoId "+dotazioneBeneClienteSitoId);



						// Stores the coordinates and address on the row; this runs even if
						// creaMnutenzione failed, because that method swallows its exceptions.
						dbDotazioneBeneClienteSito.updateCoord(dbcs.getId(), position.getLatitude(), position
								.getLongitude(), localita, indirizzo, cap);
						
						double lat = position.getLatitude();
						double lng = position.getLongitude();
						CheckBox oneCheckBox = new CheckBox(this);
						oneCheckBox.setText(f.format(new Date()));
						// The checkbox id is the placement's row id narrowed to int.
						oneCheckBox.setId(dbcs.getId().intValue());
						
						// Index 0 puts the newest placement at the top of the list.
						dotazioniList.addView(oneCheckBox, 0);
						dotazioniList.invalidate();
						termina.setVisibility(View.VISIBLE);
						tg.startTone(ToneGenerator.TONE_PROP_BEEP);
					}
					
					return;
				} else {
					Toast.makeText(this, getResources().getString(R.string.nessunaposizionegpsassegnato),
							Toast.LENGTH_LONG).show();
				}
		}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.providergpsnontrovato), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Notification-stream tone at volume 100, built with the activity and released in onDestroy.
	 */
	final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

	@Override
	protected void onDestroy() {
		tg.release();
		super.onDestroy();
	}
	
	/**
	 * The dialog cannot be dismissed with back; Yes opens the system location settings and No just
	 * closes it.
	 */
	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getResources().getString(R.string.gpsnonattivo))
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	            	   final Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		               startActivity(callGPSSettingIntent);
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
	
	/**
	 * Reuses the single kept Manutenzione object for every placement: it repoints it to this
	 * placement, sets its note, and inserts it linked to a Visita that holds only the visit id.
	 * Exceptions are printed and swallowed.
	 */
	public void creaMnutenzione(DotazioneBeneClienteSito dbcs){
		Manutenzione manutenzione = this.manutenzione;
		try {
			Visita visita = new Visita();
			manutenzione.setDotazioneBeneClienteSito(dbcs);
			visita.setId(visitaId);
			Log.d("database2","visitaId "+visitaId);
			manutenzione.setNote_azione("Azione da gps");
			Log.d("database2","manutenzioneid "+dbManutenzioni.insert(manutenzione, visita));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a fresh Manutenzione with the action read by a fixed id instead of the chosen one,
	 * noted as a first insertion, and saves it against the visit.
	 */
	public void creaMnutenzione2(DotazioneBeneClienteSito dbcs){
		Manutenzione manutenzione = new Manutenzione();
		try {
			Azione azione = dbAzioni.selectById(9L);
			manutenzione.setDotazioneBeneClienteSito(dbcs);
			manutenzione.setAzione(azione);
			Visita visita = new Visita();
			visita.setId(visitaId);
			Log.d("database2","visitaId "+visitaId);
			manutenzione.setNote_azione("Primo inserimento");
			Log.d("database2","manutenzioneid "+dbManutenzioni.insert(manutenzione, visita));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(int id) {

		Azione azione = dbAzioni.selectById(new Long(id));
		if (azione.getTipo_azione().equals(TipoAzione.Rilievo_Stato_Postazione)) {
			Intent intent = new Intent(this, RilievoStatoPostazione.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, TipoAzione.Rilievo_Stato_Postazione.getIndex());
		}
		else if (azione.getTipo_azione().equals(TipoAzione.Rilievo_Esca_Deteriorata)) {
			Intent intent = new Intent(this, RilievoEscaConsumata.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, TipoAzione.Rilievo_Esca_Deteriorata.getIndex());
		}
		else if (azione.getTipo_azione().equals(TipoAzione.Rilievo_Esca_Consumata)) {
			Intent intent = new Intent(this, RilievoEscaConsumata.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, TipoAzione.Rilievo_Esca_Consumata.getIndex());
		} 
		else if (isAzioneDiScarico(azione)) {
			Intent intent = new Intent(this, Scarico.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, azione.getTipo_azione().getIndex());
		} else if (azione.getTipo_azione().equals(TipoAzione.rimozione_infestanti)) {
			Intent intent = new Intent(this, RimozioneInfestanti.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, TipoAzione.manutenzione.getIndex());
		} else if (azione.getTipo_azione().equals(TipoAzione.Conta_Infestanti)) {
			Intent intent = new Intent(this, RimozioneInfestanti.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, TipoAzione.manutenzione.getIndex());
		} else if (azione.getTipo_azione().equals(TipoAzione.monitoraggio)) {
			Intent intent = new Intent(this, Monitoraggio.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, TipoAzione.monitoraggio.getIndex());
		}
		else if (isAzioneGenetica(azione)) {
			Intent intent = new Intent(this, GenericaNote.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, azione.getTipo_azione().getIndex());
		}
		else if (azione.getTipo_azione().equals(TipoAzione.rilievo_stato_tubo_neon)) {
			Intent intent = new Intent(this, RilievoStatoTuboNeon.class);
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("Azioneid", new Long(id));
			intent.putExtra("visitaId", visitaId);
			intent.putExtra("barcode", "");
			startActivityForResult(intent, azione.getTipo_azione().getIndex());
		}

		
		
	}


    /**
     * The eight types listed here are the ones offered in the menu and routed to Scarico.
     */
    private boolean isAzioneDiScarico(Azione azione) {

        switch (azione.getTipo_azione()) {

            case manutenzione:
            case Inserimento_altrattivo_alimentare:
            case inserimento_insetticida:
            case inserimento_piastra_collante:
            case inserimento_esca:
            case inserimento_antilarvale:
            case Inserimento_feromone:
            case rabocco:
                return true;
        }

        return false;
    }

    /**
     * The nine types listed here all open the generic notes activity.
     */
    private boolean isAzioneGenetica(Azione azione) {

        switch (azione.getTipo_azione()) {

            case accensione:
            case accensione_eko:
            case posizionamento_attrezzatura:
            case spostamento:
            case altro:
            case sostituzione:
            case Rimozione_Attrezzatura:
            case Posizionamento_avviso:
            case Rimozione_avviso:
                return true;
        }

        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Log.d("database2","requestCode "+requestCode);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (resultCode) {
		case RESULT_OK:
			if (imageReturnedIntent == null)
				return;
				Serializable s = imageReturnedIntent.getSerializableExtra("result");
				manutenzione = (Manutenzione) s;
				Log.d("database2","manutenzione "+manutenzione);
			break;
		default:
			break;
		}
	}	

}
