package activities.salas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import evneLio.com.es.R;

/**
 * Reads a QR code with the camera: the preview frames are decoded one at a time on a background
 * thread, and the first text read is returned in the result extra "resultado" (RESULT_OK). Back
 * closes it without a result.
 */
public class LectorQRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int PERMISO_CAMARA = 1;

	private Camera camara;
	private SurfaceHolder holder;
	private boolean decodificando = false;
	private boolean leido = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_lector_qr);

		SurfaceView vista = (SurfaceView) findViewById(R.id.previsualizacion);
		vista.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISO_CAMARA);
		} else {
			abrirCamara();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Without the camera there is nothing to read.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		cerrarCamara();
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		abrirCamara();
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
		cerrarCamara();
	}

	/**
	 * Starts the preview once both the surface and the permission are there.
	 */
	private void abrirCamara() {
		if (camara != null || holder == null || leido) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camara = Camera.open();
			Camera.Parameters parametros = camara.getParameters();
			if (parametros.getSupportedFocusModes() != null && parametros.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parametros.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camara.setParameters(parametros);
			}
			camara.setDisplayOrientation(90);
			camara.setPreviewDisplay(holder);
			camara.setPreviewCallback(this);
			camara.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			cerrarCamara();
		}
	}

	private void cerrarCamara() {
		if (camara != null) {
			camara.setPreviewCallback(null);
			camara.stopPreview();
			camara.release();
			camara = null;
		}
	}

	/**
	 * Frames arriving while one is being decoded are dropped.
	 */
	public void onPreviewFrame(final byte[] datos, Camera cam) {
		if (decodificando || leido) {
			return;
		}
		decodificando = true;
		final Camera.Size tam = cam.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			public void run() {
				final String texto = decodificar(datos, tam.width, tam.height);
				runOnUiThread(new Runnable() {
					public void run() {
						decodificando = false;
						if (texto != null && !leido) {
							leido = true;
							Intent data = new Intent();
							data.putExtra("resultado", texto);
							setResult(RESULT_OK, data);
							finish();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The luminance plane of an NV21 frame is read as is; a QR code is found in any rotation.
	 * Returns null when the frame holds no readable code.
	 */
	static String decodificar(byte[] datos, int ancho, int alto) {
		try {
			PlanarYUVLuminanceSource fuente = new PlanarYUVLuminanceSource(datos, ancho, alto, 0, 0, ancho, alto, false);
			Result resultado = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(fuente)));
			return resultado.getText();
		} catch (Exception e) {
			return null;
		}
	}

	// EasyTracker
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
