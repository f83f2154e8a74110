/*
 * Bridge for the page in StartWebViewCat: JavaScript can ask the activity to post a notification
 * with a given message, or to open Home on top of the current screen, which stays in the back
 * stack.
 */
package it.codebase.byron.mobile.entity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import it.codebase.byron.mobile.Home;
import it.codebase.byron.mobile.StartWebViewCat;

public class JavaScriptInterfaceCat {
	
	private StartWebViewCat activity;
	
    public JavaScriptInterfaceCat(StartWebViewCat startWebView) {
        this.activity = startWebView;
    }
    
    @JavascriptInterface
    public void logout() {
    }
    
    @JavascriptInterface
    public void squillo(String messaggio) {
        activity.sendNotification(messaggio);
    }
    
    @JavascriptInterface
    public void menu() {
    	Intent b = new Intent(activity, Home.class);
		activity.startActivity(b);
    }
    

}
