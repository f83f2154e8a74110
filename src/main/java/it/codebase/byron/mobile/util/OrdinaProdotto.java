/*
 * Orders products alphabetically by their toString text, ignoring case. An exception such as a
 * null product is printed and the pair is treated as equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.Prodotto;

import java.util.Comparator;

public class OrdinaProdotto implements Comparator<Prodotto> {

    @Override
    public int compare(Prodotto ee1,Prodotto ee2)
    {
        try
        {
            return ee1.toString().compareToIgnoreCase(ee2.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }
}
