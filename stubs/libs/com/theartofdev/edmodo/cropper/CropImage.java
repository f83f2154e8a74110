/*
 * Stand-in for the class com.theartofdev.edmodo.cropper.CropImage of the Android Image Cropper
 * library (edmodo/ArthurHub 2.x), not served by any registry; written from the app's calls
 * (CameraActivity: CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON)
 * .start(activity); CropImage.getActivityResult(data).getUri()/.getError();
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE; the result comes back under request code 203).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts CropImageActivity and reads its result.
 */
public final class CropImage {

	/** Request code under which CropImageActivity's result comes back. */
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

	/** Result code of CropImageActivity when the crop failed; the error is in the result. */
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String CROP_IMAGE_EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
	static final String CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
	static final String CROP_IMAGE_EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

	private CropImage() {
	}

	/** Builder for cropping the image at the given uri (content: or file:). */
	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** The result in the intent returned by CropImageActivity, or null when data is null. */
	public static ActivityResult getActivityResult(Intent data) {
		if (data == null) {
			return null;
		}
		return new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI),
				(Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT_ERROR));
	}

	/**
	 * Options for CropImageActivity and the call that starts it.
	 */
	public static final class ActivityBuilder {

		private final Uri source;
		private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;

		private ActivityBuilder(Uri source) {
			this.source = source;
		}

		/** Whether the crop window shows the rule-of-thirds grid. */
		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			this.guidelines = guidelines;
			return this;
		}

		/** Starts CropImageActivity for result with request code 203. */
		public void start(Activity activity) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
			intent.putExtra(CROP_IMAGE_EXTRA_GUIDELINES, guidelines.name());
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * What CropImageActivity returned: the uri of the cropped image file, or the error.
	 */
	public static final class ActivityResult {

		private final Uri uri;
		private final Exception error;

		ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		/** file: uri of the cropped image (a JPEG in the app's cache directory). */
		public Uri getUri() {
			return uri;
		}

		/** The error when the crop failed, else null. */
		public Exception getError() {
			return error;
		}
	}
}
