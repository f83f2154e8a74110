/*
 * Enumerates waste types, each carrying a display label and a unit of measure; every constant is
 * given UnitaDiMisura.KG. Getters read both values, and setters overwrite them on the single
 * shared constant, so any change applies everywhere in the running application.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum TipoRifiuto {

    LIQUIDO_CONTAMINATO("Liquido Contaminato", UnitaDiMisura.KG),
    DPI("Dpi",UnitaDiMisura.KG),
    GUANO("GUANO",UnitaDiMisura.KG),
    BOMBOLE_SPRAY("Bombole Spray",UnitaDiMisura.KG),
    CARTUCCE_FUMOGENE_METALLICHE("Cartucce fumogene metalliche",UnitaDiMisura.KG),
    CARTUCCE_FUMOGENE_NON_METALLICHE("Cartucce fumogene non metalliche",UnitaDiMisura.KG),
    BATTERIE("Batterie", UnitaDiMisura.KG),
    IMBALLAGGI_CARTA("Imballaggi in carta e cartone",UnitaDiMisura.KG),
    IMBALLAGGI_PLASTICA("Imballaggi in plastica",UnitaDiMisura.KG),
    IMBALLAGGI_LEGNO("Imballaggi in legno",UnitaDiMisura.KG),
    IMBALLAGGI_METALLICI("Imballaggi metallici",UnitaDiMisura.KG),
    IMBALLAGGI_COMPOSITI("Imballaggi compositi",UnitaDiMisura.KG),
    IMBALLAGGI_MISTI("Imballaggi misti",UnitaDiMisura.KG),
    IMBALLAGGI_VETRO("Imballaggi in vetro",UnitaDiMisura.KG),
    IMBALLAGGI_TESSILI("Imballaggi tessili",UnitaDiMisura.KG),
    IMBALLAGGI_CONTAMINATI("Imballaggi contaminati",UnitaDiMisura.KG),
    IMBALLAGGI_INSETTICIDI("Imballaggi di prodotti insetticidi o rodenticidi",UnitaDiMisura.KG),
    CAROGNE("Carogne",UnitaDiMisura.KG),
    ESCHE("Esche",UnitaDiMisura.KG),
    SUPPORTI_COLLANTI("Supporti collanti",UnitaDiMisura.KG),
    TUBI_NEON("Tubi neon",UnitaDiMisura.KG),
    APPARECCHI_FUORI_USO("Apparecchi fuori uso",UnitaDiMisura.KG);

    private String value;
    private UnitaDiMisura unitaDiMisura;

    TipoRifiuto(String value, UnitaDiMisura unitaDiMisura) {
        this.value = value;
        this.unitaDiMisura = unitaDiMisura;
    }

    /**
     * Overwrites the label for every user of this constant, since an enum has one instance per
     * constant.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the unit set at construction unless setUnitaDiMisura has since replaced it.
     */
    public UnitaDiMisura getUnitaDiMisura() {
        return unitaDiMisura;
    }

    /**
     * Likewise replaces the unit everywhere, so code relying on all units being KG would see the
     * change.
     */
    public void setUnitaDiMisura(UnitaDiMisura unitaDiMisura) {
        this.unitaDiMisura = unitaDiMisura;
    }
}
