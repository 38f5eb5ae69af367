/*
 * Shows a three-page swipeable tour of lighting features, with three non-clickable feature buttons
 * above the pager and a chevron that slides under the button for the current page. init inflates
 * the layout, wires the buttons and pager, and marks the first feature. Each page change from the
 * ViewPager goes through onPageSelected to onOptionSelected, which swaps the Next/Done label,
 * shows or hides Skip, highlights the matching feature button and animates the chevron. The
 * feature buttons are found by their FeaturePosition tag, so the enum ordinals, the pager pages
 * and NUMBER_OF_DETAILS must line up. Skip, or Next on the last page, reports completion to the
 * registered TourCompletionListener.
 */
package com.dradalor.lutronconnect.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.FeatureTourAdapter;
import com.dradalor.lutronconnect.model.FeatureInfoViewModel;
import com.dradalor.uicomponents.animation.ViewAnimatorUtils;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SpectrumEducationTourView extends ConstraintLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final int CHEVRON_TRANSITION_DURATION = 200;

    /**
     * Page count, which must equal the number of FeaturePosition constants: enableSelectedView
     * indexes FeaturePosition.values() from 0 to this value minus one, and isLastPage treats index
     * 2 as the last page.
     */
    private static final int NUMBER_OF_DETAILS = 3;

    private static final int DEFAULT_SELECTED_FEATURE_POSITION = 0;

    private Button mBtnNext;
    private Button mBtnSkip;
    private ViewPager mViewPagerTour;
    private ImageView mIvChevron;

    private SpectrumEducationTourView.TourCompletionListener mTourCompletionListener;

    public SpectrumEducationTourView(Context context) {
        this(context, null);
    }

    public SpectrumEducationTourView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectrumEducationTourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_spectrum_educational_tour, this, true);
        mViewPagerTour = findViewById(R.id.view_pager_tour);
        mIvChevron = findViewById(R.id.iv_chevron);
        mBtnSkip = findViewById(R.id.btn_skip);
        mBtnNext = findViewById(R.id.btn_next);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        CompoundButton tglBtnCct = findViewById(R.id.tgl_btn_cct);
        Button btnVibrancy = findViewById(R.id.btn_vibrancy);
        CompoundButton tglBtnColor = findViewById(R.id.tgl_btn_color);

        mBtnSkip.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // Init feature buttons
        tglBtnCct.setChecked(true);
        // The cast requires the view to be created with an Activity context; any other Context
        // makes this line throw ClassCastException.
        btnVibrancy.setCompoundDrawablesWithIntrinsicBounds(
                null
                , ViewUtils.getDrawableFromAttributes((Activity) context, R.attr.vibrancyOnBackground)
                , null
                , null);
        tglBtnColor.setChecked(true);

        // The feature buttons only indicate the current page, so the selection changes only
        // through the pager and the Next button.
        tglBtnCct.setClickable(false);
        btnVibrancy.setClickable(false);
        tglBtnColor.setClickable(false);

        // These enum tags are how onOptionSelected and enableSelectedView find the buttons through
        // findViewWithTag, which matches tags with equals.
        tglBtnCct.setTag(FeaturePosition.CCT);
        btnVibrancy.setTag(FeaturePosition.VIBRANCY);
        tglBtnColor.setTag(FeaturePosition.FULL_COLOR);

        findViewById(R.id.btn_learn_more).setOnClickListener(this);

        mViewPagerTour.addOnPageChangeListener(this);
        mViewPagerTour.setAdapter(getDetailsAdapter());
        // With autoRefresh set to true, the tab indicators follow the adapter's page count.
        tabLayout.setupWithViewPager(mViewPagerTour, true);
        // Enables only the first feature button at startup; Skip, the Next label and the chevron
        // keep their layout state until a page is selected.
        enableSelectedView(DEFAULT_SELECTED_FEATURE_POSITION);
    }

    private PagerAdapter getDetailsAdapter() {
         // add(index, element) needs each index to be no larger than the current size, so the
         // three entries must be added in ascending FeaturePosition order (0, 1, 2); reordering
         // these calls would throw IndexOutOfBoundsException.
         List<FeatureInfoViewModel> detailsList = new ArrayList<>(NUMBER_OF_DETAILS);

         detailsList.add(FeaturePosition.CCT.mPosition,
                 new FeatureInfoViewModel(R.drawable.tutorial_warm_cool
                         , getResources().getString(R.string.lbl_warm_cool)
                         , getResources().getString(R.string.tutorial_message_warm_cool)));

        detailsList.add(FeaturePosition.VIBRANCY.mPosition,
                new FeatureInfoViewModel(R.drawable.tutorial_vibrancy
                        , getResources().getString(R.string.lbl_vibrancy)
                        , getResources().getString(R.string.tutorial_message_vibrancy)));

        detailsList.add(FeaturePosition.FULL_COLOR.mPosition,
                new FeatureInfoViewModel(R.drawable.tutorial_full_color
                        , getResources().getString(R.string.lbl_full_color)
                        , getResources().getString(R.string.tutorial_message_full_color)));

        return new FeatureTourAdapter(detailsList);
    }

    @Override
    public void onClick(final View view) {
        // Handles the three clickable views registered in init: Next advances or finishes, Skip
        // finishes at once, and Learn more opens a web page.
        switch (view.getId()) {
            case R.id.btn_next:
                showNextPage(mViewPagerTour);
                break;

            case R.id.btn_skip:
                onCompleted();
                break;

            case R.id.btn_learn_more:
                GeneralHelper.launchWebPage(view.getContext(), "https://www.lighting-info.example/home");
                break;

            default:
                // Do nothing.
        }
    }

    public void setTourCompletionListener(final SpectrumEducationTourView.TourCompletionListener completionListener) {
        mTourCompletionListener = completionListener;
    }

    /**
     * Moves back to the first page and refreshes the labels, the highlight and the chevron
     * directly, so the controls are updated even when the pager is already on page 0.
     */
    public void reset() {
        mViewPagerTour.setCurrentItem(0);
        onOptionSelected(0);
    }

    private void showNextPage(final ViewPager viewPager) {
        // Example: on page 1, Next moves to page 2; on page 2, which is NUMBER_OF_DETAILS - 1,
        // Next reports completion instead.
        if (!isLastPage(viewPager.getCurrentItem())) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            onCompleted();
        }
    }

    /**
     * Does nothing when no listener has been registered.
     */
    private void onCompleted() {
        if (mTourCompletionListener != null) {
            mTourCompletionListener.onEducationalTourCompleted();
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public void onPageSelected(final int position) {
        onOptionSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Do nothing
    }

    /**
     * selectedFeaturePos must be in 0..2 because it indexes FeaturePosition.values(); pages from
     * the three-item adapter stay in that range. On the last page Skip is removed and Next reads
     * Done.
     */
    private void onOptionSelected(final int selectedFeaturePos) {
        final boolean isLastPage = isLastPage(selectedFeaturePos);

        mBtnSkip.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
        mBtnNext.setText(isLastPage ? getResources().getString(R.string.done) : getResources().getString(R.string.next));

        View selectedFeatureButton = findViewWithTag(FeaturePosition.values()[selectedFeaturePos]);

        // If no child carries the tag, neither the highlight nor the chevron changes.
        if (selectedFeatureButton != null) {
            enableSelectedView(selectedFeaturePos);
            moveChevron(mIvChevron, selectedFeatureButton, selectedFeaturePos);
        }
    }

    private void moveChevron(final View viewToAnimate, final View anchorView, final int selectedFeaturePos) {
        // Centers the chevron under the anchor: target x = anchor x + half the anchor width - half
        // the chevron width, with integer halves. For example, an anchor at x 100 that is 81 px
        // wide, with a 20 px chevron, gives 100 + 40 - 10 = 130. Measured widths are 0 before the
        // first layout pass.
        ViewAnimatorUtils.translateXAxisOfView(viewToAnimate
                , anchorView.getX() + (anchorView.getMeasuredWidth() / 2) - (viewToAnimate.getMeasuredWidth() / 2)
                , CHEVRON_TRANSITION_DURATION
                , new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // Applies the highlight again once the slide ends, repeating the call made
                        // just before the animation started.
                        enableSelectedView(selectedFeaturePos);
                    }
                });
    }

    /**
     * Enables exactly the button whose tag matches the position and disables the other two.
     */
    private void enableSelectedView(final int selectedFeaturePos) {
        for (int i = 0; i < NUMBER_OF_DETAILS; i++) {
            final View view = findViewWithTag(FeaturePosition.values()[i]);
            ViewUtils.setEnabled(view, i == selectedFeaturePos);
        }
    }

    private boolean isLastPage(final int position) {
        return position == NUMBER_OF_DETAILS - 1;
    }

    /** Interface for user click on Complete button. **/
    public interface TourCompletionListener {

        /** Called when the user finished with the Educational Tour details. **/
        void onEducationalTourCompleted();
    }

    /**
     * mPosition equals the ordinal and serves as the list index in getDetailsAdapter. Ordinals are
     * also used as page indices, so both must stay 0, 1, 2 in page order.
     */
    private enum FeaturePosition {
        CCT(0),
        VIBRANCY(1),
        FULL_COLOR(2);

        private final int mPosition;

        private FeaturePosition(final int position) {
            mPosition = position;
        }
    }
}
