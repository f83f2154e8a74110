/*
 * Plain bean that ties an id to a ProblemaChiamata value and to the id of its site, with no
 * equality, serialization or other logic beyond these accessors.
 */
package it.codebase.byron.mobile.entity;

import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

public class InfestantiTarget {
	
	private Long id;
	private ProblemaChiamata problemaChiamata;
	private Long sitoId;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public ProblemaChiamata getProblemaChiamata() {
		return problemaChiamata;
	}
	public void setProblemaChiamata(ProblemaChiamata problemaChiamata) {
		this.problemaChiamata = problemaChiamata;
	}
	public Long getSitoId() {
		return sitoId;
	}
	public void setSitoId(Long sitoId) {
		this.sitoId = sitoId;
	}
	
	
	

}
