package com.dradalor.uicomponents.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.helper.EditTextHelper;
import com.dradalor.uicomponents.views.ExpandableView;
import com.dradalor.uicomponents.views.ImageTextButton;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class ViewUtils {
    public static final int SINGLE_CHOICE_MODE = 1;
    public static final int MULTIPLE_CHOICE_MODE = 2;
    public static final int SINGLE_CHOICE_MODE_WITH_UNSELECT = 3;
    private static final int BADGE_ICON_STROKE_WIDTH = 3;

    public static int getPx(Context c, int dp) {
        Resources r = c.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static int getPixelSizeFromAttr(Context c, @AttrRes int attrResId) {
        int res = 0;
        int attrArray[] = new int[] {attrResId};
        TypedArray array = c.obtainStyledAttributes(attrArray);
        res = array.getDimensionPixelSize(0, 0);
        array.recycle();
        return res;
    }

    public static int getStatusBarHeight(Context c) {
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        int size = 0;
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            size = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return size;
    }

    public static int getColor(Context c, @ColorRes int resourceId) throws Resources.NotFoundException {
        return ContextCompat.getColor(c, resourceId);
    }

    /**
     * Get the given color defined in attributes.xml for the current theme
     *
     * @param context - The activity context
     * @param attrColor - Attribute color to find
     * @return - The color return (or 0xFF0000FF for failure)
     */
    public static int getColorFromAttributes(@NonNull Activity context, @AttrRes int attrColor) {
        int[] attrs = new int[]{ attrColor };
        TypedValue outValue = new TypedValue();
        // outValue is new, so outValue.data is 0 and the attributes come from the context's theme
        // alone.
        TypedArray ta = context.obtainStyledAttributes(outValue.data, attrs);
        // Opaque blue is returned when the attribute is missing or not a color, making the failure
        // visible on screen.
        int fallBack = 0xFF0000FF;
        int colorPrimaryDark = ta.getColor(0, fallBack);
        ta.recycle();
        return colorPrimaryDark;
    }

    /**
     * Get the given dimension defined in attributes.xml for the current theme
     *
     * @param context - The activity context
     * @param attrDimension - Attribute dimension to find
     * @return - The dimension return (or the extra_small dimension for failure)
     */
    public static int getDimenFromAttributes(@NonNull Activity context, @AttrRes int attrDimension) {
        int[] attrs = new int[]{ attrDimension };
        // The fallback is resolved up front even when the attribute exists.
        int fallBack = context.getResources().getDimensionPixelSize(R.dimen.extra_small);
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int textSize = ta.getDimensionPixelSize(0, fallBack);
        ta.recycle();
        return textSize;
    }

    /**
     * Get the given drawable from the theme Drawable attributes defined for this theme.
     * For Drawable selectors, this gets the right image or drawable associated with the state (normal/pressed...)
     *
     * @param context - The activity context
     * @param attrDrawable - The attribute Id of the drawable to be retrieved
     * @return - The Drawable or null if not found
     */
    public static Drawable getDrawableFromAttributes(@NonNull Activity context, @AttrRes int attrDrawable) {
        int[] attrs = new int[]{ attrDrawable };
        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable selector = ta.getDrawable(0);
        ta.recycle();
        return selector;
    }

    /**
     * Fill all not colored pixels of a Drawable with a given color.
     *
     * @param d - The drawable
     * @param color - Source Color
     * @return - The Drawable
     */
    public static Drawable sourceOutWithColor(@NonNull Drawable d, @ColorInt int color) {
        // Mutating first keeps the color filter off the constant state shared by other drawables
        // loaded from the same resource. The returned drawable is the same instance as the
        // argument.
        Drawable newDrawable = d.mutate();
        //noinspection deprecation
        newDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OUT));
        return newDrawable;
    }

    /**
     * Replace all colored pixels of a Drawable with a given color.
     * Alpha channel is used for saturation
     *
     * @param d - The Drawable
     * @param color - Source Color
     * @return - The Drawable
     */
    public static Drawable sourceInWithColor(@NonNull Drawable d, @ColorInt int color) {
        Drawable newDrawable = d.mutate();
        //noinspection deprecation
        newDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return newDrawable;
    }

    /**
     * Multiply a given color to all colored pixels of a Drawable.
     * Fill color for GradientDrawables.
     *
     * @param d - The Drawable
     * @param color - Source Color
     * @return - The Drawable
     */
    public static Drawable multiplyWithColor(@NonNull Drawable d, @ColorInt int color) {
        Drawable newDrawable = d.mutate();
        // Shape drawables are filled with the color directly instead of being multiplied, because
        // a multiply over an uncolored shape would not show the color.
        if(newDrawable instanceof GradientDrawable) { //Dynamically change color of shape drawable
            ((GradientDrawable) newDrawable).setColor(color);
        } else {
            //noinspection deprecation
            newDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }

        return newDrawable;
    }

    /**
     * Utility method to help get a Selector drawable for Buttons for example.
     *
     * @param pressImage - the drawable in pressed state
     * @param unpressedImage - the drawable in regular state
     * @return - The new drawable selector
     */
    public static Drawable getSelector(@NonNull Drawable pressImage, @NonNull Drawable unpressedImage) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching state set, so the pressed entry must come
        // before the enabled one or it would never be chosen.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressImage);
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, unpressedImage);
        // The empty state set is the catch-all for disabled buttons, which match neither entry
        // above.
        stateListDrawable.addState(new int[] {}, unpressedImage);
        return stateListDrawable;
    }

    /**
     * Utility method to help get a Selector drawable for checkable/selectable elements like Buttons, ImageViews...
     *
     * @param selectedImage - the drawable in selected state
     * @param unselectedImage - the drawable in regular (unselected) state
     * @return - Selector
     */
    public static StateListDrawable getCheckableSelectableSelector(@NonNull Drawable selectedImage, @NonNull Drawable unselectedImage)
    {
        StateListDrawable drawable = new StateListDrawable();
        // Either checked or selected shows the selected image; the empty set must stay last as the
        // fallback.
        drawable.addState(new int[] {android.R.attr.state_checked}, selectedImage);
        drawable.addState(new int[] {android.R.attr.state_selected}, selectedImage);
        drawable.addState(new int[] {}, unselectedImage);
        return drawable;
    }

    /**
     * Set up an edit text as a single line name field and apply the name filters.
     * @param editText {@link EditText}
     * @param maxLength {@link Integer} max length of string.
     */
    public static void setVoiceControllableFilters(@NonNull EditText editText, int maxLength) {
        editText.setLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                | InputType.TYPE_TEXT_VARIATION_FILTER);
        editText.setFilters(new EditTextHelper().getHomeKitNameFilters(maxLength));
    }

    /**
     * Shortcut method to set the background and text color state list of a button
     *
     * @param button The button to modify
     * @param activeColor The text color for the active/default state
     * @param inActiveColor The text color for the pressed state
     */
    public static void setSelector(@NonNull Button button, @ColorInt int activeColor, @ColorInt int inActiveColor) {
        setSelector(button, activeColor, inActiveColor, new ColorDrawable(activeColor), new ColorDrawable(inActiveColor));
    }

    public static void setSelector(final @NonNull Button button, @ColorInt int activeColor, @ColorInt int inActiveColor,
                                    final @NonNull Drawable activeColorDrawable, final @NonNull Drawable inactiveColorDrawable) {
        // Colors pair with state sets by index: pressed uses inActiveColor, every other state
        // activeColor.
        ColorStateList colorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
                new int[] {} }, new int[] { inActiveColor, activeColor});

        // The active drawable is shown while pressed and the inactive one otherwise, the opposite
        // of the text colors above.
        button.setBackground(ViewUtils.getSelector(activeColorDrawable, inactiveColorDrawable));
        button.setTextColor(colorStateList);
    }

    /**
     * Similar to the implementation of {@see View#requestChildRectangleOnScreen}, but get the offset
     * needed to track Y from a child view relative to a specific top child.
     *
     * @param scroll The ScrollView -- Or must be capable of scrolling
     * @param contentHeight The total height of the scrollable content
     * @param child The child the view we're trying to scroll
     * @return An offset from the current scrollY, 0 if no scroll is necessary,
     *         or -1 if the view can't be scrolled far enough
     */
    public static int getScrollOffsetY(@NonNull ViewGroup scroll, int contentHeight, @NonNull View child) {
        final int offset = child.getTop() - scroll.getScrollY();
        final int height = child.getHeight();

        if(offset != 0) {
            // get our scroll position
            final Rect rect = new Rect();
            scroll.getGlobalVisibleRect(rect);
            final int calculatedTop = rect.top + offset;
            final int visibleSpace = rect.bottom - calculatedTop;

            // check if view is fully visible, if not then let's scroll to it
            if(visibleSpace < height) {
                int delta = offset;

                // when the whole child fits in the visible area, only scroll its hidden part
                if ((rect.bottom - rect.top) >= height) {
                    // Example: visible height 800, child height 200, only 120 px shown below its
                    // top, so delta is 200 - 120 = 80 and the view scrolls just enough to reveal
                    // the last 80 px.
                    delta = height - visibleSpace;
                }

                // When the content is no taller than the view there is no scroll range to clamp
                // against, so the raw delta is returned as is.
                if(scroll.getHeight() == contentHeight) {
                    return delta;
                }

                // adjust our current scroll point
                final int visibleHeight = scroll.getHeight() - scroll.getPaddingBottom() - scroll.getPaddingTop();
                // Clamped at 0 so content shorter than the padded viewport yields no scroll range
                // rather than a negative one.
                final int maxScrollHeight = Math.max(0, contentHeight - visibleHeight);
                final int scrollY = scroll.getScrollY();

                // we're already at the top of the screen, so just return the calculated offset
                if (scrollY == 0 && delta > 0) {
                    return delta;
                }

                // The target is clamped into [0, maxScrollHeight]; if clamping cuts the movement
                // below delta, the child cannot be fully revealed and -1 is returned.
                int calculatedY = scrollY + delta;
                calculatedY = Math.min(calculatedY, maxScrollHeight);
                calculatedY = Math.max(0, calculatedY);

                // check if we can scroll far enough
                if (calculatedY - scrollY >= delta) {
                    return delta;
                }

                // able to scroll but won't get the view all the way on the visible screen
                return -1;
            }
        }
        return 0;
    }

    /**
     * Multiply a given theme color attribute to all colored pixels of a Drawable.
     * Calls {@link #multiplyWithColor(Drawable, int)} after fetching the colorAttribute of a view.
     *
     * @param activity - The activity that has the color attribute
     * @param drawable - The Drawable
     * @param attrColor - Attribute color to use
     * @return - The Drawable
     */
    public static Drawable multiplyWithColorAttribute(@NonNull Activity activity, @NonNull Drawable drawable, @AttrRes int attrColor) {
        return multiplyWithColor(drawable, getColorFromAttributes(activity, attrColor));
    }

    /**
     * Add new link to an existing text view other than the one that already exist in textview's text field.
     */
    public static void addLink(TextView textView, String patternToMatch, final String link) {
        Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, String url) {
                return link;
            }
        };
        // The text is quoted, so regex characters in it match literally, and case is ignored.
        Pattern pattern = Pattern.compile(Pattern.quote(patternToMatch), Pattern.CASE_INSENSITIVE);
        // Every match links to the same fixed link, whatever text it matched.
        Linkify.addLinks(textView, pattern, null, null, mTransform);
    }

    /**
     * Modifies a view so it can be disabled properly, modifies alpha during the call
     */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1 : (float) 0.5);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Halving first guarantees the decoded size stays at or above the request. Example:
            // 4000x3000 with a 1000x750 request gives 4, decoding to 1000x750.
            final int halfHeight = height/2;
            final int halfWidth = width/2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight/inSampleSize) >= reqHeight && (halfWidth/inSampleSize) >= reqWidth) {
                // Only powers of two are produced, so the decoded bitmap is never smaller than
                // reqWidth x reqHeight in both dimensions, though it may be larger.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels, so the file is read twice.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static void configureImageButtonWithIconInCircle(final Context context, final ImageButton imageButton, final int iconResId) {
        Drawable inactiveImage;
        // An id of 0 means no icon; the image drawable is left untouched and only the circle
        // background is set.
        if (iconResId != 0) {
            inactiveImage = setDrawableActive(context, ContextCompat.getDrawable(context, iconResId), false);
            // The icon is loaded twice so the active and inactive tints mutate separate drawables
            // instead of one tinting the other.
            imageButton.setImageDrawable(ViewUtils.getSelector(setDrawableActive(context, ContextCompat.getDrawable(context, iconResId), true), inactiveImage));
        }

        inactiveImage = ViewUtils.getCircleBackground(context, false);
        imageButton.setBackground(ViewUtils.getSelector(getCircleBackground(context, true), inactiveImage));
    }

    public static void configureImageViewWithIconInCircle(final Context context, final ImageView imageView, final int iconResId) {
        Drawable inactiveImage;
        if (iconResId != 0) {
            inactiveImage = setDrawableActive(context, ContextCompat.getDrawable(context, iconResId), false);
            imageView.setImageDrawable(ViewUtils.getCheckableSelectableSelector(setDrawableActive(context, ContextCompat.getDrawable(context, iconResId), true), inactiveImage));
        }

        inactiveImage = ViewUtils.getCircleBackground(context, false);
        imageView.setBackground(ViewUtils.getCheckableSelectableSelector(getCircleBackground(context, true), inactiveImage));
    }

    /**
     * Configure ImageButton to show a circle background only without icon
     *
     * @param imageButton
     * @see #configureImageButtonWithIconInCircle(Context, ImageButton, int)
     */
    public static void configureImageButtonCircle(final Context context, final ImageButton imageButton) {
        configureImageButtonWithIconInCircle(context, imageButton, 0);
    }

    public static void configureImageTextButtonWithText(final ImageTextButton imageTextButton, final String text, final int activeColor, final int inactiveColor) {
        ColorStateList colorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
                new int[] { } }, new int[] { activeColor, inactiveColor });
        imageTextButton.setText(text);
        imageTextButton.setTextColor(colorStateList);
    }

    public static void configureImageTextButtonWithImage(final Context context, final ImageTextButton imageTextButton, final int iconResId, final int activeColorResId, final int inactiveColorResId) {
        // The color arguments are passed straight to the filter as color ints, not resolved as
        // resource ids.
        Drawable activeImage = sourceInWithColor(Objects.requireNonNull(ContextCompat.getDrawable(context, iconResId)), activeColorResId);
        Drawable inactiveImage = sourceInWithColor(Objects.requireNonNull(ContextCompat.getDrawable(context, iconResId)), inactiveColorResId);

        imageTextButton.setIcon(ViewUtils.getSelector(activeImage, inactiveImage));
    }

    private static void configureImageViewWithIcon(final Context context, final ImageView imageView, final int activeIconResId, final int inactiveIconResId) {
        Drawable inactiveImage = setDrawableActive(context, ContextCompat.getDrawable(context, inactiveIconResId), false);
        imageView.setImageDrawable(ViewUtils.getCheckableSelectableSelector(setDrawableActive(context, ContextCompat.getDrawable(context, activeIconResId), true), inactiveImage));
    }

    public static void configureImageViewWithIconInCircle(final Context context, final ImageView imageView, final int activeIconResId, final int inactiveIconResId) {
        configureImageViewWithIcon(context, imageView, activeIconResId, inactiveIconResId);
        Drawable inactiveImage = ViewUtils.getCircleBackground(context, false);
        imageView.setBackground(ViewUtils.getCheckableSelectableSelector(getCircleBackground(context, true), inactiveImage));
    }

    public static Drawable getCircleBackground(final Context context, final boolean isActive) {
        int drawableId = isActive ? R.drawable.rounded_active_background : R.drawable.rounded_inactive_background;
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static Drawable getBadgeIconCircleBackground(final Context context, final int backgroundColor, final int borderColor) {
        GradientDrawable badgeIconCircleBackgroundDrawable = new GradientDrawable();
        badgeIconCircleBackgroundDrawable.setShape(GradientDrawable.OVAL);
        // BADGE_ICON_STROKE_WIDTH is in raw pixels, not density-scaled. The color arguments here
        // are resource ids.
        badgeIconCircleBackgroundDrawable.setStroke(BADGE_ICON_STROKE_WIDTH, context.getResources().getColor(borderColor));
        badgeIconCircleBackgroundDrawable.setColor(context.getResources().getColor(backgroundColor));
        return badgeIconCircleBackgroundDrawable;
    }

    /**
     * Use default resourceId attr for border
     * @param context
     * @param backgroundColor
     * @return
     */
    public static Drawable getBadgeIconCircleBackground(final Context context, final int backgroundColor) {

        TypedValue borderColor = new TypedValue();
        // If the attribute is missing or holds an inline color, resourceId stays 0 and the color
        // lookup below throws.
        context.getTheme().resolveAttribute(R.attr.dradalorBackground, borderColor, true);
        return getBadgeIconCircleBackground(context, backgroundColor, borderColor.resourceId);
    }

    /**
     * Use default resourceId attr for border and backgroundColor
     * @param context
     * @return
     */
    public static Drawable getBadgeIconCircleBackground(final Context context) {

        TypedValue backgroundColorAttr = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, backgroundColorAttr, true);
        return getBadgeIconCircleBackground(context, backgroundColorAttr.resourceId);
    }

    /**
     * Update the given Drawable image to be active or inactive
     *
     * @param image {@link Drawable}
     * @param isActive
     * @return Drawble
     */
    public static Drawable setDrawableActive(final Context context, final Drawable image, final boolean isActive) {
        if (image != null) {
            // The active state tints the icon white; the inactive one uses the resource color. A
            // null image yields null.
            int colorId = isActive ? android.R.color.white : R.color.inactive_icon_image_color;
            return ViewUtils.sourceInWithColor(image, ContextCompat.getColor(context, colorId));
        }

        return null;
    }

    /**
     * Convert drawable to bitmap
     * @param drawable
     * @return
     */
    public static Bitmap convertDrawableToBitmap(final Drawable drawable) {
        // A bitmap drawable's own bitmap is returned, not a copy, so changes to it affect the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap output;
        // Drawables with no intrinsic size, such as plain colors, are rendered into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            output = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        // This overwrites the drawable's bounds, which affects any view that still displays it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return output;
    }

    public static Path getRoundedRect(float left, float top, float right, float bottom, float rx, float ry) {
        // width and height are the straight edges between the corners; a radius over half a side
        // makes them negative and the path folds back on itself.
        float width = right - left - 2 * rx;
        float height = bottom - top - 2 * ry;
        Path path = new Path();
        // Drawn counter-clockwise from the right edge just below the top-right corner, with
        // relative moves after this point.
        path.moveTo(right, top + ry);
        path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        path.rLineTo(-width, 0);
        path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        path.rLineTo(0, height);
        path.rQuadTo(0, ry, rx, ry); //bottom-left corner
        path.rLineTo(width, 0);
        path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        path.rLineTo(0, -height);
        path.close();//Given close, last lineto can be removed.

        return path;
    }

    public static Drawable setDrawableSelector(Context context, int drawableId, int defaultColorId, int pressedColorId) {
        Drawable pressed = sourceInWithColor(Objects.requireNonNull(ContextCompat.getDrawable(context, drawableId)), pressedColorId);
        Drawable defaultImage = sourceInWithColor(Objects.requireNonNull(ContextCompat.getDrawable(context, drawableId)), defaultColorId);

        return getSelector(pressed, defaultImage);
    }

    public static ShapeDrawable getCircleDrawable(int size, int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicHeight(size);
        circle.setIntrinsicWidth(size);
        circle.getPaint().setColor(color);

        return circle;
    }

    public static int getScrollOffsetY(final ViewGroup scrollableView, final View child ) {

        Rect lineTopRect = new Rect();
        Rect scrollableViewChildRect = new Rect();

        child.getHitRect(lineTopRect);
        int offset = lineTopRect.bottom;

        ViewGroup v = (ViewGroup) child.getParent();
        // Hit rects are relative to each parent, so the top of every intermediate ancestor is
        // added until the scrollable view's direct child is reached. The loop matches by view id,
        // so an id shared with another ancestor stops it early. Reaching the root makes getParent
        // non-ViewGroup and the cast fails.
        while (v != null && ((ViewGroup) v.getParent()).getId() != scrollableView.getId()) {
            Rect rect = new Rect();
            v.getHitRect(rect);
            offset += rect.top;
            v = (ViewGroup) v.getParent();
        }

        scrollableView.getDrawingRect(scrollableViewChildRect);
        // Positive delta is how far the child's bottom lies below the visible drawing rect; a
        // child already visible returns -1 rather than 0.
        int delta = offset - scrollableViewChildRect.bottom;

        if (delta <= 0) {
            return -1;
        }

        return delta;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics( displayMetrics );
        return displayMetrics;
    }

    public static SpannableString createTextFollowedByLinkText(String mainText, String linkText, int color, boolean isBolded) {
        SpannableStringBuilder span = new SpannableStringBuilder(mainText);
        int mainTextLength = mainText.length();
        span.append(linkText);

        int challStartIndex = mainTextLength;
        int challStopIndex = mainTextLength + linkText.length();
        if(isBolded) {
            // Inclusive flags extend the style to text later inserted at either end of the link.
            span.setSpan(new StyleSpan(Typeface.BOLD), challStartIndex, challStopIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // -1 means no color; it also equals opaque white, so white cannot be applied through this
        // argument.
        if (color != -1) {
            span.setSpan(new ForegroundColorSpan(color),challStartIndex, challStopIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return SpannableString.valueOf(span);
    }

    /**
     * To check if a phone's camera has notch and if android version supports notch display.
     * @param activity
     * @return {@link boolean}
     */
    public static boolean hasSupportNotch(Activity activity) {
        // The display cutout API exists only on API 28 and later. Insets are null until the decor
        // view is attached, and that reads as no notch.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            return windowInsets != null && windowInsets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * To handle single expand when user taps on any of the headers.
     * @param tappedExpandableView {@link ExpandableView}
     * @param expandableViews {@link List<ExpandableView>}
     */

    public static void handleSingleExpandOnly(ExpandableView tappedExpandableView, List<ExpandableView> expandableViews){
        // Only an expand closes the others; collapsing the tapped view leaves the rest as they
        // are.
        if (tappedExpandableView.isExpanded()) {
            for (ExpandableView expandableView: expandableViews) {
                if (expandableView != tappedExpandableView) {
                    expandableView.collapseGroup();
                }
            }
        }
    }
    /**
     * AddItem the ItemDecorations list to RecyclerView.
     * @param recyclerView {@link RecyclerView}
     * @param itemDecorationList {@link List<RecyclerView.ItemDecoration>}
     */
    public static void AddItemDecorations(RecyclerView recyclerView, List<RecyclerView.ItemDecoration> itemDecorationList) {
        for (RecyclerView.ItemDecoration itemDecoration : itemDecorationList) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }
    /**
     * RemoveAllItemDecorations the ItemDecorations list.
     * @param recyclerView {@link RecyclerView}
     */
    public static void RemoveAllItemDecorations(RecyclerView recyclerView) {
        int itemDecorationCount = recyclerView.getItemDecorationCount();
        // remove from the end so the remaining indices stay valid
        for (int index = itemDecorationCount - 1; index >= 0; index--) {
            recyclerView.removeItemDecorationAt(index);
        }
    }
}
