/*
 * Drives the login screen. On start it installs the security provider on older systems and asks
 * for camera, phone-state and storage permissions on newer ones. It then fills the form from the
 * "MyPrefsFile" preferences and goes straight to Home when a saved password and name exist. A tap
 * on login opens StartWebView for "ref", "sito" or positive numeric usernames; any other username
 * runs EffettuaLogin. EffettuaLogin checks the local employee table, falls back to the server,
 * rebuilds that table and calls checkDB, which records the account in a JSON multi-account list
 * and starts Home. Every step shares the pref field, and errors reach the UI thread through
 * handler as dialogs.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.MultiAccount;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.ConnectionHelper;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsDevice;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Listens for the login button itself, and receives the outcome of the asynchronous
 * security-provider install started in onCreate.
 */
public class LoginActivity extends ActivityMtt implements OnClickListener, ProviderInstaller.ProviderInstallListener{

	/**
	 * Progress dialog created by showDialog; EffettuaLogin keeps its own dialog instead.
	 */
	private ProgressDialog pd;
	/**
	 * Used both as a menu entry id and as the request code for ConfiguraActivity, so
	 * onActivityResult can tell that screen's return apart from Home's.
	 */
	private static final int CONFIGURA = 0;

	private static final int EXIT = 1;

	/**
	 * Request code for Home; any result other than CONFIGURA finishes this activity.
	 */
	private static final int ACTIVITY_LISTACLIENTI=2;
	private static final String TAG = "login";

	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

	/**
	 * Filled in onClick just before the database name is switched for the typed account.
	 */
	private OpenHelper op;

	/**
	 * Same preferences file name that the methods below pass as a literal.
	 */
	public final static String PREFS_NAME = "MyPrefsFile";
	private SharedPreferences pref;

	public static final String TOKEN_FIREBASE = "firebaseToken";

	/**
	 * Runs on the main thread so the background login can show dialogs. what == -1 carries its own
	 * text under the "errore" key; every other value, such as the empty message 0 sent on a
	 * rejected response, shows the fixed wrong-credentials text.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(Message msg){
			if (msg.what==-1){
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage(msg.getData().getString("errore"))
				.setCancelable(false).setIcon(R.drawable.android)
				.setPositiveButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();

			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage("Utente o Password errati. Riprova. Assicurati di scrivere l'username minuscola e non usare spazi bianchi")
				.setCancelable(false).setIcon(R.drawable.android)
				.setPositiveButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};


	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.login);
		// API 22 and below get the security provider updated asynchronously; the outcome arrives
		// in onProviderInstalled or onProviderInstallFailed.
		if (Build.VERSION.SDK_INT <= 22) {
			ProviderInstaller.installIfNeededAsync(
					this, this);
		}
		// Also assigns pref, which onResume reads right after onCreate returns.
		imposta443Default();

		// Runtime permissions exist only from API 23; older systems load the form at once.
		if (Build.VERSION.SDK_INT >= 23) {
			permessi();
		} else {
			caricaActivity();
		}
	}

	/**
	 * A stored port of "80" is rewritten to "443", and a missing port reads as "443". Any other
	 * value is kept as is.
	 */
	private void imposta443Default() {
		pref = getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
		String portaInUso = pref.getString("porta", "443").trim();
		if (portaInUso.equals("80")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("porta", "443");
			editor.commit();
		}
	}

	    private void permessi() {
        Integer request_code;

        List<String> listPermissionsNeeded = new ArrayList<>();

		// Request code 0 does not match PermessiUtil.PERMESSO_BACKGROUND, so the answer goes
		// straight to the grant check in onRequestPermissionsResult.
		request_code = 0;
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // When everything is already granted, no dialog is shown and the form is loaded directly.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(LoginActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    request_code);
        } else {
            caricaActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The background-location answer gets one more step: if that permission is still missing,
        // it is requested again with PERMESSO_BACKGROUND_2, and this call returns without loading
        // the form.
        if (requestCode==PermessiUtil.PERMESSO_BACKGROUND) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                ActivityCompat.requestPermissions(LoginActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        PermessiUtil.PERMESSO_BACKGROUND_2);
                return;
            }
        }
        // A single denied entry blocks the form. An empty grantResults array leaves the flag true
        // and loads it.
        boolean permessiAccettati = true;
        for (Integer i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                permessiAccettati = false;
                break;
            }
        }

        if (permessiAccettati) {
            caricaActivity();
        } else {
            Toast.makeText(LoginActivity.this, "Impossibile utilizzare l'applicazione senza accettare tutti i permessi. Chiudere e riaprire l'app", Toast.LENGTH_LONG).show();
            // caricaActivity never runs on this path, so the fields stay empty and the login
            // button only repeats the warning.
            Button login = (Button) findViewById(R.id.login);
            login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Attenzione");
                    builder.setMessage("Impossibile utilizzare l'applicazione senza accettare tutti i permessi. " +
                            "Chiudere e riaprire l'app e accettare tutti i permessi sempre")
                            .setCancelable(false)
                            .setPositiveButton("Si", null)
                            .setNegativeButton("Annulla", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

	private void caricaActivity() {
		// Reads pref again, since this is reached both from onCreate and from the permission
		// callback.
		pref = getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
		EditText username = (EditText)findViewById(R.id.username);
		EditText password = (EditText)findViewById(R.id.password);
		CheckBox ricorda = (CheckBox)findViewById(R.id.ricorda);

		// Prefixing "" turns the stored value into text. The remember box defaults to checked when
		// no choice was saved.
		username.setText(""+pref.getString("username", ""));
		password.setText(""+pref.getString("password", ""));
		ricorda.setChecked(pref.getBoolean("ricorda", true));

		Button login = (Button)findViewById(R.id.login);
		login.setOnClickListener(this);
		String tempUsername = pref.getString("username", "").toLowerCase().trim();
		String tempPwd = pref.getString("password", null);
		String tempNome = pref.getString("nome", null);
		Boolean tempMulti = pref.getBoolean("multi", false);
		
		// The field was just filled from the same stored username, so after lowercasing and
		// trimming it always equals tempUsername. The test below therefore depends only on a saved
		// password and a saved name.
		String username2 = username.getText().toString().toLowerCase().trim();
		// Any failure while unlocking location is ignored so that it cannot stop the login screen.
		try {
			((ByronMobile) getApplication()).sbloccoLocation();
		} catch (Exception e) {
		}
		// Saved credentials and a name skip the form: checkDB(null) updates the account list and
		// opens Home.
		if (tempUsername.equals(username2) && tempPwd!=null && tempNome!=null) {
			checkDB(null);
		}
		// Width greater than height hides the logo image.
		if (isLandscape()) {
			ImageView image = (ImageView) findViewById(R.id.imageView1);
			image.setVisibility(View.GONE);
		}
		TextView textView1 = (TextView) findViewById(R.id.textView1);

		ImageButton opzioni = (ImageButton)findViewById(R.id.imageMenuRosko);
		opzioni.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		// The multi-account selector appears only when the stored JSON list holds more than one
		// entry. An absent list or a single entry hides it.
		String multiUser = pref.getString("multiUser", null);
		final SharedPreferences.Editor editor = pref.edit();
		final Spinner s = (Spinner) findViewById(R.id.multiUser);
		if (multiUser != null) {
			Gson gson = new Gson();
			final List<MultiAccount> fromJson = gson.fromJson(multiUser, new TypeToken<ArrayList<MultiAccount>>(){}.getType()); 

			if (fromJson.size() > 1) {
				s.setVisibility(View.VISIBLE);
				List<String> values = new ArrayList<String>();
				for (MultiAccount mult: fromJson) {
					// Each item reads "username|azienda"; a null azienda shows as "null", and the
					// lookup further down builds its keys the same way.
					values.add(mult.getUsername() + "|" + mult.getAzienda());
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s.setAdapter(spinnerArrayAdapter);

				s.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The item is lowercased and matched by "username|" prefix. For example,
						// "abc-12|xyz" matches the entry whose username is "abc-12", while "ab"
						// does not match because "ab|" is not a prefix. checkDB stores usernames
						// in lowercase, which is why the lowercase compare works.
						String selItem= s.getItemAtPosition(position)+"";
						for (MultiAccount mult: fromJson) {
							if (selItem.toLowerCase().startsWith(mult.getUsername() + "|")) {
								((EditText)findViewById(R.id.username)).setText(mult.getUsername().split(Pattern.quote("|"))[0]);
								((EditText)findViewById(R.id.password)).setText(mult.getPassword());
								if (mult.getLastUpdate() != null) {
									// The chosen account's sync timestamps replace the global
									// ones. Null timestamps leave the previous values in place.
									editor.putLong("lastUpdate", mult.getLastUpdate());
								}
								if (mult.getLastUpdateLight() != null) {
									editor.putLong("lastUpdateLight", mult.getLastUpdateLight());
								}
								editor.commit();
							}
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// Preselects the account last saved as username by rebuilding its label, for
				// example "abc-12|xyz"; getIndex falls back to position 0 when the label is not
				// found.
				for (MultiAccount mult: fromJson) {
					if (tempUsername.equalsIgnoreCase(mult.getUsername())) {
						int index = getIndex(s, tempUsername + "|" + mult.getAzienda());
						s.setSelection(index);
					}
				}
			} else {
				s.setVisibility(View.GONE);
			}
		} else {
			s.setVisibility(View.GONE);
		}
	}

	/**
	 * Case-insensitive linear search over the spinner items. It returns the first match, or 0 when
	 * nothing matches, so a miss selects the first account.
	 */
	private int getIndex(Spinner spinner, String myString){
		for (int i=0;i<spinner.getCount();i++){
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
				return i;
			}
		}

		return 0;
	}

	/**
	 * Merges the saved username and password into the "multiUser" JSON list, then opens Home.
	 * azienda may be null when no server round trip took place.
	 */
	private void checkDB(String azienda) {
		String tempUsername = pref.getString("username", "")
				.toLowerCase().trim();
				String tempPwd = pref.getString("password", null);
				final SharedPreferences.Editor editor = pref.edit();

				// Only fields marked with @Expose are read from and written to the JSON.
				Gson gson = (new GsonBuilder())
						.excludeFieldsWithoutExposeAnnotation().create();
				String multiUser = pref.getString("multiUser", null);
				List<MultiAccount> fromJson = new ArrayList<MultiAccount>();
				// With no list yet, it starts with this one account, even if azienda is null.
				if (multiUser == null) {
					MultiAccount mult = new MultiAccount();
					mult.setUsername(tempUsername);
					mult.setPassword(tempPwd);
					mult.setAzienda(azienda);
					fromJson.add(mult);
				} else {
					fromJson = gson.fromJson(multiUser,
							new TypeToken<ArrayList<MultiAccount>>() {
					}.getType());
					boolean presente = false;
					// Every entry matching the username, ignoring case, gets the current password.
					// Its azienda is only overwritten when a new one is known.
					for (MultiAccount mult : fromJson) {
						if (mult.getUsername().equalsIgnoreCase(tempUsername)) {
							presente = true;
							mult.setPassword(tempPwd);
							if (azienda != null) {
								mult.setAzienda(azienda);
							}
						}
					}
					if (!presente) {
						MultiAccount mult = new MultiAccount();
						mult.setUsername(tempUsername);
						mult.setPassword(tempPwd);
						if (azienda != null) {
							mult.setAzienda(azienda);
						}
						fromJson.add(mult);
					}
				}

				editor.putString("multiUser", gson.toJson(fromJson));
				editor.commit();
				// Home's return reaches onActivityResult with ACTIVITY_LISTACLIENTI, which
				// finishes this activity.
				startActivityForResult(new Intent(this, Home.class),
						ACTIVITY_LISTACLIENTI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With a network and a saved non-empty password, the same routing as onClick sends web
			// accounts to StartWebView every time the screen resumes.
			if (isOnline() && pref.getString("password", "")!=null && !pref.getString("password", "").equals("") ){
				if (pref.getString("username", "").startsWith("ref")){
					Intent intent = new Intent(LoginActivity.this,StartWebView.class);
					intent.putExtra("user", pref.getString("username", ""));
					intent.putExtra("password", pref.getString("password", ""));
					checkLocalUsernameCliente(pref.getString("username", ""),pref.getString("password", ""),((CheckBox)findViewById(R.id.ricorda)).isChecked());
					startActivity(intent);

				}else if (pref.getString("username", "").startsWith("sito")){
					Intent intent = new Intent(LoginActivity.this,StartWebView.class);
					intent.putExtra("user", pref.getString("username", ""));
					intent.putExtra("password", pref.getString("password", ""));
					checkLocalUsernameCliente(pref.getString("username", ""),pref.getString("password", ""),((CheckBox)findViewById(R.id.ricorda)).isChecked());
					startActivity(intent);

				}else if(Integer.parseInt(pref.getString("username", ""))>0){
					Intent intent = new Intent(LoginActivity.this,StartWebView.class);
					intent.putExtra("user", pref.getString("username", ""));
					intent.putExtra("password", pref.getString("password", ""));
					checkLocalUsernameCliente(pref.getString("username", ""),pref.getString("password", ""),((CheckBox)findViewById(R.id.ricorda)).isChecked());
					startActivity(intent);
				}
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only the settings screen triggers a language check; any other result, such as Home's,
		// closes login.
		if (requestCode==CONFIGURA){//ritorno da ConfiguraActivity
			this.changeLanguage();
		} else {
			finish();
		}
	}


	/**
	 * Cambia la lingua corrente dell'applicazione con quella selezionata
	 */
	private void changeLanguage(){
		try {
			pref = getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
			Configuration config = getBaseContext().getResources().getConfiguration();
			String localePref = pref.getString("locale", null);
			// No change happens when the saved locale is null or empty, or when it matches the
			// current display language.
			if (localePref!=null && !"".equals(localePref)){ //cambio la lingua standard a quella corrente
				if (!config.locale.getDisplayLanguage().equals(localePref)){
					// The saved display name is mapped to a language code through
					// ByronMobile.locale before the Locale is built.
					Locale locale = new Locale(ByronMobile.locale.get(localePref));
					Locale.setDefault(locale);
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
					//riavvio l'activity per fare in modo che applichi la nuova lingua
					Intent intent = getIntent();
					overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					overridePendingTransition(0, 0);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * salva nelle SahredPreferences l'username,password e nome
	 * @param username
	 * @param password
	 * @param boolean1
	 * @return
	 */
	public boolean checkLocalUsernameCliente(String username, String password,boolean boolean1) {
		// The name is set to the username itself, and pwdSync always receives the password. The
		// password key and the remember flag follow the checkbox; when it is unchecked, the
		// password key is left untouched. The method always returns true.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", username);
		editor.putString("nome", username);
		editor.putString("pwdSync", password);
		if(boolean1) {
			editor.putString("password", password);
			editor.putBoolean("ricorda", true);
		}
		else
			editor.putBoolean("ricorda", false);
		editor.commit();
		return true;
	}

	@Override
	public void onClick(View v){
		try {
			// Only the username is trimmed; the password is used as typed.
			String username = ((EditText)findViewById(R.id.username)).getText().toString().trim();
			String password = ((EditText)findViewById(R.id.password)).getText().toString();

			if(isOnline()){
				if(password!=null && !password.equals("")){
					// Usernames starting with "ref" or "sito", or parsing as an integer above 0,
					// are web accounts. They are saved through checkLocalUsernameCliente, then
					// StartWebView opens and the method returns before any database login.
					if (username.startsWith("ref")){
						Intent intent = new Intent(LoginActivity.this,StartWebView.class);
						intent.putExtra("user", username);
						intent.putExtra("password", password);
						checkLocalUsernameCliente(username,password,((CheckBox)findViewById(R.id.ricorda)).isChecked());
						startActivity(intent);
						return;

					}else if (username.startsWith("sito")){
						Intent intent = new Intent(LoginActivity.this,StartWebView.class);
						intent.putExtra("user", username);
						intent.putExtra("password", password);
						checkLocalUsernameCliente(username,password,((CheckBox)findViewById(R.id.ricorda)).isChecked());
						startActivity(intent);
						return;

					}else if(Integer.parseInt(username)>0){
						Intent intent = new Intent(LoginActivity.this,StartWebView.class);
						intent.putExtra("user", username);
						intent.putExtra("password", password);
						checkLocalUsernameCliente(username,password,((CheckBox)findViewById(R.id.ricorda)).isChecked());
						startActivity(intent);
						return;

					}
				}
			} else {
				// Offline, this dialog is shown, and execution still continues to the database
				// login after the try block.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Connessione a internet assente.")
				.setCancelable(false).setIcon(R.drawable.android)
				.setPositiveButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
		}
		op = OpenHelper.getOpenHelper(LoginActivity.this);
		// The per-company database is named after the part before the first "-", lowercased. For
		// example, "Abc-12" selects "abc".
		OpenHelper.setDatabeseName(((EditText)findViewById(R.id.username)).getText().toString().split("-")[0].toLowerCase());
		new EffettuaLogin().execute();
	}

	private boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connecting network also counts as online, so the request may still fail once it is
		// sent.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;

		return false;
	}

	/**
	 * Modal progress dialog that cannot be cancelled.
	 */
	private void showDialog(){
		String title = "Login in corso...";
		String message = "Login in corso...";
		pd = ProgressDialog.show(LoginActivity.this,title,message,true,false);
		pd.setIcon(R.drawable.android);
	}

	/**
	 * Spans the whole title text in white.
	 */
	private void aggiustaMenuItem(MenuItem menuItem){
		SpannableString s = new SpannableString(menuItem.getTitle());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		menuItem.setTitle(s);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Builds the menu as a custom dialog list instead of the system menu. The dialog is stored
		// through setAlertDialogMenu and dismissed after any pick.
		View menuCustom = creaDialog(R.layout.menu_custom_mtt);

		List<CustomMenuEntry> listaMenu= new ArrayList<CustomMenuEntry>();

		//quella principale
		listaMenu.add(new CustomMenuEntry(CONFIGURA, this.getResources().getString(R.string.configura), R.drawable.settings,null,null));
		listaMenu.add(new CustomMenuEntry(EXIT, this.getResources().getString(R.string.esci), R.drawable.exit,null,null));

		// Creo la lista
		CustomMenuAdapter adapter = new CustomMenuAdapter(LoginActivity.this, R.layout.menu_custom_mtt, listaMenu);
		LayoutInflater inflater = LoginActivity.this.getLayoutInflater();
		ListView menuList = (ListView) menuCustom.findViewById(R.id.menu_custom_list_view);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {


				// The click position indexes listaMenu directly, since the adapter shows entries
				// in the same order.
				CustomMenuEntry dropDownChoice = listaMenu.get(arg2);
				LoginActivity.this.onMenuItemSelected(dropDownChoice);
				LoginActivity.this.getAlertDialogMenu().dismiss();

			}
		});
		AlertDialog.Builder menuDialog = getMenuDialogBuilder();
		AlertDialog alertMenu = menuDialog.create();
		setAlertDialogMenu(alertMenu);

		return true;
	}

	public void onMenuItemSelected(CustomMenuEntry dropDownChoice) {
		// Ids other than CONFIGURA and EXIT are ignored.
		switch(dropDownChoice.getIdVoce().intValue()){
		case CONFIGURA:
			configura();
			break;

		case EXIT:
			esci();

			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch (item.getItemId()){
		case CONFIGURA:
			configura();

			return true;

		case EXIT:
			esci();

			return true;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	private void esci() {
		// Writing null removes the saved password. caricaActivity and onResume then find no
		// password, so the next start will not log in automatically.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("password", null);
		editor.commit();  
		finish();

	}

	private void configura() {
		// The result comes back as CONFIGURA, which makes onActivityResult apply a changed
		// language.
		startActivityForResult(new Intent(LoginActivity.this, ConfiguraActivity.class), CONFIGURA);
	}


	/**
	 * Runs the database-user login off the main thread. Errors are reported through handler, and
	 * the progress dialog is closed in onPostExecute.
	 */
	class EffettuaLogin extends AsyncTask<Object, Void, String> {
		private static final String TAG = "LoginActivity.EfetuaLogin";
		protected ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String title = LoginActivity.this.getResources().getString(R.string.login_in_corso);
			String message = LoginActivity.this.getResources().getString(R.string.login_in_corso);
			progressDialog = ProgressDialog.show(LoginActivity.this,title+"...",message+"...",true,false);
			progressDialog.setIcon(R.drawable.android);
		}

		@Override
		protected String doInBackground(Object... params) {
			// -1 is Activity.RESULT_OK.
			setResult(-1);

			final EditText editTextUser = (EditText) findViewById(R.id.username);
			final EditText editTextPwd = (EditText) findViewById(R.id.password);
			boolean ricorda = ((CheckBox)findViewById(R.id.ricorda)).isChecked();

			String ip = "";
			String porta = "";

			try {
				// Server address and port come from preferences; "443" is the fallback port, which
				// matches imposta443Default.
				ip = pref.getString("ip", "login.server.example");
				porta = pref.getString("porta", "443");

				// Only the part before the first "-" is compared, so "abc-12" and "abc-7" count as
				// the same stored account.
				String tempUsername = pref.getString("username", "").split("-")[0].toLowerCase().trim();
				String username2 = editTextUser.getText().toString().split("-")[0].toLowerCase().trim();

				DBDipendenti t = new DBDipendenti(LoginActivity.this);

				// Blank fields raise a plain Exception, which the generic catch reports as
				// "Username o password errati".
				if(editTextUser.getText().toString().trim().length()==0 || editTextPwd.getText().toString().trim().length()==0){
					throw new Exception("Nome Utente e Password obbligatori.");
				}

				String azienda = null;
				// The server is contacted when the account differs from the stored one, or when it
				// matches but the local employee table rejects the password. Otherwise azienda
				// stays null and checkDB runs without a network call.
				if (!(tempUsername.equals(username2)) ||
						(tempUsername.equals(username2) && !checkLocalUsername(editTextUser.getText().toString().trim(),editTextPwd.getText().toString().trim(),t, ricorda))){
					TelephonyManager telephonyManager = ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));

					String set_id = UtilsDevice.getDeviceId(getApplicationContext());
					ConnectionHelper helper = new ConnectionHelper(ip, porta,editTextUser.getText().toString().trim(),editTextPwd.getText().toString(), set_id, ConnectionHelper.LOGGA_CONNECTION);

					String response = helper.connect();
					// An HTML reply points to a wrong address or port. It is turned into
					// ConnectTimeoutException so the server-address message is shown.
					if (response != null && (response.contains("<html>") || response.contains("<p>"))) {
						throw new ConnectTimeoutException("Controllare che l'indirizzo del server e la porta siano corretti.");
					}
					// A null reply, or one containing "Password-Errata" or "errore", sends message
					// 0, which shows the fixed wrong-credentials dialog and stops before checkDB.
					if (response==null || response.contains("Password-Errata") || response.contains("errore") ||  response.contains("<html>") || response.contains("<p>")){
						progressDialog.dismiss();
						handler.sendEmptyMessage(0);
						return null;
					}
					Gson gson = new GsonBuilder().create();
					List<Dipendente> listaDipendentiLoggati = gson.fromJson(response, new TypeToken<List<Dipendente>>(){}.getType());

					//Pulisco la tabella Dipendenti
					t.deleteAll();
					for (Dipendente byrContact : listaDipendentiLoggati) {
						// The nullable Boolean becomes 1 only when it is true; null and false both
						// store 0.
						Integer abilitaEstendiA_tutte_postazioni = new Integer(0);
						if(byrContact.getAbilita_estendi_a_tutte_postazioni()!=null){
							if(byrContact.getAbilita_estendi_a_tutte_postazioni()){
								abilitaEstendiA_tutte_postazioni= new Integer(1);
							}
						}
						// Entries without an id are skipped entirely and do not set azienda.
						if(byrContact.getId() == null)
							continue;
						Log.e("DEBUG",byrContact.getId() + "");

						// Each inserted employee overwrites azienda, so the last one with an id
						// decides the company passed to checkDB.
						azienda = byrContact.getAziendaForLoginMobile();
					
						t.insert(byrContact.getId(),byrContact.getNome(),byrContact.getCognome(),byrContact.getPasswordMobile(),byrContact.getIdr(),abilitaEstendiA_tutte_postazioni, "", byrContact.getVisualizza_prezzi(), byrContact.getBloccaVisualizzazioneRubricaMobile(), byrContact.getBloccaVisualizzazionePresenzeMobile(), byrContact.getBloccaVisualizzazioneAutomezziMobile(), byrContact.getBloccaVisualizzazioneMessaggiMobile(), byrContact.getBloccaVisualizzazioneSchedeTecSicMobile(), byrContact.getBloccaVisualizzazioneUtilitaMobile(),byrContact.getGpsAppObbligatorio(),byrContact.getAttivaTimerConteggioInterventi());
					}
					//Salvo username password e nome del utente loggato nelle preferences
					checkLocalUsername(editTextUser.getText().toString().trim(),editTextPwd.getText().toString().trim(),t, ricorda);
				}
				checkDB(azienda);
			} catch (UnknownHostException e){
				e.printStackTrace();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errore","Impossibile trovare: "+ip+" - Porta: "+porta+". Controllare che l'indirizzo del server e la porta siano corretti.");
				msg.setData(bundle);
				msg.what=-1;
				handler.sendMessage(msg);
				Log.e(LoginActivity.TAG,e.getMessage(),e);
			} catch (ConnectTimeoutException e) {
				progressDialog.dismiss();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errore","Connessione al server persa. Controllare che l'indirizzo del server e la porta siano corretti.");
				msg.setData(bundle);
				msg.what=-1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errore","Username o password errati");
				msg.setData(bundle);
				msg.what=-1;
				handler.sendMessage(msg);
				Log.e(LoginActivity.TAG,e.getMessage(),e);
			}
			return null;
		}


		/**
		 * controlla se username e password sono salvati nel database dei dipendenti
		 * @param username
		 * @param password
		 * @param t
		 * @param ricorda
		 * @return
		 */
		public boolean checkLocalUsername(String username, String password, DBDipendenti t, boolean ricorda) {
			// The employee id is the part after "-" only when the username splits into exactly two
			// parts. For example, "abc-12" gives 12, while "abc" or "a-b-c" give 0. A non-numeric
			// part throws NumberFormatException.
			Long id = 0l;
			if (username.split("-").length == 2) {
				id = Long.parseLong(username.split("-")[1]);
			}
			Dipendente d = t.selectById(id);
			// The password must match exactly; a missing employee or a null stored password
			// returns false and writes nothing.
			if(d!=null && d.getPasswordMobile()!=null && d.getPasswordMobile().equals(password)){
				// Unlike checkLocalUsernameCliente, the name saved here is the employee's full
				// name. The password key follows the remember checkbox in the same way.
				String nome = d.getCognomeNome();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("username", username);
				editor.putString("nome", nome);
				editor.putString("pwdSync", password);
				if(ricorda) {
					editor.putString("password", password);
					editor.putBoolean("ricorda", true);
				}
				else
					editor.putBoolean("ricorda", false);
				editor.commit();
				return true;
			}
			return false;
		}



		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Also runs after the paths that already dismissed the dialog in doInBackground.
			progressDialog.dismiss();
		}

	}
	@Override
	public void onProviderInstalled() {
	}


	@Override
	public void onProviderInstallFailed(int i, Intent intent) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		// A resolvable error shows the Play services dialog with request code 55. Cancelling that
		// dialog, or any error the user cannot resolve, ends in onProviderInstallerNotAvailable,
		// which does nothing.
		if (availability.isUserResolvableError(i)) {
			availability.showErrorDialogFragment(
					this,
					i,
					55,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onProviderInstallerNotAvailable();
						}
					});
		} else {
			onProviderInstallerNotAvailable();
		}
	}
	private void onProviderInstallerNotAvailable() {
	}

	/**
	 * indica se l'app è visualizzata in landscape
	 * @return
	 */
	public boolean isLandscape() {
		// A square screen counts as portrait, because the width must be strictly greater than the
		// height.
		return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;
	}


}
