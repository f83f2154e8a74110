/*
 * Bridge called from the page in CreaQuestionario: it closes the screen, or fetches an image or a
 * PDF from the configured server and offers it to other apps through a chooser. Both downloads
 * follow one path. They read host and port from MyPrefsFile, choose the scheme from the port into
 * the prot field and turn each AND in the path back into &. They then read the whole response into
 * memory, write it to a new temp file in the app files directory and expose that file through a
 * FileProvider content URI with a read grant.
 */
package it.codebase.byron.mobile.entity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.CreaQuestionario;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class JavaScriptInterfaceQuestionario {
	
	private CreaQuestionario activity;
	/**
	 * Scheme shared by both downloads; each one assigns it before building its URL.
	 */
	private  String prot="http";
	
    public JavaScriptInterfaceQuestionario(CreaQuestionario activity) {
        this.activity = activity;
    }
    
    @JavascriptInterface
    public void logout() {
    	
    	activity.finish();		
        }
    
  
    
    @JavascriptInterface
	public void jpeg(String file){
		String url="";
		SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		String ip= pref.getString("ip", "accesso.portale.example");
		String porta= pref.getString("porta", "443");

		
		try{
	            // createTempFile adds a unique part between img_ and .jpg, so repeated calls do
	            // not overwrite each other, and nothing here deletes the files.
	            File f2 = File.createTempFile("img_", ".jpg",activity.getApplicationContext().getFilesDir());

	            System.out.println(file);
	      		// Restores & from each AND, e.g. /foto?id=3ANDv=1 becomes /foto?id=3&v=1.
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
	  	  		// Copies byte by byte into a buffer that starts at 5000 bytes and grows until read
	  	  		// returns -1 at end of stream.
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
	    		// The FileProvider authority is the package name, and its paths must cover
	    		// getFilesDir for this URI to resolve.
	    		open.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName(), f2),"image/jpeg");
	            int FLAG_ACTIVITY_FREE_WEBVIEW_CACHE=1073741824; 
	            
	    		// setFlags overwrites all flags, so the read grant is added afterwards.
	    		open.setFlags(FLAG_ACTIVITY_FREE_WEBVIEW_CACHE); 
	    		open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		// The chooser asks the user which app should open the image on every call.
	    		Intent chooser = Intent.createChooser(open, "Open File");
	    		activity.startActivity(chooser);
	    		

	        } catch (Exception e) {
	            e.printStackTrace();
	        }  
		}
    
    @JavascriptInterface
	public void pdf(String file){
		String url="";
		SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		String ip= pref.getString("ip", "accesso.portale.example");
		String porta= pref.getString("porta", "443");
		try{
	            // Same flow as jpeg, but with the prefix stampa and the suffix .pdf, and AND in
	            // the path is converted the same way.
	            File f2 = File.createTempFile("stampa", ".pdf",activity.getApplicationContext().getFilesDir());

	            System.out.println(file);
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
	    		// The application/pdf type limits the chooser to apps that declare they handle
	    		// PDFs.
	    		open.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName(), f2),"application/pdf");
	            int FLAG_ACTIVITY_FREE_WEBVIEW_CACHE=1073741824; 
	            
	    		open.setFlags(FLAG_ACTIVITY_FREE_WEBVIEW_CACHE); 
	    		open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		Intent chooser = Intent.createChooser(open, "Open File");
	    		activity.startActivity(chooser);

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
