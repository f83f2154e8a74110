package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger draws black strokes on a transparent bitmap the size of the view.
 * getBitmap returns that bitmap, clear empties it.
 */
public class MyDrawView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Path tratto = new Path();
	private Bitmap bitmap;
	private Canvas bitmapCanvas;

	public MyDrawView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				context.getResources().getDisplayMetrics()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap precedente = bitmap;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		// what was already signed is kept when the view is resized
		if (precedente != null) {
			bitmapCanvas.drawBitmap(precedente, 0, 0, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		canvas.drawPath(tratto, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tratto.reset();
			tratto.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				tratto.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			tratto.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			tratto.lineTo(x, y);
			getBitmap();
			bitmapCanvas.drawPath(tratto, paint);
			tratto.reset();
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	/** Empties the pad. */
	public void clear() {
		tratto.reset();
		if (bitmap != null) {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	/** The signature drawn so far, on a transparent background, as large as the view. */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			// not laid out yet: an empty bitmap of at least one pixel
			bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
		}
		return bitmap;
	}
}
