/*
 * Downloads the visit printout PDF for the activity's current visita into a new temp file in the
 * app's files directory. It then opens a viewer chooser through a FileProvider URI with read
 * permission. visita and prot are read from the activity when run executes, so a visit must be
 * selected before then, and a 443 port switches the shared prot to https. Any failure is printed
 * and reported with a toast posted to the UI thread.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.entity.Azienda;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

class ScaricaStampaVisita implements Runnable {


		final ListaVisiteActivity activity;
		final Azienda azienda;
		
	
	
	ScaricaStampaVisita(ListaVisiteActivity activity, Azienda azienda){
		this.activity = activity;
		this.azienda = azienda;
	}
	
	@Override
	public void run() {
		try {
			// The temp file is created before the download, with a unique name built from "stampa"
			// and ".pdf".
			File f = File.createTempFile("stampa", ".pdf", activity.getApplicationContext().getFilesDir());
			SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			String domain = settings.getString("ip", "server.example");
			String port = settings.getString("porta", "443");
		    
			if (port.trim().equals("443")) {
				activity.prot = "https";
			}
		    
		    
			// Same query as ListaVisiteActivity.stampa: visit time in ms, customer id, company id
			// and site id.
			URL myFileUrl = new URL(activity.prot+"://"+domain+":"+port+"/ByronWeb/stampe/stampa_visita_da_mobile.seam?vData="+ activity.visita.getData().getTime()+"&cicId="+activity.visita.getClienteFornitore().getId()+"&aId="+azienda.getId()+"&sId="+activity.visita.getSito().getId()+"");
			URLConnection huc = myFileUrl.openConnection();
			InputStream is = huc.getInputStream();    
			BufferedInputStream bufferinstream = new BufferedInputStream(is);
			// The buffer starts at 5000 bytes and grows; the whole response is held in memory
			// before it is written to the file.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			   int current = 0;
			   try {
			   // Reads one byte at a time from the buffered stream until end of stream (-1).
			   while((current = bufferinstream.read()) != -1){
			      baf.append((byte) current);
			   }
			   } finally {
			      bufferinstream.close();
			   }

		    FileOutputStream fos = new FileOutputStream(f);
		    try {
		    fos.write(baf.toByteArray());
		    fos.flush();
		    } finally {
		    fos.close();
		    }
		      
			
		   
			Intent in = new Intent(Intent.ACTION_VIEW);
			final Intent chooser;
			chooser= new Intent(Intent.ACTION_VIEW);
			// The authority is the package name; a matching FileProvider covering the files
			// directory is needed, or getUriForFile throws and the toast path runs.
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), f);
			chooser.setDataAndType(uri,  "application/pdf");
			// NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the
			// chosen app open the private file.
			chooser.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			final Intent intent = Intent.createChooser(chooser, "Open File");
			
			
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure toast is posted to the UI thread, since toasts must be shown from there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Impossibile scaricare la stampa", Toast.LENGTH_LONG).show();
				}
			});
			}
			
	}


}
