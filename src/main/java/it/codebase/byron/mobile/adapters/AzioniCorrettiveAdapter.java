/*
 * Builds one row per Manutenzione describing a corrective action: the equipment text, what was
 * measured, the maximum thresholds, the corrective action text and a coloured alert icon. Each
 * row's ManutenzioneAzioneMobile is looked up in mappaAzioni by the Manutenzione id. Equipment,
 * sector, site and company data come from database helpers created in the constructor. For
 * monitoring actions the measured and threshold values are fetched by reflection. A field name is
 * turned into a getter name and called on the Sito when that Sito has all three first thresholds
 * set, and otherwise on the Azienda.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.ManutenzioneAzioneMobile;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class AzioniCorrettiveAdapter extends
		ArrayAdapter<ManutenzioneAzioneMobile> {

	private List<Manutenzione> lista;
	/**
	 * Keyed by Manutenzione id. Every listed item needs an entry, since getView uses the result
	 * without a null check.
	 */
	private Map<Long,ManutenzioneAzioneMobile> mappaAzioni;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	DbAttrezzature dbAttrezzature;
	DBAzienda dbAzienda;
	DbSiti dbSiti;
	DbSettori dbSettori;

	public AzioniCorrettiveAdapter(Context context, int viewResourceId,
			List<Manutenzione> lista,Map<Long,ManutenzioneAzioneMobile> mappaAzioni) {
		super(context, viewResourceId);
		this.lista = lista;
		this.mappaAzioni = mappaAzioni;
		// Opened once per adapter and reused for every row lookup.
		this.dbAttrezzature = new DbAttrezzature(context);
		this.dbAzienda = new DBAzienda(context);
		this.dbSiti = new DbSiti(context);
		this.dbSettori = new DbSettori(context);
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.azione_correttiva_row, null);
		} else {
			rowView = convertView;
		}
		Manutenzione b = lista.get(position);
		ManutenzioneAzioneMobile azione = mappaAzioni.get(b.getId());
		DotazioneBeneClienteSito dotazione = b.getDotazioneBeneClienteSito();
		// attr is used without a null check, so the equipment must exist in the local table;
		// settore may be missing and is then left out.
		Attrezzatura attr = dbAttrezzature.selectById(dotazione.getAttrezzaturaId());
		Settore settore = dbSettori.selectById(dotazione.getSettoreId());
		
		// For example, description "X", numero_in_pianta 3 and sector "S" give "X 3, S".
		String testo_dotazione = attr.getDescrizione();
		if (dotazione.getNumero_in_pianta()!=null) {
			testo_dotazione +=" "+dotazione.getNumero_in_pianta();
		}

		if(settore!=null)
			testo_dotazione += ", "+settore.getDescrizione();
		TextView dotazioneView = (TextView) rowView
				.findViewById(R.id.dotazione);
		TextView sogliaView = (TextView) rowView.findViewById(R.id.soglia);
		TextView sogliaSuperataView = (TextView) rowView
				.findViewById(R.id.sogliaSuperata);
		TextView azioneCorrettiva = (TextView) rowView
				.findViewById(R.id.azioneCorrettiva);
		String rilevato = "";
		String sogliaSup="";

		dotazioneView.setText(testo_dotazione);
		azioneCorrettiva.setText("Azione Correttiva: " + azione.getAzioneCorrettiva());
		
		// Only monitoraggio, Conta_Infestanti and rimozione_infestanti fill rilevato and
		// sogliaSup. Other action types leave both empty apart from the sector suffix.
		if (b.getAzione().getTipo_azione().equals(TipoAzione.monitoraggio)){
			rilevato = getPercentuale_monit(b);
			// Here getSogliaMassima is used as a field name resolved by reflection, not as the
			// value shown.
			sogliaSup = getPercentuale_monit(azione.getSogliaMassima(),b.getDotazioneBeneClienteSito().getSitoId());
		}
		else if(b.getAzione().getTipo_azione().equals(TipoAzione.Conta_Infestanti)|| b.getAzione().getTipo_azione().equals(TipoAzione.rimozione_infestanti)){
			// A missing infestante shows an empty name, for example "Infestante:  N. 4".
			rilevato = "Infestante: "+ (b.getInfestante()!=null?b.getInfestante().getValue() :"")+" N. "+b.getQuantita_infestante_rimosso();
			sogliaSup = azione.getSogliaMassima();
		}
		
		// The sector maximum is appended whatever the action type.
		if (azione.getSogliaMassimaSettore() != null)
			sogliaSup+=" - "+"Max Settore: "+azione.getSogliaMassimaSettore();
				
		sogliaView.setText("Rilevato: " + rilevato);
		sogliaSuperataView.setText("Soglie Max: " + sogliaSup);

		ImageView iconaAllarme = (ImageView) rowView
				.findViewById(R.id.iconaAllarme);
		// Colour matching here is case-sensitive, unlike AzioneAdapterColore; a null colour hides
		// the icon.
		if (azione.getColore() != null) {

			String colore = azione.getColore();
			// The null test is redundant here; an empty string or an unknown colour hides the
			// icon.
			if (colore == null || colore.length() == 0) {
				iconaAllarme.setVisibility(View.GONE);
			} else {
				iconaAllarme.setVisibility(View.VISIBLE);
				if (colore.equals("rosso")) {
					iconaAllarme.setImageResource(R.drawable.red_alert);
				} else if (colore.equals("giallo")) {
					iconaAllarme.setImageResource(R.drawable.yellow_alert);
				} else if (colore.equals("verde")) {
					iconaAllarme.setImageResource(R.drawable.green_alert);
				} else if (colore.equals("arancione")) {
					iconaAllarme.setImageResource(R.drawable.orange_alert);
				} else {
					iconaAllarme.setVisibility(View.GONE);
				} 
			}
		}else{
			iconaAllarme.setVisibility(View.GONE);
			}
		return rowView;
	}

	/**
	 * Builds a getter name by uppercasing the first letter of campo, so "sogliaCattura1" becomes
	 * getSogliaCattura1. The getter is called on the site when all three of its first thresholds
	 * are non-empty, and on the company otherwise. Any failure is printed and yields null; this
	 * covers an empty campo, a getter that isn't found and a non-String return.
	 */
	public String getPercentuale_monit(String campo, Long sito_id) {
		String risultato = null;
		Azienda az = dbAzienda.selectAzienda();
		Sito sito = dbSiti.selectById(sito_id);
		try {
			if (sito.getSogliaCattura1()!=null && !sito.getSogliaCattura1().equals("") && sito.getSogliaConsumo1()!=null && !sito.getSogliaConsumo1().equals("") && 
			sito.getSogliaCopertura1()!=null && !sito.getSogliaCopertura1().equals("")){
				String campoMaiuscolo = campo.substring(0, 1).toUpperCase() + campo.substring(1);
				Method m = getMethodS("get" + campoMaiuscolo, sito);
				risultato = (String) m.invoke(sito);
			}else{
				String campoMaiuscolo = campo.substring(0, 1).toUpperCase() + campo.substring(1);
				Method mAzienda = getMethod("get" + campoMaiuscolo, az);
				risultato = (String) mAzienda.invoke(az);
			}

		} catch (Exception e) {
			risultato = null;
			e.printStackTrace();
		}
		return risultato;
	}

	/**
	 * Resolves the value like the two-argument overload, taking the field name from the
	 * Manutenzione's getPercentuale_monit and the site from its dotazione.
	 */
	public String getPercentuale_monit(Manutenzione azione) {
		String risultato = null;
		Azienda az = dbAzienda.selectAzienda();
		Sito sito = dbSiti.selectById(azione.getDotazioneBeneClienteSito().getSitoId());
		try {
			if (sito.getSogliaCattura1()!=null && !sito.getSogliaCattura1().equals("") && sito.getSogliaConsumo1()!=null && !sito.getSogliaConsumo1().equals("") && 
			sito.getSogliaCopertura1()!=null && !sito.getSogliaCopertura1().equals("")){
				String campo = azione.getPercentuale_monit().substring(0, 1).toUpperCase()
						+ azione.getPercentuale_monit().substring(1);
				Method m = getMethodS("get" + campo, sito);
				risultato = (String) m.invoke(sito);
			}else{
				String campo = azione.getPercentuale_monit().substring(0, 1).toUpperCase()
						+ azione.getPercentuale_monit().substring(1);
				Method mAzienda = getMethod("get" + campo, az);
				risultato = (String) mAzienda.invoke(az);
			}
		} catch (Exception e) {
			risultato = null;
			e.printStackTrace();
		}
		return risultato;
	}

	// get method from Class programatically
		public static Method getMethodS(String methodName, Sito obj) {
			try {
				Method[] methods = obj.getClass().getDeclaredMethods();
				for (Method m : methods) {

					if (m.getName().equals(methodName)) {
						return m;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				System.err.println(t);
			}
			return null;
		}
		
		/**
		 * Same lookup as getMethodS, but over an Azienda.
		 */
		public static Method getMethod(String methodName, Azienda obj) {
			try {
				Method[] methods = obj.getClass().getDeclaredMethods();
				for (Method m : methods) {

					if (m.getName().equals(methodName)) {
						return m;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				System.err.println(t);
			}
			return null;
		}


}
