/*
 * Displays the URL given in the "link" intent extra inside an embedded WebView, keeping any later
 * navigation inside that view.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPdf extends Activity {

	private WebView webPdf;
	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_pdf);
		
		link = getIntent().getExtras().getString("link");

		
		webPdf = (WebView) findViewById(R.id.webPdf);
		webPdf.setWebViewClient(new Callback());
		webPdf.loadUrl(link);
	    
	}

	/**
	 * Returning false lets the WebView load every clicked URL itself instead of handing it to
	 * another app.
	 */
	private class Callback extends WebViewClient{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView  view, String url){
	        return(false);
	    }
	}
}
