/*
 * Lists product types as plain constants, with no label or extra data attached.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum TipoProdotto {
    Esca,
    Insetticida,
    Rodenticida,
    Materiale_di_consumo,
    Altro,
    Repellente,
    Diserbante,
    Pest_Control,
    Wash_Room,
    Fitosanitario,
    Tubo_Neon,
    Disinfettante,
    Piastra_Collante,
    Attrattivo_Alimentare,
    Feromone,
}
