/*
 * Drives the controls of a color-tunable zone: a brightness slider, a color-temperature (kelvin)
 * slider, a hue/saturation palette, an on/off button whose ring shows the current color, and a
 * vibrancy dialog. init must run first because it looks up the views and registers observers, and
 * configureUIForZone then attaches click and change listeners to those same views. Zone status
 * arrives through zoneUpdateReceived, which is filtered by href and handed to mZoneUpdateHandler.
 * Color state arrives through updateZoneColor as a (kelvin, HSV) pair, and
 * mColorIgnoreUpdatesHelper fans it out to the CCT slider, the ring and the palette. Slider and
 * palette touches bracket that helper with startIgnore and stopIgnore. deinit removes those
 * observers and reports closing analytics for any open panel.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.SpectrumZoneAnalyticsEventListener;
import com.dradalor.lutronconnect.common.SpectrumZoneAnalyticsHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.lutronconnect.common.zonehelper.gotolevel.ZoneGoToLevelConfigurator;
import com.dradalor.lutronconnect.common.zonehelper.strategy.LeapSpectrumZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.SpectrumZoneControlStrategy;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.model.HSVModel;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.widget.SpectrumEducationTourView;
import com.dradalor.sharedutils.IgnoreUpdatesHelper;
import com.dradalor.uicomponents.animation.ViewAnimationHelper;
import com.dradalor.uicomponents.utils.KelvinToHSVHelper;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.ColorPaletteView;
import com.dradalor.uicomponents.views.VerticalSeekBar;
import com.dradalor.uicomponents.views.VerticalSeekBarWithHint;

import java.util.Hashtable;

public class SpectrumZoneControlHelper extends BaseDimmedZoneControlHelper {
   /**
    * Icon id used by the test-only constructor, where no real drawable resource is supplied.
    */
   private static final int INVALID_ZONE_IMAGE_RESOURCE_ID = -1;
   private static final String LOGGER_TAG = SpectrumZoneControlHelper.class.getSimpleName();
   /**
    * The same delay value is given to stopIgnore after a touch and to each go-to-level, go-to-CCT
    * and color listener built by ZoneGoToLevelConfigurator.
    */
   private static final long KETRA_GO_TO_LEVEL_DELAY = 1500L;
   private SpectrumZoneAnalyticsEventListener mSpectrumZoneAnalyticsEventListener;
   private ViewAnimationHelper mViewAnimationHelper;
   private ImageButton mOnOffButton;
   private Drawable mZoneOnStateIcon;
   private Drawable mZoneOffStateIcon;
   private Button mVibrancyButton;
   private CompoundButton mCCTToggleButton;
   private CompoundButton mFullColorToggleButton;
   private ColorPaletteView mColorPaletteView;
   private RelativeLayout mBrightnessContainer;
   private VerticalSeekBarWithHint mCCTSeekBarWithHint;
   private Dialog mVibrancyDialog;
   private final int mIconResId;
   /**
    * Holds the latest (kelvin, HSV) pair, where either half may be null; a CCT-only pair gets its
    * HSV filled in by safeColorPair before observers read it.
    */
   private IgnoreUpdatesHelper<Pair<Integer, HSVModel>> mColorIgnoreUpdatesHelper;
   /**
    * True when the CCT slider's value is shown as valid: it is set on any slider change and
    * recomputed from isCCTInBounds for received values. It controls the kelvin hint's visibility
    * and whether analytics report the slider value or 0.
    */
   private boolean mCCTInBounds;

   /**
    * Not attached directly: init wraps it with ZoneGoToLevelConfigurator so that slider moves also
    * reach the spectrum strategy.
    */
   private final SeekBar.OnSeekBarChangeListener mCCTSeekBarChangeListener
         = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
         AppLog.d(LOGGER_TAG, "CCT seek bar - onProgressChanged");
         // Moving the CCT slider while the zone is at the lowest level first turns the zone on.
         if (ZoneControlLevelHelper.isLevelAtLowerBound(mZoneLevelValue)) {
            handleOnButtonAction();
         }
         // Any value reached by moving the slider counts as in bounds, so the kelvin hint is
         // shown.
         mCCTInBounds = true;
         showHideCCTProgressView(true);
         // Progress is a kelvin value, as the " K" unit in init shows; its hue and saturation
         // drive the ring, with a thick border because a touch is in progress, and also the
         // palette.
         final float[] hsv = KelvinToHSVHelper.getHSV(progress);
         updateOnOffButtonRing(seekBar.getContext(), hsv[0], hsv[1], true);
         if (mColorPaletteView != null) {
            mColorPaletteView.setColor(hsv[0], hsv[1]);
         }
      }

      @Override
      public void onStartTrackingTouch(final SeekBar seekBar) {
         AppLog.d(LOGGER_TAG, "CCT seek bar - onStartTrackingTouch");
         // Starts ignoring received color updates so they do not move the slider under the user's
         // finger.
         mColorIgnoreUpdatesHelper.startIgnore();
         mSpectrumZoneAnalyticsEventListener.onCCTStartTrackingTouch();
      }

      @Override
      public void onStopTrackingTouch(final SeekBar seekBar) {
         AppLog.d(LOGGER_TAG, "CCT seek bar - onStopTrackingTouch");
         // Ending the ignore with the delay leaves time for the device to report the newly chosen
         // color.
         mColorIgnoreUpdatesHelper.stopIgnore(KETRA_GO_TO_LEVEL_DELAY);
         mSpectrumZoneAnalyticsEventListener.onCCTStopTrackingTouch(seekBar.getContext());
      }
   };

   /**
    * Palette callbacks mirror the CCT slider's: touch start and end bracket the color ignore
    * helper and send analytics.
    */
   private final ColorPaletteView.OnColorChangedListener mColorChangeListener
         = new ColorPaletteView.OnColorChangedListener() {
      @Override
      public void onStartColorTrackingTouch() {
         mColorIgnoreUpdatesHelper.startIgnore();
         mSpectrumZoneAnalyticsEventListener.onColorStartTrackingTouch();
      }

      @Override
      public void onColorChanged(final int color, final float[] hsv, final boolean fromUser) {
         // Only user-driven palette changes repaint the ring with the thick border.
         if (fromUser) {
            updateOnOffButtonRing(mContext, hsv[0], hsv[1], true);
         }
      }

      @Override
      public void onStopColorTrackingTouch() {
         mColorIgnoreUpdatesHelper.stopIgnore(KETRA_GO_TO_LEVEL_DELAY);
         mSpectrumZoneAnalyticsEventListener.onColorStopTrackingTouch(mContext);
      }
   };

   /**
    * One listener serves both panel toggles and dispatches on the view id.
    * getViewAnimationListener detaches it while a panel animates and reattaches it afterwards.
    */
   private final CompoundButton.OnCheckedChangeListener mOnToggleChangeListener
         = (buttonView, isChecked) -> {
      switch (buttonView.getId()) {
         case R.id.tgl_btn_cct:
            OnToggleCCT(buttonView, isChecked);
            break;
         case R.id.tgl_btn_color:
            onToggleFullColor(buttonView, isChecked);
            break;
         default:
            break;
      }
   };

   /**
    * The strategy from StrategyStore is cast to LeapSpectrumZoneControlStrategy, so any other type
    * fails here with a ClassCastException.
    */
   public SpectrumZoneControlHelper(final Zone zone, @DrawableRes final int dimmedZoneIconId) {
      super(zone, (LeapSpectrumZoneControlStrategy) StrategyStore
            .getStrategy(StrategyStore.DradalorStrategy.LEAP_SPECTRUM_ZONE_CONTROL));
      mIconResId = dimmedZoneIconId;
      mColorIgnoreUpdatesHelper = new IgnoreUpdatesHelper<>();
      mSpectrumZoneAnalyticsEventListener = new SpectrumZoneAnalyticsHelper();
   }

   /**
    * Test-only constructor that passes INVALID_ZONE_IMAGE_RESOURCE_ID as the icon.
    */
   @VisibleForTesting
   SpectrumZoneControlHelper(final Zone zone) {
      this(zone, INVALID_ZONE_IMAGE_RESOURCE_ID);
   }

   @Override
   protected void getBatteryStatus() {
      // not needed for spectrum zones
   }

   @Override
   protected void setupSecurityListener() {
      // not needed for spectrum zones
   }

   /**
    * Updates for other zones, or any update arriving while this helper has no zone or href, are
    * dropped. The rest are posted as a Message, so they are processed by mZoneUpdateHandler rather
    * than on the caller's thread.
    */
   @Override
   public void zoneUpdateReceived(final LeapZoneStatusModel zoneStatusModel) {
      if (mZone == null ||
            mZone.getHref() == null ||
            !mZone.getHref().equals(zoneStatusModel.getZone().getHref())) {
         // This update is not for this helper.
         return;
      }
      AppLog.d(LOGGER_TAG,
            "Leap zoneUpdateReceived: received level - " + zoneStatusModel.getLevel());

      Message message = Message.obtain();
      message.obj = zoneStatusModel;
      mZoneUpdateHandler.sendMessage(message);
   }

   /**
    * Updates in this table form are ignored for spectrum zones.
    */
   @Override
   public void zoneUpdateReceived(Hashtable<Integer, String> hashtable) {
   }

   @Override
   public void init(final View parentView) {
      // Base setup runs first; the code below then replaces mZoneLevelSlider with the slider
      // inside the hint view when the layout has one.
      super.init(parentView);

      VerticalSeekBarWithHint zoneControlSeekBarWithHint = parentView
            .findViewById(R.id.zonecontrol_seek_bar_with_hint);
      if (zoneControlSeekBarWithHint != null) {
         mZoneLevelSlider = zoneControlSeekBarWithHint.getVerticalSeekBar();
         // The parent view's context is cast to Activity to read the theme's primary text color,
         // which tints the brightness track.
         mZoneLevelSlider.setProgressDrawable(ViewUtils.multiplyWithColor(
               mZoneLevelSlider.getProgressDrawable(), ViewUtils.getColorFromAttributes(
                     (Activity) parentView.getContext(), android.R.attr.textColorPrimary)));
         setSeekBarChangeListener(zoneControlSeekBarWithHint);
      }
      // On each accepted level update the slider is moved only if it differs, and it is re-enabled
      // according to the lock state. The on/off icon is then updated, even when there is no
      // slider.
      mZoneLevelIgnoreUpdatesHelper.addObserver(level -> {
         if (mZoneLevelSlider != null && mZoneLevelSlider.getProgress() != level) {
            mZoneLevelSlider.setEnabled(!isLocked());
            mZoneLevelSlider.setProgress(level);
         }
         onZoneLevelSeekBarChanged(level);
      });

      mCCTSeekBarWithHint = parentView
            .findViewById(R.id.seek_bar_cct_with_hint);
      if (mCCTSeekBarWithHint != null) {
         VerticalSeekBar cctSeekBar = mCCTSeekBarWithHint.getVerticalSeekBar();
         cctSeekBar.setProgressDrawable(ViewUtils.multiplyWithColor(
               cctSeekBar.getProgressDrawable(),
               ContextCompat.getColor(mContext, R.color.white_background)));
         mCCTSeekBarWithHint.setProgressUnit(" K");
         // Zero thumb offset and padding make the CCT slider's track fill its view.
         cctSeekBar.setThumbOffset(0);
         cctSeekBar.setPadding(0, 0, 0, 0);
         // Wraps the raw CCT listener so that slider changes are sent through the spectrum
         // strategy as go-to-CCT commands.
         SeekBar.OnSeekBarChangeListener cctSeekBarChangeListener = ZoneGoToLevelConfigurator
               .getGoToCCTObservableSeekBarChangeListener(mCCTSeekBarChangeListener,
                     this, (SpectrumZoneControlStrategy) mZoneControlStrategy,
                     KETRA_GO_TO_LEVEL_DELAY);
         mCCTSeekBarWithHint.setOnSeekBarChangeListener(cctSeekBarChangeListener);
         // A pair with a null kelvin value, such as a pure palette color, leaves the CCT slider
         // and hint untouched. Otherwise the slider moves and the hint is shown only if the kelvin
         // value is in bounds.
         mColorIgnoreUpdatesHelper.addObserver((observedCCTAndHSV) -> {
            final Pair<Integer, HSVModel> cctAndHSV = safeColorPair(observedCCTAndHSV);
            final Integer cct = cctAndHSV.first;
            if (cct != null) {
               mCCTSeekBarWithHint.setProgress(cct);
               mCCTInBounds = ZoneControlLevelHelper
                     .isCCTInBounds(mContext.getApplicationContext(), cct);
               showHideCCTProgressView(mCCTInBounds);
            }
         });
      }
      final ImageView info = parentView.findViewById(R.id.iv_info);
      final ViewSwitcher viewSwitcher = parentView.findViewById(R.id.view_switcher);
      final SpectrumEducationTourView tourView = parentView.
            findViewById(R.id.view_education_tour);
      // The education tour is wired only when the info icon, switcher and tour view are all
      // present.
      if (viewSwitcher != null && tourView != null && info != null) {
         info.setOnClickListener(v -> viewSwitcher.showNext());
         tourView.setTourCompletionListener(viewSwitcher::showPrevious);
         // The tour is reset whenever the switcher's outgoing animation ends, after either
         // showNext or showPrevious.
         viewSwitcher.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
               //unused
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
               tourView.reset();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
               //unused
            }
         });
      }
      // Each of these lookups may return null in layouts without that view, which is why later
      // steps check them first.
      mOnOffButton = parentView.findViewById(R.id.dimmed_zonecontrol_on_off_button);
      mVibrancyButton = parentView.findViewById(R.id.btn_vibrancy);
      mCCTToggleButton = parentView.findViewById(R.id.tgl_btn_cct);
      mFullColorToggleButton = parentView.findViewById(R.id.tgl_btn_color);
      mBrightnessContainer = parentView.findViewById(R.id.layout_brightness_container);
      mColorPaletteView = parentView.findViewById(R.id.color_palette);

      if (mOnOffButton != null) {
         // Shows the plain icon first; if the layered state icons are built below,
         // setOnOffIconImage replaces it.
         mOnOffButton.setImageResource(mIconResId);
      }
      if (mRaiseButton != null) {
         mRaiseButton.setImageResource(R.drawable.control_button_raise_flat);
      }
      if (mLowerButton != null) {
         mLowerButton.setImageResource(R.drawable.control_button_lower_flat);
      }
      if (mOnOffButton != null) {
         initOnOffStateIcons(parentView.getContext());
         setOnOffIconImage(mZoneLevelValue);
         // Received colors repaint the ring with the thin border, which marks the value as not
         // user-touched.
         mColorIgnoreUpdatesHelper.addObserver(cctAndHSV -> {
            HSVModel hsvModel = safeColorPair(cctAndHSV).second;
            updateOnOffButtonRing(mContext, hsvModel.getHue(), hsvModel.getSaturation(), false);
         });
      }
   }

   /**
    * Wraps the brightness listener in analytics tracking unless the app is in demo mode or
    * shouldSendProcCommands is false, then wraps that result in the go-to-level listener.
    */
   private void setSeekBarChangeListener(final VerticalSeekBarWithHint zoneControlSeekBarWithHint) {
      final SeekBar.OnSeekBarChangeListener seekBarChangeListener
            = ZoneGoToLevelConfigurator.getGoToLevelObservableSeekBarChangeListener(
            ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()
                  ? mZoneLevelSeekBarChangeListener
                  : new ZoneAnalyticSeekBarChangeListener(mZone, mZoneLevelSeekBarChangeListener),
            this, mZoneControlStrategy, KETRA_GO_TO_LEVEL_DELAY);
      zoneControlSeekBarWithHint.setOnSeekBarChangeListener(seekBarChangeListener);
   }

   /**
    * GONE removes the kelvin hint from the layout entirely rather than leaving an empty space.
    */
   private void showHideCCTProgressView(final boolean showProgress) {
      mCCTSeekBarWithHint
            .setProgressViewVisibility(showProgress ? View.VISIBLE : View.GONE);
   }

   /**
    * Opening the CCT panel while the color panel is checked first logs the color panel's close,
    * because the animation listener unchecks the other toggle with listeners detached, so
    * onToggleFullColor never runs for it.
    */
   private void OnToggleCCT(final CompoundButton compoundButton, final boolean isChecked) {
      if (isChecked) {
         if (mFullColorToggleButton.isChecked()) {
            mSpectrumZoneAnalyticsEventListener
                  .onCloseColorView(mContext,
                        mColorPaletteView.getCurrentHueLevel(),
                        mColorPaletteView.getCurrentSaturationLevel());
         }
         mSpectrumZoneAnalyticsEventListener.onOpenCCTView(getCCTValueForAnalytics());
      } else {
         mSpectrumZoneAnalyticsEventListener
               .onCloseCCTView(mContext, getCCTValueForAnalytics());
      }
      showHideCCTView(compoundButton, isChecked);
   }

   /**
    * Mirror of OnToggleCCT: opening color first logs the close of an open CCT panel.
    */
   private void onToggleFullColor(final CompoundButton compoundButton, final boolean isChecked) {
      if (isChecked) {
         if (mCCTToggleButton.isChecked()) {
            mSpectrumZoneAnalyticsEventListener.onCloseCCTView(mContext, getCCTValueForAnalytics());
         }
         mSpectrumZoneAnalyticsEventListener.onOpenColorView(
               mColorPaletteView.getCurrentHueLevel(),
               mColorPaletteView.getCurrentSaturationLevel());
      } else {
         mSpectrumZoneAnalyticsEventListener.onCloseColorView(
               mContext,
               mColorPaletteView.getCurrentHueLevel(),
               mColorPaletteView.getCurrentSaturationLevel());
      }
      showHideFullColorView(compoundButton, isChecked);
   }

   @Override
   public void configureUIForZone(final Zone zone) {
      super.configureUIForZone(zone);

      if (mOnOffButton != null) {
         // A level of -1, before any update, fails the > 0 test, so the first tap sends the on
         // action. Any positive level sends off.
         mOnOffButton.setOnClickListener(v -> {
            if (mZoneLevelValue > 0) {
               handleOffButtonAction();
               mSpectrumZoneAnalyticsEventListener.onToggleBrightness(v.getContext(), false);
            } else {
               handleOnButtonAction();
               mSpectrumZoneAnalyticsEventListener.onToggleBrightness(v.getContext(), true);
            }
            onBrightnessChangedByUser();
         });
      }
      if (mVibrancyButton != null) {
         mVibrancyButton.setOnClickListener(v -> showVibrancyDialog());
      }
      if (mCCTToggleButton != null) {
         mCCTToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
      }
      if (mFullColorToggleButton != null) {
         mFullColorToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
      }
      // In demo mode palette changes stay local; otherwise they are forwarded to the spectrum
      // strategy with the same delay.
      if (mColorPaletteView != null) {
         ColorPaletteView.OnColorChangedListener colorChangeListener
               = ApplicationModeHelper.isDemoMode()
               ? mColorChangeListener
               : ZoneGoToLevelConfigurator.getColorChangeListener
               (mColorChangeListener, this, (SpectrumZoneControlStrategy) mZoneControlStrategy,
                     KETRA_GO_TO_LEVEL_DELAY
               );
         mColorPaletteView.setOnColorChangedListener(colorChangeListener);
         // The panel animation helper is built only when the root view, CCT slider and brightness
         // container all exist.
         if (mView != null && mCCTSeekBarWithHint != null && mBrightnessContainer != null) {
            mViewAnimationHelper = new ViewAnimationHelper(mView,
                  mCCTSeekBarWithHint,
                  mBrightnessContainer,
                  mColorPaletteView,
                  mContext.getResources().getInteger(
                        R.integer.spectrum_view_shift_animation_duration));
         }
         // Received colors move the palette's selection to the reported hue and saturation.
         mColorIgnoreUpdatesHelper.addObserver(cctAndHSV -> {
            HSVModel hsvModel = safeColorPair(cctAndHSV).second;
            mColorPaletteView.setColor(hsvModel.getHue(), hsvModel.getSaturation());
         });
      }
   }

   @Override
   protected void onZoneLevelSeekBarChanged(final int level) {
      super.onZoneLevelSeekBarChanged(level);
      // Keeps the on/off icon and ring in step with each slider level.
      setOnOffIconImage(level);
   }

   @Override
   protected void onBrightnessChangedByUser() {
      mSpectrumZoneAnalyticsEventListener.onBrightnessChangedByUser();
   }

   private void showVibrancyDialog() {
      // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
      if (mVibrancyDialog == null || !mVibrancyDialog.isShowing()) {
         mVibrancyDialog = GUIHelper.showAlertDialog(mContext,
               mContext.getString(R.string.lbl_vibrancy),
               mContext.getString(R.string.alert_message_vibrancy_info),
               mContext.getString(R.string.turn_on_high_vibrancy),
               (dialog, which) -> handleVibrancy(true),
               mContext.getString(R.string.turn_on_low_vibrancy),
               (dialog, which) -> handleVibrancy(false),
               mContext.getString(R.string.cancel), null
         );
      }
   }

   private void handleVibrancy(final boolean isHigh) {
      // High vibrancy sends level 100 and low sends 25. Both then set 3000 K and turn the zone on,
      // in that order.
      final int vibrancyLevel = isHigh ? 100 : 25;
      ((LeapSpectrumZoneControlStrategy) mZoneControlStrategy)
            .goToVibrancyLevel(mZone, vibrancyLevel);
      ((LeapSpectrumZoneControlStrategy) mZoneControlStrategy).goToCCT(mZone, 3000);
      handleOnButtonAction();
      mSpectrumZoneAnalyticsEventListener.onToggleVibrancy(mContext, isHigh);
   }

   private void showHideCCTView(final CompoundButton compoundButton, final boolean showView) {
      // The CCT panel slides right and the color panel slides left; each passes the other toggle
      // so it can be unchecked during the animation.
      mViewAnimationHelper.translateViewWithAnimation(
            showView,
            ViewAnimationHelper.ViewPositionEnum.SHIFT_RIGHT,
            getViewAnimationListener(compoundButton, mFullColorToggleButton)
      );
   }

   private void showHideFullColorView(final CompoundButton compoundButton, final boolean showView) {
      mViewAnimationHelper.translateViewWithAnimation(
            showView,
            ViewAnimationHelper.ViewPositionEnum.SHIFT_LEFT,
            getViewAnimationListener(compoundButton, mCCTToggleButton)
      );
   }

   /**
    * @return the zone's last known level, or -1 before any level has been received.
    */
   public int getZoneLevel() {
      return mZoneLevelValue;
   }

   /**
    * Logs and returns without changing the button if the button or either state icon was never
    * built.
    */
   private void setOnOffIconImage(final int zoneLevel) {
      if (mOnOffButton == null ||
            mZoneOnStateIcon == null ||
            mZoneOffStateIcon == null) {
         AppLog.e(LOGGER_TAG, "ON/OFF icon of zone is missing");
         return;
      }
      // Levels of 0 or below, including -1 before any update, show the off icon.
      mOnOffButton.setImageDrawable(zoneLevel <= 0
            ? mZoneOffStateIcon
            : mZoneOnStateIcon);
      showHideOnOffButtonRing(zoneLevel);
   }

   private static boolean isWhitishColor(final float saturationLevel) {
      // Saturation of 0.25 or less counts as near white: 0.2 qualifies and 0.3 does not.
      return saturationLevel <= 0.25f;
   }

   private void initOnOffStateIcons(final Context context) {
      final Drawable offStateBackground
            = ContextCompat.getDrawable(context, R.drawable.rounded_inactive_background);
      final Drawable offIcon = ContextCompat.
            getDrawable(context, mIconResId);
      // If the inactive background or the icon cannot be loaded, both state icons stay null and
      // setOnOffIconImage later logs an error.
      if (offStateBackground == null || offIcon == null) return;
      // The context is cast to Activity to read the theme's secondary text color for the off icon.
      final int offIconColor = ViewUtils.
            getColorFromAttributes((Activity) context, android.R.attr.textColorSecondary);
      mZoneOffStateIcon = new LayerDrawable(new Drawable[]{offStateBackground,
            ViewUtils.sourceInWithColor(offIcon, offIconColor)});

      // newDrawable().mutate() gives the on icon its own state, so tinting it does not recolor the
      // off icon built above.
      final Drawable onIcon = offIcon.getConstantState().newDrawable().mutate();
      final Drawable onStateBackground = ContextCompat.
            getDrawable(context, R.drawable.rounded_active_background_with_shadow);
      final int onIconColor = ContextCompat.
            getColor(context, R.color.text_on_light_header_color);
      mZoneOnStateIcon = new LayerDrawable(new Drawable[]{onStateBackground,
            ViewUtils.sourceInWithColor(onIcon, onIconColor)});
   }

   private Animator.AnimatorListener getViewAnimationListener
         (final CompoundButton compoundButton, final CompoundButton otherButton) {
      // While a panel animates, both toggles are unclickable and have no listener. Unchecking the
      // other toggle therefore triggers no analytics or second animation; clicks and listeners
      // come back when the animation ends.
      return new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(final Animator animator) {
            compoundButton.setClickable(false);
            otherButton.setClickable(false);
            compoundButton.setOnCheckedChangeListener(null);
            otherButton.setOnCheckedChangeListener(null);
            otherButton.setChecked(false);
         }

         @Override
         public void onAnimationEnd(final Animator animator) {
            compoundButton.setOnCheckedChangeListener(mOnToggleChangeListener);
            otherButton.setOnCheckedChangeListener(mOnToggleChangeListener);
            compoundButton.setClickable(true);
            otherButton.setClickable(true);
         }

         @Override
         public void onAnimationCancel(final Animator animator) {
         }

         @Override
         public void onAnimationRepeat(final Animator animator) {
         }
      };
   }

   private void showHideOnOffButtonRing(final int zoneLevel) {
      Drawable backgroundDrawable = mOnOffButton.getBackground();
      if (backgroundDrawable != null) {
         // The ring is fully transparent (alpha 0) at the lowest level and opaque (255) otherwise.
         backgroundDrawable.setAlpha(ZoneControlLevelHelper.isLevelAtLowerBound(zoneLevel)
               ? 0 : 255);
      }
   }

   /**
    * Picks the top drawable from a theme attribute, which requires mContext to be an Activity.
    */
   public void updateZoneVibrancy(final boolean isVibrancyOn) {
      mVibrancyButton.setCompoundDrawablesWithIntrinsicBounds(
            null, ViewUtils.getDrawableFromAttributes((Activity) mContext,
                  isVibrancyOn ? R.attr.vibrancyOnBackground : R.attr.vibrancyOffBackground
            ), null, null);
   }

   /**
    * Entry point for received color state. Either value may be null, and delivery to the observers
    * goes through the ignore helper.
    */
   public void updateZoneColor(final Integer cctInKelvin, final HSVModel hsv) {
      mColorIgnoreUpdatesHelper.update(new Pair<>(cctInKelvin, hsv));
   }

   private void updateOnOffButtonRing(final Context context, final float hueLevel,
         final float saturationLevel, final boolean isSeekBarTouched) {
      // A fresh ring drawable is loaded on each call: thick while the user drags, thin for
      // received values.
      Drawable ringDrawable = isSeekBarTouched
            ? ContextCompat.getDrawable(context, R.drawable.ring_with_thick_border)
            : ContextCompat.getDrawable(context, R.drawable.ring_with_thin_border);
      if (ringDrawable instanceof GradientDrawable) {
         // A translucent stroke of divider_width is added only in the white theme, for a
         // near-white color, while the brightness slider is above the lowest level. In every other
         // case the stroke width is 0.
         final boolean shouldAddBorder = ThemeResourceProvider.getUserTheme()
               == ThemeEnum.WhiteTheme
               && isWhitishColor(saturationLevel)
               && !ZoneControlLevelHelper.isLevelAtLowerBound(mZoneLevelSlider.getProgress());
         int borderThickness = shouldAddBorder
               ? (int) context.getResources().getDimension(R.dimen.divider_width)
               : 0;
         GradientDrawable gradientDrawable = (GradientDrawable) ringDrawable;
         gradientDrawable.setStroke(borderThickness,
               ContextCompat.getColor(context, R.color.translucent_color));
         // The fill always uses full value, so hue 30 and saturation 0.5 give a medium orange
         // regardless of brightness.
         gradientDrawable.setColor(
               Color.HSVToColor(new float[]{hueLevel, saturationLevel, 1.0f}));
         mOnOffButton.setBackground(ringDrawable);
         // Visibility is reapplied because the background was just replaced. It uses the slider's
         // progress, not mZoneLevelValue.
         showHideOnOffButtonRing(mZoneLevelSlider.getProgress());
      }
   }

   @NonNull
   private static Pair<Integer, HSVModel> safeColorPair(final Pair<Integer, HSVModel> cctAndHSV) {
      // A pair with kelvin but no HSV, such as (2700, null), gets the HSV converted from 2700 K
      // with value 1.0. Any other pair is returned unchanged.
      if (cctAndHSV.second == null && cctAndHSV.first != null) {
         final float[] hsv = KelvinToHSVHelper.getHSV(cctAndHSV.first);
         return new Pair<>(cctAndHSV.first, new HSVModel(hsv[0], hsv[1], 1.0f));
      }
      return cctAndHSV;
   }

   @Override
   public void deinit() {
      // Removing observers first stops later updates from reaching views that are being torn down.
      mZoneLevelIgnoreUpdatesHelper.deleteObservers();
      mColorIgnoreUpdatesHelper.deleteObservers();
      if (mVibrancyDialog != null && mVibrancyDialog.isShowing()) {
         mVibrancyDialog.dismiss();
      }
      // Panels still open when the screen goes away are reported as closed, with their last
      // values.
      if (mCCTToggleButton.isChecked()) {
         mSpectrumZoneAnalyticsEventListener.onCloseCCTView(mContext, getCCTValueForAnalytics());
      }
      if (mFullColorToggleButton.isChecked()) {
         mSpectrumZoneAnalyticsEventListener.onCloseColorView(mContext,
               mColorPaletteView.getCurrentHueLevel(), mColorPaletteView.getCurrentSaturationLevel());
      }
   }

   private int getCCTValueForAnalytics() {
      // An out-of-bounds CCT is reported as 0 rather than the slider's clamped position.
      return mCCTInBounds ? mCCTSeekBarWithHint.getProgress() : 0;
   }
}
