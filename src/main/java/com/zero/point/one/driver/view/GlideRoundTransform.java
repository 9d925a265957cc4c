/*
 * A Glide transformation that centre-crops to the target size and then rounds the corners by a
 * radius fixed in pixels at construction.
 */
package com.zero.point.one.driver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops the image to the target size and rounds its corners. Callers put it after
 * centerCrop() in the same RequestOptions, which it replaces, so it crops by itself.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.zero.point.one.driver.view.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    private static final int DEFAULT_RADIUS_DP = 4;

    private final int radiusPx;

    public GlideRoundTransform(Context context) {
        this(context, DEFAULT_RADIUS_DP);
    }

    public GlideRoundTransform(Context context, int radiusDp) {
        // Converts dp to px; for example, 4dp at density 2.75 gives 11px.
        radiusPx = Math.round(context.getResources().getDisplayMetrics().density * radiusDp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Cropping first puts the rounded corners on the corners of the final image.
        return TransformationUtils.roundedCorners(pool, cropped, radiusPx);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is added to the disk key as four big-endian bytes, so images rounded with
        // different radii are cached separately.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same pixel radius, which matches the disk key and hashCode.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }
}
