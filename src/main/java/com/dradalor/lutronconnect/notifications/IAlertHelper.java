/*
 * Defines an alert source: it takes alerts and lists them sorted, unsorted or new-only with
 * counts. It describes its categories by position, including a row view for each. Systems find it
 * by tag.
 */
package com.dradalor.lutronconnect.notifications;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;

import java.util.List;

public interface IAlertHelper {

    void addAlert(AlertBase alert);

    List<? extends AlertBase> getSortedAlerts();

    List<? extends AlertBase> getUnsortedAlerts();

    List<? extends AlertBase> getNewAlerts();

    int getNumberOfNewAlerts();

    int getTotalAlerts();

    int getNumberOfCategories();

    /**
     * Positions here match those used by getViewForItem and getCategoryType.
     */
    Object getCategory(int position);

    View getViewForItem(int position, Context context);

    DeviceStatusCommandConstants.DeviceStatus getCategoryType(int position);

    /**
     * helper to retrieve the correct alert helper.
     */
    String getTag();
}
