/*
 * Classifies a finding as an improvement note, pest proofing, a non-conformity or a threshold
 * exceeded.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum TipoPestNonConf {
	NoteDiMiglioramento,
	PestProofing,
	NonConformita,
	SuperamentoSoglia
}
