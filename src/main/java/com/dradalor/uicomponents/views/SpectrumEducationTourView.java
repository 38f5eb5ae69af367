/*
 * Pages through feature descriptions in a ViewPager with a linked TabLayout indicator, and reports
 * completion when asked to go past the last page. The caller fills the pages with setFeatures and
 * can register a link-click listener and a completion listener. Page changes arrive through the
 * OnPageChangeListener methods. The last page is fixed by NUMBER_OF_DETAILS, not by how many
 * features are supplied.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.adaptors.FeatureTourAdapter;
import com.dradalor.uicomponents.viewmodels.FeatureInfoViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * View which manages the feature tour shown in a pager.
 * <p>
 * Use {@link #setTourCompletionListener(TourCompletionListener tourCompletionListener)} to listen
 * tour completion events.
 */
public class SpectrumEducationTourView extends ConstraintLayout implements ViewPager.OnPageChangeListener {

    private static final int DEFAULT_SELECTED_FEATURE_POSITION = 0;
    /**
     * Fixes the last page index at 2 and sets the feature list's initial capacity.
     */
    private static final int NUMBER_OF_DETAILS = 3;
    private static final int CHEVRON_TRANSITION_DURATION = 200;

    private String mTitleNext;
    private String mTitleDone;
    private TourCompletionListener mTourCompletionListener;

    /**
     * Handed to the adapter at construction; setFeatures refills this same list in place and then
     * notifies the adapter.
     */
    private final List<FeatureInfoViewModel> mFeatures = new ArrayList<>(NUMBER_OF_DETAILS);
    private final FeatureTourAdapter mFeatureAdapter = new FeatureTourAdapter(mFeatures);
    private ViewPager mViewPagerTour;

    /**
     * Every constructor ends here, so init runs on each creation path. The one- and two-argument
     * forms pass null attributes and style 0.
     */
    public SpectrumEducationTourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SpectrumEducationTourView(Context context) {
        this(context, null);
    }

    public SpectrumEducationTourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_spectrum_educational_tour, this, true);

        mViewPagerTour = findViewById(R.id.view_pager_tour);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        mViewPagerTour.addOnPageChangeListener(this);
        mViewPagerTour.setAdapter(mFeatureAdapter);

        // With autoRefresh set to true, the tabs follow adapter changes such as those made by
        // setFeatures.
        tabLayout.setupWithViewPager(mViewPagerTour, true);
        mViewPagerTour.setCurrentItem(DEFAULT_SELECTED_FEATURE_POSITION);
    }

    public void setFeatures(final List<FeatureInfoViewModel> features) {
        mFeatures.clear();
        mFeatures.addAll(features);
        mFeatureAdapter.notifyDataSetChanged();
    }

    public void setOnFeatureLinkItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mFeatureAdapter.setOnItemLinkClickListener(itemClickListener);
    }

    public void setTourCompletionListener(final TourCompletionListener tourCompletionListener) {
        this.mTourCompletionListener = tourCompletionListener;
    }

    /**
     * Returns the pager to the first page and runs the page-selected handling for that position
     * again.
     */
    public void reset() {
        mViewPagerTour.setCurrentItem(DEFAULT_SELECTED_FEATURE_POSITION);
        onOptionSelected(DEFAULT_SELECTED_FEATURE_POSITION);
    }

    private void onOptionSelected(final int currentPosition) {
        isLastPage(currentPosition);
    }


    /**
     * Moves forward one page. At index 2 it reports completion instead of moving.
     */
    private void showNextPage(ViewPager viewPager) {
        if (!isLastPage(viewPager.getCurrentItem())) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            onCompleted();
        }
    }

    private boolean isLastPage(final int currentPosition) {
        // Example: with NUMBER_OF_DETAILS at 3, only position 2 counts as the last page.
        return currentPosition == NUMBER_OF_DETAILS - 1;
    }

    /**
     * Tour completed
     */
    private void onCompleted() {
        // Completion is skipped without effect when no listener is set.
        if (mTourCompletionListener != null) {
            mTourCompletionListener.onEducationalTourCompleted();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        onOptionSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Called when the educational tour is completed.
     */
    public interface TourCompletionListener {
        void onEducationalTourCompleted();
    }
}
