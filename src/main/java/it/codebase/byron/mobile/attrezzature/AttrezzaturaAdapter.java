/*
 * Renders the equipment placed at a client site during a visit: description, sector, plan number,
 * position and a marker for stored coordinates, plus an alert icon and a status icon. The alert
 * colour comes from a map keyed by placement id, and tapping that icon opens the corrective
 * actions screen for the current visit. The status icon is derived from the placement's
 * progressivo, the collection of moved placements and the visit's maintenance records. Rows
 * alternate between grey and white backgrounds.
 */
package it.codebase.byron.mobile.attrezzature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.AzioniCorrettive;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttrezzaturaAdapter extends
		ArrayAdapter<DotazioneBeneClienteSito> {

	private Context context;
	private List<DotazioneBeneClienteSito> lista;
	private DbAttrezzature dbAttr;
	private DbSettori dbSettori;
	private DBManutenzioni dbManutenzioni;
	private Visita visita;
	/**
	 * Placements moved during this visit. The membership test relies on DotazioneBeneClienteSito
	 * equality.
	 */
	private Collection<DotazioneBeneClienteSito> movimentate;
	/**
	 * Maps a placement id to an alert colour name. When null, the alert icon is hidden on every
	 * row.
	 */
	private Map<Long, String> mappaDotAlert;

	public AttrezzaturaAdapter(Context context, int textViewResourceId,
			List<DotazioneBeneClienteSito> images, Visita visita2,
			LinkedList<DotazioneBeneClienteSito> linkedList, Map<Long, String> mappaDotMap) {
		super(context, textViewResourceId, images);
		lista = images;
		this.context = context;
		this.visita = visita2;
		dbAttr = new DbAttrezzature(context);
		dbSettori = new DbSettori(context);
		dbManutenzioni = new DBManutenzioni(context);
		movimentate = linkedList;
		mappaDotAlert = mappaDotMap;
	}

	@Override
	public long getItemId(int position) {
		// Ids are placement ids, so item click listeners receive the entity id.
		return lista.get(position).getId();
	}

	@Override
	public DotazioneBeneClienteSito getItem(int position) {
		Log.d("pos2", "posizione: " + position);
		return lista.get(position);
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.attrezzatura_row, null);
		}
		Settore settore = null;
		final DotazioneBeneClienteSito dot = (DotazioneBeneClienteSito) lista
				.get(pos);
		// A null entry returns the view unchanged, possibly still holding a previous row's
		// content.
		if (dot != null) {
			TextView riga1 = (TextView) view.findViewById(R.id.attr_riga1);
			TextView riga3bis = (TextView) view.findViewById(R.id.attr_riga3bis);
			ImageView iconaAllarme = ((ImageView)view.findViewById(R.id.iconaAllarme));
			if(mappaDotAlert!=null){
				String coloreDotAlerta = mappaDotAlert.get(dot.getId()); // verde, arancione, giallo, rosso
				if(coloreDotAlerta==null || coloreDotAlerta.length()==0){
					iconaAllarme.setVisibility(View.GONE);
				}else{
					iconaAllarme.setVisibility(View.VISIBLE);
					// A non-empty colour that matches none of the four names hides the icon.
					if(coloreDotAlerta.equals("rosso")){
						iconaAllarme.setImageResource(R.drawable.red_alert);
					}else if(coloreDotAlerta.equals("giallo")){
						iconaAllarme.setImageResource(R.drawable.yellow_alert);
					}else if(coloreDotAlerta.equals("verde")){
						iconaAllarme.setImageResource(R.drawable.green_alert);
					}else if(coloreDotAlerta.equals("arancione")){
						iconaAllarme.setImageResource(R.drawable.orange_alert);
					}else{
						iconaAllarme.setVisibility(View.GONE);
					}
					iconaAllarme.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent(context, AzioniCorrettive.class);
							// The visit id is read when the click happens, so a visit set later
							// through setVisita is the one used.
							in.putExtra("visitaId", visita.getId());
							context.startActivity(in);
						}
					});
				}
			}else{
				iconaAllarme.setVisibility(View.GONE);
			}
			
			// All text and the status icon depend on riga1 existing in the inflated layout.
			if (riga1 != null) {
				Attrezzatura att = dbAttr.selectById(dot.getAttrezzaturaId());
				if (dot.getSettoreId() != null)
					settore = dbSettori.selectById(dot.getSettoreId());
				riga1.setText(att.getDescrizione());
				// Text is appended to riga3bis in a fixed order: sector, then number with its
				// label suffix, then position on a new line, then the coordinate marker. For
				// example: "Sett: A - Num: 12b\nPos: ingresso - (L,L)".
				riga3bis.setText("");
				if (settore != null) {
					riga3bis.setText("Sett: " + (settore.getDescrizione() != null ? settore
							.getDescrizione() : "Non inserito."));
					riga3bis.setVisibility(1);
				}
				if (dot.getNumero_in_pianta() != null) {
					riga3bis.setText(riga3bis.getText() + " - Num: "
							+ dot.getNumero_in_pianta()
							+ dot.getEtichetta_numero_in_pianta());
					riga3bis.setVisibility(1);
				}
				if (dot.getPosizione() != null && dot.getPosizione().length() > 0)
					riga3bis.setText(riga3bis.getText() + "\nPos: "
							+ dot.getPosizione());

				// Only a positive latitude adds the marker; zero or a negative value counts as
				// having no coordinates.
				if (dot.getLat() != null && dot.getLat() > 0)
					riga3bis.setText(riga3bis.getText() + " - (L,L)");
				ImageView icona = (ImageView) view.findViewById(R.id.icon);
				
				Boolean movimentata = false;
				Boolean nonPosizioniata = false;
				Boolean estesa = false;
				Boolean rimossa = false;
				
				// A progressivo of -1 marks an unpositioned placement. Its movement and
				// maintenance records are not checked.
				if (dot.getProgressivo() == -1)
				{
					nonPosizioniata = true;
				}
				else
				{
					if (movimentate.contains(dot))
					{
						movimentata = true;
					}
					// Maintenance records for this placement within the current visit only.
					LinkedList<Manutenzione> listaActionIfNotMovimentata = dbManutenzioni.selectByDotazioneId(dot.getId(), visita.getId());
					if (listaActionIfNotMovimentata.size() > 0)
					{
						estesa = true;
						for (Manutenzione manutenzione : listaActionIfNotMovimentata)
						{
							if(manutenzione.getAzione()!=null && manutenzione.getAzione().getTipo_azione()!=null && manutenzione.getAzione().getTipo_azione().equals(TipoAzione.Rimozione_Attrezzatura)){
								rimossa=true;
							}
							// estesa ends true only when every record has estendiAzione true.
							if(manutenzione.getEstendiAzione() == null || !manutenzione.getEstendiAzione())
							{
								//tolgo seEsteso se non ci sono manutenzioni anche solo nulle (quindi null), oppure false
								estesa = false;
							}
						}
					}
				}
				
				// Precedence: removed, then unpositioned, then extended, then moved, otherwise
				// red.
				if (rimossa)
					icona.setImageResource(R.drawable.delete_piccolo);
				else if (nonPosizioniata)
					icona.setImageResource(R.drawable.scaragiallo);
				else if (estesa)
					icona.setImageResource(R.drawable.scaraazzurro);
				else if (movimentata)
					icona.setImageResource(R.drawable.scaraverde);
				else
					icona.setImageResource(R.drawable.scararosso);
			}

			// Both branches set colours because recycled rows keep their old backgrounds. The
			// casts require the parent and grandparent of riga3bis to be LinearLayouts. For
			// example, position 4 is grey and position 5 is white.
			if (pos % 2 == 0) {
				if (riga3bis != null) {
					LinearLayout listaPadre = (LinearLayout) riga3bis
							.getParent().getParent();
					LinearLayout righeContenute = (LinearLayout) riga3bis
							.getParent();
					righeContenute.setBackgroundColor(Color
							.parseColor("#ebebeb"));
					listaPadre.setBackgroundColor(Color.parseColor("#ebebeb"));
					((ImageView) view.findViewById(R.id.icon))
							.setBackgroundColor(Color.parseColor("#ebebeb"));
				}
			} else {
				if (riga3bis != null) {
					LinearLayout listaPadre = (LinearLayout) riga3bis
							.getParent().getParent();
					LinearLayout righeContenute = (LinearLayout) riga3bis
							.getParent();
					righeContenute.setBackgroundColor(Color
							.parseColor("#ffffff"));
					listaPadre.setBackgroundColor(Color.parseColor("#ffffff"));
					((ImageView) view.findViewById(R.id.icon))
							.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		}
		return view;
	}

	/**
	 * Rows bound afterwards use the new visit; visible rows change only when they are redrawn.
	 */
	public void setVisita(Visita visita) {
		this.visita = visita;
	}

	public Visita getVisita() {
		return visita;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
