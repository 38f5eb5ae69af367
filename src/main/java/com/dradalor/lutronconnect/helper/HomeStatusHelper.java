/*
 * Builds the ordered list of status tiles for the home screen from the default project: lights,
 * then shades, then HVAC, each added only when the project has something of that kind. The
 * orientation passed in decides text size, layout width and whether the icon shows, through two
 * small lookup methods. Light and shade titles are count strings read from StatusManager while the
 * list is built. The two count-string methods are public and can also be called on their own.
 */
package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.adapter.viewmodel.HomeStatusViewModel;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.enums.HomeStatusOrientationEnum;
import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.status.ShadeStatus;
import com.dradalor.lutronconnect.manager.status.StatusManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.sharedutils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HomeStatusHelper {
    private HomeStatusHelper() {}

    /**
     * Returns an empty list when the project has no areas and no HVACs.
     */
    public static List<HomeStatusViewModel> getStatusIconsToDisplay(final Context context, final HomeStatusOrientationEnum homeStatusOrientationEnum) {
        List<HomeStatusViewModel> homeStatusViewModels = new ArrayList<>();

        List<Area> areas = ProjectManager.getInstance().getDefaultProject().getAreas();

        // Lights
        if (!CommonUtils.isNullOrEmpty(areas)) {
            // Lights and shades are looked up only when areas exist; each check stops at the first
            // area that has one.
            boolean isAnyLightsExisted = doAnyLightsExist(areas);

            if (isAnyLightsExisted) {
                HomeStatusViewModel lightStatusModel = new HomeStatusViewModel();
                lightStatusModel.setStatusTypeEnum(HomeStatusTypeEnum.Lights);
                lightStatusModel.setTitle(HomeStatusHelper.getNumberOfLightsOnString(context));
                lightStatusModel.setImage(ContextCompat.getDrawable(context, R.drawable.status_icon_light));
                // The one-line layout drops the icon and keeps only the text.
                lightStatusModel.setImageVisibility(homeStatusOrientationEnum == HomeStatusOrientationEnum.ONE_LINE ? View.GONE : View.VISIBLE);
                // The orientation picks a dimension resource, which is converted here to whole
                // pixels for the current display.
                lightStatusModel.setTextSize(context.getResources().getDimensionPixelSize(getTextSizeForOrientation(homeStatusOrientationEnum)));
                lightStatusModel.setLayoutParams(getLayoutParamsForOrientation(homeStatusOrientationEnum));
                lightStatusModel.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.LightSmallCaps));
                homeStatusViewModels.add(lightStatusModel);
            }
            // Shades
            boolean isAnyShadesExisted = doAnyShadesExist(areas);

            if (isAnyShadesExisted) {
                HomeStatusViewModel shadeStatusModel = new HomeStatusViewModel();
                shadeStatusModel.setStatusTypeEnum(HomeStatusTypeEnum.Shades);
                shadeStatusModel.setTitle(HomeStatusHelper.getNumberOfShadesOpenString(context));
                shadeStatusModel.setImage(ContextCompat.getDrawable(context, R.drawable.status_icon_shade));
                shadeStatusModel.setImageVisibility(homeStatusOrientationEnum == HomeStatusOrientationEnum.ONE_LINE ? View.GONE : View.VISIBLE);
                shadeStatusModel.setTextSize(context.getResources().getDimensionPixelSize(getTextSizeForOrientation(homeStatusOrientationEnum)));
                shadeStatusModel.setLayoutParams(getLayoutParamsForOrientation(homeStatusOrientationEnum));
                shadeStatusModel.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.LightSmallCaps));
                homeStatusViewModels.add(shadeStatusModel);
            }
        }

        // HVAC
        if (!CommonUtils.isNullOrEmpty(ProjectManager.getInstance().getDefaultProject().getHvacs())) {
            // Only type, collapsed state, layout and sub-text size are set on the HVAC model here,
            // with no title or image.
            HomeStatusViewModel hvacViewModel = new HomeStatusViewModel();
            hvacViewModel.setStatusTypeEnum(HomeStatusTypeEnum.Thermostat);
            // Collapsed exactly when the orientation is ONE_LINE, which is what the double
            // negative reduces to.
            hvacViewModel.setCollapsed(!(homeStatusOrientationEnum !=HomeStatusOrientationEnum.ONE_LINE));
            hvacViewModel.setLayoutParams(getLayoutParamsForOrientation(homeStatusOrientationEnum));
            hvacViewModel.setSubTextSize(context.getResources().getDimensionPixelSize(getTextSizeForOrientation(homeStatusOrientationEnum)));
            homeStatusViewModels.add(hvacViewModel);
        }

        return homeStatusViewModels;
    }

    /**
     * ONE_LINE uses small text and VERTICAL extra large, while HORIZONTAL and any other value fall
     * through to the smaller-than-normal size.
     */
    private static int getTextSizeForOrientation(final HomeStatusOrientationEnum orientationEnum) {
        switch (orientationEnum) {
            case ONE_LINE:
                return R.dimen.text_small;
            case VERTICAL:
                return R.dimen.text_extra_large;
            case HORIZONTAL:
            default:
                return R.dimen.text_smaller_than_normal;
        }
    }

    /**
     * Horizontal and one-line tiles wrap their content, while vertical tiles, and any other value,
     * take the parent's full width.
     */
    private static ViewGroup.LayoutParams getLayoutParamsForOrientation(final HomeStatusOrientationEnum orientationEnum) {
        switch (orientationEnum) {
            case HORIZONTAL:
            case ONE_LINE:
                return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            case VERTICAL:
            default:
                return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * An empty list gives false; otherwise the loop returns true at the first area reporting
     * lights.
     */
    private static boolean doAnyLightsExist(List<Area> areas) {
        for (Area area : areas) {
            if (area.hasLights()) {
                return true;
            }
        }
        return false;
    }

    private static boolean doAnyShadesExist(List<Area> areas) {
        for (Area area : areas) {
            if (area.hasShades()) {
                return true;
            }
        }
        return false;
    }


    /**
     * A null collection from StatusManager gives the unknown-level text, an empty one the all-off
     * label, and otherwise the plural is chosen by the count, e.g. 3 active lights select the
     * plural form for 3 and fill it with 3.
     */
    public static String getNumberOfLightsOnString(Context context) {
        Collection<LightZone> onLights = StatusManager.getInstance().getActiveLights();
        if (onLights != null) {
            if (onLights.size() == 0) {
                return context.getString(R.string.lbl_all_off);
            } else {
                return context.getResources().getQuantityString(R.plurals.number_of_lights_on, onLights.size(), onLights.size());
            }
        } else {
            return context.getString(R.string.unknown_level);
        }
    }

    /**
     * Same three outcomes as the light count: null gives the unknown-level text, empty the
     * all-closed label, otherwise the open-shades plural with the count.
     */
    public static String getNumberOfShadesOpenString(Context context) {
        Collection<ShadeStatus> onShades = StatusManager.getInstance().getActiveShades();
        if (onShades != null) {
            if (onShades.size() == 0) {
                return context.getString(R.string.lbl_all_closed);
            } else {
                return context.getResources().getQuantityString(R.plurals.number_of_shades_open, onShades.size(), onShades.size());
            }
        } else {
            return context.getString(R.string.unknown_level);
        }
    }
}
