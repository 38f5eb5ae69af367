/*
 * Lists the ten selectable icons for "others" favorites, each pairing a name string with a
 * drawable resource. A static block gathers the names in declaration order, so a name's index in
 * that list equals its constant's ordinal, which the trailing numbers show. The default icon is
 * the first constant's drawable.
 */
package com.dradalor.lutronconnect.common.favorite;

import com.dradalor.lutronconnect.R;

import java.util.ArrayList;
import java.util.List;

public enum FavoriteSelectionOthersIconEnum {

    // Base Name
    OTHERS1("others_1_color",                   R.drawable.device_icon_ceilingfan),                 // 0
    OTHERS2("others_2_color",                   R.drawable.device_icon_exhaustfan),                 // 1
    OTHERS3("others_3_color",                   R.drawable.device_icon_appliance),                  // 2
    OTHERS4("others_4_color",                   R.drawable.device_icon_fireplace),                  // 3
    OTHERS5("others_5_color",                   R.drawable.device_icon_gate),                       // 4
    OTHERS6("others_6_color",                   R.drawable.scene_icon_tv),                          // 5
    OTHERS7("others_7_color",                   R.drawable.device_icon_printer),                    // 6
    OTHERS8("others_8_color",                   R.drawable.device_icon_desklight),                  // 7
    OTHERS9("others_9_color",                   R.drawable.device_icon_holidaylight2),              // 8
    OTHERS10("others_10_color",                 R.drawable.device_icon_candle);                     // 9

    private final String mIconName;
    private  final int mIconResId;

    //keep a list of icon name so they could be search later
    private static final List<String> mIconNameList = new ArrayList<>();
    static {
        // Java builds the enum constants before this later static block runs, so every name is
        // present when the loop reads them.
        FavoriteSelectionOthersIconEnum[] array = FavoriteSelectionOthersIconEnum.values();
        for (FavoriteSelectionOthersIconEnum item : array) {
            mIconNameList.add(item.mIconName);
        }
    }


    FavoriteSelectionOthersIconEnum(final String iconName, final int iconResId) {
        this.mIconName = iconName;
        this.mIconResId = iconResId;
    }

    public String getIconName() {
        return mIconName;
    }

    public  int getIconResId() {
        return mIconResId;
    }

    /**
     * Returns the list itself, not a copy, so any change a caller makes is seen everywhere.
     */
    public static List<String> getIconNameList() {
        return mIconNameList;
    }

    public static int getDefaultIcon() {
        // This is OTHERS1's ceiling-fan drawable; reordering the constants changes the default.
        return FavoriteSelectionOthersIconEnum.values()[0].mIconResId;
    }
}
