/*
 * Builds a small theme preview. The constructor inflates the layout, draws a bordered frame, fills
 * two sample temperature labels and six tinted device icons, and on tablets re-anchors the
 * background image to the icon panel. The background is then loaded from the default system's
 * image after a post, with a bundled image as fallback. setHorizontal switches between the
 * horizontal arrangement (icon panel plus horizontal icons) and the vertical icons. The
 * constructor and configurePreviewIcons cast the context to Activity to read theme attributes, so
 * the view must be created with an Activity context.
 */
package com.dradalor.lutronconnect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * Custom View to show a preview for device theme in Theme selection.
 */

public class DeviceThemePreviewView extends ConstraintLayout {

    private static final String LOGGER_TAG = DeviceThemePreviewView.class.getSimpleName();
    /**
     * Fixed sample reading written into both the horizontal and the vertical temperature label.
     */
    private static final String THERMOSTAT_SAMPLE_TEMP = "72°";

    /**
     * These four views are looked up once in the constructor, and setHorizontal and
     * refreshBackgroundImage use them without null checks, so the inflated layout must contain all
     * four ids.
     */
    private ImageView mBackgroundImage;
    private View mVerticalIcons;
    private View mHorizontalIcons;
    private View mIconPanel;

    public DeviceThemePreviewView(Context context) {
        this(context, null);
    }

    public DeviceThemePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceThemePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this with attachToRoot true makes the inflated views children of this layout,
        // which the findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.device_theme_preview_view, this, true);

        // An inset equal to the divider width keeps the children inside the stroked rectangle that
        // is set as the background on the next line.
        final int padding = getResources().getDimensionPixelOffset(R.dimen.divider_width);
        setPadding(padding, padding, padding, padding);
        setBackground(ContextCompat.getDrawable(context, R.drawable.rect_stroke_background));

        mBackgroundImage = findViewById(R.id.device_preview_theme_background);
        mVerticalIcons = findViewById(R.id.device_theme_preview_vertical_icons);
        mHorizontalIcons = findViewById(R.id.device_theme_preview_horizontal_icons);
        mIconPanel = findViewById(R.id.preview_panel);

        TextView tempText = findViewById(R.id.temp_text_view_horizontal);
        tempText.setText(THERMOSTAT_SAMPLE_TEMP);
        // Both labels get the same theme font, so the sample reads the same in either orientation.
        tempText.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.ExtraLightSmallCaps));
        tempText = findViewById(R.id.temp_text_view_vertical);
        tempText.setText(THERMOSTAT_SAMPLE_TEMP);
        tempText.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.ExtraLightSmallCaps));

        configurePreviewIcons(context);

        // The Activity cast throws ClassCastException if the view was created with a non-Activity
        // context.
        mIconPanel.setBackgroundColor(ViewUtils.getColorFromAttributes((Activity) context, R.attr.dradalorBackground));

        // on tablets, align the bottom of the background image with the preview panel
        if (ConnectApplication.isTablet()) {
            // Cloning copies the constraints already inflated from XML, so applyTo changes only
            // the bottom anchor of the background image and keeps every other constraint.
            ConstraintSet set = new ConstraintSet();
            set.clone(this);
            set.clear(R.id.device_preview_theme_background, ConstraintSet.BOTTOM);
            set.connect(R.id.device_preview_theme_background, ConstraintSet.BOTTOM, R.id.preview_panel, ConstraintSet.BOTTOM);
            set.applyTo(this);
        }

        // Called last, so the icons and constraints are in place before the image is requested.
        refreshBackgroundImage();
    }

    // Hard-coded sample icons; the circle background is tinted with the primary color
    private void configurePreviewIcons(Context context) {
        // Theme colors come from the Activity's attributes: the primary color tints the circle,
        // and white tints every glyph.
        int primaryColor = ViewUtils.getColorFromAttributes((Activity) getContext(), R.attr.colorPrimary);
        int colorWhite = ContextCompat.getColor(context, R.color.text_color_white);

        ImageView[] previewIcons = {
                findViewById(R.id.device_theme_preview_icon1), // Chandelier
                findViewById(R.id.device_theme_preview_icon2), // Down Light
                findViewById(R.id.device_theme_preview_icon3), // Pendant
                findViewById(R.id.device_theme_preview_icon4), // Floor Lamp
                findViewById(R.id.device_theme_preview_icon5), // Down Light
                findViewById(R.id.device_theme_preview_icon6), // Table Lamp
        };

        // One tinted circle drawable is set as the background of all six icons, and the second and
        // fifth slots also share the same down-light drawable.
        Drawable iconBG = ViewUtils.multiplyWithColor(ContextCompat.getDrawable(context, R.drawable.white_circle), primaryColor);
        Drawable iconChandelier = ViewUtils.sourceInWithColor(ContextCompat.getDrawable(context, R.drawable.device_icon_chandelier), colorWhite);
        Drawable iconDownLight = ViewUtils.sourceInWithColor(ContextCompat.getDrawable(context, R.drawable.device_icon_downlight), colorWhite);
        Drawable iconPendant = ViewUtils.sourceInWithColor(ContextCompat.getDrawable(context, R.drawable.device_icon_pendant), colorWhite);
        Drawable iconTableLamp = ViewUtils.sourceInWithColor(ContextCompat.getDrawable(context, R.drawable.device_icon_2tablelamp), colorWhite);
        Drawable iconFloorLamp = ViewUtils.sourceInWithColor(ContextCompat.getDrawable(context, R.drawable.device_icon_floorlampdown), colorWhite);

        // Array order follows the layout ids icon1 to icon6, so index 3 holds the floor lamp and
        // index 5 the table lamp.
        previewIcons[0].setBackground(iconBG);
        previewIcons[0].setImageDrawable(iconChandelier);
        previewIcons[1].setBackground(iconBG);
        previewIcons[1].setImageDrawable(iconDownLight);
        previewIcons[2].setBackground(iconBG);
        previewIcons[2].setImageDrawable(iconPendant);
        previewIcons[3].setBackground(iconBG);
        previewIcons[3].setImageDrawable(iconFloorLamp);
        previewIcons[4].setBackground(iconBG);
        previewIcons[4].setImageDrawable(iconDownLight);
        previewIcons[5].setBackground(iconBG);
        previewIcons[5].setImageDrawable(iconTableLamp);
    }

    /**
     * Public so the image can be reloaded after construction as well as from the constructor.
     */
    public void refreshBackgroundImage() {
        // Posting runs the body later from the UI thread's queue instead of during construction,
        // when the image view has not been laid out and its width and height would both be 0;
        // those sizes are passed to getSystemImage.
        post(new Runnable() {
            @Override
            public void run() {

                try {
                    ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();

                    GeneralHelper.getSystemImage(getContext(), system, mBackgroundImage.getWidth(), mBackgroundImage.getHeight(),
                            image -> {
                                if (image != null) {
                                    mBackgroundImage.setImageBitmap(image);
                                    // The home_image_alpha dimen is read as a float through
                                    // TypedValue. When no image comes back, the bundled home
                                    // background is shown and the alpha is reset to 1, so a lower
                                    // alpha from an earlier load does not linger.
                                    TypedValue typedValue = new TypedValue();
                                    getResources().getValue(R.dimen.home_image_alpha, typedValue, true);
                                    mBackgroundImage.setAlpha(typedValue.getFloat());
                                } else {
                                    mBackgroundImage.setImageResource(R.drawable.connect_home_background);
                                    mBackgroundImage.setAlpha(1f);
                                }
                            });
                } catch (SystemNotLoadedException e) {
                    // no default system loaded; the background image is left unchanged
                }
            }
        });
    }

    /**
     * For true, the panel and horizontal icons are shown and the vertical icons are GONE; for
     * false, the reverse. GONE also removes the panel from the layout, not just from view.
     */
    public void setHorizontal(boolean isHorizontal) {
        if (isHorizontal) {
            mIconPanel.setVisibility(View.VISIBLE);
            mHorizontalIcons.setVisibility(View.VISIBLE);
            mVerticalIcons.setVisibility(View.GONE);
        } else {
            mIconPanel.setVisibility(View.GONE);
            mHorizontalIcons.setVisibility(View.GONE);
            mVerticalIcons.setVisibility(View.VISIBLE);
        }
    }
}
