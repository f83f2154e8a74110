/*
 * Orders asset entries by id, highest first, because the second argument is compared to the first.
 * An exception such as a null id is printed and the pair is treated as equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;

import java.util.Comparator;

public class OrdinaDotazioniBeneClienteSito implements Comparator<DotazioneBeneClienteSito>{


    @Override
    public int compare(DotazioneBeneClienteSito ee1,DotazioneBeneClienteSito ee2)
    {
        try
        {
            return ee2.getId().compareTo(ee1.getId());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

}
