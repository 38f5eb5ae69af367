/*
 * A WebViewClient that adds a 30-second load timeout. onPageStarted marks the state STARTED and
 * starts a thread that sleeps for the interval. If the state is not FINISHED when that thread
 * wakes, it marks TIMEOUT and posts onTimeout to the main looper. onPageFinished forwards to
 * onPageFinishedInTime only when no timeout was recorded, and the URL-based error callback is
 * reduced to its error code.
 */
package com.dradalor.lutronconnect.common.webview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradalor.lutronconnect.common.AppLog;

public abstract class WebViewClientWithErrorListener extends WebViewClient {
    private static final int TIMEOUT_INTERVAL = 30000;
    private Thread mTimeOutThread;
    private WebClientState mClientState;

    private static final String LOGGER_TAG = "WebViewClientWithErrorListener";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError(errorCode);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        mClientState = WebClientState.STARTED;
        // Reports a timeout on the main thread unless the page finishes within the interval
        mTimeOutThread = new Thread(() -> {
            try {
                Thread.sleep(TIMEOUT_INTERVAL);
            } catch (InterruptedException e) {
                AppLog.e(e);
                // An interrupt from onPageFinished ends the sleep early. The state is then
                // FINISHED, so no timeout is reported.
                Thread.currentThread().interrupt();
            }
            if (mClientState != WebClientState.FINISHED) {
                AppLog.i(LOGGER_TAG, "Timeout");
                mClientState = WebClientState.TIMEOUT;
                new Handler(Looper.getMainLooper()).post(this::onTimeout);
            }
        });
        mTimeOutThread.start();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // A page that finishes after the timeout only records FINISHED. onPageFinishedInTime is
        // not called for it.
        if (!isTimeout()) {
            mClientState = WebClientState.FINISHED;
            if (mTimeOutThread != null) {
                mTimeOutThread.interrupt();
                mTimeOutThread = null;
            }
            onPageFinishedInTime(view, url);
        } else {
            mClientState = WebClientState.FINISHED;
        }
    }

    protected boolean isTimeout() {
        // Before any page has started the state is null, which counts as no timeout.
        return (mClientState != null) && (mClientState == WebClientState.TIMEOUT);
    }

    protected abstract void onReceivedError(int code);

    protected abstract void onPageFinishedInTime(WebView view, String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Routes the request-based callback to the URL-string overload, so subclasses need to
        // override only that one.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    protected abstract void onTimeout();

    private enum WebClientState {
        STARTED,
        FINISHED,
        TIMEOUT
    }
}
