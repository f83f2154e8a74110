/*
 * Exposes callbacks to JavaScript running in the visit-history WebView of
 * StartWebViewStoricoVisiteWeb: closing the screen, going back to site selection for a site's
 * client, and opening a PDF. The pdf path reads host and port from the "MyPrefsFile" preferences,
 * builds an absolute URL under /ByronWeb and hands it to OpenFileHtml. If any step throws, it
 * falls back to loading an https address without a port inside the same WebView. The prot field is
 * shared state that each pdf call rewrites.
 */
package it.codebase.byron.mobile.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.codebase.byron.mobile.SelezionaSitoPre;
import it.codebase.byron.mobile.StartWebViewStoricoVisiteWeb;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.util.OpenFileHtml;

import java.io.File;
import java.net.URL;

public class JavaScriptInterfaceStoricoVisite {

	/**
	 * Host activity that owns the WebView; every callback either finishes it or uses it as
	 * Context.
	 */
	private StartWebViewStoricoVisiteWeb activity;
	/**
	 * Scheme used for the PDF address; set again on each pdf call.
	 */
	private String prot = "http";

	/** Instantiate the interface and set the context */
	public JavaScriptInterfaceStoricoVisite(StartWebViewStoricoVisiteWeb activity) {
		super();
		this.activity=activity;
	}

	@JavascriptInterface
	public void logout() {
		activity.finish();
	}

	@JavascriptInterface
	public void indietroR(String sitoId) {
		activity.finish();
		Intent intent = new Intent(activity,SelezionaSitoPre.class);
		DbSiti dbSiti=new DbSiti(activity);
		Sito sito = dbSiti.selectById(Long.parseLong(sitoId));
		intent.putExtra("clienteId",sito.getClienteId());		
		intent.putExtra("esplora", "esplora");
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void pdf(String percorso) {
		SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String ip = settings.getString("ip","portale.example");
		String porta = settings.getString("porta","443");

		try {
			File.createTempFile("stampa", ".pdf", this.activity.getApplicationContext().getFilesDir());
			// Only a port of exactly "443" after trimming switches the scheme to https; any other
			// port uses http.
			if (porta.trim().equals("443")) {
				prot = "https";
			} else {
				prot = "http";
			}
			// The URL object is thrown away; building it makes a malformed address throw straight
			// into the fallback below.
			new URL(prot+"://" + ip + ":" + porta + "/ByronWeb" + percorso);
			if (porta.trim().equals("443")) {
				prot = "https";
			}
			OpenFileHtml.openPdf(prot+"://" + ip + ":" + porta + "/ByronWeb" + percorso, this.activity);
		} catch (Exception e) {
			if (porta.trim().equals("443")) {
				prot = "https";
			}
			// Fallback address: https, host only with no port, and the same /ByronWeb path, loaded
			// in the existing WebView.
			activity.getWebView().setWebViewClient(new Callback());
			activity.getWebView().loadUrl("https://" + ip + "/ByronWeb" + percorso);
			e.printStackTrace();
		}
	}

	/**
	 * Returning false lets the WebView load every navigation itself instead of passing it to
	 * another app.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}
}
