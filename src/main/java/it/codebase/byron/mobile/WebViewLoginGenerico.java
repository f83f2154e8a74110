/*
 * Logs into the Byron web back end inside an AdvancedWebView by POSTing stored credentials, then
 * serves as the native side of that web app. Public methods open a QR scanner or a signature
 * screen with startActivityForResult. onActivityResult either pushes the scan result back into the
 * page through callJavaScript, or reads the saved signature PNG, Base64-encodes it and uploads it
 * on a background thread via sparaFirma. The id fields and prot carry state from the call that
 * starts a screen to the handler that receives its result. Backing out of the first page clears
 * all cookies before closing.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.codebase.byron.mobile.entity.CustomWebChromeClient;
import it.codebase.byron.mobile.entity.JavaScriptInterfaceContratto;
import it.codebase.byron.mobile.util.AdvancedWebView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class WebViewLoginGenerico extends Activity implements AdvancedWebView.Listener {

	
	/**
	 * Set once in onCreate through setWebView; every lifecycle callback below forwards to it.
	 */
	private AdvancedWebView webView;
	/**
	 * A desktop Chrome user agent string; onCreate appends a fixed custom token to it before
	 * loading.
	 */
	public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) "
			+ "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";


	/**
	 * Intent extra key whose value is forwarded as the "pagina" field of the login request.
	 */
	public static final String PAGINA="pagina";

	private String pagina;


	/**
	 * Id of the contract whose signature is pending. apriFirma sets it and the RETURN_FIRMA result
	 * reads it, so both must happen in the same activity instance.
	 */
	private Long idContrattoCorrente=null;
	
	/**
	 * Survey counterpart of idContrattoCorrente, set by apriFirmaSopralluogo and read for
	 * RETURN_FIRMA_SOPRALLUOGO.
	 */
	private Long idSopralluogoCorrente=null;

	/**
	 * Request codes that onActivityResult dispatches on, so each must stay distinct.
	 */
	public static final int RETURN_FIRMA=1111;
	public static final int ACTIVITY_BARCODE=1112;
	public static final int RETURN_FIRMA_SOPRALLUOGO=1113;
	
	CustomWebChromeClient crwv ;

	/**
	 * Creates an empty JPEG file in the app's private files directory; createTempFile inserts
	 * random digits between the timestamp prefix and ".jpg", so two calls in the same second still
	 * get different files.
	 */
	private File createImageFile() throws IOException {
		  // Create an image file name
		  String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		  String imageFileName = "img_" + timeStamp + "_";
		  
		  File image = File.createTempFile(imageFileName, ".jpg", getApplicationContext().getFilesDir());
		  return image;
		}

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view_contratto);
		setWebView((AdvancedWebView) findViewById(R.id.web_view));

		getWebView().getSettings().setSavePassword(false);
		// JavaScript must be on for both the JSInterface bridge and the javascript: URLs built by
		// callJavaScript.
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().getSettings().setLoadWithOverviewMode(true);
		getWebView().getSettings().setUseWideViewPort(true);
		getWebView().getSettings().setBuiltInZoomControls(true);

		JavaScriptInterfaceContratto jsInterface =new JavaScriptInterfaceContratto(WebViewLoginGenerico.this);
		// Exposes the interface object to page scripts as JSInterface; the catch block written by
		// callJavaScript reports errors through that same name.
		getWebView().addJavascriptInterface(jsInterface , "JSInterface");

		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", this.MODE_PRIVATE);
		// Host, port and credentials come from the "MyPrefsFile" preferences. The password falls
		// back to the pwdSync entry, and the username is lower-cased before sending.
		String ip = prefs.getString("ip", "login.host.example");
		final String username = prefs.getString("username", "").toLowerCase();
		final String password = prefs.getString("password", prefs.getString("pwdSync", ""));
		// With no extras, getExtras() returns null and the exception is swallowed. pagina then
		// stays null, and String.valueOf sends it as the text "null".
		try{
			pagina=getIntent().getExtras().getString(PAGINA);
		}catch(Exception e){
		}
		webView.getSettings().setUserAgentString(DESKTOP_USER_AGENT +" ByronMobileUACustomMTT");
		String porta = prefs.getString("porta", PORTA);
		if(porta.trim().equals(PORTA)){
			prot="https";
		}
		String loginUrl = prot+"://"+ip+":"+porta+"/ByronWeb/loginFromMobile.seam";
		// The logged line masks the password.
		Log.e("DEBUG", loginUrl+" um="+username+"&pdw=***&pagina="+pagina);
		// Each value is URL-encoded so characters such as & or = cannot break the form body; for
		// example "a&b" is sent as "a%26b".
		String postData = "um="+codificaParametro(username)+"&pdw="+codificaParametro(password)+"&pagina="+codificaParametro(String.valueOf(pagina));
		getWebView().postUrl(loginUrl, postData.getBytes(Charset.forName("UTF-8")));

	}

	/**
	 * Encodes a value as UTF-8, turning spaces into '+'. UTF-8 support is guaranteed, so the
	 * checked exception is rethrown unchecked instead of being handled.
	 */
	private static String codificaParametro(String valore) {
		try {
			return URLEncoder.encode(valore, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public AdvancedWebView getWebView() {
		return webView;
	}

	public void setWebView(AdvancedWebView webView) {
		this.webView = webView;
	}

	
	private class Callback extends WebViewClient{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView  view, String url){
	        return(false);
	    }
	}

	/**
	 * Stores the id for onActivityResult and opens the signature screen with nomeFile
	 * "contratto_<id>", the same name that is later read back under Byron/firmedigitali. A
	 * non-numeric id throws NumberFormatException before the screen opens.
	 */
	public void apriFirma(String idContratto){
		idContrattoCorrente=Long.parseLong(idContratto);
		Intent i = new Intent(WebViewLoginGenerico.this, FirmaActivityContratto.class);
		i.putExtra("nomeFile", "contratto_"+idContratto);

		startActivityForResult(i, RETURN_FIRMA);
	}
	
	/**
	 * Survey counterpart of apriFirma, using the "sopralluogo_" prefix and request code
	 * RETURN_FIRMA_SOPRALLUOGO.
	 */
	public void apriFirmaSopralluogo(String idSopralluogo){
		Log.e("DEBUG", "DENTRO apriFirmaSopralluogo");
		idSopralluogoCorrente=Long.parseLong(idSopralluogo);
		Intent i = new Intent(WebViewLoginGenerico.this, FirmaActivityContratto.class);
		i.putExtra("nomeFile", "sopralluogo_"+idSopralluogo);

		startActivityForResult(i, RETURN_FIRMA_SOPRALLUOGO);
	}

	/**
	 * The QrScanner's SCAN_RESULT extra comes back in onActivityResult under ACTIVITY_BARCODE.
	 */
	public void qrCode(){
		try {
			
			Intent i = new Intent(WebViewLoginGenerico.this, QrScanner.class);
			startActivityForResult(i, ACTIVITY_BARCODE);
			
		} catch (Exception e) {
    
	    	String appGoogleScan=getResources().getString(R.string.barcode_scanner);
	    }
	}
	
	/**
	 * Builds a javascript: URL that calls methodName inside try/catch and sends errors to
	 * JSInterface.onError. String arguments are single-quoted and escaped; arguments of other
	 * types leave their slot empty. Example: ("androidSearchJS", "it's") gives
	 * javascript:try{androidSearchJS('it\'s')}catch(error){JSInterface.onError(error.message);}.
	 */
	private void callJavaScript(String methodName, Object... args) {
	    StringBuilder builder = new StringBuilder();
	    builder.append("javascript:try{")
	            .append(methodName)
	            .append("(");
	    
	    for(int i = 0; i < args.length; i++) {
	        Object arg = args[i];
	        if(arg instanceof String) {
	            builder.append("'")
	                    .append(arg.toString().replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r").replace("\u2028","\\u2028").replace("\u2029","\\u2029"))
	                    .append("'");
	        }
	        if(i < args.length -1) {
	            builder.append(",");
	        }
	    }
	    
	    builder.append(")}catch(error){JSInterface.onError(error.message);}");
	    
	    Log.e("DEBUG",builder.toString());
	    webView.loadUrl(builder.toString());
	}
	
	
	/**
	 * Posts params as a UTF-8 form body on a new thread, because Android rejects network I/O on
	 * the main thread. The response is discarded and errors are only printed; nothing is reported
	 * back to the page.
	 */
	private void sparaFirma(final List<BasicNameValuePair> params,final HttpPost httppost){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final DefaultHttpClient httpclient = new DefaultHttpClient();
					try {
						List<BasicNameValuePair> plist = new ArrayList<BasicNameValuePair>();
				        for (BasicNameValuePair p : params) plist.add(p);
				        httppost.setEntity(new UrlEncodedFormEntity(plist, HTTP.UTF_8));

						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						// Consuming the entity releases the connection before the manager is shut
						// down in finally.
						if (entity != null) entity.consumeContent();
					}catch (Exception e) {
						e.printStackTrace();
					} finally {
						httpclient.getConnectionManager().shutdown();
					}      
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WebView's pause, resume and destroy mirror the activity's lifecycle; on pause and
		// destroy the WebView is called before super.
		webView.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		webView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The WebView receives every result first, whatever its code; the branches below act only
	    // on RESULT_OK.
	    webView.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK){
	    	if(requestCode==ACTIVITY_BARCODE){
	    		// When the scan returns no intent, the page is left untouched.
	    		if(data==null){
	    			return;
	    		}
	    		String contents = data.getStringExtra("SCAN_RESULT");
				callJavaScript("androidSearchJS",contents);
	    		
	    	}else
	    	if(requestCode==RETURN_FIRMA_SOPRALLUOGO ){
				try{
					// The path uses the same "sopralluogo_" + id as the nomeFile sent in
					// apriFirmaSopralluogo. If the file is absent, readFileToByteArray throws and
					// the catch only prints the trace.
					File file = new File(getApplicationContext().getFilesDir()+"/Byron/firmedigitali/sopralluogo_"+idSopralluogoCorrente+".png");
					String base64 = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT);
					
					SharedPreferences prefs = getSharedPreferences("MyPrefsFile", this.MODE_PRIVATE);
					String ip = prefs.getString("ip", "login.host.example");
					String porta = prefs.getString("porta", "443");
					// As in onCreate, port 443 switches prot to https. Nothing sets it back to
					// http, so once switched it stays https for this activity instance.
					if(porta.trim().equals("443")){
						prot="https";
					}
					
					String ourl = prot+"://" + ip+":"+porta + "/ByronWeb/seam/resource/rest/bene/fotoSopralluogo";
					final HttpPost httppost = new HttpPost(ourl);
					httppost.getParams().setParameter("idSopralluogo", idSopralluogoCorrente);
					httppost.getParams().setParameter("base64", base64);
					
					final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
					// The id and image travel as form fields, which sparaFirma encodes into the
					// body; the same pair is also set on the request's HttpParams.
					params.add(new BasicNameValuePair("idSopralluogo",idSopralluogoCorrente+""));
					params.add(new BasicNameValuePair("base64",base64));
					
					Log.e("DEBUG", ""+ourl);
					sparaFirma(params,httppost);
					
				}catch(Exception e){
					e.printStackTrace();
				}

	    	}
	    	else
	    	if(requestCode==RETURN_FIRMA){
				try{
					// Contract variant of the block above: it reads the "contratto_" file, posts
					// to fotoContratto and sends an idContratto field.
					File file = new File(getApplicationContext().getFilesDir()+"/Byron/firmedigitali/contratto_"+idContrattoCorrente+".png");
					String base64 = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT);
					
					SharedPreferences prefs = getSharedPreferences("MyPrefsFile", this.MODE_PRIVATE);
					String ip = prefs.getString("ip", "login.host.example");
					String porta = prefs.getString("porta", "443");
					if(porta.trim().equals("443")){
						prot="https";
					}
					
					String ourl = prot+"://" + ip+":"+porta + "/ByronWeb/seam/resource/rest/bene/fotoContratto";
					final HttpPost httppost = new HttpPost(ourl);
					httppost.getParams().setParameter("idContratto", idContrattoCorrente);
					httppost.getParams().setParameter("base64", base64);
					
					final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
					params.add(new BasicNameValuePair("idContratto",idContrattoCorrente+""));
					params.add(new BasicNameValuePair("base64",base64));
	
					sparaFirma(params,httppost);
					
				}catch(Exception e){
					e.printStackTrace();
				}

	    	}
	    }
	}

	/**
	 * Scales a bitmap so its longer side is at most 1200 px while keeping its aspect ratio.
	 * Smaller bitmaps are returned as they are, and a square one is judged by its height. Example:
	 * 3000x2000 gives h1 = 2000*1200/3000 = 800, so the result is 1200x800.
	 */
	public Bitmap scalaFullHd(Bitmap bm){
		int w=bm.getWidth();
		int h=bm.getHeight();
		if(bm.getWidth()>bm.getHeight()){
			if(bm.getWidth()<1200){
				return bm;
			}else{
				// The division is done in int arithmetic before the value is widened to float, so
				// any fraction is dropped.
				float h1=h*1200/w;
				return  Bitmap.createScaledBitmap(bm, 1200, (int)h1, true);
			}
		}else{
			if(bm.getHeight()<1200){
				return bm;
			}
			else{
				float w1=w*1200/h;
				return  Bitmap.createScaledBitmap(bm,(int) w1, 1200, true);
			}
		}
	}
	
	/**
	 * The AdvancedWebView.Listener callbacks are implemented as no-ops.
	 */
	@Override
	public void onPageStarted(String url, Bitmap favicon) {

	}


	@Override
	public void onPageFinished(String url) {

	}


	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {

	}


	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType,
			long contentLength, String contentDisposition, String userAgent) {

	}


	@Override
	public void onExternalPageRequest(String url) {

	}

	/**
	 * Scheme for back-end URLs; it starts as http and is switched to https by the port checks.
	 */
	private String prot="http";
	private static final String PORTA="443";
	private static final String PROTOCOLLO="https";
	
	/**
	 * Back moves through the WebView history. On the first page it removes all cookies, including
	 * session cookies, and then closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(!webView.canGoBack()){
			// CookieSyncManager needs createInstance before getInstance, and the final sync()
			// flushes the removal.
			CookieSyncManager.createInstance(WebViewLoginGenerico.this);  
			CookieSyncManager.getInstance().startSync();  
			CookieManager.getInstance().removeAllCookie();  
			CookieManager.getInstance().removeSessionCookie();  
			CookieSyncManager.getInstance().stopSync(); 
			CookieSyncManager.getInstance().sync();  
			finish();
		}else{
			webView.goBack();
		}
	}
}
