/*
 * Orders service entries by the start time of their orario text, an "HH:mm - HH:mm" interval.
 * Entries with null or empty orario sort before all others and tie with each other. Parse errors
 * are printed and give equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;

import java.util.Calendar;
import java.util.Comparator;

public class OrdinaDotazioniServizioClienteSitoPerOrario implements Comparator<DotazioneServizioClienteSito>{


    @Override
    public int compare(DotazioneServizioClienteSito ee1,DotazioneServizioClienteSito ee2)
    {
        try
        {
            if((ee1.getOrario() == null || ee1.getOrario().equals("")) && (ee2.getOrario() == null || ee2.getOrario().equals("")))
                return 0;

            if(ee1.getOrario() == null || ee1.getOrario().equals(""))
                return -1;

            if(ee2.getOrario() == null || ee2.getOrario().equals(""))
                return 1;

            if(ee1.getOrario() != null && ee2.getOrario() != null && !ee1.getOrario().equals("") && !ee2.getOrario().equals(""))
            {
                // Only the start is compared, because inizio is always true here. Both values
                // carry today's date, so the result reflects time of day.
                return parserizzaOra(ee1.getOrario(), true).compareTo(parserizzaOra(ee2.getOrario(), true));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    // Converts the start (or end) of an "HH:mm - HH:mm" interval into today's time in milliseconds
    private Long parserizzaOra(String orario, boolean inizio) {
        // Splitting "08:30 - 12:00" on "-" gives "08:30 " and " 12:00", and the start becomes
        // today at 08:30. A string without "-" makes the end branch throw.
        String orari[] = orario.split("-");

        String intervallo[] = null;
        if(inizio)
            intervallo = orari[0].trim().split(":");
        else
            intervallo = orari[1].trim().split(":");


        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(intervallo[0].trim()));
        c.set(Calendar.MINUTE, Integer.parseInt(intervallo[1].trim()));
        // Seconds and milliseconds are cleared so two equal HH:mm values yield identical longs.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime().getTime();
    }


}
