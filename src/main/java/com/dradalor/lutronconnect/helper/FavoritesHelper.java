/*
 * Turns the favorites of one item type, filtered by a show-on option, into a short summary string.
 * Keypad buttons get a single count, while other types are sorted into light, shade and other
 * counts shown as up to three plural phrases.
 */
package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.text.TextUtils;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for extracting favorites information
 */

public class FavoritesHelper {

    public static String getFavoriteSummary(Context context, ItemTypesEnum itemTypesEnum, FavoriteShowOnOptionEnum favoriteShowOnOption) {
        List<FavoriteObject> listOfFav = FavoriteObject.getFavoriteItems(itemTypesEnum, favoriteShowOnOption);

        // Keypad-button favorites are not split by zone type; the enum's own plural label carries
        // the total, e.g. 3 favorites pick that label's form for quantity 3.
        if (itemTypesEnum == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            if (listOfFav.isEmpty())
                return context.getString(R.string.none);

            return context.getResources().getQuantityString(itemTypesEnum.getLabelId(), listOfFav.size(), listOfFav.size());
        }

        int lights = 0;
        int shades = 0;
        int other = 0;

        // Only Zone favorites are counted; any other domain object adds to no total, so a list
        // holding none of them still returns the none text.
        for (FavoriteObject favoriteObject : listOfFav) {
            DradalorDomainObject dradalorDomainObject = favoriteObject.getDomainObject();
            if (dradalorDomainObject instanceof Zone) {
                Zone zone = (Zone) dradalorDomainObject;
                switch (zone.getZoneObjectType()) {
                    case Light:
                        lights++;
                        break;
                    // Motor zones are counted together with shades.
                    case Shade:
                    case Motor:
                        shades++;
                        break;
                    // Any other zone type goes into the other count.
                    default:
                        other++;
                }
            }
        }

        // Return with None favorites selected.
        if ((lights + shades + other) == 0) {
            return context.getString(R.string.none);
        }

        List<String> stringsOfText = new ArrayList<>();

        // Zero counts are dropped: e.g. 2 lights, 0 shades and 1 other give two phrases joined by
        // the pipe delimiter.
        if (lights > 0) {
            stringsOfText.add(context.getResources().getQuantityString(R.plurals.favorite_light, lights, lights));
        }
        if (shades > 0) {
            stringsOfText.add(context.getResources().getQuantityString(R.plurals.favorite_shade, shades, shades));
        }
        if (other > 0) {
            stringsOfText.add(context.getResources().getQuantityString(R.plurals.favorite_other, other, other));
        }
        return TextUtils.join(context.getString(R.string.delimiter_pipe_with_space), stringsOfText);
    }
}
