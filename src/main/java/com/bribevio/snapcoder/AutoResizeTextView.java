/*
 * Keeps a TextView's text inside its bounds by lowering the drawn size in whole pixel steps at
 * each layout. onTextChanged asks for a new layout, so every text change runs the fit again.
 * onLayout measures the area inside the compound padding and steps down from the size the view was
 * created with. fits rejects a size when any single word is wider than that area, or when the
 * wrapped text is too tall or runs to more lines than getMaxLines allows.
 */
package com.bribevio.snapcoder;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its bounds. The text itself is never
 * changed, so callers can compare and parse getText().
 */
public class AutoResizeTextView extends TextView {

    /**
     * The shrink loop stops at the first size not above this, so text that still does not fit is
     * drawn at about 8 px rather than smaller.
     */
    private static final float MIN_TEXT_SIZE = 8;

    // The size the layout asks for; the text is never drawn larger.
    private final float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, after super has applied the attributes; onLayout's later setTextSize calls
        // leave it alone, so every fit starts again from this size and shorter text can grow back.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height exclude padding and compound drawables, the area the text itself may
        // use.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first measured layout, or with no text, there is nothing to fit and the
        // current size stays.
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: a 40 px maximum with text that first fits at 31 px checks 40, 39, … 31 and
        // stops there.
        while (size > MIN_TEXT_SIZE && !fits(paint, size, width, height)) {
            size--;
        }
        // Setting the size only when it changed keeps the layout that follows from setting it
        // again.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text may need a smaller or allow a larger size, so layout runs onLayout's fit again.
        requestLayout();
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // A word wider than the line would be broken mid-word, so any such word rules the size out
        // before the whole text is wrapped.
        for (String word : getText().toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
    }
}
