/*
 * Full-screen, title-less viewer that loads a fixed online guide document into a WebView, with
 * cookies, caching, saved passwords and form data turned off, and every link opened inside the
 * same WebView.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GuidaActivity extends Activity {
	private WebView webGuida;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guida);
		
		initComponents();
		attaccaMetodi();
	}
	
	/**
	 * The CookieManager setting is process-wide, so it also affects every other WebView in the
	 * app.
	 */
	private void attaccaMetodi() {
		// disabilito i cookie
		CookieManager.getInstance().setAcceptCookie(false);
		
		// impedisco di salvare cache, conservazione cronologia, password ed altra roba non necessaria
		webGuida.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webGuida.getSettings().setAppCacheEnabled(false);
		// Clearing runs before loadUrl, so the guide starts with no earlier history, cache or form
		// entries.
		webGuida.clearHistory();
		webGuida.clearCache(true);
		webGuida.clearFormData();
		webGuida.getSettings().setSavePassword(false);
		webGuida.getSettings().setSaveFormData(false);
		
		webGuida.setWebViewClient(new Callback());
		webGuida.loadUrl("https://docs.google.com/document/d/19LEk-cOTOTvkQwQWrZobY0R_xzN4vvgkGZeIkKm9P6U/edit?rm=demo");
	}
	
	/**
	 * Returning false lets the WebView load every navigation itself, instead of handing links to
	 * another app.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return(false);
		}
	}
	
	/**
	 * Back closes the activity at once instead of stepping back through the WebView's history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	private void initComponents() {
		webGuida = (WebView) findViewById(R.id.webGuida);
	}

}
