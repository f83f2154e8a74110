/*
 * Renders each row of the placement list: the equipment description on the first line, and a
 * second text built from sector, plant number, position and a coordinates marker, plus a status
 * icon and an alternating row colour. getItem and getItemId read the list passed in, so ListView
 * click ids are the placements' database ids. Each bind reads the equipment from the database by
 * id, and also the sector when one is set.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Settore;

import java.util.LinkedList;

/**
 * Implementazione dell'Adapter per la costruzione di una riga di postazioni.
 */
public class DotazioniAdapterConsultazione extends
		ArrayAdapter<DotazioneBeneClienteSito> {

	private Context context;
	/**
	 * getItem, getItemId and getView index this list directly by position.
	 */
	private LinkedList<DotazioneBeneClienteSito> lista;

	private DbAttrezzature dbAttr;

	private DbSettori dbSettori;

	private DBManutenzioni dbManutenzioni;
	
	/**
	 * Costruttore del adapter, passato come parametri il container ed i
	 * riferimento agli oggetti che compongono la riga di postazione
	 * 
	 * @param context
	 *            : container
	 */
	public DotazioniAdapterConsultazione(Context context, int textviewResId,
			LinkedList<DotazioneBeneClienteSito> list) {
		super(context, textviewResId, list);
		this.lista = list;
		this.context = context;
		dbAttr = new DbAttrezzature(context);
		dbSettori = new DbSettori(context);
		dbManutenzioni = new DBManutenzioni(context);

	}

	@Override
	public long getItemId(int position) {

		// Returns the placement id, which the ListView passes as the id argument of item clicks.
		return lista.get(position).getId();
	}

	@Override
	public DotazioneBeneClienteSito getItem(int position) {
		return lista.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every field below is rewritten on each bind.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.attrezzatura_row, null);

		}

		DotazioneBeneClienteSito attrezzaturaCliente = lista.get(position);
		if (attrezzaturaCliente != null) {

			// Ricerco gli oggetti che costituiscono il layout della riga.
			TextView top = (TextView) v.findViewById(R.id.attr_riga1);
			TextView bottom3 = (TextView) v.findViewById(R.id.attr_riga3bis);

			ImageView icon = (ImageView) v.findViewById(R.id.icon);

			// Popolo gli oggetti con i valori prelevati dalla dotazione
			// corrente.
			if (top != null) {

				Attrezzatura attrezzatura = dbAttr.selectById(
						attrezzaturaCliente.getAttrezzaturaId());

				Settore settore = null;
				if (attrezzaturaCliente.getSettoreId() != null)
					settore = dbSettori.selectById(
							attrezzaturaCliente.getSettoreId());
				top.setText(attrezzatura.getDescrizione());
				// Cleared first because a recycled view still holds the previous row's text.
				bottom3.setText("");

				// Pieces are appended in order; for example, sector Cucina, number 3, label b,
				// position Porta and a positive latitude give "<settore string>: Cucina - Num:
				// 3b\nPos: Porta - (L,L)".
				if (settore != null) {
					bottom3.setText(context.getResources().getString(
							R.string.settore)
							+ ": "
							+ (settore.getDescrizione() != null ? settore
									.getDescrizione() : "No data."));
					bottom3.setVisibility(1);
				}
				
				if(attrezzaturaCliente.getNumero_in_pianta()!=null){
					bottom3.setText(bottom3.getText() + " - Num: " + attrezzaturaCliente.getNumero_in_pianta() + attrezzaturaCliente.getEtichetta_numero_in_pianta());
					bottom3.setVisibility(1);
				}
				
				if(attrezzaturaCliente.getPosizione()!=null && attrezzaturaCliente.getPosizione().length()>0){
					bottom3.setText(bottom3.getText() + "\nPos: "+ attrezzaturaCliente.getPosizione());
				}
				
				// Only a positive latitude adds the marker; the longitude is not checked.
				if(attrezzaturaCliente.getLat()!=null && attrezzaturaCliente.getLat()>0)
					bottom3.setText(bottom3
							.getText()
							+ " - (L,L)");

				Boolean verde = false;
				Boolean azzurro = false;
				Boolean giallo = false;
				
				// Only the yellow flag is set in this method, so a progressivo of -1 shows the
				// yellow icon and any other value shows the red one.
				if (attrezzaturaCliente.getProgressivo() == -1)
					giallo = true;
				
				if (giallo) {
					icon.setImageResource(R.drawable.scaragiallo);
				} else if (azzurro) {
					icon.setImageResource(R.drawable.scaraazzurro);
				} else if (verde) {
					icon.setImageResource(R.drawable.scaraverde);
				} else {
					icon.setImageResource(R.drawable.scararosso);
				}

			}

			// Even rows get light grey and odd rows white; both cases are set because recycled
			// views keep their old colour. The casts expect the text to sit inside two nested
			// LinearLayouts.
			if (position % 2 == 0) {
				if (bottom3 != null) {
					LinearLayout lay = (LinearLayout) bottom3
							.getParent().getParent();
					((LinearLayout) bottom3.getParent())
							.setBackgroundColor(Color
									.parseColor("#ebebeb"));
					lay.setBackgroundColor(Color.parseColor("#ebebeb"));
					icon.setBackgroundColor(Color.parseColor("#ebebeb"));

				}
			} else {
				if (bottom3 != null) {
					LinearLayout lay = (LinearLayout) bottom3
							.getParent().getParent();
					((LinearLayout) bottom3.getParent())
							.setBackgroundColor(Color
									.parseColor("#ffffff"));
					lay.setBackgroundColor(Color.parseColor("#ffffff"));
					icon.setBackgroundColor(Color.parseColor("#ffffff"));

				}
			}

		}

		return v;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
