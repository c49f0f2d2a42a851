/*
 * Draws the ImageView's drawable as a circle filled by a bitmap shader, cropped like centerCrop to
 * the padded content area. onDraw turns the drawable into a bitmap through toBitmap. It then
 * builds a clamped BitmapShader whose local matrix scales and centres that bitmap, and keeps it on
 * mPaint. The drawable and content size the shader was built for are remembered, so later draws
 * reuse it until either one changes.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped and clipped to a circle.
 */
public class CircleImageView extends ImageView {

    /**
     * Carries the shader built in onDraw; anti-aliasing smooths the circle's edge.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each rebuild; setScale resets it before the translate is added.
     */
    private final Matrix mMatrix = new Matrix();
    /** The drawable and view size the shader was built for. */
    private Drawable mShaderDrawable;
    private int mShaderWidth, mShaderHeight;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can leave no room; with nothing to draw, the cached shader is kept as it is.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
            Bitmap bitmap = toBitmap(drawable, width, height);
            // A BitmapDrawable can hold no bitmap; nothing is drawn then, and the cache fields
            // stay unchanged, so the next draw tries again.
            if (bitmap == null) {
                return;
            }
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // centerCrop: scale the shorter side to fill, then centre
            float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            // E.g. content 100x100 and bitmap 200x100: scale = max(0.5, 1.0) = 1.0, and x moves by
            // (100 - 200) / 2 = -50, so the middle 100 px show.
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2,
                    getPaddingTop() + (height - bitmap.getHeight() * scale) / 2);
            shader.setLocalMatrix(mMatrix);
            mPaint.setShader(shader);
            mShaderDrawable = drawable;
            mShaderWidth = width;
            mShaderHeight = height;
        }
        // The radius is half the shorter side, e.g. 120x80 content gives radius 40 at its centre.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, mPaint);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is painted into a new
     * ARGB_8888 bitmap at its intrinsic size, or at the content size when it reports none
     * (ColorDrawable reports -1).
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
