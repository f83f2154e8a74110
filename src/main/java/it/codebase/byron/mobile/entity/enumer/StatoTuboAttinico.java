/*
 * Three tube states, each with a capitalized label that getValue returns.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum StatoTuboAttinico {
    VERDE("Verde"),
    GIALLO("Giallo"),
    ROSSO("Rosso");

    String value;

    StatoTuboAttinico(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
