/*
 * Clickable text span base that keeps the default link drawing state but turns off the underline.
 */
package com.dradalor.lutronconnect.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NonUnderlinedClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds ) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
