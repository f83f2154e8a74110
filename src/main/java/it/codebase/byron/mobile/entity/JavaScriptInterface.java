/*
 * Receives calls from the JavaScript running in StartWebView and turns them into native actions:
 * ending the session, launching the QR scanner and fetching images or PDFs from the configured
 * server. Each download re-reads host and port from the MyPrefsFile preferences, picks the scheme
 * from the port into the shared prot field and puts /ByronWeb in front of the page-supplied path.
 * Bridge methods run off the UI thread, so the PDF fallback posts its WebView work through
 * runOnUiThread.
 */
package it.codebase.byron.mobile.entity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.LoginActivity;
import it.codebase.byron.mobile.QrScanner;
import it.codebase.byron.mobile.StartWebView;
import it.codebase.byron.mobile.util.OpenFileHtml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class JavaScriptInterface {
	
	private StartWebView activity;
	private SharedPreferences pref;
	/**
	 * Scheme for the next URL; jpeg and pdf each assign it before building an address, so its
	 * initial value is not what they use.
	 */
	private  String prot="http";
	/**
	 * Request code for startActivityForResult: the scan result comes back to the hosting
	 * activity's result callback tagged with 1.
	 */
	int ACTIVITY_BARCODE=1;
	
    public JavaScriptInterface(StartWebView startWebView) {
        this.activity = startWebView;
    }
    
    @JavascriptInterface
    public void logout() {
    	SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Putting null removes the key from SharedPreferences, and commit writes synchronously, so
		// the password is gone before the login screen starts.
		editor.putString("password", null);
		editor.commit();
		
    	Intent i= new Intent(activity, LoginActivity.class);
		activity.startActivity(i);
		// Finishing takes the web view screen off the back stack, so Back from login does not
		// return to it.
		activity.finish();		
    }
    
    @JavascriptInterface
    public void barcode(){		
    	try{
    		Intent i = new Intent(activity,QrScanner.class);
    		activity.startActivityForResult(i, ACTIVITY_BARCODE);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @JavascriptInterface
	public void jpeg(String file){
		String url="";
		SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		String ip= pref.getString("ip", "accesso.portale.example");
		String porta= pref.getString("porta", "443");

		
	    try{
            File f2 = File.createTempFile("img_", ".jpg",activity.getApplicationContext().getFilesDir());

            System.out.println(file);
            // Every occurrence of AND becomes &, e.g. /foto?id=5ANDtipo=2 becomes
            // /foto?id=5&tipo=2.
            url=file.replaceAll("AND", "&");
      		System.out.println(url);
      		if(porta.trim().equals("443"))
      			prot="https";
      		else
      			prot="http";

      		URL dov=new URL(prot+"://"+ip+":"+porta+"/ByronWeb"+url);

      		URLConnection ucon = dov.openConnection();
          	InputStream is = ucon.getInputStream();  		
      	  		
      		BufferedInputStream bis = new BufferedInputStream(is);
      		 
      		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
      		try {
      		// Copies one byte at a time into a growable buffer, starting at 5000 bytes, until end
      		// of stream, so the whole image sits in memory before it is written.
      		while (true) {
      			int current = bis.read();
      			if (current == -1) {
      	 				break;
      	 		}
      			baf.append((byte) current);
      	 			}
      		} finally {
      			bis.close();
      		}
      		 
      		FileOutputStream fos = new FileOutputStream(f2);
      		try {
      		fos.write(baf.toByteArray());
      		fos.flush();
      		} finally {
      		fos.close();
      		}
            Intent intent = new Intent(Intent.ACTION_VIEW);
            
            Intent open = new Intent(Intent.ACTION_VIEW);
    		// The temp file is shared through a FileProvider whose authority is the package name,
    		// so its configured paths must cover the app files directory.
    		open.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName(), f2),"image/jpeg");
            int FLAG_ACTIVITY_FREE_WEBVIEW_CACHE=1073741824; 
            
    		// setFlags replaces all existing flags, so the read grant has to be added afterwards
    		// with addFlags, as the next line does.
    		open.setFlags(FLAG_ACTIVITY_FREE_WEBVIEW_CACHE); 
    		open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		Intent chooser = Intent.createChooser(open, "Open File");
    		activity.startActivity(chooser);

        } catch (Exception e) {
            e.printStackTrace();
        }  
	}
    
    @JavascriptInterface
	public void pdf(String file){
    	Log.e("DEBUG", file);
		SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		String ip= pref.getString("ip", "accesso.portale.example");
		String porta= pref.getString("porta", "443");
		try{
			if(porta.trim().equals("443"))
		  		prot="https";
			else
		  		prot="http";

			URL url2 = new URL(prot+"://"+ip+":"+porta+"/ByronWeb"+file);
			
			OpenFileHtml.openPdf(url2.toString(), activity);
        } catch (Exception e) {
        	// fall back to loading the document directly in the WebView, on the UI thread that owns it
        	activity.runOnUiThread(new Runnable() {
        		public void run() {
        			activity.getWebView().setWebViewClient(new Callback());
        			// The fallback always uses https and omits the configured port, whatever porta
        			// holds.
        			activity.getWebView().loadUrl("https"+"://"+ip+"/ByronWeb"+file);
        		}
        	});
            e.printStackTrace();
        }  
	}

    
  
   
    
    /**
     * Returning false makes the WebView load each link itself instead of passing it to another
     * app.
     */
    private class Callback extends WebViewClient{  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            return(false);  
        }  
    }

}
