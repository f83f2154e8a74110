/*
 * Orders Azione objects alphabetically, ignoring case, by the value of their getTipo_azione().
 */
package it.codebase.byron.mobile.comparator;

import it.codebase.byron.mobile.entity.Azione;

import java.util.Comparator;

public class AzioneComparator implements Comparator<Azione>
{
	@Override
	public int compare(Azione o1, Azione o2)
	{
		return o1.getTipo_azione().getValue().compareToIgnoreCase(o2.getTipo_azione().getValue());
	}

}
