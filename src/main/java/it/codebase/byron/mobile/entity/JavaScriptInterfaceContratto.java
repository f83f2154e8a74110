/*
 * Bridge called from the page in WebViewLoginGenerico for the contract workflow. It closes the
 * screen or returns to site selection for the site's client, passes QR scanning and signature
 * capture to the activity, logs script errors and opens PDF or image files from the configured
 * server. Host and port are read from MyPrefsFile at each call: port 443 chooses https, any other
 * port http, and /ByronWeb is placed before the page-supplied path.
 */
package it.codebase.byron.mobile.entity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.SelezionaSitoPre;
import it.codebase.byron.mobile.WebViewLoginGenerico;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.util.OpenFileHtml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class JavaScriptInterfaceContratto {
	
	private WebViewLoginGenerico activity;
	private  String prot="http";
	
    public JavaScriptInterfaceContratto(WebViewLoginGenerico webViewLoginGenerico) {
        this.activity = webViewLoginGenerico;
    }
    
    @JavascriptInterface
    public void logout() {
    	
    	activity.finish();		
        }
    
    @JavascriptInterface
    public void indietroR(String id) {
    	
    	// finish only marks the screen to close, so the rest of this method still runs and starts
    	// the next screen.
    	activity.finish();
    	Intent i= new Intent(activity, SelezionaSitoPre.class);
    	DbSiti dbSiti=new DbSiti(activity);
		// id must be numeric, or Long.parseLong throws NumberFormatException, and the result of
		// the lookup is used directly, so id must match a site stored in DbSiti.
		Sito sito=dbSiti.selectById(Long.parseLong(id));
		Long clienteId=sito.getClienteId();
    	// SelezionaSitoPre receives the client that owns the site as the Long extra clienteId.
    	i.putExtra("clienteId", clienteId);
		activity.startActivity(i);
    	
        }
    
    @JavascriptInterface
    public void apriQr() {
    	activity.qrCode();
    }
    
    @JavascriptInterface
    public void onError(String message) {
        // Lets the page report script errors to logcat under this tag.
        Log.e("JavaScriptInterfaceContratto", message);
    }
    
    @JavascriptInterface
    public void apriFirma(String file) {
		activity.apriFirma(file);
    }
    
    @JavascriptInterface
    public void apriFirmaSopralluogo(String file) {
		activity.apriFirmaSopralluogo(file);
    }

    @JavascriptInterface
	public void pdf(String file){
		SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		String ip= pref.getString("ip", "accesso.portale.example");
		String porta= pref.getString("porta", "443");
		try{
			File f2 = File.createTempFile("contratto", ".pdf",activity.getApplicationContext().getFilesDir());

	      		if(porta.trim().equals("443"))
	    	  		prot="https";
	      		else
	    	  		prot="http";

	      		// The full URL is passed to OpenFileHtml; if anything throws, the catch loads the
	      		// document in the WebView instead, over https and without the port.
	      		OpenFileHtml.openPdf(prot+"://"+ip+":"+porta+"/ByronWeb"+file,activity);
	        } catch (Exception e) {
	        	// Callback keeps the navigation inside the WebView.
	        	activity.getWebView().setWebViewClient(new Callback());
	       	 	activity.getWebView().loadUrl("https"+"://"+ip+"/ByronWeb"+file);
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
	      		// Every AND in the path becomes &, e.g. /img?a=1ANDb=2 turns into /img?a=1&b=2.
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
	  	  		 
	  	  		// Reads the whole response byte by byte into memory before writing it to the temp
	  	  		// file.
	  	  		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
	  	  		try {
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
	            
	            // The content URI comes from the FileProvider registered under the package name,
	            // and its paths must include the files directory where f2 lives.
	            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), f2);
	            //create the intent
	            Log.e("PESTP", "ENTRO IF");
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it, and
	            // the read grant lets it open the content URI.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            Uri photoURI = Uri.parse("file://" + f2);
	            intent.setDataAndType(uri, "image/*");
	            activity.startActivity(intent);
	    		

	        } catch (Exception e) {
	            e.printStackTrace();
	        }  
		}
    
    
  
   
    
    private class Callback extends WebViewClient{  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            return(false);  
        }  
    }

}
