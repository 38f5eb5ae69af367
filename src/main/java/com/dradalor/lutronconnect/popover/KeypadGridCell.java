/*
 * Builds a popover cell that pages through the keypads of a device group in a ViewPager, one page
 * per keypad column, with page dots, area and keypad names and an edit button. setUpView sums
 * every keypad's column count into the page count and records which keypad owns each page index,
 * so later page changes can look up the keypad on screen. Selecting a page moves the dots and
 * decides again, from that page's keypad, whether the edit button is shown. The edit button
 * toggles chevrons through the page helper and takes its label from GUIManager's shared
 * level-editing flag, which dismissal resets to false.
 */
package com.dradalor.lutronconnect.popover;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.common.PopoverView;
import com.dradalor.lutronconnect.common.adapter.DradalorPagerAdapter;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.helper.DevicePageHelper;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.DevicesList;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class KeypadGridCell extends FrameLayout implements PopoverView.PopoverViewDelegate {
    private DevicePageHelper mPageHelper;
    private DradalorPagerAdapter mPagerAdapter;
    private final Context mContext;
    private DeviceGroup mDeviceGroup;
    private DevicesList mKeypads;
    private LinearLayout mPageNumberHolder = null;
    private int mCurrentPage = 0;
    private int mPageCount;
    /**
     * Page index to owning keypad; several consecutive indexes point to the same keypad when it
     * has several columns.
     */
    private final Map<Integer, Device> mPageToKeypadMap = new HashMap<>();
    private TextView mKeypadName;
    private Button mEditButton;

    /**
     * Builds no view and leaves mPageHelper and mPagerAdapter null, which is why the dismiss and
     * refresh callbacks check them first.
     */
    public KeypadGridCell(final Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The context must be an Activity, because setUpView casts it, and the group must have a
     * parent, whose name becomes the area label.
     */
    public KeypadGridCell(final Context context, final DeviceGroup deviceGroup) {
        super(context);

        this.mContext = context;
        this.mDeviceGroup = deviceGroup;
        setUpView();
    }

    private void setUpView() {
        LayoutInflater.from(this.mContext).inflate(R.layout.layout_keypad, this);
        mEditButton = (Button) findViewById(R.id.keypad_edit_button);
        mEditButton.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        int color = ViewUtils.getColorFromAttributes((Activity)mContext, R.attr.colorAccent);
        mEditButton.setTextColor(color);

        final TextView areaNameText = (TextView) findViewById(R.id.keypad_area_name_text);
        areaNameText.setTypeface(GUIHelper.getThemeFont(this.getContext(), FontVariantEnum.Regular));
        areaNameText.setText(mDeviceGroup.getParent().getName());

        mKeypadName = (TextView) findViewById(R.id.keypad_name_text);
        mKeypadName.setTypeface(GUIHelper.getThemeFont(this.getContext(), FontVariantEnum.Light));

        ViewPager keypadViewPager = (ViewPager) findViewById(R.id.keypad_viewpager);
        mPageHelper = new DevicePageHelper(this.mContext);
        mKeypads = KeypadControlHelper.getTheKeypads(mDeviceGroup);
        mPageCount = 0;
        Integer currentIndex = 0;
        // Each keypad column is one page; map every page index to its keypad
        for (Device keypad : mKeypads) {
            // Worked example: keypads A with 2 columns and B with 1 give a page count of 2, then
            // 3, mapping pages 0 and 1 to A and page 2 to B.
            mPageCount += KeypadControlHelper.getNumberOfColumns(keypad);
            while (currentIndex < mPageCount) {
                mPageToKeypadMap.put(currentIndex++, keypad);
            }
        }
        // The name always comes from the first keypad and is not changed on page selection.
        setKeypadName();
        mPagerAdapter = new DradalorPagerAdapter(mPageHelper);
        keypadViewPager.setAdapter(mPagerAdapter);
        mPageHelper.setDevices(mKeypads);
        // The count is set before notifyDataSetChanged so the ViewPager picks up the new page
        // total.
        mPagerAdapter.setCount(mPageCount);
        mPagerAdapter.notifyDataSetChanged();

        // Computed before the dots and setCurrentItem so both start on the same page.
        mCurrentPage = getCurrentPageNumber();
        mPageNumberHolder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
        GUIHelper.addPageNumberDots(mPageCount, mCurrentPage, mPageNumberHolder, this.mContext);

        // Registering before setCurrentItem lets a jump to a later start page run onPageSelected
        // as well.
        keypadViewPager.addOnPageChangeListener(new PageChangeHelper());
        keypadViewPager.setCurrentItem(mCurrentPage);

        mEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                mPageHelper.toggleChevronVisibility();
                // The label is read from GUIManager's flag after the toggle, so it reflects the
                // state the toggle left.
                setLevelEditButtonText();
            }
        });

        // Sets button visibility for the starting page.
        setLevelEditingState();
    }

    private void setLevelEditButtonText() {
        if (GUIManager.getInstance().getLevelEditingState()) {
            this.mEditButton.setText(getContext().getString(R.string.done));
        } else {
            this.mEditButton.setText(getContext().getString(R.string.edit_device));
        }
    }

    @Override
    public boolean popoverViewWillAppear(final PopoverView popoverView) {
        return true;
    }

    @Override
    public void popoverViewWillDismiss(final PopoverView popoverView) {
        if (mPageHelper != null) {
            mPageHelper.cleanup();
        }

        // Clears the shared flag so the next popover does not open in editing mode.
        GUIManager.getInstance().setLevelEditingState(false);
    }

    @Override
    public void refreshPopover() {
        if (mPageHelper == null || mPagerAdapter == null) { return; }

        mPageHelper.handleChevronVisibility();
        setLevelEditButtonText();
        mPagerAdapter.notifyDataSetChanged();
    }

    private void setKeypadName() {
        if (!GeneralHelper.isCollectionNullOrEmpty(mKeypads)) {
            Device keypad = mKeypads.get(0);
            mKeypadName.setText(KeypadControlHelper.getDeviceNameText(keypad));
        }
    }

    /**
     * True if any keypad asks for its last column, in which case the start page is the final page
     * of all keypads, even when the asking keypad is not the last one.
     */
    private boolean shouldShowLastColumn() {
        for (Device keypad : mKeypads) {
            if (DeviceUtils.shouldShowLastColumn(keypad)) {
                return true;
            }
        }
        return false;
    }

    private int getCurrentPageNumber() {
        // With 3 pages and a keypad asking for its last column this returns 2; with no keypads the
        // page count is 0 and it returns 0.
        return shouldShowLastColumn() ? (mPageCount - 1) : 0;
    }

    /**
     * When the current page's keypad does not allow editing but the shared flag is on, the chevron
     * toggle is applied once, the same call the edit button makes, since the button is then
     * hidden.
     */
    private void setLevelEditingState() {
        if (isTweakingAllowed()) {
            mEditButton.setVisibility(VISIBLE);
        } else {
            mEditButton.setVisibility(GONE);
            if (GUIManager.getInstance().getLevelEditingState()) {
                mPageHelper.toggleChevronVisibility();
            }
        }
    }

    /**
     * Allowed for a homeowner keypad, or when the system-wide keypad tweak setting is on and the
     * keypad itself is tweakable; false when the map is empty or the page has no keypad.
     */
    private boolean isTweakingAllowed() {
        boolean tweakActionAllowed = false;
        Device keypad = null;
        if (!CommonUtils.isNullOrEmpty(mPageToKeypadMap)) {
            keypad = mPageToKeypadMap.get(mCurrentPage);
        }
        if (keypad != null) {
            tweakActionAllowed = DeviceUtils.isHomeownerKeypad(keypad.getDeviceType())
                    || (SystemManager.getInstance().isKeypadTweakableEnabled(getContext()) && keypad.isDeviceTweakable());
        }

        return tweakActionAllowed;
    }

    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(final int i) {
            // Stored first because setLevelEditingState looks up the keypad by mCurrentPage.
            mCurrentPage = i;
            GUIHelper.configureUIPageNumberIndicator(i, mPageNumberHolder, getContext());
            setLevelEditingState();
        }
    }
}
