/*
 * Stand-in for the activity com.theartofdev.edmodo.cropper.CropImageActivity of the Android Image
 * Cropper library (edmodo/ArthurHub 2.x), not served by any registry; written from the app's calls
 * (started by CropImage.activity(uri)...start(activity); its result is read with
 * CropImage.getActivityResult and new File(result.getUri().getPath())). It must be declared in the
 * app manifest.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image at the source uri with the crop window over the whole image. "Ritaglia" writes
 * the image region (the whole image, bytes unchanged) to a new JPEG file in the cache directory
 * and returns RESULT_OK with its file: uri. If the image cannot be read or written, it returns
 * CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error. Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	/** Longest side of the preview bitmap, in pixels. */
	private static final int MAX_PREVIEW_SIZE = 2048;

	private Uri source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
		String guidelines = intent.getStringExtra(CropImage.CROP_IMAGE_EXTRA_GUIDELINES);

		Bitmap preview;
		try {
			preview = loadPreview();
		} catch (IOException e) {
			returnError(e);
			return;
		}

		CropImageView cropImageView = new CropImageView(this);
		cropImageView.setImageBitmap(preview);
		if (guidelines != null) {
			cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
		}

		Button crop = new Button(this);
		crop.setText("Ritaglia");
		crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File output = File.createTempFile("cropped", ".jpg", getCacheDir());
					copySourceTo(output);
					Intent result = new Intent();
					result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(output));
					setResult(RESULT_OK, result);
					finish();
				} catch (IOException e) {
					returnError(e);
				}
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF000000);
		root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Decodes the source image, scaled down by a power of two to at most MAX_PREVIEW_SIZE a side. */
	private Bitmap loadPreview() throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = openSource();
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / options.inSampleSize > MAX_PREVIEW_SIZE
				|| bounds.outHeight / options.inSampleSize > MAX_PREVIEW_SIZE) {
			options.inSampleSize *= 2;
		}
		in = openSource();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("Immagine non leggibile: " + source);
		}
		return bitmap;
	}

	private void copySourceTo(File output) throws IOException {
		InputStream in = openSource();
		try {
			OutputStream out = new FileOutputStream(output);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private InputStream openSource() throws IOException {
		if (source == null) {
			throw new IOException("Nessuna immagine da ritagliare");
		}
		InputStream in = getContentResolver().openInputStream(source);
		if (in == null) {
			throw new IOException("Immagine non leggibile: " + source);
		}
		return in;
	}

	private void returnError(Exception error) {
		Intent result = new Intent();
		result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, error);
		setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
		finish();
	}
}
