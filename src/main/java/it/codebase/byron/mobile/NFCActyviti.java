/*
 * Handles an NFC tag the activity was started with and stamps the current read time onto it as a
 * text record. The tag's hardware id is then turned into an uppercase hex string, which is looked
 * up as a DotazioneBeneClienteSito. If one is found, the site and client are resolved and
 * VistaActivity is opened with them; otherwise a toast is shown, and either way the activity
 * finishes at once. The per-user database name is set from preferences before any lookup. Static
 * helpers build and parse NDEF text records, and foreground dispatch is switched on in onResume
 * and off in onPause.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NFCActyviti extends Activity {
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;
	private DBClienti db;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// Must run before any DB helper is built; the stored username is lowercased and is empty
		// when missing.
		OpenHelper.setDatabeseName(pref.getString("username", "").toLowerCase());

		try {
			Log.e("DEBUG,,,,,,,,,,,,,,,,ssss", "DEBUG,,,,,,,,,,,,,,,,,, ssss");

			// SINGLE_TOP lets foreground dispatch hand later tags to this instance through
			// onNewIntent, which only calls super.
			pendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			IntentFilter ndefDetected = new IntentFilter (NfcAdapter.ACTION_TECH_DISCOVERED);
			intentFiltersArray = new IntentFilter[] {ndefDetected};

			// Only tags that expose the Ndef technology match the dispatch filter.
			techListsArray = new String[][] { new String[] { Ndef.class.getName() } };
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

			Intent intent = getIntent();
			tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			// scrivi catches its own write errors, so the id lookup below still runs when writing
			// fails.
			scrivi(tagFromIntent);
			// Two hex digits per id byte, e.g. bytes 0x04, 0xA1 give "04A1".
			String scannata = ByteArrayToHexString(tagFromIntent.getId());
			DotazioneBeneClienteSito dot = new DbDotazioneBeneClienteSito(getApplicationContext()).selectByNFC(scannata);

			if(dot != null)
			{
				startFromarcode(dot);
			}else if(dot == null)
			{
				Toast.makeText(this, "NFC non assegnato", Toast.LENGTH_LONG).show();
			}
			finish();
		}catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	NfcAdapter mNfcAdapter;
	Tag tagFromIntent;
	@Override
	protected void onResume(){
		super.onResume();
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Masks each byte to 0..255, then emits the high nibble and the low nibble as digits from the
	 * table. For 0xA1 (161) that gives 10 → "A" and 1 → "1"; an empty array gives "".
	 */
	public static String ByteArrayToHexString(byte [] inarray) {
		int i, j, in;
		String [] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
		String out= "";

		for(j = 0 ; j < inarray.length ; ++j) 
		{
			in = (int) inarray[j] & 0xff;
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}
		return out;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Builds a Text record payload as one status byte holding the language code length, then the
	 * language bytes, then the text bytes. For "it" this is payload[0]=2, bytes 1–2 "it" and the
	 * text from index 3; the status byte's high bit stays 0, which estraiTesto reads as UTF-8.
	 */
	public static NdefRecord createRecord(String modifica) {
		NdefRecord n = null;
		try {
			String text = modifica;
			byte[] textBytes = text.getBytes();
			String langCode = "it";
			byte[] langBytes = langCode.getBytes("UTF-8");
			int langLength = langBytes.length;
			int textLength = textBytes.length;
			byte[] payload = new byte[1 + langLength + textLength];
			payload[0] = (byte) langLength;
			System.arraycopy(langBytes, 0, payload, 1, langLength);
			System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);
			n = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,NdefRecord.RTD_TEXT, new byte[0], payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * "Ultima_Lettura_:_" followed by the current time as dd/MM/yyyy HH:mm in the Italian locale.
	 */
	public static String getText(){
		String text = "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN);
		Date d = new Date();
		text = "Ultima_Lettura_:_"+sdf.format(d);
		return text;
	}

	/**
	 * Replaces the tag's NDEF content with a single record holding getText; connect, write and
	 * close run in order, and any exception is printed and swallowed.
	 */
	public static void scrivi(Tag tag){

		Ndef ndef = null;
		try {
			String testo = getText();
			NdefRecord[] records = { createRecord(testo)};//TESTO SCRITTO SULLA SCHEDA
			NdefMessage  message = new NdefMessage(records);

			// Get an instance of Ndef for the tag.
			ndef = Ndef.get(tag);
			// Enable I/O
			ndef.connect();
			// Write the message
			ndef.writeNdefMessage(message);
			// Close the connection
			ndef.close();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ndef != null) {
				try { ndef.close(); } catch (Exception ignored) { }
			}
		}

	}
	/**
	 * A null tag returns null; with several records only the text of the last one is kept, and
	 * errors leave whatever was read so far.
	 */
	public static String readTag(Tag tag){
		if(tag==null){
			return null;
		}
		String result = null;
		Ndef ndef = null;
		try {
			ndef =  Ndef.get(tag);
			ndef.connect();
			//RECUPERARE UN MESSAGGIO
			NdefMessage m = ndef.getNdefMessage();
			for(NdefRecord rec: m.getRecords())
			{
				result = estraiTesto(rec);//LETTURA PAYLOAD
			}
			
			ndef.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ndef != null) {
				try { ndef.close(); } catch (Exception ignored) { }
			}
		}
		return result;

	}
	/**
	 * Estraggo il testo dal Payload 
	 */
	public static String estraiTesto(NdefRecord rec)
	{
		byte[] payload = rec.getPayload();
		// the encoding of the payload is in the 7th bit of the status byte
		String charset = ((payload[0] & 0x80)==0)? "UTF-8" : "UTF-16";// quando è 0 codifico in utf8
		int langCodeLength = payload[0] & 0x3F;
		String langCode = "";
		try {
			// testo dopo il byte di stato e il codice della lingua
			langCode = new String(payload,langCodeLength+1,payload.length - langCodeLength-1,charset);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			langCode = null;
		}
		return langCode;
	}

	/**
	 * Looks up the site from dot's site id, then the client from the site's client id. When
	 * permessiPosizioneConcessi returns false it returns without opening the view. Otherwise it
	 * passes the client id, site, site id and dot as extras.
	 */
	private void startFromarcode(DotazioneBeneClienteSito dot) {
		if(dot!=null)
		{
			db = new DBClienti(getApplicationContext());
			Sito sito = new DbSiti(getApplicationContext()).selectById(dot.getSitoId());
			ClienteFornitore cliente = db.selectById(sito.getClienteId());

			if(!PermessiUtil.permessiPosizioneConcessi(this))
			{
				return;
			}
			Intent i = new Intent(getApplicationContext(), VistaActivity.class);
			i.putExtra("selezionato", cliente.getId());
			i.putExtra("sito", sito);
			i.putExtra("sitoId", sito.getId());
			i.putExtra("attrezzatura", dot);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Toast.makeText(this, getText(), Toast.LENGTH_LONG).show();
			startActivity(i);
			finish();
		}else
		{
			Toast.makeText(this, "TAG non riconosciuto", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
