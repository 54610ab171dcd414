package com.zbar.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the camera preview and decodes QR codes from its frames. A decoded text goes to
 * ResultActivity as a download URL, as in AlbumQRcodeActivity; the local files it reports are
 * returned as "downloadfile" when the user goes back.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = CaptureActivity.class.getSimpleName();
	private static final int REQUEST_CAMERA = 10;

	ArrayList<String> lstDownload = new ArrayList<String>();
	private Camera camera;
	private SurfaceHolder holder;
	private int previewWidth, previewHeight;
	private boolean decoding = false;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);

		FrameLayout root = new FrameLayout(this);
		SurfaceView surface = new SurfaceView(this);
		root.addView(surface);
		int side = (int) (240 * getResources().getDisplayMetrics().density);
		View frame = new View(this);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(4, Color.GREEN);
		frame.setBackground(border);
		root.addView(frame, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
		TextView hint = new TextView(this);
		hint.setText("将二维码放入框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		hint.setPadding(0, 0, 0, side / 4);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		ImageButton back = new ImageButton(this);
		back.setId(R.id.ib_back);
		back.setImageResource(R.drawable.goback);
		back.setBackgroundColor(Color.TRANSPARENT);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		root.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
		setContentView(root);
		surface.getHolder().addCallback(this);

		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		if (requestCode != REQUEST_CAMERA)
			return;
		if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
			startCamera();
		else
			Toast.makeText(this, "没有相机权限，无法扫描二维码", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decoder.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		stopCamera();
	}

	/** Opens the camera and starts the preview once the surface exists and the camera may be used. */
	private void startCamera() {
		if (camera != null || holder == null || isFinishing())
			return;
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			return;
		try {
			camera = Camera.open();
			if (camera == null)
				throw new IOException("no back camera");
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
			Camera.Size actual = camera.getParameters().getPreviewSize();
			previewWidth = actual.width;
			previewHeight = actual.height;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera: " + e);
			stopCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopCamera() {
		if (camera == null)
			return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/** The supported size nearest to 1280x720 pixels, or null to keep the camera's. */
	private static Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
		Camera.Size best = null;
		if (sizes == null)
			return null;
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs(s.width * s.height - 1280 * 720) < Math.abs(best.width * best.height - 1280 * 720))
				best = s;
		}
		return best;
	}

	/** Each frame (NV21: its first width*height bytes are the luminance) is decoded off the UI thread, one at a time. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || data == null || data.length < previewWidth * previewHeight || previewWidth == 0)
			return;
		decoding = true;
		final int width = previewWidth, height = previewHeight;
		decoder.execute(new Runnable() {
			public void run() {
				String text = null;
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					text = result.getText();
				} catch (Exception e) {
					// no code in this frame
				} finally {
					reader.reset();
				}
				final String found = text;
				handler.post(new Runnable() {
					public void run() {
						if (found != null && camera != null) {
							stopCamera();
							startDownload(found);
						}
						decoding = false;
					}
				});
			}
		});
	}

	private void startDownload(String rawResult) {
		Intent intent = new Intent(CaptureActivity.this, ResultActivity.class);
		intent.putExtra("url", rawResult);
		String[] parts = rawResult.split("/");
		if (parts.length >= 1) {
			String[] names = parts[parts.length - 1].split("\\?");
			if (names.length >= 1) {
				File dir = new File(Environment.getExternalStorageDirectory(), "xxReader");
				if (!dir.exists())
					dir.mkdirs();
				intent.putExtra("localfile", dir.getAbsolutePath() + File.separator + names[0]);
				startActivityForResult(intent, 2001);
				return;
			}
		}
		Toast.makeText(this, R.string.invalid_qrcode, Toast.LENGTH_SHORT).show();
		startCamera();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 2001 && intent != null) {
			String strLocalfile = intent.getStringExtra("localfile");
			if (strLocalfile != null && !strLocalfile.isEmpty())
				lstDownload.add(strLocalfile);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("downloadfile", lstDownload);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
