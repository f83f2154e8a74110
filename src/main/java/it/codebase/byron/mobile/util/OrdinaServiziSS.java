/*
 * Orders services alphabetically by description, lowering both sides before comparing. A null
 * description throws, is printed and makes the pair equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.Servizio;

import java.util.Comparator;

public class OrdinaServiziSS implements Comparator<Servizio> {

    @Override
    public int compare(Servizio ee1,Servizio ee2)
    {
        try
        {
            return ee1.getDescrizione().toLowerCase().compareTo(ee2.getDescrizione().toLowerCase());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }
}
