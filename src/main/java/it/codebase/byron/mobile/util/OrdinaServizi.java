/*
 * Orders service entries by appointment date, newest first, since the second argument is compared
 * to the first. A null date throws, is printed and counts as equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;

import java.util.Comparator;

public class OrdinaServizi implements Comparator<DotazioneServizioClienteSito>{


    @Override
    public int compare(DotazioneServizioClienteSito ee1,DotazioneServizioClienteSito ee2)
    {
        try
        {
            return ee2.getDataAppuntamento().compareTo(ee1.getDataAppuntamento());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

}
