/*
 * Shows the questionnaire for a visit in a WebView pointed at the server configured in shared
 * preferences. The URL carries the visit date in epoch milliseconds, the client, company and site
 * ids, and uses https when the port is 443. When a "pagina" extra is present it first loads a
 * login URL with the stored credentials; the Callback's onPageFinished then loads the
 * questionnaire once. Links to other hosts go to external apps. File-chooser results are passed
 * back to the page, and leaving the history clears all cookies before finishing.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.JavaScriptInterfaceQuestionario;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.AdvancedWebView;

public class CreaQuestionario extends Activity {

    private AdvancedWebView webView;
    String ip;
    String porta;
    String user;
    /**
     * Read from the intent extras; the login URL uses the password stored in preferences instead.
     */
    String password;
    private String pagina;
    Long visitaId;
    /**
     * Fallback result for the pre-Lollipop chooser when the returned intent carries no data.
     */
    private Uri mCapturedImageURI = null;


    /**
     * Switched to https only when the port, trimmed, is exactly "443".
     */
    private String prot = "http";
    String url = "";
    /**
     * Questionnaire URL waiting for the login page to finish; onPageFinished consumes it once.
     */
    private String questionarioDopoLogin;

    public static final int REQUEST_SELECT_FILE = 123;

    /**
     * Chooser request code; the Lollipop branch tests the same value 1 directly.
     */
    private  final  static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Lollipop-and-later chooser callback; it is answered once, with null on cancel, and then
     * cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.areaclientimobile);
        setWebView((AdvancedWebView) findViewById(R.id.web_view));

        WebSettings webSettings = getWebView().getSettings();
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        // Desktop Chrome user agent with an app-specific suffix; together with wide viewport and
        // overview mode, pages lay out at desktop width and are zoomed to fit.
        String userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36 ByronMobileUACustomMTT";
        webView.getSettings().setUserAgentString(userAgent);

        getWebView().setWebViewClient(new Callback());

        getWebView().getSettings().setLoadWithOverviewMode(true);
        getWebView().getSettings().setUseWideViewPort(true);
        getWebView().getSettings().setBuiltInZoomControls(true);
        JavaScriptInterfaceQuestionario i = new JavaScriptInterfaceQuestionario(this);
        // Exposes the questionnaire bridge to page JavaScript under the name JSInterface.
        getWebView().addJavascriptInterface(i, "JSInterface");

        SharedPreferences settings = getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);

        ip = settings.getString("ip", "accesso.service.example");
        porta = settings.getString("porta", "443");
        user = settings.getString("username", "").toLowerCase();
        // The intent must carry extras, because this line runs outside the try block.
        password = this.getIntent().getExtras().getString("password");
        Bundle params = this.getIntent().getExtras();
        if (params.getString("pagina")!=null)
            pagina = params.getString("pagina");

        try {

            DBAzienda dbAzienda = new DBAzienda(this);

            // A missing company record throws here and ends in the connection-error toast.
            Long aId = dbAzienda.selectAzienda().getId();

            Bundle localBundle2 = getIntent().getExtras();
            visitaId = localBundle2.getLong("visitaId");

            DbVisite dbVisite = new DbVisite(this);
            Visita visita = dbVisite.selectById(visitaId);

            // Trimming affects only this comparison; the URLs use porta as stored.
            if (porta.trim().equals("443"))
                prot = "https";

            // Without a visit, url stays empty unless the login branch below sets it.
            if(visita != null) {

                url = prot + "://" + ip + ":" + porta + "/ByronWeb/mobile/QuestionariMobile.seam?vData=" + visita.getData().getTime() + "&cicId=" + visita.getClienteFornitore().getId() + "&aId=" + aId + "&sId=" + visita.getSito().getId();

            }

            Log.e("DEBUG","ARRIVO QUI");
            // The login URL replaces the questionnaire URL, which is deferred until the login page
            // finishes.
            if(params.getString("pagina")!=null){
                String username = settings.getString("username", "").toLowerCase();
                // Uses the stored "password", then "pwdSync", then an empty string; both
                // credentials are URL-encoded.
                String password = settings.getString("password", settings.getString("pwdSync", ""));

                url = prot + "://" + ip + ":" + porta + "/ByronWeb/loginFromMobile.seam?um=" + Uri.encode(username) + "&pdw=" + Uri.encode(password) + "&pagina="+pagina;

                if(visita != null) {

                    questionarioDopoLogin = prot + "://" + ip + ":" + porta + "/ByronWeb/mobile/QuestionariMobile.seam?vData=" + visita.getData().getTime() + "&cicId=" + visita.getClienteFornitore().getId() + "&aId=" + aId + "&sId=" + visita.getSito().getId();

                }
            }


            getWebView().loadUrl(url);

            // the login URL carries the password: mask it before logging
            Log.e("DEBUG","AAA "+url.replaceAll("pdw=[^&]*", "pdw=***"));
        } catch (Exception e) {
            e.printStackTrace();
            errore();
        }


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        webView.onActivityResult(requestCode, resultCode, intent);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) return;
                Uri result = null;
                try {

                    if (resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        // retrieve from the private variable if the intent is null
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :"+e,
                            Toast.LENGTH_LONG).show();
                }
                // Called even with null so the page's pending upload is released and the field
                // cleared.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode == 1 && mFilePathCallback != null) {

                Log.e("DEBUG","VADO AVANTI");

                Uri[] results = null;

                // The picked content URI wins; without one the camera photo path is used, and a
                // cancel answers null.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.getData() != null) {

                        String dataString = intent.getDataString();

                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }

                    } else {

                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }

                    }
                }

                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                Log.e("DEBUG","ENTRO DENTRO IF ED ESCO");
                super.onActivityResult(requestCode, resultCode, intent);
            }

        }

    }

    @Override
    public void onBackPressed() {
        Log.e("DEBUG","posso andare indietro ? "+webView.canGoBack());
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
            finish();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(AdvancedWebView webView) {
        this.webView = webView;
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null && ip != null && host.equalsIgnoreCase(ip.trim())) {
                return (false);
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        // the visit's questionnaire is opened once the login page has set the session
        @Override
        public void onPageFinished(WebView view, String url) {
            if (questionarioDopoLogin != null) {
                String q = questionarioDopoLogin;
                // Cleared before loading, so the questionnaire page's own finish does not trigger
                // another load.
                questionarioDopoLogin = null;
                view.loadUrl(q);
            }
        }
    }

    /**
     * Single error path for any failure while building or loading the URL in onCreate.
     */
    private void errore() {
        Toast.makeText(this, "Errore di Connessione", Toast.LENGTH_LONG).show();
    }


    /**
     * These page and download callbacks are empty, so such events have no effect here.
     */
    public void onPageStarted(String url, Bitmap favicon) {

    }

    public void onPageFinished(String url) {

    }

    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String filename) {

    }

    public void onExternalPageRequest(String url) {

    }

    /**
     * Pre-Lollipop single-file chooser callback; it is answered once and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;

}
