/*
 * Seeds stored favorites once per demo system kind. When isHomeWorksDemo or isRadioRa2Demo is true
 * for the default system and that kind's preference flag is unset, it inserts a hard-coded set of
 * scenes and devices as home-glance favorites. Each DemoFavoriteData entry holds an object UUID,
 * an icon name and a sort order. Scene entries are resolved as keypad buttons and device entries
 * as outputs through ProjectManager, and the owning area's UUID is read from the result. Entries
 * that cannot be resolved are logged and skipped, and the flag is set only after a non-empty batch
 * is inserted.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionLightsIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionScenesIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionShadesIconEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.ArrayList;
import java.util.List;

public class DemoFavoriteHelper {
    /**
     * An immutable entry describing one demo favorite. Its UUID is looked up as a button or as an
     * output depending only on which array holds it, not on anything stored in the entry.
     */
    private static final class DemoFavoriteData {
        private final String mFavoriteObjectUUID;
        private final String mIconName;
        /**
         * Copied unchanged into the favorite as its home-glance sort order. Scenes use 1 to 7 and
         * devices use 1 to 4 in each demo set, so the two lists reuse the same values.
         */
        private final int mHomeGlanceSortOrder;

        DemoFavoriteData(String objectUUID, String iconName, int homeGlanceSortOrder) {
            mFavoriteObjectUUID = objectUUID;
            mIconName = iconName;
            mHomeGlanceSortOrder = homeGlanceSortOrder;
        }

        int getHomeGlanceSortOrder() {
            return mHomeGlanceSortOrder;
        }

        public String getIconName() {
            return mIconName;
        }

        String getObjectUUID() {
            return mFavoriteObjectUUID;
        }
    }

    private static final DemoFavoriteData DEMO_RA2_FAVORITE_SCENE_1, DEMO_RA2_FAVORITE_SCENE_2, DEMO_RA2_FAVORITE_SCENE_3,
            DEMO_RA2_FAVORITE_SCENE_4, DEMO_RA2_FAVORITE_SCENE_5, DEMO_RA2_FAVORITE_SCENE_6, DEMO_RA2_FAVORITE_SCENE_7;

    /**
     * Array order is the order in which favorites are built and inserted; the sort order inside
     * each entry is what is stored for display.
     */
    private static final DemoFavoriteData[] DEMO_RA2_FAVORITE_SCENES;

    private static final DemoFavoriteData DEMO_RA2_FAVORITE_DEVICE_1, DEMO_RA2_FAVORITE_DEVICE_2;
    private static final DemoFavoriteData DEMO_RA2_FAVORITE_DEVICE_3, DEMO_RA2_FAVORITE_DEVICE_4;

    private static final DemoFavoriteData[] DEMO_RA2_FAVORITE_DEVICES;

    private static final DemoFavoriteData DEMO_HWQS_FAVORITE_SCENE_1, DEMO_HWQS_FAVORITE_SCENE_2, DEMO_HWQS_FAVORITE_SCENE_3;
    private static final DemoFavoriteData DEMO_HWQS_FAVORITE_SCENE_4, DEMO_HWQS_FAVORITE_SCENE_5, DEMO_HWQS_FAVORITE_SCENE_6;
    private static final DemoFavoriteData DEMO_HWQS_FAVORITE_SCENE_7;

    private static final DemoFavoriteData[] DEMO_HWQS_FAVORITE_SCENES;

    private static final DemoFavoriteData DEMO_HWQS_FAVORITE_DEVICE_1, DEMO_HWQS_FAVORITE_DEVICE_2;
    private static final DemoFavoriteData DEMO_HWQS_FAVORITE_DEVICE_3, DEMO_HWQS_FAVORITE_DEVICE_4;

    private static final DemoFavoriteData[] DEMO_HWQS_FAVORITE_DEVICES;

    static {
        // RA2 DEMO SYSTEM SCENES
        DEMO_RA2_FAVORITE_SCENE_1 = new DemoFavoriteData("7371", FavoriteSelectionScenesIconEnum.SCENE1.getIconName(), 1);
        DEMO_RA2_FAVORITE_SCENE_2 = new DemoFavoriteData("6857", FavoriteSelectionScenesIconEnum.SCENE8.getIconName(), 2);
        DEMO_RA2_FAVORITE_SCENE_3 = new DemoFavoriteData("6315", FavoriteSelectionScenesIconEnum.SCENE11.getIconName(), 3);
        DEMO_RA2_FAVORITE_SCENE_4 = new DemoFavoriteData("6327", FavoriteSelectionScenesIconEnum.SCENE5.getIconName(), 4);
        DEMO_RA2_FAVORITE_SCENE_5 = new DemoFavoriteData("7377", FavoriteSelectionScenesIconEnum.SCENE6.getIconName(), 5);
        DEMO_RA2_FAVORITE_SCENE_6 = new DemoFavoriteData("7488", FavoriteSelectionScenesIconEnum.SCENE9.getIconName(), 6);
        DEMO_RA2_FAVORITE_SCENE_7 = new DemoFavoriteData("7374", FavoriteSelectionScenesIconEnum.SCENE12.getIconName(), 7);

        DEMO_RA2_FAVORITE_SCENES = new DemoFavoriteData[]{
                DEMO_RA2_FAVORITE_SCENE_1, DEMO_RA2_FAVORITE_SCENE_2, DEMO_RA2_FAVORITE_SCENE_3,
                DEMO_RA2_FAVORITE_SCENE_4, DEMO_RA2_FAVORITE_SCENE_5, DEMO_RA2_FAVORITE_SCENE_6,
                DEMO_RA2_FAVORITE_SCENE_7,
        };

        // RA2 DEMO SYSTEM DEVICES
        DEMO_RA2_FAVORITE_DEVICE_1 = new DemoFavoriteData("6402", FavoriteSelectionLightsIconEnum.LIGHT2.getIconName(), 1);
        DEMO_RA2_FAVORITE_DEVICE_2 = new DemoFavoriteData("6458", FavoriteSelectionLightsIconEnum.LIGHT4.getIconName(), 2);

        // These two entries use shade icons while the first two use light icons, but all four are
        // still resolved as outputs and stored with TYPE_DEVICES.
        DEMO_RA2_FAVORITE_DEVICE_3 = new DemoFavoriteData("6375", FavoriteSelectionShadesIconEnum.ROLLER.getIconName(), 3);
        DEMO_RA2_FAVORITE_DEVICE_4 = new DemoFavoriteData("6881", FavoriteSelectionShadesIconEnum.DRAPE.getIconName(), 4);

        DEMO_RA2_FAVORITE_DEVICES = new DemoFavoriteData[]{
                DEMO_RA2_FAVORITE_DEVICE_1, DEMO_RA2_FAVORITE_DEVICE_2, DEMO_RA2_FAVORITE_DEVICE_3, DEMO_RA2_FAVORITE_DEVICE_4
        };


        // HWQS DEMO SYSTEM SCENES
        DEMO_HWQS_FAVORITE_SCENE_1 = new DemoFavoriteData("4526", FavoriteSelectionScenesIconEnum.SCENE1.getIconName(), 1);
        DEMO_HWQS_FAVORITE_SCENE_2 = new DemoFavoriteData("7115", FavoriteSelectionScenesIconEnum.SCENE5.getIconName(), 2);
        DEMO_HWQS_FAVORITE_SCENE_3 = new DemoFavoriteData("5249", FavoriteSelectionScenesIconEnum.SCENE9.getIconName(), 3);
        DEMO_HWQS_FAVORITE_SCENE_4 = new DemoFavoriteData("4530", FavoriteSelectionScenesIconEnum.SCENE12.getIconName(), 4);
        DEMO_HWQS_FAVORITE_SCENE_5 = new DemoFavoriteData("4775", FavoriteSelectionScenesIconEnum.SCENE6.getIconName(), 5);
        DEMO_HWQS_FAVORITE_SCENE_6 = new DemoFavoriteData("4315", FavoriteSelectionScenesIconEnum.SCENE22.getIconName(), 6);
        DEMO_HWQS_FAVORITE_SCENE_7 = new DemoFavoriteData("4538", FavoriteSelectionScenesIconEnum.SCENE2.getIconName(), 7);

        DEMO_HWQS_FAVORITE_SCENES = new DemoFavoriteData[]{
                DEMO_HWQS_FAVORITE_SCENE_1, DEMO_HWQS_FAVORITE_SCENE_2, DEMO_HWQS_FAVORITE_SCENE_3,
                DEMO_HWQS_FAVORITE_SCENE_4, DEMO_HWQS_FAVORITE_SCENE_5, DEMO_HWQS_FAVORITE_SCENE_6,
                DEMO_HWQS_FAVORITE_SCENE_7
        };

        // HWQS DEMO SYSTEM DEVICES
        DEMO_HWQS_FAVORITE_DEVICE_1 = new DemoFavoriteData("2876", FavoriteSelectionLightsIconEnum.LIGHT3.getIconName(), 1);
        DEMO_HWQS_FAVORITE_DEVICE_2 = new DemoFavoriteData("2910", FavoriteSelectionLightsIconEnum.LIGHT4.getIconName(), 2);

        DEMO_HWQS_FAVORITE_DEVICE_3 = new DemoFavoriteData("4153", FavoriteSelectionShadesIconEnum.ROLLER.getIconName(), 3);
        // Both HWQS shade entries share the ROLLER icon, so icon names need not be unique within a
        // set.
        DEMO_HWQS_FAVORITE_DEVICE_4 = new DemoFavoriteData("4132", FavoriteSelectionShadesIconEnum.ROLLER.getIconName(), 4);

        DEMO_HWQS_FAVORITE_DEVICES = new DemoFavoriteData[]{
                DEMO_HWQS_FAVORITE_DEVICE_1, DEMO_HWQS_FAVORITE_DEVICE_2, DEMO_HWQS_FAVORITE_DEVICE_3, DEMO_HWQS_FAVORITE_DEVICE_4
        };
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private DemoFavoriteHelper() { }

    /**
     * Called with an Android context and may be called repeatedly. Once a kind's flag is set,
     * later calls for that kind do nothing.
     */
    public static void setDemoFavoritesIfNeeded(Context context) {
        try {
            ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();

            // The HomeWorks demo check runs first. Because of the else-if, the RA2 check runs only
            // when this whole condition is false, including when the HW flag is already set.
            if (SystemManager.getInstance().isHomeWorksDemo(defaultSystem) && !ApplicationPreferences.isHWDemoFavoritesSet()) {
                List<FavoriteObject> favoritesList = new ArrayList<>();

                // Scenes are added before devices, so the inserted list holds up to 7 scenes
                // followed by up to 4 devices.
                favoritesList.addAll(createDemoFavoriteScenes(context, DEMO_HWQS_FAVORITE_SCENES));
                favoritesList.addAll(createDemoFavoriteDevices(context, DEMO_HWQS_FAVORITE_DEVICES));

                // If every lookup failed, nothing is inserted and the flag stays unset, so the
                // next call tries the whole set again.
                if (!GeneralHelper.isCollectionNullOrEmpty(favoritesList)) {
                    FavoriteObject.insertAll(favoritesList);
                    // The flag is set only after insertAll returns, so an exception thrown from
                    // the insert leaves it unset.
                    ApplicationPreferences.setHWDemoFavorites(true);
                }
            } else if (SystemManager.getInstance().isRadioRa2Demo(defaultSystem) && !ApplicationPreferences.isRA2DemoFavoritesSet()){
                List<FavoriteObject> favoritesList = new ArrayList<>();

                favoritesList.addAll(createDemoFavoriteScenes(context,DEMO_RA2_FAVORITE_SCENES));
                favoritesList.addAll(createDemoFavoriteDevices(context, DEMO_RA2_FAVORITE_DEVICES));

                if (!GeneralHelper.isCollectionNullOrEmpty(favoritesList)) {
                    FavoriteObject.insertAll(favoritesList);
                    ApplicationPreferences.setRA2DemoFavorites(true);
                }
            }
        } catch (SystemNotLoadedException e) {
            // The exception is logged rather than propagated, so callers see no failure.
            AppLog.e(e);
        }
    }

    /**
     * Builds one keypad-button favorite per entry whose button can be found, keeping the array
     * order.
     */
    private static List<FavoriteObject> createDemoFavoriteScenes(Context context, DemoFavoriteData[] favoriteDataList) {
        List<FavoriteObject> favoriteSceneList = new ArrayList<>();

        for (DemoFavoriteData scene : favoriteDataList) {
            try {
                // The favorite is filed under the area that contains the button, not under an area
                // named in the demo data.
                String areaId = ProjectManager.getButtonFromUUID(scene.getObjectUUID()).getArea().getUUID(); // getting area ID for this button

                // Each entry becomes a TYPE_KEYPAD_BUTTONS favorite shown on HOMEGLANCE, keeping
                // the entry's UUID, icon name and sort order.
                favoriteSceneList.add(new FavoriteObject(areaId,
                        ItemTypesEnum.TYPE_KEYPAD_BUTTONS,  scene.getIconName(),
                        FavoriteShowOnOptionEnum.HOMEGLANCE.getValue(), scene.getObjectUUID(), scene.getHomeGlanceSortOrder()));
            } catch (ObjectNotFoundException e) {
                // A missing button skips only that entry. For example, if the second HWQS scene is
                // not found, six scenes remain with sort orders 1, 3, 4, 5, 6 and 7.
                AppLog.e(e);
            }
        }

        return favoriteSceneList;
    }

    /**
     * Works the same way as the scene builder, but resolves each UUID with getOutputFromUUID and
     * stores the result as TYPE_DEVICES.
     */
    private static List<FavoriteObject> createDemoFavoriteDevices(Context context, DemoFavoriteData[] favoriteDataList) {
        List<FavoriteObject> favoriteDeviceList = new ArrayList<>();

        for (DemoFavoriteData device : favoriteDataList) {
            try {
                String areaId = ProjectManager.getOutputFromUUID(device.getObjectUUID()).getArea().getUUID();

                favoriteDeviceList.add(new FavoriteObject(areaId,
                        ItemTypesEnum.TYPE_DEVICES, device.getIconName(),
                        FavoriteShowOnOptionEnum.HOMEGLANCE.getValue(), device.getObjectUUID(),
                        device.getHomeGlanceSortOrder()));
            } catch (ObjectNotFoundException e) {
                // A missing output is logged and skipped, so the returned list can be shorter than
                // the input array or empty.
                AppLog.e(e);
            }
        }

        return favoriteDeviceList;
    }
}
