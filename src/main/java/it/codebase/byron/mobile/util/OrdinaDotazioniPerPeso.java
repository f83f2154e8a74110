/*
 * Orders service entries by peso. Entries that have a peso come before those without, and entries
 * that both have one are in ascending order.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;

import java.util.Comparator;

public class OrdinaDotazioniPerPeso implements Comparator<DotazioneServizioClienteSito>
{
    private String user;

    @Override
    public int compare(DotazioneServizioClienteSito ee1,DotazioneServizioClienteSito ee2)
    {
        // This block only settles the mixed case; when both pesi are null it falls through to the
        // next block.
        try
        {
            if(ee1.getPeso() != null && ee2.getPeso() == null)
                return -1;
            else if(ee1.getPeso() == null && ee2.getPeso() != null)
                return 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        try
        {
            // Reached with both pesi null or both set. Two nulls throw here and are silently
            // treated as equal.
            return ee1.getPeso().compareTo(ee2.getPeso());
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getUser()
    {
        return user;
    }
}
