/*
 * Scans QR codes from the camera preview and passes each result to ResultActivity. The camera
 * opens only when the surface exists, the permission is held and no camera is open, so onResume
 * and surfaceCreated can both call startCamera in any order, and onPause and surfaceDestroyed
 * release it. Frames are decoded on a new thread, one at a time. A hit stops the camera and starts
 * ResultActivity for a result, and the camera restarts in onResume on return. The file paths that
 * come back collect in lstDownload and go to the caller on back.
 */
package com.zbar.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the camera preview and decodes QR codes from its frames. A decoded text goes to
 * ResultActivity as a download URL, as in AlbumQRcodeActivity; the local files it reports are
 * returned as "downloadfile" when the user goes back.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Holds the paths of files ResultActivity saved during this screen, in order. They are
	 * returned as "downloadfile".
	 */
	ArrayList<String> lstDownload = new ArrayList<String>();
	private Camera camera;
	private SurfaceHolder holder;
	private int previewWidth, previewHeight;
	/**
	 * Set when a frame is taken and cleared in the Runnable posted to the main handler, so frames
	 * that arrive during a decode are dropped.
	 */
	private boolean decoding = false;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		SurfaceView surface = new SurfaceView(this);
		root.addView(surface);
		ImageButton back = new ImageButton(this);
		back.setId(R.id.ib_back);
		back.setImageResource(R.drawable.goback);
		back.setBackgroundColor(Color.TRANSPARENT);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The on-screen back button goes through onKeyDown, so it returns the list exactly
				// as the hardware back key does.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		root.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
		setContentView(root);
		surface.getHolder().addCallback(this);

		// once granted, onResume opens the camera
		if (!mayUseCamera())
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
	}

	private boolean mayUseCamera() {
		// Below API 23 the permission is granted at install. The || short-circuits, so
		// checkSelfPermission runs only on 23 and later.
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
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
		if (camera != null || holder == null || !mayUseCamera())
			return;
		try {
			camera = Camera.open();
			// The preview size reported by the camera's parameters is used later as the dimensions
			// of each frame's data.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// This rotates only the on-screen preview. The frame bytes keep the camera's own
			// orientation, so decoding uses previewWidth by previewHeight as they are.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Releases a partly opened camera so that a later startCamera can try again.
			stopCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopCamera() {
		if (camera == null)
			return;
		// The callback is cleared first so that no frame arrives for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/** Each frame (NV21: its first width*height bytes are the luminance) is decoded off the UI thread, one at a time. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding)
			return;
		decoding = true;
		// The sizes are copied so the decoding thread keeps the dimensions of the frame it was
		// given.
		final int width = previewWidth, height = previewHeight;
		new Thread(new Runnable() {
			public void run() {
				String text = null;
				try {
					// The crop covers the whole frame, and false means the image is not mirrored.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					// decodeWithState throws when the frame holds no readable code; the catch
					// leaves text null.
					text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (Exception e) {
					// no code in this frame
				}
				final String found = text;
				handler.post(new Runnable() {
					public void run() {
						// If the camera was released while decoding, for example in onPause, the
						// result is ignored.
						if (found != null && camera != null) {
							stopCamera();
							startDownload(found);
						}
						// The flag is cleared whether or not a code was found, so the next frame
						// gets decoded.
						decoding = false;
					}
				});
			}
		}).start();
	}

	private void startDownload(String rawResult) {
		Intent intent = new Intent(CaptureActivity.this, ResultActivity.class);
		intent.putExtra("url", rawResult);
		String[] parts = rawResult.split("/");
		// split drops trailing empty strings, so a text of only slashes such as "/" gives no parts
		// and the camera restarts instead.
		if (parts.length >= 1) {
			String[] names = parts[parts.length - 1].split("\\?");
			if (names.length >= 1) {
				File dir = new File(Environment.getExternalStorageDirectory(), "xxReader");
				dir.mkdirs();
				intent.putExtra("localfile", dir.getAbsolutePath() + File.separator + names[0]);
				// Request code 2001 is what onActivityResult matches.
				startActivityForResult(intent, 2001);
				return;
			}
		}
		startCamera();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked. A failed download returns no "localfile", so nothing is
		// added.
		if (requestCode == 2001 && intent != null) {
			String strLocalfile = intent.getStringExtra("localfile");
			if (strLocalfile != null && !strLocalfile.isEmpty())
				lstDownload.add(strLocalfile);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held key from acting again.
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
