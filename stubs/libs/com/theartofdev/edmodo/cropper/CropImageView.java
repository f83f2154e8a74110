/*
 * Stand-in for the class com.theartofdev.edmodo.cropper.CropImageView of the Android Image Cropper
 * library (edmodo/ArthurHub 2.x), not served by any registry; written from the app's calls
 * (CameraActivity uses CropImageView.Guidelines.ON; CropImageActivity shows the image with it).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows the image to crop, fitted to the view. The crop window is the whole image: its border is
 * drawn and, with Guidelines.ON, the rule-of-thirds grid inside it.
 */
public class CropImageView extends ImageView {

	/**
	 * Whether the grid is drawn. (The library also has ON_TOUCH, not used by the app.)
	 */
	public enum Guidelines {
		OFF,
		ON
	}

	private Guidelines guidelines = Guidelines.OFF;
	private final Paint borderPaint = new Paint();
	private final Paint gridPaint = new Paint();
	private final RectF imageRect = new RectF();

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xAAFFFFFF);
		borderPaint.setStrokeWidth(3 * density);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(0xAAFFFFFF);
		gridPaint.setStrokeWidth(1 * density);
	}

	public void setGuidelines(Guidelines guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageMatrix().mapRect(imageRect);
		imageRect.offset(getPaddingLeft(), getPaddingTop());
		canvas.drawRect(imageRect, borderPaint);
		if (guidelines == Guidelines.ON) {
			float thirdWidth = imageRect.width() / 3;
			float thirdHeight = imageRect.height() / 3;
			for (int i = 1; i <= 2; i++) {
				float x = imageRect.left + i * thirdWidth;
				float y = imageRect.top + i * thirdHeight;
				canvas.drawLine(x, imageRect.top, x, imageRect.bottom, gridPaint);
				canvas.drawLine(imageRect.left, y, imageRect.right, y, gridPaint);
			}
		}
	}
}
