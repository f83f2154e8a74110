/*
 * Lists the categories an equipment item can fall under, as plain constants with no extra data.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum CategoriaAttrezzatura {
    Disinfestazione,
    Disinfezione,
    Giardinaggio,
    Pulizia,
    Ufficio,
    Altro,
    Derattizzazione,
    Endoterapia,
    Allontanamento_Volatili,
    Allontanamento_rettili,
    Monitoraggio,
    DPI,

}
