/*
 * Glide bitmap transformation that mirrors the image horizontally when built for right-to-left
 * layouts and otherwise returns it unmirrored. The output keeps the source size, because outWidth
 * and outHeight are not used.
 */
package com.brabevel.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class FlipTransformation extends BitmapTransformation {
    private final boolean isRTL;

    public FlipTransformation(boolean isRTL) {
        this.isRTL = isRTL;
    }

    @Override
    public Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        if (isRTL) {
            // Scaling x by -1 around the centre mirrors the image in place: with width 200 the
            // pivot is 100, and a pixel at x 30 lands at 170.
            matrix.postScale(-1, 1, toTransform.getWidth() / 2f, toTransform.getHeight() / 2f);
        }
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
