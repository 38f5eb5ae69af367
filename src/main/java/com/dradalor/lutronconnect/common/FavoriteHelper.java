/*
 * Static helper for user favorites, which are stored records pointing at either a keypad button (a
 * scene) or an output zone (a device). A name-to-resource cache, filled once from four icon enums,
 * turns saved icon names into drawables; a name it cannot resolve falls back to the first icon of
 * the matching enum. New favorites get a default icon and a show-on value that is built by adding
 * enum values and later tested with bitwise AND. Loaded favorites are linked to live project
 * objects through ProjectManager lookups. verifyAndUpdateFavorites reconciles stored favorites
 * with the current project, deleting or updating them in two batches after the scan.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionLightsIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionOthersIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionScenesIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionShadesIconEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.dao.helper.modeldao.FavoriteObjectDao;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.FanZone;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.DradalorDOList;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.Property;

public class FavoriteHelper {
    
    private static final String LOGGER_TAG = "FavoriteHelper";
    
    /**
     * Filled only by the static block below, in the order lights, shades, others, scenes; because
     * HashMap.put replaces, an icon name shared by two enums resolves to the one added last.
     */
    private static final Map<String, Integer> mIconNameToIconResIdMap = new HashMap<>();

    static {

        // Cache device icons
        for (FavoriteSelectionLightsIconEnum iconEnum : FavoriteSelectionLightsIconEnum.values()) {
            mIconNameToIconResIdMap.put(iconEnum.getIconName(), iconEnum.getIconResId());
        }
        for (FavoriteSelectionShadesIconEnum iconEnum : FavoriteSelectionShadesIconEnum.values()) {
            mIconNameToIconResIdMap.put(iconEnum.getIconName(), iconEnum.getIconResId());
        }
        for (FavoriteSelectionOthersIconEnum iconEnum : FavoriteSelectionOthersIconEnum.values()) {
            mIconNameToIconResIdMap.put(iconEnum.getIconName(), iconEnum.getIconResId());
        }

        // Cache scenes icons
        for (FavoriteSelectionScenesIconEnum iconEnum : FavoriteSelectionScenesIconEnum.values()) {
            mIconNameToIconResIdMap.put(iconEnum.getIconName(), iconEnum.getIconResId());
        }
    }

    /**
     * All members are static, so the class is never instantiated from outside.
     */
    private FavoriteHelper() {
    }

    /**
     * Keypad buttons always get the scene icon list whatever the category, so null is fine there.
     * For devices the category must be non-null, because switching on a null enum throws
     * NullPointerException. Any other item type gets an immutable empty list.
     */
    public static List<String> getIconNameList(final ItemTypesEnum favoriteItemType, final DradalorConstant.ZoneCategory category) {
        if(favoriteItemType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            return FavoriteSelectionScenesIconEnum.getIconNameList();
        } else if(favoriteItemType == ItemTypesEnum.TYPE_DEVICES) {
            switch (category) {
                case LIGHTS:
                    return FavoriteSelectionLightsIconEnum.getIconNameList();
                case SHADES:
                    return FavoriteSelectionShadesIconEnum.getIconNameList();
                case OTHERS:
                    return FavoriteSelectionOthersIconEnum.getIconNameList();
                default:
                    // Reached for any category other than the three listed; callers get an empty,
                    // immutable list rather than an exception.
                    AppLog.e(LOGGER_TAG, "Default -getIconNameList : Not handling this value - " + category.name());
                    return Collections.emptyList();
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Only LIGHTS and SHADES have their own header string; OTHERS and every other category share
     * others_category. A null category throws NullPointerException from the switch.
     */
    public static String getZoneCategoryHeader(final Context context, final DradalorConstant.ZoneCategory category) {
        int id;
        switch (category) {
            case LIGHTS:
                id = R.string.lights;
                break;
            case SHADES:
                id = R.string.shades;
                break;
            default:
                id = R.string.others_category;
                break;
        }
        return context.getString(id);
    }

    /**
     * Argument i selects enum constant i + 1, so constant 0 is never added. In this class, scenes
     * pass (true, true), which adds constants 1 and 2, and devices pass (true, false), which adds
     * only constant 1. No arguments gives 0. More arguments than there are constants after the
     * first throws ArrayIndexOutOfBoundsException.
     */
    public static int getShowOnValue(boolean...selectedViewList) {
        int showOnValue = 0;
        for (int i = 0; i < selectedViewList.length; i++) {
            if (selectedViewList[i]) {
                showOnValue += FavoriteShowOnOptionEnum.values()[i + 1].getValue();
            }
        }
        return showOnValue;
    }

    /**
     * Sets DomainObject, icon resource and duplicate flag of {@link FavoriteObject}
     * Check for duplicate {@link Button} name will be made if checkDuplicateScenesName flag is true
     */
    public static void setFavoritesDomainObject(final Context context, final List<FavoriteObject> favoriteItems, final ItemTypesEnum favoriteItemType, final boolean checkDuplicateScenesName) throws ClassCastException{
        switch (favoriteItemType) {
            case TYPE_KEYPAD_BUTTONS:
                Map<String, FavoriteObject> buttonsNameMap = null;
                // The name map exists only when the caller asks for duplicate checking outside
                // demo mode; otherwise it stays null and the duplicate flags are left untouched.
                if (checkDuplicateScenesName && !ApplicationModeHelper.isDemoMode()) {
                    buttonsNameMap = new HashMap<>();
                }
                for (FavoriteObject favoriteItem : favoriteItems) {
                    Button origButton;
                    try {
                        // A button missing from the project is logged and skipped, so that item
                        // keeps no domain object but stays in the list.
                        origButton = ProjectManager.getButtonFromUUID(favoriteItem.getUUID());
                    } catch (ObjectNotFoundException e) {
                        AppLog.e(e);
                        continue;
                    }
                    if (origButton != null) {
                        favoriteItem.setDomainObject(origButton);
                        // A result of 0 means the saved name is not in the icon cache. The item is
                        // then rewritten to the first scene icon name, so its in-memory name
                        // changes even though nothing is saved here.
                        int favoriteResId = getIconResId(favoriteItem.getIconName());
                        if (favoriteResId != 0) {
                            favoriteItem.setSelectedIconResId(favoriteResId);
                        } else {
                            AppLog.w(LOGGER_TAG, "Unable to load saved icon for name "
                                    + favoriteItem.getIconName() + " for button "
                                    + favoriteItem.getName(context));
                            favoriteItem.setIconName(getDefaultIconName(ItemTypesEnum.TYPE_KEYPAD_BUTTONS, null));
                            favoriteItem.setSelectedIconResId(getIconResId(favoriteItem.getIconName()));
                        }
                        // The engraving text is the key for duplicate detection, so two buttons
                        // with the same visible label count as duplicates even if their UUIDs
                        // differ.
                        String buttonName = origButton.getEngravingForUI(context);
                        AppLog.d(LOGGER_TAG, "favoriteItem : " + buttonName + ", favorite resource id: " + favoriteItem.getSelectedIconResId(context));

                        if (buttonsNameMap != null) {
                            // The first item with a label is stored and marked not duplicate;
                            // every later match marks both that stored first item and itself.
                            // Example: labels A, B, A mark items 1 and 3 as duplicates and leave
                            // item 2 unmarked.
                            if (!buttonsNameMap.containsKey(buttonName)) {
                                favoriteItem.setIsDuplicate(false);
                                buttonsNameMap.put(buttonName, favoriteItem);
                            } else {
                                try {
                                    buttonsNameMap.get(buttonName).setIsDuplicate(true);
                                    favoriteItem.setIsDuplicate(true);
                                } catch (NullPointerException|ClassCastException e) {
                                    AppLog.e(e);
                                }
                            }
                        }
                    }
                }
                break;
            case TYPE_DEVICES:
                for (FavoriteObject favoriteItem : favoriteItems) {
                    Zone origZone;
                    try {
                        // As with buttons, a zone lookup failure skips the item and leaves its
                        // domain object unset.
                        origZone = ProjectManager.getOutputFromUUID(favoriteItem.getUUID());
                    } catch (ObjectNotFoundException e) {
                        AppLog.e(e);
                        continue;
                    }
                    if (origZone != null) {
                        favoriteItem.setDomainObject(origZone);
                        int favoriteResId = getIconResId(favoriteItem.getIconName());
                        if (favoriteResId != 0) {
                            favoriteItem.setSelectedIconResId(favoriteResId);
                        } else {
                            AppLog.w(LOGGER_TAG, "Unable to load saved icon for name "
                                    + favoriteItem.getIconName() + " for device "
                                    + favoriteItem.getName(context));
                            // The fallback icon follows the zone type: Light gives the lights
                            // default, Shade and Motor give the shades default, Fan gives the
                            // others default, and any other type falls back to the lights default.
                            switch (origZone.getZoneObjectType()) {
                                case Light:
                                    favoriteItem.setIconName(getDefaultIconName(ItemTypesEnum.TYPE_DEVICES, DradalorConstant.ZoneCategory.LIGHTS));
                                    break;
                                case Shade:
                                case Motor:
                                    favoriteItem.setIconName(getDefaultIconName(ItemTypesEnum.TYPE_DEVICES, DradalorConstant.ZoneCategory.SHADES));
                                    break;
                                case Fan:
                                    favoriteItem.setIconName(getDefaultIconName(ItemTypesEnum.TYPE_DEVICES, DradalorConstant.ZoneCategory.OTHERS));
                                    break;
                                default:
                                    favoriteItem.setIconName(getDefaultIconName(ItemTypesEnum.TYPE_DEVICES, DradalorConstant.ZoneCategory.LIGHTS));
                                    break;
                            }
                            favoriteItem.setSelectedIconResId(getIconResId(favoriteItem.getIconName()));
                        }
                        favoriteItem.setSelectedIconResId(getIconResId(favoriteItem.getIconName()));

                        try {
                            favoriteItem.setIsDuplicate(true);
                            AppLog.d(LOGGER_TAG, favoriteItem.getName(context));
                        } catch (NullPointerException|ClassCastException e) {
                            AppLog.e(e);
                        }
                    }
                }
                break;
            default:
                // Any other item type leaves every item in the list as it was.
                AppLog.d(LOGGER_TAG, "Default -setFavoritesDomainObject : Not handling this value - " + favoriteItemType.name());
                break;
        }
    }

    /**
     * Returns 0 for any name not in the cache; callers treat 0 as "no icon", since it is never a
     * valid resource id.
     */
    public static int getIconResId(final String iconName) {
        if (mIconNameToIconResIdMap.containsKey(iconName)) {
            return mIconNameToIconResIdMap.get(iconName);
        }
        return 0;
    }
    
    /**
     * Returns null when the name is unknown; otherwise it loads the drawable and passes it through
     * ViewUtils.setDrawableActive with the enabled flag.
     */
    public static Drawable getIcon(final Context context, final String iconName, boolean isEnabled) {
        int imgId = getIconResId(iconName);
        if (imgId != 0) {
            Drawable favDevicesIcon = ContextCompat.getDrawable(context, imgId);
            return ViewUtils.setDrawableActive(context, favDevicesIcon, isEnabled);
        } else {
            return null;
        }
    }

    public static int getWidgetCount() {
        return FavoriteObject.getWidgetCount();
    }

    /**
     * Scans every stored favorite once and sorts it into one of three outcomes: delete, update, or
     * leave alone. The database is written only after the scan, deletions before updates.
     */
    public static void verifyAndUpdateFavorites() {
        AppLog.i(LOGGER_TAG, "verifyAndUpdateFavorites called");
        List<String> favoritesToDel = new ArrayList<>();
        List<FavoriteObject> favoritesToUpdate = new ArrayList<>();
        List<FavoriteObject> favorites = FavoriteObject.loadAll();
        if (!GeneralHelper.isCollectionNullOrEmpty(favorites)) {
            DradalorDomainObject dop;
            for (FavoriteObject favoriteObject : favorites) {
                // Reset on each pass so a failed lookup cannot reuse the object found for the
                // previous favorite.
                dop = null;
                try {
                    dop = ProjectManager.getButtonOrOutputFromUUID(favoriteObject.getUUID());
                } catch (ObjectNotFoundException e) {
                    // Not found in the project: handled below as removed
                }

                if (dop != null) {
                    if (dop instanceof Button) {
                        AppLog.d(LOGGER_TAG, "Favorite is of type Button");
                        Button button = (Button) dop;
                        // A button stays a favorite only while its parent keypad and the button
                        // itself are both eligible; otherwise the favorite is deleted even though
                        // the button still exists.
                        if (DeviceUtils.isFavoriteEligibleKeypad((Device) button.getParent()) && button.isButtonEligibleForFavorite()) {
                            // A null result means nothing changed, so the favorite is neither
                            // deleted nor updated.
                            favoriteObject = verifyAndUpdateButtonFavorite(button, favoriteObject);
                            // If the widget flag was just cleared and the favorite is no longer
                            // shown anywhere, it is deleted rather than updated.
                            if (favoriteObject != null && !favoriteObject.isShown()) {
                                favoritesToDel.add(favoriteObject.getUUID());
                            } else if (favoriteObject != null) {
                                favoritesToUpdate.add(favoriteObject);
                            }
                        } else {
                            favoritesToDel.add(favoriteObject.getUUID());
                        }
                    } else if (dop instanceof Zone) {
                        AppLog.d(LOGGER_TAG, "Favorite is of type Zone");
                        // A found zone is never deleted here; it is only updated when its area
                        // changed. A domain object that is neither a Button nor a Zone is left
                        // untouched.
                        favoriteObject = verifyAndUpdateZoneFavorite((Zone) dop, favoriteObject);
                        if (favoriteObject != null) {
                            favoritesToUpdate.add(favoriteObject);
                        }
                    }
                } else {
                    // Covers both a lookup exception and a null result, so favorites whose UUID no
                    // longer resolves are removed.
                    favoritesToDel.add(favoriteObject.getUUID());
                    AppLog.d(LOGGER_TAG, "Favorite is no more present in the XML. Removing it UUID = " + favoriteObject.getUUID());
                }
            }
        }

        if (favoritesToDel.size() > 0) {
            AppLog.i(LOGGER_TAG, "verifyAndUpdateFavorites: found " + favoritesToDel.size() + " favorite objects that has been removed from project xml");
            // Deletion is batched by UUID after the loop rather than done while iterating over the
            // loaded list.
            FavoriteObject.deleteFavorites(favoritesToDel);
        }

        if (favoritesToUpdate.size() > 0) {
            AppLog.i(LOGGER_TAG, "verifyAndUpdateFavorites: updating db to reflect updated favorites)");
            FavoriteObject.updateFavoriteSceneDevice(favoritesToUpdate);
        }
    }

    /**
     * Favorite is updated with correct Area UUID
     * if button configuration is changed
     */
    private static FavoriteObject verifyAndUpdateButtonFavorite(Button button, FavoriteObject favoriteItem) {
        // Assumes the hierarchy button, then device, then device group, then area; a parent of
        // another type throws ClassCastException. A null device group leaves the area null, and
        // the stored area is then kept.
        Device device = (Device) button.getParent();
        DeviceGroup deviceGrp = (DeviceGroup) device.getParent();
        Area area = null;
        boolean doUpdate = false;
        if (deviceGrp != null) {
            area = deviceGrp.getParent();
        }

        // The stored area UUID is replaced only when the live area has a non-null UUID that
        // differs from it.
        if (area != null && area.getUUID() != null && !area.getUUID().equals(favoriteItem.getAreaUUID())) {
            // Button may have moved in another area
            favoriteItem.setAreaUUID(area.getUUID());
            doUpdate = true;
        }

        // A favorite flagged for the widget whose button can no longer be shown there loses only
        // the widget flag; it keeps its other show-on flags.
        if (favoriteItem.isShowOnWidget() && !FavoriteSelectionManager.getInstance().isFavoriteWidgetCompatible(button)) {
            doUpdate = true;
            favoriteItem.removeShowOnWidget();
        }

        // Returning null signals no change, so the caller skips the database write.
        if (!doUpdate) {
            favoriteItem = null;
        }
        return favoriteItem;
    }

    /**
     * Favorite is updated with correct Area UUID
     * if zone configuration is changed
     */
    private static FavoriteObject verifyAndUpdateZoneFavorite(Zone zone, FavoriteObject favoriteItem) {
        // The zone's parent is cast straight to Area, unlike buttons, which go through a device
        // and a device group first.
        Area area = (Area) zone.getParent();
        boolean doUpdate = false;

        if (area != null && area.getUUID() != null && !area.getUUID().equals(favoriteItem.getAreaUUID())) {
            favoriteItem.setAreaUUID(area.getUUID());
            doUpdate = true;
        }

        if (!doUpdate) {
            favoriteItem = null;
        }

        return favoriteItem;
    }

    public static List<FavoriteObject> getFavoriteScenes(final Context context, final FavoriteShowOnOptionEnum sceneShowOnOption) {
        return getFavorites(context, ItemTypesEnum.TYPE_KEYPAD_BUTTONS, sceneShowOnOption);
    }

    public static List<FavoriteObject> getFavoriteDevices(final Context context, final FavoriteShowOnOptionEnum deviceShowOnOption) {
        return getFavorites(context, ItemTypesEnum.TYPE_DEVICES, deviceShowOnOption);
    }

    /**
     * Duplicate checking is off here. A ClassCastException is logged, and the list is still
     * returned with whatever domain objects were set before the exception was thrown.
     */
    private static List<FavoriteObject> getFavorites(Context context, final ItemTypesEnum favoriteItemType, final FavoriteShowOnOptionEnum favoriteShowOnOption) {
        List<FavoriteObject> favoriteDevices = FavoriteObject.getFavoriteItems(favoriteItemType, favoriteShowOnOption);
        try {
            setFavoritesDomainObject(context, favoriteDevices, favoriteItemType, false);
        } catch(ClassCastException e) {
            AppLog.e(e);
        }
        return favoriteDevices;
    }

    /**
     * A null favorite, a null option, or an option other than HOMEGLANCE and WIDGET all give 0, so
     * 0 cannot be told apart from a real sort order of 0.
     */
    public static int getSortOrderValues(final FavoriteObject favItem, final FavoriteShowOnOptionEnum favShowOnOption) {
        if (favItem != null && favShowOnOption != null) {
            switch (favShowOnOption) {
                case HOMEGLANCE:
                    return favItem.getHomeGlanceSortOrder();
                case WIDGET:
                    return favItem.getWidgetSortOrder();
                default:
                    AppLog.d(LOGGER_TAG, "Default -getSortOrderValues : Not handling this value - " + favShowOnOption.name());
                    return 0;
            }
        }
        return 0;
    }
    
    /**
     * Stops at the first favorite that fails to update and returns false; the favorites before it
     * keep their new sort orders. An empty list returns true.
     */
    public static boolean updateSortOrders(List<FavoriteObject> favoritesList, FavoriteShowOnOptionEnum dashBoardViewType) {
        for (FavoriteObject favItem : favoritesList) {
            if (!favItem.updateSortOrders(dashBoardViewType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a tab to the DAO column it sorts by; null is returned for a null tab and for any option
     * without a sort column.
     */
    public static Property getSelectedShowOnOptionColumnName(final FavoriteShowOnOptionEnum selectedTab) {
        if (selectedTab != null) {
            switch (selectedTab) {
                case HOMEGLANCE:
                    return FavoriteObjectDao.Properties.HomeGlanceSortOrder;
                case WIDGET:
                    return FavoriteObjectDao.Properties.WidgetSortOrder;
                default:
                    AppLog.d(LOGGER_TAG, "Default -getSelectedShowOnOptionColumnName : Not handling this value - " + selectedTab.name());
                    return null;
            }
        }
        return null;
    }

    /**
     * True only when every bit of the HOMEGLANCE value is also set in showOn, so other flags in
     * the same value do not affect the result.
     */
    public static boolean isShowOnHomeGlance(int showOn) {
        return (showOn & FavoriteShowOnOptionEnum.HOMEGLANCE.getValue()) == FavoriteShowOnOptionEnum.HOMEGLANCE
                .getValue();
    }

    /**
     * The same bit test as above, applied to the WIDGET value.
     */
    public static boolean isShowOnWidget(int showOn) {
        return (showOn & FavoriteShowOnOptionEnum.WIDGET.getValue()) == FavoriteShowOnOptionEnum.WIDGET.getValue();
    }

    /**
     * Scenes could have been added to the Favorite but they might have been
     * renamed. This method is called for updating favorite scene names and
     * updating corresponding widget if needed
     */
    public static void updateFavoriteSceneName(Context context, Button origButton) {
        // The favorite is keyed by the button's UUID; a button that is not a favorite leaves
        // nothing to refresh.
        FavoriteObject favoriteObject = FavoriteObject.load(origButton.getUUID());
        Integer showOn = null;
        if (favoriteObject != null) {
            showOn = favoriteObject.getShowOn();
        }
        if (showOn != null) {
            if (isShowOnWidget(showOn)) {
                try {
                    // The cache rebuild is attempted before the widget refresh; if the rebuild
                    // fails it is logged and the refresh still runs.
                    WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(context);
                } catch (ObjectNotFoundException e) {
                    AppLog.e(e);
                }
                AppNotificationManager.updateWidgetIfNeeded(context);
            }
            if (isShowOnHomeGlance(showOn)) {
                // Only marks the scene list dirty, so the home view rebuilds it on a later read;
                // no name is written here.
                FavoriteSelectionManager.getInstance().setButtonListDirty(true);
            }
        }
    }

    public static Map<String, FavoriteObject> getAllFavorites(String areaUUID, ItemTypesEnum itemTypeEnum) {
        return FavoriteObject.loadAll(areaUUID, itemTypeEnum);
    }

    public static DradalorDOList<DeviceGroup> getFavoriteEligibleDeviceGroups(final Area area) {
        // Builds new groups from each source group's parent and name, holding only eligible
        // keypads that have at least one valid component button. A group left with no devices is
        // dropped from the result.
        List<DeviceGroup> deviceGroups = area.getAllDeviceGroups();
        DradalorDOList<DeviceGroup> deviceGroupsForFavorites = new DradalorDOList<>();
        for (DeviceGroup dg : deviceGroups) {
            DeviceGroup devGroup = new DeviceGroup(dg.getParent(), dg.getName());
            List<Device> devices = dg.getDevices();
            for (Device device : devices) {
                if (DeviceUtils.isFavoriteEligibleKeypad(device) && device.getValidComponentButtons().size() > 0) {
                    devGroup.addDevice(device);
                }
            }
            if (devGroup.getDevices().size() > 0) {
                deviceGroupsForFavorites.add(devGroup);
            }
        }
        return deviceGroupsForFavorites;
    }
    
    /**
     * Also records the default icon name as an analytics profile attribute. The returned favorite
     * is not saved here.
     */
    public static FavoriteObject getNewFavoriteScene(final Context context, final String uuid) {
        //Scenes are shown on Home Glance and widget by default
        int showOnValue = getShowOnValue(true, true);
        FavoriteObject favoriteScene = getNewFavoriteItem(context, uuid, ItemTypesEnum.TYPE_KEYPAD_BUTTONS, null, showOnValue);
        DradalorAnalytics.addProfileAttributesToSet("scene icon", favoriteScene.getIconName());
        return favoriteScene;
    }

    /**
     * Only the first show-on flag is set for new devices, and the default icon depends on the zone
     * category passed in.
     */
    public static FavoriteObject getNewFavoriteDevice(final Context context, final String uuid, final DradalorConstant.ZoneCategory category) {
        // Devices are shown on Home Glance by default.
        int showOnValue = getShowOnValue(true, false);
        FavoriteObject favoriteDevice = getNewFavoriteItem(context, uuid, ItemTypesEnum.TYPE_DEVICES, category, showOnValue);
        DradalorAnalytics.addProfileAttributesToSet("Device Icon", favoriteDevice.getIconName());
        return favoriteDevice;
    }
    
    /**
     * Builds an in-memory record only: UUID, item type, default icon and show-on value. Saving it
     * is left to the caller.
     */
    private static FavoriteObject getNewFavoriteItem(final Context context, final String uuid, final ItemTypesEnum favoriteItemType, final DradalorConstant.ZoneCategory category, int showOnValue) {
        FavoriteObject favoriteItem = new FavoriteObject();
        favoriteItem.setUUID(uuid);
        favoriteItem.setFavoriteItemType(favoriteItemType);
        String iconName = getDefaultIconName(favoriteItemType, category);
        favoriteItem.setIconName(iconName);
        favoriteItem.setShowOn(showOnValue);
        AppLog.d(LOGGER_TAG, "Selected Icon: " + iconName);
        return favoriteItem;
    }

    /**
     * The default icon is always the first constant of the matching icon enum. For devices the
     * category must be non-null, or the switch throws NullPointerException. Keypad buttons ignore
     * the category, so the null passed for them elsewhere in this class is safe.
     */
    private static String getDefaultIconName(ItemTypesEnum favoriteItemType, final DradalorConstant.ZoneCategory zoneCategory) {
        if (favoriteItemType == ItemTypesEnum.TYPE_DEVICES) {
            switch (zoneCategory) {
                case LIGHTS:
                    return FavoriteSelectionLightsIconEnum.values()[0].getIconName();
                case SHADES:
                    return FavoriteSelectionShadesIconEnum.values()[0].getIconName();
                case OTHERS:
                    return FavoriteSelectionOthersIconEnum.values()[0].getIconName();
                default:
                    AppLog.e(LOGGER_TAG, "Default -getZonesIconsList : Not handling this value - " + zoneCategory.name());
                    return FavoriteSelectionLightsIconEnum.values()[0].getIconName();
            }
        } else if (favoriteItemType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            return FavoriteSelectionScenesIconEnum.values()[0].getIconName();
        }
        // Any item type other than devices and keypad buttons falls back to the first lights icon,
        // after a warning.
        AppLog.w(LOGGER_TAG, "Unexpected default icon name requested for favorite/category "
                + favoriteItemType + ":" + zoneCategory);
        return FavoriteSelectionLightsIconEnum.values()[0].getIconName();
    }

    public static boolean isScene(FavoriteObject favoriteItem) {
        return favoriteItem.getFavoriteItemType() == ItemTypesEnum.TYPE_KEYPAD_BUTTONS;
    }

    /**
     * Keeps home-view favorites whose domain object is a light zone, shade zone, shade group or
     * fan zone. Favorites with no domain object are dropped, since instanceof is false for null.
     */
    public static List<FavoriteObject> getHomeGlanceFavoriteLightsShadesAndFans() {
        List<FavoriteObject> shownFavorites = FavoriteObject.getHomeGlanceDevices();
        List<FavoriteObject> favoritesToCount = new ArrayList<>();
        for (FavoriteObject fav : shownFavorites) {
            if(fav.getDomainObject() instanceof LightZone ||
                    fav.getDomainObject() instanceof ShadeZone ||
                    fav.getDomainObject() instanceof ShadeGroup ||
                    fav.getDomainObject() instanceof FanZone) {
                favoritesToCount.add(fav);
            }
        }

        return favoritesToCount;
    }
}
