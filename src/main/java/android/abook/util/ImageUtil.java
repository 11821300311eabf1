/*
 * Bitmap helpers: a plain rescale, and a two-pass file decode. The first pass reads only the image
 * size, and the second decodes at a sample size derived from it. decode opens and closes a fresh
 * stream for each pass.
 */
package android.abook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * A copy of the bitmap scaled to exactly w x h pixels.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Decodes the file subsampled by the largest power the size w x h allows, so that a big image
	 * does not fill the memory. Null when the file is not an image.
	 */
	public static Bitmap safeDecodeStream(String path, int w, int h) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		options.inJustDecodeBounds = false;
		// Example: a 4000x3000 file asked for at 1000x1000 gives min(4, 3) = 3. An image smaller
		// than w x h gives 0, which is raised to 1, so it is decoded at full size.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / w, options.outHeight / h));
		return decode(path, options);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				L.w(e.getMessage());
			}
		}
	}
}
