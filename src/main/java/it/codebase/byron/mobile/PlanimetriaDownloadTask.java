/*
 * Downloads a sector's floor-plan PDF from the server into app-private storage once per sector,
 * then offers it to a PDF viewer through a chooser. It runs as a Runnable off the main thread. It
 * reads the selected sector id and the protocol string from the owning SettoriListConsultazione,
 * and it can switch that shared protocol to https. Any failure is caught at the end and reported
 * by a toast posted to the main looper, because a toast can't be shown from this worker thread.
 */
package it.codebase.byron.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PlanimetriaDownloadTask implements Runnable {

	final SettoriListConsultazione activity;

	PlanimetriaDownloadTask(SettoriListConsultazione thiy) {
		activity = thiy;
	}

	public void run() {

		try {
			// mkdir creates only the last directory level, which works because the app's files
			// directory already exists.
			File dir = new File(activity.getApplicationContext().getFilesDir()+"/Byron/planimetriesettori");
			if(!dir.exists()) dir.mkdir();
			// The file name doubles as a cache key: sector 42 gives planimetria_settore_42.pdf. An
			// existing file is opened without contacting the server, so a newer plan is fetched
			// only after the file is removed.
			File file = new File(dir,"planimetria_settore_"+activity.settoreSelezionato+".pdf");

			if(!file.exists()){
				SharedPreferences preferenze = activity.getSharedPreferences("MyPrefsFile",
						0);

				String ip = preferenze.getString("ip", "accesso.server.example");
				String porta = preferenze.getString("porta", "443");
				
				// This writes the activity's prot field, so the switch to https also affects later
				// requests made by the activity. Any other port keeps whatever prot already holds.
				if (porta.trim().equals("443")) {
					activity.prot = "https";
				}

				HttpURLConnection urlConnection = null;

				URL url = new URL(activity.prot + "://" + ip + ":" + porta
						+ "/ByronWeb/stampe/stampa_planimetria_settore_anon.seam?settoreId="
						+ activity.settoreSelezionato);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(true);

				urlConnection.connect();

				// The stream is opened before the inner try so the catch can close it. The catch
				// then deletes the partial file, so a broken download is not later taken for a
				// cached copy.
				FileOutputStream out = new FileOutputStream(file);
				InputStream in = null;
				try {
				
				in = urlConnection.getInputStream();
				int contentLength = urlConnection.getContentLength();
	
				// this will be useful to display download percentage
				// might be -1: server did not report the length
			
				byte[] buffer = new byte[1024];
				int len = 0;
				int i = 0;
				while ((len = in.read(buffer)) > 0) {
	
					out.write(buffer, 0, len);
					i = i + len;
					int percentual = i * 100 / contentLength;
				}
				out.close();
				} catch (Exception e) {
					out.close();
					file.delete();
					throw e;
				} finally {
					if (in != null) {
						in.close();
					}
					urlConnection.disconnect();
				}
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The content URI uses the package name as its FileProvider authority. The
			// read-permission flag lets the chosen viewer open a file that lives in private
			// storage.
			intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName(), file), "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			Intent intent2 = Intent.createChooser(intent, "Open File");
			
			activity.startActivity(intent2);

		} catch (Exception e) {
			e.printStackTrace();
			// Posting to the main looper is needed because this code runs on the download thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(activity.getApplicationContext(),
							"Errore durante il download della planimetria",
							Toast.LENGTH_LONG).show();
				}
			});
		} 

	}
}
