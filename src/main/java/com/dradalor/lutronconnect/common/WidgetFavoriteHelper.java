package com.dradalor.lutronconnect.common;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.communication.callable.LedStatusReadCallable;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.widget.SceneWidget4x2;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.utils.TimedCallables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for the scene widget. Keeps a cache of the favorite scenes shown on the widget
 * and tracks whether the widget is enabled.
 */
public class WidgetFavoriteHelper {

    private static final String TAG = WidgetFavoriteHelper.class.getSimpleName();

    /**
     * Stays null until the first rebuild. It is replaced as a whole on each rebuild, never edited
     * in place.
     */
    private List<FavoriteObject> mFavoriteItemList;

    /**
     * The holder class is only loaded on the first getInstance call, so the instance is made
     * lazily without any locking.
     */
    private static class SingletonHelper {
        private static final WidgetFavoriteHelper INSTANCE = new WidgetFavoriteHelper();
    }

    /**
     * Method is to get instance of {@link WidgetFavoriteHelper}
     */
    public static WidgetFavoriteHelper getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Method is used to get favorite cache list.
     */
    public List<FavoriteObject> getFavoriteItemList() {
        return mFavoriteItemList;
    }


    /**
     * Rebuilds the cached list of the widget favorite objects and marks favorites sharing a name
     * as duplicates. Returns an empty list if no default system is loaded.
     */
    public List<FavoriteObject> rebuildFavoriteItemCache(Context context) throws ObjectNotFoundException {
        // Maps each display name to the first favorite seen with it, so later favorites can be
        // checked against it.
        Map<String, FavoriteObject> stringItemMap = new HashMap<>();
        ProcessorSystem processorSystem;
        try {
             // A missing system is logged and treated like a null system, which leaves an empty
             // cache.
             processorSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "getDefaultSystem - System not loaded", e);
            processorSystem = null;
        }

        if (null != processorSystem) {
            mFavoriteItemList = getWidgetFavoriteScenes();

            for (FavoriteObject favItem : mFavoriteItemList) {
                // If the name was seen before, both the first holder and this item are flagged.
                // With three items named "A", all three end up flagged.
                if (stringItemMap.containsKey(favItem.getName(context))) {
                    try {
                        stringItemMap.get(favItem.getName(context)).setIsDuplicate(true);
                        favItem.setIsDuplicate(true);
                    } catch (NullPointerException | ClassCastException e) {
                        AppLog.e(e);
                    }
                } else {
                    // The flag is reset explicitly because favorite objects may carry a stale
                    // value from an earlier rebuild.
                    favItem.setIsDuplicate(false);
                    stringItemMap.put(favItem.getName(context), favItem);
                }
            }
        }

        // Ensures callers never get null back. With no system, an earlier cache is also dropped.
        if (mFavoriteItemList == null || processorSystem == null) {
            mFavoriteItemList = new ArrayList<>();
        }

        return mFavoriteItemList;
    }

    private List<FavoriteObject> getWidgetFavoriteScenes() throws ObjectNotFoundException {
        List<FavoriteObject> favorites =
                FavoriteObject.getFavoriteItems(ItemTypesEnum.TYPE_KEYPAD_BUTTONS, FavoriteShowOnOptionEnum.WIDGET);
        for (FavoriteObject favoriteObject : favorites) {
            // A single favorite without a domain object disables the widget and aborts the whole
            // rebuild. The cache field keeps its previous value.
            if (favoriteObject.getDomainObject() == null) {
                setWidgetEnabled(false);
                throw new ObjectNotFoundException("Favorite does not have a domain object");
            }
        }
        // Only reached when every favorite resolves, so the widget is re-enabled by a successful
        // check.
        setWidgetEnabled(true);
        return favorites;
    }


    /**
     * Returns a task used to read the LED status for each cached favorite item and update
     * the button on state of each cached item accordingly.
     *
     * @param context - The context used to rebuild the cache if it is not initialized.
     * @return The task used to read the LED status for each cached favorite item or an empty task
     * if the cache has no items.
     */
    public TaskComposer getLedStatusUpdateTask(Context context) {
        final TaskComposer task = new TaskComposer();

        // Builds the cache lazily on first use. If the rebuild fails, the task carries the error,
        // and the cache is left null so the next call tries again.
        if (mFavoriteItemList == null) {
            try {
                mFavoriteItemList = rebuildFavoriteItemCache(context);
            } catch (ObjectNotFoundException e) {
                mFavoriteItemList = null;

                task.followWith(false, TimedCallables.forError(e));
            }
        }

        // Skips building read steps when there are no favorites, so the task holds at most the
        // error step.
        if (!CommonUtils.isNullOrEmpty(mFavoriteItemList)) {

            // Prepapre to read the LED status of each of the cached Favorite Objects.
            final List readLedCallables =
                    new ArrayList<>(mFavoriteItemList.size());

            DradalorDomainObject domainObject;
            Device device;
            Button button;

            for (FavoriteObject object : mFavoriteItemList) {
                domainObject = object.getDomainObject();
                // Assumes every cached domain object is a button whose parent is a device.
                // getWidgetFavoriteScenes only fetches keypad-button favorites.
                device = (Device) domainObject.getParent();
                button = (Button) domainObject;

                readLedCallables.add(new LedStatusReadCallable(device, button));
            }

            // The LED reads run in parallel. Their results feed the next step in a single batch.
            task.followInParallel(false, null, null, readLedCallables);

            // Set the LED On/Off state on the button.
            task.followWith(false, connectResults -> {
                for (Object result : connectResults) {
                    if (result instanceof Button) {
                        Button button1 = (Button) result;
                        // A button with no known LED state is shown as off rather than left
                        // unknown.
                        if (button1.isButtonOn() == null) {
                            button1.setButtonOn(false);
                        }
                    }
                }
                return null;
            });
        }

        return task;
    }


    /**
     * Restores the previously pressed state of the Scene on the Widget
     */
    public void restoreWidgetButtonPressState() {
        AppLog.d(TAG, "Restoring half pressed state of widget scene buttons");

        // If we have favorite items
        if (mFavoriteItemList != null && mFavoriteItemList.size() > 0) {
            // For each favorite item restore it
            for (final FavoriteObject fo : mFavoriteItemList) {
                final DradalorDomainObject obj = fo.getDomainObject();

                // The instanceof check also rejects null, so the null test does not change the
                // result.
                if (obj != null && obj instanceof Button) {
                    Button button = (Button) obj;
                    if (button.isButtonOn() == null) {
                        button.setButtonOn(false);
                    }
                }
            }
        }

    }

    /**
     * Checks whether the widget is enabled and at least one scene widget is placed on the
     * home screen.
     */
    public boolean isWidgetEnabledAndConfigured(Context context) {
        boolean result = false;

        if (isWidgetEnabled()) {
            // The widget counts as configured only if at least one SceneWidget4x2 instance exists
            // on the home screen.
            final int[] widgetIds = AppWidgetManager
                    .getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, SceneWidget4x2.class));

            if (widgetIds.length > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Method is to check whether widget is enabled or not
     * @return status of widget
     */
    public boolean isWidgetEnabled() {
        // The preference stores the inverse, a disabled flag, so an unset preference means
        // enabled.
        final boolean status = !ApplicationPreferences.isWidgetDisabled();
        AppLog.d(TAG, "isWidgetEnabled " + status);
        return status;
    }

    /**
     * Stores whether the widget is enabled in the application preferences.
     */
    public void setWidgetEnabled(boolean value) {
        AppLog.d(TAG, "setWidgetEnabled " + value);
        ApplicationPreferences.setWidgetDisabled(!value);
    }

}
