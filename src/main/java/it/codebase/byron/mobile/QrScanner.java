package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Barcode and QR code scanner. Shows the camera preview and decodes its frames with zxing; the
 * first code read is returned with RESULT_OK and the String extras SCAN_RESULT (the text) and
 * SCAN_RESULT_FORMAT (the zxing format name, e.g. QR_CODE, EAN_13). Back returns RESULT_CANCELED.
 * Without a usable camera, or without the camera permission, it stays open with a message.
 */
@SuppressWarnings("deprecation")
public class QrScanner extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String SCAN_RESULT = "SCAN_RESULT";
	public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

	private static final int PERMESSO_CAMERA = 1;

	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private Camera.Size dimensioneAnteprima;
	private SurfaceHolder holder;
	private TextView messaggio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scanner);
		messaggio = (TextView) findViewById(R.id.qrScannerMessaggio);
		SurfaceView anteprima = (SurfaceView) findViewById(R.id.qrScannerAnteprima);
		anteprima.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMESSO_CAMERA);
			return;
		}
		apriCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PERMESSO_CAMERA) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			apriCamera();
		} else {
			messaggio.setText(R.string.qr_permesso_negato);
		}
	}

	@Override
	protected void onPause() {
		chiudiCamera();
		super.onPause();
	}

	private void apriCamera() {
		if (camera != null) {
			return;
		}
		try {
			// null when the device has no back camera
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("QrScanner", "fotocamera non disponibile", e);
			camera = null;
		}
		if (camera == null) {
			messaggio.setText(R.string.qr_camera_non_disponibile);
			return;
		}
		messaggio.setText(R.string.qr_inquadra_codice);
		avviaAnteprima();
	}

	/** Starts the preview once both the camera and the surface are ready. */
	private void avviaAnteprima() {
		if (camera == null || holder == null) {
			return;
		}
		try {
			Camera.Parameters parametri = camera.getParameters();
			if (parametri.getSupportedFocusModes() != null && parametri.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parametri.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parametri);
			}
			dimensioneAnteprima = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(orientamentoAnteprima());
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			Log.e("QrScanner", "anteprima non avviata", e);
			messaggio.setText(R.string.qr_camera_non_disponibile);
		}
	}

	/** Rotation that shows the back camera's image upright for the current screen rotation. */
	private int orientamentoAnteprima() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		int gradi = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			gradi = 90;
			break;
		case Surface.ROTATION_180:
			gradi = 180;
			break;
		case Surface.ROTATION_270:
			gradi = 270;
			break;
		}
		return (info.orientation - gradi + 360) % 360;
	}

	private void chiudiCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null || dimensioneAnteprima == null) {
			return;
		}
		Result risultato = decodifica(data, dimensioneAnteprima.width, dimensioneAnteprima.height);
		if (risultato != null) {
			restituisci(risultato);
		} else {
			// one frame at a time: ask for the next one only after this one is decoded
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one preview frame (NV21: its first width*height bytes are the luminance). The frame
	 * is also tried turned by 90 degrees, because the camera delivers it in the sensor's
	 * orientation and barcodes are read along the rows. Returns null when no code is found.
	 */
	Result decodifica(byte[] data, int width, int height) {
		Result risultato = decodificaLuminanza(data, width, height);
		if (risultato == null) {
			byte[] ruotato = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					ruotato[x * height + (height - 1 - y)] = data[y * width + x];
				}
			}
			risultato = decodificaLuminanza(ruotato, height, width);
		}
		return risultato;
	}

	private Result decodificaLuminanza(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource sorgente = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(sorgente)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void restituisci(Result risultato) {
		Intent dati = new Intent();
		dati.putExtra(SCAN_RESULT, risultato.getText());
		dati.putExtra(SCAN_RESULT_FORMAT, risultato.getBarcodeFormat().toString());
		setResult(RESULT_OK, dati);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		avviaAnteprima();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
