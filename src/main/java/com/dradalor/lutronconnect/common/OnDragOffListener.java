package com.dradalor.lutronconnect.common;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a button whose long press starts an auto-repeat on a handler: the repeat
 * stops when the finger is lifted, the touch is cancelled, or the finger is dragged off the
 * button. The touch is not consumed, so clicks and long clicks still work.
 */
public class OnDragOffListener implements View.OnTouchListener {

    private final Handler mHandler;

    public OnDragOffListener(final Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With null, this drops everything queued on the handler, not only the repeat, so
                // the handler should serve this button alone.
                mHandler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_MOVE: {
                // The bounds are in the view's own coordinates, the same ones that getX and getY
                // use.
                final Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
                if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                break;
            }
            default:
                break;
        }
        // Returning false leaves the touch to the view, so its click and long-click handling still
        // runs.
        return false;
    }
}
