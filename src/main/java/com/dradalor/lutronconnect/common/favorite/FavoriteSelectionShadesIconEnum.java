/*
 * Lists the two shade icons, roller and drapery, each with a name string and a drawable. A static
 * block collects the names in declaration order, and the default icon is the roller's drawable.
 */
package com.dradalor.lutronconnect.common.favorite;

import com.dradalor.lutronconnect.R;

import java.util.ArrayList;
import java.util.List;

public enum FavoriteSelectionShadesIconEnum {

    // Base Name

    ROLLER("vertical_shade_color",           R.drawable.device_icon_shade_closed),
    DRAPE("horizontal_shade_color",          R.drawable.device_icon_drapery1_closed);

    private final String mIconName;
    private final int mIconResId;

    //keep a list of icon name so they could be search later
    private static final List<String> mIconNameList = new ArrayList<>();
    static {
        // The enum constants are built before this block runs, so both names are added.
        FavoriteSelectionShadesIconEnum[] array = FavoriteSelectionShadesIconEnum.values();
        for (FavoriteSelectionShadesIconEnum item : array) {
            mIconNameList.add(item.mIconName);
        }
    }

    FavoriteSelectionShadesIconEnum(final String iconName, final int iconResId) {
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
        return mIconNameList;
    }

    public static int getDefaultIcon() {
        // ROLLER is first, so its closed-shade drawable is the default.
        return FavoriteSelectionShadesIconEnum.values()[0].mIconResId;
    }
}
