/*
 * Runs the settings screen. onCreate loads the "MyPrefsFile" preferences into the server,
 * language, notification and auto-update controls, and writes defaults on first run. The save
 * button writes the controls back, may switch the app locale, then finishes. Other buttons delete
 * working folders, copy the user's database into a versioned folder under files/byron_bck and
 * share it by email, or copy a chosen backup over the live database. Request codes send
 * file-chooser results to restore and picker results to email. aggiorna and trasmetti check visits
 * in DbVisite before starting UpdateActivity.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.FileChooser;
import it.codebase.byron.mobile.util.UtilsDevice;
import it.codebase.byron.mobile.util.UtilsLastUp;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class ConfiguraActivity extends Activity implements OnClickListener {
	/**
	 * Subfolder of the app files directory that holds backups, the admin.txt marker and the files
	 * offered for restore.
	 */
	private static final String backupFolder="byron_bck";
	private EditText ip;
	private EditText porta;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String checkSuonoNotificaGpsSP="checkSuonoNotificaGps";
	public static final String checkVibrazioneNotificheGpsSP="checkVibrazioneNotificheGps";
	public static String primoUsoAutoAggiorna="primoUsoAutoAggiorna";
	public static String autoAggiornaSp="autoAggiornaSp";


	public static String defaultIP="accesso.server.example";
	public static String defaultPORTA="443";
	/**
	 * Device data directory; database paths below are joined to it, giving
	 * /data/data/<package>/databases/...
	 */
	private File data = Environment.getDataDirectory();
	private  File sd;
	private SharedPreferences pref;
	/**
	 * Counts long presses on the version label and is reset to 1 in onCreate.
	 */
	private int pressTime=1;
	private Button backupFile;
	private Button debug;
	private static final int PICKFILE_RESULT_CODE = 100;
	private static final int	ACTIVITY_AGGIORNA		= 1;
	private static final int	ACTIVITY_TRASMETTI		= 5;
	private DbVisite	dbVisite;
	
	private Button azzeraAggiorna;
	private CheckBox checkSuonoNotificaGps;
	private CheckBox checkVibrazioneNotificheGps;

	
	private TextView deviceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pressTime=1;
		sd=getApplicationContext().getFilesDir();
		// Same preferences file as PREFS_NAME; it is read before super.onCreate so the first-run
		// defaults can be written.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		super.onCreate(savedInstanceState);		
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// Installs an empty VM policy, so StrictMode detects no VM violations, including the file
		// Uri that openFolder passes to another app.
		StrictMode.setVmPolicy(builder.build());
		String versione="";
		try {
			// If the constructor throws, dbVisite stays null and the reset-update button is hidden
			// further down.
			dbVisite	= new DbVisite(this);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versione= pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		String pref_ip = pref.getString("ip", null);
		// A missing "ip" key marks the first run, so ip, port and the warning flag get their
		// defaults once and are never overwritten here.
		if (pref_ip == null) {
			SharedPreferences.Editor settings = pref.edit();
			settings.putString("ip", defaultIP);
			settings.putString("porta", defaultPORTA);
			settings.putBoolean("disattivaAvvisi", false);

			settings.commit();
		}
		setContentView(R.layout.configura);
		backupFile=((Button)findViewById(R.id.backupFile));
		debug=((Button)findViewById(R.id.debug));
		// Must run after backupFile and debug are bound, because it changes their visibility.
		checkAdmin();
		backupFile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scegliFile();
			}
		});
		debug.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				debug();
			}
		});
		ip = (EditText) this.findViewById(R.id.ip);
		porta = (EditText) this.findViewById(R.id.porta);
		CheckBox disattivaavvisi = (CheckBox) this.findViewById(R.id.checkBoxAvvisi);
		setAzzeraAggiorna((Button) this.findViewById(R.id.azzeraAggiorna));
		TextView viewPrintingTime= (TextView) findViewById(R.id.TextViewTempoStampa);
		viewPrintingTime.setVisibility(View.GONE);
		EditText et =(EditText)findViewById(R.id.tempoStampa);
		et.setVisibility(View.GONE);
		
		et.setText(""+pref.getString("PRINTING_TIME", "24"));
		ip.setText("" + pref.getString("ip", ""));
		porta.setText("" + pref.getString("porta", ""));
		disattivaavvisi.setChecked(pref.getBoolean("disattivaAvvisi", false));

		Button save = ((Button) this.findViewById(R.id.salva));
		findViewById(R.id.bck).setOnClickListener(this);

		View ripristina = findViewById(R.id.Button01_ripristina);
		// The restore button stays visible only when the fixed-name backup for the running version
		// exists in byron_bck; ripristina(View) restores that same file.
		File fileEsiste=new File (getBakupFolder(), "byron-"+versione+"-bck001-.db");
		System.out.println("Find "+fileEsiste.getAbsolutePath());
		if (!fileEsiste.exists()) ripristina.setVisibility(View.GONE);
		// Controllo esistenza file bck per abilitare la visualizzazione ripristina


		TextView versioneText = (TextView) findViewById(R.id.versione);
		versioneText.setText("Versione " + versione);

		// third long press reveals the printing time field
		versioneText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Post-increment compares the old value: starting from 1, the third press compares
				// 3 and shows the fields, while later presses compare 4, 5 and so on and do
				// nothing. Returning false leaves the long click unconsumed.
				if (pressTime++==3){
					EditText editText=(EditText)findViewById(R.id.tempoStampa);
					TextView textView= (TextView) findViewById(R.id.TextViewTempoStampa);
					textView.setVisibility(View.VISIBLE);
					editText.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		spinner = (Spinner) this.findViewById(R.id.spinner_lang);
		adapter= ArrayAdapter.createFromResource(
				this, R.array.language_array, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// configura lo spinner
		spinner.setAdapter(adapter);
		Configuration config = getBaseContext().getResources().getConfiguration();

		// With no saved value, the fallback is the device language's display name, which is
		// compared against the spinner labels.
		String lang = pref.getString("locale", config.locale.getDisplayLanguage());

		// Checks only the first five labels and selects the first case-insensitive match. The
		// language array must hold at least five items, and with no match the default selection
		// stays.
		for (int i=0;i!=5;i++){
			String temp=(String) spinner.getAdapter().getItem(i);
			if (temp.equalsIgnoreCase(lang)){
				spinner.setSelection(i);
				break;
			}
		}

		if (dbVisite==null)
			getAzzeraAggiorna().setVisibility(View.GONE);
		
		getAzzeraAggiorna().setOnClickListener(new OnClickListener() {

			
		@Override
		public void onClick(View v) {
		aggiorna();			
		}
	});
		
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting RESULT_OK before finish lets the calling activity see that settings were
				// saved.
				setResult(RESULT_OK);
				EditText ip = (EditText) findViewById(R.id.ip);
				EditText porta = (EditText) findViewById(R.id.porta);
				EditText tempoStampa = (EditText) findViewById(R.id.tempoStampa);
				CheckBox disattivaAvvisi = (CheckBox) findViewById(R.id.checkBoxAvvisi);
				Spinner spinner = (Spinner) findViewById(R.id.spinner_lang);
				String lan = (String) spinner.getSelectedItem();
				SharedPreferences.Editor settings = pref.edit();
				settings.putString("ip", (ip.getText() + "").trim());
				settings.putString("porta", (porta.getText() + "").trim());
				settings.putBoolean("disattivaAvvisi", disattivaAvvisi.isChecked());
				settings.putString("PRINTING_TIME",(""+tempoStampa.getText()).trim());
				
				// The selected label is mapped to a locale code; labels with no mapping leave the
				// current locale untouched.
				if (ByronMobile.locale.containsKey(lan)) {

					String locale = ByronMobile.locale.get(lan);

					try {

						Configuration config = getBaseContext().getResources().getConfiguration();

						// The locale switches only when the code is non-empty and differs from the
						// current display language name. Locale.setDefault and updateConfiguration
						// then change it for this process.
						if (!"".equals(locale) && !config.locale.getDisplayLanguage().equals(locale)) {

							Locale locNew = new Locale(locale);

							Locale.setDefault(locNew);

							config.locale = locNew;

							getBaseContext().getResources().updateConfiguration(config,
									getBaseContext().getResources().getDisplayMetrics());
						}

					} catch (Exception e) {

						e.printStackTrace();}
				}

				String[] res = getResources().getStringArray(R.array.language_array);

				for (String k : res)

					System.out.println(k);

				adapter.setDropDownViewResource(R.array.language_array);

				// The stored "locale" is the label at the selected position in the array loaded
				// with the current resources, which is what onCreate matches against the next
				// time.
				lan = res[((Spinner) findViewById(R.id.spinner_lang)).getSelectedItemPosition()];


				settings.putString("locale", lan);
				
				settings.putBoolean(checkSuonoNotificaGpsSP, checkSuonoNotificaGps.isChecked());
				settings.putBoolean(checkVibrazioneNotificheGpsSP, checkVibrazioneNotificheGps.isChecked());
				settings.putBoolean(autoAggiornaSp, autoAggiorna.isChecked());				
				
				// commit writes synchronously, so the values are stored before finish closes the
				// screen.
				settings.commit();

				System.out.println("Save :" + lan);

				finish();
			}

		});
		Button cancella_tmp = (Button) findViewById(R.id.cancellaTmp);

		cancella_tmp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Deletes the whole files/ByronTMP tree. An IOException is only logged, and
					// the screen closes either way.
					File file = new File(getApplicationContext().getFilesDir(), "ByronTMP");
					FileUtils.deleteDirectory(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}
		});

		Button cancella_firme = (Button) findViewById(R.id.cancellaFirme);
		cancella_firme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = null;
				try {
					// Removes files/Byron/firmedigitali and everything in it. Any exception is
					// only logged before the screen closes.
					final String pt = getApplicationContext().getFilesDir()+"/Byron/firmedigitali/";
					file = new File(pt);
					FileUtils.deleteDirectory(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});

		checkSuonoNotificaGps=(CheckBox)findViewById(R.id.checkSuonoNotificaGps);
		checkVibrazioneNotificheGps=(CheckBox)findViewById(R.id.checkVibrazioneNotificheGps);
		// Mode 0 is MODE_PRIVATE, so this is the same file as pref. Flags that were never saved
		// read as false.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0); 
				
		boolean checkSuonoNotificaGpsCondition =settings.getBoolean(checkSuonoNotificaGpsSP, false);
		boolean checkVibrazioneNotificheGpsCondition =settings.getBoolean(checkVibrazioneNotificheGpsSP, false);

		checkSuonoNotificaGps.setChecked(checkSuonoNotificaGpsCondition);
		checkVibrazioneNotificheGps.setChecked(checkVibrazioneNotificheGpsCondition);
		
		
		autoAggiorna=(CheckBox)findViewById(R.id.autoAggiorna);
		boolean autoAggiornaCondition =settings.getBoolean(autoAggiornaSp, false);
		autoAggiorna.setChecked(autoAggiornaCondition);
		
		deviceId = (TextView)findViewById(R.id.deviceId);
		deviceId.setText("Device Id: "+UtilsDevice.getDeviceId(this));
	}

	// switches the server fields between the local test server and the default one
	private void debug() {

		// Toggles on the exact host text, so a second press undoes the first. Any other value,
		// including an edited one, switches to the alternate host and port.
		if (ip.getText().toString().equals("192.168.0.159"))
		{
			ip.setText("accesso.server.example");
			porta.setText("443");
		}
		else
		{
			ip.setText("192.168.0.159");
			porta.setText("8180");
		}
	}
	
	public void scegliFile() {
		Intent in = new Intent(this,FileChooser.class);
		File file = new File(getApplicationContext().getFilesDir(), backupFolder);
		in.putExtra("pathIniziale", file.getAbsolutePath());
		// FileChooser opens at byron_bck. Its "file" result comes back under RES_FILE_CHOOSER and
		// is restored.
		startActivityForResult(in,RES_FILE_CHOOSER);
	}

	// admin buttons are shown only when admin.txt exists in the backup folder
	private void checkAdmin() {
		File file=new File(getApplicationContext().getFilesDir(), backupFolder);
		File fileEsiste=new File (file, "admin.txt");
		Log.e("TEST", fileEsiste.getAbsolutePath()+" "+fileEsiste.exists());
		// This only ever makes the buttons visible. Without the marker file they keep the
		// visibility set in the layout.
		if (fileEsiste.exists())
		{
			backupFile.setVisibility(View.VISIBLE);
			debug.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		backup();
	}

	private void backup() {

		try {

			File sd=getApplicationContext().getFilesDir();
			File data = Environment.getDataDirectory();
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versione= pInfo.versionName;
			// The copy and the email happen only when the files directory is writable. The success
			// toast shows unless an exception was thrown.
			if (sd.canWrite()) {

				Log.e("DEBUG", "ENTRO BACKUP 1");
				String ut=pref.getString("username", "");
				ut=ut.toLowerCase();
				Log.e("DEBUG", "ENTRO BACKUP 2");
				// Example: username "Abc" and version name V give databases/abc_byron.db, copied
				// to byron_bck/V/byron-V_abc.db.
				String currentDBPath = "/data/it.codebase.byron.mobile/databases/"+ut+"_byron.db";
				String backupDBPath = "byron-"+versione+"_"+ut+".db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(getBakupFolderVersion(), backupDBPath);
				Log.e("DEBUG", "ENTRO BACKUP 3");

				// The copy is skipped when the database does not exist; the mail is still prepared
				// with the backup path.
				if (currentDB.exists()) {
					FileUtils.copyFile(currentDB, backupDB);
				}
				invioMail(backupDB, versione, ut);

			}
			Toast.makeText(this, "Backup Effettuato correttamente", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void invioMail(File backupDb, String versione, String NomeUtente) {
		Log.e("DEBUG", "INVIO MAIL 1");
		String oggeto="Backup Db ByronMobile";
		if (versione!=null)
			oggeto+= "versione: " + versione;
		if (NomeUtente!=null)
			oggeto+="" + " - utente:" + NomeUtente;
		// The authority is the package name, so a FileProvider with that authority must cover this
		// file's folder; otherwise getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(this, getPackageName(), backupDb.getAbsoluteFile());


		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
		intent.setFlags( intent.FLAG_GRANT_READ_URI_PERMISSION );
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"backup@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, oggeto);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, oggeto);

		Log.e("DEBUG", "INVIO MAIL 2");
		Log.e("DEBUG", backupDb.getAbsolutePath());

		startActivity(Intent.createChooser(intent, "Send email backup Byron Mobile..."));
	}

	public void openFolder(File folder) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setDataAndType(Uri.fromFile(folder), "file/*.db");
		intent.setDataAndType(Uri.fromFile(folder), "file/*.db");
		startActivityForResult(intent, PICKFILE_RESULT_CODE);
	}

	public void ripristina(View view) {
		try {
			String ut=pref.getString("username", "");
			ut=ut.toLowerCase();
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versione= pInfo.versionName;
			if (sd.canWrite()){
				String currentDBPath = "/data/it.codebase.byron.mobile/databases/"+ut+"_byron.db";
				String backupDBPath = "byron-"+versione+"-bck001-.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(getBakupFolder(),backupDBPath);

				if (currentDB.exists()) {
					// The helper is closed so no open connection writes into the file while it is
					// replaced. The -wal, -shm and -journal files are deleted so SQLite cannot
					// apply a leftover log or journal to the restored copy.
					OpenHelper.getOpenHelper(this).close();
					FileUtils.deleteQuietly(new File(currentDB.getPath() + "-wal"));
					FileUtils.deleteQuietly(new File(currentDB.getPath() + "-shm"));
					FileUtils.deleteQuietly(new File(currentDB.getPath() + "-journal"));
					FileUtils.copyFile(backupDB, currentDB);
					// A fresh DbVisite makes later queries on this screen use the restored file.
					dbVisite = new DbVisite(this);
				}
			}
			Toast.makeText(this, "Ripristino Effettuato correttamente", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	public void ripristina(String filename) {
		// On API 28 and above this opens the readable database only to log its path, before the
		// helper is closed below.
		if(Build.VERSION.SDK_INT>=28) Log.e("DEBUG", "QUAAAAAAAAAAAAAAAA "+OpenHelper.getOpenHelper(this).getReadableDatabase().getPath());
		try {
			String ut=pref.getString("username", "");
			ut=ut.toLowerCase();
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versione= pInfo.versionName;
			if (sd.canWrite()){
				String currentDBPath = "/data/it.codebase.byron.mobile/databases/"+ut+"_byron.db";
				Log.e("DEBUG", currentDBPath);
				File currentDB = new File(data, currentDBPath);
				// The name returned by the chooser is resolved inside byron_bck.
				File backupDB = new File(getBakupFolder(), filename);

				Log.e("resmtt", backupDB.getAbsolutePath());
				if (currentDB.exists()) {
					Log.e("resmtt", "esiste e copio");
					OpenHelper.getOpenHelper(this).close();
					FileUtils.deleteQuietly(new File(currentDB.getPath() + "-wal"));
					FileUtils.deleteQuietly(new File(currentDB.getPath() + "-shm"));
					FileUtils.deleteQuietly(new File(currentDB.getPath() + "-journal"));
					FileUtils.copyFile(backupDB, currentDB);
					dbVisite = new DbVisite(this);
					Log.e("resmtt", "copiato");
				}
			}
			Toast.makeText(this, "Ripristino Effettuato correttamente", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		e.printStackTrace();
		}
	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the one onMenuItemSelected matches to open the backup folder.
		MenuItem mi = menu.add(0, 0, 0, R.string.backup_send);
		SpannableString s = new SpannableString(mi.getTitle());
		// The span colours the whole title white, from index 0 to its length.
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		mi.setTitle(s);

		mi.setIcon(R.drawable.barcode);

		return true;
	}

	/* Handles item selections */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// The picker's result returns under PICKFILE_RESULT_CODE, and the chosen file is
				// sent by email.
				openFolder(getBakupFolder());
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Returns files/byron_bck without creating it; the result is null only if building the path
	 * threw.
	 */
	private File getBakupFolder()
	{
		File bck=null;
		try
		{
			File sd=getApplicationContext().getFilesDir();
			bck=new File(sd, backupFolder);
			System.out.println(bck);
		}
		catch(Exception e)
		{Log.e("cazzucazzu", e.getMessage(),e);}
		return bck;
	}
	private File getBakupFolderVersion()
	{
		File bck=null;
		File bckVersione=null;

		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versione= pInfo.versionName;
			File sd=getApplicationContext().getFilesDir();
			bck=new File(sd, backupFolder);
			bckVersione=new File(bck, versione);
			// mkdirs creates both byron_bck and the version subfolder if absent. A failed package
			// lookup leaves the result null.
			bckVersione.mkdirs();
			System.out.println(bckVersione);
		}
		catch(Exception e)
		{Log.e("cazzucazzu", e.getMessage(),e);}
		return bckVersione;
	}
/**
 * Kept distinct from PICKFILE_RESULT_CODE (100) so onActivityResult can tell restore results from
 * email results.
 */
private static final int RES_FILE_CHOOSER=12345;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==PICKFILE_RESULT_CODE){
			if (resultCode==RESULT_OK)
			{
			// File Uris are used through their path; content Uris are first copied into byron_bck.
			String FilePath = data.getData().getPath();
			File file = new File(FilePath);
			if ("content".equals(data.getData().getScheme())) {
				file = new File(getBakupFolder(), file.getName());
				try {
					FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(data.getData()), file);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy returns before any mail is prepared.
					return;
				}
			}
			// Null version and user leave only the fixed text in the subject.
			invioMail(file, null, null);
		}}
		else
			if (requestCode==RES_FILE_CHOOSER){
				if (resultCode==RESULT_OK){
					String filepath=data.getStringExtra("file");
					ripristina(filepath);
				}

			}
	}


	private void aggiorna() {
		AlertDialog dialog = new AlertDialog.Builder(ConfiguraActivity.this).create();
		dialog.setTitle(getResources().getString(R.string.trasmetti_visita));
		LinkedList<Visita> listApertaNonTrasm = dbVisite.selectDaTrasmettere(true);
		int contaApertaNonTrasmesse=0;
		for( Visita v : listApertaNonTrasm  ) {
			// Only visits whose trasmesso is null are counted, even among those
			// selectDaTrasmettere returned.
			if( v.getTrasmesso() != null ) continue;
			++contaApertaNonTrasmesse;
		}
		// Example: three untransmitted visits give the plural message formatted with 3, then the
		// second line. OK only dismisses, and no update starts.
		if( contaApertaNonTrasmesse > 0) {
			String msg = "";
			if(contaApertaNonTrasmesse == 1)
				msg += getResources().getString(R.string.alert_visita_nn_trasmessa) + "\n";
			else
				msg += getResources().getString(R.string.alert_visita_nn_trasmessa1, contaApertaNonTrasmesse) + "\n";
			msg += getResources().getString(R.string.alert_visita_nn_trasmessa2);
			dialog.setMessage(msg);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}});
			dialog.show();
		} else {
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME , MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			Date d = new Date();
			long dateTime = d.getTime();
			// The time of this update, in milliseconds since the epoch, is saved as "lastUpdate"
			// before UpdateActivity starts, and UtilsLastUp then stores it for the account.
			editor.putLong( "lastUpdate" , dateTime );
			editor.commit();
			UtilsLastUp.salvaMultiAccount(getApplicationContext());
					
			Intent updateIntent = new Intent(ConfiguraActivity.this, UpdateActivity.class);
			updateIntent.putExtra("trasmetti", false);
			
			startActivityForResult(updateIntent, ACTIVITY_AGGIORNA);
		}
	}
	private void trasmetti() {
		AlertDialog dialog = new AlertDialog.Builder(ConfiguraActivity.this).create();
		dialog.setTitle(getResources().getString(R.string.trasmetti_visita));
		LinkedList<Visita> nonChiuse = dbVisite.selectNonChiuse();
		// The prompt appears only when warnings are enabled and at least one visit is unclosed; it
		// names only the first visit's customer and site.
		if(!pref.getBoolean("disattivaAvvisi",false) && nonChiuse.size()>0) {
			String msg = "";
			if(nonChiuse.size() == 1)
				msg += getResources().getString(R.string.alert_visita_nn_chiusa) + "\n";
			else
				msg += getResources().getString(R.string.alert_visita_nn_chiusa1, nonChiuse.size()) + "\n";
			msg += getResources().getString(R.string.cliente) + " " + nonChiuse.get(0).getClienteFornitore().getRagione_sociale() + " " +
					getResources().getString(R.string.sito) + " " + nonChiuse.get(0).getSito().getDescrizione() + "\n"; 
					
			msg += getResources().getString(R.string.alert_visita_nn_chiusa3);
			dialog.setMessage(msg);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.si), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Visita v;
					// The list is queried again at click time. Each visit is closed, marked
					// untransmitted and written back before transmission starts.
					LinkedList<Visita> nonChiuse = dbVisite.selectNonChiuse();
					for(int i=0;i<nonChiuse.size();i++) {
						v = nonChiuse.get(i);
						v.chiudiVisitaManutenzione();
						v.setTrasmesso(null);
						dbVisite.insert(v);
					}
					Intent updateIntent = new Intent(ConfiguraActivity.this, UpdateActivity.class);
					updateIntent.putExtra("trasmetti", true);
					startActivityForResult(updateIntent, ACTIVITY_TRASMETTI);
				}});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}});
			dialog.show();
			
		} else {
			// Warnings are disabled or no visit is open, so the same close-and-save pass runs
			// without asking.
			Visita v;
			for(Visita nuovaVisita : nonChiuse) {
				v = nuovaVisita;
				v.chiudiVisitaManutenzione();
				v.setTrasmesso(null);
				dbVisite.insert(v);
			}
			Intent updateIntent = new Intent(ConfiguraActivity.this, UpdateActivity.class);
			updateIntent.putExtra("trasmetti", true);
			startActivityForResult(updateIntent, ACTIVITY_TRASMETTI);
		}
		
	}
	public Button getAzzeraAggiorna() {
		return azzeraAggiorna;
	}
	public void setAzzeraAggiorna(Button azzeraAggiorna) {
		this.azzeraAggiorna = azzeraAggiorna;
	}
	
	public CheckBox getCheckSuonoNotificaGps() {
		return checkSuonoNotificaGps;
	}
	public void setCheckSuonoNotificaGps(CheckBox getCheckSuonoNotificaGps) {
		this.checkSuonoNotificaGps = getCheckSuonoNotificaGps;
	}
	
	public CheckBox getCheckVibrazioneNotificheGps() {
		return checkVibrazioneNotificheGps;
	}
	public void setCheckVibrazioneNotificheGps(CheckBox getCheckVibrazioneNotificheGps) {
		this.checkVibrazioneNotificheGps = getCheckVibrazioneNotificheGps;
	}
	public TextView getDeviceId_2() {
		return deviceId;
	}
	public void setDeviceId(TextView deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * autoAggiorna, spinner and adapter are assigned in onCreate; the save handler reads
	 * autoAggiorna and the spinner and uses the adapter.
	 */
	private CheckBox autoAggiorna;
	private Spinner spinner;
	private ArrayAdapter<CharSequence> adapter;


}
