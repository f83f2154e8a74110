/*
 * Lists payment methods for a collection: cash, bank or cheques.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum TipoIncassoMobile {
    CONTANTI,
    BANCA,
    ASSEGNI
}
