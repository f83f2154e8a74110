/*
 * Copies the last-update timestamps stored in preferences into the matching entry of the saved
 * multi-account list, then writes the list back as JSON. Any failure is printed and leaves the
 * stored list as it was.
 */
package it.codebase.byron.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.codebase.byron.mobile.entity.MultiAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UtilsLastUp {

    public static void salvaMultiAccount(Context context){
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            Long lastUpdateLight = prefs.getLong("lastUpdateLight", -1);
            Long lastUpdate = prefs.getLong("lastUpdate", -1);
            String jsonMultiUser = prefs.getString("multiUser", null);
            String username = prefs.getString("username", "");
            // Gson reads and writes only fields marked with Expose, so unannotated MultiAccount
            // fields are dropped from the rewritten JSON.
            Type type = new TypeToken<ArrayList<MultiAccount>>(){}.getType();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // With no stored list, fromJson yields null and the loop throws, so nothing is
            // written.
            List<MultiAccount> list = gson.fromJson(jsonMultiUser, type);
            for(MultiAccount acc : list)
            {
                // The username match ignores case, and every matching entry is updated. Timestamps
                // absent from preferences are stored as -1.
                if(acc.getUsername().equalsIgnoreCase(username))
                {
                    acc.setLastUpdate(lastUpdate);
                    acc.setLastUpdateLight(lastUpdateLight);
                }
            }
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("multiUser", gson.toJson(list));
			// commit writes synchronously before returning.
			editor.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
}
