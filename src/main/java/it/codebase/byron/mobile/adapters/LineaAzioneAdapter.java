/*
 * Renders each LineaAzioneCombinata of a caller-supplied list as a row whose visible section
 * depends on the row's TipoAzione, and writes the user's input back into that same object. getView
 * hides every section, then takes one of three paths. For discharge types it fills a product
 * spinner through prodottiForScarico and binds a quantity field; for monitoring it fills a
 * threshold spinner from getPercentuali and restores the saved choice through mappaValore; for
 * generic types it only shows the label. The product list, its adapter and the two product DB
 * helpers are fields rebuilt on each discharge row, so prodottiForScarico must run after getView
 * has assigned them. Thresholds come from the Sito when set, otherwise from the company record.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.codebase.byron.mobile.ProdottiAdapter;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBAttProdotto;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.LineaAzioneCombinata;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.enumer.ParametroDiControllo;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.entity.enumer.TipoProdotto;
import it.codebase.byron.mobile.util.OrdinaProdotto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Row count and data come from listaLinee rather than ArrayAdapter's own storage, which the
 * two-argument super constructor leaves empty.
 */
public class LineaAzioneAdapter extends ArrayAdapter<LineaAzioneCombinata> {

	/**
	 * The caller's list object itself; getView reads rows from it by position and edits those rows
	 * in place.
	 */
	private List<LineaAzioneCombinata> listaLinee;
	/**
	 * Backing list of the product spinner; prodottiForScarico clears and refills it, and getView
	 * replaces it with a new list each time it builds a discharge row.
	 */
	private LinkedList<Prodotto> prodotti;

	private ProdottiAdapter prodottiAdapter;

	/**
	 * Assigned in getView before prodottiForScarico uses them; the product spinner listener reads
	 * dbProdotti when a selection happens, so it uses the instance from the latest discharge row
	 * built.
	 */
	private DbProdotti dbProdotti;
	private DBAttProdotto dbAttProdotti;
	/**
	 * Equipment whose linked products filter the product spinner and whose control parameter
	 * chooses the threshold family.
	 */
	private Long attrezzaturaId;
	
	/**
	 * Site whose non-empty threshold values override the company's in getPercentuali and
	 * mappaValore.
	 */
	private Sito sito;

	/**
	 * Only stores the references; nothing is loaded from the database until getView runs.
	 */
	public LineaAzioneAdapter(Context context, int textViewResourceId, List<LineaAzioneCombinata> listaLinee, Long attrezzatura, Sito s) {
		super(context, textViewResourceId);
		this.listaLinee = listaLinee;
		this.attrezzaturaId = attrezzatura;
		this.sito = s;
	}

	/**
	 * Returns the same list the caller passed, now carrying the qta and valoreAzione values set by
	 * the row listeners.
	 */
	public List<LineaAzioneCombinata> getListaLinee() {
		return listaLinee;
	}

	/**
	 * Sized from listaLinee, so a null list throws here.
	 */
	public int getCount() {
		return listaLinee.size();
	};

	/**
	 * convertView may be a row that showed another line, so every section is hidden first and each
	 * branch below turns on only what its action type needs.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		LayoutInflater vi;
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null)
			v = vi.inflate(R.layout.linea_combinata_row, null);

		final LineaAzioneCombinata lac = listaLinee.get(position);


		LinearLayout sezioneScarico = v.findViewById(R.id.sezioneScarico);
		sezioneScarico.setVisibility(View.GONE);


		LinearLayout sezioneRilievoPostazione = v.findViewById(R.id.rilievoStatoPostazione);
		sezioneRilievoPostazione.setVisibility(View.GONE);

		LinearLayout sezioneRilievoEsca = v.findViewById(R.id.rilievoEsca);
		sezioneRilievoEsca.setVisibility(View.GONE);

		LinearLayout sezioneConta = v.findViewById(R.id.conta);
		sezioneConta.setVisibility(View.GONE);

		LinearLayout sezioneMonitoraggio = v.findViewById(R.id.monitoraggio);
		sezioneMonitoraggio.setVisibility(View.GONE);

		LinearLayout sezioneGenerica = v.findViewById(R.id.generica);
		sezioneGenerica.setVisibility(View.GONE);

		LinearLayout sezioneRilievoTuboNeon = v.findViewById(R.id.rilievoTuboNeon);
		sezioneRilievoTuboNeon.setVisibility(View.GONE);


		TextView txtTipoAzione = v.findViewById(R.id.tipoAzione);

		final Spinner spinner = v.findViewById(R.id.spinner_prodotto);

		final Spinner spinnerMonitoraggio = v.findViewById(R.id.spinner_monitoraggio);
		spinnerMonitoraggio.setVisibility(View.GONE);

		// Any exception thrown while binding, such as from a null tipoAzione or a failed lookup,
		// is printed by the outer catch and the row is returned with whatever was already set.
		try {
			// These survey types, like the infestant types and rilievo_stato_tubo_neon further
			// down, leave every section hidden.
			if (lac.getTipoAzione().equals(TipoAzione.Rilievo_Stato_Postazione) || lac.getTipoAzione().equals(TipoAzione.Rilievo_Esca_Deteriorata) || lac.getTipoAzione().equals(TipoAzione.Rilievo_Esca_Consumata)) {
			} else {
				if (isAzioneDiScarico(lac.getTipoAzione())) {
					sezioneScarico.setVisibility(View.VISIBLE);
					txtTipoAzione.setText(lac.getTipoAzione().getValue());
					// The helpers, list and adapter go into fields because prodottiForScarico
					// reads them; creating them before that call keeps it from working on a null
					// or an earlier row's list.
					dbProdotti = new DbProdotti(getContext());
					dbAttProdotti = new DBAttProdotto(getContext());

					prodotti = new LinkedList<Prodotto>();
					prodottiAdapter = new ProdottiAdapter(getContext(), android.R.layout.simple_spinner_item, prodotti);
					prodottiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(prodottiAdapter);
					prodottiForScarico(lac);

					final EditText quantitaT1 = v.findViewById(R.id.quantitaT1);
					// A recycled row still carries the watcher of the line it showed before.
					// Removing it before setText stops the new text from being written into that
					// other line's object. Adding the new watcher only after setText keeps the
					// initial fill from reaching any watcher.
					Object vecchioWatcher = quantitaT1.getTag(R.id.quantitaT1);
					if (vecchioWatcher instanceof TextWatcher) {
						quantitaT1.removeTextChangedListener((TextWatcher) vecchioWatcher);
					}
					quantitaT1.setText(lac.getQta() != null ? String.valueOf(lac.getQta()) : "");
					TextWatcher watcherQta = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence c, int arg1, int arg2, int arg3) {
							try {
								// Blank or whitespace-only text sets qta to null; otherwise the
								// text is parsed, for example "2.5" or "2,5" gives 2.5. Text that
								// does not parse is dropped by the empty catch and qta keeps its
								// previous value.
								if (c != null && c.toString() != null && !c.toString().trim().isEmpty()) {
									lac.setQta(Double.parseDouble(c.toString().replace(',', '.')));
								} else {
									lac.setQta(null);
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

						}

						@Override
						public void afterTextChanged(Editable arg0) {

						}
					};
					quantitaT1.addTextChangedListener(watcherQta);
					// The watcher is kept in the view's tag so the next bind of this view can find
					// and remove it.
					quantitaT1.setTag(R.id.quantitaT1, watcherQta);


					// Unlike text watchers, a spinner holds a single listener, so setting it here
					// replaces the one left from the line this view showed before.
					spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {

							// The spinner's item id is taken as the product id. It is looked up to
							// show the product's discharge unit as the quantity hint and stored as
							// text in valoreAzione, so id 12 is saved as "12".
							Prodotto apr = dbProdotti.selectById(id);
							quantitaT1.setHint("qta " + apr.getUnita_di_misura_scarico_visita());
							lac.setValoreAzione(id + "");
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

					//Seleziona la voce corrispondente al valore salvato
					try {
						// Restores the saved product by comparing each item's id with valoreAzione
						// parsed as a long; a non-numeric value throws and is only printed,
						// leaving the spinner on its current item.
						if (lac.getValoreAzione() != null) {
							for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
								Log.e("DEBUG", ((Prodotto) spinner.getAdapter().getItem(i)).getDescrizione());
								if (((Prodotto) spinner.getAdapter().getItem(i)).getId().equals(Long.parseLong(lac.getValoreAzione()))) {
									spinner.setSelection(i, true);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (lac.getTipoAzione().equals(TipoAzione.rimozione_infestanti) || lac.getTipoAzione().equals(TipoAzione.Conta_Infestanti)) {
					} else {
						if (lac.getTipoAzione().equals(TipoAzione.monitoraggio)) {
							// Monitoring rows store a threshold key such as sogliaConsumo3 in
							// valoreAzione, not the text shown in the spinner.
							sezioneMonitoraggio.setVisibility(View.VISIBLE);
							spinnerMonitoraggio.setVisibility(View.VISIBLE);
							if (lac.getValoreAzione() != null) {
								mappaValore(lac.getValoreAzione());
							}
							txtTipoAzione.setText(lac.getTipoAzione().getValue());

							Azienda aziendaSelezionata = new DBAzienda(getContext()).selectAzienda();
							// Loaded here for the listener below; getPercentuali loads the same
							// equipment again to choose its array.
							final Attrezzatura attrezzatura = new DbAttrezzature(getContext()).selectById(attrezzaturaId);

							ArrayAdapter<String> adapterPercSup = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
							adapterPercSup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerMonitoraggio.setAdapter(adapterPercSup);
							// The five items are in level order, so spinner position i stands for
							// threshold level i + 1.
							String[] percentuali = getPercentuali(sito, aziendaSelezionata, attrezzatura.getId());

							for (String attr : percentuali) {
								adapterPercSup.add(attr);
							}

							spinnerMonitoraggio.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {

									// Position 2, for example, gives liv 3, stored as
									// sogliaCopertura3, sogliaConsumo3 or sogliaCattura3 according
									// to the equipment's control parameter. Any parameter other
									// than covered surface or consumption falls to the capture
									// key, matching the choice made in getPercentuali.
									int liv = spinnerMonitoraggio.getSelectedItemPosition() + 1;
									if (attrezzatura.getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
										lac.setValoreAzione("sogliaCopertura" + liv);
									} else {
										if (attrezzatura.getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)) {
											lac.setValoreAzione("sogliaConsumo" + liv);
										} else {
											lac.setValoreAzione("sogliaCattura" + liv);
										}
									}

								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
							//Seleziona la voce corrispondente al valore salvato
							try {
								// The saved key is mapped back to display text and compared with
								// each item. For sogliaConsumo3 with an empty site value, the
								// company's third consumption threshold is compared, which is the
								// same text getPercentuali put at position 2.
								if (lac.getValoreAzione() != null) {
									for (int i = 0; i < spinnerMonitoraggio.getAdapter().getCount(); i++) {
										Log.e("DEBUG", "PERSC " + spinnerMonitoraggio.getAdapter().getItem(i).toString());
										if (spinnerMonitoraggio.getAdapter().getItem(i).toString().equals(mappaValore(lac.getValoreAzione()))) {
											spinnerMonitoraggio.setSelection(i, true);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Generic actions only show their section and label; no input is bound
							// for them here.
							if (isAzioneGenerica(lac.getTipoAzione())) {
								sezioneGenerica.setVisibility(View.VISIBLE);
								txtTipoAzione.setText(lac.getTipoAzione().getValue());
							} else {
								if (lac.getTipoAzione().equals(TipoAzione.rilievo_stato_tubo_neon)) {
								}
							}
						}
					}
				}
			}
		} catch (

				Exception e)

		{
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Builds all three five-level threshold arrays, each slot taking the site value when it is
	 * non-null and non-empty and the company value otherwise, then returns one of them.
	 */
	public String[] getPercentuali(Sito sito, Azienda a, Long attrezzaturaId) {

		Attrezzatura attr = new DbAttrezzature(getContext()).selectById(attrezzaturaId);

		String[] sogliaCopertura = new String[]{(sito.getSogliaCopertura1() != null && !sito.getSogliaCopertura1().equals("")) ? sito.getSogliaCopertura1() : a.getSogliaCopertura1(), (sito.getSogliaCopertura2() != null && !sito.getSogliaCopertura2().equals("")) ? sito.getSogliaCopertura2() : a.getSogliaCopertura2(), (sito.getSogliaCopertura3() != null && !sito.getSogliaCopertura3().equals("")) ? sito.getSogliaCopertura3() : a.getSogliaCopertura3(), (sito.getSogliaCopertura4() != null && !sito.getSogliaCopertura4().equals("")) ? sito.getSogliaCopertura4() : a.getSogliaCopertura4(), (sito.getSogliaCopertura5() != null && !sito.getSogliaCopertura5().equals("")) ? sito.getSogliaCopertura5() : a.getSogliaCopertura5()};
		String[] sogliaConsumo = new String[]{(sito.getSogliaConsumo1() != null && !sito.getSogliaConsumo1().equals("")) ? sito.getSogliaConsumo1() : a.getSogliaConsumo1(), (sito.getSogliaConsumo2() != null && !sito.getSogliaConsumo2().equals("")) ? sito.getSogliaConsumo2() : a.getSogliaConsumo2(), (sito.getSogliaConsumo3() != null && !sito.getSogliaConsumo3().equals("")) ? sito.getSogliaConsumo3() : a.getSogliaConsumo3(), (sito.getSogliaConsumo4() != null && !sito.getSogliaConsumo4().equals("")) ? sito.getSogliaConsumo4() : a.getSogliaConsumo4(), (sito.getSogliaConsumo5() != null && !sito.getSogliaConsumo5().equals("")) ? sito.getSogliaConsumo5() : a.getSogliaConsumo5()};
		String[] sogliaCattura = new String[]{(sito.getSogliaCattura1() != null && !sito.getSogliaCattura1().equals("")) ? sito.getSogliaCattura1() : a.getSogliaCattura1(), (sito.getSogliaCattura2() != null && !sito.getSogliaCattura2().equals("")) ? sito.getSogliaCattura2() : a.getSogliaCattura2(), (sito.getSogliaCattura3() != null && !sito.getSogliaCattura3().equals("")) ? sito.getSogliaCattura3() : a.getSogliaCattura3(), (sito.getSogliaCattura4() != null && !sito.getSogliaCattura4().equals("")) ? sito.getSogliaCattura4() : a.getSogliaCattura4(), (sito.getSogliaCattura5() != null && !sito.getSogliaCattura5().equals("")) ? sito.getSogliaCattura5() : a.getSogliaCattura5()};

		// Covered surface selects the coverage thresholds, consumption selects the consumption
		// thresholds, and any other parameter value selects the capture thresholds.
		if (attr.getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
			return sogliaCopertura;
		} else {
			if (attr.getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)) {
				return sogliaConsumo;
			} else {
				return sogliaCattura;
			}
		}
	}

	/**
	 * Builds the same site-over-company arrays as getPercentuali but chooses among them by the
	 * equipment's second control parameter.
	 */
	public String[] getPercentuali2(Sito sito, Azienda a, Long attrezzaturaId) {

		Attrezzatura attr = new DbAttrezzature(getContext()).selectById(attrezzaturaId);

		String[] sogliaCopertura = new String[]{(sito.getSogliaCopertura1() != null && !sito.getSogliaCopertura1().equals("")) ? sito.getSogliaCopertura1() : a.getSogliaCopertura1(), (sito.getSogliaCopertura2() != null && !sito.getSogliaCopertura2().equals("")) ? sito.getSogliaCopertura2() : a.getSogliaCopertura2(), (sito.getSogliaCopertura3() != null && !sito.getSogliaCopertura3().equals("")) ? sito.getSogliaCopertura3() : a.getSogliaCopertura3(), (sito.getSogliaCopertura4() != null && !sito.getSogliaCopertura4().equals("")) ? sito.getSogliaCopertura4() : a.getSogliaCopertura4(), (sito.getSogliaCopertura5() != null && !sito.getSogliaCopertura5().equals("")) ? sito.getSogliaCopertura5() : a.getSogliaCopertura5()};
		String[] sogliaConsumo = new String[]{(sito.getSogliaConsumo1() != null && !sito.getSogliaConsumo1().equals("")) ? sito.getSogliaConsumo1() : a.getSogliaConsumo1(), (sito.getSogliaConsumo2() != null && !sito.getSogliaConsumo2().equals("")) ? sito.getSogliaConsumo2() : a.getSogliaConsumo2(), (sito.getSogliaConsumo3() != null && !sito.getSogliaConsumo3().equals("")) ? sito.getSogliaConsumo3() : a.getSogliaConsumo3(), (sito.getSogliaConsumo4() != null && !sito.getSogliaConsumo4().equals("")) ? sito.getSogliaConsumo4() : a.getSogliaConsumo4(), (sito.getSogliaConsumo5() != null && !sito.getSogliaConsumo5().equals("")) ? sito.getSogliaConsumo5() : a.getSogliaConsumo5()};
		String[] sogliaCattura = new String[]{(sito.getSogliaCattura1() != null && !sito.getSogliaCattura1().equals("")) ? sito.getSogliaCattura1() : a.getSogliaCattura1(), (sito.getSogliaCattura2() != null && !sito.getSogliaCattura2().equals("")) ? sito.getSogliaCattura2() : a.getSogliaCattura2(), (sito.getSogliaCattura3() != null && !sito.getSogliaCattura3().equals("")) ? sito.getSogliaCattura3() : a.getSogliaCattura3(), (sito.getSogliaCattura4() != null && !sito.getSogliaCattura4().equals("")) ? sito.getSogliaCattura4() : a.getSogliaCattura4(), (sito.getSogliaCattura5() != null && !sito.getSogliaCattura5().equals("")) ? sito.getSogliaCattura5() : a.getSogliaCattura5()};

		if (attr.getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
			return sogliaCopertura;
		} else {
			if (attr.getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_consumo)) {
				return sogliaConsumo;
			} else {
				return sogliaCattura;
			}
		}
	}

	/**
	 * Turns a stored key back into the threshold text shown in the spinner. The family is found by
	 * a case-insensitive substring, tested as consumo, then coper, then catt. The level is taken
	 * from the last character, 1 to 5, and the site value wins when non-empty, else the company's.
	 * For example "sogliaCattura5" gives the site's fifth capture threshold or the company's,
	 * while "40" matches nothing and comes back as "40".
	 */
	private String mappaValore(String soglia) {
		Azienda a = new DBAzienda(getContext()).selectAzienda();
		if (soglia.toLowerCase().contains("consumo")) {
			if (soglia.endsWith("1")) {
				if (sito.getSogliaConsumo1() != null && !sito.getSogliaConsumo1().isEmpty()) {
					return sito.getSogliaConsumo1();
				} else {
					return a.getSogliaConsumo1();
				}
			}

			else if (soglia.endsWith("2")) {
				if (sito.getSogliaConsumo2() != null && !sito.getSogliaConsumo2().isEmpty()) {
					return sito.getSogliaConsumo2();
				} else {
					return a.getSogliaConsumo2();
				}
			} else {
				if (soglia.endsWith("3")) {
					if (sito.getSogliaConsumo3() != null && !sito.getSogliaConsumo3().isEmpty()) {
						return sito.getSogliaConsumo3();
					} else {
						return a.getSogliaConsumo3();
					}
				} else {
					if (soglia.endsWith("4")) {
						if (sito.getSogliaConsumo4() != null && !sito.getSogliaConsumo4().isEmpty()) {
							return sito.getSogliaConsumo4();
						} else {
							return a.getSogliaConsumo4();
						}
					} else {
						if (soglia.endsWith("5")) {
							if (sito.getSogliaConsumo5() != null && !sito.getSogliaConsumo5().isEmpty()) {
								return sito.getSogliaConsumo5();
							} else {
								return a.getSogliaConsumo5();
							}
						}
					}
				}
			}
		}

		if (soglia.toLowerCase().contains("coper")) {
			if (soglia.endsWith("1")) {
				if (sito.getSogliaCopertura1() != null && !sito.getSogliaCopertura1().isEmpty()) {
					return sito.getSogliaCopertura1();
				} else {
					return a.getSogliaCopertura1();
				}
			} else if (soglia.endsWith("2")) {
				if (sito.getSogliaCopertura2() != null && !sito.getSogliaCopertura2().isEmpty()) {
					return sito.getSogliaCopertura2();
				} else {
					return a.getSogliaCopertura2();
				}
			} else {
				if (soglia.endsWith("3")) {
					if (sito.getSogliaCopertura3() != null && !sito.getSogliaCopertura3().isEmpty()) {
						return sito.getSogliaCopertura3();
					} else {
						return a.getSogliaCopertura3();
					}
				} else {
					if (soglia.endsWith("4")) {
						if (sito.getSogliaCopertura4() != null && !sito.getSogliaCopertura4().isEmpty()) {
							return sito.getSogliaCopertura4();
						} else {
							return a.getSogliaCopertura4();
						}
					} else {
						if (soglia.endsWith("5")) {
							if (sito.getSogliaCopertura5() != null && !sito.getSogliaCopertura5().isEmpty()) {
								return sito.getSogliaCopertura5();
							} else {
								return a.getSogliaCopertura5();
							}
						}
					}
				}
			}
		}

		if (soglia.toLowerCase().contains("catt")) {
			if (soglia.endsWith("1")) {
				if (sito.getSogliaCattura1() != null && !sito.getSogliaCattura1().isEmpty()) {
					return sito.getSogliaCattura1();
				} else {
					return a.getSogliaCattura1();
				}
			} else if (soglia.endsWith("2")) {
				if (sito.getSogliaCattura2() != null && !sito.getSogliaCattura2().isEmpty()) {
					return sito.getSogliaCattura2();
				} else {
					return a.getSogliaCattura2();
				}
			} else {
				if (soglia.endsWith("3")) {
					if (sito.getSogliaCattura3() != null && !sito.getSogliaCattura3().isEmpty()) {
						return sito.getSogliaCattura3();
					} else {
						return a.getSogliaCattura3();
					}
				} else {
					if (soglia.endsWith("4")) {
						if (sito.getSogliaCattura4() != null && !sito.getSogliaCattura4().isEmpty()) {
							return sito.getSogliaCattura4();
						} else {
							return a.getSogliaCattura4();
						}
					} else {
						if (soglia.endsWith("5")) {
							if (sito.getSogliaCattura5() != null && !sito.getSogliaCattura5().isEmpty()) {
								return sito.getSogliaCattura5();
							} else {
								return a.getSogliaCattura5();
							}
						}
					}
				}
			}
		}
		// Reached when no family and level matched, including a family key whose last character is
		// not 1 to 5.
		return soglia;
	}

	/**
	 * Fills the spinner list for a discharge action. The action type gives the allowed product
	 * types, and the list keeps products of those types that are also linked to the equipment. If
	 * that leaves nothing, every product of the allowed types is listed. For inserimento_esca with
	 * no linked Esca, Insetticida or Rodenticida product, all products of those three types are
	 * shown.
	 */
	public void prodottiForScarico(LineaAzioneCombinata lac) {
		List<TipoProdotto> listaTipoProdotto = new ArrayList<TipoProdotto>();

		switch (lac.getTipoAzione()) {
		case inserimento_antilarvale:
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			listaTipoProdotto.add(TipoProdotto.Insetticida);
			break;
		case inserimento_disinfettante:
			listaTipoProdotto.add(TipoProdotto.Disinfettante);
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			break;
		case inserimento_esca:
			listaTipoProdotto.add(TipoProdotto.Esca);
			listaTipoProdotto.add(TipoProdotto.Insetticida);
			listaTipoProdotto.add(TipoProdotto.Rodenticida);
			break;
		case manutenzione:
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			break;
		case rabocco:
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			break;
		case sostituzione_tubo_neon:
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			listaTipoProdotto.add(TipoProdotto.Tubo_Neon);
			break;
		case Inserimento_feromone:
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			listaTipoProdotto.add(TipoProdotto.Esca);
			listaTipoProdotto.add(TipoProdotto.Insetticida);
			listaTipoProdotto.add(TipoProdotto.Rodenticida);
			listaTipoProdotto.add(TipoProdotto.Feromone);

			break;
		case inserimento_piastra_collante:
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			listaTipoProdotto.add(TipoProdotto.Piastra_Collante);
			break;
		case inserimento_insetticida:
			listaTipoProdotto.add(TipoProdotto.Esca);
			listaTipoProdotto.add(TipoProdotto.Insetticida);
			break;
		case Inserimento_altrattivo_alimentare:
			listaTipoProdotto.add(TipoProdotto.Attrattivo_Alimentare);
			listaTipoProdotto.add(TipoProdotto.Materiale_di_consumo);
			listaTipoProdotto.add(TipoProdotto.Esca);
			break;
		// Types without a case, rimozione_prodotto among them, add no product types, so temp stays
		// empty for them.
		default:
			break;
		}

		// Cleared in place because the spinner's adapter holds this very list object.
		prodotti.clear();
		LinkedList<Prodotto> prodottiSelezionati = dbAttProdotti.selectByAttrezzaturaId(attrezzaturaId);
		for (Prodotto p : prodottiSelezionati) {
			Log.e("DEBUG", "PRODOTTO COLLEGATO " + p.getId());
		}
		LinkedList<Prodotto> temp = new LinkedList<Prodotto>();

		for (TipoProdotto t : listaTipoProdotto) {
			Log.e("DEBUGMTT", t.name());
			temp.addAll(dbProdotti.selectByTipoProdotto(t));
		}

		for (Prodotto p : temp) {
			Log.e("DEBUGMTT", "CICLO PRODOTTO " + p.getDescrizione());
			// Membership uses Prodotto.equals, so which linked products match depends on how that
			// class defines equality.
			if (prodottiSelezionati.contains(p)) {
				Log.e("DEBUG", "CI ENTRO ED INSERISCO " + p.getDescrizione());
				prodotti.add(p);
			}
		}

		// rimozione_prodotto has no allowed types, so it lists every product linked to the
		// equipment, whatever its type.
		if (lac.getTipoAzione().equals(TipoAzione.rimozione_prodotto)) {
			prodotti.addAll(dbAttProdotti.selectByAttrezzaturaId(attrezzaturaId));
		}
		Log.e("DEBUG", "PRODOTTI VUOTO ? " + prodotti.isEmpty());
		// Fallback when no linked product fits; for a type with no case above temp is empty too,
		// so the spinner stays empty.
		if (prodotti.isEmpty()) {
			prodotti.addAll(temp);
		}
		// Sorting and notifying the adapter that holds this list redraws the spinner with the new
		// items.
		Collections.sort(prodotti, new OrdinaProdotto());
		prodottiAdapter.notifyDataSetChanged();

	}

	/**
	 * Discharge actions record a product and a quantity: the ten types given product-type lists in
	 * prodottiForScarico plus rimozione_prodotto. Being static, it classifies an action without an
	 * adapter; switching on a null action throws.
	 */
	public static boolean isAzioneDiScarico(TipoAzione a) {
		switch (a) {
		case inserimento_antilarvale:
		case inserimento_disinfettante:
		case inserimento_esca:
		case manutenzione:
		case rabocco:
		case rimozione_prodotto:
		case sostituzione_tubo_neon:
		case Inserimento_feromone:
		case Inserimento_altrattivo_alimentare:
		case inserimento_piastra_collante:
		case inserimento_insetticida:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Actions whose row shows only the generic section and its label. getView tests this only
	 * after the discharge, infestant and monitoring checks, so a type listed here and also in
	 * isAzioneDiScarico would be shown as a discharge row.
	 */
	private boolean isAzioneGenerica(TipoAzione a) {
		switch (a) {
		case altro:
		case accensione:
		case accensione_eko:
		case posizionamento_attrezzatura:
		case spostamento:
		case Rimozione_Esca:
		case rimozione_piastra_collante:
		case Rimozione_avviso:
		case Posizionamento_avviso:
		case Pulizia_Attrezzatura:
		case Rimozione_Attrezzatura:
		case sostituzione:
			return true;

		default:
			return false;
		}
	}
}
