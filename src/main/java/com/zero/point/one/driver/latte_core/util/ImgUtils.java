/*
 * Resizes a bitmap to a target width and height.
 */
package com.zero.point.one.driver.latte_core.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class ImgUtils {

    private ImgUtils() {
    }

    public static Bitmap getZoomImage(Bitmap src, double newWidth, double newHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so the aspect ratio can change: scaling 200×100 to
        // 100×100 uses factors 0.5 and 1.0.
        matrix.postScale((float) (newWidth / width), (float) (newHeight / height));
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }
}
