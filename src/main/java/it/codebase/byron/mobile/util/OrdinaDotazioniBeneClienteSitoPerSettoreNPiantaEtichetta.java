/*
 * Orders asset entries by sector, then by number in plan, then by label compared in lower case.
 * Any exception, such as a null number or label, makes the pair equal without logging.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;

import java.util.Comparator;

public class OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta implements Comparator<DotazioneBeneClienteSito>{

    @Override
    public int compare(DotazioneBeneClienteSito lhs, DotazioneBeneClienteSito rhs) {
        try
        {
            // When either side lacks a sector, the sector step is skipped entirely, so such
            // entries are ranked only by number and label against every other entry.
            if(lhs.getSettore() == null || rhs.getSettore() == null)
            {
                if(lhs.getNumero_in_pianta().compareTo(rhs.getNumero_in_pianta()) == 0)
                {
                    return lhs.getEtichetta_numero_in_pianta().toLowerCase().compareTo(rhs.getEtichetta_numero_in_pianta().toLowerCase());
                }
                else
                {
                    return lhs.getNumero_in_pianta().compareTo(rhs.getNumero_in_pianta());
                }
            }
            else
            {
                // Descriptions only decide whether two sectors match, ignoring case. When they
                // differ, the order comes from the sector numero, so "Nord" and "nord" tie here
                // while "Nord" and "Sud" are ranked by their numbers.
                if(lhs.getSettore().getDescrizione().toLowerCase().compareTo(rhs.getSettore().getDescrizione().toLowerCase()) == 0)
                {
                    if(lhs.getNumero_in_pianta().compareTo(rhs.getNumero_in_pianta()) == 0)
                    {
                        return lhs.getEtichetta_numero_in_pianta().toLowerCase().compareTo(rhs.getEtichetta_numero_in_pianta().toLowerCase());
                    }
                    else
                    {
                        return lhs.getNumero_in_pianta().compareTo(rhs.getNumero_in_pianta());
                    }
                }
                else
                {
                    return lhs.getSettore().getNumero().compareTo(rhs.getSettore().getNumero());
                }
            }
        }
        catch(Exception e)
        {
            return 0;
        }

    }
}
