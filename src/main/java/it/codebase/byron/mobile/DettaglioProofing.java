/*
 * Shows and edits one pest-proofing measure received as a serialized extra, either as a new record
 * (when the "nuova" extra is non-empty) or as an existing one that can be saved, resolved or
 * reopened. onCreate fills the form and wires the buttons; the save, resolve and reopen handlers
 * copy the form back into the shared mis object, clamp the level to 1–4 and write through
 * DbProofing before finishing. Up to three photo slots are filled by CameraActivity results routed
 * through bottoneCorrente. Viewing a photo opens a local file or, when it is missing and a network
 * is up, downloads it on a background thread that reports errors through the handler.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.adapters.AdapterProblemaChiamata;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;
import it.codebase.byron.mobile.entity.enumer.TipoPestNonConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DettaglioProofing extends Activity{

	/**
	 * Hosting activity, read from getParent at creation and again in onResume.
	 */
	private VistaActivity parent;
	/**
	 * The measure shown on screen; the save, resolve, reopen and camera handlers all change this
	 * same instance, so photo paths set by camera results are carried into the next insert or
	 * update.
	 */
	MisureRatProofing mis;
	TextView desc=null, note = null, intest=null, livello=null;
	CheckBox interna = null;
	RadioButton proofing = null, conformita= null, noteMiglioramento=null, supSoglia=null;
	DbProofing dbProofing=new DbProofing(this);
	private Button scattaFoto1;
	private Button scattaFoto2;
	private Button scattaFoto3;
	private Button vediFoto1;
	private Button vediFoto2;
	private Button vediFoto3;
	/**
	 * Photo slot (1–3) whose camera button was pressed last, kept so onActivityResult knows which
	 * path setter to call; 0 until a button is pressed.
	 */
	private Integer bottoneCorrente = 0;
	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult.
	 */
	private Integer RESULT_CAMERA_PROOFING = 100;
	private Spinner infestanti;
	private EditText causa;
	/**
	 * URL scheme for downloads; starts as http and is switched to https when the stored port is
	 * 443.
	 */
	private String prot = "http";
	Long visitaIdChiusura;
	/**
	 * Created on the UI thread along with the activity, so messages sent from the download thread
	 * show their "errore" text as a toast on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String errore = msg.getData().getString("errore");
			Toast.makeText(DettaglioProofing.this, errore, Toast.LENGTH_LONG).show();
		}
	};
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parent = (VistaActivity) getParent();

		setContentView(R.layout.dettaglio_proofing);
		Bundle extras = getIntent().getExtras();
		// mis must be present in the extras, since every later step dereferences it.
		mis = (MisureRatProofing) extras.getSerializable("misura");
		String nuova = (String) extras.getSerializable("nuova");
		desc=(TextView) findViewById(R.id.descrizione);
		note=(TextView) findViewById(R.id.note);
		intest=(TextView) findViewById(R.id.proofing_desc);
		livello=(TextView) findViewById(R.id.livello);
		interna=(CheckBox) findViewById(R.id.interna);
		proofing=(RadioButton) findViewById(R.id.proofing);
		conformita=(RadioButton) findViewById(R.id.conformita);
		noteMiglioramento=(RadioButton) findViewById(R.id.noteMiglioramento);
		supSoglia=(RadioButton) findViewById(R.id.supSoglia);
		
		scattaFoto1 = (Button) findViewById(R.id.scattaFotoProofing1);
		scattaFoto2 = (Button) findViewById(R.id.scattaFotoProofing2);
		scattaFoto3 = (Button) findViewById(R.id.scattaFotoProofing3);
		vediFoto1 = (Button) findViewById(R.id.vediFotoProofing1);
		vediFoto2 = (Button) findViewById(R.id.vediFotoProofing2);
		vediFoto3 = (Button) findViewById(R.id.vediFotoProofing3);
		
		scattaFoto1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				scattaFoto(1);
			}
		});
		
		scattaFoto2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				scattaFoto(2);
			}
		});
		
		scattaFoto3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				scattaFoto(3);
			}
		});
		
		vediFoto1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vediFoto(1);
			}
		});
		
		vediFoto2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vediFoto(2);
			}
		});
		
		vediFoto3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vediFoto(3);
			}
		});
		
		infestanti=(Spinner) findViewById(R.id.infestante);
		causa=(EditText) findViewById(R.id.causa);
		
		//per problemi chiamata
		List<String> list = new ArrayList<String>();
		// Spinner entries are the display values of every ProblemaChiamata constant.
		ProblemaChiamata[] valori = ProblemaChiamata.values();
		for (ProblemaChiamata problemaChiamata : valori) {
			list.add(problemaChiamata.getValue());
		}
		Comparator<? super String> comparator = new Comparator<String>() {

			public int compare(String arg0, String arg1) {
				return arg0.compareTo(arg1);
			}
		};

		// Sorted first and only then prefixed with the placeholder, so "Seleziona..." stays at
		// position 0 whatever the values are.
		Collections.sort(list, comparator);
		list.add(0, "Seleziona...");

		AdapterProblemaChiamata adapter = new AdapterProblemaChiamata(this,
				list);
		infestanti.setAdapter(adapter);
		// Preselects the stored problem; with no stored problem the placeholder stays selected.
		if (mis.getProblemaChiamata() != null) {
			selectSpinnerItemByValue(infestanti, mis.getProblemaChiamata());
		}
		if (mis.getCausa() != null && !mis.getCausa().equals("")) {
			causa.setText(mis.getCausa());
		}
		
		// New-record mode: the creation date is set to now, the save button inserts instead of
		// updating, and the resolve button is hidden since there is nothing to close yet.
		if(nuova!=null && !nuova.equals("")){
			mis.setData(new Date());
			SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy");
			intest.setText(getResources().getString(R.string.apertoil)+" "+ft.format(mis.getData()));
			((Button) findViewById(R.id.salvaButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
			
					// A level that does not parse, such as an empty field, falls back to 1;
					// out-of-range numbers are clamped later in inserisci.
					Long livelloFinale=1L;
					try{
						livelloFinale=Long.parseLong(livello.getText().toString());
					}catch(Exception e){
						livelloFinale=1L;
					}
					// Radio buttons are checked in a fixed order, and PestProofing is the default
					// when none of the other three is checked.
					TipoPestNonConf conf=TipoPestNonConf.PestProofing;
					if(conformita.isChecked()){
						conf=TipoPestNonConf.NonConformita;
					}else if(noteMiglioramento.isChecked()){
						conf=TipoPestNonConf.NoteDiMiglioramento;
					}else if(supSoglia.isChecked()){
						conf=TipoPestNonConf.SuperamentoSoglia;
					}
					//inserimento problema chiamata
					ProblemaChiamata pc = null;
					String problemaChiamata = infestanti.getSelectedItem().toString(); 
					// The placeholder row leaves pc null; any other label is mapped back to its
					// enum constant.
					if (!problemaChiamata.toLowerCase().contains("seleziona")) {
						Map<String,ProblemaChiamata> valoriEnum = ProblemaChiamata.fromValue();
						pc = valoriEnum.get(problemaChiamata);
					}
					//inserimento causa
					String cau = causa.getText().toString();
					// sitoId comes from the extras as a serializable whose string form must parse
					// as a long, otherwise the click throws.
					inserisci(Long.parseLong(extras.getSerializable("sitoId").toString()),desc.getText().toString(),note.getText().toString(), -10l, livelloFinale,interna.isChecked(),conf, pc, cau);
					
					}
			});
			Button b=(Button) findViewById(R.id.risolto);
			b.setVisibility(View.INVISIBLE);
			
			}else{
			// Edit mode: the form fields are filled from the stored record.
			desc.setText(mis.getDescrizioneEff());
			note.setText(mis.getNote());
			livello.setText(mis.getLivello()+"");
			SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy");
			intest.setText(getResources().getString(R.string.apertoil)+" "+ft.format(mis.getData()));
			// A resolution date with time 0 marks an open measure; any other value is appended to
			// the header as the closing date. The date itself must not be null here.
			if(mis.getDataRisoluzione().getTime()!=0){
				intest.setText(getResources().getString(R.string.apertoil)+" "+ft.format(mis.getData())+" "+getResources().getString(R.string.chiuso)+" "+ft.format(mis.getDataRisoluzione()));
				
			}
			
			// For each known type one radio button is set and the other three cleared; a null or
			// other type leaves the layout's defaults.
			if(mis.getTipoPestNonConf()==TipoPestNonConf.NoteDiMiglioramento){
				proofing.setChecked(false);
				conformita.setChecked(false);
				noteMiglioramento.setChecked(true);
				supSoglia.setChecked(false);
			}else if(mis.getTipoPestNonConf()==TipoPestNonConf.NonConformita){
				proofing.setChecked(false);
				conformita.setChecked(true);
				noteMiglioramento.setChecked(false);
				supSoglia.setChecked(false);
			}else if(mis.getTipoPestNonConf()==TipoPestNonConf.PestProofing){
				proofing.setChecked(true);
				conformita.setChecked(false);
				noteMiglioramento.setChecked(false);
				supSoglia.setChecked(false);
			}else if(mis.getTipoPestNonConf()==TipoPestNonConf.SuperamentoSoglia){
				proofing.setChecked(false);
				conformita.setChecked(false);
				noteMiglioramento.setChecked(false);
				supSoglia.setChecked(true);
			}
			
			interna.setChecked(mis.getInterna());
			((Button) findViewById(R.id.salvaButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					salva();
				}
			});
			// Closed measures get a "Riapri" button that clears the resolution date; open ones get
			// a button that resolves them.
			if(mis.getDataRisoluzione().getTime()!=0){
				Button b=(Button) findViewById(R.id.risolto);
				b.setText("Riapri");
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						riapri();
					}
				});
			}else{
				((Button) findViewById(R.id.risolto)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						risolto();
					}
				});
			}
		}
	}
	
	/**
	 * Linear search comparing adapter strings with the enum's display value; the first match is
	 * selected, and with no match the selection is left unchanged.
	 */
	public void selectSpinnerItemByValue(Spinner spinner, ProblemaChiamata item) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner
				.getAdapter(); 
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position).equals(item.getValue())) {
				spinner.setSelection(position);
				return;
			}
		}
	}
	
	/**
	 * Remembers the slot before launching the camera, since the result callback carries only the
	 * file name.
	 */
	private void scattaFoto(int numero) {
		bottoneCorrente = numero;

		Intent camera = new Intent(this,CameraActivity.class);
		camera.putExtra("pestProofing", true);
		startActivityForResult(camera, RESULT_CAMERA_PROOFING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed camera results are ignored, leaving the slot's previous path in
		// place.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_CAMERA_PROOFING) {
				// The path is set on mis in memory only; it reaches the database when the record
				// is later saved or inserted.
				String nomeFileFoto = data.getStringExtra("result");
				Log.e("MTT", ""+bottoneCorrente);
				if (bottoneCorrente == 1) {
					mis.setPathFoto1(nomeFileFoto);
				} else if (bottoneCorrente == 2) {
					mis.setPathFoto2(nomeFileFoto);
				} else if (bottoneCorrente == 3) {
					mis.setPathFoto3(nomeFileFoto);
				}
			}
		}
	}
	
	private void vediFoto(int numero) {
		String nomeFoto = null;
		// Any number other than 2 or 3 reads slot 1.
		switch (numero) {
		case 1:
			nomeFoto = mis.getPathFoto1();
			break;
		case 2:
			nomeFoto = mis.getPathFoto2();
			break;
		case 3:
			nomeFoto = mis.getPathFoto3();
			break;
		default:
			nomeFoto = mis.getPathFoto1();
		}
		
		// Paths recorded under external storage are rewritten to the same relative location under
		// the app's internal files directory; replaceAll treats its first argument as a regular
		// expression.
		if(nomeFoto != null){
			nomeFoto = nomeFoto.replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(), 
					getApplicationContext().getFilesDir().getAbsolutePath());
		}
		
		Log.d("DEBUG","OOOOOOOOO "+nomeFoto);
		
		
		// A missing path or a file that no longer exists triggers a download when a network is
		// active; offline, only a toast is shown.
		if(nomeFoto == null || !new File(nomeFoto).exists()){
			Log.e("PESTP","ENTRO IF");
			
			if(isConnected()){
				downloadFoto(mis, numero, dbProofing);
			}else{
				Toast.makeText(this, "Connessione assente", Toast.LENGTH_LONG).show();
			}
			
		}else{
			// The file is exposed through a FileProvider whose authority is the package name, and
			// the read grant lets the viewer app open the content URI.
			Uri photoURI = FileProvider.getUriForFile(this,
					getPackageName(),
					new File(nomeFoto));
			
			Log.e("PESTP","ENTRO IF");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Both the no-history flag and the read grant are kept on the intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uriFile = Uri.parse("file://" + nomeFoto);
			intent.setDataAndType(photoURI, "image/*");
			startActivity(intent);
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private Boolean isConnected(){
        ConnectivityManager connectivityManager
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected(); 
    }
	
	/**
	 * Copies the form into mis, updates the existing row and closes the screen.
	 */
	protected void salva(){
		mis.setDescrizioneEff(desc.getText().toString());
		mis.setNote(note.getText().toString());
		// The level is clamped through the text field itself: "9" becomes "4", "0" becomes "1",
		// and non-numeric text becomes "1", so the parse below succeeds.
		try{
			if(Integer.parseInt(livello.getText().toString())>4){
				livello.setText("4");
			}
			if(Integer.parseInt(livello.getText().toString())<1){
				livello.setText("1");
			}
		}catch(Exception e){
			livello.setText("1");
		}
		
		mis.setLivello(Long.parseLong(livello.getText().toString()));
		mis.setInterna(interna.isChecked());
		
		//per la causa del problema chiamata
		String problemaChiamata = infestanti.getSelectedItem().toString();
		Map<String,ProblemaChiamata> valori = ProblemaChiamata.fromValue();
		ProblemaChiamata pc = valori.get(problemaChiamata);
		
		String cau = causa.getText().toString();
		mis.setProblemaChiamata(pc);
		mis.setCausa(cau);
		
		
		TipoPestNonConf conf=TipoPestNonConf.PestProofing;
		if(conformita.isChecked()){
			conf=TipoPestNonConf.NonConformita;
		}else if(noteMiglioramento.isChecked()){
			conf=TipoPestNonConf.NoteDiMiglioramento;
		}else if(supSoglia.isChecked()){
			conf=TipoPestNonConf.SuperamentoSoglia;
		}
		mis.setTipoPestNonConf(conf);
		
		dbProofing.update(mis);
		finish();
	}
	
	/**
	 * Same copying and clamping as salva, but stamps the resolution date with now and writes
	 * through chiudiMisura.
	 */
	protected void risolto(){
		mis.setDataRisoluzione(new Date());
		mis.setDescrizioneEff(desc.getText().toString());
		mis.setNote(note.getText().toString());
		
		try{
			if(Integer.parseInt(livello.getText().toString())>4){
				livello.setText("4");
			}
			if(Integer.parseInt(livello.getText().toString())<1){
				livello.setText("1");
			}
		}catch(Exception e){
			livello.setText("1");
		}
		
		mis.setLivello(Long.parseLong(livello.getText().toString()));
		mis.setInterna(interna.isChecked());
		
		TipoPestNonConf conf=TipoPestNonConf.PestProofing;
		if(conformita.isChecked()){
			conf=TipoPestNonConf.NonConformita;
		}else if(noteMiglioramento.isChecked()){
			conf=TipoPestNonConf.NoteDiMiglioramento;
		}else if(supSoglia.isChecked()){
			conf=TipoPestNonConf.SuperamentoSoglia;
		}
		mis.setTipoPestNonConf(conf);
		
		dbProofing.chiudiMisura(mis);
		finish();
	}
	
	/**
	 * Clears the resolution date and writes through chiudiMisura; other form edits are not copied
	 * into mis first.
	 */
	protected void riapri(){
		mis.setDataRisoluzione(null);
		dbProofing.chiudiMisura(mis);
		finish();
	}
	
	/**
	 * Inserts mis as a new row using values read from the form; the level written is livello2, and
	 * -10 is passed in the slot after note.
	 */
	protected void inserisci(Long sitoId, String desc, String note, Long livello, Long livello2, Boolean interna, TipoPestNonConf conf, ProblemaChiamata pc, String c){
	
		//limita il livello della misura proofing tra 1 e 4 prima di inserirla nel DB
		if(livello2!=null && livello2>4){livello2=4L;}
		if(livello2!=null && livello2<1){livello2=1L;}
		
		
		// Id, creation date and the three photo paths come from mis; the third argument is passed
		// as null.
		dbProofing.insert(mis.getId(),mis.getData(),null,sitoId,desc,note,-10L,livello2,interna,
				conf,mis.getPathFoto1(),mis.getPathFoto2(),mis.getPathFoto3(), pc, c);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		parent = (VistaActivity) getParent();

	}
	
	
	/**
	 * On a new thread, saves the photo into Byron/pestProofing/<dd-MM-yyyy> under the internal
	 * files directory with a random UUID name, then persists the path and opens the file, or posts
	 * "Foto non presente" through the handler.
	 */
	public void downloadFoto(final MisureRatProofing misura, final Integer fotoNumero, final DbProofing dbProofing ){
		Log.e("PESTP","ENTRO DOWN");
		new Thread(new Runnable() {
			public void run() {
				try{
					File f = getApplicationContext().getFilesDir();
					File byron = new File(f,"Byron");
					File directory =  new File(byron, "pestProofing");
					// Day and month are zero-padded to two digits, so 5 March gives "05-03-…",
					// followed by the current year.
					String date= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+"";
					if(date.length() == 1){
						date = "0"+date;
					}
					String mese = (Calendar.getInstance().get(Calendar.MONTH) + 1)+"";
					String anno = Calendar.getInstance().get(Calendar.YEAR)+"";
					if(mese.length() == 1){
						mese = "0"+mese;
					}
					String nomeCartella = date+"-"+mese+"-"+anno;
					directory = new File(directory,nomeCartella);
					
					directory.mkdirs();
					final File file = new File(directory, UUID.randomUUID().toString() + ".jpg");

					// Server address and port come from the "MyPrefsFile" preferences, with
					// defaults when absent.
					SharedPreferences settings = getSharedPreferences("MyPrefsFile",
							MODE_PRIVATE);
					String ip = settings.getString("ip", "accesso.example");
					String porta = settings.getString("porta", "443");
					if(porta.trim().equals("443")){
						prot = "https";
					}
					// The photo is fetched by measure id and slot number: id 42 and slot 2 give
					// ".../bene/42/2/fotoMisura".
					URL url = new URL(prot+"://" + ip + ":" + porta
							+ "/ByronWeb/seam/resource/rest/bene/"
							+ misura.getId() + "/"+String.valueOf(fotoNumero)+"/fotoMisura");
					
					
					System.out.println(url.toString());

					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					// Nested try/finally blocks close the input stream, then the file, then the
					// connection, even when reading fails.
					try {
					c.connect();
					FileOutputStream fos = new FileOutputStream(file);
					try {
					InputStream is = c.getInputStream();
					try {

					int totalSize = c.getContentLength();
					int downloadedSize = 0;

					byte[] buffer = new byte[1024];
					int bufferLength = 0; // used to store a temporary size of the buffer

					// now, read through the input buffer and write the contents to the file
					while ((bufferLength = is.read(buffer)) > 0 ) {
						fos.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						// add up the size so we know how much is downloaded
						int perc= downloadedSize*100/totalSize;
					}
					} finally {
						is.close();
					}
					} finally {
						fos.close();
					}
					} finally {
						c.disconnect();
					}

					// A zero-length file is treated as a missing photo.
					if(file.length() > 0){
					if(fotoNumero == 1){
						misura.setPathFoto1(file.getAbsolutePath());
					}else if(fotoNumero == 2){
						misura.setPathFoto2(file.getAbsolutePath());
					}else if(fotoNumero == 3){
						misura.setPathFoto3(file.getAbsolutePath());
					}
					// The row is updated only when the file is not empty, so a zero-byte path is
					// never saved.
					dbProofing.update(misura);
					}
					
					Log.e("DEBUG","QUAAAAAAAAAAAAA "+file.length());
					if(file.length() == 0){
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("errore", "Foto non presente");
						msg.setData(bundle);
						msg.what = -1;
						handler.sendMessage(msg);
						
					}else{
						Uri photoURI = FileProvider.getUriForFile(DettaglioProofing.this,
								getPackageName(),
								file);
						
						Log.e("PESTP","ENTRO IF");

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(photoURI, "image/*");
						startActivity(intent);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errore", "Foto non presente");
					msg.setData(bundle);
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Exposes the problem spinner to other code.
	 */
	public Spinner getInfestanti() {
		return infestanti;
	}

	public void setInfestanti(Spinner infestanti) {
		this.infestanti = infestanti;
	}
}
