/*
 * Builds each appointment row from the DotazioneServizioClienteSito plus lookups in the services,
 * sites, clients and employees tables, so every getView call runs several database queries. The
 * logged-in user is the "username" preference, and the user is taken to be an employee when that
 * username contains the employee id's digits; this one test decides both the row's icon and which
 * colleagues are left out of the team line. Rows alternate grey and white by position.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Sito;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The appointments of the day chosen in the agenda (ElencoServiziNew), one row each (layout
 * riga_appuntamento): an icon telling whose the service is, then the dates, client and site with
 * its address, and the service with cadence, time, note, team and instructions (red with "!" when
 * the service is flagged). The item id is the appointment's id.
 */
public class AppuntamentiAdapter extends ArrayAdapter<DotazioneServizioClienteSito> {

	/**
	 * Activity used as context for inflating rows, reading strings and preferences, and opening
	 * the database helpers.
	 */
	private final ElencoServiziNew act;
	private final DbServizi dbServizi;
	private final DbSiti dbSiti;
	private final DBClienti dbClienti;
	private final DBDipendenti dbDipendenti;

	/** The resource is not used: each row is inflated from riga_appuntamento. */
	public AppuntamentiAdapter(Context context, int resource, List<DotazioneServizioClienteSito> servizi,
			ElencoServiziNew act) {
		super(context, resource, servizi);
		this.act = act;
		dbServizi = new DbServizi(act);
		dbSiti = new DbSiti(act);
		dbClienti = new DBClienti(act);
		dbDipendenti = new DBDipendenti(act);
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from the appointment, so list clicks report the appointment id instead of
		// the position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View riga = convertView;
		// Recycled rows are reused, so every view below is set on each call, the text colour
		// included in both branches.
		if (riga == null) {
			riga = LayoutInflater.from(act).inflate(R.layout.riga_appuntamento, parent, false);
		}
		ImageView icona = (ImageView) riga.findViewById(R.id.appuntamentoIcona);
		TextView localitaText = (TextView) riga.findViewById(R.id.appuntamentoLocalita);
		TextView servizioText = (TextView) riga.findViewById(R.id.appuntamentoServizio);

		DotazioneServizioClienteSito ser = getItem(position);
		SharedPreferences pref = act.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// With no saved username the default is empty, so no employee id matches the user.
		String operatore = pref.getString("username", "");

		riga.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#ebebeb" : "#ffffff"));
		icona.setImageResource(icona(ser, operatore));
		localitaText.setText(localita(ser));
		servizioText.setText(servizio(ser, operatore));
		// The stato field holds the text "true" for flagged services; anything else, null
		// included, is shown grey.
		if ("true".equals(ser.getStato())) {
			servizioText.setTextColor(Color.RED);
		} else {
			servizioText.setTextColor(Color.parseColor("#5f5f5f"));
		}
		return riga;
	}

	/** Support operator, the user's own (or a local employee's, or temporary team), or company. */
	private int icona(DotazioneServizioClienteSito ser, String operatore) {
		// Support roles are checked first, so a user who is second or third operator gets the
		// support icon even when also the main operator.
		if (assegnatoA(ser.getDip_id2(), operatore) || assegnatoA(ser.getDip_id3(), operatore)) {
			return R.drawable.servizio_operatore_supporto;
		}
		// The own icon applies when the user is main operator, when the main operator is found by
		// selectByIdr in the local employee table, or when the temporary team text contains the
		// username; an empty username is contained in any team text.
		if (assegnatoA(ser.getDip_id(), operatore)
				|| (valorizzato(ser.getDip_id()) && dbDipendenti.selectByIdr(ser.getDip_id()) != null)
				|| (ser.getOperatoriSquadraTemporanea() != null
						&& ser.getOperatoriSquadraTemporanea().contains(operatore))) {
			return R.drawable.serviziomio;
		}
		return R.drawable.servizioaz;
	}

	/** "peso) dd/MM/yyyy[-dd/MM/yyyy]" then "client, site - city - address (cap)". */
	private String localita(DotazioneServizioClienteSito ser) {
		String testo = "";
		// The weight prefix appears only when positive: peso 3 gives "3) ".
		if (ser.getPeso() != null && ser.getPeso() > 0) {
			testo = ser.getPeso() + ") ";
		}
		if (ser.getDataAppuntamento() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// Both dates are cut to midnight, so an end on the same day at a later hour adds no
			// second date.
			Date inizio = giorno(ser.getDataAppuntamento());
			testo += sdf.format(inizio);
			if (ser.getDataAppuntamentoFine() != null) {
				Date fine = giorno(ser.getDataAppuntamentoFine());
				if (inizio.compareTo(fine) != 0) {
					testo += "-" + sdf.format(fine);
				}
			}
		}
		// Without a site the text holds only the weight and the dates; without a client the site
		// description stands alone.
		Sito s = dbSiti.selectById(ser.getSitoId());
		if (s != null) {
			ClienteFornitore cliente = dbClienti.selectById(s.getClienteId());
			testo += "\n" + (cliente != null ? cliente.getRagione_sociale() + ", " : "") + s.getDescrizione();
			if (s.getCitta() != null && !s.getCitta().equals(""))
				testo += " - " + s.getCitta();
			if (s.getIndirizzo() != null && !s.getIndirizzo().equals(""))
				testo += " - " + s.getIndirizzo();
			// The cap is checked after trimming, unlike city and address, so a blank cap adds
			// nothing.
			if (s.getCap() != null && !s.getCap().trim().equals(""))
				testo += " (" + s.getCap() + ")";
		}
		return testo;
	}

	private String servizio(DotazioneServizioClienteSito ser, String operatore) {
		Servizio so = dbServizi.selectById(ser.getServizioId());
		// A missing service or description gives an empty name, which also shapes the default note
		// compared below.
		String descrizione = so != null && so.getDescrizione() != null ? so.getDescrizione() : "";
		String testo = descrizione;
		if (ser.getCadenzaForMobile() != null && !ser.getCadenzaForMobile().trim().isEmpty())
			testo += " " + ser.getCadenzaForMobile();
		if ("true".equals(ser.getStato()))
			testo += "!";
		if (ser.getOrario() != null && !ser.getOrario().equals(""))
			testo += " (" + ser.getOrario() + ") ";
		// the default note "Visita per <service>" adds nothing
		String notaPredefinita = act.getString(R.string.visita) + " " + act.getString(R.string.per) + " "
				+ descrizione;
		// The comparison ignores case and outer spaces, so a note differing from the default only
		// in those is still hidden.
		if (ser.getNota() != null && !ser.getNota().equals("")
				&& !ser.getNota().toLowerCase().trim().equals(notaPredefinita.toLowerCase().trim()))
			testo += "\n** " + ser.getNota();

		String squadra = "";
		// The three assigned operators and then the temporary team are appended in this order,
		// each as a space and the employee's name, skipping the user; an id present in two places
		// is listed twice.
		squadra = aggiungiCollega(squadra, ser.getDip_id(), operatore);
		squadra = aggiungiCollega(squadra, ser.getDip_id2(), operatore);
		squadra = aggiungiCollega(squadra, ser.getDip_id3(), operatore);
		if (ser.getOperatoriSquadraTemporanea() != null && !ser.getOperatoriSquadraTemporanea().equals("")) {
			// The temporary team is a "#"-separated text; parts that are not numbers are skipped,
			// so "12#abc#7" adds employees 12 and 7.
			for (String id : ser.getOperatoriSquadraTemporanea().split("#")) {
				try {
					squadra = aggiungiCollega(squadra, Long.parseLong(id), operatore);
				} catch (NumberFormatException e) {
					// not an employee id
				}
			}
		}
		if (!squadra.isEmpty())
			testo += "\nIn Squadra con" + squadra;
		if (ser.getIstruzioni() != null && !ser.getIstruzioni().trim().equals(""))
			testo += "\nIstruzioni Operative: " + ser.getIstruzioni();
		return testo;
	}

	/** Adds the employee's name when it is someone other than the user. */
	private String aggiungiCollega(String squadra, Long dipId, String operatore) {
		// The user test is a substring match: username "mario15" matches ids 1, 5 and 15, so those
		// colleagues are left out.
		if (!valorizzato(dipId) || operatore.contains(dipId.toString())) {
			return squadra;
		}
		Dipendente d = dbDipendenti.selectById(dipId);
		return d != null ? squadra + " " + d.getCognomeNome() : squadra;
	}

	private static boolean valorizzato(Long id) {
		// Zero is treated like null, meaning no employee assigned.
		return id != null && id.longValue() != 0;
	}

	private static boolean assegnatoA(Long dipId, String operatore) {
		return valorizzato(dipId) && operatore.contains(dipId.toString());
	}

	/** The date at midnight. */
	private static Date giorno(Date data) {
		// Uses the device's default time zone, so "the same day" is judged in local time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
