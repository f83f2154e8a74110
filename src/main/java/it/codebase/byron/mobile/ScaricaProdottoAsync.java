/*
 * Sends one warehouse movement to the server in the background while a progress dialog covers the
 * MovMagazzino screen. doInBackground serialises the movement to JSON, keeping only fields marked
 * with Gson's Expose annotation, and posts it as a form together with the stored credentials. The
 * server's JSON reply is read as a FlutterMessage. The task yields ok for status 200, ko for any
 * other status, and an empty string when there is no body or anything throws. onPostExecute
 * reports success or failure in a dialog whose OK button closes the screen either way.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.codebase.byron.mobile.entity.FlutterMessage;
import it.codebase.byron.mobile.entity.MovimentoMagazzino;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

final class ScaricaProdottoAsync extends AsyncTask<Void, Void, String> {

	private MovimentoMagazzino mov;
	private MovMagazzino ctx;
	private ProgressDialog dialog;

	public ScaricaProdottoAsync(MovMagazzino ctx, MovimentoMagazzino mov) {
		super();
		this.ctx = ctx;
		this.mov = mov;
		dialog = new ProgressDialog(this.ctx);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String message = "Trasmissione attendere";
		dialog.setMessage(message);
		dialog.show();
	}

	@Override
	protected void onPostExecute(String res) {
		Log.e("DEBUG", "POST EXECUTE CON " + res);
		super.onPostExecute(res);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// res is never null, since doInBackground returns a string on every path. Both ko and the
		// empty string take the error branch.
		if (res.equals("ok")) {
			builder.setMessage("Trasmissione effettuata con successo")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ctx.finish();

								}
							}).show();
		} else {
			builder.setMessage("Si è verificato un errore, riprova")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ctx.finish();

								}
							}).show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();

			String movimentoJ = gsonb.create().toJson(mov);

			// Server address, port and credentials come from the app preferences. The password
			// falls back to the pwdSync entry, then to null.
			SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile",
					Activity.MODE_PRIVATE);
			String ip = settings.getString("ip", "server.example");
			String porta = settings.getString("porta", "443");
			String username = settings.getString("username", "");
			String password = settings.getString("password", settings.getString("pwdSync", null));

			String protocollo = "http";
			// HTTPS is used only when the trimmed port is exactly 443. For example, port 8443
			// gives an http URL.
			if (porta.trim().equals("443")) {
				protocollo += "s";
			}
			String url = protocollo + "://" + ip + ":" + porta
					+ "/ByronWeb/seam/resource/rest/bene/trasmettiMovimentoMagazzino";

			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout of 10 seconds is set; reading the reply uses the client's
			// default.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost post = new HttpPost(url);
			List<NameValuePair> parametri = new ArrayList<NameValuePair>(2);
			parametri.add(new BasicNameValuePair("movimentoMagazzino",
					movimentoJ));
			parametri.add(new BasicNameValuePair("username", username));
			parametri.add(new BasicNameValuePair("password", password));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parametri,
					HTTP.UTF_8);
			post.setEntity(entity);
			Log.e("DEBUG", "PRE online");
			HttpResponse resEntity = httpClient.execute(post);
			HttpEntity responseEntity = resEntity.getEntity();

			if (responseEntity != null) {
				byte[] jBytes = IOUtils.toByteArray(responseEntity
						.getContent());
				// Decoded with the platform default charset, while the request was encoded as
				// UTF-8.
				String messaggio = new String(jBytes);
				Log.e("DEBUG", "messaggio");
				Log.e("DEBUG", messaggio);
				Gson gson = gsonb.create();
				FlutterMessage mess = gson.fromJson(messaggio,
						FlutterMessage.class);

				// A reply that is not valid JSON makes Gson throw, and an empty body yields a null
				// message. Both end in the catch and return the empty string.
				if ((int) mess.getStatus() == 200) {
					return "ok";
				} else {
					return "ko";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}
}
