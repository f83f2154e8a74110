/*
 * Fetches the stampa_visita_da_mobile page as a PDF for the activity's current visit and the given
 * company, then stores it in a temporary file under the app's files directory. It opens that file
 * through a chooser of viewers. Host and port are read from shared preferences, and the activity's
 * prot field decides the scheme. Any exception, including a missing visit date, customer or site,
 * ends in a long toast posted to the UI thread.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

class ScaricaStampaVisitaGlobale implements Runnable {

	final Azienda azienda;
	final ListaVisiteGlobaleActivity activity;
	
	ScaricaStampaVisitaGlobale(ListaVisiteGlobaleActivity activity, Azienda azienda) {
		this.activity = activity;
		this.azienda = azienda;
	}
	
	@Override
	public void run() {
		try {
			 // The file name is random between "stampa" and ".pdf"; getUriForFile below throws
			 // when this directory is not exposed by the FileProvider, which also ends in the
			 // toast.
			 File tempFile = File.createTempFile("stampa", ".pdf", activity.getApplicationContext().getFilesDir());
			
			SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			String ip = settings.getString("ip", "server.example");
			String porta = settings.getString("porta", "443");
			// A port trimming to "443" forces https on the shared field; other ports leave the
			// previous scheme in place.
			if (porta.trim().equals("443")) activity.prot = "https";
			String url = activity.prot+"://"+ip+":"+porta+"/ByronWeb/stampe/stampa_visita_da_mobile.seam?vData="+activity.visita.getData().getTime()+"&cicId="+activity.visita.getClienteFornitore().getId()+"&aId="+azienda.getId()+"&sId="+activity.visita.getSito().getId();
			URL u = new URL(url);
			URLConnection ucon = u.openConnection();
			
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			try {
				// read returns -1 only at end of stream; each other value is one byte appended to
				// the buffer.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}
			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				fos.write(baf.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName(), tempFile), "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Without this grant the viewer app could not read a file kept in app-private storage.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent intent1 = Intent.createChooser(intent, "Open File");
			activity.startActivity(intent1);
			
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Impossibile scaricare la stampa", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	
}
