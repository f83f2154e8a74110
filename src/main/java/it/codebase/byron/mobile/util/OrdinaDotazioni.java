/*
 * Orders service entries so that those whose dip_id text appears inside the user string come
 * first, and the rest follow by ascending id. Any exception during a comparison, such as a null
 * user, is printed and the pair is treated as equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;

import java.util.Comparator;

public class OrdinaDotazioni implements Comparator<DotazioneServizioClienteSito>{
    private String user;

    @Override
    public int compare(DotazioneServizioClienteSito ee1,DotazioneServizioClienteSito ee2)
    {
        try
        {
            // contains is a substring test, so with user "12,35" an entry with dip_id 3 also
            // matches.
            boolean m1 = getUser().contains(ee1.getDip_id().toString());
            boolean m2 = getUser().contains(ee2.getDip_id().toString());
            if(m1 != m2)
                return m1 ? -1 : 1;

            return ee1.getId().compareTo(ee2.getId());
        }
        catch(Exception e)
        {
            e.printStackTrace();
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
