package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.HelpScreenDataHelper;
import com.dradalor.lutronconnect.common.WebStringClickListener;
import com.dradalor.lutronconnect.common.adapter.HelpScreenSectionedAdapter;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.adaptors.decorations.CustomDividerItemDecoration;
import com.dradalor.uicomponents.adaptors.decorations.DecorationCustomizer;

import java.util.List;

/**
 * Fragment to show help option list.
 */
public class HelpFragment extends BaseDradalorFragment {

    /**
     * The inflated root; it also hosts the footer when the footer is pinned to the bottom.
     */
    private ViewGroup mContentView;

    private IHelpOptionClickListener mHelpOptionClickListener;

    private static final String TAG = "HelpFragment";

    private IFragmentTitleListener mFragmentTitleListener;

    private LinearLayout mListContainer;

    private RecyclerView mRvHelpOptions;

    /**
     * Remembers the last footer placed, so each repositioning pass can remove it from whichever
     * parent holds it.
     */
    private View mPreviousFooterView;

    public enum HelpOptionType {
        EMAIL,
        WEB_LINK,
        CONTACT_NUMBER,
        FEEDBACK,
        LICENSE,
        DEALER_FEEDBACK,
        REMOTE_ASSISTANCE,
        INFO,
        PRIVACY_SETTINGS;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If either cast fails the error is only logged, and the listener fields stay null.
        try {
            mHelpOptionClickListener = (IHelpOptionClickListener) context;
            mFragmentTitleListener = (IFragmentTitleListener) context;
        } catch (ClassCastException e) {
            AppLog.e(TAG, "This class must implement IHelpOptionClickListener and IFragmentTitleListener", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DradalorAnalytics.tagEvent("Help Screen Launched");
        mContentView = (ViewGroup) inflater.inflate(R.layout.layout_help_screen, container, false);
        mListContainer = (LinearLayout) mContentView.findViewById(R.id.view_list_container);
        // The title is pushed to the host each time the view is created.
        mFragmentTitleListener.setTitle(getString(R.string.settings_help));
        return mContentView;
    }

    @Override
    public void setupHeader() {
        // no header options for this fragment
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        AppLog.d(TAG, "Data initiated");
        mRvHelpOptions = (RecyclerView) mContentView.findViewById(R.id.rv_help_options);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRvHelpOptions.setLayoutManager(linearLayoutManager);

        String userID;
        try {
            // When the default system is not loaded, userID is null and getRequiredSections
            // receives null.
            userID = SystemManager.getInstance().getDefaultSystem().getUserID();
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "Failed to load system", e);
            userID = null;
        }

        List<HelpScreenDataHelper.HelpItemSectionsEnum> sections = HelpScreenDataHelper.getInstance().getRequiredSections(userID);
        final HelpScreenSectionedAdapter adapter = new HelpScreenSectionedAdapter(
                HelpScreenDataHelper.getInstance().getAdapterDataSource(getContext(), sections),
                mHelpOptionClickListener);

        // Dividers are drawn only at positions where the adapter enables them, with a small
        // vertical offset.
        CustomDividerItemDecoration itemDecoration = new CustomDividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        itemDecoration.setVerticalOffset(getResources().getDimensionPixelOffset(R.dimen.extra_extra_extra_small));
        itemDecoration.setDecorationCustomizer(new DecorationCustomizer() {
            @Override
            public boolean shouldDecorate(int position) {
                return adapter.isDividerEnabled(position);
            }
        });

        mRvHelpOptions.addItemDecoration(itemDecoration);
        mRvHelpOptions.setAdapter(adapter);
        // Called after the adapter is set, so the height measured in the layout callback includes
        // the list items.
        checkListHeightAndSetupDetailView();
    }

    private void checkListHeightAndSetupDetailView() {
        // removing the footer view that was previously added.
        mListContainer.removeView(mPreviousFooterView);
        ViewTreeObserver vto = mRvHelpOptions.getViewTreeObserver();
        // A dead observer cannot take listeners, so in that case no footer is added in this pass.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removing the global layout listener
                    mRvHelpOptions.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // A fresh footer is inflated on each pass with no parent, so it can be added
                    // to either container.
                    View detailView = ViewStub.inflate(getActivity(), R.layout.layout_help_screen_footer_view, null);
                    // Example: list 1500px, action bar 168px, status bar 72px and footer 300px
                    // total 2040px. On a 1920px-high display that is at least the screen height,
                    // so the footer is appended after the list. A shorter total pins it to the
                    // bottom of the root instead.
                    if (shouldShowFooterInList(mRvHelpOptions.getHeight(), detailView)) {
                        mContentView.removeView(mPreviousFooterView);
                        mListContainer.addView(detailView);
                    } else {
                        mListContainer.removeView(mPreviousFooterView);
                        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        detailView.setLayoutParams(contentLayoutParams);
                        mContentView.addView(detailView);
                    }
                    initFooterView(detailView);
                    mPreviousFooterView = detailView;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkListHeightAndSetupDetailView();
    }

    private boolean shouldShowFooterInList(int listHeight, View detailView) {
        if (detailView != null) {
            // Uses the system-wide display metrics, so the comparison is against the full screen
            // height rather than this window's size.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            // Measured with no constraints, so getMeasuredHeight gives the footer's natural height
            // before it has a parent.
            detailView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            if (mContentView.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // If the theme defines no action bar size, the height used stays 0.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            final int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            final int totalOfSizes = listHeight + actionBarHeight + statusBarHeight + detailView.getMeasuredHeight();
            // Reaching the screen height exactly also counts as full.
            if (totalOfSizes >= dm.heightPixels) return true;
        }
        return false;
    }

    private void initFooterView(View footerView) {
        TextView appName = (TextView) footerView.findViewById(R.id.tv_app_name);
        TextView appVersion = (TextView) footerView.findViewById(R.id.tv_app_version);
        TextView copyrightText = (TextView) footerView.findViewById(R.id.tv_copyright);

        appName.setText(getString(R.string.contact_web_simple));
        // The same string is used as both the label and the target of the web click listener.
        appName.setOnClickListener(new WebStringClickListener(getActivity(), getString(R.string.contact_web_simple)));

        // The version text is formatted into a string resource from a literal.
        appVersion.setText(getString(R.string.dradalor_connect_version_title, "7.6.7.1"));
        appVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the version shows a dialog whose text is built by concatenating literal
                // pieces.
                GUIHelper.makeGenericDialogWindow(getActivity(), CommonUtils.concat("release", " ", "7.6.7.1", "(", 548, ")"));
            }
        });

        copyrightText.setText(getString(R.string.copyright_message));

    }

}
