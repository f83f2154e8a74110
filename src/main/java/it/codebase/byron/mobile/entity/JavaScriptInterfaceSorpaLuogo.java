/*
 * Bridge called from the page in CreaSopraLuogo: it closes the screen, passes signature capture
 * for a file to the activity, or replaces the screen with SettoriListConsultazione for a site.
 */
package it.codebase.byron.mobile.entity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import it.codebase.byron.mobile.CreaSopraLuogo;
import it.codebase.byron.mobile.SettoriListConsultazione;

public class JavaScriptInterfaceSorpaLuogo {
	
	private CreaSopraLuogo activity;
		
    public JavaScriptInterfaceSorpaLuogo(CreaSopraLuogo activity) {
        this.activity = activity;
    }
    
    @JavascriptInterface
    public void logout() {
    	
    	activity.finish();		
        }
    
    @JavascriptInterface
    public void indietroR(String id) {
    	
    	activity.finish();
    	Intent i= new Intent(activity, SettoriListConsultazione.class);
    	// id must be numeric, or parseLong throws after finish was requested; the next screen
    	// reads it as the Long extra sitoId.
    	i.putExtra("sitoId", Long.parseLong(id));
		activity.startActivity(i);
    	
        }
    
    @JavascriptInterface
    public void apriFirmaSopralluogo(String file) {
		activity.apriFirmaSopralluogo(file);
    }

}
