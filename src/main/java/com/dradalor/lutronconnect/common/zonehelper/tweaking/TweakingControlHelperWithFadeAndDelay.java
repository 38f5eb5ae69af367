/*
 * Shows a wrapped zone control and a fade and delay picker as two swipeable pages of a ViewPager
 * inside a dialog view. init inflates both page views and sets up the pager and its page dots.
 * configureUIForZone and setProgramming only store the zone and the preset holder, which are
 * applied each time a page view is built. Most other zone calls are passed straight to the wrapped
 * helper.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.adapter.DradalorPagerAdapter;
import com.dradalor.lutronconnect.helper.ViewPagerHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

import java.util.Hashtable;

public class TweakingControlHelperWithFadeAndDelay extends ViewPagerHelper implements
    TweakingZoneControlHelper {
  private static final int TWEAKER_VIEW = 0;
  private static final int FADE_AND_DELAY_PAGE = 1;
  private static final int TWEAKER_PAGE = 0;
  private final int mLayoutToUse;
  private final TweakingZoneControlHelper mHelper;
  private TweakingFadeAndDelayHelper mPickerHelper;
  private LinearLayout pageIndicatorHolder;
  /**
   * Page last selected by the user; init uses it to pick the starting page and dot when the pager
   * is set up again.
   */
  private int mCurrentPageNumber;
  private View pickerView;
  private View sliderView;
  private Zone z;
  private ZonePresetAssignmentHolder holder;
  private final boolean mShowFade;

  /**
   * Default constructor.
   * 
   * @param layoutToUse -
   *            the layout to use to inflate.
   * @param helperToUse -
   *            the helper to configure UI for zone with.
   */
  public TweakingControlHelperWithFadeAndDelay(int layoutToUse,
      TweakingZoneControlHelper helperToUse, boolean showFade) {
    mHelper = helperToUse;
    mLayoutToUse = layoutToUse;
    mShowFade = showFade;
  }

  @Override
  public View getViewForPage(int id) {
    // A new container is built on each call. Page 0 holds the wrapped helper's slider view and
    // page 1 the picker view, both inflated in init, so init must run first.
    LinearLayout llLayout = new LinearLayout(getContext());
    LinearLayout.LayoutParams llLayoutLayoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    llLayout.setLayoutParams(llLayoutLayoutParams);
    llLayout.setGravity(Gravity.CENTER);
    if (id == TWEAKER_PAGE) {
      llLayout.addView(sliderView);
      // The zone and holder stored earlier are applied each time this page is built.
      mHelper.configureUIForZone(z);
      if (holder != null) {
        mHelper.setProgramming(holder);
      }
    }
    if (id == FADE_AND_DELAY_PAGE) {
      pickerView.setPadding(20, 0, 0, 0);
      llLayout.addView(pickerView);
      mPickerHelper.configureUIForZone(z);
      if (holder != null) {
        mPickerHelper.setProgramming(holder);
      } else {
        // Without a holder, the picker starts from the assignment the builder is currently
        // editing, but only when the builder's zone is this same zone object.
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == z) {
          mPickerHelper.setupForPresetAssignment(BuilderManager.getInstance()
              .getCurrentlyEditingPresetAssignment());
        }
      }
    }
    return llLayout;
  }

  @Override
  public void init(View dialogView) {
    setContext(dialogView.getContext());
    ViewPager viewPager = (ViewPager) dialogView.findViewById(R.id.categoryPages);
    viewPager.setDrawingCacheEnabled(true);
    // A limit of 2 keeps the other page alive, so switching pages does not tear either one down.
    viewPager.setOffscreenPageLimit(2);
    DradalorPagerAdapter adapter = new DradalorPagerAdapter(this);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(mCurrentPageNumber);
    mPickerHelper = new TweakingFadeAndDelayHelper();
    pageIndicatorHolder = (LinearLayout) dialogView.findViewById(R.id.dots_area);
    GUIHelper.addPageNumberDots(2, mCurrentPageNumber, pageIndicatorHolder,
        dialogView.getContext());
    viewPager.addOnPageChangeListener(new PageChangeHelper());
    // The adapter asks this helper for two pages.
    adapter.setCount(2);
    adapter.notifyDataSetChanged();
    // Initialize child views
    sliderView =
        ((Activity) getContext()).getLayoutInflater().inflate(mLayoutToUse, null, false);
    pickerView =
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_fade_and_delay_control,
            null, false);
    mHelper.init(sliderView);
    mPickerHelper.setShouldShowFade(mShowFade);
    mPickerHelper.init(pickerView);
  }

  @Override
  public void deinit() {}

  @Override
  public void cleanup(int idx) {

  }

  public void cleanup() {}

  @Override
  public void configureUIForZone(Zone zone) {
    this.z = zone;
  }

  @Override
  public void zoneUpdateReceived(Hashtable<Integer, String> zoneStatusFeedbackMap) {
    mHelper.zoneUpdateReceived(zoneStatusFeedbackMap);
  }

  private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {

    @Override
    public void onPageSelected(int id) {
      mCurrentPageNumber = id;
      GUIHelper.configureUIPageNumberIndicator(id, pageIndicatorHolder, getContext());
    }
  }

  @Override
  public int getIntegrationId() {
    // Uses the zone stored by configureUIForZone, while getZone asks the wrapped helper instead.
    return z.getIntegrationId();
  }

  @Override
  public Zone getZone() {
    return mHelper.getZone();
  }

  @Override
  public void updateZoneLevel(int percentage) {
    mHelper.updateZoneLevel(percentage);
  }

  @Override
  public void queryZoneLevel() {
    mHelper.queryZoneLevel();
  }

  @Override
  public void setProgramming(ZonePresetAssignmentHolder p) {
    // Only stored here; it takes effect the next time a page view is built.
    holder = p;
  }

  @Override
  public void setQuery(boolean show) {
    mHelper.setQuery(show);
  }

  @Override
  public void setShowTitles(boolean show) {}

  @Override
  public boolean wasZoneUsed() {
    // Returns false in every case for this wrapper.
    return false;
  }

  @Override
  public boolean shouldSendProcCommands() {
    return mHelper.shouldSendProcCommands();
  }

  @Override
  public void setZoneTweakLocked(boolean zoneTweakLocked) {
    mHelper.setZoneTweakLocked(zoneTweakLocked);
  }

  /**
   * Status updates of this kind are ignored; only the Hashtable form is forwarded to the wrapped
   * helper.
   */
  @Override
  public void zoneUpdateReceived(LeapZoneStatusModel zoneStatus) {

  }
}
