/*
 * Maps the loaded system's background theme and accent color to Android style resources and to a
 * maximum alpha for the home screen. Every getter reads both settings through getUserTheme and
 * getIconColor. Those fall back to WhiteTheme and SkyBlue when SystemManager throws
 * SystemNotLoadedException, so calling too early yields the white SkyBlue style rather than an
 * exception. Each style getter uses the same two-step lookup: a BlackTheme switch that returns a
 * black style for each listed color, and otherwise a white-theme switch whose default is the
 * SkyBlue style. The four getters differ only in the style variant they return: plain,
 * NoActionBar, Translucent or PreferenceTheme.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;

public class ThemeResourceProvider {
    private static final String LOGGER_TAG = ThemeResourceProvider.class.getSimpleName();

    /**
     * 70% of the full 255 alpha range is 178.5, which is truncated to 178.
     */
    private static final int BLACK_THEME_MAX_HOME_ALPHA = 178; // 70% Opaque

    /**
     * 255 is the top of the 8-bit alpha range, so the home screen is fully opaque under the white
     * theme.
     */
    private static final int WHITE_THEME_MAX_HOME_ALPHA = 255; // 0% Transparent

	// this should not be called until SystemManager has completed loading the system
    public static int getMaxHomeAlpha() {

        int maxAlpha;
        // Any theme value other than BlackTheme, including the WhiteTheme fallback used when the
        // system isn't loaded, reaches the default branch and returns 255. Switching on a null
        // enum throws NullPointerException, so a null theme from the system fails here.
        switch (getUserTheme()) {
            case BlackTheme:
                maxAlpha = BLACK_THEME_MAX_HOME_ALPHA;
                break;
            case WhiteTheme:
            default:
                maxAlpha = WHITE_THEME_MAX_HOME_ALPHA;
        }

        return maxAlpha;
    }

	// this should not be called until SystemManager has completed loading the system
    public static int getTheme() {

        // the black background theme has its own styles, otherwise fall back to the white theme
        switch (getUserTheme()) {
            // For example, BlackTheme with Teal returns Theme_Base_BlackTheme_TealIcon, while
            // WhiteTheme with Teal skips this branch and gets Theme_Base_WhiteTheme_TealIcon
            // below.
            case BlackTheme:
                switch (getIconColor()) {
                    case SkyBlue:
                        return R.style.Theme_Base_BlackTheme_SkyBlueIcon;
                    case BrightBlue:
                        return R.style.Theme_Base_BlackTheme_BrightBlueIcon;
                    case DarkBlue:
                        return R.style.Theme_Base_BlackTheme_DarkBlueIcon;
                    case LightGreen:
                        return R.style.Theme_Base_BlackTheme_LightGreenIcon;
                    case DarkGreen:
                        return R.style.Theme_Base_BlackTheme_DarkGreenIcon;
                    case Pink:
                        return R.style.Theme_Base_BlackTheme_PinkIcon;
                    case Orange:
                        return R.style.Theme_Base_BlackTheme_OrangeIcon;
                    case Red:
                        return R.style.Theme_Base_BlackTheme_RedIcon;
                    case Violet:
                        return R.style.Theme_Base_BlackTheme_VioletIcon;
                    case Teal:
                        return R.style.Theme_Base_BlackTheme_TealIcon;
                    case Purple:
                        return R.style.Theme_Base_BlackTheme_PurpleIcon;
                    case Yellow:
                        return R.style.Theme_Base_BlackTheme_YellowIcon;
                }
                // An accent color that isn't matched above leaves through this break. The white
                // switch then chooses the style, so it ends on a white style.
                break;
            case WhiteTheme:
            default:
                break;
        }

        // getIconColor is read a second time here and not cached, so each read goes through
        // SystemManager again.
        switch (getIconColor()) {
            case BrightBlue:
                return R.style.Theme_Base_WhiteTheme_BrightBlueIcon;
            case DarkBlue:
                return R.style.Theme_Base_WhiteTheme_DarkBlueIcon;
            case LightGreen:
                return R.style.Theme_Base_WhiteTheme_LightGreenIcon;
            case DarkGreen:
                return R.style.Theme_Base_WhiteTheme_DarkGreenIcon;
            case Pink:
                return R.style.Theme_Base_WhiteTheme_PinkIcon;
            case Orange:
                return R.style.Theme_Base_WhiteTheme_OrangeIcon;
            case Red:
                return R.style.Theme_Base_WhiteTheme_RedIcon;
            case Violet:
                return R.style.Theme_Base_WhiteTheme_VioletIcon;
            case Teal:
                return R.style.Theme_Base_WhiteTheme_TealIcon;
            case Purple:
                return R.style.Theme_Base_WhiteTheme_PurpleIcon;
            case Yellow:
                return R.style.Theme_Base_WhiteTheme_YellowIcon;
            // SkyBlue shares the default branch, so unmatched colors and the not-loaded fallback
            // both end on the white SkyBlue style.
            case SkyBlue:
            default:
                return R.style.Theme_Base_WhiteTheme_SkyBlueIcon;
        }
    }

	// this should not be called until SystemManager has completed loading the system
    public static int getHomeActivityTheme() {

        // the black background theme has its own styles, otherwise fall back to the white theme
        switch (getUserTheme()) {
            // Same lookup as getTheme, but it returns the NoActionBar variant of each style for
            // the home activity.
            case BlackTheme:
                switch (getIconColor()) {
                    case SkyBlue:
                        return R.style.Theme_Base_BlackTheme_SkyBlueIcon_NoActionBar;
                    case BrightBlue:
                        return R.style.Theme_Base_BlackTheme_BrightBlueIcon_NoActionBar;
                    case DarkBlue:
                        return R.style.Theme_Base_BlackTheme_DarkBlueIcon_NoActionBar;
                    case LightGreen:
                        return R.style.Theme_Base_BlackTheme_LightGreenIcon_NoActionBar;
                    case DarkGreen:
                        return R.style.Theme_Base_BlackTheme_DarkGreenIcon_NoActionBar;
                    case Pink:
                        return R.style.Theme_Base_BlackTheme_PinkIcon_NoActionBar;
                    case Orange:
                        return R.style.Theme_Base_BlackTheme_OrangeIcon_NoActionBar;
                    case Red:
                        return R.style.Theme_Base_BlackTheme_RedIcon_NoActionBar;
                    case Violet:
                        return R.style.Theme_Base_BlackTheme_VioletIcon_NoActionBar;
                    case Teal:
                        return R.style.Theme_Base_BlackTheme_TealIcon_NoActionBar;
                    case Purple:
                        return R.style.Theme_Base_BlackTheme_PurpleIcon_NoActionBar;
                    case Yellow:
                        return R.style.Theme_Base_BlackTheme_YellowIcon_NoActionBar;
                }
                // An unmatched accent color under BlackTheme falls through to the white
                // NoActionBar lookup below.
                break;
            case WhiteTheme:
            default:
                break;
        }

        // For example, with the system not loaded, the fallbacks WhiteTheme and SkyBlue lead here
        // to Theme_Base_WhiteTheme_SkyBlueIcon_NoActionBar.
        switch (getIconColor()) {
            case BrightBlue:
                return R.style.Theme_Base_WhiteTheme_BrightBlueIcon_NoActionBar;
            case DarkBlue:
                return R.style.Theme_Base_WhiteTheme_DarkBlueIcon_NoActionBar;
            case LightGreen:
                return R.style.Theme_Base_WhiteTheme_LightGreenIcon_NoActionBar;
            case DarkGreen:
                return R.style.Theme_Base_WhiteTheme_DarkGreenIcon_NoActionBar;
            case Pink:
                return R.style.Theme_Base_WhiteTheme_PinkIcon_NoActionBar;
            case Orange:
                return R.style.Theme_Base_WhiteTheme_OrangeIcon_NoActionBar;
            case Red:
                return R.style.Theme_Base_WhiteTheme_RedIcon_NoActionBar;
            case Violet:
                return R.style.Theme_Base_WhiteTheme_VioletIcon_NoActionBar;
            case Teal:
                return R.style.Theme_Base_WhiteTheme_TealIcon_NoActionBar;
            case Purple:
                return R.style.Theme_Base_WhiteTheme_PurpleIcon_NoActionBar;
            case Yellow:
                return R.style.Theme_Base_WhiteTheme_YellowIcon_NoActionBar;
            // SkyBlue shares the default branch, so any color not listed above also gets the white
            // SkyBlue NoActionBar style.
            case SkyBlue:
            default:
                return R.style.Theme_Base_WhiteTheme_SkyBlueIcon_NoActionBar;
        }
    }

	// this should not be called until SystemManager has completed loading the system
    public static int getTranslucentTheme() {

        // the black background theme has its own styles, otherwise fall back to the white theme
        switch (getUserTheme()) {
            // Same lookup as getTheme, but it returns the Translucent variant of each style.
            case BlackTheme:
                switch (getIconColor()) {
                    case SkyBlue:
                        return R.style.Theme_Base_BlackTheme_SkyBlueIcon_Translucent;
                    case BrightBlue:
                        return R.style.Theme_Base_BlackTheme_BrightBlueIcon_Translucent;
                    case DarkBlue:
                        return R.style.Theme_Base_BlackTheme_DarkBlueIcon_Translucent;
                    case LightGreen:
                        return R.style.Theme_Base_BlackTheme_LightGreenIcon_Translucent;
                    case DarkGreen:
                        return R.style.Theme_Base_BlackTheme_DarkGreenIcon_Translucent;
                    case Pink:
                        return R.style.Theme_Base_BlackTheme_PinkIcon_Translucent;
                    case Orange:
                        return R.style.Theme_Base_BlackTheme_OrangeIcon_Translucent;
                    case Red:
                        return R.style.Theme_Base_BlackTheme_RedIcon_Translucent;
                    case Violet:
                        return R.style.Theme_Base_BlackTheme_VioletIcon_Translucent;
                    case Teal:
                        return R.style.Theme_Base_BlackTheme_TealIcon_Translucent;
                    case Purple:
                        return R.style.Theme_Base_BlackTheme_PurpleIcon_Translucent;
                    case Yellow:
                        return R.style.Theme_Base_BlackTheme_YellowIcon_Translucent;
                }
                // An accent color that isn't matched here is resolved by the white Translucent
                // lookup that follows.
                break;
            case WhiteTheme:
            default:
                break;
        }

        // Reached for WhiteTheme, for any other theme value, and for unmatched black-theme colors.
        switch (getIconColor()) {
            case BrightBlue:
                return R.style.Theme_Base_WhiteTheme_BrightBlueIcon_Translucent;
            case DarkBlue:
                return R.style.Theme_Base_WhiteTheme_DarkBlueIcon_Translucent;
            case LightGreen:
                return R.style.Theme_Base_WhiteTheme_LightGreenIcon_Translucent;
            case DarkGreen:
                return R.style.Theme_Base_WhiteTheme_DarkGreenIcon_Translucent;
            case Pink:
                return R.style.Theme_Base_WhiteTheme_PinkIcon_Translucent;
            case Orange:
                return R.style.Theme_Base_WhiteTheme_OrangeIcon_Translucent;
            case Red:
                return R.style.Theme_Base_WhiteTheme_RedIcon_Translucent;
            case Violet:
                return R.style.Theme_Base_WhiteTheme_VioletIcon_Translucent;
            case Teal:
                return R.style.Theme_Base_WhiteTheme_TealIcon_Translucent;
            case Purple:
                return R.style.Theme_Base_WhiteTheme_PurpleIcon_Translucent;
            case Yellow:
                return R.style.Theme_Base_WhiteTheme_YellowIcon_Translucent;
            // SkyBlue and every unmatched color both return the white SkyBlue Translucent style.
            case SkyBlue:
            default:
                return R.style.Theme_Base_WhiteTheme_SkyBlueIcon_Translucent;
        }

    }

	// this should not be called until SystemManager has completed loading the system
    public static int getTabletSettingsTheme() {

        // the black background theme has its own styles, otherwise fall back to the white theme
        switch (getUserTheme()) {
            // Same lookup as getTheme, but it returns the PreferenceTheme variant used for tablet
            // settings screens.
            case BlackTheme:
                switch (getIconColor()) {
                    case SkyBlue:
                        return R.style.Theme_Base_BlackTheme_SkyBlueIcon_PreferenceTheme;
                    case BrightBlue:
                        return R.style.Theme_Base_BlackTheme_BrightBlueIcon_PreferenceTheme;
                    case DarkBlue:
                        return R.style.Theme_Base_BlackTheme_DarkBlueIcon_PreferenceTheme;
                    case LightGreen:
                        return R.style.Theme_Base_BlackTheme_LightGreenIcon_PreferenceTheme;
                    case DarkGreen:
                        return R.style.Theme_Base_BlackTheme_DarkGreenIcon_PreferenceTheme;
                    case Pink:
                        return R.style.Theme_Base_BlackTheme_PinkIcon_PreferenceTheme;
                    case Orange:
                        return R.style.Theme_Base_BlackTheme_OrangeIcon_PreferenceTheme;
                    case Red:
                        return R.style.Theme_Base_BlackTheme_RedIcon_PreferenceTheme;
                    case Violet:
                        return R.style.Theme_Base_BlackTheme_VioletIcon_PreferenceTheme;
                    case Teal:
                        return R.style.Theme_Base_BlackTheme_TealIcon_PreferenceTheme;
                    case Purple:
                        return R.style.Theme_Base_BlackTheme_PurpleIcon_PreferenceTheme;
                    case Yellow:
                        return R.style.Theme_Base_BlackTheme_YellowIcon_PreferenceTheme;
                }
                // An unmatched accent color under BlackTheme continues to the white
                // PreferenceTheme lookup below.
                break;
            case WhiteTheme:
            default:
                break;
        }

        // Reached for WhiteTheme, for any other theme value, and for unmatched black-theme colors.
        switch (getIconColor()) {
            case BrightBlue:
                return R.style.Theme_Base_WhiteTheme_BrightBlueIcon_PreferenceTheme;
            case DarkBlue:
                return R.style.Theme_Base_WhiteTheme_DarkBlueIcon_PreferenceTheme;
            case LightGreen:
                return R.style.Theme_Base_WhiteTheme_LightGreenIcon_PreferenceTheme;
            case DarkGreen:
                return R.style.Theme_Base_WhiteTheme_DarkGreenIcon_PreferenceTheme;
            case Pink:
                return R.style.Theme_Base_WhiteTheme_PinkIcon_PreferenceTheme;
            case Orange:
                return R.style.Theme_Base_WhiteTheme_OrangeIcon_PreferenceTheme;
            case Red:
                return R.style.Theme_Base_WhiteTheme_RedIcon_PreferenceTheme;
            case Violet:
                return R.style.Theme_Base_WhiteTheme_VioletIcon_PreferenceTheme;
            case Teal:
                return R.style.Theme_Base_WhiteTheme_TealIcon_PreferenceTheme;
            case Purple:
                return R.style.Theme_Base_WhiteTheme_PurpleIcon_PreferenceTheme;
            case Yellow:
                return R.style.Theme_Base_WhiteTheme_YellowIcon_PreferenceTheme;
            // SkyBlue and every unmatched color both return the white SkyBlue PreferenceTheme
            // style.
            case SkyBlue:
            default:
                return R.style.Theme_Base_WhiteTheme_SkyBlueIcon_PreferenceTheme;
        }
    }

	// this should not be called until SystemManager has completed loading the system
    public static ThemeEnum getUserTheme() {
        // Reads the theme from the default system on each call; nothing is cached in this class.
        try {
            ThemeEnum theme = SystemManager.getInstance().getDefaultSystem().getTheme();
            return theme;
        } catch (SystemNotLoadedException snle) {
            AppLog.e(LOGGER_TAG, "Unable to load system: " + snle);
            // WhiteTheme is the fallback when the system isn't loaded, so callers receive a usable
            // value instead of an exception.
            return ThemeEnum.WhiteTheme;
        }

    }

	// this should not be called until SystemManager has completed loading the system
    public static ThemeAccentColorEnum getIconColor() {
        // Reads the accent color from the default system on each call, in the same way as
        // getUserTheme.
        try {
            ThemeAccentColorEnum theme = SystemManager.getInstance().getDefaultSystem().getThemeAccentColor();
            return theme;
        } catch (SystemNotLoadedException snle) {
            AppLog.e(LOGGER_TAG, "Unable to load system: " + snle);
            // SkyBlue is the fallback, matching the default branch of every white-theme switch
            // above.
            return ThemeAccentColorEnum.SkyBlue;
        }
    }
}
