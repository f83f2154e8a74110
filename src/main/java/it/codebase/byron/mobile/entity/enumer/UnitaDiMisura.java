/*
 * Lists fourteen unit-of-measure codes as plain constants with no extra data.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum UnitaDiMisura {
    LT, CM, KG, GR, PZ, CC, HR, MT, ML, CF, CT, TN, HH, MQ;
}
