/*
 * Keeps the text on one measured line by shrinking it. The size read at construction is the
 * ceiling, and each size or text change refits from that ceiling down in one-pixel steps until the
 * text fits inside the padding or the 8sp floor is reached.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its text size until the text fits its width, but not below a
 * minimum size.
 */
public class EglsAutoScaleMinSizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;
    /**
     * Pixel size read right after the superclass constructor, so the size from XML or the default
     * is the largest ever used.
     */
    private float maxTextSize;

    public EglsAutoScaleMinSizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth is 0 and fitText returns early; onSizeChanged then does
        // the first fit.
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // Measuring on a copy leaves the view's own paint unchanged until setTextSize.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        String text = getText().toString();
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // The loop can step below the floor, so it is clamped: with a 40px ceiling and an 8sp
        // floor of 20.5px, a text still too wide at 21px drops to 20 and is set to 20.5.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }
}
