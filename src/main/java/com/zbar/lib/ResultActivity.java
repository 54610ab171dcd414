package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilevo.download.DownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads the extra "url" into a free name near the extra "localfile" and returns the saved
 * path as "localfile" (RESULT_OK), or no file when the download fails. A "reader://HOST" url is a
 * shared shelf: DownloadActivity opens for "http://HOST" instead.
 */
public class ResultActivity extends Activity {
	private static final String SHELF_SCHEME = "reader://";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");

		if (url.startsWith(SHELF_SCHEME)) {
			Intent intent = new Intent(this, DownloadActivity.class);
			intent.putExtra("url", "http://" + url.substring(SHELF_SCHEME.length()));
			startActivity(intent);
			// RESULT_OK without "localfile", so CaptureActivity records no file.
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.addView(new ProgressBar(this));
		TextView status = new TextView(this);
		status.setTextColor(Color.BLACK);
		status.setGravity(Gravity.CENTER);
		status.setPadding(32, 32, 32, 32);
		status.setText("正在下载\n" + url);
		root.addView(status);
		setContentView(root);

		// The free name is chosen on the main thread before the download thread starts.
		final File target = new File(getNewFileName(getIntent().getStringExtra("localfile")));
		new Thread(new Runnable() {
			public void run() {
				final String saved = download(url, target);
				mHandler.post(new Runnable() {
					public void run() {
						// Posted to the main handler because the toast, setResult and finish must
						// run on the UI thread.
						done(saved, saved == null ? "下载失败：" + url : "下载完成：" + target.getName());
					}
				});
			}
		}).start();
	}

	/** Writes url to target; returns its path, or null (and no file) on failure. */
	private static String download(String url, File target) {
		try {
			// The connect timeout is 10 s and the read timeout 30 s. copyURLToFile creates missing
			// parent folders and writes over the target.
			FileUtils.copyURLToFile(new URL(url), target, 10000, 30000);
			return target.getPath();
		} catch (Exception e) {
			// Removes any partial file.
			target.delete();
			return null;
		}
	}

	private void done(String saved, String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		if (saved != null)
			intent.putExtra("localfile", saved);
		// On failure the result is RESULT_CANCELED with an intent that has no extras.
		setResult(saved != null ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * path when no file has it, else the first free "name(n).ext" in the same folder:
	 * "/d/a.txt" gives "/d/a(1).txt", then "/d/a(2).txt".
	 */
	public static String getNewFileName(String path) {
		File file = new File(path);
		if (!file.exists())
			return path;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 treats a leading dot as part of the name: ".hidden" becomes ".hidden(1)", and
		// "a.tar.gz" becomes "a.tar(1).gz".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		// The loop has no upper bound; it ends at the first index whose file does not exist.
		for (int i = 1;; i++) {
			File next = new File(file.getParentFile(), base + "(" + i + ")" + ext);
			if (!next.exists())
				return next.getPath();
		}
	}

	/**
	 * Writes text as a QR code PNG into xxReader/.qrcode on the external storage and returns its
	 * path, or "" when it cannot.
	 */
	public static String createImage(String text) {
		try {
			// The 400x400 size is requested from the writer, and the returned matrix gives the
			// actual size used below.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			int width = matrix.getWidth(), height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

			File dir = new File(Environment.getExternalStorageDirectory(), "xxReader" + File.separator + ".qrcode");
			dir.mkdirs();
			// The name comes from the text's hash, so the same text always maps to the same file,
			// which is written over.
			File file = new File(dir, "qr_" + Integer.toHexString(text.hashCode()) + ".png");
			try (OutputStream out = new FileOutputStream(file)) {
				// compress returning false gives "", the same as a failure.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : "";
			}
		} catch (Exception e) {
			return "";
		}
	}
}
