package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * RadioButton (used with no button image) that draws its left or right compound drawable and
 * its text centred together.
 */
public class DrawableCenterRadioButton extends RadioButton {

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        // Only one side is handled; with both or none the RadioButton draws as usual.
        if ((left == null) != (right == null)) {
            Drawable d = left != null ? left : right;
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + d.getBounds().width() + getCompoundDrawablePadding();
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2;
            // Text sticks to the drawable's side, then the whole body moves to the middle.
            int gravity = (left != null ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
            if (getGravity() != gravity) {
                setGravity(gravity);
            }
            if (offset > 0) {
                canvas.translate(left != null ? offset : -offset, 0);
            }
        }
        super.onDraw(canvas);
    }
}
