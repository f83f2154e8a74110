/*
 * Hosts a WebView that opens the Cat mobile home page of a server whose host and port are read
 * from the preferences file "MyPrefsFile". Links whose host matches the stored ip load inside the
 * WebView, and other links are handed to an external app through an ACTION_VIEW intent. A
 * JavaScript bridge built with this activity is exposed to page script, and sendNotification posts
 * a system notification. The back button reloads the home page instead of leaving the activity.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationCompat;

import it.codebase.byron.mobile.entity.JavaScriptInterfaceCat;

public class StartWebViewCat extends Activity {
	/**
	 * ip, porta and prot are set in onCreate before the first load, and Callback and onBackPressed
	 * read them, so the rebuilt URL matches the first one.
	 */
	WebView webView;
	String ip;
	String porta;
	String prot = "http";
	NotificationManager mNotificationManager;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.areaclientimobile);
	        webView = (WebView) findViewById(R.id.web_view); 
	    
	        
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setSavePassword(false);
			webSettings.setJavaScriptEnabled(true);
			webView.setWebViewClient(new Callback());
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			
			JavaScriptInterfaceCat ifc = new JavaScriptInterfaceCat(this);
			// The bridge is visible to page script as JSInterface, and only because JavaScript is
			// enabled above.
			webView.addJavascriptInterface(ifc, "JSInterface");
			
			// Defaults apply when nothing was saved: host server.example and port 443, which
			// switches prot to https.
			SharedPreferences myPrefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			ip = myPrefs.getString("ip", "server.example");
			porta = myPrefs.getString("porta", "443");
			if (porta.trim().equals("443")) prot = "https";
			webView.setWebViewClient(new Callback());
			webView.loadUrl(prot+"://"+ip+":"+porta+"/ByronWeb/CatMobile.seam?aziendaId=184&menu=home");
			
	}
	
	private class Callback extends WebViewClient {
	
	
		/**
		 * Returning false lets the WebView load the URL itself, and true means the app took it
		 * over. The host match ignores case and spaces around the stored ip, so ip "Server.Example
		 * " still matches host server.example. A URL without a host goes to the external intent,
		 * and if no app handles it the link is dropped after the stack trace is printed.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host != null && ip != null && host.equalsIgnoreCase(ip.trim())) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
	
	}
	/**
	 * Back never finishes this activity; it only reloads the home page from the same fields used
	 * in onCreate.
	 */
	@Override
	public void onBackPressed() {
				webView.loadUrl(prot+"://"+ip+":"+porta+"/ByronWeb/CatMobile.seam?aziendaId=184&menu=home");					
	}
	
	/**
	 * Every call uses notification id 112345, so a new message replaces the previous one instead
	 * of stacking. Tapping it reopens this activity class, and auto-cancel removes it once tapped.
	 */
	public void sendNotification(String testo) {

        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                	new Intent(this, getClass()), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setContentTitle("Cat-Byron")
        .setSmallIcon(R.drawable.cat)                  
        .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(testo))
        .setContentText(testo)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE );
        
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(112345, mBuilder.build());
    }
}
