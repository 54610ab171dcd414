/*
 * Turns an image file into the per-pixel luminance bytes that GrayscaleLuminanceSource expects.
 * The public constructor decodes the file into a Bitmap, and the private one passes its size and
 * the computed array to the superclass. The array is row-major, with width*height entries of one
 * byte each.
 */
package com.google.zxing.qrcode.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.GrayscaleLuminanceSource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The luminance of an image file (any format BitmapFactory reads), for zxing's decoders.
 */
public class RGBLuminanceSource extends GrayscaleLuminanceSource {

	public RGBLuminanceSource(String path) throws IOException {
		// The decode is done in a static helper because this(...) must be the first statement of a
		// constructor.
		this(loadBitmap(path));
	}

	private RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight(), luminances(bitmap));
	}

	// a stream, not decodeFile: Robolectric's native decoder cannot open a file by its descriptor
	private static Bitmap loadBitmap(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				throw new FileNotFoundException("not an image: " + path);
			return bitmap;
		}
	}

	private static byte[] luminances(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// A stride of width packs row y at offset y*width, so the int array is filled with no
		// gaps.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] luminances = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The unsigned shift keeps alpha in 0..255 even when the pixel's top bit is set.
			int alpha = (p >>> 24) & 0xff;
			// Red, twice green and blue are summed and divided by 4. Pure white (255,255,255)
			// gives (255+510+255)/4 = 255, so the result stays in 0..255. The next line blends it
			// toward 255 by transparency: alpha 0 gives 255, alpha 255 keeps lum, and alpha 128
			// with lum 0 gives 255*127/255 = 127.
			int lum = (((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4;
			// transparent pixels count as white paper
			luminances[i] = (byte) ((lum * alpha + 255 * (255 - alpha)) / 255);
		}
		return luminances;
	}
}
