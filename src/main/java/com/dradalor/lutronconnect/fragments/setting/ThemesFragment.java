/*
 * Builds the theme settings screen for the default home system: once the view exists it loads that
 * system and, only if one is available, wires pickers for status orientation, background photo,
 * light or dark panel color and accent color. Orientation, panel and accent pickers write straight
 * into the shared mHome model and set mSettingChangeMade, and onPause then saves the system
 * settings once through SystemManager. Panel and accent choices restart the host activity, so the
 * current scroll offset is first stored as an intent extra, and initUI restores it after the
 * restart and removes it. Photo changes are saved at once through the photo listener instead of
 * waiting for onPause.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.enums.AnalyticsStateEnum;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.OnPhotoSelectedListener;
import com.dradalor.lutronconnect.manager.DashboardPhotoManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.widget.DeviceThemePreviewView;
import com.dradalor.uicomponents.adaptors.ThemeAccentColorRecyclerViewAdapter;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.viewmodels.CommonCheckableViewModel;
import com.dradalor.uicomponents.views.CustomCheckableView;

import java.util.ArrayList;
import java.util.List;

public class ThemesFragment extends BaseDradalorFragment {

    private static final String TAG = ThemesFragment.class.getSimpleName();
    /**
     * Intent extra key that carries the scroll offset across an activity restart;
     * reloadForThemeChange writes it and initUI reads and removes it.
     */
    private static final String EXTRA_SCROLL_Y_POSITION = "EXTRA_SCROLL_Y_POSITION";
    /**
     * Number of columns in the accent color grid.
     */
    private static final int COLUMN_COUNT = 4;

    private IFragmentTitleListener mListener;
    private DashboardPhotoManager mPhotoManager;
    /**
     * Default system loaded in onViewCreated; when none is loaded it stays null, initUI is skipped
     * and none of the listeners that use it are installed.
     */
    private ProcessorSystem mHome = null;
    private DeviceThemePreviewView mHorizontalPreview;
    private DeviceThemePreviewView mVerticalPreview;
    private View mContentView;
    /**
     * Set by any orientation, panel theme or accent selection, and tells onPause to save the
     * system settings.
     */
    private boolean mSettingChangeMade;
    private NestedScrollView mHomeScrollView;

    /**
     * Receives results from DashboardPhotoManager; only the two image-path callbacks do work, and
     * both only when a home is loaded.
     */
    private final OnPhotoSelectedListener mOnPhotoSelected = new OnPhotoSelectedListener() {

        @Override
        public void onPhotoSelected(Bitmap pictureSelectedByUser) {
        }

        @Override
        public void onSystemDBImageUpdate(String photoPath) {
            if (mHome != null) {
                // Old photo files are removed before the path is overwritten, while the previous
                // path can still be read from mHome.
                DashboardPhotoManager.deletePreviousUserPhotos(mContentView.getContext(), mHome.getSystemImagePath());
                mHome.setSystemImagePath(photoPath);
                AppLog.d(TAG, "Set system image to path " + photoPath);
                // The photo path is persisted here, separately from the settings save in onPause.
                SystemManager.getInstance().updatePhotoPath(mHome);
                // Both previews reload their background so the new photo shows without a restart.
                mVerticalPreview.refreshBackgroundImage();
                mHorizontalPreview.refreshBackgroundImage();
            }
        }

        @Override
        public void onDefaultPhotoSelected() {
            if (mHome != null) {
                DashboardPhotoManager.deletePreviousUserPhotos(mContentView.getContext(), mHome.getSystemImagePath());
                // The default photo is recorded by clearing the stored path to null.
                mHome.setSystemImagePath(null);
                SystemManager.getInstance().updatePhotoPath(mHome);
                mVerticalPreview.refreshBackgroundImage();
                mHorizontalPreview.refreshBackgroundImage();
            }
        }

        @Override
        public void hidePhoto() {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement IFragmentTitleListener, because setupHeader uses mListener
            // with no null check; a failed cast is only logged.
            mListener = (IFragmentTitleListener) context;

        } catch (ClassCastException e) {
            AppLog.e(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Orientation, panel and accent changes are saved together once per pause instead of on
        // each tap.
        if (mSettingChangeMade) {
            SystemManager.getInstance().updateSystemSettings(mHome);
            AppLog.i("Setting changed: themes orientation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_themes, container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set even when no system loads, since it does not depend on mHome.
        setupHeader();
        try {
            mHome = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            mHome = null;
            AppLog.e(TAG, "Could not retrieve default home", e);
        }
        // Without a system the inflated layout is left unwired.
        if (mHome != null) {
            initUI();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change, such as rotation, rebuilds the screen by restarting the host
        // activity; the cast expects the host to be a BaseActivity.
        super.onConfigurationChanged(newConfig);
        ((BaseActivity)getActivity()).restartActivityWithoutAnimation(false);
    }

    @Override
    public void setupHeader() {
        mListener.setTitle(getString(R.string.customize_app_themes));
    }

    private void initUI() {
        mHomeScrollView = mContentView.findViewById(R.id.themes_scroll_view);
        // Horizontal preview
        CustomCheckableView horizontalPreviewCheckableView = mContentView.findViewById(R.id.device_preview_horizontal);
        // Previews are built in code, sized from the theme preview dimensions and placed inside
        // the checkable containers from the layout.
        mHorizontalPreview = new DeviceThemePreviewView(getActivity());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.theme_preview_width),
                getResources().getDimensionPixelOffset(R.dimen.theme_preview_height));
        mHorizontalPreview.setLayoutParams(params);
        horizontalPreviewCheckableView.addCustomView(mHorizontalPreview);
        // Each preview is told which orientation it represents.
        mHorizontalPreview.setHorizontal(true);
        // Vertical preview
        final CustomCheckableView verticalPreviewCheckableView = mContentView.findViewById(R.id.device_preview_vertical);
        mVerticalPreview = new DeviceThemePreviewView(getActivity());
        mVerticalPreview.setLayoutParams(new ConstraintLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.theme_preview_width),
                getResources().getDimensionPixelOffset(R.dimen.theme_preview_height)));
        verticalPreviewCheckableView.addCustomView(mVerticalPreview);
        mVerticalPreview.setHorizontal(false);
        // On tablet, display the horizontal themes option in the center and hide the
        // vertical preview.
        if (ConnectApplication.isTablet()) {
            // On tablets the orientation choice is not offered: no checked state or click listener
            // is set, and the horizontal container is re-anchored on both sides to the center
            // guideline.
            mVerticalPreview.setVisibility(View.GONE);
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout themesConstraintLayout = mContentView.findViewById(R.id.themes_constraint_layout);
            // Cloning first keeps every other constraint of the layout, so only the horizontal
            // preview's start and end anchors change.
            constraintSet.clone(themesConstraintLayout);
            constraintSet.clear(R.id.device_preview_horizontal, ConstraintSet.START);
            constraintSet.clear(R.id.device_preview_horizontal, ConstraintSet.END);
            constraintSet.connect(R.id.device_preview_horizontal, ConstraintSet.START, R.id.guideline_center, ConstraintSet.START);
            constraintSet.connect(R.id.device_preview_horizontal, ConstraintSet.END, R.id.guideline_center, ConstraintSet.END);
            constraintSet.applyTo(themesConstraintLayout);
        } else {
            // Checked state mirrors the stored orientation; a null stored value counts as
            // vertical.
            if (isHomeStatusOrientationVertical()) {
                verticalPreviewCheckableView.setChecked(true);
                horizontalPreviewCheckableView.setChecked(false);
            } else {
                verticalPreviewCheckableView.setChecked(false);
                horizontalPreviewCheckableView.setChecked(true);
            };

            mHorizontalPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both check marks are updated so exactly one stays selected, and the choice
                    // is recorded on mHome for onPause to save.
                    verticalPreviewCheckableView.setChecked(false);
                    horizontalPreviewCheckableView.setChecked(true);
                    mSettingChangeMade = true;
                    mHome.setHomeStatusOrientationVertical(false);
                    sendAnalyticsForThemeChange();
                }
            });

            mVerticalPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verticalPreviewCheckableView.setChecked(true);
                    horizontalPreviewCheckableView.setChecked(false);
                    mSettingChangeMade = true;
                    mHome.setHomeStatusOrientationVertical(true);
                    sendAnalyticsForThemeChange();
                }
            });
        }

        // Let the user add a photo
        Button addPhotoButton = mContentView.findViewById(R.id.btn_add_photo);
        configureAddPhotoButton(addPhotoButton);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new photo manager is created on each tap and kept so onActivityResult can
                // forward the picker result to it; the analytics flag is set on the tap even if no
                // photo is chosen later.
                mPhotoManager = new DashboardPhotoManager(getActivity(), mOnPhotoSelected, false);
                sendAnalyticsForThemeChange();
            }
        });

        // Let the user pick a theme
        configurePanelColorButtons();

        // Let the user pick the theme accent color
        configureThemeAccentColorSelectionView();

        // Scroll to the appropriate position as determined by intent extras
        Intent intent = getActivity().getIntent();
        // The extra is present only after a theme restart; removing it means the offset is applied
        // just once for this intent.
        if (intent.hasExtra(EXTRA_SCROLL_Y_POSITION)) {
            final int yScrollPos = intent.getIntExtra(EXTRA_SCROLL_Y_POSITION, 0);
            intent.removeExtra(EXTRA_SCROLL_Y_POSITION);
            // Posting defers the scroll until after the pending layout pass, when the scroll view
            // has content to move through.
            mHomeScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mHomeScrollView.scrollTo(0, yScrollPos);
                }
            });
        }
    }

    private void configureAddPhotoButton(Button button) {
        // The active color comes from the current theme's colorAccent attribute, so after a
        // restart the button follows the accent picked below.
        int colorAccentActive = ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent);
        int colorAccentInactive = ContextCompat.getColor(getActivity(), R.color.inactive_button);
        Drawable selectorDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.default_bordered_button_selector);
        // Two copies of the same selector drawable are tinted with the accent in different ways,
        // one for the selector state and one for the pressed state.
        selectorDrawable = ViewUtils.multiplyWithColor(selectorDrawable, colorAccentActive);
        Drawable pressedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.default_bordered_button_selector);
        pressedDrawable = ViewUtils.sourceOutWithColor(pressedDrawable, colorAccentActive);
        ViewUtils.setSelector(button, colorAccentActive, colorAccentInactive, pressedDrawable, selectorDrawable);
    }

    private void configurePanelColorButtons() {
        final CustomCheckableView whiteThemeCheckableView = mContentView.findViewById(R.id.white_panel_checkable_view);
        final CustomCheckableView blackThemeCheckableView = mContentView.findViewById(R.id.black_panel_checkable_view);
        // The panel swatches are plain buttons built in code, each as wide as a preview and as
        // tall as the picker, hosted in the layout's checkable containers.
        final Button whitePanelColorView = new Button(getActivity(), null, R.style.AllWrap);
        final Button blackPanelColorView = new Button(getActivity(), null, R.style.AllWrap);

        whitePanelColorView.setLayoutParams(new ConstraintLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.theme_preview_width), getResources().getDimensionPixelOffset(R.dimen.theme_panel_color_picker_height)));
        blackPanelColorView.setLayoutParams(new ConstraintLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.theme_preview_width), getResources().getDimensionPixelOffset(R.dimen.theme_panel_color_picker_height)));

        whiteThemeCheckableView.addCustomView(whitePanelColorView);
        blackThemeCheckableView.addCustomView(blackPanelColorView);

        // Any theme other than BlackTheme, including null, checks the white option.
        if (mHome.getTheme() == ThemeEnum.BlackTheme) {
            whiteThemeCheckableView.setChecked(false);
            blackThemeCheckableView.setChecked(true);
        } else {//default is light theme
            whiteThemeCheckableView.setChecked(true);
            blackThemeCheckableView.setChecked(false);
        }

        Drawable borderDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.rect_bordered_background);
        // White swatch: a white fill with a border tinted in the border color; LayerDrawable draws
        // the later layer on top, so the border sits over the fill.
        borderDrawable = ViewUtils.sourceInWithColor(borderDrawable, getResources().getColor(R.color.border_color));
        ColorDrawable whiteColor = new ColorDrawable(getResources().getColor(R.color.white_background));
        LayerDrawable ld = new LayerDrawable(new Drawable[]{whiteColor, borderDrawable});
        whitePanelColorView.setBackground(ld);
        whitePanelColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is set on mHome and the screen is restarted to show it; saving is left
                // to onPause.
                mSettingChangeMade = true;
                mHome.setTheme(ThemeEnum.WhiteTheme);
                whiteThemeCheckableView.setChecked(true);
                blackThemeCheckableView.setChecked(false);
                reloadForThemeChange();
            }
        });

        borderDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.rect_bordered_background);
        // The black swatch uses a border in the white background color over black, so its edge
        // stays visible.
        borderDrawable = ViewUtils.sourceInWithColor(borderDrawable, getResources().getColor(R.color.white_background));
        ColorDrawable blackColor = new ColorDrawable(getResources().getColor(R.color.black));
        ld = new LayerDrawable(new Drawable[]{blackColor, borderDrawable});
        blackPanelColorView.setBackground(ld);
        blackPanelColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingChangeMade = true;
                mHome.setTheme(ThemeEnum.BlackTheme);
                whiteThemeCheckableView.setChecked(false);
                blackThemeCheckableView.setChecked(true);
                reloadForThemeChange();
            }
        });
    }

    /**
     * Shared by the panel and accent pickers after they have updated mHome.
     */
    private void reloadForThemeChange() {
        // When the theme is changed, we need to reload the activity. The part of the screen
        // that is visible currently may scroll out of view. To address this issue, we keep track
        // of the scroll.
        getActivity().getIntent().putExtra(EXTRA_SCROLL_Y_POSITION, mHomeScrollView.getScrollY());
        ((BaseActivity) getActivity()).restartActivityWithoutAnimation(true);
        sendAnalyticsForThemeChange();
    }

    private void configureThemeAccentColorSelectionView() {
        RecyclerView recyclerView = mContentView.findViewById(R.id.theme_accent_color_recycler_view);
        // Colors fill a grid of COLUMN_COUNT columns, one cell per enum value; for example, 8
        // values would fill 2 rows of 4.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMN_COUNT));
        ThemeAccentColorRecyclerViewAdapter adapter = new ThemeAccentColorRecyclerViewAdapter(getThemeAccentColorData());
        adapter.setOnItemClickListener((parent, view, position, id) -> {
            // The chosen color is read from the clicked view's tag, not looked up by position.
            ThemeAccentColorEnum selectedAccentColor = (ThemeAccentColorEnum) view.getTag();
            AppLog.i(TAG, "User selected new theme accent color: " + selectedAccentColor.name());
            mSettingChangeMade = true;
            mHome.setThemeAccentColor(selectedAccentColor);
            reloadForThemeChange();
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds one checkable model per ThemeAccentColorEnum value, in declaration order, and checks
     * only the one equal to the stored accent; a null stored accent leaves none checked.
     */
    private List<CommonCheckableViewModel<ThemeAccentColorEnum>> getThemeAccentColorData() {
        List<CommonCheckableViewModel<ThemeAccentColorEnum>> viewModels = new ArrayList<>();
        ThemeAccentColorEnum selectedAccentColor = mHome.getThemeAccentColor();

        for (ThemeAccentColorEnum accentColor : ThemeAccentColorEnum.values()) {
            CommonCheckableViewModel<ThemeAccentColorEnum> model = new CommonCheckableViewModel<>();
            model.setData(accentColor);
            model.setChecked(accentColor == selectedAccentColor);
            viewModels.add(model);
        }
        return viewModels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent photoFileName){
        // 52 and 51 are the photo picker's request codes
        if (resultCode == Activity.RESULT_OK) {
            // For the two picker codes, retain-instance is cleared only when the result is not OK;
            // for any other code it is cleared only after a successful result reaches a photo
            // manager created by an add-photo tap.
            if (mPhotoManager != null) {
                mPhotoManager.onActivityResult(requestCode, resultCode, photoFileName);
                if (requestCode != 52 && requestCode != 51) {
                    setRetainInstance(false);
                }
            }
        } else if (requestCode == 52 || requestCode == 51) {
            //if user cancels the picture we stop displaying
            setRetainInstance(false);
        }
    }

    /**
     * The stored orientation is a nullable Boolean; null is logged and treated as vertical.
     */
    private boolean isHomeStatusOrientationVertical() {
        Boolean homeStatusOrientationVertical = mHome.isHomeStatusOrientationVertical();
        if (homeStatusOrientationVertical != null) {
            return homeStatusOrientationVertical;
        }
        AppLog.e(TAG, "Unexpected null status orientation found in ThemesFragment!");
        return true;
    }

    private void sendAnalyticsForThemeChange() {
        // In demo mode nothing is recorded; otherwise the profile is marked as having changed its
        // theme, a flag set by orientation, photo, panel and accent actions alike.
        if (!ApplicationModeHelper.isDemoMode()) {
            DradalorAnalytics.setProfileAttribute(
                    getString(R.string.profile_previously_changed_theme),
                    getString(AnalyticsStateEnum.TRUE.getStateValue()));
        }
    }
}
