/*
 * Lets a WebView page pick an image for a file input, from an existing file or a new camera shot,
 * by starting a chooser from the host activity. A request arrives through onShowFileChooser or an
 * openFileChooser overload; each stores a single-Uri callback and a capture target Uri, which the
 * activity reads back through the public getters after it gets the result under
 * FILECHOOSER_RESULTCODE. Console messages from the page are swallowed.
 */
package it.codebase.byron.mobile.entity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomWebChromeClient extends WebChromeClient {


	private static final String TAG = CustomWebChromeClient.class.getSimpleName();

	private static final int FCR = 1;

	private ValueCallback<Uri> mUM;
	private ValueCallback<Uri[]> mUMA;
	/**
	 * The host activity's result handler must test for this request code to route the pick back.
	 */
	private static final int FILECHOOSER_RESULTCODE = 2888;
	String mCameraPhotoPath;
	private ValueCallback<Uri[]> mFilePathCallback;

	private String mCM;
	private Activity activity;
	public CustomWebChromeClient(Activity activity) {
		this.activity = activity;
	}


	@Override
	public boolean onShowFileChooser(
			WebView webView, ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {

		// An earlier request still waiting is answered with null before the new callback replaces
		// it, so it does not stay unanswered.
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}

		mFilePathCallback = filePathCallback;
		// The host activity answers the single-Uri callback; this one hands that answer on.
		setmUploadMessage(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// A cancelled pick reaches the WebView as null, not an empty array, and clearing
				// the field keeps the guard above from answering it again.
				mFilePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
				mFilePathCallback = null;
			}
		});
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(this.activity.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
				takePictureIntent.putExtra("PhotoPath", photoFile.getAbsolutePath());
			} catch (IOException ex) {
				// Error occurred while creating the File
				ex.printStackTrace();
			}

			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The host activity reads the capture target back, by its path, when the camera
				// returns no data; the camera app writes it through the app's FileProvider.
				setmCapturedImageURI(Uri.fromFile(photoFile));
				// The authority is the package name, so a FileProvider with that authority must be
				// declared, or getUriForFile throws IllegalArgumentException.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile));
				takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				// Without a photo file the camera option is dropped and only the picker is
				// offered.
				takePictureIntent = null;
			}
		}

		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[]{takePictureIntent};
		} else {
			intentArray = new Intent[0];
		}

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		this.activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

		// Returning true tells the WebView this client took the request and will answer
		// filePathCallback.
		return true;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		return true;
	}

	/**
	 * acceptType is ignored; the target is a file Uri in the immaginisopraluogo folder of the app
	 * files dir, named IMG_<current millis>.jpg.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
	{
		setmUploadMessage(uploadMsg);
		// Any exception is dropped: no chooser opens and uploadMsg stays stored without a reply.
		try  {

			File imageStorageDir = new File(activity.getApplicationContext()
					.getFilesDir(), "immaginisopraluogo");

			if (!imageStorageDir.exists()) {
				imageStorageDir.mkdirs();
			}

			setmCapturedImageURI(Uri.fromFile(new File(imageStorageDir
					+ File.separator + "IMG_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg")));

			Intent captureIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

			captureIntent.putExtra(
					android.provider.MediaStore.EXTRA_OUTPUT,
					getmCapturedImageURI());

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);

			i.addCategory(Intent.CATEGORY_OPENABLE);

			// set MIME type to filter
			i.setType("image/*");

			// create a chooser
			Intent chooser = Intent.createChooser(i, "Image Chooser");

			// add the camera intent
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Parcelable[]{captureIntent});

			// open the chooserIntent for camera and existing photos
			activity.startActivityForResult(chooser,
					FILECHOOSER_RESULTCODE);

		} catch (Exception e) {
		}

	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	/**
	 * The capture hint is unused; every overload ends in the two-argument form.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
	                            String acceptType,
	                            String capture) {

		openFileChooser(uploadMsg, acceptType);
	}

	private File createImageFile() throws IOException {
		// The prefix is img_, the timestamp, then _; createTempFile appends a random part and .jpg
		// and creates the empty file, so two calls within one second still get distinct names.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "img_" + timeStamp + "_";
		File storageDir = activity.getApplicationContext().getFilesDir();
		File imageFile = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		return imageFile;
	}


	public ValueCallback<Uri> getmUploadMessage() {
		return mUploadMessage;
	}


	public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
		this.mUploadMessage = mUploadMessage;
	}


	public Uri getmCapturedImageURI() {
		return mCapturedImageURI;
	}


	public void setmCapturedImageURI(Uri mCapturedImageURI) {
		this.mCapturedImageURI = mCapturedImageURI;
	}


	public ValueCallback<Uri> getmUM() {
		return mUM;
	}


	public void setmUM(ValueCallback<Uri> mUM) {
		this.mUM = mUM;
	}


	public ValueCallback<Uri[]> getMUMA() {
		return mUMA;
	}

	/**
	 * Each new request overwrites this callback without answering the one it replaces.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Replaced on every request that reaches it; null until the first.
	 */
	private Uri mCapturedImageURI = null;

}
