package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseActivity;
import com.dradalor.lutronconnect.activity.FavoriteAreaTreeActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.AreaListHelper;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.PicoHelper;
import com.dradalor.lutronconnect.common.PopoverView;
import com.dradalor.lutronconnect.common.adapter.GroupOfDevicesExpandableListAdapter;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.common.adapter.viewmodel.GroupOfDevicesViewModel;
import com.dradalor.lutronconnect.common.asynctask.LoadAreaFavoritesCountAsyncTask;
import com.dradalor.lutronconnect.common.callable.ServiceReadCallable;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.utils.CompatUtils;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.helper.KetraHelper;
import com.dradalor.lutronconnect.helper.PopoverFactory;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.listener.FragmentRefreshReceiver;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Project;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.enums.PicoType;
import com.dradalor.lutronconnect.model.utils.AreaUtils;
import com.dradalor.lutronconnect.widget.DeviceUIControl;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.uicomponents.adaptors.decorations.CustomDividerItemDecoration;
import com.dradalor.uicomponents.listeners.OnViewExpandCollapseListener;
import com.dradalor.uicomponents.views.ExpandableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Display various different rooms in the system content pane and allow the user to turn on/off and control lighting and shade devices in them.
 *
 */
public class DeviceListFragment extends BaseDradalorFragment implements FragmentRefreshReceiver {

    /**
     * Fragment listing the favorite devices first, then one group per area that has controllable
     * devices, with a control popover for each device tile.
     */
    private static final String LOGGER_TAG = "DeviceListFragment";

    private NestedScrollView mRootView;

    private GroupOfDevicesExpandableListAdapter mDeviceGroupAdapter;
    private RecyclerView mDeviceListView;
    private ViewGroup mPopoverRoot;
    // The device progress bar layout
    private ProgressBar mProgressBar = null;
    // The device popover
    private PopoverView mPopoverView = null;
    // The list of devices user has tagged as favorites
    private final List<FavoriteObject> mFavoriteDevices = new ArrayList<>();
    // Boolean representing that the ketra hub is not online and reachable
    private boolean mIsKetraOffline = false;

    private final OnViewExpandCollapseListener mViewExpandCollapseListener = new OnViewExpandCollapseListener() {
        @Override
        public void onChange(ExpandableView view) {
            View groupView = view.getGroupView();
            // Only group rows carry a GroupOfDevicesViewModel tag. Untagged views are ignored.
            if (groupView.getTag() != null) {

                GroupOfDevicesViewModel tag = (GroupOfDevicesViewModel) groupView.getTag();
                if (tag != null && tag.getArea() != null) {
                    // if not a leaf area and parent has collapsed, collapse all the children
                    if (!tag.getArea().isLeafArea() && !view.isExpanded()) {
                        // Children are collapsed in the model before notifyDataSetChanged.
                        // Reopening the parent then shows its sub-areas closed instead of
                        // restoring their old state.
                        collapseAllChildren(tag.getChildren());
                        mDeviceGroupAdapter.notifyDataSetChanged();
                    }

                    //set the isExpanded state so we can remember how they left the list when it reloads
                    tag.getArea().setExpanded(view.isExpanded());

                    // if expanding, scroll to the top of group if not seen
                    if (view.isExpanded()) {
                        // get the real y position relative from the root scrollview
                        Point point = new Point();
                        getDeepChildOffset(mRootView, view.getParent(), view, point);

                        //2x groupheight + currently scrolled position of the root scrollview
                        int viewBottom = (mRootView.getHeight() + mRootView.getScrollY()) - (2 * groupView.getHeight());

                        //from current y position, the height needed to display it
                        int viewRequiressToScroll = point.y - mRootView.getHeight() + (2 * groupView.getHeight());

                        // if the group view is below the bottom & off screen but only the bottom portion, then scroll it into view
                        if (point.y > viewBottom) {
                            mRootView.smoothScrollTo(0, viewRequiressToScroll);
                        }
                    }
                }
            }
        }
    };

    /* Open the device control dialog when device icon is tapped
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
    private final AdapterView.OnItemClickListener mOnDeviceIconClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            if (v instanceof DeviceUIControl) {
                showPopover((DeviceUIControl) v);
            } else {
                // notify unsupported view item click
                AppLog.e(LOGGER_TAG, "onItemClick not supported for view=" + v.toString());
            }
        }
    };

	/* Open the favorite selection screen when add favorite is tapped
	 */
    private final View.OnClickListener mOnAddFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAddFavoritesActivity();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Force an update to the favorites adapter
        FavoriteSelectionManager.getInstance().setDeviceListDirty(true);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.device_list_fragment, container, false);
        mRootView = (NestedScrollView) view;

        //populate the list with data
        mPopoverRoot = view.findViewById(R.id.popover_root_fragment);
        mDeviceListView = view.findViewById(R.id.exp_areas);

        mDeviceListView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mDeviceListView.setLayoutManager(layoutManager);

        final Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.view_divider);
        final CustomDividerItemDecoration dividerItemDecoration =
            new CustomDividerItemDecoration(getActivity(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(divider);

        mDeviceListView.addItemDecoration(dividerItemDecoration);

        mDeviceGroupAdapter = new GroupOfDevicesExpandableListAdapter(null);
        mDeviceGroupAdapter.setDeviceClickListener(mOnDeviceIconClickListener);
        mDeviceGroupAdapter.setAddFavoriteClickListener(mOnAddFavoriteClickListener);
        mDeviceGroupAdapter.setOnViewExpandCollapseListener(mViewExpandCollapseListener);

        mProgressBar = view.findViewById(R.id.device_progress_bar);
        TextView emptyView = view.findViewById(android.R.id.empty);
        mDeviceGroupAdapter.setEmptyView(emptyView);

        mDeviceListView.setAdapter(mDeviceGroupAdapter);

        mDeviceListView.setNestedScrollingEnabled(false);

        return view;
    }

    @Override
    public void setupHeader() {

    }

    public void refreshList() {
        hidePopover(true);

        mProgressBar.setVisibility(View.GONE);

        Project defaultProject = ProjectManager.getInstance().getDefaultProject();

        List<GroupOfDevicesViewModel> headerItems = new ArrayList<>();

        // This reads the default project again rather than using defaultProject. A Ketra lookup
        // failure keeps the last known offline state instead of clearing it.
        if (ProjectManager.getInstance().getDefaultProject().getHasKetraProject()) {
            try {
                mIsKetraOffline = KetraHelper.isKetraOffline(GeneralLEAPCommunicationManager.getInstance().getCachedServices());
            } catch (IllegalStateException e) {
                //Sometimes the cache can be destroyed, in that case keep the previous ketra offline state
                AppLog.e(LOGGER_TAG, "Cached services not available", e);
            }
        }

        // This stays false if the system isn't loaded, so the adapter is always told a flat mode
        // even on that path.
        boolean deviceListIsFlat = false;
        try {
            deviceListIsFlat = SystemManager.getInstance().getDefaultSystem().isDeviceListFlat();

            List<DeviceTabViewModel> favoritesDeviceTabs = new ArrayList<>();
            for (FavoriteObject favoriteDevice : mFavoriteDevices) {
                DeviceTabViewModel device = new DeviceTabViewModel(getContext(), favoriteDevice);
                if ((favoriteDevice.getDomainObject() instanceof Zone) &&
                    (((Zone) favoriteDevice.getDomainObject()).getOutputType() ==
                        DradalorConstant.LoadTypes.SpectrumTune)) {
                    device.setZoneOffline(mIsKetraOffline);
                }

                favoritesDeviceTabs.add(device);
            }

            //add favorites devices section
            headerItems.add(new GroupOfDevicesViewModel(getString(R.string.favorite_devices_title), null, favoritesDeviceTabs, 0, true));

            final Area area = defaultProject.getRootArea();
            // In flat mode every area in the tree is listed at level 0. Otherwise only the root's
            // direct children are listed, and nesting comes from recursion.
            final List<Area> areas = deviceListIsFlat ? AreaListHelper.getFlattenedAreasList(area) : area.getAreas();

            headerItems.addAll(createAreaViewModelData(areas, 0));

        } catch (SystemNotLoadedException exception) {
            AppLog.e(exception);
        }

        mDeviceGroupAdapter.setIsFlatList(deviceListIsFlat);
        mDeviceGroupAdapter.setData(headerItems);
        mDeviceGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Orders a leaf area's tiles as ordinary keypad groups first, then zones, then Pico groups
     * other than PICO_4B and PICO_2B.
     */
    private List<DeviceTabViewModel> createGroupedDeviceTabViewModelData(final Area area) {
        List<DeviceTabViewModel> viewModelData = new ArrayList<>();

        final List<DeviceTabViewModel> deviceGroups = new ArrayList<>();
        final List<DeviceTabViewModel> picoDeviceGroups = new ArrayList<>();

        for (DeviceGroup deviceGroup : area.getAllDeviceGroups()) {
            for (Device device : deviceGroup.getDevices()) {
                // Each device group is classified only by its first keypad device that has
                // buttons. The break stops any further devices in that group from adding another
                // tile.
                if (DeviceUtils.isKeypad(device) &&
                    !device.getButtons().isEmpty()) {


                    PicoType picoType = PicoHelper.getPicoType(device);

                    // Filter out the duplicate 4B+ DDG cases.
                    if (picoType != null &&
                        picoType != PicoType.PICO_4B &&
                        picoType != PicoType.PICO_2B) {
                        picoDeviceGroups.add(new DeviceTabViewModel(getContext(), deviceGroup));
                    } else {
                        deviceGroups.add(new DeviceTabViewModel(getContext(), deviceGroup));
                    }

                    break;
                }
            }
        }

        if (!GeneralHelper.isCollectionNullOrEmpty(deviceGroups)) {
            viewModelData.addAll(deviceGroups);
        }

        List<Zone> zones = area.getZonesBySystemType();

        for (Zone zone : zones) {
            DeviceTabViewModel device = new DeviceTabViewModel(getContext(), zone);

            // Only SpectrumTune zones follow the Ketra hub state. Tapping such a tile while
            // offline shows the retry alert instead of a popover.
            if (zone.getOutputType() == DradalorConstant.LoadTypes.SpectrumTune) {
                device.setZoneOffline(mIsKetraOffline);
            }

            viewModelData.add(device);
        }

        if (!GeneralHelper.isCollectionNullOrEmpty(picoDeviceGroups)) {
            viewModelData.addAll(picoDeviceGroups);
        }

        return viewModelData;
    }

    private GroupOfDevicesViewModel createGroupedAreaViewModelData(
        Area area, int level) {
        List<DeviceTabViewModel> children = createGroupedDeviceTabViewModelData(area);

        return new GroupOfDevicesViewModel(area.getName(),  area, children, level, false);
    }

    /**
     * A non-leaf area gets no device tiles of its own. Its children are its sub-areas, one level
     * deeper, built the same way.
     */
    private GroupOfDevicesViewModel createNestedAreaViewModelData(
        final Area area, final int level) {
        GroupOfDevicesViewModel viewModel =
            new GroupOfDevicesViewModel(area.getName(), area, null, level, false);

        List<Area> areas = area.getAreas();

        List<GroupOfDevicesViewModel> children = createAreaViewModelData(areas, level + 1);
        viewModel.setChildren(children);

        return viewModel;
    }

    private List<GroupOfDevicesViewModel> createAreaViewModelData(final List<Area> areas, final int level) {
        List<GroupOfDevicesViewModel> viewModelData = new ArrayList<>();

        // This sorts the caller's list in place. In nested mode that list is the one returned by
        // area.getAreas().
        if (SystemHelper.sortAlphabetically()) {
            AreaListHelper.sortFlatAreaListByLeafAreaName(areas, CompatUtils.getLocale(getContext()));
        }

        //foreach group or nested area, create a view model.
        for (Area area : areas) {
            // Areas without controllable devices are dropped entirely, together with their
            // sub-areas.
            if (AreaUtils.hasControllableDevices(area)) {
                //leaf areas get their devices grouped, non-leaf areas recurse into their child areas
                if (area.isLeafArea()) {
                    viewModelData.add(createGroupedAreaViewModelData(area, level));
                } else {
                    viewModelData.add(createNestedAreaViewModelData(area, level));
                }
            } else {
                AppLog.i(LOGGER_TAG, area.getName() + ", this area doesn't have any areas with controllable devices, so not adding to show");
            }
        }

        return viewModelData;
    }

    /**
     * Get the location of the child view relative to the main parent
     * @param mainParent main parent view
     * @param parent parent of the child view
     * @param child  child view
     * @param accumulatedOffset accumulated offset of the child relative to the main parent
     */
    private void getDeepChildOffset(
            final ViewGroup mainParent,
            final ViewParent parent,
            final View child,
            final Point accumulatedOffset) {
        // Assumes every ancestor up to mainParent is a ViewGroup. The cast would throw for any
        // other ViewParent, and the recursion never ends if mainParent is not an ancestor of
        // child.
        ViewGroup parentGroup = (ViewGroup) parent;
        // Offsets add up level by level. A child at top 40 inside a group at top 300 inside the
        // root gives y = 340 relative to the root.
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // Reached the root, recurse no further!
        if (parentGroup.equals(mainParent)) {
            return;
        }

        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /**
     * Collapse all the children for the given children
     * @param children all children to collapse that are below this item
     */
    private void collapseAllChildren(List<GroupOfDevicesViewModel> children) {
        // Every child must have a non-null area, or this throws. Only leaf and nested area models
        // reach here, and both are built with an area.
        for (GroupOfDevicesViewModel group : children) {
            group.getArea().setExpanded(false);
            //recursively collapse all down the tree of view model areas
            if (!CommonUtils.isNullOrEmpty(group.getChildren())) {
                collapseAllChildren(group.getChildren());
            }
        }
    }

    private void startAddFavoritesActivity() {
        final Context context = getActivity();

        // A detached fragment has no activity, so the tap is ignored.
        if (context != null) {

            ProgressDialog waitDialog = getProgressDialog(context, R.string.loading);
            waitDialog.show();

            new LoadAreaFavoritesCountAsyncTask(ItemTypesEnum.TYPE_DEVICES) {

                @Override
                protected void onPostExecute(HashMap<String, Integer> result) {
                    super.onPostExecute(result);

                    dismissDialogSafely(waitDialog);

                    Intent intent = new Intent(context, FavoriteAreaTreeActivity.class);

                    Bundle bundle = new Bundle();
                    // These extra keys are the ones the favorites screen reads back.
                    bundle.putSerializable("favorite_item_type", ItemTypesEnum.TYPE_DEVICES);
                    bundle.putSerializable("favorites_already_selected", result);
                    intent.putExtras(bundle);

                    // The request code 2 must match the case in onActivityResult; the result goes
                    // through the activity, which forwards it to this fragment. A fragment that
                    // detached while the count was loading opens nothing.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivityForResult(intent, 2);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    dismissDialogSafely(waitDialog);
                }
            }.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloading favorites also rebuilds the whole list.
                    getFavoriteDevices();
                }
                break;
        }
    }

    /**
     * Display the device control dialog.
     */
    private void showPopover(final DeviceUIControl deviceUIControl) {
        // Any open popover is closed without animation before another opens, so only one is shown
        // at a time.
        hidePopover(false);
        if (deviceUIControl.getTag() instanceof DeviceTabViewModel) {
            DeviceTabViewModel device = (DeviceTabViewModel) deviceUIControl.getTag();

            if (device.isZoneOffline()) {
                showKetraHubConnectionErrorAlertWithRetry();
            } else {

                mPopoverView = PopoverFactory.getPopover(getActivity(), device);
                if (mPopoverView != null) {
                    Point contentSize =
                        mPopoverView.getEnclosedViewContentSize();
                    // A popover without a measured content size can't be placed, so it isn't
                    // shown.
                    if (contentSize != null) {

                        mPopoverView.setContentSizeForViewInPopover(contentSize);

                        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

                        // Centers the popover on the display. A 400x300 content on a 1080x1920
                        // screen gives x = 340 and y = 810.
                        int x = metrics.widthPixels / 2 - contentSize.x / 2;
                        int y = metrics.heightPixels / 2 - contentSize.y / 2;



                        Rect rect = new Rect(x, y, x
                            + contentSize.x, y + contentSize.y);

                        //show the popover
                        mPopoverView.showPopoverFromRectInViewGroup(getActivity(), mPopoverRoot, rect,
                            0, true);
                    } else {
                        AppLog.e("Unable to build popover due to null contentsize of enclosed view!");
                    }
                } else {
                    AppLog.e("Unable to instantiate popover view, unable to show popover!");
                }
            }
        } else {
            AppLog.e("Unknown object tagged in popover, unable to show popover");
        }
    }

    /**
     * Hides the current popup if its already visible
     *
     * @param animated  The flag to determine if the dismissal of the popover should be animated
     * @return TRUE if popover was visible and was dismissed, false otherwise
     */
    public boolean hidePopover(boolean animated) {
        //hide the popover view if visible - return true if it was
        if (mPopoverView != null && mPopoverView.isVisible()) {
            mPopoverView.dismissPopoverWithAnimation(animated);
            return true;
        }

        return false;
    }

    private void showKetraHubConnectionErrorAlertWithRetry() {
        // Each failed retry reopens this alert, so the user keeps being offered a retry until the
        // hub reports back online.
        KetraHelper.showKetraOfflineErrorPopup((BaseActivity) getActivity(), ProjectManager.getInstance().getDefaultProject().getDealerInfo(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                showProgressDialog(R.string.loading);
                final TaskComposer taskComposer = new TaskComposer(new ServiceReadCallable());

                taskComposer.execute(new OnCompleteListener() {

                    @Override
                    public void onComplete(List result, boolean allResultsAreExceptions) {
                        hideProgressDialog();
                        // The result is only accepted when the list itself is a
                        // LeapBaseServiceList. Anything else counts as still offline.
                        if (CommonUtils.isNullOrEmpty(result) || !(result instanceof LeapBaseServiceList)) {
                            //show error again
                            showKetraHubConnectionErrorAlertWithRetry();
                        } else {
                            LeapBaseServiceList serviceList = (LeapBaseServiceList) result;
                            boolean isKetraOffline = KetraHelper.isKetraOffline(serviceList);
                            if (isKetraOffline) {
                                //show error again
                                showKetraHubConnectionErrorAlertWithRetry();
                            } else {
                                //reset the refresh to try and show all
                                refresh();
                            }
                        }
                    }

                }, TaskComposer.UI_THREAD_EXECUTOR);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set in onCreateView, so the first resume always loads favorites and builds
        // the list.
        if (FavoriteSelectionManager.getInstance().isDeviceListDirty()) {
            getFavoriteDevices();
        }

        // Refreshes the popover's contents on resume, because device state may have changed while
        // the fragment was paused.
        if (mPopoverView != null && mPopoverView.isShown()) {
            mPopoverView.refreshPopover();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popover was laid out for the old screen size, so it is closed rather than
        // repositioned.
        if (mPopoverView == null) {
            return;
        }

        // Dismiss the popup view
        hidePopover(false);
    }

    @Override
    public boolean handleBack() {
        // A back press closes an open popover first. Returning true tells the caller that the back
        // press was consumed.
        if (mPopoverView != null && mPopoverView.isShown()) {
            mPopoverView.dismissPopoverWithAnimation(true);
            return true;
        }

        return false;
    }

    /**
     * Reads the favorite devices shown on HomeGlance, populates their domain objects
     * and updates the local list. This will refresh the list afterwards always
     * 
     */
    private void getFavoriteDevices() {
        final ItemTypesEnum itemType = ItemTypesEnum.TYPE_DEVICES;

        // Retrieve all device favorites shown on HomeGlance
        final List<FavoriteObject> favorites = FavoriteObject.getFavoriteItems(itemType, FavoriteShowOnOptionEnum.HOMEGLANCE);

        // Do we have favorites ?
        if (favorites != null) {
            // Clear existing data
            mFavoriteDevices.clear();

            // Add new data
            mFavoriteDevices.addAll(favorites);

            // Populate the local domain objects for the favorites
            try {
                // The local list holds the same FavoriteObject instances, so domain objects filled
                // in here are seen through mFavoriteDevices. A ClassCastException is logged and
                // the list is still shown.
                FavoriteHelper.setFavoritesDomainObject(getContext(), favorites, itemType, true);
            } catch (final ClassCastException classCastException) {
                AppLog.e(classCastException);
            }

            FavoriteSelectionManager.getInstance().setDeviceListDirty(false);

            AnalyticsHelper.getInstance().numberOfHomeglanceDevices(getContext(), mFavoriteDevices.size());

            tagFavoriteDevicesCountByTheirType();

        } else {
            AppLog.d("Notifying null Device data set changed");
            mFavoriteDevices.clear();
        }

        // Always refresh the list so the adapter picks up the changes
        refreshList();
    }

    /**
     * Count the favorite objects which are tagged to be "HomeGlance" and iterate over set of
     * domain ojects inside to get the device types to segregate them by type (Lights/Shades/Misc)
     * and send the counts as analytics profile attributes
     * Note: Only set the profile attributes if it is non empty
     */
    private void tagFavoriteDevicesCountByTheirType() {
        // The attributes are never sent when there are no favorites, so earlier values are left
        // unchanged instead of reset to zero.
        if (!mFavoriteDevices.isEmpty()) {
            //Light favorites count
            int lightFavorites = 0;
            //Shade count
            int shadeFavorites = 0;
            //Misc count
            int miscFavorites = 0;
            for (final FavoriteObject favoriteObject : mFavoriteDevices) {
                final DradalorDomainObject domainObject = favoriteObject.getDomainObject();
                // Only zones are counted. Non-zone favorites and unlisted UI types count toward no
                // total.
                if (domainObject instanceof Zone) {
                    final Zone zone = (Zone) domainObject;
                    switch (zone.getUIType()) {
                        case DIMMED:
                        case SWITCHED:
                        case SPECTRUM:
                            lightFavorites++;
                            break;
                        case SWITCHED_FAN:
                        case MISC_SWITCHED:
                        case MOTOR:
                        case FAN:
                            miscFavorites++;
                            break;
                        case SHADE:
                        case HORIZONTAL_SHEER:
                        case VENETIAN:
                            shadeFavorites++;
                            break;
                        default:
                            break;
                    }
                }
            }
            DradalorAnalytics.setProfileAttribute("Number of Lights on HomeGlance", lightFavorites);
            DradalorAnalytics.setProfileAttribute("Number of Shades on HomeGlance", shadeFavorites);
            DradalorAnalytics.setProfileAttribute("Number of Misc Devices on HomeGlance", miscFavorites);
        }
    }

    @Override
    public void refresh() {
        // A hidden fragment skips the rebuild. It is brought up to date on a later refresh or
        // favorites reload.
        if (isVisible()) {
            refreshList();
        }
    }
}
