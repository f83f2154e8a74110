/*
 * Shows the visit-history web page for one site, identified by the sitoId extra that the starting
 * intent must carry. The server address and scheme come from MyPrefsFile, and links to the stored
 * host stay inside the WebView while others open in an external app. Back looks up the site's
 * client through DbSiti and returns to SelezionaSitoPre in explore mode, closing this screen.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.JavaScriptInterfaceStoricoVisite;

public class StartWebViewStoricoVisiteWeb extends Activity {
	private WebView webView;
	String ip;
	String porta;
	String prot = "http";
	/**
	 * Kept as the intent's string, and onBackPressed parses it as a long, so it must be numeric.
	 */
	String sitoId;
	int ACTIVITY_BARCODE=1;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.areaclientimobile);
	        setWebView((WebView) findViewById(R.id.web_view)); 
	    
	        
	        WebSettings webSettings = getWebView().getSettings();
	        webSettings.setSavePassword(false);
	        webSettings.setJavaScriptEnabled(true);
	        getWebView().setWebViewClient(new Callback());
	        getWebView().getSettings().setLoadWithOverviewMode(true);
	        getWebView().getSettings().setUseWideViewPort(true);
	        getWebView().getSettings().setBuiltInZoomControls(true);
			
			JavaScriptInterfaceStoricoVisite ifc = new JavaScriptInterfaceStoricoVisite(this);
			getWebView().addJavascriptInterface(ifc, "JSInterface");
			SharedPreferences myPrefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			ip = myPrefs.getString("ip", "server.example");
			porta = myPrefs.getString("porta", "443");
			if (porta.trim().equals("443")) prot = "https";
			// getExtras() is used directly, so the starting intent must have extras holding
			// sitoId, and the value is appended to the query unencoded.
			sitoId = getIntent().getExtras().getString("sitoId");
			getWebView().loadUrl(prot+"://"+ip+":"+porta+"/ByronWeb/mobile/VisiteForMobile.seam?sitoId="+sitoId);
			
	}

	private class Callback extends WebViewClient {


		/**
		 * A case-insensitive match against the trimmed ip keeps the page in the WebView; any other
		 * host goes to an ACTION_VIEW intent.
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
	@Override
	public void onBackPressed() {
		
		// Passes the site's client id and an "esplora" marker to the selection screen, then
		// finishes so this screen leaves the back stack.
		Intent i = new Intent(this, SelezionaSitoPre.class);
		DbSiti db = new DbSiti(this);
		// For example, sitoId "42" is parsed to 42L, and the client id of that site row becomes
		// the clienteId extra.
		i.putExtra("clienteId", db.selectById(Long.parseLong(sitoId)).getClienteId());
		i.putExtra("esplora", "esplora");
		startActivity(i);
		finish();
	}
	public WebView getWebView() {
		return webView;
	}
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
}
