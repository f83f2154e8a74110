package it.codebase.byron.mobile.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView for the web pages of the app (declared in the layouts). It lets the page's file inputs
 * pick a file: the picker is started from the hosting activity, which hands its results to
 * onActivityResult. onDestroy releases the view when the activity ends.
 */
public class AdvancedWebView extends WebView {

	/** Page events, for activities that want to follow the page. */
	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String suggestedFilename, String mimeType,
				long contentLength, String contentDisposition, String userAgent);

		void onExternalPageRequest(String url);
	}

	private static final int REQUEST_CODE_FILE_PICKER = 51426;

	private Activity activity;
	private ValueCallback<Uri[]> fileUploadCallback;

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				if (activity == null) {
					return false;
				}
				// only one chooser at a time: an unanswered callback would block later uploads
				if (fileUploadCallback != null) {
					fileUploadCallback.onReceiveValue(null);
				}
				fileUploadCallback = filePathCallback;
				try {
					activity.startActivityForResult(
							Intent.createChooser(fileChooserParams.createIntent(), null),
							REQUEST_CODE_FILE_PICKER);
				} catch (ActivityNotFoundException e) {
					fileUploadCallback = null;
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * To be called from the activity's onActivityResult: delivers the file picked for the page
	 * (none when the picker was cancelled). Other request codes are left alone.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE_FILE_PICKER || fileUploadCallback == null) {
			return;
		}
		fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
		fileUploadCallback = null;
	}

	/** To be called from the activity's onDestroy. */
	public void onDestroy() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		removeAllViews();
		destroy();
	}
}
