package it.codebase.byron.mobile.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Combined action (table AzioniCombinate): a named group of action lines (linee) offered for the
 * equipment types listed in attrezzatura (table AzioniCombinate_Attrezzature).
 */
public class AzioneCombinata {

	private Long id;
	private String descrizione;
	private List<LineaAzioneCombinata> linee = new LinkedList<LineaAzioneCombinata>();
	private Collection<Attrezzatura> attrezzatura = new ArrayList<Attrezzatura>();

	public AzioneCombinata() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public List<LineaAzioneCombinata> getLinee() {
		return linee;
	}

	public void setLinee(List<LineaAzioneCombinata> linee) {
		this.linee = linee;
	}

	public Collection<Attrezzatura> getAttrezzatura() {
		return attrezzatura;
	}

}
