/*
 * Names how control is measured (coverage, consumption, capture or none), each with a display
 * label returned by getValue.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum ParametroDiControllo {
	A_percentuale_superficie_coperta("A superficie coperta"),
	A_percentuale_consumo("A consumo"),
	A_cattura("A cattura"),
	Nessuno("Nessuno");

	private String value;

	public String getValue(){
		return value;
	}

	ParametroDiControllo(String value) {
		this.value = value;
	}

}
