/*
 * Shows the ByronCheckListEdit web page in a WebView and connects it to native features. onCreate
 * builds the page address from the ip, porta and username preferences and the intent's ids, using
 * https only when the port is 443. A JavaScript bridge is registered as JSInterface;
 * apriFirmaSopralluogo opens the signature screen, and its result is posted as a Base64 PNG to a
 * REST endpoint on a background thread. onActivityResult also answers the page's file-upload
 * requests after downscaling the captured photo.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.entity.CustomWebChromeClient;
import it.codebase.byron.mobile.entity.JavaScriptInterfaceSorpaLuogo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CreaSopraLuogo extends Activity{
	String ip, porta, user;
	private final static int FCR=1;
	
	private WebView webView;
	private ValueCallback<Uri> mUM;
	private ValueCallback<Uri[]> mUMA;
	/**
	 * Results with this request code go to crwv's pending upload callback.
	 */
	private final static int FILECHOOSER_RESULTCODE=2888;	
	CustomWebChromeClient crwv;
	
	Long sitoId;
	String password;
	private String mCM;
	private Long idSopralluogoCorrente;
	public static final int RETURN_FIRMA_SOPRALLUOGO=1113;
	/**
	 * Switched to https when porta is 443, both when loading the page and when posting the
	 * signature.
	 */
	private String prot="http";
	

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areaclientimobile);	
		setWebView((WebView) findViewById(R.id.web_view));		
		WebSettings webSettings = getWebView().getSettings();
		webSettings.setSavePassword(false);
		// JavaScript must be on for the page and for the JSInterface bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		getWebView().setWebViewClient(new Callback());
		getWebView().getSettings().setLoadWithOverviewMode(true);
		getWebView().getSettings().setUseWideViewPort(true);
		getWebView().getSettings().setBuiltInZoomControls(true);



		crwv=new CustomWebChromeClient(this);
		getWebView().setWebChromeClient(crwv);
		JavaScriptInterfaceSorpaLuogo jsi= new JavaScriptInterfaceSorpaLuogo(this);
		// The page reaches the bridge object under the name "JSInterface".
		getWebView().addJavascriptInterface(jsi, "JSInterface");

		SharedPreferences pref= getSharedPreferences("MyPrefsFile", MODE_PRIVATE);	
		ip=pref.getString("ip", "gestionale.example");
		porta=pref.getString("porta","443");
		if (porta.trim().equals("443")) prot="https";
		// The lowercased username is sent as the page's user parameter.
		user=pref.getString("username", "").toLowerCase();
		password=getIntent().getExtras().getString("password");

		Bundle extras = getIntent().getExtras();

		Long clienteId;
		// Any failure while reading the company or building the URL shows the error dialog, and no
		// page is loaded.
		try {
			DBAzienda dba=new DBAzienda(this);
			Long aziendaId=dba.selectAzienda().getId();
			Long settoreId=extras.getLong("settoreId");
			sitoId=extras.getLong("sitoId");
			clienteId=extras.getLong("clienteId");
			// Missing id extras arrive as 0 through getLong.
			String url=prot + "://" + ip + ":" + porta + "/ByronWeb/ByronCheckListEdit.seam?clienteId="+clienteId+"&sitoId="+sitoId+"&aziendaId="+aziendaId+"&settoreId="+settoreId+"&user="+user;
			getWebView().loadUrl(url);		
		} catch (Exception e) {
			errore();
		}		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private class Callback extends WebViewClient{   
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			// Links whose host equals the configured ip (ignoring case, ip trimmed) load in the
			// WebView; every other link goes to an external app.
			if (host != null && ip != null && host.equalsIgnoreCase(ip.trim())) {
				return(false);
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returns true even when no app handles the link, so foreign pages never load inside
			// this WebView.
			return true;
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	private void errore() {
		// A non-cancelable dialog whose only button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.erroresalvataggionoconnessione))
		.setCancelable(false)
		.setNegativeButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The POST runs on a new thread because Android forbids network calls on the main thread.
	 */
	private void sparaFirma(final List<BasicNameValuePair> p, final HttpPost httpPost){
    	final Runnable r = new Runnable() {
			public void run() {
				try {
					HttpClient currentHttpClient =  new DefaultHttpClient();
					try {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						for(BasicNameValuePair h: p){
				    		params.add(h);
				    	}
						// The parameters go in the body as a UTF-8 form-encoded entity.
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						int stato = currentHttpClient.execute(httpPost).getStatusLine().getStatusCode();
						// Any status outside 200–299 is treated as a failure and leads to the
						// error dialog.
						if (stato < 200 || stato >= 300) throw new IOException("HTTP " + stato);
					} catch (Exception e) {
						e.printStackTrace();
						// The dialog must be built on the UI thread, not on this worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								// the screen may be gone by the time the upload fails
								if (!isFinishing()) errore();
							}
						});
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The signature screen saved its image under the nomeFile set in apriFirmaSopralluogo, so
		// this path depends on idSopralluogoCorrente still holding that id.
		if (requestCode==RETURN_FIRMA_SOPRALLUOGO && resultCode==RESULT_OK){
			Log.e("DEBUG", "DENTRO ELSE");
			try {
				File f=new File(getApplicationContext().getFilesDir()+"/Byron/firmedigitali/sopralluogo_"+idSopralluogoCorrente+".png");	
				byte[] b=IOUtils.toByteArray(new FileInputStream(f));
				String imageBase64=Base64.encodeToString(b, Base64.DEFAULT);	
				
				SharedPreferences pref= getSharedPreferences("MyPrefsFile", MODE_PRIVATE);	
				String ip=pref.getString("ip", "gestionale.example");
				String porta=pref.getString("porta","443");
				if (porta.trim().equals("443")) prot="https";
				final String methodUrl=prot + "://" + ip + ":" + porta +"/ByronWeb/seam/resource/rest/bene/fotoSopralluogo";
				final HttpPost httpPost = new HttpPost(methodUrl);
				
				httpPost.getParams().setParameter("idSopralluogo", idSopralluogoCorrente);
				httpPost.getParams().setParameter("base64", imageBase64);
				     
	    		final List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
	    		p.add(new BasicNameValuePair("idSopralluogo", ""+idSopralluogoCorrente));
	    		p.add(new BasicNameValuePair("base64", imageBase64));
				Log.e("DEBUG", methodUrl);
	    		// Sent off the UI thread; failures are reported only through the dialog.
	    		sparaFirma(p,httpPost);
	    		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(requestCode==FILECHOOSER_RESULTCODE){
			// If the page has no pending upload callback, nothing is left to do.
			if (null == crwv.getmUploadMessage()) return;
			Uri result=null;
			if (resultCode == RESULT_OK) {
				try {
					// With no returned data, the photo taken through crwv's capture URI is the
					// result.
					result = data == null ? crwv.getmCapturedImageURI() : data.getData();

					// The file at the capture URI is overwritten with the scaled image as JPEG at
					// quality 80.
					File file=new File(crwv.getmCapturedImageURI().getPath());
					Bitmap b	= BitmapFactory.decodeFile(crwv.getmCapturedImageURI().getPath());	



					Bitmap b2 = scalaFullHd(b);



					b2.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
					b2.recycle();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The callback gets null when the result is not RESULT_OK; it is then cleared so the
			// next upload request starts fresh.
			crwv.getmUploadMessage().onReceiveValue(result);
			crwv.setmUploadMessage(null);
		}
	}
	
	/**
	 * Caps the longer side at 1200 pixels and keeps the aspect ratio with integer arithmetic;
	 * smaller images are returned unchanged.
	 */
	public Bitmap scalaFullHd (Bitmap b){
		Bitmap decodedByte = b; 	 
		int ridimensiona=0;
		int wdbmp=decodedByte.getWidth();
		int hbmp=decodedByte.getHeight();

		int newWidth=wdbmp;
		int newHeight=hbmp;

		//Se è stata fatta una foto con il cellulare in posizione orizzontale (larghezza maggiore di altezza)
		if (b.getWidth()>b.getHeight()){
			// A landscape image under 1200 wide is returned as it is, with no new bitmap.
			if (b.getWidth()<1200) return decodedByte;
			ridimensiona=1200;
			newWidth=1200;
			// E.g. 4000x3000 gives 1200 wide and 3000*1200/4000 = 900 high.
			newHeight=(int) (hbmp*ridimensiona/wdbmp);
		}else{
			// Portrait and square images are sized by height, e.g. 3000x4000 gives 900x1200.
			if (b.getHeight()<1200) return decodedByte;
			ridimensiona=1200;
			newHeight=1200;
			newWidth=(int) (wdbmp*ridimensiona/hbmp);			
		}
		return Bitmap.createScaledBitmap(decodedByte, newWidth, newHeight, true);
	}

	public void apriFirmaSopralluogo(String idSopralluogo){
    	Log.e("DEBUG", "DENTRO apriFirmaSopralluogo");
    	// Kept for onActivityResult to locate and upload the signature; a non-numeric id throws
    	// NumberFormatException here.
    	idSopralluogoCorrente=Long.parseLong(idSopralluogo);
		Intent i= new Intent(this, FirmaActivityContratto.class);	
    	i.putExtra("nomeFile", "sopralluogo_"+idSopralluogo);
    	startActivityForResult(i, RETURN_FIRMA_SOPRALLUOGO);
    }

	
}
