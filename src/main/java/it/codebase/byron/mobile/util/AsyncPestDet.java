/*
 * Uploads one file in the background as a multipart POST to the server's pestDet upload endpoint,
 * showing a progress dialog meanwhile. When done, it hands the file and the server's reply to the
 * Home screen's apriInfestante. Host and port come from the MyPrefsFile shared preferences. The
 * reply is the response body on HTTP 200, and a fixed error message on any other status or on any
 * exception.
 */
package it.codebase.byron.mobile.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import it.codebase.byron.mobile.Home;

import java.io.File;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncPestDet extends AsyncTask<File, Void, String>{

	Home ctx;
	ProgressDialog pd;
	private File file;
	String prot="http";
	
	public AsyncPestDet( Home ctx ) {
		this.ctx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd = new ProgressDialog( ctx );
		pd.setMessage("Caricamento");
		pd.show();
	}
	
	@Override
	protected String doInBackground(File... params) {
		String serverResp="";
		DefaultHttpClient httpclient = null;
		try
		{
			SharedPreferences prefs = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			String ipServer = prefs.getString("ip", "accesso.example");
	    	String portaServer = prefs.getString("porta", "443");
	    	
	    	// Port 443 switches the scheme to https; any other port, such as 8080, keeps http.
	    	if(portaServer.trim().equals("443")){
	    		prot="https";
	    	}
			
			String url = prot+"://"+ipServer+":"+portaServer+"/ByronWeb/seam/resource/rest/pestDet/upload";
		    httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(url); 
		    
		    // Only the first file passed is sent. If an exception occurs before this assignment,
		    // file stays null and onPostExecute passes null on.
		    file = params[0];
		    MultipartEntity reqEntity = new MultipartEntity();
		    reqEntity.addPart("file", new FileBody(file));
		    
		    httppost.setEntity(reqEntity);
		 
		    HttpResponse response = httpclient.execute(httppost);
		    
		    if(response.getStatusLine().getStatusCode()==200){
		    	HttpEntity resEntity = response.getEntity();
		    	if (resEntity != null) {  
		    		// Decoded with the platform default charset; with no entity the reply stays
		    		// empty.
		    		serverResp = new String( IOUtils.toByteArray( resEntity.getContent() ) );
		    	}
		    }
		    else{
		    	serverResp="Si è verificato un errore";
		    }
		     
		    
		} 
		catch (Exception e) 
		{          
		    e.printStackTrace();
		    serverResp="Si è verificato un errore";
		}  
		finally
		{
			// Shut down in every case to release the connection.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		return serverResp;
	}
	@Override
	protected void onPostExecute(String result ) {
		super.onPostExecute(result);
		if(pd!=null && pd.isShowing()){
			pd.dismiss();
		}
		
		ctx.apriInfestante( file , result );
	}
	
}
