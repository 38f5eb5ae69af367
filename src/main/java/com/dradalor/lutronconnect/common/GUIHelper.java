package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronconnect.common.ScheduleHelper.DayOfWeek;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.manager.ScheduleEditManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.HVACSchedule;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class provides some common functionality used by various UIs.
 */
public class GUIHelper {


    private static final int DOT_PADDING_LEFT = 3;
    private static final int DOT_PADDING_TOP = 2;
    private static final int DOT_PADDING_RIGHT = 3;
    private static final int DOT_PADDING_BOTTOM = 2;
    private static final String LOGGER_TAG = GUIHelper.class.getSimpleName();

    private GUIHelper() {
    }

    /**
     * Adds the page number dots.
     *
     * @param numPages    the number of total pages.
     * @param currentPage the current page selected.
     * @param dotHolder   the holder layout for dots.
     * @param context     the context of the activity.
     */
    public static void addPageNumberDots(int numPages, int currentPage, LinearLayout dotHolder, Context context) {
        // Each dot's view id is set to its zero-based page index, so
        // configureUIPageNumberIndicator can find the dots by page number. Zero or one page leaves
        // the holder empty.
        int currentPageNumber = 0;
        ImageView delDot;

        dotHolder.removeAllViews();
        if (numPages > 1) {
            while (currentPageNumber < numPages) {
                delDot = new ImageView(dotHolder.getContext());
                delDot.setId(currentPageNumber);
                delDot.setPadding(DOT_PADDING_LEFT, DOT_PADDING_TOP, DOT_PADDING_RIGHT, DOT_PADDING_BOTTOM);

                if (currentPageNumber == currentPage) {
                    delDot.setImageResource(R.drawable.active_dot);
                    colorDrawableWithAccentColor(context, delDot.getDrawable());
                } else {
                    delDot.setImageResource(R.drawable.inactive_dot);
                }

                dotHolder.addView(delDot);

                currentPageNumber++;
            }
        }
    }

    /**
     * Handler function for dot traversal.
     *
     * @param mCurrentPageNumber the current page number.
     * @param requiredLayout     the group containing the page dots.
     * @param context            the context of the activity.
     */
    public static void configureUIPageNumberIndicator(int mCurrentPageNumber, LinearLayout requiredLayout, Context context) {
        ImageView onImage;
        ImageView offImage;

        // Only the current dot and its two neighbours are updated. This assumes the page moved by
        // one step. Dots further away keep whatever state they had.
        if (requiredLayout != null) {
            onImage = requiredLayout.findViewById(mCurrentPageNumber);
            if (onImage != null) {
                onImage.setImageResource(R.drawable.active_dot);
                colorDrawableWithAccentColor(context, onImage.getDrawable());
            }

            offImage = requiredLayout.findViewById(mCurrentPageNumber - 1);
            if (offImage != null) {
                offImage.setImageResource(R.drawable.inactive_dot);
            }

            offImage = requiredLayout.findViewById(mCurrentPageNumber + 1);

            if (offImage != null) {
                offImage.setImageResource(R.drawable.inactive_dot);
            }
        }
    }

    public static int getPixelsForDips(Context mContext, float dipValue) {
        Resources r = mContext.getResources();

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());

        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 1.5 dp at density 1.5 gives 2.25 px, which becomes 2.
        return (int) (px + 0.5f);
    }

    /**
     * Did event occur in view
     *
     * @param event the touch event
     * @param v     the view that was touched
     * @return true if success
     */
    public static boolean wasEventInView(MotionEvent event, View v) {
        // The event coordinates are taken as local to the view, so the rectangle starts at 0,0
        // instead of at the view's position on screen.
        Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Disable buttons by setting text alpha and background alpha to 100 then setting them
     * pressed to false and enabled status to false
     *
     * @param buttons the buttons to disable
     */
    public static void disableButtons(Button... buttons) {
        for (Button button : buttons) {
            if (button == null) {
                continue;
            }

            // Alpha 100 of 255 dims the text and background to about 40 percent. enableButton
            // restores both to 255.
            ColorStateList textColors = button.getTextColors();
            if (textColors != null) {
                button.setTextColor(textColors.withAlpha(100));
            }
            Drawable bkgrd = button.getBackground();
            if (bkgrd != null) {
                bkgrd.setAlpha(100);
            }

            button.setEnabled(false);
            button.setPressed(false);
        }
    }

    /**
     * Disable image buttons by setting their alpha to 100 then setting them
     * pressed to false and enabled status to false
     *
     * @param buttons the buttons to disable
     */
    public static void disableButtons(ImageButton... buttons) {
        for (ImageButton button : buttons) {
            if (button == null) {
                continue;
            }

            // View.setAlpha takes a float from 0 to 1, so values 100 and 255 both mean fully
            // opaque.
            button.setAlpha(100);

            button.setEnabled(false);
            button.setPressed(false);
        }
    }

    /**
     * Enable buttons by setting text alpha and background alpha to 255 then setting them
     * pressed to false and enabled status to true
     *
     * @param buttons the buttons to enable
     */
    static void enableButtons(Button... buttons) {
        for (Button button : buttons) {
            enableButton(button);
        }
    }

    /**
     * Enable a button by setting text alpha to 255; if it is disabled and has a background,
     * also set background alpha to 255, enabled status to true and pressed to false
     *
     * @param button the button to enable
     */
    public static void enableButton(Button button) {
        if (button == null) {
            return;
        }

        ColorStateList textColors = button.getTextColors();
        if (textColors != null) {
            button.setTextColor(textColors.withAlpha(255));
        }

        Drawable background = button.getBackground();
        // The background alpha is restored only for a button that is currently disabled. Text
        // alpha is reset in every case. Enabled buttons are left as they are.
        if (background != null && !button.isEnabled()) {
            background.setAlpha(255);
            button.setEnabled(true);
            button.setPressed(false);
        }
    }

    /**
     * Enable an image button by setting its alpha to 255 then setting it
     * pressed to false and enabled status to true
     *
     * @param button the button to enable
     */
    public static void enableButton(ImageButton button) {
        if (button == null) {
            return;
        }

        button.setAlpha(255);

        button.setEnabled(true);
        button.setPressed(false);
    }

    /**
     * Hide the specified view
     *
     * @param viewToHide the view to hide
     * @param gone       true - view will be gone; false - view will be invisible and keep its space
     */
    @SuppressWarnings("ConstantConditions")
    public static void hideView(View viewToHide, boolean gone) {
        if (viewToHide == null) {
            return;
        }
        if (gone) {
            viewToHide.setVisibility(View.GONE);
            return;
        }
        viewToHide.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the specified view
     *
     * @param viewToShow the view to show
     */
    static void showView(View viewToShow) {
        if (viewToShow == null) {
            return;
        }
        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Set view visibility based on boolean
     * @param view the view whose state is to be changed
     * @param enable true - view will be visible; false - view will be gone
     */
    public static void setVisibility(View view, boolean enable) {
        if (view != null) {
            if (enable) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set background of buttons to specified id
     *
     * @param backgroundId the layout id of new background
     * @param buttons      the list of buttons
     */
    static void setButtonBackground(int backgroundId, Button... buttons) {
        for (Button button : buttons) {
            // Unlike the other helpers, a null button here is not skipped.
            button.setBackgroundResource(backgroundId);
        }
    }

    /**
     * Ensure dialog is safely dismissed without exception.
     * use: instead of mDialog.dismiss()
     *
     * @param dialog DialogInterface which need to be closed
     */
    public static void safelyDismissDialog(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }
        // Dismissing a dialog whose window is already detached throws IllegalArgumentException.
        // That case is logged and ignored, and other exceptions still propagate.
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            AppLog.e(LOGGER_TAG, "Failed to dismiss dialog", e);
        }
    }

    public static AlertDialog makeGenericDialogWindow(Context context, String messageToDisplay) {
        // The empty listener still lets the neutral OK button close the dialog.
        return makeGenericDialogWindow(context, messageToDisplay, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Returns null when the dialog cannot be shown, so callers must check before use.
     */
    public static AlertDialog makeGenericDialogWindow(Context context, String messageToDisplay, OnClickListener okHandler) {
        if (shouldShowDialog(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(messageToDisplay);
            builder.setNeutralButton(R.string.ok_button, okHandler);
            AlertDialog alert = builder.create();
            alert.show();
            return alert;
        }
        return null;
    }

    /**
     * Dialogs need an Activity window, and one that is finishing can no longer host them. An
     * Application or Service context always gives false.
     */
    private static boolean shouldShowDialog(Context context) {
        return (context instanceof Activity) && !((Activity) context).isFinishing();
    }

    /**
     * Make generic yes no dialog window.
     *
     * @param context  the context
     * @param message  the message
     * @param yesClick the yes click
     * @param noClick  the no click
     */
    public static void makeGenericYesNoDialogWindow(Context context, String message, OnClickListener yesClick,
                                                    OnClickListener noClick) {
        makeGenericYesNoDialogWindow(context, message, yesClick, noClick, true);
    }

    /**
     * Make generic yes no dialog window.
     *
     * @param context    the context
     * @param message    the message
     * @param yesClick   the yes click
     * @param noClick    the no click
     * @param cancelable whether the dialog is cancelable or not
     */
    public static void makeGenericYesNoDialogWindow(Context context, String message, OnClickListener yesClick,
                                                    OnClickListener noClick, boolean cancelable) {
        if (shouldShowDialog(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.yes, yesClick);
            builder.setNegativeButton(R.string.no, noClick);
            builder.setCancelable(cancelable);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Make generic yes no dialog window.
     *
     * @param context       the context
     * @param message       the message
     * @param yesHandle     the yes click
     * @param noHandle      the no click
     * @param cancelHandler the cancel listener
     */
    public static void makeGenericYesNoDialogWindow(Context context, String message,
                                                    OnClickListener yesHandle, OnClickListener noHandle,
                                                    OnCancelListener cancelHandler) {
        if (shouldShowDialog(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.yes, yesHandle);
            builder.setNegativeButton(R.string.no, noHandle);
            builder.setOnCancelListener(cancelHandler);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Make generic ok cancel dialog window.
     *
     * @param context  the context
     * @param message  the message
     * @param okClick  the ok click
     * @param noClick  the cancel click
     */
    public static void makeGenericOkCancelDialogWindow(Context context, String message,
                                                    OnClickListener okClick, OnClickListener noClick) {
        if (shouldShowDialog(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok_button, okClick);
            builder.setNegativeButton(R.string.cancel, noClick);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Typical Dialog for showing neutral message, the dialog can be closed after clicking positive button
     *
     * @param context                 the context
     * @param positiveButtonText      the title of the positive button
     * @param onPositiveClickListener the listener to the positive button
     * @param message                 the message
     */
    public static Dialog showAlertDialog(Context context, String positiveButtonText,
                                         final OnClickListener onPositiveClickListener, final String message) {
        return showAlertDialog(context, "", message, positiveButtonText, onPositiveClickListener, null, null);
    }

    /**
     * Typical dialog for showing neural type of message, the dialog can be closed after clicking
     * positive button.
     *
     * @param context                the context
     * @param message                the message to be shown on the dialog body
     * @param positiveBtnTitle       the title of positive button
     * @param onPositiveClickListener the listener for the positive button clicking
     * @param negativeBtnTitle       the title of negative button
     * @param negativeClickListener  the listener for the negative button click
     */
    public static Dialog showAlertDialog(Context context, final CharSequence message,
                                         final CharSequence positiveBtnTitle, final OnClickListener onPositiveClickListener,
                                         final CharSequence negativeBtnTitle, final OnClickListener negativeClickListener) {
        return showAlertDialog(context, "", message, positiveBtnTitle, onPositiveClickListener,
                negativeBtnTitle, negativeClickListener);
    }

    /**
     * Typical dialog for showing neural type of message, the dialog can be closed after clicking
     * positive button.
     *
     * @param context                the context
     * @param title                  the title to be shown on the dialog header
     * @param message                the message to be shown on the dialog body
     * @param positiveBtnTitle       the title of positive button
     * @param onPositiveClickListener the listener for the positive button clicking
     * @param negativeBtnTitle       the title of negative button
     * @param negativeClickListener  the listener for the negative button click
     */
    public static Dialog showAlertDialog(Context context, final CharSequence title, final CharSequence message,
                                         final CharSequence positiveBtnTitle, final OnClickListener onPositiveClickListener,
                                         final CharSequence negativeBtnTitle, final OnClickListener negativeClickListener) {
        // The method returns null without building anything when both title and message are null.
        // An empty title, as the shorter overloads pass, still counts as present.
        if (message == null && title == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (positiveBtnTitle != null) {
            builder.setPositiveButton(positiveBtnTitle, onPositiveClickListener);
        }

        if (negativeBtnTitle != null) {
            builder.setNegativeButton(negativeBtnTitle, negativeClickListener);
        }

        // The builder is filled in before this check, but nothing is created or shown unless the
        // context is a live, non-finishing Activity. Callers must handle a null return.
        if (shouldShowDialog(context)) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    public static AlertDialog showNonDismissibleAlertDialog(Context context, final CharSequence title, final CharSequence message,
                                                            final int positiveBtnTitleResId, final View.OnClickListener onPositiveClickListener,
                                                            final int negativeBtnTitleResId, final OnClickListener negativeClickListener) {
        if (message == null && title == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // A null listener is passed here and the real click listener is attached in the show
        // listener. That replaces AlertDialog's built-in handler, so pressing the positive button
        // does not close the dialog on its own. The caller must dismiss it.
        builder.setPositiveButton(positiveBtnTitleResId, null);
        builder.setNegativeButton(negativeBtnTitleResId, negativeClickListener);

        if (shouldShowDialog(context)) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The button only exists once the dialog is shown, which is why it is looked up from
            // inside the show listener.
            dialog.setOnShowListener(d -> {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(onPositiveClickListener);
            });
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * Typical dialog for showing neural type of message, the dialog can be closed after clicking
     * positive button.
     *
     * @param context                the context
     * @param title                  the title to be shown on the dialog header
     * @param message                the message to be shown on the dialog body
     * @param positiveBtnTitle       the title of positive button
     * @param onPositiveClickListener the listener for the positive button clicking
     * @param negativeBtnTitle       the title of negative button
     * @param negativeClickListener  the listener for the negative button click
     * @param neutralBtnTitle        the title of the neutral button
     * @param neutralClickListener   the listener for the neutral button click
     */
    public static Dialog showAlertDialog(Context context, final CharSequence title, final CharSequence message,
                                         final CharSequence positiveBtnTitle, final OnClickListener onPositiveClickListener,
                                         final CharSequence negativeBtnTitle, final OnClickListener negativeClickListener,
                                         final CharSequence neutralBtnTitle, final OnClickListener neutralClickListener) {
        if (message == null && title == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (positiveBtnTitle != null) {
            builder.setPositiveButton(positiveBtnTitle, onPositiveClickListener);
        }

        if (negativeBtnTitle != null) {
            builder.setNegativeButton(negativeBtnTitle, negativeClickListener);
        }

        if (neutralBtnTitle != null) {
            builder.setNeutralButton(neutralBtnTitle, neutralClickListener);
        }

        if (shouldShowDialog(context)) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    public static boolean shouldSendUsageData() {
        // Dev mode always suppresses usage data, whatever the stored preference says.
        return !ConnectApplication.isDevMode() && ConnectApplication.sendUsageDataEnabled();
    }

    public static void setUsageDataOptOut(Context context, boolean disabled) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = p.edit();
        // The key stores the opposite of the opt-out flag, meaning true when sending is allowed.
        // Analytics and crash reporting are updated right away, not only on the next start.
        ed.putBoolean("com.dradalor.lutronhome.send_usage_data", !disabled);
        ed.apply();

        DradalorAnalytics.setOptedOut(disabled);
        CrashReportingManager.setOptOut(disabled);
    }

    @SuppressWarnings("WeakerAccess")
    public static String daysListString(Context context, List<String> days, boolean longName) {
        String daysString;
        ArrayList<DayOfWeek> daysConvertedToEnumList = new ArrayList<>();

        for (String d : days) {
            daysConvertedToEnumList.add(ScheduleHelper.DayOfWeek.getDay(d));
        }

        // Counts entries, not distinct days, so duplicate input strings can reach 7 or 5 without
        // covering those days. Sorting below uses the enum's declaration order, not the input
        // order.
        if (daysConvertedToEnumList.size() == 7) {
            daysString = context.getString(R.string.everyday);
        } else if (daysConvertedToEnumList.size() == 5
                && !daysConvertedToEnumList.contains(ScheduleHelper.DayOfWeek.SATURDAY)
                && !daysConvertedToEnumList.contains(ScheduleHelper.DayOfWeek.SUNDAY)) {
            daysString = context.getString(R.string.weekdays);
        } else if (daysConvertedToEnumList.size() == 2
                && daysConvertedToEnumList.contains(ScheduleHelper.DayOfWeek.SATURDAY)
                && daysConvertedToEnumList.contains(ScheduleHelper.DayOfWeek.SUNDAY)) {
            daysString = context.getString(R.string.weekends);
        } else {
            // Fallback for any set that is not all seven days, the five weekdays, or exactly
            // Saturday plus Sunday. An empty list gives the "no days" string.
            StringBuilder sb = new StringBuilder("");
            Collections.sort(daysConvertedToEnumList);
            for (DayOfWeek d : daysConvertedToEnumList) {
                sb.append(d.getDisplayString(longName));
                sb.append(",");
                sb.append(" ");
            }
            if (!daysConvertedToEnumList.isEmpty()) {
                daysString = sb.toString();
                // Drops the trailing ", " (two characters). For example "Mon, Tue, " becomes "Mon,
                // Tue". Only reached when the list is non-empty, so the string always has at least
                // those two characters.
                daysString = daysString.substring(0, daysString.length() - 1 - 1);
            } else {
                daysString = context.getString(R.string.no_days_in_schedule);
            }
        }
        return daysString;
    }

    public static void makeDayRepeatPopup(final Context context, final WeeklySchedule weeklySchedule,
                                          OnClickListener onOkayListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_days);

                // The checked-state array comes from the schedule and is handed to the dialog. The
                // "No" answer below clears its entry directly so that it stays in step with the
                // list view.
                final boolean[] selectedDays = weeklySchedule.getSelectedDays();

        builder.setMultiChoiceItems(R.array.daysOfTheWeek, selectedDays, (dialog, which, isChecked) -> {
            if (isChecked) {

                        // For an HVAC schedule, a day already used by another schedule number
                        // needs confirmation before it is added. The return leaves the day out of
                        // this schedule until "Yes" is pressed. If the answer is "No", both the
                        // array and the list row are unchecked again.
                        if (weeklySchedule instanceof HVACSchedule) {
                            for (HVACSchedule schedule : ScheduleEditManager.getInstance().getScheduleMap().values()) {
                                // The schedule being edited may also appear in the map. Comparing
                                // schedule numbers keeps it from conflicting with itself.
                                if (schedule.getScheduleNumber() != ((HVACSchedule) weeklySchedule).getScheduleNumber()) {
                                    if (schedule.getSelectedDays()[which]) {
                                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                                        b.setMessage(context.getString(R.string.schedule_day_in_use,
                                                context.getResources().getStringArray(R.array.daysOfTheWeek)[which]));
                                        b.setNegativeButton(R.string.no, (dialog1, which1) -> {
                                            selectedDays[which] = false;
                                            ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                                        });
                                        b.setPositiveButton(R.string.yes, (dialog12, which12) ->
                                                weeklySchedule.addDay(DAYS_OF_THE_WEEK.values()[which]));
                                        b.create().show();
                                        return;
                                    }
                                }
                            }
                        }

                        weeklySchedule.addDay(DAYS_OF_THE_WEEK.values()[which]);
                    } else {
                        // A weekly event may not lose its last active day. The row is re-checked
                        // and removeDay is skipped, so the count stays at one.
                        if (weeklySchedule instanceof WeeklyTimeClockEvent && ((WeeklyTimeClockEvent) weeklySchedule).getActiveDays().size() == 1) {
                            GUIHelper.makeGenericDialogWindow(context, context.getString(R.string.weekly_event_must_have_at_least_one_day));
                            ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                            return;
                        }
                weeklySchedule.removeDay(DAYS_OF_THE_WEEK.values()[which]);
            }

        });

        builder.setPositiveButton(R.string.ok_button, onOkayListener);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        AlertDialog alert = builder.create();
        //Editing of event day selection is allowed where appropriate.
        boolean editsAllowed = (weeklySchedule instanceof HVACSchedule) ? SystemManager.getInstance().isHVACTweakableEnabled(context) : TimeclockHelper.isCurrentTimeclockTweakingAllowed();

        alert.getListView().setEnabled(editsAllowed);
        alert.getListView().setSelector(android.R.color.transparent);
        alert.show();
    }

    public static void showAlertDialogWithVerticalOptions(Context context, int icon, String errorMessage, String[] options,
                                                          OnClickListener optionsClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(icon);
        builder.setTitle(errorMessage);
        builder.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options),
                optionsClickListener);
        builder.setCancelable(false);

        if (shouldShowDialog(context)) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Shows a dialog with a retry button and a cancel button that dismisses the dialog.
     *
     * @param context      the base context
     * @param title        the title of the dialog
     * @param message      the message shown in the body
     * @param retryClick   the click listener for the retry button
     */
    public static void showRetryCancelDialog(final Context context, final String title, final String message,
                                             final OnClickListener retryClick) {
        showAlertDialog(context, title, message, context.getString(R.string.retry), retryClick, context.getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * This method shows dialog with server not reachable message.
     */
    public static void showServerNotRespondingDialog(final Context context, final OnClickListener retry, final OnClickListener logout) {
        showAlertDialog(context, "", context.getString(R.string.error_msg_server_not_reachable), context.getString(R.string.retry), retry,
                context.getString(R.string.logout), logout);
    }

    /**
     * Shows the given dialog object if not already shown and updates message if dialog supplied, or creates new one otherwise
     * this is a handy function for updating error dialogs listed under one dialog instead of multiple dialogs
     *
     * @param mContext     the context
     * @param errorDialog  the dialog currently being displayed, can be null
     * @param errorMessage the error message to pop up
     * @return pop up dialog (creates new one if errorDialog parameter was null)
     */
    public static AlertDialog showDialogIfNotDisplaying(final Context mContext, AlertDialog errorDialog,
                                                        final int errorMessage) {
        // An existing dialog is reused and only its message is replaced, so repeated errors share
        // one window. A null dialog is created and shown by makeGenericDialogWindow. That call can
        // also return null, which is why the second null check is needed.
        if (errorDialog != null) {
            errorDialog.setMessage(mContext.getString(errorMessage));
        } else {
            errorDialog = GUIHelper.makeGenericDialogWindow(mContext, mContext.getString(errorMessage));
        }

        if (errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.show();
        }

        return errorDialog;
    }

    public static void underLineTextView(TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static GradientDrawable createRadialGradientDrawable(Context context, int radius) {
        GradientDrawable gradient = new GradientDrawable();
        setItemGradient(context, gradient, radius);
        return gradient;
    }

    public static void setItemGradient(Context context, GradientDrawable gradientDrawable, int radius) {
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientRadius(radius);
        gradientDrawable.setColors(
                new int[]{
                        ContextCompat.getColor(context, R.color.divider_gradient_start_color),
                        ContextCompat.getColor(context, R.color.divider_gradient_end_color)
                });
    }

    public static void showKeyboard(final Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard rather than forcing it open, so calling it while the keyboard
        // is already showing may hide it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(final Context context, final View hostView) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(hostView.getWindowToken(), 0);
    }

    private static String createBoldText(String textToToggle) {
        return String.format("<b>%s</b>", textToToggle);
    }

    private static String[] createBoldText(Context context, Integer ... textMapping) {
        List<String> result = new ArrayList<>();
        for (Integer stringResId : textMapping) {
            result.add(createBoldText(context.getString(stringResId)));
        }

        // The result has one bold HTML string per resource id, in the same order. These fill the
        // format specifiers of the non-bold template.
        return result.toArray(new String[textMapping.length]);
    }

    /**
     * This method take in a mix of non bolded strings followed by resource ids of text to be bolded. The last parameter should be an array of integers which hold
     * resource ids.
     *
     * @param context             the context in which to get the string resource
     * @param nonBoldTextResId    the resource representing the non bolded string
     * @param shouldBoldTextResId an array list of ids for strings which should be bolded
     * @return a spanned object which has some bolded texts
     */
    public static Spanned getBoldText(Context context, int nonBoldTextResId, Integer... shouldBoldTextResId) {
        String description;
        description = context.getString(nonBoldTextResId);
        // The template must have as many format specifiers as there are ids, or String.format
        // throws. Newlines become <br /> because Html.fromHtml collapses plain line breaks.
        description = String.format(description, (Object[]) createBoldText(context, shouldBoldTextResId));
        description = description.replace("\n", "<br />");
        return Html.fromHtml(description);
    }

    /**
     * Set the text size in pixels for the given TextView given a dimen
     *   @param context the application's context
     * @param textView The TextView whose size to change
     * @param dimen the text size dimension to load from resources
     */
    public static void setTextSize(Context context, TextView textView, int dimen) {
        // The pixel size is applied as PX so that the resource value is not scaled a second time.
        float textSize = context.getResources().getDimensionPixelSize(dimen);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Load the font corresponding to the given variant from assets.
     *  @param context The application's context
     * @param fontVariantEnum The variant to load. Cannot be null
     */
    public static Typeface getThemeFont(Context context, final FontVariantEnum fontVariantEnum) {
        // The enum constant's name is appended directly to the asset file name, so every
        // FontVariantEnum name must match an .otf file under fonts/. A null variant throws.
        String fontPath = "fonts/NiveauGrotesk" + fontVariantEnum.name() + ".otf";

        AssetManager assetManager = context.getAssets();
        return Typeface.createFromAsset(assetManager, fontPath);
    }

    /**
     * Replace the given static Typeface field with the font of the given variant. This is a helper function meant
     * to set defaults for apps that use a common font variant across their entire application
     *
     * @param context The application's context
     * @param staticTypefaceFieldName The static field name to set
     * @param fontVariantEnum The variant to set
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, final FontVariantEnum fontVariantEnum) {
        try {
            // This overwrites a static field of the platform Typeface class by reflection. A
            // missing or inaccessible field name is only printed, and the previous font stays in
            // place.
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, getThemeFont(context, fontVariantEnum));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colorizes a given drawable with the accent color of the given context if it is an activity.
     *
     * @param context   The activity to use as a context
     * @param drawable  The drawable to colorize
     */
    public static void colorDrawableWithAccentColor(Context context, Drawable drawable) {
        // Only an Activity context carries the theme attribute that is read here. For any other
        // context the drawable is left uncoloured.
        if (context instanceof Activity) {
            ViewUtils.multiplyWithColor(drawable, ViewUtils.getColorFromAttributes((Activity) context, R.attr.colorAccent));
        }
    }

    /**
     * Helper to return the drawable to use on the expand/collapse icon for expanded or collapsed state
     *
     * @param activity  The activity to use as a context
     * @param collapsed Whether the chevron should show the collapsed state
     * @return Expanded or collapsed chevron icon based on the collapsed state
     */
    public static Drawable getExpandCollapseChevrons(Activity activity, boolean collapsed) {
        return ContextCompat.getDrawable(activity, collapsed ? R.drawable.ic_collapsed :R.drawable.ic_expanded);
    }
}
