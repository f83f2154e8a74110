/*
 * Builds one row per Movimentazione with the waste item's description and unit, an editable
 * quantity, a spinner of CodiceRifiuto waste codes, a code-suggestion link, a lock toggle and a
 * delete icon. Edits to quantity, code and lock only change the entity in memory. Delete is the
 * one action here that writes to DbMovimentazione, after which the owning MovimentazioniActivity
 * reloads the list. The suggestion helper and the spinner meet in assegnaValore, which moves the
 * spinner to the entry that matches the entity's current code.
 */
package it.codebase.byron.mobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.MovimentazioniActivity;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DbMovimentazione;
import it.codebase.byron.mobile.entity.Movimentazione;
import it.codebase.byron.mobile.entity.NewRifiuto;
import it.codebase.byron.mobile.entity.enumer.CodiceRifiuto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MovimentazioniAdapter extends ArrayAdapter<Movimentazione> {

	private List<Movimentazione> lista;
	/**
	 * Kept so that a delete can ask the activity to reload the list view.
	 */
	private MovimentazioniActivity ma ;
	
	public MovimentazioniAdapter(Context context, int textViewResourceId, List<Movimentazione> objects, MovimentazioniActivity ma) {
		super(context, textViewResourceId);
		this.lista = objects;
		this.ma = ma ;
	}
	
	public List<Movimentazione> getLista() {
		return lista;
	}
	
	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated on every call and convertView is ignored, so listeners attached
		// below never carry over to another entity.
		convertView = inflater.inflate(R.layout.rifiuto_row, null);
		
		final Movimentazione ci = lista.get(position);
		
		TextView infestante = (TextView)convertView.findViewById(R.id.rifiuto);
		infestante.setText(ci.getNewRifiutoFromMobile().getDescrizione()+" "+ci.getNewRifiutoFromMobile().getUnita_di_misura());
		
		final EditText qty = (EditText)convertView.findViewById(R.id.quantitaRimossa);
		// Set before the quantity watcher is attached further down, so showing the stored value
		// does not write it back.
		qty.setText(""+ci.getQuantita());
		
		final Spinner codiceCer = (Spinner)convertView.findViewById(R.id.codiceCer);
		// Index 0 is a blank entry, so entry i+1 is enum constant i, each shown as "NAME ---
		// description".
		String[] elenco = new String[CodiceRifiuto.values().length+1];
		elenco[0] = ""; 
		for (int i = 0; i < CodiceRifiuto.values().length; i++) {
			elenco[i+1] = CodiceRifiuto.values()[i].name()+" --- "+CodiceRifiuto.values()[i].getDescrizione();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, elenco);
		adapter.setDropDownViewResource(R.layout.rifiuto_spinner_row);
		codiceCer.setAdapter(adapter);
		codiceCer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String c = ""+codiceCer.getSelectedItem();
				// Splitting on " ---" leaves the enum name in the first part; picking the blank
				// entry stores an empty code.
				String[] spl = c.split(" ---");
				ci.setCodiceRifiuto(spl[0].trim());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Runs after the adapter and listener are set, so the row opens on the entity's existing
		// code when one matches.
		assegnaValore(ci, codiceCer);
		
		TextView suggerisciCer = (TextView)convertView.findViewById(R.id.suggerisciCer);
		suggerisciCer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggerisciCer(ci, codiceCer);
			}
		});
		
		final ImageView blocco = (ImageView)convertView.findViewById(R.id.bloccoSblocco);
		if (ci.getBloccato() == 1) {
			blocco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.blocco_luc));
		} else {
			blocco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sblocco_luc));
		}
		
		ImageView elimina = (ImageView)convertView.findViewById(R.id.elimina);
		elimina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving with the deletion flag set is what removes the entry; both inserts share
				// one try, so a failure in either one shows the toast.
				ci.setCancellatoMobile(1);
				try {
					new DbMovimentazione(getContext()).insert(ci);
					
					// replace the deleted entry with an empty one for the same item and visit
					Movimentazione ma = new Movimentazione() ;
					ma.setCodiceRifiuto(ci.getCodiceRifiuto());
					ma.setQuantita(0D);
					ma.setBeneId(ci.getBeneId());
					ma.setUuid(UUID.randomUUID().toString());
					ma.setVisitaId(ci.getVisitaId());
					
					new DbMovimentazione(getContext()).insert(ma);
				} catch (Exception e) {
					e.printStackTrace(); 
					Toast.makeText(getContext(), "Eliminazione non riuscita", Toast.LENGTH_LONG).show();
				}
				// This sits outside the try, so ma here is the activity field again rather than
				// the local Movimentazione, and the list reloads whether or not saving succeeded.
				ma.ricaricaListView();
			}
		});
		
		blocco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ci.getBloccato() == 1) {
					// Flips between 0 and 1 in memory only; notifyDataSetChanged redraws the list,
					// which rebuilds every row from its entity.
					ci.setBloccato(Long.valueOf(0));
					blocco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sblocco_luc));
				} else {
					ci.setBloccato(Long.valueOf(1));
					blocco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.blocco_luc));
				}
				notifyDataSetChanged();
			}
		});

		qty.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (s != null && s.toString() != null && !s.toString().trim().isEmpty()) {
						// A comma is read as the decimal separator; a quantity that does not parse
						// keeps the previous value; empty text sets it to zero.
						ci.setQuantita(Double.parseDouble(s.toString().replace(',', '.')));
					} else {
						ci.setQuantita(0D);
					}
				} catch (Exception e) {
				}
			} 
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		return convertView;
	}
	
	private void suggerisciCer(final Movimentazione m, final Spinner codiceCer) {
		
		// The cast assumes the item from getNewRifiutoFromMobile is a NewRifiuto.
		NewRifiuto r = (NewRifiuto)m.getNewRifiutoFromMobile() ;
		
		List<String> elenco = new ArrayList<String>();

		// A waste type with a single matching code writes it into the entity at once. CAROGNE, DPI
		// and BOMBOLE_SPRAY instead collect two or three candidates for the user, and any type not
		// listed leaves the code unchanged.
		switch (r.getTipoRifiuto()) {
		case CAROGNE:
			elenco.add(CodiceRifiuto.CER_180202.name()+" --- "+CodiceRifiuto.CER_180202.getDescrizione());
			elenco.add(CodiceRifiuto.CER_160305.name()+" --- "+CodiceRifiuto.CER_160305.getDescrizione());
			break;
		case ESCHE:
			m.setCodiceRifiuto(CodiceRifiuto.CER_180202.name());
			break; 
		case SUPPORTI_COLLANTI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_180202.name());
			break;
		case GUANO:
			m.setCodiceRifiuto(CodiceRifiuto.CER_180202.name());
			break;
		case LIQUIDO_CONTAMINATO:
			m.setCodiceRifiuto(CodiceRifiuto.CER_180202.name());
			break;		
		case BATTERIE:
			m.setCodiceRifiuto(CodiceRifiuto.CER_160604.name());
			break;
			
		case DPI:
			elenco.add(CodiceRifiuto.CER_180103.name()+" --- "+CodiceRifiuto.CER_180103.getDescrizione());
			elenco.add(CodiceRifiuto.CER_150202.name()+" --- "+CodiceRifiuto.CER_150202.getDescrizione());
			elenco.add(CodiceRifiuto.CER_150203.name()+" --- "+CodiceRifiuto.CER_150203.getDescrizione());
			break;
		case BOMBOLE_SPRAY:
			elenco.add(CodiceRifiuto.CER_160504.name()+" --- "+CodiceRifiuto.CER_160504.getDescrizione());
			elenco.add(CodiceRifiuto.CER_150111.name()+" --- "+CodiceRifiuto.CER_150111.getDescrizione());
			break;
		case CARTUCCE_FUMOGENE_METALLICHE:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150111.name());
			break;
		case CARTUCCE_FUMOGENE_NON_METALLICHE:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150110.name());
			break;
		case IMBALLAGGI_INSETTICIDI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150110.name());
			break;
		case IMBALLAGGI_CONTAMINATI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150110.name());
			break;
		
		case IMBALLAGGI_CARTA:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150101.name());
			break;
		case IMBALLAGGI_PLASTICA:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150102.name());
			break;
		case IMBALLAGGI_LEGNO:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150103.name());
			break;
		case IMBALLAGGI_METALLICI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150104.name());
			break;
		case IMBALLAGGI_COMPOSITI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150105.name());
			break;
		case IMBALLAGGI_MISTI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150106.name());
			break;
		case IMBALLAGGI_VETRO:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150107.name());
			break;
		case IMBALLAGGI_TESSILI:
			m.setCodiceRifiuto(CodiceRifiuto.CER_150109.name());
			break;
		
		case TUBI_NEON:
			m.setCodiceRifiuto(CodiceRifiuto.CER_200121.name());
			break;
		case APPARECCHI_FUORI_USO:
			m.setCodiceRifiuto(CodiceRifiuto.CER_160214.name());
			break;	
		default:
			break;
		}

		// several candidate codes: let the user choose one
		if (elenco.isEmpty()) {
			// With no candidates the spinner is only synced to the code the entity now holds; for
			// example, BATTERIE has just set CER_160604 and the spinner moves to that entry.
			assegnaValore(m, codiceCer);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setTitle("Scegli");
			final String[] scelte = elenco.toArray(new String[elenco.size()]);
			alert.setItems(scelte, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e("DEBUG", "CLICCO "+which+" "+scelte[which]);
					// Splitting on "---" and trimming turns "CER_180103 --- description" back into
					// the bare enum name that the spinner entries contain.
					m.setCodiceRifiuto(scelte[which].split("---")[0].trim());
					assegnaValore(m, codiceCer);
				}
			});
			alert.create().show();
		}
	}
	
	private void assegnaValore(Movimentazione m, Spinner codiceCer) {
		// Assumes the spinner still carries the String adapter built in getView.
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)codiceCer.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Log.e("DEBUG", adapter.getItem(i));
			// The match ignores case and tests for a substring, and the first entry in list order
			// wins. If the code is null or no entry contains it, the selection is left as it was;
			// an empty code matches the blank entry at index 0.
			if (adapter.getItem(i) != null && m.getCodiceRifiuto() != null && adapter.getItem(i).toLowerCase().contains(m.getCodiceRifiuto().toLowerCase())) {
				codiceCer.setSelection(i);
				break;
			}
		}
	}
}
