package com.google.zxing.qrcode.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The luminance of an image file (any format BitmapFactory reads), for zxing's decoders. Large
 * pictures are read scaled down so their longer side is at most MAX_SIDE pixels.
 */
public class RGBLuminanceSource extends LuminanceSource {
	private static final int MAX_SIDE = 1600;
	private final byte[] luminances;

	public RGBLuminanceSource(String path) throws FileNotFoundException {
		this(loadBitmap(path));
	}

	private RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int alpha = (p >>> 24) & 0xff;
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			int lum = (r + 2 * g + b) / 4;
			// transparent pixels count as white paper
			lum = (lum * alpha + 255 * (255 - alpha)) / 255;
			luminances[i] = (byte) lum;
		}
	}

	private static Bitmap loadBitmap(String path) throws FileNotFoundException {
		if (path == null)
			throw new FileNotFoundException("no image path");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null)
			throw new FileNotFoundException("not an image: " + path);
		return bitmap;
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (y < 0 || y >= getHeight())
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		if (row == null || row.length < width)
			row = new byte[width];
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}
}
