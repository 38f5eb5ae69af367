/*
 * Click callbacks for section rows and for child rows, addressed by parent and child position.
 */
package com.dradalor.uicomponents.listeners;

import android.view.View;

public interface OnSectionedListItemClickListener {
    void onSectionItemClickListener(View view, int position);

    void onChildItemClickListener(View view, int parentPosition, int childPosition);
}
