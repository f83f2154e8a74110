/*
 * Shows the client-area web page in an AdvancedWebView, logging in by passing the user and
 * password from the intent extras as query parameters. JavaScript is enabled and a
 * JavaScriptInterface is exposed to pages as "JSInterface". Links to hosts other than the
 * configured server are handed to external apps. The back key reloads the start page. A barcode
 * result returned with request code 1 reloads the page with the storico menu and the scanned code.
 * Server address and port come from the shared preferences, and any address containing "accesso"
 * forces port 443.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.codebase.byron.mobile.entity.JavaScriptInterface;
import it.codebase.byron.mobile.util.AdvancedWebView;

public class StartWebView extends Activity {
  
	String ip ;
	String porta;
	
	 
	 /**
	  * Request code the page side is expected to use when it launches the scanner, so that
	  * onActivityResult can recognise the reply.
	  */
	 int ACTIVITY_BARCODE=1;
	
	
  private AdvancedWebView webView;
  
  String user;
  
  String password;
  
  @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.areaclientimobile);
	
	setWebView((AdvancedWebView)findViewById(R.id.web_view));
    WebSettings settings = getWebView().getSettings();
    // Credentials travel in the URL instead, so the WebView is told not to save them.
    settings.setSavePassword(false);
    

    settings.setJavaScriptEnabled(true);
    
    settings.setAllowFileAccess(true);
    
    getWebView().setWebViewClient(new Callback(this));
    
    getWebView().getSettings().setLoadWithOverviewMode(true);
    
    getWebView().getSettings().setUseWideViewPort(true);
    
    getWebView().getSettings().setBuiltInZoomControls(true);
   
    // A second client instance replaces the first. Both take the activity for their progress
    // dialogs.
    getWebView().setWebViewClient(new Callback(this));
    
    JavaScriptInterface jsi = new JavaScriptInterface(this);
    getWebView().addJavascriptInterface(jsi, "JSInterface");

    
    
    SharedPreferences preferenze = getSharedPreferences("MyPrefsFile",
			0);

	ip = preferenze.getString("ip", "accesso.server.example");
	
	porta = preferenze.getString("porta", "443");
	
	// The same port override is repeated in onBackPressed so the reloads reach the same server
	// port.
	if(ip.contains("accesso")){
		porta = "443";
	}
    
  	// getExtras() returns null if no extras were sent, which would throw here. Uri.encode below
  	// keeps characters such as & in the password from breaking the query.
  	user = getIntent().getExtras().getString("user");
  	password = getIntent().getExtras().getString("password");
  	getWebView().loadUrl("https://"+ip+":"+porta+"/ByronWeb/AreaClientiMobile.seam?user=" + Uri.encode(user) + "&password=" + Uri.encode(password));
	// The logged URL replaces the password with *** so it does not reach the log.
	Log.e("DEBUG", "https://"+ip+":"+porta+"/ByronWeb/AreaClientiMobile.seam?user=" + user + "&password=***");
  
	
}
  
  @Override
  public void onBackPressed() {
	  
	  if(ip.contains("accesso")){
		porta = "443";
	  }
	  
	  getWebView().loadUrl("https://"+ip+":"+porta+"/ByronWeb/AreaClientiMobile.seam?user=" + Uri.encode(user) + "&password=" + Uri.encode(password));
      
  }
  
  
  private class Callback extends WebViewClient{

      ProgressDialog d;


 	@Override
 	  public void onPageStarted(WebView view, String url, Bitmap favicon) 
 	  {
 		// Closes any dialog left from a previous page start, such as after a redirect, so only one
 		// progress dialog is open at a time.
 		if (d != null && d.isShowing())
 		d.dismiss();
 		d = ProgressDialog.show(activity, "", "Loading...", true);
 		// The regex masks the password value up to the next & before logging.
 		Log.e("DEBUG", url.replaceAll("password=[^&]*", "password=***"));
 		
 		super.onPageStarted(view, url, favicon);
 	  }
 	

  private Activity activity = null;

  public Callback(Activity activity) {
      this.activity = activity;
  }
  
  
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Hosts are compared case-insensitively with the configured ip. A link to another
            // domain returns true and opens in an external app. If no app can handle it, the
            // failure is only logged and the WebView still loads nothing.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(ip)) {
                return false ;  // let the WebView load the url itself
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.e("DEBUG", "No activity for external url");
            }
            return true;
     }
      
    @Override
    public void onPageFinished(WebView view, String url) {
		
		if(d!=null)
		d.dismiss();
	
		super.onPageFinished(view, url);
    }
      
 }
  
  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	
	super.onActivityResult(requestCode, resultCode, data);
	
	Log.e("DEBUG", "ENTRO QUI ?");

	if (requestCode == ACTIVITY_BARCODE) {

		// A cancelled scan arrives with null data and leaves the page unchanged.
		if (data == null) {
			return;
		}

		String contents = data.getStringExtra("SCAN_RESULT");
		
		String format = data.getStringExtra("SCAN_RESULT_FORMAT");
		
		getWebView().loadUrl("https://"+ip+":"+porta+"/ByronWeb/AreaClientiMobile.seam?menu=storico&user="+Uri.encode(user)+"&password="+Uri.encode(password)+"&barcode="+contents);
		Log.e("DEBUG", "https://"+ip+":"+porta+"/ByronWeb/AreaClientiMobile.seam?menu=storico&user="+user+"&password=***&barcode="+contents);

	}else{

	// Results for every other request code go to AdvancedWebView, which may be waiting on an
	// activity it launched itself.
	webView.onActivityResult(requestCode, resultCode, data);
	}
}

public WebView getWebView() {
	return webView;
}

public void setWebView(AdvancedWebView webView) {
	this.webView = webView;
}

}
