/*
 * Builds the popover shown for a device tab, choosing the content and size from the tab's domain
 * object. getPopover switches on the object type and hands off to a zone builder or a keypad
 * builder; any other type, or a missing object or type, yields null. Both builders wrap a grid
 * cell in a PopoverView, register that cell as the popover's delegate, and take their size from
 * getContentSizeForPopoverView, which is also public for other callers.
 */
package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.PopoverView;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.popover.KeypadGridCell;
import com.dradalor.lutronconnect.popover.PopoverZoneGridCell;

public class PopoverFactory {

    private static final String LOGGER_TAG = PopoverFactory.class.getSimpleName();
    private static final int MULTI_COLUMN_POPOVER = 2;
    private static final int SINGLE_COLUMN_POPOVER = 1;

    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private PopoverFactory() {};

    @Nullable
    public static PopoverView getPopover(@NonNull final Context context, @NonNull final DeviceTabViewModel deviceTabViewModel) {

        PopoverView popoverView = null;

        final DradalorDomainObject domainObject = deviceTabViewModel.getDomainObject();
        if (domainObject == null || domainObject.getObjectType() == null) {
            return popoverView;
        }

        // Zone and ShadeGroup share the zone builder, which casts the domain object to Zone;
        // DeviceGroup goes to the keypad builder.
        switch (domainObject.getObjectType()) {
            case Zone:
            case ShadeGroup:
                popoverView = getZonePopover(context, deviceTabViewModel);
                break;

            case DeviceGroup:
                popoverView = getKeypadPopover(context, (DeviceGroup) deviceTabViewModel.getDomainObject());
                break;

            default:
                //Do nothing
                break;
        }

        return popoverView;
    }

    @NonNull
    private static PopoverView getZonePopover(@NonNull final Context context ,@NonNull final DeviceTabViewModel deviceTabViewModel) {
        final PopoverZoneGridCell content = new PopoverZoneGridCell(context,  (Zone)deviceTabViewModel.getDomainObject(), deviceTabViewModel.getIconResId());

        // Spectrum zones get the two-column size; on a phone they also fill the screen.
        final boolean isSpectrum = ((Zone)(deviceTabViewModel.getDomainObject())).getUIType() == DradalorConstant.UiTypes.SPECTRUM;
        boolean shouldShowInFullScreen = shouldShowInFullScreen(isSpectrum);
        final Point size  = getContentSizeForPopoverView(context, (isSpectrum ? MULTI_COLUMN_POPOVER : SINGLE_COLUMN_POPOVER), shouldShowInFullScreen);

        // Full screen uses a plain white background and shows a cross icon; otherwise the rounded
        // popover drawable is used and no cross icon is requested.
        @NonNull final Drawable background = shouldShowInFullScreen ?
                new ColorDrawable(ContextCompat.getColor(context, R.color.white)) : ContextCompat.getDrawable(context, R.drawable.popover_background);

        final PopoverView popoverView = new PopoverView.PopoverBuilder()
                .shouldShowCrossIcon(shouldShowInFullScreen)
                .setBackground(background)
                .setContentSize(size)
                .build(context, content);
        popoverView.setDelegate(content);

        return popoverView;
    }

    /**
     * Keypads are always single column and never full screen, so this builder sets no cross icon.
     */
    @NonNull
    private static PopoverView getKeypadPopover(@NonNull final Context context, @NonNull final DeviceGroup deviceGroup) {
        final KeypadGridCell content = new KeypadGridCell(context, deviceGroup);

        final Point size  = getContentSizeForPopoverView(context, SINGLE_COLUMN_POPOVER, false);
        @NonNull final Drawable background = ContextCompat.getDrawable(context, R.drawable.popover_background);
        final PopoverView popoverView = new PopoverView.PopoverBuilder()
                .setBackground(background)
                .setContentSize(size)
                .build(context, content);
        popoverView.setDelegate(content);

        return popoverView;
    }

    /**
     * True only for a spectrum zone on a device that is not a tablet, so a spectrum zone on a
     * tablet gets the multi-column size inside a normal popover.
     */
    private static boolean shouldShowInFullScreen(final boolean isSpectrum) {
        return isSpectrum && !ConnectApplication.isTablet();
    }

    @NonNull
    public static Point getContentSizeForPopoverView(@NonNull final Context context, final int numberOfColumns, boolean shouldShowInFullScreen) {
        final int width;
        final int height;
        if (shouldShowInFullScreen) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        else if (numberOfColumns > SINGLE_COLUMN_POPOVER) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Multiplying before dividing keeps integer precision; a 2000 x 1200 landscape
                // display gives 800 x 1140.
                width = metrics.widthPixels * 40 / 100;
                height = metrics.heightPixels * 95 / 100;
            }
            else {
                // In portrait a 1080 x 1920 display gives 1080 * 52 / 100 = 561 wide and 1920 * 70
                // / 100 = 1344 high.
                width = metrics.widthPixels * 52 / 100;
                height = metrics.heightPixels * 70 / 100;
            }
        }
        else  {
            width = GeneralHelper.convertPixelDeviceDensity(context, 220);
            height = GeneralHelper.convertPixelDeviceDensity(context, 543);
        }

        final Point size = new Point();
        size.x = width;
        AppLog.d(LOGGER_TAG, "Width of popover is " + width);
        size.y = height;
        AppLog.d(LOGGER_TAG, "Height of popover is " + height);
        return size;
    }

}
