package com.dradalor.uicomponents.gesture;

import android.view.View;

/**
 * Called on the UI thread for every action.
 */
public interface ViewActionListener {
	void onActionPerformed(View v, ViewActionEnum viewActionEnum);
}
