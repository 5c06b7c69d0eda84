package com.brabevel.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import k2.d_2;

import q2.f_2;

public class FlipTransformation extends f_2 {
    private final boolean isRTL;

    public FlipTransformation(boolean isRTL) {
        this.isRTL = isRTL;
    }

    /**
     * outWidth and outHeight are ignored; the result always has the source bitmap's width and
     * height.
     */
    @Override
    public Bitmap transform(d_2 bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        if (isRTL) {
            // This mirrors horizontally about the centre, so the flipped image keeps its bounds;
            // when not RTL, an identity matrix only copies the bitmap.
            matrix.postScale(-1, 1, toTransform.getWidth() / 2f, toTransform.getHeight() / 2f);
        }
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
