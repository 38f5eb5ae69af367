package com.dradalor.uicomponents.gesture;

import android.view.View;

/**
 * This may be called from a worker thread for SINGLE_TAP_RELEASED.
 */
public interface ViewActionListener {
	void onActionPerformed(View v, ViewActionEnum viewActionEnum);
}
