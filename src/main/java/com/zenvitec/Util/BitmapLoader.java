/*
 * Decodes an image file at a reduced size to save memory, in two passes over the same file.
 */
package com.zenvitec.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /** Decodes the image file at path, halving its size while it stays at least width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight; if the file cannot be read they are
        // -1, the loop is skipped, and the final decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For a 1000 x 800 file and 100 x 100: 500 x 400 passes (2), 250 x 200 passes (4), 125 x
        // 100 passes (8), and 62 x 50 fails. That leaves 8, so the bitmap comes out at 125 x 100.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
