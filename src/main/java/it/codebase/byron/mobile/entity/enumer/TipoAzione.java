/*
 * Enumerates actions performed on equipment, each with a label and a numeric index used to look
 * the action up. getValue fetches display text through ByronMobile.get, keyed by the constant's
 * name. getByIndex scans all constants for a matching index. Negative indexes belong to the
 * barcode, photo, GPS and serial capture actions.
 */
package it.codebase.byron.mobile.entity.enumer;

import it.codebase.byron.mobile.ByronMobile;

public enum TipoAzione {
    accensione("Accensione", 1),
    accensione_eko("Accensione Eko", 2),
    inserimento_piastra_collante("Inserimento Piastra Collante", 3),
    inserimento_esca("Inserimento Esca/Pasturazione", 4),
    inserimento_insetticida("Inserimento Insetticida", 5),
    manutenzione("Manutenzione", 6),
    monitoraggio("Monitoraggio", 7),
    posizionamento_attrezzatura("Posizionamento Attrezzatura", 8),
    rabocco("Rabocco", 9),
    rimozione_carcasse("Rimozione Carcasse", 11),
    /**
     * Indexes are not consecutive: 10 and 12 belong to no constant, so getByIndex returns null for
     * them, while this constant answers to 120.
     */
    rimozione_infestanti("Rimozione Infestanti", 120),
    sostituzione("Sostituzione", 13),
    spostamento("Spostamento", 14),
    altro("Altro", 15),
    ALTRA_OPER_SU_SITO("ALTRA OPER SU SITO", 16),
    Inserimento_altrattivo_alimentare("Inserimento attrattivo alimentare", 17),
    Inserimento_feromone("Inserimento feromone", 18),
    Rilievo_Stato_Postazione("Rilievo Stato Postazione", 19),
    Rilievo_Esca_Consumata("Rilievo Esca Consumata", 20),
    Rilievo_Esca_Deteriorata("Rilievo Esca Deteriorata", 21),
    Rimozione_Attrezzatura("Rimozione Attrezzatura", 22),

    assegnaBarCode("Assegna BarCode", -1),
    scattaFoto("Scatta Foto", -2),
    coordGPS("Rileva Coord GPS", -3),

    Conta_Infestanti("Conta Infestanti", 30),
    Rimozione_Esca("Rimoziona Esca", 31),
    Assegna_Seriale("Acquisizione Seriale Sensore", -4),
    Posizionamento_avviso("Posizionamento Avviso", 23),
    Rimozione_avviso("Rimozione Avviso", 24),

    inserimento_disinfettante("Sanificazione/Disinfezione", 25),
    sostituzione_tubo_neon("Sostituzione Tubo Neon", 26),
    rimozione_piastra_collante("Rimozione Piastra Collante", 27),
    inserimento_antilarvale("Inserimento Antilarvale", 28),
    rilievo_stato_tubo_neon("Rilievo Stato Tubo Neon", 29),
    monitoraggio_volatili("Monitoraggio Volatili", 40),
    rimozione_prodotto("Rimozione prodotto", 41),
    Pulizia_Attrezzatura("Pulizia Attrezzatura", 42),

    inserimento_sostituzione_batteria("Inserimento/Sostituzione batteria", 43),
    sensore_non_funzionante("Sensore non funzionante", 44)

    ;

    private String value;
    private int index;

    /**
     * Returns ByronMobile.get of the constant's name, for example "rabocco", rather than the
     * constructor text, so renaming a constant changes that key.
     */
    public String getValue() {
        return ByronMobile.get(this.toString());
    }

    TipoAzione(String value, int index) {
        this.value = value;
        this.index = index;
    }

    /**
     * Scans linearly in declaration order and returns the first constant whose index matches, or
     * null when none does. For example, getByIndex(-2) gives scattaFoto and getByIndex(120) gives
     * rimozione_infestanti.
     */
    public static TipoAzione getByIndex(int index) {
        for (TipoAzione azione : TipoAzione.values()) {
            if (azione.getIndex() == index) {
                return azione;
            }
        }
        return null;
    }

    /**
     * Changes the index on the shared constant, so later getByIndex calls everywhere match the new
     * number and no longer the old one.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
