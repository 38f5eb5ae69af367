/*
 * A WebView that shows a drawable GIF by building a one-image HTML page whose relative src is
 * resolved against the app's drawable resources.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifWebView extends WebView {

    public GifWebView(Context context) {
        this(context, null);
    }

    public GifWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadGifFromDrawable(int rid) {
        clearCache(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);

        // Only the resource's entry name is used, so the file must be a .gif with that exact name
        // in the drawable folder for the base URL to resolve it.
        final String imageName = getContext().getResources().getResourceEntryName(rid);
        String data = "<html><center><img src=\"" + imageName + ".gif\"></html>";
        loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", "");
    }

}
