/*
 * Plain, non-serializable holder for a removal count and a ProblemaChiamata; with no @Expose
 * marks, a Gson set to skip unexposed fields writes nothing from it.
 */
package it.codebase.byron.mobile.entity;

import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

public class ContaInfestanti {

	private Integer numRimozione;

	private ProblemaChiamata problemaChiamata;

	public Integer getNumRimozione() {
		return numRimozione;
	}

	public void setNumRimozione(Integer numRimozione) {
		this.numRimozione = numRimozione;
	}

	public ProblemaChiamata getProblemaChiamata() {
		return problemaChiamata;
	}

	public void setProblemaChiamata(ProblemaChiamata problemaChiamata) {
		this.problemaChiamata = problemaChiamata;
	}


}
