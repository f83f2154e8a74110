/*
 * Enumerates the two kinds of update, clients and appointments, as plain constants.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum TipoUpdate {
    CLIENTI, APPUNTAMENTI;
}
