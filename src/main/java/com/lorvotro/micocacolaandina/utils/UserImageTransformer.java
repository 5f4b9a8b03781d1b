/*
 * The centre square of the source is painted through a shader as a filled circle onto a new
 * transparent bitmap, and the input bitmaps are recycled.
 */
package com.lorvotro.micocacolaandina.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops the profile photo to a circle. Picasso applies it after resize and centerCrop, so the
 * source is already square in practice; a non-square one is cropped around its centre.
 */
public class UserImageTransformer implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For example, a 300x200 source gives size 200, x 50 and y 0, so 50 columns are dropped
        // from each side.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Anti-aliasing smooths the edge; outside the circle the ARGB_8888 result stays
        // transparent.
        paint.setAntiAlias(true);

        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (squared != source) {
            // createBitmap may return the source itself when the crop covers all of it; this check
            // stops that bitmap being recycled twice.
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // A fixed key, since the output depends only on the input bitmap.
        return "userImageCircle";
    }
}
