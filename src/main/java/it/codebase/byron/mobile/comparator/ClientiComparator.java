/*
 * Orders ClienteFornitore records alphabetically by getRagione_sociale(), ignoring case; a null
 * value on either side throws NullPointerException.
 */
package it.codebase.byron.mobile.comparator;

import it.codebase.byron.mobile.entity.ClienteFornitore;

import java.util.Comparator;

public class ClientiComparator implements Comparator<ClienteFornitore>
{
	@Override
	public int compare(ClienteFornitore o1, ClienteFornitore o2)
	{
		return o1.getRagione_sociale().compareToIgnoreCase(o2.getRagione_sociale());
	}

}
