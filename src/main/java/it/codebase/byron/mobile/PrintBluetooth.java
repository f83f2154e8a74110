/*
 * Prints a visit report over Bluetooth in one of three layouts, picked by a code: 1 lists the
 * site's services, 2 lists equipment per sector with this visit's maintenance entries, and 3 lists
 * equipment moved in this visit with its non-regular entries. Each public trigger starts a worker
 * thread, reloads the per-line pause from settings and picks a printer path by the device name.
 * Names with "MPT-III" stream formatted lines through CodebasePrinterSdk, and fall back to raw
 * bytes through the shared WorkService thread when connecting fails. "MTP-3" or "MTP-2" build one
 * text ticket and hand it to a Label over two chained threads, and any other name builds a CPCL
 * label file sent over a Zebra connection. The streaming builders share the iObjectCode handle and
 * the sleep field with sendString, and they must run between CON_PageStart and their own
 * CON_PageEnd. The CPCL builders must write TEST.LBL before sendFile sends it.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.Label;
import com.lvrenyang.myprinter.WorkService;
import com.lvrenyang.myprinter.WorkThread;
import com.lvrenyang.utils.DataUtils;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

import it.codebase.byron.mobile.attrezzature.AttrezzatureHomeActivity;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.printlib.CodebasePrinterSdk;
import it.codebase.byron.mobile.printlib.Prints;
import it.codebase.byron.mobile.util.SettingsHelper;
import it.codebase.byron.mobile.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import org.apache.commons.io.FileUtils;

import garnoVex.PrintLib.printLibException;

public class PrintBluetooth extends ConnectionScreen {

	/**
	 * Alignment codes passed to ASCII_AlignType by the two sendString overloads: left for body
	 * lines, center for header lines when the caller asks for it.
	 */
	public static final int AT_LEFT = 0;
	public static final int AT_CENTER = 1;
	public static final int AT_RIGHT = 2;
	
	String adress_rosko;
	/**
	 * Shows and dismisses the loading dialog and posts error dialogs to the GUI thread from the
	 * worker threads that do the printing.
	 */
	private UIHelper helper = new UIHelper(this);
	private DBAzienda dbAzienda;
	private DbServizi servizoDB;
	private DbSettori settoriDB;
	private DBManutenzioni dbManutenzioni;
	private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
	private DbDotazioneServiziClienteSito dbDotazioneServiziClienteSito;
	/**
	 * Gates the sendFileContents call in sendFile. createFile2 sets it to true again before its
	 * sector loop, and nothing in this class sets it to false.
	 */
	private boolean print = true;
	/**
	 * Print-library instance used by the MPT-III path. sendFileMPTIII initialises it with
	 * CON_LnitPrintLib before each connect and frees it with CON_FreePrintLib in its finally
	 * block, so every job starts from a fresh library state.
	 */
	private CodebasePrinterSdk mobileprint = null;
	/**
	 * Day/month/year and hour:minute formats applied to the same visit date, giving the report's
	 * separate date line and start-time line.
	 */
	SimpleDateFormat  df = new SimpleDateFormat("dd/MM/yyyy") ;
	SimpleDateFormat  df1 = new SimpleDateFormat("HH:mm");
	/**
	 * Connection handle returned by CON_ConnectDevice. sendString and the createFileMPT builders
	 * pass it to every library call. It is reset to null at the start of each MPT-III job, so the
	 * finally block closes a connection only when the connect in that job succeeded.
	 */
	Integer iObjectCode = null;
	
	/**
	 * Ticket size handed to Prints.PrintTicket by TaskPrint on the MTP path. The width matches the
	 * 576-dot page width that sendFileMPTIII passes to CON_PageStart.
	 */
	private int nPrintWidth = 576;
	private int nPrintHeight = 300;
	
	/**
	 * Pause in milliseconds after each line sent through the one-argument sendString. 24 applies
	 * only until setSleepigTime runs, and each print trigger calls that method before printing.
	 */
	private Integer sleep=24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// stampaVisita, stampaVisitaCompleta and visita are members of ConnectionScreen used right
		// after this call.
		super.onCreate(savedInstanceState);

		// Relabels the two inherited buttons with this screen's localized print captions.
		stampaVisita.setText(getResources().getString(R.string.stampa_visita));
		stampaVisitaCompleta.setText(getResources().getString(R.string.stampa_visita_compl));

		// The database helpers are built once here and reused by every builder. Some builders also
		// create their own local helpers for tables they read.
		dbAzienda = new DBAzienda(this);
		servizoDB = new DbServizi(this);
		settoriDB = new DbSettori(this);
		dbManutenzioni = new DBManutenzioni(this);
		dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this);
		// create printer instance
		mobileprint = new CodebasePrinterSdk();
		
		dbDotazioneServiziClienteSito = new DbDotazioneServiziClienteSito(this);
		// Fills the visit's service assignments from the database only when the in-memory list is
		// empty, so a list that is already loaded is kept and its rows aren't added a second time.
		if (visita.getDotazioneServizioClienteSito().isEmpty())
			visita.getDotazioneServizioClienteSito().addAll(dbDotazioneServiziClienteSito.selectByVisitaId(visita.getId()));

        // Keeps the current orientation while printing, since the work runs on background threads
        // that hold a reference to this activity.
        UIHelper.lockScreenOrientation(this);
		
		
	}

	/**
	 * Layout 1 trigger. All Bluetooth I/O, database reads and sleeps run on a new thread, so the
	 * UI thread is not blocked for the length of the print.
	 */
	@Override
	public void stampaVisita() {
		
		new Thread(new Runnable() {
			public void run() {
				// The thread needs its own Looper because mp4 creates a Handler on it.
				Looper.prepare();
				
				// Reloaded on every job, so a change to the setting takes effect on the next print
				// without reopening the screen.
				setSleepigTime();
				
					// The test order matters: "MPT-III" is checked first. "MTP-3" and "MTP-2"
					// share the same text path, and any other name, including a null name, uses
					// the Zebra CPCL path.
					if (getNameText() != null && getNameText().contains("MPT-III")) {
						sendFileMPTIII(1);
					} else if (getNameText() != null && getNameText().contains("MTP-3")) {
						sendFileMTP3(1);
					} else if (getNameText() != null && getNameText().contains("MTP-2")) {
						sendFileMTP3(1);
					} else {
						sendFile(1);
					}
					// quit() runs before loop(), so loop() returns at once and the thread ends.
					// The Looper exists so that the Handler created in mp4 has a Looper on this
					// thread.
					Looper.myLooper().quit();
				
				Looper.loop();
				Looper.myLooper().quit();
			}
		}).start();
		
	
	
	}

	/**
	 * Layout 2 trigger. It uses the same threading and device dispatch as stampaVisita, with code
	 * 2.
	 */
	@Override
	public void stampaVisitaCompleta() {
		
		new Thread(new Runnable() {
			public void run() {
				// Needed for the same reason as in stampaVisita: mp4 may create a Handler on this
				// thread.
				Looper.prepare();
				
				setSleepigTime();
				
					// The dispatch is the same as in stampaVisita, with code 2 passed to each
					// path.
					if (getNameText() != null && getNameText().contains("MPT-III")) {
						sendFileMPTIII(2);
					} else if (getNameText() != null && getNameText().contains("MTP-3")) {
						sendFileMTP3(2);
					} else if (getNameText() != null && getNameText().contains("MTP-2")) {
						sendFileMTP3(2);
					} else {
						sendFile(2);
					}
					// As in stampaVisita, loop() returns at once because quit() has already run.
					Looper.myLooper().quit();
				
				Looper.loop();
				Looper.myLooper().quit();
			}
		}).start();
		
		
	}

	/**
	 * Layout 3 trigger for non-regular equipment. It uses the same threading and dispatch as the
	 * other two triggers, with code 3.
	 */
	@Override
	public void stampaDotNonRegoalari() {
		
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				
				setSleepigTime();
				
				// The dispatch is the same as in the other triggers, with code 3.
				if (getNameText() != null && getNameText().contains("MPT-III")) {
					sendFileMPTIII(3);
				} else if (getNameText() != null && getNameText().contains("MTP-3")) {
					sendFileMTP3(3);
				} else if (getNameText() != null && getNameText().contains("MTP-2")) {
					sendFileMTP3(3);
				} else {
					sendFile(3);
				}
				Looper.myLooper().quit();
				
				Looper.loop();
				Looper.myLooper().quit();
			}
		}).start();
		
	
	}

	/**
	 * Reads the pause from the stored settings as a decimal integer. For example, a stored "50"
	 * gives a 50 ms pause per streamed line.
	 */
	private void setSleepigTime() {
		try{
			// Any failure, such as a non-numeric or null setting, is caught below and falls back
			// to 32 ms. This fallback differs from the field's initial 24.
			sleep=Integer.parseInt(SettingsHelper.getPrintingTime(PrintBluetooth.this));
		}catch(Exception ex){
			ex.printStackTrace();
			sleep=32;
		}
		
		Log.d("SleepigTime", "SleepigTime: "+sleep);
	}

	/**
	 * MTP-3/MTP-2 path. It builds the whole ticket as one string and hands it to the Label print
	 * routine on separate threads.
	 */
	private void sendFileMTP3(int codice_stampa) {
		try {
			Label label = new Label();
			BTPrinting bt = new BTPrinting();
			// Binds the label to the BTPrinting transport. TaskOpen later opens that transport and
			// TaskPrint prints through the label.
			label.Set(bt);
			// the MAC address is the first 17 characters
			String address = getMacAddressText().substring(0, 17);
			String stampa = "";
			// The text builders read visita.getAzienda(), so the company must be loaded before the
			// switch.
			visita.setAzienda(dbAzienda.selectAzienda());
			
			
			// A code outside 1 to 3 leaves stampa empty, and only the trailing blank lines are
			// sent.
			switch (codice_stampa) {
			case 1:
				 stampa = createFileMTP3III_uno();
				break;
				case 2:
					 stampa = createFileMTP3III_due();
					break;
				case 3:
					 stampa = createFileMTP3III_tre();
					break;
			}
			
			// Four extra newlines feed paper past the last printed line.
			stampa = stampa +"\n\n\n\n";
			
			 Log.e("DEBUG", "STRING " + stampa.length());

			// This method returns before anything is printed. TaskOpen opens the connection and
			// then starts TaskPrint, which reports the result with a Toast.
			new Thread(new TaskOpen(bt, address, this, label, stampa)).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MPT-III path. The normal route streams the layout line by line through the print library.
	 * When connect throws, it builds a plain text version and sends it through mp4 instead.
	 */
	private void sendFileMPTIII(int codice_stampa) {
		
		try {
			iObjectCode = null;
			// create print prepare
			mobileprint.CON_LnitPrintLib();
			try {
				// connect by bluetooth name or address
				iObjectCode = mobileprint.CON_ConnectDevice(getMacAddressFieldText());
			} catch (Exception e) {
				e.printStackTrace();
				// connection failed: print through the ESC/POS work thread instead
				visita.setAzienda(dbAzienda.selectAzienda());
				switch (codice_stampa) {
				case 1:
					mp4(getMacAddressFieldText(), createFileMPT3III_uno());
					break;
					case 2:
						mp4(getMacAddressFieldText(), createFileMPT3III_due());
					break;
					case 3:
					mp4(getMacAddressFieldText(), createFileMPT3III_tre());
					break;
				}
				// The saved value comes from getMacAddressText, while the connection used
				// getMacAddressFieldText.
				SettingsHelper.saveBluetoothAddress(PrintBluetooth.this, getMacAddressText());
				// The finally block below still runs after this return. It frees the library.
				return;
			}

			// Shown only after a successful connect. The finally block dismisses it on every exit.
			helper.showLoadingDialog(getResources().getString(R.string.stampa_in_corso) + " (" + getMacAddressFieldText() + ") ...");

			// create page start: page width in dots, line height
			if (mobileprint.CON_PageStart(iObjectCode, 576, 10) && mobileprint.ASCII_QueryPrinterStatus(iObjectCode)) {

					Log.d("printer", "visita id " + visita.getId());
					// The builders print company lines from visita.getAzienda(), so it is loaded
					// after the page has started and before any builder runs.
					visita.setAzienda(dbAzienda.selectAzienda());
					// Each builder ends its page with CON_PageEnd. A code outside 1 to 3 sends
					// nothing, and that page is not ended here.
					switch (codice_stampa) {
					case 1:
						
						createFileMPT1();
						break;
						case 2:
						createFileMPT2();
						break;
					case 3:
						createFileMPT3();
						break;
					}

					// The address is stored only after a builder finished without throwing, so a
					// failed print does not replace the saved address.
					SettingsHelper.saveBluetoothAddress(PrintBluetooth.this, getMacAddressText());
			} else {
					// The Toast is posted to the UI thread, because the calling thread's Looper is quit.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PrintBluetooth.this, "Printer status error", Toast.LENGTH_LONG).show();
						}
					});
			}

		} catch (printLibException e) {
			helper.showErrorDialogOnGuiThread(e.GetMessage());
			e.printStackTrace();
		} finally {
			try {
				// A non-null handle means the connect in this job succeeded, because the field was
				// cleared at the start.
				if (iObjectCode != null)
					// disconnect printer
					mobileprint.CON_CloseConnect(iObjectCode);
				// close printer instance
				mobileprint.CON_FreePrintLib();
			} catch (printLibException e) {
				helper.showErrorDialogOnGuiThread(e.GetMessage());
				e.printStackTrace();
			}
			helper.dismissLoadingDialog();
		}
	}

	/**
	 * Streams layout 1: the company header, client and site, intro text, one line per service of
	 * the visit, date, start time, then the operator and client signature blocks.
	 */
	private void createFileMPT1() throws printLibException {

		// Resets the printer's formatting before the header. Each sendString sets bold and
		// alignment again for its own line.
		mobileprint.ASCII_Reset(iObjectCode);

		// The three-argument overload prints bold, centered header lines without the per-line
		// pause. Body lines use the one-argument overload, which pauses for sleep milliseconds
		// after each line.
		sendString(visita.getAzienda().getRagione_sociale(), true, true);
		sendString(visita.getAzienda().getIndirizzo(), true, true);
		sendString(" ___________________________________________", false, true);

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale(), false, true);
		sendString(getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione(), false, true);
		sendString(visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta(), false, true);

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.textP1) + "\n" + getResources().getString(R.string.textP2) + "\n" + getResources().getString(R.string.textP3)
				+ ":");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);

		if (visita.getSito() != null) {
			for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
				// Each assigned service is looked up by id to get its printable description. The
				// list was filled in onCreate when it was empty.
				Servizio servizio = servizoDB.selectById(d.getServizioId());
				sendString("  - " + servizio.getDescrizione());
			}
		}
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.data) + " " + df.format(visita.getData()));
		sendString(getResources().getString(R.string.inizio) + " " + df1.format(visita.getData()));

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.firma_operatore));
		sendString("___________________________________________");
		sendString("(" + visita.getOperatore() + ")");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.firma_cliente));
		sendString("___________________________________________");
		sendString("(" + visita.getClienteFornitore().getRagione_sociale() + ")");
		// Three line feeds so the signature block clears the tear bar.
		mobileprint.ASCII_PrintCRLF(iObjectCode, 3);

		// Resets formatting again before CON_PageEnd closes the page that sendFileMPTIII opened
		// with CON_PageStart.
		mobileprint.ASCII_Reset(iObjectCode);
		mobileprint.CON_PageEnd(iObjectCode);

	}
	
	/**
	 * Streams layout 2: the same header and client block as layout 1, then each sector of the site
	 * with its equipment and the maintenance records entered in this visit.
	 */
	private void createFileMPT2() throws printLibException {

		mobileprint.ASCII_Reset(iObjectCode);

		sendString(visita.getAzienda().getRagione_sociale(), true, true);
		sendString(visita.getAzienda().getIndirizzo(), true, true);
		sendString(" ___________________________________________", false, true);

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale(), false, true);
		sendString(getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione(), false, true);
		sendString(visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta(), false, true);

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.textP1) + "\n" + getResources().getString(R.string.textP2) + "\n" + getResources().getString(R.string.textP3)
				+ ":");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);

		// A local equipment helper is created per call; the other helpers are the fields set in
		// onCreate.
		DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);
		for (Settore settore : settoriDB.selectBySitoId(visita.getSito().getId())) {
			sendString(getResources().getString(R.string.settore) + ": " + settore.getDescrizione());
			LinkedList<DotazioneBeneClienteSito> dotazioni = null;
			// A sector whose description equals the localized "tutti" string, ignoring case, lists
			// the site's equipment that has no sector. Any other sector lists its own equipment.
			// The two tests are complementary, so dotazioni is assigned by one of them.
			if (!settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
				dotazioni = dbDotazioneBeneClienteSito.selectBySettoreId(settore.getId());
			else if (settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
				dotazioni = dbDotazioneBeneClienteSito.selectBySitoIdSettNull(visita.getSito().getId());

			for (DotazioneBeneClienteSito dotazione : dotazioni) {
				// Skips equipment removed strictly before the visit date. Equipment removed on the
				// visit date or later, or never removed, is printed.
				if (dotazione.getData_rimozione() != null && dotazione.getData_rimozione().before(visita.getData()))
					continue;
				// Only the maintenance records tied to both this piece and this visit are listed
				// under it.
				LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(dotazione.getId(), visita.getId());
				Attrezzatura attr = attrezzaturaDB.selectById(dotazione.getAttrezzaturaId());
				// When the piece has a floor-plan number, it is appended in parentheses right
				// after the description, for example "X" with number 12 prints as "X(12)".
				sendString(getResources().getString(R.string.disp) + ": " + attr.getDescrizione() + (dotazione.getNumero_in_pianta() != null ? ("(" + dotazione.getNumero_in_pianta() + ")") : ""));
				// Every piece that was not removed is printed, including pieces with no records in
				// this visit. createFile2 instead skips pieces without records.
				for (Manutenzione m : manutenzioni) {
					// A new AttrezzatureHomeActivity object is created only to call
					// getDescrizione, which formats one maintenance record as text.
					String describe = new AttrezzatureHomeActivity().getDescrizione(m).toString();
					sendString("  - " + describe);
				}
			}
		}
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.data) + " " + df.format(visita.getData()));
		sendString(getResources().getString(R.string.inizio) + " " + df1.format(visita.getData()));

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.firma_operatore));
		sendString("___________________________________________");
		sendString("(" + visita.getOperatore() + ")");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.firma_cliente));
		sendString("___________________________________________");
		sendString("(" + visita.getClienteFornitore().getRagione_sociale() + ")");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 3);

		mobileprint.ASCII_Reset(iObjectCode);
		mobileprint.CON_PageEnd(iObjectCode);

	}

	/**
	 * Streams layout 3: the header and client block, the textP4 intro, then each piece of
	 * equipment moved in this visit with its non-regular maintenance records.
	 */
	private void createFileMPT3() throws printLibException {
		mobileprint.ASCII_Reset(iObjectCode);

		sendString(visita.getAzienda().getRagione_sociale(), true, true);
		sendString(visita.getAzienda().getIndirizzo(), true, true);
		sendString(" ___________________________________________", false, true);

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale(), false, true);
		sendString(getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione(), false, true);
		sendString(visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta(), false, true);

		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		sendString(getResources().getString(R.string.textP4) + ":");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);

		if (visita.getSito() != null) {
			DbDotazioneBeneClienteSito dbDotazioniBeni = new DbDotazioneBeneClienteSito(this);

			DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);
			DbSettori settoriDb = new DbSettori(this);
			// selectDistinctMovimentate takes the site id and the visit id and returns the pieces
			// this report lists.
			LinkedList<DotazioneBeneClienteSito> beni = dbDotazioniBeni.selectDistinctMovimentate(visita.getSito().getId(), visita.getId());
			DBAzienda aziendaDB = new DBAzienda(this);
			for (DotazioneBeneClienteSito bene : beni) {
				Attrezzatura atrr = attrezzaturaDB.selectById(bene.getAttrezzaturaId());
				Settore sett = null;
				if (bene.getSettoreId() != null)
					sett = settoriDb.selectById(bene.getSettoreId());
				// Builds "description, sector, number": the sector is added when it and its
				// description exist, and the number when present. For example "A", sector "B" and
				// number 7 give "A, B, 7" followed by a newline.
				String bene_string = atrr.getDescrizione();
				if (sett != null && sett.getDescrizione() != null)
					bene_string = bene_string + ", " + sett.getDescrizione();
				if (bene != null && bene.getNumero_in_pianta() != null)
					bene_string = bene_string + ", " + bene.getNumero_in_pianta() + "\n";

				sendString(bene_string);

				for (Manutenzione m : dbManutenzioni.selectByDotazioneId(bene.getId(), visita.getId())) {
					// Only records that DotazioniNonRegolari.getNonRegolare flags are printed. A
					// moved piece with no flagged records still prints its own line.
					if (DotazioniNonRegolari.getNonRegolare(m)) {
						// This call passes a DBAzienda helper, unlike layout 2, which calls
						// getDescrizione with the record alone.
						sendString(" - " + new AttrezzatureHomeActivity().getDescrizione(m, aziendaDB) + "\n");
					}
				}
			
			// Sits inside the equipment loop, so each piece is followed by a blank line.
			mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
			}
		}

		mobileprint.ASCII_PrintCRLF(iObjectCode, 3);

		mobileprint.ASCII_Reset(iObjectCode);
		mobileprint.CON_PageEnd(iObjectCode);

	}

	/**
	 * Body-line sender. It resets the style to plain and left-aligned with line spacing 20 and
	 * sends the text as UTF-8 with one CRLF. It then sleeps for the sleep field's value, so a
	 * report of 40 body lines at 32 ms adds about 1.3 s.
	 */
	private void sendString(String value) throws printLibException {
		mobileprint.ASCII_FormatString(iObjectCode, false,false, false, false, false);
		mobileprint.ASCII_AlignType(iObjectCode, AT_LEFT);
		mobileprint.ASCII_SetLineSpace(iObjectCode, 20);
		mobileprint.ASCII_SendString(iObjectCode, value, "UTF-8");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		
		
		try {
			// An interruption only cuts this one pause short and is logged; the print goes on.
			Thread.sleep(sleep);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Header-line sender with optional bold and centering. Unlike the one-argument overload it
	 * does not pause after the line.
	 */
	private void sendString(String value, boolean bold, boolean center) throws printLibException {
		mobileprint.ASCII_FormatString(iObjectCode, bold, false, false, false, false);
		mobileprint.ASCII_AlignType(iObjectCode, center ? AT_CENTER : AT_LEFT);
		mobileprint.ASCII_SetLineSpace(iObjectCode, 20);
		// Java charset names are case-insensitive, so "utf-8" here and "UTF-8" above select the
		// same encoding.
		mobileprint.ASCII_SendString(iObjectCode, value, "utf-8");
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
	}

	/**
	 * Zebra path. It opens a Bluetooth connection to the address in the field, builds the CPCL
	 * label into the app's private file TEST.LBL and sends that file's contents.
	 */
	private void sendFile(int CODICEPRINTFILE) {

		// The connection object is created outside the try so the finally block can close it on
		// every path. The physical link opens only inside the try.
		ZebraPrinterConnection thePrinterConn = new BluetoothPrinterConnection(getMacAddressFieldText());

		try {

			helper.showLoadingDialog(getResources().getString(R.string.stampa_in_corso) + " (" + getMacAddressFieldText() + ") ...");
			// Open the connection - physical connection is established here.
			thePrinterConn.open();

			// Sets the inherited printer field, which createFile1, createFile2 and createFile3
			// call through, so it must be assigned before the switch.
			printer = ZebraPrinterFactory.getInstance(thePrinterConn);
			
			// Each case overwrites TEST.LBL, and the send below reads that same path, so the
			// builder must finish before the send. A code outside 1 to 3 writes nothing.
			switch (CODICEPRINTFILE) {
			case 1:
				createFile1("TEST.LBL");
				break;
				case 2:
					createFile2("TEST.LBL");
				break;
			case 3:
				createFile3("TEST.LBL");
			
				
				break;
			}

			File filepath = getFileStreamPath("TEST.LBL");
			if (print) {
				printer.getFileUtil().sendFileContents(filepath.getAbsolutePath());
			}

			// Unlike the MPT-III and MTP paths, this route stores the address from
			// getMacAddressFieldText, and only after the file was sent without an exception.
			SettingsHelper.saveBluetoothAddress(PrintBluetooth.this, getMacAddressFieldText());

		} catch (ZebraPrinterConnectionException e) {
			helper.showErrorDialogOnGuiThread(e.getMessage());
		} catch (ZebraPrinterLanguageUnknownException e) {
			helper.showErrorDialogOnGuiThread(e.getMessage());
		} catch (IOException e) {
			helper.showErrorDialogOnGuiThread(e.getMessage());
		} finally {
			// Close the connection to release resources.
			try {
				// A failure while closing is ignored, so the loading dialog below is still
				// dismissed.
				thePrinterConn.close();
			} catch (ZebraPrinterConnectionException e) {
			}
			helper.dismissLoadingDialog();
		}
	}

	/**
	 * Builds the layout 1 CPCL label. T lines are text commands (font 0, size 3, x, then y in
	 * dots) placed at the running y value riga, 27 dots per line. The "! 2 200 200 height 1"
	 * header is prepended at the end, once the total height is known.
	 */
	private void createFile1(String filename) throws IOException {

		// The queried language is not used. The label format below is fixed to CPCL.
		printer.getPrinterControlLanguage();
		// the label is always built as CPCL
		PrinterLanguage pl = PrinterLanguage.CPCL;

		byte[] configLabel = null;
		if (pl == PrinterLanguage.ZPL) {
			configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
		} else if (pl == PrinterLanguage.CPCL) {
			Log.d("printer", "visita id " + visita.getId());
			visita.setAzienda(dbAzienda.selectAzienda());

			String s = "T 0 3 2 34 " + visita.getAzienda().getRagione_sociale() + "\r\n" + "T 0 3 2 61 " + visita.getAzienda().getIndirizzo() +
					"\r\n" + "T 0 3 2 88 " + visita.getAzienda().getTelefono() + "\r\n";
			System.out.println(s);

			// word wrap
			int riga = 7;
			// Each field is wrapped at 32 characters. The first piece gets a "  - " prefix and
			// continuation pieces get four spaces, so wrapped text lines up under the first line.
			String ragione_sociale = setWordWrap(visita.getAzienda().getRagione_sociale(), 32);
			String[] split = ragione_sociale.split("\r\n");

			// PAGE-WIDTH is in dots. The label's header line is added in front of this text only
			// at the end, once the final height is known.
			String cpclConfigLabel = "PAGE-WIDTH 580\r\nON-FEED IGNORE\r\n;//{{BEGIN-BT\r\n";

			int l = 0;
			for (String ragioneSo : split) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + ragioneSo + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + ragioneSo + "\r\n";
				l++;
			}

			// word wrap
			String indirizzo = setWordWrap(visita.getAzienda().getIndirizzo(), 32);
			String[] split2 = indirizzo.split("\r\n");
			l = 0;
			for (String indiri : split2) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + indiri + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + indiri + "\r\n";
				l++;
			}

			// The phone line sits one step below the address. Then 30 dots more gives the y of the
			// horizontal rule drawn from x 10 to x 570 with thickness 3.
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 2 " + riga + " " + visita.getAzienda().getTelefono() + "\r\n";
			riga = riga + 30;
			cpclConfigLabel += ";//{{END-BT\r\n" +

			"LINE 10 " + riga + " 570 " + riga + " 3\r\n" + ";//{{BEGIN-BT\r\n";
			// Resets riga to a fixed 106 rather than continuing from the rule. With a one-line
			// name and address the rule sits at 118, and the client line that follows prints at
			// 133.
			riga = 106;
			
			// word wrap
			String spettle = setWordWrap(getResources().getString(R.string.spettle)
					+ " " + visita.getClienteFornitore().getRagione_sociale(), 32);
			String[] split4 = spettle.split("\r\n");
			l = 0;
			for (String spetl : split4) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + spetl + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + spetl + "\r\n";
				l++;
			}

			// word wrap
			String sito = setWordWrap(getResources().getString(R.string.sito)
					+ " " + visita.getSito().getDescrizione(), 32);
			String[] split5 = sito.split("\r\n");
			l = 0;
			for (String sit : split5) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + sit + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + sit + "\r\n";
				l++;
			}

			// word wrap
			String indirizzoSito = setWordWrap(visita.getSito().getIndirizzo()
					+ " " + visita.getSito().getCitta(), 32);
			String[] split6 = indirizzoSito.split("\r\n");
			l = 0;

			for (String indSito : split6) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + indSito + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + indSito + "\r\n";
				l++;
			}

			// Leaves a 100-dot gap before the visit notes. setWordWrap needs non-null text, so the
			// notes must be set for this layout.
			riga = riga + 100;

			// word wrap
			String note = setWordWrap(visita.getNote(), 32);
			String[] splitNote = note.split("\r\n");
			l = 0;

			for (String nota : splitNote) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + nota + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + nota + "\r\n";
				l++;
			}

			// These three lines follow the notes, 27 dots apart, starting from the running riga.
			cpclConfigLabel += "\r\n" + "T 0 3 5 " + (riga + 27) + " " + getResources().getString(R.string.textP1) + "\r\n"
					+ "T 0 3 5 " + (riga + 54) + " " + getResources().getString(R.string.textP2) + "\r\n" + "T 0 3 5 " + (riga + 81) + " "
					+ getResources().getString(R.string.textP3) + "\r\n";
			// The service list starts 110 dots below the textP3 line. Each service line adds 27 from there.
			riga = riga + 81 + 110;
			if (visita.getSito() != null) {
				// Each service's description is wrapped and placed below the previous one. The
				// System.out line below only logs the service and its done flag; it does not
				// affect the label.
				for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
					Servizio servizio = servizoDB.selectById(d.getServizioId());

					// word wrap
					String serviz = setWordWrap(servizio.getDescrizione(), 32);
					String[] splitSer = serviz.split("\r\n");
					l = 0;
					for (String ser : splitSer) {
						riga = riga + 27;
						if (l == 0)
							cpclConfigLabel += "T 0 3 5 " + riga + "  - " + ser + "\r\n";
						else
							cpclConfigLabel += "T 0 3 5 " + riga + "    " + ser + "\r\n";
						l++;
					}
					System.out.println(servizio.getDescrizione() + " " + d.getSvolto());
				}
			}
			
			
			riga = riga + 70;
			// A fixed 70-dot gap separates the service list from the status line, and another 70
			// from the date line.
			cpclConfigLabel += "T 0 3 5 " + riga + " *********** Situazione Regolare. \r\n";
			
			riga = riga + 70;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.data) + " " + df.format(visita.getData()) + "\r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.inizio) + " " + df1.format(visita.getData()) + " \r\n";
			riga = riga + 70;
			cpclConfigLabel += "T 0 3 5 " + riga + " _________________________ \r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.firma_operatore) + "\r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " (" + visita.getOperatore() + ")" + "\r\n";
			riga = riga + 70;
			cpclConfigLabel += "T 0 3 5 " + riga + " _________________________ \r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.firma_cliente) + "\r\n";

			// word wrap
			String clie = setWordWrap(visita.getClienteFornitore().getRagione_sociale(), 32);
			String[] split8 = clie.split("\r\n");
			l = 0;
			for (String client : split8) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + client + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + client + "\r\n";
				l++;
			}
			riga = riga + 27;
			// The label height is the last used y plus 100 dots. For example, a last riga of 900
			// gives the header "! 2 200 200 1000 1": offset 2, 200 by 200 resolution, one copy.
			cpclConfigLabel = "! 2 200 200 " + (riga + 100) + " 1\r\n" + cpclConfigLabel;

			// PRINT ends the label. The bytes are written to the file with the platform default
			// charset of getBytes().
			cpclConfigLabel += ";//{{END-BT\r\n" + "PRINT\r\n";

			Log.d("printer", cpclConfigLabel);
			configLabel = cpclConfigLabel.getBytes();

		}
		// Writes the label into the app's private files directory under the given name. sendFile
		// reads the same path with getFileStreamPath.
		FileUtils.writeByteArrayToFile(getFileStreamPath(filename), configLabel);

	}
	
	
	/**
	 * Builds the layout 2 CPCL label: the same header and client block as layout 1, the services,
	 * then per-sector equipment blocks for this visit, notes, date and signatures.
	 */
	private void createFile2(String filename) throws IOException {

		printer.getPrinterControlLanguage();
		// the label is always built as CPCL
		PrinterLanguage pl = PrinterLanguage.CPCL;

		byte[] configLabel = null;
		if (pl == PrinterLanguage.ZPL) {
			configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
		} else if (pl == PrinterLanguage.CPCL) {
			Log.d("printer", "visita id " + visita.getId());
			visita.setAzienda(dbAzienda.selectAzienda());

			String s = "T 0 3 2 34 " + visita.getAzienda().getRagione_sociale() + "\r\n" +
					"T 0 3 2 61 " + visita.getAzienda().getIndirizzo() + "\r\n" +
					"T 0 3 2 88 " + visita.getAzienda().getTelefono() + "\r\n";
			System.out.println(s);

			// word wrap
			int riga = 7;
			String ragione_sociale = setWordWrap(visita.getAzienda().getRagione_sociale(), 32);
			String[] split = ragione_sociale.split("\r\n");

			String cpclConfigLabel = "PAGE-WIDTH 580\r\nON-FEED IGNORE\r\n;//{{BEGIN-BT\r\n";

			int l = 0;
			for (String ragioneSo : split) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + ragioneSo + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + ragioneSo + "\r\n";
				l++;
			}

			// word wrap
			String indirizzo = setWordWrap(visita.getAzienda().getIndirizzo(), 32);
			String[] split2 = indirizzo.split("\r\n");
			l = 0;
			for (String indiri : split2) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + indiri + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + indiri + "\r\n";
				l++;
			}

			riga = riga + 27;
			cpclConfigLabel += "T 0 3 2 " + riga + " " + visita.getAzienda().getTelefono() + "\r\n";
			riga = riga + 30;
			cpclConfigLabel += ";//{{END-BT\r\n" +

			"LINE 10 " + riga + " 570 " + riga + " 3\r\n" + ";//{{BEGIN-BT\r\n";
			riga = 106;
			
			// word wrap
			String spettle = setWordWrap(getResources().getString(R.string.spettle)
					+ " " + visita.getClienteFornitore().getRagione_sociale(), 32);
			String[] split4 = spettle.split("\r\n");
			l = 0;
			for (String spetl : split4) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + spetl + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + spetl + "\r\n";
				l++;
			}

			// word wrap
			String sito = setWordWrap(getResources().getString(R.string.sito)
					+ " " + visita.getSito().getDescrizione(), 32);
			String[] split5 = sito.split("\r\n");
			l = 0;
			for (String sit : split5) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + sit + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + sit + "\r\n";
				l++;
			}

			// word wrap
			String indirizzoSito = setWordWrap(visita.getSito().getIndirizzo()
					+ " " + visita.getSito().getCitta(), 32);
			String[] split6 = indirizzoSito.split("\r\n");
			l = 0;

			for (String indSito : split6) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + indSito + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + indSito + "\r\n";
				l++;
			}

			
			// Unlike layout 1, the intro lines sit at fixed y values 291, 318 and 345, whatever
			// riga reached above. The service list then starts from 355, so its first line prints
			// at 382.
			cpclConfigLabel += "\r\n" + "T 0 3 5 291 " + getResources().getString(R.string.textP1) + "\r\n"
					+ "T 0 3 5 318 " + getResources().getString(R.string.textP2) + "\r\n" + "T 0 3 5 345 "
					+ getResources().getString(R.string.textP3) + "\r\n";
			riga = 355;
			if (visita.getSito() != null) {
				for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
					Servizio servizio = servizoDB.selectById(d.getServizioId());

					// word wrap
					String serviz = setWordWrap(servizio.getDescrizione(), 32);
					String[] splitSer = serviz.split("\r\n");
					l = 0;
					for (String ser : splitSer) {
						riga = riga + 27;
						if (l == 0)
							cpclConfigLabel += "T 0 3 5 " + riga + "  - " + ser + "\r\n";
						else
							cpclConfigLabel += "T 0 3 5 " + riga + "    " + ser + "\r\n";
						l++;
					}
					System.out.println(servizio.getDescrizione() + " " + d.getSvolto());
				}
			}
			
			
			DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);
			// Re-enables the send gate in sendFile before the sector blocks are built.
			print=true;
			
			
			
			for (Settore settore : settoriDB.selectBySitoId(visita.getSito().getId())) {
				
			
				// Each sector's lines are collected in settoreLabel and appended to the label only
				// if that sector had at least one record. riga is advanced while building, so the
				// y space of a sector that is not appended is kept.
				riga = riga + 27;
				
				// the sector block is printed only if it has serviced equipment
				String settoreLabel = "T 0 3 5 " + riga + " " + getResources().getString(R.string.settore) + ": "
						+ settore.getDescrizione() + "\r\n";
				
				LinkedList<DotazioneBeneClienteSito> dotazioni = null;
				// The same sector rule as in createFileMPT2: the localized "tutti" sector lists
				// equipment without a sector, and any other sector lists its own equipment.
				if (!settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
					dotazioni = dbDotazioneBeneClienteSito.selectBySettoreId(settore.getId());
				else if (settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
					dotazioni = dbDotazioneBeneClienteSito.selectBySitoIdSettNull(visita.getSito().getId());

				int attr_movimentate =0;
				for (DotazioneBeneClienteSito dotazione : dotazioni) {
					if (dotazione.getData_rimozione() != null && dotazione.getData_rimozione().before(visita.getData()))
						continue;
					LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(dotazione.getId(), visita.getId());
					
					// Pieces with no maintenance record in this visit are left out entirely,
					// including their device line.
					if (manutenzioni.isEmpty()) {
						continue;
					}
					
					// An extra 27 dots before each device line leaves one blank line between
					// pieces.
					riga = riga + 27; 
					Attrezzatura attr = attrezzaturaDB.selectById(dotazione.getAttrezzaturaId());
					
					String dis = getResources().getString(R.string.disp) + ": " + attr.getDescrizione();
					
					String[] splitDis = setWordWrap(dis, 32).split("\r\n");
					
					for (String str : splitDis) {
						riga = riga + 27;
						settoreLabel += "T 0 3 5 " + riga + "  " + str + "\r\n";
					}
					
					for (Manutenzione m : manutenzioni) {
						// Counts records, not pieces. Any record under any piece of the sector
						// makes the block print.
						attr_movimentate++;
						String describe = new AttrezzatureHomeActivity().getDescrizione(m).toString();

						// word wrap
						String serviz = setWordWrap(describe, 32);
						String[] splitSer = serviz.split("\r\n");
						l = 0;
						for (String ser : splitSer) {
							riga = riga + 27;
							if (l == 0)
								settoreLabel += "T 0 3 5 " + riga + "  - " + ser + "\r\n";
							else
								settoreLabel += "T 0 3 5 " + riga + "    " + ser + "\r\n";
							l++;
						}
					}
				}
				
				// A sector whose pieces all had no records in this visit is dropped from the
				// label.
				if (attr_movimentate > 0) {
					cpclConfigLabel += settoreLabel;
				}
			}
				
			
			
			// The notes start 70 dots below the last sector or service line, and the date follows
			// 100 dots below the notes.
			riga = riga + 70;

			// word wrap
			String note = setWordWrap(visita.getNote(), 32);
			String[] splitNote = note.split("\r\n");
			l = 0;

			for (String nota : splitNote) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + nota + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + nota + "\r\n";
				l++;
			}
			
			riga = riga + 100;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.data) + " " + df.format(visita.getData()) + "\r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.inizio) + " " + df1.format(visita.getData()) + " \r\n";
			riga = riga + 70;
			cpclConfigLabel += "T 0 3 5 " + riga + " _________________________ \r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.firma_operatore) + " (" + visita.getOperatore() + ")"
					+ "\r\n";
			riga = riga + 70;
			cpclConfigLabel += "T 0 3 5 " + riga + " _________________________ \r\n";
			riga = riga + 27;
			cpclConfigLabel += "T 0 3 5 " + riga + " " + getResources().getString(R.string.firma_cliente) + "\r\n";

			// word wrap
			String clie = setWordWrap(visita.getClienteFornitore().getRagione_sociale(), 32);
			String[] split8 = clie.split("\r\n");
			l = 0;
			for (String client : split8) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + client + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + client + "\r\n";
				l++;
			}
			riga = riga + 27;
			// The header height works as in createFile1: the last riga plus 100 dots.
			cpclConfigLabel = "! 2 200 200 " + (riga + 100) + " 1\r\n" + cpclConfigLabel;

			cpclConfigLabel += ";//{{END-BT\r\n" + "PRINT\r\n";

			Log.d("printer", cpclConfigLabel);
			configLabel = cpclConfigLabel.getBytes();

		}
		FileUtils.writeByteArrayToFile(getFileStreamPath(filename), configLabel);

	}
	
	/**
	 * Builds the layout 3 CPCL label: the header and client block, the textP4 intro at a fixed y
	 * of 291, then each moved piece with its non-regular maintenance records.
	 */
	private void createFile3(String filename) throws IOException {

		

		printer.getPrinterControlLanguage();
		// the label is always built as CPCL
		PrinterLanguage pl = PrinterLanguage.CPCL;

		byte[] configLabel = null;
		if (pl == PrinterLanguage.ZPL) {
			configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
		} else if (pl == PrinterLanguage.CPCL) {
			Log.d("printer", "visita id " + visita.getId());
			visita.setAzienda(dbAzienda.selectAzienda());

			String s = "T 0 3 2 34 " + visita.getAzienda().getRagione_sociale() + "\r\n" + "T 0 3 2 61 " + visita.getAzienda().getIndirizzo() +
					"\r\n" + "T 0 3 2 88 " + visita.getAzienda().getTelefono() + "\r\n";
			System.out.println(s);

			// word wrap
			int riga = 7;
			String ragione_sociale = setWordWrap(visita.getAzienda().getRagione_sociale(), 32);
			String[] split = ragione_sociale.split("\r\n");

			// The page width here is 578 dots; layouts 1 and 2 use 580.
			String cpclConfigLabel = "PAGE-WIDTH 578\r\nON-FEED IGNORE\r\n;//{{BEGIN-BT\r\n";

			int l = 0;
			for (String ragioneSo : split) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + ragioneSo + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + ragioneSo + "\r\n";
				l++;
			}

			// word wrap
			String indirizzo = setWordWrap(visita.getAzienda().getIndirizzo(), 32);
			String[] split2 = indirizzo.split("\r\n");
			l = 0;
			for (String indiri : split2) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + indiri + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + indiri + "\r\n";
				l++;
			}

			riga = riga + 27;
			cpclConfigLabel += "T 0 3 2 " + riga + " " + visita.getAzienda().getTelefono() + "\r\n";
			riga = riga + 30;
			cpclConfigLabel += ";//{{END-BT\r\n" +

			"LINE 10 " + riga + " 570 " + riga + " 3\r\n" + ";//{{BEGIN-BT\r\n";
			riga = 106;
			// word wrap
			String spettle = setWordWrap(getResources().getString(R.string.spettle)
					+ " " + visita.getClienteFornitore().getRagione_sociale(), 32);
			String[] split4 = spettle.split("\r\n");
			l = 0;
			for (String spetl : split4) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + spetl + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + spetl + "\r\n";
				l++;
			}

			// word wrap
			String sito = setWordWrap(getResources().getString(R.string.sito)
					+ " " + visita.getSito().getDescrizione(), 32);
			String[] split5 = sito.split("\r\n");
			l = 0;
			for (String sit : split5) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + sit + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + sit + "\r\n";
				l++;
			}

			// word wrap
			String indirizzoSito = setWordWrap(visita.getSito().getIndirizzo() + " "
					+ visita.getSito().getCitta(), 32);
			String[] split6 = indirizzoSito.split("\r\n");
			l = 0;

			for (String indSito : split6) {
				riga = riga + 27;
				if (l == 0)
					cpclConfigLabel += "T 0 3 5 " + riga + "  - " + indSito + "\r\n";
				else
					cpclConfigLabel += "T 0 3 5 " + riga + "    " + indSito + "\r\n";
				l++;
			}

			cpclConfigLabel += "\r\n" + "T 0 3 5 291 " + getResources().getString(R.string.textP4) + "\r\n";
			// Equipment lines start at 345, one 27-dot step below the textP4 line.
			riga = 318;
			if (visita.getSito() != null) {
				DbDotazioneBeneClienteSito dbDotazioniBeni = new DbDotazioneBeneClienteSito(this);

				DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);
				DbSettori settoriDb = new DbSettori(this);
				LinkedList<DotazioneBeneClienteSito> beni = dbDotazioniBeni.selectDistinctMovimentate(visita.getSito().getId(),
						visita.getId());
				DBAzienda aziendaDB = new DBAzienda(this);
				for (DotazioneBeneClienteSito bene : beni) {
					Attrezzatura atrr = attrezzaturaDB.selectById(bene.getAttrezzaturaId());
					Settore sett = null;
					if (bene.getSettoreId() != null)
						sett = settoriDb.selectById(bene.getSettoreId());
					// The same "description, sector, number" text as in createFileMPT3, which is
					// then wrapped at 32 characters and split into T lines.
					String bene_string = atrr.getDescrizione();
					if (sett != null && sett.getDescrizione() != null)
						bene_string = bene_string + ", " + sett.getDescrizione();
					if (bene != null && bene.getNumero_in_pianta() != null)
						bene_string = bene_string + ", " + bene.getNumero_in_pianta() + "\n";

					// word wrap
					String beneRega = setWordWrap(bene_string, 32);
					String[] splitBene = beneRega.split("\r\n");
					l = 0;

					for (String splBe : splitBene) {
						riga = riga + 27;
						if (l == 0)
							cpclConfigLabel += "T 0 3 5 " + riga + "  - " + splBe + "\r\n";
						else
							cpclConfigLabel += "T 0 3 5 " + riga + "    " + splBe + "\r\n";
						l++;
					}

					for (Manutenzione m : dbManutenzioni.selectByDotazioneId(bene.getId(), visita.getId())) {

						if (DotazioniNonRegolari.getNonRegolare(m)) {

							// The record text already begins with " - " and the first wrapped
							// piece gets another "  - " prefix. For example, record text "X"
							// prints as "  -  - X".
							String beneMan = " - " + new AttrezzatureHomeActivity().getDescrizione(m, aziendaDB) + "\n";

							// word wrap
							String beneMant = setWordWrap(beneMan, 32);
							String[] splitBeneMant = beneMant.split("\r\n");
							l = 0;

							for (String bnm : splitBeneMant) {
								riga = riga + 27;
								if (l == 0)
									cpclConfigLabel += "T 0 3 5 " + riga + "  - " + bnm + "\r\n";
								else
									cpclConfigLabel += "T 0 3 5 " + riga + "    " + bnm + "\r\n";
								l++;
							}
						}

					}
					// Adds one blank line of 27 dots after each piece and its records.
					riga = riga + 27;
				}
			}

			// Unlike layouts 1 and 2, the height is this riga itself. The 100-dot margin is added
			// here, with no extra 27-dot step first.
			riga += 100;

			cpclConfigLabel = "! 2 200 200 " + riga + " 1\r\n" + cpclConfigLabel;
			cpclConfigLabel += ";//{{END-BT\r\n" + "PRINT\r\n";

			Log.d("printer", cpclConfigLabel);
			configLabel = cpclConfigLabel.getBytes();

		}
		FileUtils.writeByteArrayToFile(getFileStreamPath(filename), configLabel);

	}

	// splits the text into lines of at most the given length, separated by "\r\n"
	public static String setWordWrap(String testo, int lunghezzaMassimaRiga) {

		// Text of at most the given length, including an empty string, is returned unchanged. A
		// null text throws NullPointerException. Longer text is split into lines of at most
		// lunghezzaMassimaRiga characters joined by "\r\n".
		if (testo.length() > lunghezzaMassimaRiga) {

			// find where to cut: the last space within the line
			int j = 0;
			int posizioneCiOspazio = 0;
			// Scans from index lunghezzaMassimaRiga down to 1 for a space. A space right after a
			// full line, at the limit index itself, is found first. For example, "abcde fgh" with
			// limit 5 stops at index 5 and gives "abcde\r\nfgh".
			for (; j < lunghezzaMassimaRiga; j++) {

				posizioneCiOspazio = lunghezzaMassimaRiga - j;
				if (String.valueOf(testo.charAt(posizioneCiOspazio)).equals(" ")) {
					break;
				}

			}

			// No space at indexes 1 to limit: the word is cut hard at the limit. For example,
			// "cdefghij" with limit 5 gives "cdefg\r\nhij".
			if (j == lunghezzaMassimaRiga) {
				testo = testo.substring(0, lunghezzaMassimaRiga).trim()
						+ "\r\n"
						+ setWordWrap(
						testo.substring(lunghezzaMassimaRiga).trim(),
						lunghezzaMassimaRiga);
			} else {
				// Cuts at the space found. Each piece is trimmed and the rest is wrapped
				// recursively. For example, "ab cdefghij" with limit 5 finds the space at index 2
				// and gives "ab\r\ncdefg\r\nhij".
				testo = testo.substring(0, posizioneCiOspazio).trim() + "\r\n"
						+ setWordWrap(testo.substring(posizioneCiOspazio).trim(), lunghezzaMassimaRiga);
			}
		}
		return testo;
	}

	/**
	 * Fallback sender for the MPT-III path. It connects the shared WorkService thread to the given
	 * address, waits for the connection, and queues the init bytes followed by the text as a
	 * single command.
	 */
	public void mp4(String mac,String msg){
	
		try {

			// The work thread is a static shared by every call and is created once. Its Handler is
			// bound to the calling thread's Looper, which is why the print triggers call
			// Looper.prepare.
			if (WorkService.workThread == null) {
				WorkService.workThread = new WorkThread(new Handler());
				WorkService.workThread.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reuses an existing connection. Otherwise it asks the work thread to connect and relies
		// on the polling loop below to see the result.
		if (!WorkService.workThread.isConnected()) {
			WorkService.workThread.connectBt(mac);
		}

		// Polls every 10 ms until the work thread reports it is connected, for at most 10 seconds.
		long limite = System.currentTimeMillis() + 10000;
		while (!WorkService.workThread.isConnected() && System.currentTimeMillis() < limite) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (WorkService.workThread.isConnected()) {
			
			 // Three CRLF pairs after the text feed the paper past the last line.
			 String angle = "\r\n\r\n\r\n";
			 msg = msg + angle;

			// commands that init the printer, sent before the text
			byte[] bcommand1 = { 0x1b, 0x40, (byte) 0x1C, (byte) 0x26, 27, 57, (byte) 1 };
			byte[] bcommandLang = null;
			
			try {
				// The text is sent as UTF-8 bytes, and the two arrays are joined into one buffer
				// with the init bytes first.
				bcommandLang = msg.getBytes("UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			 byte[] bytespara=DataUtils.byteArraysToBytes(new byte[][] { bcommand1,bcommandLang});

			Bundle data = new Bundle();
			data.putByteArray("bytespara1", bytespara);
			// Offset 0 and the full length, so the whole joined buffer is printed.
			data.putInt("intpara1", 0);
			data.putInt("intpara2", bytespara.length);

			// print the byte array as ESC/POS
			WorkService.workThread.handleCmd(100100, data);
		} else {
			// Reached when no connection was made within 10 seconds. The Toast is posted to the UI
			// thread because this code runs on a worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PrintBluetooth.this, "Printer status error", Toast.LENGTH_LONG).show();
				}
			});
		}

		
	}

	/**
	 * Plain text version of layout 1 for the mp4 fallback. It has the same content as
	 * createFileMPT1 plus a status line and the company's postal details and VAT number.
	 */
	private String createFileMPT3III_uno() {

		String s = "";

		s = "\n\n" + visita.getAzienda().getRagione_sociale() + "\n" + visita.getAzienda().getIndirizzo();
		try {
			// Postal details are nested: the code is added only if non-blank, the city only after
			// a code, and the province only after a city. For example, code "12345", city "X" and
			// province "Y" add ", 12345 X ( Y )".
			if (visita.getAzienda().getCap() != null && !visita.getAzienda().getCap().trim().equals("")) {
				s += ", " + visita.getAzienda().getCap();
				if (visita.getAzienda().getCitta() != null && !visita.getAzienda().getCitta().trim().equals("")) {
					s += " " + visita.getAzienda().getCitta();
					if (visita.getAzienda().getProvincia() != null && !visita.getAzienda().getProvincia().trim().equals(""))
						s += " ( " + visita.getAzienda().getProvincia() + " )";
				}
			}

			// The VAT line needs a non-empty value; a value of only spaces still prints. Any
			// exception in this block is swallowed, keeping whatever text was added before it.
			if (visita.getAzienda().getPiva() != null && !visita.getAzienda().getPiva().equals(""))
				s += "\nPIVA: " + visita.getAzienda().getPiva();

		} catch (Exception e) {
		}

		s += "\n\n___________________________________________";
		s += "\n\n\n\n" + getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale();

		s += "\n\n\n\n" + getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione();
		s += "\n\n\n\n" + visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta();

		s += "\n\n\n\n" + getResources().getString(R.string.textP1) + "\n" + getResources().getString(R.string.textP2)
				+ "\n" + "\n" + getResources().getString(R.string.textP3) + ":";

		// One line per service in the visit's list, each preceded by a blank line.
		if (visita.getSito() != null) {
			for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
				Servizio servizio = servizoDB.selectById(d.getServizioId());
				s += "\n\n  - " + servizio.getDescrizione();
			}
		}
		s += "\n\n*********** Situazione Regolare.";
		s += "\n\n" + getResources().getString(R.string.data) + " " + df.format(visita.getData());
		s += "\n\n" + getResources().getString(R.string.inizio) + " " + df1.format(visita.getData());

		s += "\n\n" + getResources().getString(R.string.firma_operatore);
		s += " \n\n";
		s += "___________________________________________";

		s += " \n\n(" + visita.getOperatore() + ")";
		s += "\n\n" + getResources().getString(R.string.firma_cliente);
		s += "\n\n___________________________________________";
		s += "\n(" + visita.getClienteFornitore().getRagione_sociale() + ")+\n\n";

		return s;
	}

	/**
	 * Text version of layout 1 for the MTP path. Most body lines are indented by two spaces, and
	 * it adds blank note lines and "altro" and payment-method blocks after the signatures.
	 */
	private String createFileMTP3III_uno() {

		String s = "";

		s = "\n\n" + visita.getAzienda().getRagione_sociale() + "\n" + visita.getAzienda().getIndirizzo();
		try {
			if (visita.getAzienda().getCap() != null && !visita.getAzienda().getCap().trim().equals("")) {
				s += ", " + visita.getAzienda().getCap();
				if (visita.getAzienda().getCitta() != null && !visita.getAzienda().getCitta().trim().equals("")) {
					s += " " + visita.getAzienda().getCitta();
					if (visita.getAzienda().getProvincia() != null && !visita.getAzienda().getProvincia().trim().equals(""))
						s += " ( " + visita.getAzienda().getProvincia() + " )";
				}
			}

			if (visita.getAzienda().getPiva() != null && !visita.getAzienda().getPiva().equals(""))
				s += "\nPIVA: " + visita.getAzienda().getPiva();

		} catch (Exception e) {
		}

		s += "\n\n___________________________________________";
		s += "\n\n  " + getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale();

		s += "\n\n  " + getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione();
		s += "\n\n  " + visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta();

		s += "\n\n  " + getResources().getString(R.string.textP1) + "\n\n  " + getResources().getString(R.string.textP2)
				+ "\n\n  " + getResources().getString(R.string.textP3) + ":";

		if (visita.getSito() != null) {
			for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
				Servizio servizio = servizoDB.selectById(d.getServizioId());
				s += "\n\n    - " + servizio.getDescrizione();
			}
		}
		s += "\n\n  NOTE_______________________________________";
		s += "\n\n  ___________________________________________";
		s += "\n\n** Situazione Regolare.";

		s += "\n\n  " + getResources().getString(R.string.data) + " " + df.format(visita.getData());
		s += "\n\n  " + getResources().getString(R.string.inizio) + " " + df1.format(visita.getData());

		// The operator signature block is printed only when the operator name is non-blank.
		if (visita.getOperatore() != null && !visita.getOperatore().trim().equals("")) {
			s += "\n\n  " + getResources().getString(R.string.firma_operatore);
			s += " \n\n___________________________________________";
			s += " \n\n(" + visita.getOperatore() + ")";
		}
		s += "\n\n  " + getResources().getString(R.string.firma_cliente);
		s += "\n\n  ___________________________________________";
		s += "\n\n  (" + visita.getClienteFornitore().getRagione_sociale() + ")+\n\n";

		// The "altro" and payment-method sections each print their caption followed by two blank
		// rule lines.
		s += "\n\n  " + getResources().getString(R.string.altro);
		s += "\n\n  ___________________________________________";
		s += "\n\n  ___________________________________________\n\n";

		s += "\n\n  " + getResources().getString(R.string.modalitaPagamento);
		s += "\n\n  ___________________________________________";
		s += "\n\n  ___________________________________________\n\n";

		return s;
	}

	/**
	 * Plain text version of layout 2 for the mp4 fallback. It uses the same sector and
	 * removal-date rules as createFileMPT2.
	 */
	private String createFileMPT3III_due() {

		String s = "";

		s = "\n\n" + visita.getAzienda().getRagione_sociale() + "\n" + visita.getAzienda().getIndirizzo();
		try {
			if (visita.getAzienda().getCap() != null && !visita.getAzienda().getCap().trim().equals("")) {
				s += ", " + visita.getAzienda().getCap();
				if (visita.getAzienda().getCitta() != null && !visita.getAzienda().getCitta().trim().equals("")) {
					s += " " + visita.getAzienda().getCitta();
					if (visita.getAzienda().getProvincia() != null && !visita.getAzienda().getProvincia().trim().equals(""))
						s += " ( " + visita.getAzienda().getProvincia() + " )";
				}
			}

			if (visita.getAzienda().getPiva() != null && !visita.getAzienda().getPiva().equals(""))
				s += "\nPIVA: " + visita.getAzienda().getPiva();

		} catch (Exception e) {
		}

		s += "\n\n ___________________________________________";
		s += "\n\n\n\n" + getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale();

		s += "\n\n\n\n" + getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione();
		s += "\n\n\n\n" + visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta();

		s += "\n\n\n\n" + getResources().getString(R.string.textP1) + "\n" + getResources().getString(R.string.textP2)
				+ "\n" + getResources().getString(R.string.textP3) + ":";

		DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);

		for (Settore settore : settoriDB.selectBySitoId(visita.getSito().getId())) {
			s += "\n\n" + getResources().getString(R.string.settore) + ": " + settore.getDescrizione();
			LinkedList<DotazioneBeneClienteSito> dotazioni = null;
			// The same sector rule as in createFileMPT2: the localized "tutti" sector lists
			// equipment without a sector.
			if (!settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
				dotazioni = dbDotazioneBeneClienteSito.selectBySettoreId(settore.getId());
			else if (settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
				dotazioni = dbDotazioneBeneClienteSito.selectBySitoIdSettNull(visita.getSito().getId());

			for (DotazioneBeneClienteSito dotazione : dotazioni) {
				// Skips equipment removed before the visit date, as in the streaming layout.
				if (dotazione.getData_rimozione() != null && dotazione.getData_rimozione().before(visita.getData()))
					continue;
				LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(dotazione.getId(), visita.getId());
				Attrezzatura attr = attrezzaturaDB.selectById(dotazione.getAttrezzaturaId());
				s += "\n\n" + getResources().getString(R.string.disp) + ": "
						+ attr.getDescrizione() +
						(dotazione.getNumero_in_pianta() != null ? "(" + dotazione.getNumero_in_pianta() + ")" : "");

				for (Manutenzione m : manutenzioni) {
					// A record whose description fails is skipped silently, and the rest of the
					// report is still built.
					try {
						String describe = new AttrezzatureHomeActivity().getDescrizione(m).toString();
						s += "\n\n  - " + describe;
					} catch (Exception e) {
					}
				}
			}
		}
		s += "\n\n" + getResources().getString(R.string.data) + " " + df.format(visita.getData());
		s += "\n\n" + getResources().getString(R.string.inizio) + " " + df1.format(visita.getData());

		s += "\n\n" + getResources().getString(R.string.firma_operatore);
		s += "\n\n___________________________________________";

		s += "\n\n(" + visita.getOperatore() + ")";
		s += "\n\n" + getResources().getString(R.string.firma_cliente);
		s += "\n\n___________________________________________";
		s += "\n\n(" + visita.getClienteFornitore().getRagione_sociale() + ")\n\n";

		return s;
	}

	/**
	 * Text version of layout 2 for the MTP path, with the MTP indentation and an "altro" block
	 * after the signatures.
	 */
	private String createFileMTP3III_due() {

		String s = "";

		s = "\n\n" + visita.getAzienda().getRagione_sociale() + "\n" + visita.getAzienda().getIndirizzo();
		try {
			if (visita.getAzienda().getCap() != null && !visita.getAzienda().getCap().trim().equals("")) {
				s += ", " + visita.getAzienda().getCap();
				if (visita.getAzienda().getCitta() != null && !visita.getAzienda().getCitta().trim().equals("")) {
					s += " " + visita.getAzienda().getCitta();
					if (visita.getAzienda().getProvincia() != null && !visita.getAzienda().getProvincia().trim().equals(""))
						s += " ( " + visita.getAzienda().getProvincia() + " )";
				}
			}

			if (visita.getAzienda().getPiva() != null && !visita.getAzienda().getPiva().equals(""))
				s += "\nPIVA: " + visita.getAzienda().getPiva();

		} catch (Exception e) {
		}

		s += "\n\n   ___________________________________________";
		s += "\n\n  " + getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale();

		s += "\n\n  " + getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione();
		s += "\n\n  " + visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta();

		s += "\n\n  " + getResources().getString(R.string.textP1) + "\n" + getResources().getString(R.string.textP2)
				+ "\n" + getResources().getString(R.string.textP3) + ":";

		DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);

		for (Settore settore : settoriDB.selectBySitoId(visita.getSito().getId())) {
			s += "\n\n  " + getResources().getString(R.string.settore) + ": " + settore.getDescrizione();
			LinkedList<DotazioneBeneClienteSito> dotazioni = null;
			// The same sector rule as in createFileMPT2: the localized "tutti" sector lists
			// equipment without a sector.
			if (!settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
				dotazioni = dbDotazioneBeneClienteSito.selectBySettoreId(settore.getId());
			else if (settore.getDescrizione().equalsIgnoreCase(getResources().getString(R.string.tutti)))
				dotazioni = dbDotazioneBeneClienteSito.selectBySitoIdSettNull(visita.getSito().getId());

			for (DotazioneBeneClienteSito dotazione : dotazioni) {
				// Skips equipment removed before the visit date, as in the other layout 2
				// builders.
				if (dotazione.getData_rimozione() != null && dotazione.getData_rimozione().before(visita.getData()))
					continue;
				LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(dotazione.getId(), visita.getId());
				Attrezzatura attr = attrezzaturaDB.selectById(dotazione.getAttrezzaturaId());
				s += "\n\n  " + getResources().getString(R.string.disp) + ": "
						+ attr.getDescrizione() +
						(dotazione.getNumero_in_pianta() != null ? "(" + dotazione.getNumero_in_pianta() + ")" : "");

				for (Manutenzione m : manutenzioni) {
					// A record whose description fails is skipped, as in createFileMPT3III_due.
					try {
						String describe = new AttrezzatureHomeActivity().getDescrizione(m).toString();
						s += "\n\n    - " + describe;
					} catch (Exception e) {
					}
				}
			}
		}
		s += "\n\n  " + getResources().getString(R.string.data) + " " + df.format(visita.getData());
		s += "\n\n  " + getResources().getString(R.string.inizio) + " " + df1.format(visita.getData());

		s += "\n\n  " + getResources().getString(R.string.firma_operatore);
		s += "\n\n  ___________________________________________";

		s += "\n\n  (" + visita.getOperatore() + ")";
		s += "\n\n  " + getResources().getString(R.string.firma_cliente);
		s += "\n\n  ___________________________________________";
		s += "\n\n  (" + visita.getClienteFornitore().getRagione_sociale() + ")\n\n  ";

		s += "\n\n  " + getResources().getString(R.string.altro);
		s += "\n\n  ___________________________________________";
		s += "\n\n  ___________________________________________";

		return s;
	}

	/**
	 * Plain text version of layout 3 for the mp4 fallback. It lists the moved equipment and each
	 * record that getNonRegolare flags, as createFileMPT3 does.
	 */
	private String createFileMPT3III_tre() {
		String s = "";

		s = "\n\n" + visita.getAzienda().getRagione_sociale() + "\n" + visita.getAzienda().getIndirizzo();
		try {
			if (visita.getAzienda().getCap() != null && !visita.getAzienda().getCap().trim().equals("")) {
				s += ", " + visita.getAzienda().getCap();
				if (visita.getAzienda().getCitta() != null && !visita.getAzienda().getCitta().trim().equals("")) {
					s += " " + visita.getAzienda().getCitta();
					if (visita.getAzienda().getProvincia() != null && !visita.getAzienda().getProvincia().trim().equals(""))
						s += " ( " + visita.getAzienda().getProvincia() + " )";
				}
			}

			if (visita.getAzienda().getPiva() != null && !visita.getAzienda().getPiva().equals(""))
				s += "\nPIVA: " + visita.getAzienda().getPiva();

		} catch (Exception e) {
		}

		s += "\n\n ___________________________________________";
		s += "\n\n\n\n" + getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale();

		s += "\n\n\n\n+" + getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione();
		s += "\n\n\n\n+" + visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta();

		s += "\n\n\n\n+" + getResources().getString(R.string.textP4) + ":";

		if (visita.getSito() != null) {
			DbDotazioneBeneClienteSito dbDotazioniBeni = new DbDotazioneBeneClienteSito(this);

			DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);
			DbSettori settoriDb = new DbSettori(this);
			LinkedList<DotazioneBeneClienteSito> beni = dbDotazioniBeni.selectDistinctMovimentate(visita.getSito().getId(),
					visita.getId());
			DBAzienda aziendaDB = new DBAzienda(this);
			for (DotazioneBeneClienteSito bene : beni) {
				Attrezzatura atrr = attrezzaturaDB.selectById(bene.getAttrezzaturaId());
				Settore sett = null;
				if (bene.getSettoreId() != null)
					sett = settoriDb.selectById(bene.getSettoreId());
				// The same "description, sector, number" text as in createFileMPT3.
				String bene_string = atrr.getDescrizione();
				if (sett != null && sett.getDescrizione() != null)
					bene_string += ", " + sett.getDescrizione();
				if (bene != null && bene.getNumero_in_pianta() != null)
					bene_string += ", " + bene.getNumero_in_pianta() + "\n";

				s += "\n\n+" + bene_string;

				for (Manutenzione m : dbManutenzioni.selectByDotazioneId(bene.getId(), visita.getId())) {

					// Only flagged records are added. A moved piece with none still prints its own
					// line.
					if (DotazioniNonRegolari.getNonRegolare(m)) {

						String beneMan = " - " + new AttrezzatureHomeActivity().getDescrizione(m, aziendaDB) + "\n";
						s += "\n\n+" + beneMan;

					}

				}
			}
		}
		s += "\n\n";

		return s;

	}

	/**
	 * Text version of layout 3 for the MTP path. The content is the same as createFileMPT3III_tre,
	 * with two-space indentation.
	 */
	private String createFileMTP3III_tre() {
		String s = "";

		s = "\n\n" + visita.getAzienda().getRagione_sociale() + "\n" + visita.getAzienda().getIndirizzo();
		try {
			if (visita.getAzienda().getCap() != null && !visita.getAzienda().getCap().trim().equals("")) {
				s += ", " + visita.getAzienda().getCap();
				if (visita.getAzienda().getCitta() != null && !visita.getAzienda().getCitta().trim().equals("")) {
					s += " " + visita.getAzienda().getCitta();
					if (visita.getAzienda().getProvincia() != null && !visita.getAzienda().getProvincia().trim().equals(""))
						s += " ( " + visita.getAzienda().getProvincia() + " )";
				}
			}

			if (visita.getAzienda().getPiva() != null && !visita.getAzienda().getPiva().equals(""))
				s += "\nPIVA: " + visita.getAzienda().getPiva();

		} catch (Exception e) {
		}

		s += "\n\n   ___________________________________________";
		s += "\n\n  " + getResources().getString(R.string.spettle) + " " + visita.getClienteFornitore().getRagione_sociale();
		s += "\n\n  +" + getResources().getString(R.string.sito) + " " + visita.getSito().getDescrizione();
		s += "\n\n  +" + visita.getSito().getIndirizzo() + " " + visita.getSito().getCitta();

		s += "\n\n  +" + getResources().getString(R.string.textP4) + ":";

		if (visita.getSito() != null) {
			DbDotazioneBeneClienteSito dbDotazioniBeni = new DbDotazioneBeneClienteSito(this);

			DbAttrezzature attrezzaturaDB = new DbAttrezzature(this);
			DbSettori settoriDb = new DbSettori(this);
			LinkedList<DotazioneBeneClienteSito> beni = dbDotazioniBeni.selectDistinctMovimentate(visita.getSito().getId(),
					visita.getId());
			DBAzienda aziendaDB = new DBAzienda(this);
			for (DotazioneBeneClienteSito bene : beni) {
				Attrezzatura atrr = attrezzaturaDB.selectById(bene.getAttrezzaturaId());
				Settore sett = null;
				if (bene.getSettoreId() != null)
					sett = settoriDb.selectById(bene.getSettoreId());
				// The same "description, sector, number" text as in createFileMPT3.
				String bene_string = atrr.getDescrizione();
				if (sett != null && sett.getDescrizione() != null)
					bene_string += ", " + sett.getDescrizione();
				if (bene != null && bene.getNumero_in_pianta() != null)
					bene_string += ", " + bene.getNumero_in_pianta() + "\n";

				s += "\n\n  +" + bene_string;

				for (Manutenzione m : dbManutenzioni.selectByDotazioneId(bene.getId(), visita.getId())) {

					// Only records flagged by getNonRegolare are added under each piece.
					if (DotazioniNonRegolari.getNonRegolare(m)) {

						String beneMan = " - " + new AttrezzatureHomeActivity().getDescrizione(m, aziendaDB) + "\n";
						s += "\n\n  +" + beneMan;

					}

				}
			}
		}
		s += "\n\n  ";

		return s;

	}

	/**
	 * First stage of the MTP print. It opens the Bluetooth transport on this thread, then starts
	 * TaskPrint on another one.
	 */
	public class TaskOpen implements Runnable {
		BTPrinting bt = null;
		String address = null;
		Context context = null;
		Label mLabel;
		String stampaString;
			
		public TaskOpen(BTPrinting bt, String address, Context context, Label label, String str) {
			this.bt = bt;
			this.address = address;
			this.context = context;
			this.mLabel = label;
			this.stampaString = str;
		}

		@Override
		public void run() {
			// TaskPrint is started only after Open returns, so printing begins after the open
			// attempt has finished.
			bt.Open(address, context);
			new Thread(new TaskPrint(mLabel, stampaString)).start();

		}
	}

	/**
	 * Second stage of the MTP print. It prints the ticket through the label using the field sizes
	 * 576 by 300 and reports the result on the UI thread.
	 */
	public class TaskPrint implements Runnable {
		Label label = null;
		String stampaString;

		public TaskPrint(Label label, String str) {
			this.label = label;
			this.stampaString = str;
		}

		public void run() {
					
					Log.e("DEBUG", "STRING "+stampaString);
					// A result of 0 is reported as success. Any other code is shown as "ERRORE"
					// followed by the text from Prints.ResultCodeToString.
					int bPrintResult = Prints.PrintTicket(getApplicationContext(), label, nPrintWidth, nPrintHeight, stampaString);

					label.GetIO().IsOpened();

					// A Toast must be shown from the UI thread, and this runs on the printing
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							Toast.makeText(getApplicationContext(),
									bPrintResult == 0 ?  "STAMPATO" : "ERRORE "+Prints.ResultCodeToString(bPrintResult), Toast.LENGTH_SHORT).show();
						}
					});

				}

	}

}
