/*
 * Lists the thirty light icons, each pairing an icon name with a drawable resource. A static block
 * copies the names into a list in declaration order. getDefaultIcon returns the first constant's
 * resource.
 */
package com.dradalor.lutronconnect.common.favorite;

import com.dradalor.lutronconnect.R;

import java.util.ArrayList;
import java.util.List;

public enum FavoriteSelectionLightsIconEnum {

    /**
     * Declaration order sets both the order of the name list and which icon is the default.
     */
    LIGHT1("light_1_color", R.drawable.device_icon_downlight),
    LIGHT2("light_2_color", R.drawable.device_icon_recessed),
    LIGHT3("light_3_color", R.drawable.device_icon_recessed2),
    LIGHT4("light_4_color", R.drawable.device_icon_tablelamp),
    LIGHT5("light_5_color", R.drawable.device_icon_2tablelamp),
    LIGHT6("light_6_color", R.drawable.device_icon_tablelamp_square),
    LIGHT7("light_7_color", R.drawable.device_icon_twotablelamps_square),
    LIGHT8("light_8_color", R.drawable.device_icon_floorlamp2),
    LIGHT9("light_9_color", R.drawable.device_icon_floorlampdown2),
    LIGHT10("light_10_color", R.drawable.device_icon_floorlampdown),
    LIGHT11("light_11_color", R.drawable.device_icon_twofloorlamps_up),
    LIGHT12("light_12_color", R.drawable.device_icon_pendant),
    LIGHT13("light_13_color", R.drawable.device_icon_threependants),
    LIGHT14("light_14_color", R.drawable.device_icon_chandelier),
    LIGHT15("light_15_color", R.drawable.device_icon_fancychandelier),
    LIGHT16("light_16_color", R.drawable.device_icon_cabinet),
    LIGHT17("light_17_color", R.drawable.device_icon_ceilinglight),
    LIGHT18("light_18_color", R.drawable.device_icon_sconce),
    LIGHT19("light_19_color", R.drawable.device_icon_fancysconce),
    LIGHT20("light_20_color", R.drawable.device_icon_cove),
    LIGHT21("light_21_color", R.drawable.device_icon_spherependant),
    LIGHT22("light_22_color", R.drawable.device_icon_spotlight),
    LIGHT23("light_23_color", R.drawable.device_icon_outdoorlight),
    LIGHT24("light_24_color", R.drawable.device_icon_lamppost),
    LIGHT25("light_25_color", R.drawable.device_icon_landscapespotlight),
    LIGHT26("light_26_color", R.drawable.device_icon_landscape),
    LIGHT27("light_27_color", R.drawable.device_icon_poollight),
    LIGHT28("light_28_color", R.drawable.device_icon_desklight),
    LIGHT29("light_29_color", R.drawable.device_icon_candle),
    LIGHT30("light_30_color", R.drawable.device_icon_holidaylight2);

    private final String mIconName;
    private final int mIconResId;

    /**
     * Filled by the static block below, which runs after every constant has been constructed.
     */
    private static final List<String> mIconNameList = new ArrayList<>();

    static {
        // values() returns constants in declaration order, so list index i holds the name of
        // ordinal i; for example, index 0 holds LIGHT1's name.
        for (FavoriteSelectionLightsIconEnum iconEnum : FavoriteSelectionLightsIconEnum.values()) {
            mIconNameList.add(iconEnum.mIconName);
        }
    }

    FavoriteSelectionLightsIconEnum(final String iconName, final int iconResId) {
        this.mIconName = iconName;
        this.mIconResId = iconResId;
    }

    public String getIconName() {
        return mIconName;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * This returns the shared static list itself, so a change made by a caller is seen by every
     * other caller.
     */
    public static List<String> getIconNameList() {
        return mIconNameList;
    }

    /**
     * The first constant, LIGHT1, supplies the default, which is R.drawable.device_icon_downlight.
     */
    public static int getDefaultIcon() {
        return FavoriteSelectionLightsIconEnum.values()[0].getIconResId();
    }

}
