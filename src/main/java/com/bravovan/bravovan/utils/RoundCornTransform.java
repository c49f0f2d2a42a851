/*
 * Picasso transformation that redraws the loaded bitmap with rounded corners, painting it through
 * a BitmapShader onto a new ARGB bitmap of the same size.
 */
package com.bravovan.bravovan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso 圆角变换，radius 单位为像素。
 */
public class RoundCornTransform implements Transformation {
    private final float radius;

    public RoundCornTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded corners stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned; output is
        // always newly created here, so the source is always recycled.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso includes this key in its cache key, so each radius gets its own cache entry.
        return "roundCorn(" + radius + ")";
    }
}
