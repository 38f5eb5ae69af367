package com.dradalor.lutronconnect.fragments.hvac;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.adapter.hvac.HvacExpandableListAdapter;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.FragmentRefreshReceiver;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.uicomponents.listeners.OnViewExpandCollapseListener;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.ExpandableView;
import com.dradalor.uicomponents.views.ExtendedHeightExpandableListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Functionality:
 * 1. Display available HVACs in ExtendedHeightExpandableListView by using HvacExpandableListAdapter
 * 2. Handle UI updates in OnPrepareOptionMenu to update the save menu item
 * 3. GUI Elements:
 *      fragment_hvac_status_detail.xml
 */
public class HvacStatusDetailFragment extends BaseDradalorFragment implements FragmentRefreshReceiver {

    // data
    // Data source for list view
    private HvacExpandableListAdapter mHvacListAdapter;
    //m error alert dialog
    private AlertDialog mErrorDialog;

    // ui
    // Main scroll view of layout
    private NestedScrollView mScrollView;
    // On change listener for Expanding and collapsing views
    private final OnViewExpandCollapseListener mViewExpandCollapseListener = new OnViewExpandCollapseListener() {
        // Scrolls the outer scroll view so that a view which has just expanded is brought into
        // sight; collapsing leaves the scroll position alone.
        @Override
        public void onChange(final ExpandableView view) {
            if(view.isExpanded()) {
                final Rect focusedRect = new Rect();
                // The focused rect is in the child's own coordinates, and
                // requestChildRectangleOnScreen takes a rect relative to the view it is given.
                view.getChildView().getFocusedRect(focusedRect);
                mScrollView.requestChildRectangleOnScreen(view, focusedRect, false);
            }
        }
    };

    @Override
    public void onResume() {
        // The list is built here rather than in onCreateView, so the adapter is created once per
        // view and later resumes only refresh its data.
        super.onResume();
        // If the adapter is not yet set up, define it
        if(mHvacListAdapter == null) {
            ExtendedHeightExpandableListView hvacListView = mScrollView.findViewById(R.id.hvac_status_detail_list_view);
            // Nested scrolling is turned off so the outer NestedScrollView does all the scrolling
            // and the list shows at full height.
            hvacListView.setNestedScrollingEnabled(false);
            hvacListView.setOnViewExpandCollapseListener(mViewExpandCollapseListener);
            // The adapter is built from the default project's HVAC list as it is at the time of
            // the first resume.
            mHvacListAdapter = new HvacExpandableListAdapter(getHVACDataSource());
            hvacListView.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.view_divider));
            hvacListView.setAdapter(mHvacListAdapter);
        } else {
            // The Adapter is set up, update it with a current list
            mHvacListAdapter.updateHvacData(getContext());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so thermostat errors reach this
        // fragment even while it is paused but the view still exists.
        GeneralHelper.registerEventBus(this);

        // mScrollView must be set before onResume, which looks up the list view through it.
        final View hvacStatusDetailView = inflater.inflate(R.layout.fragment_hvac_status_detail, container, false);
        mScrollView = hvacStatusDetailView.findViewById(R.id.hvac_status_detail_scroll_view);

        configureToolbar(hvacStatusDetailView, false);
        // Gives the toolbar the opaque background color from the theme attribute instead of the
        // layout default.
        hvacStatusDetailView.findViewById(R.id.toolbar).setBackgroundColor(ViewUtils.getColorFromAttributes(getActivity(), R.attr.dradalorBackgroundOpaque));

        return hvacStatusDetailView;
    }


    @Override
    public void setupHeader() {

    }

    /**
     * mSaveMenuItem comes from the base fragment and must be set before this runs.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Always display the save menu item as a "Done" button, and close the activity when it is pressed
        mSaveMenuItem.setIcon(ViewUtils.multiplyWithColor(mSaveMenuItem.getIcon(),
                ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent)));
        // Pressing the item finishes the whole activity; there is nothing to save on this screen.
        mSaveMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                getActivity().finish();
                // Returning false lets the normal menu item handling still run after the activity
                // is finished.
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    private List<HVAC> getHVACDataSource() {
        return ProjectManager.getInstance().getDefaultProject().getHvacs();
    }


    /**
     * Listen for uiNotificationEnum reported from device
     * @param uiNotificationEnum: type of error
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum uiNotificationEnum) {
        // Only the two limit errors show a dialog; every other notification is ignored here.
        switch (uiNotificationEnum) {
            case THERMOSTAT_DATA_RATE_LIMIT_ERROR:
                showThermostatError(R.string.alert_message_thermostat_data_rate_limit_hit);
                break;
            case THERMOSTAT_LOCKED_LIMIT_ERROR:
                showThermostatError(R.string.alert_message_thermostat_limit_locked);
                break;
            default:
                break;
        }
    }

    private void showThermostatError(int errorStringId) {
        // The stored dialog is passed back in so a second error does not stack a new dialog while
        // one is still showing.
        mErrorDialog = GUIHelper.showDialogIfNotDisplaying(getContext(), mErrorDialog, errorStringId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GeneralHelper.unregisterEventBus(this);
        mHvacListAdapter = null;
    }

    @Override
    public void refresh() {
        // Skips the update while the fragment is hidden or before onResume has built the adapter.
        if (isVisible() && mHvacListAdapter != null) {
            mHvacListAdapter.updateHvacData(getContext());
        }
    }

}
