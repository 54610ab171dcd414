package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilevo.download.DownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Downloads the extra "url" into a free name near the extra "localfile" and returns the saved
 * path as "localfile" (RESULT_OK), or no file when the download fails. A "reader://HOST" url is a
 * shared shelf: DownloadActivity opens for "http://HOST" instead.
 */
public class ResultActivity extends Activity {
	private static final String TAG = ResultActivity.class.getSimpleName();
	public static final String SHELF_SCHEME = "reader://";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCancelled = false;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		String localfile = getIntent().getStringExtra("localfile");

		if (url != null && url.startsWith(SHELF_SCHEME)) {
			Intent intent = new Intent(this, DownloadActivity.class);
			intent.putExtra("url", "http://" + url.substring(SHELF_SCHEME.length()));
			startActivity(intent);
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.addView(new ProgressBar(this));
		mStatus = new TextView(this);
		mStatus.setTextColor(Color.BLACK);
		mStatus.setGravity(Gravity.CENTER);
		mStatus.setPadding(32, 32, 32, 32);
		mStatus.setText("正在下载\n" + url);
		root.addView(mStatus);
		setContentView(root);

		if (url == null || url.trim().isEmpty() || localfile == null || localfile.isEmpty()) {
			done(null, "下载地址无效");
			return;
		}
		final String source = url.trim();
		final File target = targetFile(localfile);
		new Thread(new Runnable() {
			public void run() {
				final String saved = download(source, target);
				mHandler.post(new Runnable() {
					public void run() {
						done(saved, saved == null ? "下载失败：" + source : "下载完成：" + new File(saved).getName());
					}
				});
			}
		}, "ResultActivity-download").start();
	}

	/** The free file to write: localfile itself, or "name(n).ext" beside it. */
	private static File targetFile(String localfile) {
		File file = new File(localfile);
		if (localfile.endsWith(File.separator) || file.isDirectory())
			file = new File(file, "download");
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return new File(getNewFileName(file.getPath()));
	}

	/** Writes url to target; returns its path, or null (and no file) on failure. */
	private String download(String url, File target) {
		File part = new File(target.getPath() + ".part");
		InputStream in = null;
		OutputStream out = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode());
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (mCancelled)
					throw new IOException("cancelled");
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			// the name may have been taken meanwhile
			File dest = target.exists() ? new File(getNewFileName(target.getPath())) : target;
			if (!part.renameTo(dest))
				throw new IOException("cannot rename to " + dest);
			return dest.getPath();
		} catch (Exception e) {
			Log.e(TAG, "download " + url + ": " + e);
			part.delete();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private void done(String saved, String message) {
		if (isFinishing() || isDestroyed())
			return;
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		if (saved != null)
			intent.putExtra("localfile", saved);
		setResult(saved != null ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		mCancelled = true;
		super.onDestroy();
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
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
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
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
		if (text == null || text.isEmpty())
			return "";
		Bitmap bitmap = null;
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
			int width = matrix.getWidth(), height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			File dir = new File(Environment.getExternalStorageDirectory(), "xxReader" + File.separator + ".qrcode");
			if (!dir.exists() && !dir.mkdirs())
				return "";
			File file = new File(dir, "qr_" + Integer.toHexString(text.hashCode()) + ".png");
			OutputStream out = new FileOutputStream(file);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					return "";
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			Log.e(TAG, "createImage: " + e);
			return "";
		} finally {
			if (bitmap != null)
				bitmap.recycle();
		}
	}
}
