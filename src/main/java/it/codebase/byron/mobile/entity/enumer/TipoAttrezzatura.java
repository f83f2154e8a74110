/*
 * Lists equipment types, each holding a fixed display label that getValue returns unchanged.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum TipoAttrezzatura {
	Trappola("Trappola"),
	Erogatore("Erogatore"),
	Sistema_di_controllo_roditori("Sistema di controllo roditori"),
	Sistema_di_controllo_insetti("Sistema di controllo insetti"),
	Materiale_di_consumo("Materiale di consumo"),
	Varie("Varie"),
    Sistema_di_controllo_insetti_volanti("Sistema di controllo insetti volanti"),
    Sistema_di_controllo_insetti_striscianti("Sistema di controllo insetti striscianti"),
    Sistema_Controllo_Misto_Roditori_Insetti_Striscianti("Sistema Controllo Misto Roditori - Insetti Striscianti"),
    Lampada_UV("Lampada UV"),
    Nebulizzatore("Nebulizzatore"),
    Controllo_Piccioni("Controllo Piccioni"),
    Controllo_Tignole("Controllo Tignole"),
    Endoterapia("Endoterapia"),
    Allontanamento_Volatili("Allontanamento Volatili"),
    Allontanamento_rettili("Allontanamento rettili"),
    Controllo_Anobidi("Controllo Anobidi"),
    Controllo__Coleotteri("Controllo Coleotteri"),
    Controllo_Blattoidei("Controllo Blattoidei"),
    Pest_Control("Pest_Control"),
    Wash_Room("Wash_Room"),
    Sanificazione_Disinfezione("Sanificazione/Disinfezione"),
    Controllo_Lepidotteri("Controllo lepidotteri");

	/**
	 * Labels cannot be derived from names by swapping underscores for spaces.
	 * Controllo__Coleotteri gives "Controllo Coleotteri", Pest_Control keeps its underscore, and
	 * Sanificazione_Disinfezione gives "Sanificazione/Disinfezione", so code that matches labels
	 * must use getValue.
	 */
	private String value;

	/**
	 * No lookup from label back to constant exists here; valueOf works on the constant name, not
	 * on this label.
	 */
	public String getValue() {
		return value;
	}

	TipoAttrezzatura(String value) {
		this.value = value;
	}
}
