/*
 * Shows home status icons in a RecyclerView whose layout depends on an orientation supplied
 * through setStatusOrientation. Until that orientation is set, neither the layout nor the data is
 * applied. Between onResume and onPause the fragment is registered with StatusManager, so light
 * and shade updates rebuild the list on the UI thread. Clicking an icon opens a detail activity
 * chosen by the status type stored in the item view's tag. As an AppBarLayout offset listener, it
 * fades the list as the app bar collapses or expands.
 */
package com.dradalor.lutronconnect.fragments.status;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.HVACStatusDetailActivity;
import com.dradalor.lutronconnect.activity.HomeStatusDetailActivity;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.adapter.status.HomeStatusAdapter;
import com.dradalor.lutronconnect.common.enums.HomeStatusOrientationEnum;
import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.helper.HomeStatusHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.status.StatusManager;
import com.dradalor.lutronconnect.manager.status.StatusUpdateReceiver;
import com.dradalor.lutronconnect.widget.decorators.HorizontalSpaceDecoration;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.adaptors.decorations.CustomDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HomeStatusFragment extends BaseDradalorFragment implements AdapterView.OnItemClickListener, StatusUpdateReceiver, AppBarLayout.OnOffsetChangedListener {

    private RecyclerView mRecyclerView;
    private HomeStatusAdapter mHomeStatusAdapter;
    /**
     * Stays null until setStatusOrientation runs. While it is null, initView and refreshList do
     * nothing, so the list has no layout manager and no data.
     */
    private HomeStatusOrientationEnum mStatusOrientation = null;
    /**
     * Radius passed to GUIHelper.setItemGradient for the divider drawables in the ONE_LINE and
     * VERTICAL modes.
     */
    private static final int DIVIDER_GRADIENT_RADIUS = 225;
    /**
     * Holds the decorations this fragment added, so a later initView can remove exactly those
     * before adding new ones. Without it, each orientation change would stack another spacing or
     * divider decoration.
     */
    private final List<RecyclerView.ItemDecoration> mItemDecorations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_recycler_layout, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.device_grid);
        // The adapter starts with no data, and refreshList fills it. If setStatusOrientation ran
        // before the view existed, the initView call below is what applies that orientation.
        mHomeStatusAdapter = new HomeStatusAdapter(null);
        mHomeStatusAdapter.setOnItemClickListener(this);
        initView();
        mRecyclerView.setAdapter(mHomeStatusAdapter);
    }

    @Override
    public void setupHeader() {
        //Do nothing.
    }


    /**
     * Initializes the view for the current setup (horizontal/vertical) of the RecyclerView.
     */
    private void initView() {

        if (mRecyclerView != null && mStatusOrientation != null) {
            // The cast requires the RecyclerView's parent to give it FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
            GridLayoutManager layoutManager;

            // On repeat calls the attached manager is reused and only its orientation changes. A
            // new one-column grid is built only on the first call and attached at the end of this
            // method.
            if (mRecyclerView.getLayoutManager() != null)
                layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            else
                layoutManager = new GridLayoutManager(getContext(), 1);

            // Clears decorations from any earlier mode before the switch adds the one for the
            // current mode.
            removePreviousItemDecorations();
            switch (mStatusOrientation) {

                case HORIZONTAL:
                    // This applies a horizontal list to the RecyclerView.
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    mRecyclerView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.small), 0, 0);

                    // This mode spaces items apart instead of drawing divider lines between them.
                    final HorizontalSpaceDecoration horizontalSpaceDecoration = new HorizontalSpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.home_status_horizontal_margin));
                    mRecyclerView.addItemDecoration(horizontalSpaceDecoration);
                    mItemDecorations.add(horizontalSpaceDecoration);
                    break;

                case ONE_LINE:
                    // This applies a horizontal list to the RecyclerView.
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                    final CustomDividerItemDecoration itemDecorationOneLine = new CustomDividerItemDecoration(getContext(), RecyclerView.HORIZONTAL);
                    itemDecorationOneLine.setFooterDividerEnabled(false);
                    itemDecorationOneLine.setHorizontalOffset(getContext().getResources().getDimensionPixelOffset(R.dimen.small));
                    // mutate() gives this divider its own drawable state, so the gradient change
                    // does not spread to other users of the same drawable resource. The cast on
                    // the next line requires the divider to be a GradientDrawable.
                    final Drawable mutateOneLine = itemDecorationOneLine.getDivider().mutate();
                    GUIHelper.setItemGradient(getContext(), (GradientDrawable) mutateOneLine, DIVIDER_GRADIENT_RADIUS);
                    mRecyclerView.addItemDecoration(itemDecorationOneLine);
                    mItemDecorations.add(itemDecorationOneLine);
                    break;

                case VERTICAL:
                    // This applies a vertical list to the RecyclerView.
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

                    final CustomDividerItemDecoration itemDecoration = new CustomDividerItemDecoration(getContext(), RecyclerView.VERTICAL);
                    itemDecoration.setFooterDividerEnabled(false);
                    itemDecoration.setVerticalOffset(getContext().getResources().getDimensionPixelOffset(R.dimen.large));
                    final Drawable mutate = itemDecoration.getDivider().mutate();
                    GUIHelper.setItemGradient(getContext(), (GradientDrawable) mutate, DIVIDER_GRADIENT_RADIUS);
                    mRecyclerView.addItemDecoration(itemDecoration);
                    mItemDecorations.add(itemDecoration);
                    break;
            }

            // Every mode wraps content, so the gravity set above decides where the list sits in
            // its FrameLayout, for example as a bottom-centred strip in the two horizontal modes.
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            mRecyclerView.setLayoutParams(layoutParams);
            // Only a newly built manager is attached; an already attached one was changed in place
            // above.
            if (mRecyclerView.getLayoutManager() == null)
                mRecyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Removes only the decorations recorded in mItemDecorations and then empties the list, so
     * decorations added elsewhere stay on the RecyclerView.
     */
    private void removePreviousItemDecorations() {
        for (RecyclerView.ItemDecoration decoration : mItemDecorations) {
            mRecyclerView.removeItemDecoration(decoration);
        }
        mItemDecorations.clear();
    }

    /**
     * This can be called before or after the view is created. Before creation mRecyclerView is
     * null, so onViewCreated applies the layout later. It does not reload data, even though the
     * icon set depends on the orientation, so refreshList must be called separately.
     */
    public void setStatusOrientation(HomeStatusOrientationEnum statusOrientation) {
        mStatusOrientation = statusOrientation;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is added on each resume and removed in onPause, so update callbacks arrive
        // only while the fragment is resumed.
        StatusManager.getInstance().addStatusUpdateReceiver(this);
        // The list loads at once only in demo mode or with a live telnet connection; otherwise it
        // stays as it was until an update callback arrives.
        if (ApplicationModeHelper.isDemoMode() || TelnetManager.getInstance().isConnected())
            refreshList();
    }

    /**
     * Refreshes the list of status icons.
     */
    public void refreshList() {
        // Both checks are needed: the adapter exists only after onViewCreated, and the helper
        // needs the orientation to pick which icons to show.
        if (mHomeStatusAdapter != null && mStatusOrientation != null) {
            mHomeStatusAdapter.setData(HomeStatusHelper.getStatusIconsToDisplay(getActivity(), mStatusOrientation));
            mHomeStatusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatusManager.getInstance().removeStatusUpdateReceiver(this);
    }


    // Click Listener
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The tag on the clicked item view carries the HomeStatusTypeEnum, and this cast depends
        // on that.
        final HomeStatusTypeEnum status = (HomeStatusTypeEnum) view.getTag();

        // HVAC is a special case
        if (status == HomeStatusTypeEnum.Thermostat) {
            // A Thermostat click is ignored when the default project has no HVAC entries.
            if (CommonUtils.isNullOrEmpty(ProjectManager.getInstance().getDefaultProject().getHvacs()))
                return;

            startActivity(new Intent(getActivity(), HVACStatusDetailActivity.class));
        } else {
            final Intent detailIntent = new Intent(getActivity(), HomeStatusDetailActivity.class);
            // All other types send their enum to the detail activity under the "home_status_type"
            // extra.
            detailIntent.putExtra("home_status_type", status);
            startActivity(detailIntent);
        }
    }

    @Override
    public void lightsUpdated() {
        // refreshList touches the adapter and its views, so the refresh is posted to the
        // activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    public void shadesUpdated() {
        // Same as lightsUpdated: shade changes rebuild the whole icon list on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The fraction is how far the bar has collapsed. For example, a range of 200 and an offset
        // of -50 give 0.25. ONE_LINE then gets alpha 0.25 and fades in as the bar collapses, while
        // the other modes get 0.75 and fade out.
        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        final float totalScrollPercentage = (float) Math.abs(verticalOffset) / totalScrollRange;
        final float transparencyValue = mStatusOrientation == HomeStatusOrientationEnum.ONE_LINE ? totalScrollPercentage : 1 - totalScrollPercentage;
        mRecyclerView.setAlpha(transparencyValue);
    }
}
