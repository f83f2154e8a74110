/*
 * Robolectric tests that walk a visit's equipment screens from the first click to the rows stored
 * in the local database and, for uploads, on the server. Robolectric only records the intents an
 * activity starts and launches nothing, so each step clicks a view, takes the recorded intent with
 * avviata and builds the next activity from it by hand. The fields are shared between visita(),
 * the helpers and the tests: estende must be set before visita(), and vista and schermo keep
 * controllers so a test can pause, resume or reopen those screens. Dialogs are driven through
 * ShadowAlertDialog's latest dialog, so each dialog helper acts on whichever dialog appeared last.
 */
package it.codebase.byron.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.*;
import android.nfc.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.core.content.FileProvider;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import it.codebase.byron.mobile.attrezzature.*;
import it.codebase.byron.mobile.attrezzature.azioni.*;
import it.codebase.byron.mobile.database.*;
import it.codebase.byron.mobile.entity.*;
import it.codebase.byron.mobile.entity.enumer.*;

/** Area D: equipment of a visit, its actions, placements, sectors, proofing, sensors, NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VisiteHost.TabHostVero.class, VisiteHost.TabSpecVera.class, VisiteHost.TabActivityVera.class, VisiteHost.Schede.class })
public class AttrezzatureTest extends ByronTest {

	// Chooses which login visita() uses; a test that extends actions to other placements sets it
	// to true before calling visita().
	private boolean estende;
	// Home screen from the last visita(); later steps reuse it for another download (j29) or for
	// its Trasmetti menu item.
	private Home home;
	// Controller of the visit screen, kept so tests can pause and resume it to trigger a new alert
	// check, or rebuild the visit from its intent.
	private ActivityController<VistaActivity> vista;
	// Controller of the placement screen last built by apri; resuming it reloads the record rows,
	// and j32 sends the NFC intent through it.
	private ActivityController<AttrezzatureHomeActivity> schermo;

	/** Logged in and downloaded: the visit of site 201 (client 101) as SelezionaSitoPre opens it. */
	private VistaActivity visita() {
		// employee 2 of the stand-in may extend actions to all placements
		home = estende ? avvia(Home.class, avviata(accedi("acme-2", "verdi2"))) : home();
		sincronizza(home, 6);
		// setup() runs create, start and resume, so the tab host already holds its current tab
		// activity when lista() asks for it.
		vista = Robolectric.buildActivity(VistaActivity.class,
				new Intent(home, VistaActivity.class).putExtra("selezionato", 101L).putExtra("sitoId", 201L)).setup();
		return vista.get();
	}

	// A full setup() so views and listeners exist before the test clicks; the intent decides which
	// extras the screen sees.
	private static <T extends Activity> T avvia(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	// The visit screen is a tab host, and the equipment list is the activity of the current tab;
	// with another tab selected this cast fails, which is why j29 casts to ProofingList after
	// switching to tab 2.
	private static AttrezzaturaList lista(VistaActivity v) {
		return (AttrezzaturaList) v.getLocalActivityManager().getCurrentActivity();
	}

	// Clicks every row whose item id equals dotId, so the list must have been filtered to include
	// it (j23 opens 402 and 403 only after filtering on their sector).
	private AttrezzatureHomeActivity apri(AttrezzaturaList l, long dotId) {
		ListView lv = l.getListView();
		for (int p = 0; p < lv.getCount(); p++) {
			if (lv.getItemIdAtPosition(p) == dotId) lv.performItemClick(null, p, dotId);
		}
		// The click only records the placement screen's intent; it is built here and its
		// controller replaces schermo, so schermo always refers to the last placement opened.
		schermo = Robolectric.buildActivity(AttrezzatureHomeActivity.class, avviata(l)).setup();
		return schermo.get();
	}

	// Matches the item's own text exactly, reading the item view as the TextView itself (id 0 in
	// testo); every matching item is clicked.
	private static void scegli(String voce) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int p = 0; p < d.getListView().getAdapter().getCount(); p++) {
			if (voce.equals(testo(d.getListView().getAdapter().getView(p, null, null), 0))) shadowOf(d).clickOnItem(p);
		}
	}

	// Works on the app's custom menu dialog, comparing each CustomMenuEntry's label exactly; the
	// position is passed as the row id.
	private static void voce(AlertDialog menu, String testo) {
		ListView lv = menu.findViewById(R.id.menu_custom_list_view);
		for (int p = 0; p < lv.getCount(); p++) {
			if (((CustomMenuEntry) lv.getItemAtPosition(p)).getVoceMenu().equals(testo)) lv.performItemClick(null, p, p);
		}
	}

	// Uses contains, not equals, and selects each match in turn, so the last item containing the
	// text wins; in the bait check, "3" picks whichever quantity entry comes last among those
	// containing 3.
	private static void seleziona(Activity a, int spinner, String testo) {
		Spinner sp = a.findViewById(spinner);
		for (int p = 0; p < sp.getCount(); p++) {
			if (String.valueOf(((TextView) sp.getAdapter().getView(p, null, sp)).getText()).contains(testo)) sp.setSelection(p);
		}
	}

	// Finds the field either in an activity or inside a row view, such as a line of a list
	// adapter.
	private static void scrivi(Object a, int id, String testo) {
		((TextView) (a instanceof Activity ? ((Activity) a).findViewById(id) : ((View) a).findViewById(id))).setText(testo);
	}

	// With id 0 and a view, the object itself is taken as the TextView; this reads dialog items
	// and the record rows of a placement screen.
	private static String testo(Object a, int id) {
		Object t = a instanceof Activity ? ((Activity) a).findViewById(id) : id == 0 ? a : ((View) a).findViewById(id);
		return String.valueOf(((TextView) t).getText());
	}

	// Idling the main looper afterwards runs the work the button posts, so the next assertion sees
	// its result.
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Only records of this visit: in azioniCombinate a record saved under the previous visit's id
	// is not returned, so the photo record comes first.
	private static List<Manutenzione> rec(Activity a, long dotId, VistaActivity v) {
		return new DBManutenzioni(a).selectByDotazioneId(dotId, v.getVisita().getId());
	}

	// The add button shows the list of action types; picking one makes the placement screen start
	// an editor, and the assertion checks which editor class that type maps to before building it.
	private static <T extends Activity> T editor(AttrezzatureHomeActivity dot, Class<T> classe, TipoAzione tipo) {
		dot.findViewById(R.id.addAzione).performClick();
		scegli(tipo.getValue());
		Intent i = avviata(dot);
		assertEquals(classe.getName(), i.getComponent().getClassName());
		return avvia(classe, i);
	}

	/** Scatta Foto on the placement's screen: the camera's picture comes back. */
	private static void fotografa(AttrezzatureHomeActivity dot) {
		// The system actions button opens a second list of action types, separate from the one
		// addAzione shows.
		dot.findViewById(R.id.addAzioneSistema).performClick();
		scegli(TipoAzione.scattaFoto.getValue());
		// Answers the camera's intent as if a picture came back; only the "result" extra carries
		// the file name.
		shadowOf(dot).receiveResult(avviata(dot), Activity.RESULT_OK, new Intent().putExtra("result", "foto.jpg"));
	}

	// Opens the monitoring editor, sets coverage position 2 (third entry, which j24 reads back as
	// sogliaConsumo3) and saves, extending to other placements when asked.
	private static void monitora(AttrezzatureHomeActivity dot, boolean estendi) {
		Monitoraggio mon = editor(dot, Monitoraggio.class, TipoAzione.monitoraggio);
		((Spinner) mon.findViewById(R.id.copertura_spinner)).setSelection(2);
		ToggleButton t = mon.findViewById(R.id.toggleButton1);
		// The extend toggle is enabled only for the login that may extend, so this also checks
		// that visita() chose the right account.
		assertEquals(estendi, t.isEnabled());
		t.setChecked(estendi);
		mon.findViewById(R.id.done).performClick();
		if (estendi) {
			// The confirmation names how many other placements get the action: 1 here, 402, the
			// only other placement with the same equipment as 401.
			assertEquals(mon.getString(R.string.estendi_azione_txt, 1), dialogo());
			ok();
		}
		// The editor finishes after saving, possibly later than the click, hence the wait.
		aspetta(mon::isFinishing);
	}

	@Test
	public void j23_listaDotazioniFiltriEColoriAlert() {
		VistaActivity v = visita();
		AttrezzaturaList l = lista(v);
		// All four placements of site 201 (401 to 404) before any filter.
		assertEquals(4, l.getListAdapter().getCount());
		((Spinner) l.findViewById(R.id.spinner01)).setSelection(2); // sector Magazzino: 402 and 403
		// The spinner's selection reaches its listener through the main looper, so the list is
		// counted only after idling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, l.getListAdapter().getCount());
		// quick monitoring on 402 (first threshold)
		AttrezzatureHomeActivity dot = apri(l, 402);
		dot.findViewById(R.id.azioneveloce).performClick();
		// The quick action saves a record and closes the screen in one click, without an editor.
		assertTrue(dot.isFinishing());
		assertEquals("sogliaConsumo1", rec(dot, 402, v).get(0).getPercentuale_monit());
		// a photo of 403 (a record with no action type): not monitored yet, and neither is scanned
		fotografa(apri(l, 403));
		l.findViewById(R.id.menuAzioni).performClick();
		voce(v.getAlertDialogMenu(), v.getString(R.string.dot_non_monitorate));
		// With the sector filter still on, only 403 remains, since its photo record has no action
		// type and does not count as monitoring.
		assertEquals(1, l.getListAdapter().getCount());
		assertEquals(403L, l.getListAdapter().getItemId(0));
		l.findViewById(R.id.menuAzioni).performClick();
		voce(v.getAlertDialogMenu(), v.getString(R.string.dotazioni_non_scannate));
		// Nothing in the sector has been scanned, so the same two placements come back.
		assertEquals(2, l.getListAdapter().getCount());
		// then removed: its state icon, past the monitoring record
		editor(apri(l, 402), GenericaNote.class, TipoAzione.Rimozione_Attrezzatura).findViewById(R.id.done).performClick();
		// the visit opened again: its first alert check sends the record, the server colours 402 green
		AttrezzaturaList l2 = lista(avvia(VistaActivity.class, vista.getIntent()));
		// The alert check finishes in the background; the alert text turns visible when it is
		// done.
		aspetta(() -> l2.findViewById(R.id.textAlert).getVisibility() == View.VISIBLE);
		assertEquals(402L, l2.getListAdapter().getItemId(1));
		ImageView icona = l2.getListAdapter().getView(1, null, l2.getListView()).findViewById(R.id.iconaAllarme);
		assertEquals(R.drawable.green_alert, shadowOf(icona.getDrawable()).getCreatedFromResId());
		ImageView stato = l2.getListAdapter().getView(1, null, l2.getListView()).findViewById(R.id.icon);
		assertEquals(R.drawable.delete_piccolo, shadowOf(stato.getDrawable()).getCreatedFromResId());
		// The number filter applies when the list reloads, so onResume is called by hand; plant
		// number 3 leaves only 403.
		l2.setNumero("3"); // search by plant number
		l2.onResume();
		assertEquals(1, l2.getListAdapter().getCount());
		assertEquals(403L, l2.getListAdapter().getItemId(0));
	}

	@Test
	public void j24_azioniDellaPostazioneEstensioneEliminazione() {
		// Set before visita() so the login that may extend actions is used.
		estende = true;
		VistaActivity v = visita();
		AttrezzatureHomeActivity dot = apri(lista(v), 401);
		monitora(dot, true); // extended to 402, same equipment
		// Both placements get the same threshold, and the copy on 402 is flagged as extended.
		assertEquals("sogliaConsumo3", rec(dot, 401, v).get(0).getPercentuale_monit());
		Manutenzione estesa = rec(dot, 402, v).get(0);
		assertEquals("sogliaConsumo3", estesa.getPercentuale_monit());
		assertTrue(estesa.getEstendiAzione());
		GenericaNote gen = editor(dot, GenericaNote.class, TipoAzione.sostituzione);
		scrivi(gen, R.id.note_stato, "Erogatore sostituito");
		gen.findViewById(R.id.done).performClick();
		assertTrue(gen.isFinishing());
		// Replacement adds a second record instead of changing the monitoring one.
		assertEquals(2, rec(dot, 401, v).size());
		// the screen lists both records; the checked one is deleted from the menu
		schermo.pause().resume();
		LinearLayout righe = dot.findViewById(R.id.provaQui);
		((CheckBox) righe.getChildAt(1)).setChecked(true);
		dot.findViewById(R.id.imageMenuRosko).performClick();
		voce(dot.getAlertDialogMenu(), dot.getString(R.string.elimina_azione));
		ok();
		assertEquals(1, rec(dot, 401, v).size());
		// Both the record and its row are gone, leaving the monitoring one.
		assertEquals(1, righe.getChildCount());
	}

	@Test
	public void j25_creaPostazioniNellaVisitaESulServer() {
		VistaActivity v = visita();
		lista(v).findViewById(R.id.menuAzioni).performClick();
		voce(v.getAlertDialogMenu(), v.getString(R.string.nuova_manutenzione));
		CreaDotazioneActivity c = avvia(CreaDotazioneActivity.class, avviata(v));
		// Partial match on the spinner's text; the sector chosen here is read back below as 302.
		seleziona(c, R.id.spinnerSettore, "Magazzino");
		seleziona(c, R.id.spinnerAttrezzature, "Trappola");
		// A quantity of 2 makes two placements in one save, both marked with progressivo -1, the
		// value the filter below uses to tell them from downloaded ones.
		scrivi(c, R.id.qty, "2");
		scrivi(c, R.id.editTextNPianta, "7");
		c.findViewById(R.id.buttonCrea).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		DbDotazioneBeneClienteSito db = new DbDotazioneBeneClienteSito(c);
		List<DotazioneBeneClienteSito> nuove = db.selectBySitoId(201L).stream().filter(d -> d.getProgressivo() == -1).toList();
		assertEquals(2, nuove.size());
		// Read again by id so the flags come from the database rather than from the filtered list.
		DotazioneBeneClienteSito d = db.selectById(nuove.get(1).getId());
		assertTrue(d.getCreateMobile());
		assertEquals(Long.valueOf(302), d.getSettoreId());
		// Each new placement opens with a placement action in this visit.
		assertEquals(TipoAzione.posizionamento_attrezzatura, rec(c, d.getId(), v).get(0).getAzione().getTipo_azione());
		// on the server, from the site's placements (SelezionaSitoPre "Postazioni")
		DotazioneListConsultazione elenco = avvia(DotazioneListConsultazione.class,
				new Intent(v, DotazioneListConsultazione.class).putExtra("sitoId", 202L));
		// This path creates the placement on site 202 through the server rather than in the visit.
		elenco.findViewById(R.id.crea).performClick();
		CreaDotazioneActivityLibera cl = avvia(CreaDotazioneActivityLibera.class, avviata(elenco));
		seleziona(cl, R.id.spinnerAttrezzature, "Lampada");
		scrivi(cl, R.id.editTextPosizione, "Sala");
		cl.findViewById(R.id.buttonCrea).performClick();
		// The server call finishes in the background, so the test waits for the screen to close
		// before checking its result.
		aspetta(cl::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cl).getResultCode());
		assertTrue(server.archivio().dati().toString().contains("\"posizione\":\"Sala\""));
		// Site 202 now has the placement it had plus the one created.
		assertEquals(2, db.selectBySitoId(202L).size());
	}

	@Test
	public void j26_manutenzioneMassivaSuTutteLePostazioni() {
		// The bulk screen applies to every placement of a ticked family, so the extending login is
		// needed.
		estende = true;
		VistaActivity v = visita();
		v.findViewById(R.id.imageMenuRosko).performClick();
		voce(v.getAlertDialogMenu(), "Manutenzione Massiva");
		EstendiMonitoraggioGlobale e = avvia(EstendiMonitoraggioGlobale.class, avviata(v));
		((CheckBox) e.findViewById(R.id.checkConsumo)).setChecked(true);
		((CheckBox) e.findViewById(R.id.checkCattura)).setChecked(true);
		((Spinner) e.findViewById(R.id.spinnerMonitoraggioConsumo)).setSelection(1);
		((Spinner) e.findViewById(R.id.spinnerMonitoraggioCattura)).setSelection(3);
		e.findViewById(R.id.salva).performClick();
		assertTrue(e.isFinishing());
		// Spinner position 1 gives sogliaConsumo2 and position 3 gives sogliaCattura4: the
		// threshold number is the position plus one.
		assertEquals("sogliaConsumo2", rec(e, 401, v).get(0).getPercentuale_monit());
		Manutenzione cattura = rec(e, 403, v).get(0);
		assertEquals("sogliaCattura4", cattura.getPercentuale_monit());
		// Records written by the bulk screen carry the extended flag, as in j24.
		assertTrue(cattura.getEstendiAzione());
		assertTrue(rec(e, 404, v).isEmpty()); // the UV lamp's family (copertura) was not ticked
	}

	@Test
	public void j27_reportPostazioniNonRegolari() {
		VistaActivity v = visita();
		AttrezzaturaList l = lista(v);
		// Three kinds of record are made: a non-regular threshold, a regular one and one with no
		// action type; only the first should reach the report.
		monitora(apri(l, 403), false); // third threshold: non regular
		apri(l, 401).findViewById(R.id.azioneveloce).performClick(); // first threshold: regular
		fotografa(apri(l, 402)); // a photo: a record with no action type
		l.findViewById(R.id.menuAzioni).performClick();
		voce(v.getAlertDialogMenu(), v.getString(R.string.dot_non_regolare));
		DotazioniNonRegolari r = avvia(DotazioniNonRegolari.class, avviata(v));
		String t = testo(r, R.id.nonRegolari);
		// Each line of the report begins with equipment, sector and plant number, then the
		// threshold reached.
		assertTrue(t, t.startsWith("Trappola a cattura multipla, Magazzino, 3\n") && t.contains("Catture 6-10"));
		assertFalse(t, t.contains("Erogatore"));
		// The print menu passes this visit's id to the printing screen.
		shadowOf(r).clickMenuItem(R.id.menu_stampa); // prints this visit's list
		assertEquals(v.getVisita().getId().longValue(), avviata(r).getLongExtra("idVisita", 0));
	}

	@Test
	public void j28_settoriCreaAssegnaQrPlanimetria() {
		// Sectors are handled from Home with no visit open, so only a download is needed.
		Home home = home();
		sincronizza(home, 6);
		SettoriListConsultazione s = avvia(SettoriListConsultazione.class,
				new Intent(home, SettoriListConsultazione.class).putExtra("sitoId", 201L));
		s.findViewById(R.id.crea).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Spogliatoio");
		ok();
		// The sector is created on the server, and the screen closes when the reply arrives.
		aspetta(s::isFinishing);
		assertTrue(server.archivio().dati().toString().contains("Spogliatoio"));
		// Reopened from the intent it started, it lists the site's sectors plus the new one.
		s = avvia(SettoriListConsultazione.class, avviata(s));
		assertEquals(3, s.getListAdapter().getCount());
		// QR code of the kitchen sector, assigned on the server
		s.getListView().performItemClick(null, 0, 301L);
		scegli(s.getString(R.string.assegnaBarCode));
		// Answers the scanner's intent with a code in its SCAN_RESULT extra.
		shadowOf(s).receiveResult(avviata(s), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A0F6"));
		DbSettori db = new DbSettori(s);
		// The local sector is updated after the server accepts the code, so the test waits for it.
		aspetta(() -> "A0F6".equals(db.selectById(301L).getQrCode()));
		assertTrue(server.archivio().dati().toString().contains("\"qrCode\":\"A0F6\""));
		// floor plan PDF of the sector, from the server to the viewer
		s.getListView().performItemClick(null, 0, 301L);
		scegli(s.getString(R.string.planimetria));
		// The floor plan opens in a viewer chosen by its MIME type.
		assertEquals("application/pdf", avviata(s).getType());
	}

	// Clicks the measure whose description matches and builds the detail screen from the intent it
	// starts.
	private static DettaglioProofing misura(ProofingList p, String desc) {
		for (int i = 0; i < p.getListAdapter().getCount(); i++) {
			if (desc.equals(((MisureRatProofing) p.getListAdapter().getItem(i)).getDescrizioneEff())) p.getListView().performItemClick(null, i, i);
		}
		return avvia(DettaglioProofing.class, avviata(p));
	}

	// Reads the measure again from the database, so it reflects saved changes; returns null when
	// no measure has that description.
	private static MisureRatProofing letta(Activity a, String desc) {
		for (MisureRatProofing m : new DbProofing(a).selectBySitoId(201L)) {
			if (desc.equals(m.getDescrizioneEff())) return m;
		}
		return null;
	}

	@Test
	public void j29_proofingNuovaModificaRisolviRiapriFoto() throws Exception {
		VistaActivity v = visita();
		// Tab index 2 holds the proofing list.
		v.getTabHost().setCurrentTab(2);
		ProofingList p = (ProofingList) v.getLocalActivityManager().getCurrentActivity();
		assertEquals(1, p.getListAdapter().getCount());
		// new measure with a photo (a file stands in for the camera's shot)
		p.findViewById(R.id.nuovo).performClick();
		// Kept so its result can be delivered back to the list once the detail screen is saved.
		Intent apertura = avviata(p);
		DettaglioProofing n = avvia(DettaglioProofing.class, apertura);
		scrivi(n, R.id.descrizione, "Griglia rotta");
		n.findViewById(R.id.scattaFotoProofing1).performClick();
		Intent camera = avviata(n);
		File foto = new File(n.getFilesDir(), "prova.jpg");
		// An empty file is enough: only its path is stored.
		new FileOutputStream(foto).close();
		shadowOf(n).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", foto.getPath()));
		n.findViewById(R.id.salvaButton).performClick();
		// The list reloads even with a cancelled result, so the count reflects the save.
		shadowOf(p).receiveResult(apertura, Activity.RESULT_CANCELED, null);
		assertEquals(2, p.getListAdapter().getCount());
		MisureRatProofing nuova = letta(n, "Griglia rotta");
		// A measure made on the phone stores -10 as its visit id rather than this visit's id.
		assertEquals(Long.valueOf(-10), nuova.getVisita_id());
		assertEquals(foto.getPath(), nuova.getPathFoto1());
		// the downloaded measure: edited and resolved, then reopened
		String vecchia = "Fessura sotto la porta del magazzino";
		DettaglioProofing e = misura(p, vecchia);
		scrivi(e, R.id.note, "Sigillata");
		e.findViewById(R.id.risolto).performClick();
		// Resolving sets a resolution date; reopening clears it, and either null or a zero time is
		// accepted as cleared.
		assertTrue(letta(e, vecchia).getDataRisoluzione().getTime() != 0);
		DettaglioProofing r = misura(p, vecchia);
		assertEquals("Riapri", testo(r, R.id.risolto));
		r.findViewById(R.id.risolto).performClick();
		Date d = letta(r, vecchia).getDataRisoluzione();
		assertTrue(d == null || d.getTime() == 0);
		// the new measure's photo opens in the viewer
		misura(p, "Griglia rotta").findViewById(R.id.vediFotoProofing1).performClick();
		assertEquals("image/*", avviata(r).getType());
		// Trasmetti sends the edit and the download after it keeps it
		prefs().edit().putBoolean("disattivaAvvisi", true).commit();
		// Uses the Home of visita(); after the upload, the download brings the edited note back.
		sincronizza(home, 8);
		assertEquals("Sigillata", letta(home, vecchia).getNote());
	}

	@Test
	public void j30_azioniCorrettiveDalTestoAlertEDallaRiga() {
		VistaActivity v = visita();
		// A monitoring threshold that raises an alert on 401.
		monitora(apri(lista(v), 401), false);
		// Resuming the visit runs the alert check again, which fills the alert text.
		vista.pause().resume(); // back on the visit: the editor asked for a new alert check
		AttrezzaturaList l = lista(v);
		aspetta(() -> l.findViewById(R.id.textAlert).getVisibility() == View.VISIBLE);
		l.findViewById(R.id.textAlert).performClick();
		Intent i = avviata(l);
		AzioniCorrettive a = avvia(AzioniCorrettive.class, i);
		ListView righe = a.findViewById(R.id.azioniCorrettiveLista);
		// The corrective actions load in the background, so the test waits for the single row.
		aspetta(() -> righe.getAdapter() != null && righe.getAdapter().getCount() == 1);
		View riga = righe.getAdapter().getView(0, null, righe);
		assertTrue(testo(riga, R.id.azioneCorrettiva).endsWith("Consumo 50%: Rabboccare l'esca"));
		assertEquals("Rilevato: Consumo 50%", testo(riga, R.id.soglia));
		((Spinner) a.findViewById(R.id.azioniCorrettiveFiltro)).setSelection(1); // red: none (it is orange)
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, righe.getAdapter().getCount());
		// the placement row's alert icon opens the same screen
		l.getListAdapter().getView(0, null, l.getListView()).findViewById(R.id.iconaAllarme).performClick();
		assertEquals(AzioniCorrettive.class.getName(), avviata(l).getComponent().getClassName());
	}

	@Test
	public void j31_statoSensoreERilevamentoInfestante() throws Exception {
		Home home = home();
		// the push with "seriale" opens the sensor screen (FirebaseHandleService's intent); it polls the server
		Intent push = new Intent(home, Sensore.class).putExtra("listaAlarm", new ArrayList<Object>()).putExtra("barcode", "SN1001");
		ActivityController<Sensore> c = Robolectric.buildActivity(Sensore.class, push).setup();
		// Waits until the reply fills the state, then stops the screen before reading its fields.
		aspetta(() -> testo(c.get(), R.id.statoSensore).length() > 0);
		c.pause().stop();
		assertEquals(TipoAllarmeSensoreCatLora.Monitoraggio_Pir.getValue(), testo(c.get(), R.id.statoSensore));
		assertEquals("3.6 %", testo(c.get(), R.id.statoBatteria));
		// a sensor with only keep-alive alarms: the state of the newest
		ActivityController<Sensore> vivo = Robolectric.buildActivity(Sensore.class, new Intent(push).putExtra("barcode", "SN1002")).setup();
		// With only keep-alive alarms the screen shows the newest one's type.
		aspetta(() -> testo(vivo.get(), R.id.statoSensore).equals(TipoAllarmeSensoreCatLora.Esistenza_in_vita_Voltaggio.getValue()));
		vivo.pause().stop();
		// pest detection: the camera's photo goes to pestDet/upload, the reply is shown with the photo
		home.findViewById(R.id.pestDetectionTR).performClick();
		Intent camera = avviata(home);
		File foto = new File(home.getFilesDir(), "pest.jpg");
		try (FileOutputStream out = new FileOutputStream(foto)) {
			// A real, decodable JPEG, unlike the empty file j29 uses, since this picture is
			// uploaded and shown.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", foto.getPath()));
		InfestanteRilevato r = avvia(InfestanteRilevato.class, avviata(home));
		assertTrue(testo(r, R.id.testoInf).startsWith("Immagine pest.jpg ricevuta"));
	}

	@Test
	public void j32_tagNfcApreLaSuaPostazione() {
		// Enables the NFC feature on the package manager so the NFC screens can run under
		// Robolectric.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		VistaActivity v = visita();
		AttrezzatureHomeActivity dot = apri(lista(v), 403);
		// A mock tag with only an id and no technologies; the id is what gets stored on the
		// placement.
		Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x22}, new int[0], new Bundle[0], 0L);
		// assigned to the placement while its screen listens
		dot.findViewById(R.id.nfcbutton).performClick();
		// Sent as a new intent to the placement screen that started listening after the NFC button
		// was clicked.
		schermo.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertEquals("04A122", new DbDotazioneBeneClienteSito(dot).selectById(403L).getNfc());
		assertEquals("NFC: 04A122", testo(dot, R.id.nfctxt));
		// read from the launcher (manifest filter): the visit opens on that placement
		NFCActyviti nfc = avvia(NFCActyviti.class, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.setClass(v, NFCActyviti.class).putExtra(NfcAdapter.EXTRA_TAG, tag));
		// The launcher-side NFC screen starts the visit and finishes at once.
		assertTrue(nfc.isFinishing());
		// Chain of recorded intents: the visit is built from the NFC screen's intent, and the
		// intent its list starts names the placement.
		Intent schermata = avviata(lista(avvia(VistaActivity.class, avviata(nfc))));
		assertEquals(403L, schermata.getLongExtra("idDotazione", 0));
	}

	@Test
	public void azioniCombinateInfestantiEDiSistema() {
		VistaActivity v = visita();
		AttrezzaturaList l = lista(v);
		// combined action: one record per line (monitoring level; bait with product and quantity)
		AttrezzatureHomeActivity dot = apri(l, 401);
		dot.findViewById(R.id.addAzioneCombinata).performClick();
		scegli("Controllo e rabbocco");
		AzioniCombinate comb = avvia(AzioniCombinate.class, avviata(dot));
		ListView linee = comb.findViewById(R.id.azioniCombinateLinee);
		View esca = linee.getAdapter().getView(1, null, linee);
		Spinner prodotto = esca.findViewById(R.id.spinner_prodotto);
		// The listener is called directly, so the product choice reaches the line without waiting
		// for the spinner to post it.
		prodotto.getOnItemSelectedListener().onItemSelected(prodotto, null, 0, prodotto.getAdapter().getItemId(0));
		scrivi(esca, R.id.quantitaT1, "15");
		comb.findViewById(R.id.azioniCombinateSalva).performClick();
		assertTrue(comb.isFinishing());
		List<Manutenzione> r = rec(comb, 401, v);
		assertEquals(2, r.size());
		// The two records come back in no fixed order, so the one with a product is picked.
		Manutenzione m = r.get(r.get(0).getProdottoUsato() == null ? 1 : 0);
		assertEquals(15.0, m.getQuantita_scaricata(), 0.001);
		assertEquals(Long.valueOf(651), m.getProdottoUsato().getId());
		Scarico sc = editor(dot, Scarico.class, TipoAzione.inserimento_esca); // bait: product, qty, lot
		scrivi(sc, R.id.quantitaT1, "30");
		scrivi(sc, R.id.lotto, "L7");
		sc.findViewById(R.id.ril_pos_fatto).performClick();
		// A second bait of the same product triggers the overwrite prompt; confirming it replaces
		// the record, so there are still two.
		assertTrue(dialogo().startsWith("Esiste già un prodotto scaricato")); // same product: overwrite
		ok();
		r = rec(sc, 401, v);
		assertEquals(2, r.size());
		assertEquals(30.0, r.get(1).getQuantita_scaricata(), 0.001);
		assertEquals("L7", r.get(1).getLotto());
		// a discharge with no placement, as CreaDotazioneMultiplaActivity opens it
		Scarico libero = avvia(Scarico.class, new Intent(v, Scarico.class)
				.putExtra("attrezzatura_id", new DbDotazioneBeneClienteSito(sc).selectById(401L).getAttrezzaturaId())
				.putExtra("Azioneid", sc.getIntent().getLongExtra("Azioneid", 0)).putExtra("visitaId", v.getVisita().getId()).putExtra("barcode", ""));
		scrivi(libero, R.id.quantitaT1, "12");
		libero.findViewById(R.id.ril_pos_fatto).performClick();
		assertTrue(libero.isFinishing());
		// Without a placement the record is returned to the caller in the result intent rather
		// than only stored.
		assertEquals(12.0, ((Manutenzione) shadowOf(libero).getResultIntent().getSerializableExtra("result")).getQuantita_scaricata(), 0.001);
		// pest removal on the trap: one record per pest counted; with the waste form on, the mice
		// make it again, past a photo of 402 (a record with no action type)
		new DBAzienda(dot).getDb().execSQL("update azienda set generaFormularioRifiuti=?", new Object[] { 1 });
		fotografa(apri(l, 402));
		RimozioneInfestanti rim = editor(apri(l, 403), RimozioneInfestanti.class, TipoAzione.rimozione_infestanti);
		ListView righe = rim.findViewById(R.id.rimozioneInfestantiLista);
		View topo = righe.getAdapter().getView(0, null, righe);
		// Each plus click counts one more pest on that row: two clicks, a quantity of 2.
		topo.findViewById(R.id.piu).performClick();
		topo.findViewById(R.id.piu).performClick();
		rim.findViewById(R.id.rimozioneInfestantiFatto).performClick();
		assertTrue(rim.isFinishing());
		m = rec(rim, 403, v).get(0);
		assertEquals(ProblemaChiamata.Mus_Musculus, m.getInfestante());
		assertEquals(Integer.valueOf(2), m.getQuantita_infestante_rimosso());
		vista.pause().resume(); // back on the visit: carcasses of one mouse record, 0.017 kg
		DbMovimentazione mov = new DbMovimentazione(rim);
		aspetta(() -> mov.selectByVisitaId(v.getVisita().getId()).stream().anyMatch(c -> Double.valueOf(0.017).equals(c.getQuantita())));
		// system actions on the UV lamp
		dot = apri(l, 404);
		DbDotazioneBeneClienteSito db = new DbDotazioneBeneClienteSito(dot);
		dot.findViewById(R.id.addAzioneSistema).performClick();
		scegli(TipoAzione.assegnaBarCode.getValue());
		shadowOf(dot).receiveResult(avviata(dot), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A0F6"));
		assertEquals("A0F6", db.selectById(404L).getBar_code());
		// photo: a "Scatto Foto" record for a placement without records in this visit (one of an earlier visit)
		Manutenzione prima = new Manutenzione();
		prima.setDotazioneBeneClienteSito(db.selectById(404L));
		new DBManutenzioni(dot).insert(prima, v.getVisita().getId() - 1);
		fotografa(dot);
		// The photo creates a record of its own, noted "Scatto Foto".
		assertEquals("Scatto Foto", rec(dot, 404, v).get(0).getNote_azione());
		// GPS: the application's fix (the host's location) stored on the placement
		shadowOf((LocationManager) dot.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.5);
		fix.setTime(System.currentTimeMillis());
		((ByronMobile) dot.getApplication()).onLocationChanged(fix);
		dot.findViewById(R.id.addAzioneSistema).performClick();
		scegli(TipoAzione.coordGPS.getValue());
		assertEquals(44.5, db.selectById(404L).getLat(), 0.0001);
	}
	@Test
	public void rilieviStatoPostazioneEscaConsumataTuboNeon() {
		VistaActivity v = visita();
		AttrezzaturaList l = lista(v);
		AttrezzatureHomeActivity dot = apri(l, 401);
		RilievoStatoPostazione st = editor(dot, RilievoStatoPostazione.class, TipoAzione.Rilievo_Stato_Postazione);
		// Choosing a broken state is what sets the rigeneraFormulario preference asserted below.
		seleziona(st, R.id.spinner_stato_attrezzature, "Rotta");
		scrivi(st, R.id.note_azione, "Coperchio rotto");
		st.findViewById(R.id.ril_pos_fatto).performClick();
		assertTrue(st.isFinishing());
		assertTrue(prefs().getBoolean("rigeneraFormulario", false)); // a broken placement: the form is made again
		RilievoEscaConsumata esca = editor(dot, RilievoEscaConsumata.class, TipoAzione.Rilievo_Esca_Consumata);
		// Partial match: the last quantity containing 3 is selected, read back as 3.
		seleziona(esca, R.id.spinner_stato_attrezzature, "3");
		esca.findViewById(R.id.ril_pos_fatto).performClick();
		assertTrue(esca.isFinishing());
		List<Manutenzione> r = rec(esca, 401, v);
		assertEquals(2, r.size());
		assertEquals("Rotta", r.get(0).getStato());
		assertEquals("Coperchio rotto", r.get(0).getNote_azione());
		assertEquals(Integer.valueOf(3), r.get(1).getQuantita_esca());
		schermo.pause().resume(); // the placement's screen lists both
		LinearLayout righe = dot.findViewById(R.id.provaQui);
		// The row text is the action name, its state and a line with the note.
		assertEquals("Rilievo Stato Postazione Stato: Rotta\nCoperchio rotto", testo(righe.getChildAt(0), 0));
		assertEquals("Rilievo Esca Consumata quantita' 3\n", testo(righe.getChildAt(1), 0));
		RilievoStatoTuboNeon tubo = editor(apri(l, 404), RilievoStatoTuboNeon.class, TipoAzione.rilievo_stato_tubo_neon);
		seleziona(tubo, R.id.spinner_stato_attrezzature, "GIALLO");
		tubo.findViewById(R.id.fatto).performClick();
		assertTrue(tubo.isFinishing());
		// The neon tube state is stored as an enum value, uploaded as its name.
		assertEquals(StatoTuboAttinico.GIALLO, rec(tubo, 404, v).get(0).getStatoTuboAttinico());
		// Trasmetti closes the visit and uploads the three records
		shadowOf(home).clickMenuItem(8);
		ok();
		avvia(UpdateActivity.class, avviata(home));
		// Waits for the upload, then checks all three record kinds in the visits sent.
		aspetta(() -> server.archivio().dati().toString().contains("GIALLO")); // the class's server also holds J29's visit
		String inviata = server.archivio().dati().getAsJsonArray("visite").toString();
		assertTrue(inviata, inviata.contains("\"stato\":\"Rotta\"") && inviata.contains("\"quantita_esca\":3")
				&& inviata.contains("\"statoTuboAttinico\":\"GIALLO\""));
	}
}
