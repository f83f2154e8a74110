/*
 * Gives eleven risk levels, named zero through ten, whose ordinals match those numbers.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum GradoRischio {
	zero,
	uno,
	due,
	tre,
	quattro,
	cinque,
	sei,
	sette,
	otto,
	nove,
	dieci;
}
