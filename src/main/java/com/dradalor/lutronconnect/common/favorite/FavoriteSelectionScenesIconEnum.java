/*
 * Lists the thirty selectable scene icons, each pairing a name string with a drawable resource. As
 * with the other icon enums, a static block collects the names in declaration order, so a name's
 * index in getIconNameList matches the constant's ordinal and the number in its trailing comment.
 * getDefaultIcon returns the first constant's drawable, the house icon.
 */
package com.dradalor.lutronconnect.common.favorite;

import com.dradalor.lutronconnect.R;

import java.util.ArrayList;
import java.util.List;

public enum FavoriteSelectionScenesIconEnum {

    // Base Name
    SCENE1("fav_scene1_sel",    R.drawable.scene_icon_house),       // 0
    SCENE2("fav_scene2_sel",    R.drawable.scene_icon_off),         // 1
    SCENE3("fav_scene3_sel",    R.drawable.scene_icon_secure_away),        // 2
    SCENE4("fav_scene4_sel",    R.drawable.scene_icon_movie),       // 3
    SCENE5("fav_scene5_sel",    R.drawable.scene_icon_goodnight),   // 4
    SCENE6("fav_scene6_sel",    R.drawable.scene_icon_plane),       // 5
    SCENE7("fav_scene7_sel",    R.drawable.scene_icon_bed),         // 6
    /**
     * Shares the scene_icon_tv drawable with OTHERS6 in the others icon set, so the same image
     * appears in both grids under different names.
     */
    SCENE8("fav_scene8_sel",    R.drawable.scene_icon_tv),          // 7
    SCENE9("fav_scene9_sel",    R.drawable.scene_icon_dining),      // 8
    SCENE10("fav_scene10_sel",  R.drawable.scene_icon_sunrise),     // 9
    SCENE11("fav_scene11_sel",  R.drawable.scene_icon_coffee),      // 10
    SCENE12("fav_scene12_sel",  R.drawable.scene_icon_entertainment),// 11
    SCENE13("fav_scene13_sel",  R.drawable.scene_icon_music_note),      // 12
    SCENE14("fav_scene14_sel",  R.drawable.scene_icon_reading),     // 13
    SCENE15("fav_scene15_sel",  R.drawable.scene_icon_sofa),        // 14
    SCENE16("fav_scene16_sel",  R.drawable.scene_icon_door),        // 15
    SCENE17("fav_scene17_sel",  R.drawable.scene_icon_shadesopen),  // 16
    SCENE18("fav_scene18_sel",  R.drawable.scene_icon_shadeclosed), // 17
    SCENE19("fav_scene19_sel",  R.drawable.scene_icon_cooking),     // 18
    SCENE20("fav_scene20_sel",  R.drawable.scene_icon_guest),          // 19
    SCENE21("fav_scene21_sel",  R.drawable.scene_icon_candle),      // 20
    SCENE22("fav_scene22_sel",  R.drawable.scene_icon_exterior),    // 21
    SCENE23("fav_scene23_sel",  R.drawable.scene_icon_pathway),     // 22
    SCENE24("fav_scene24_sel",  R.drawable.scene_icon_garagedoor),  // 23
    SCENE25("fav_scene25_sel",  R.drawable.scene_icon_alert),       // 24
    SCENE26("fav_scene26_sel",  R.drawable.scene_icon_stairwell),   // 25
    SCENE27("fav_scene27_sel",  R.drawable.scene_icon_sunset),      // 26
    SCENE28("fav_scene28_sel",  R.drawable.scene_icon_morning),     // 27
    SCENE29("fav_scene29_sel",  R.drawable.scene_icon_firstfloor),  // 28
    SCENE30("fav_scene30_sel",  R.drawable.scene_icon_secondfloor); // 29

    private final String mIconName;
    private final int mIconResId;

    //keep a list of icon name so they could be search later
    private static final List<String> mIconNameList = new ArrayList<>();
    static {
        // Runs after all thirty constants exist, because Java initialises enum constants before
        // later static initialisers, so the list holds every name.
        FavoriteSelectionScenesIconEnum[] array = FavoriteSelectionScenesIconEnum.values();
        for (FavoriteSelectionScenesIconEnum item : array) {
            mIconNameList.add(item.mIconName);
        }
    }

    FavoriteSelectionScenesIconEnum(final String iconName, final int iconResId) {
        this.mIconName = iconName;
        this.mIconResId = iconResId;
    }

    public String getIconName() {
        return mIconName;
    }

    public  int getIconResId() {
        return mIconResId;
    }

    public static List<String> getIconNameList() {
        // Returns the shared list itself; a caller that changes it changes it for all readers.
        return mIconNameList;
    }

    public static int getDefaultIcon() {
        // SCENE1 is first, so the house drawable is the default; moving another constant to the
        // top changes it.
        return FavoriteSelectionScenesIconEnum.values()[0].mIconResId;
    }
}
