package com.dradalor.lutronconnect.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet span whose dot radius is given, unlike the framework's BulletSpan before Android P:
 * it draws a dot of that radius, in the text colour, before the first line of the paragraph, and
 * indents the paragraph by the dot and the gap.
 */
public class BulletSpanWithRadius implements LeadingMarginSpan {

    private final int mBulletRadius;
    private final int mGapWidth;

    /**
     * @param bulletRadius radius of the dot, in pixels
     * @param gapWidth     space between the dot and the text, in pixels
     */
    public BulletSpanWithRadius(final int bulletRadius, final int gapWidth) {
        mBulletRadius = bulletRadius;
        mGapWidth = gapWidth;
    }

    @Override
    public int getLeadingMargin(final boolean first) {
        // Every line of the paragraph gets the same indent: the dot's diameter plus the gap. For
        // example, radius 4 and gap 10 give 18 px.
        return 2 * mBulletRadius + mGapWidth;
    }

    @Override
    public void drawLeadingMargin(final Canvas canvas, final Paint paint, final int x, final int dir,
                                  final int top, final int baseline, final int bottom,
                                  final CharSequence text, final int start, final int end,
                                  final boolean first, final Layout layout) {
        // The dot goes on the first line of the span only.
        if (((Spanned) text).getSpanStart(this) == start) {
            // The paint is shared with the text, so its style is saved here and restored after the
            // fill.
            final Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);

            final float centerY = (top + bottom) / 2f;
            // dir is -1 for right-to-left text, so the centre sits one radius inside the margin on
            // either side.
            final float centerX = x + dir * mBulletRadius;
            canvas.drawCircle(centerX, centerY, mBulletRadius, paint);

            paint.setStyle(style);
        }
    }
}
