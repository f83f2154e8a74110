/*
 * Background task that reports an entry to a work site. It makes an HTTP request whose path
 * carries the site, employee and equipment ids plus latitude and longitude. The response body is
 * read into memory and discarded. The task returns an empty string in every case.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

final class InvioEmailAsync extends AsyncTask<Void, Void, String> {

	private Long sitoId;
	private Long dipendenteId;
	private Location location;
	private Context ctx;
	private Long dotId;
	
	

	public InvioEmailAsync(Context ctx, Long sitoId, Long dipendenteId, Location location, Long idDotazioneSelezionata) {
		this.ctx = ctx;
		this.sitoId = sitoId;
		this.dipendenteId = dipendenteId;
		this.location = location;
		this.dotId = idDotazioneSelezionata;
	}

	@Override
	protected String doInBackground(Void... params) {
		Log.e("DEBUG", sitoId + " "+ dipendenteId + " "+  location);
		// Nothing is sent unless the site, employee and location are all non-null; a null dotId
		// still goes into the path as "null".
		if (sitoId != null && dipendenteId != null && location != null) {
			
			try {
				String http = "http";
				// Host and port come from the "MyPrefsFile" preferences, keys "ip" and "porta".
				SharedPreferences prefs = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				String ip = prefs.getString("ip", "server.example");
				String porta = prefs.getString("porta", "443");
				// The scheme is https only when the trimmed port equals "443"; any other port uses
				// plain http.
				if(porta.trim().equals("443")){
					http = "https";
				}
				URL url = new URL(http+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+sitoId+"/"+dipendenteId+"/"+dotId+"/"+location.getLatitude()+"/"+location.getLongitude()+"/entrataInCantiere");
				Log.e("DEBUG", http+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+sitoId+"/"+dipendenteId+"/"+dotId+"/"+location.getLatitude()+"/"+location.getLongitude()+"/entrataInCantiere");
				
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = null;
				try {
					// Ten-second connect timeout; no read timeout is set here.
					urlConnection.setConnectTimeout(10 * 1000);
					urlConnection.connect();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					in = urlConnection.getInputStream();
					IOUtils.copy(in, bos);
					bos.close();
				} finally {
					IOUtils.closeQuietly(in);
					urlConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
