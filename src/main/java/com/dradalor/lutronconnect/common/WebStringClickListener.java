/*
 * Opens one web address when the attached view is clicked, handing the stored context and address
 * to GeneralHelper.launchWebPage.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.view.View;

/**
 * Perfomes generic web launching for a url string. 
 *
 */
public class WebStringClickListener implements View.OnClickListener {
    private final Context mContext;
    private final String mWebUrlToLoad;
	public WebStringClickListener(Context context, String webUrlToLoad){
		mContext = context;
		mWebUrlToLoad = webUrlToLoad;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so every click opens the same address.
		GeneralHelper.launchWebPage(mContext, mWebUrlToLoad);
	}
	
}
