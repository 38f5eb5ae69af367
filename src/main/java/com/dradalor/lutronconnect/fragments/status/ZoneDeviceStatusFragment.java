/*
 * Shows a grid of the light zones that are on, or of the shade zones or shade groups, and lets the
 * user toggle one by tapping it or act on all of them with the off/close and open buttons.
 * onViewCreated reads the status type argument, wires the buttons and builds the adapter over
 * mDevices, a set ordered by UUID. onResume refreshes the grid through updateView and registers
 * for status updates, and onPause unregisters. Each status callback re-runs updateView on the UI
 * thread. Taps and button presses build TimedCallables through getGoToLevelCallable and run them
 * with TaskComposer. All-off for lights can instead send one mixed-level command for the root
 * area, when a bridge check cached in mGoToMixedLevelSupported reports support.
 */
package com.dradalor.lutronconnect.fragments.status;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.leaplib.leapenum.SwitchedZoneLevel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.adapter.status.DeviceGalleryWithAreaNameAdapter;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneGoToLevelCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneGoToMixedLevelCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LipZoneGoToLevelCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.ShadeGroupGoToLevelCallable;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.helper.HomeStatusHelper;
import com.dradalor.lutronconnect.listener.ResultCallback;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.manager.status.StatusManager;
import com.dradalor.lutronconnect.manager.status.StatusUpdateReceiver;
import com.dradalor.lutronconnect.manager.status.UUIDToHrefCallable;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.widget.decorators.HorizontalSpaceDecoration;
import com.dradalor.lutronconnect.widget.decorators.VerticalSpaceDecoration;
import com.dradalor.lutronconnect.widget.status.StatusBarDeviceView;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ZoneDeviceStatusFragment extends BaseDradalorFragment implements AdapterView.OnItemClickListener, StatusUpdateReceiver {
    private static final String TAG = ZoneDeviceStatusFragment.class.getSimpleName();
    /**
     * Full span count from resources; updateView may lower the grid's span below this but never
     * changes this field.
     */
    private int mColumnCount;

    // Views of the fragment
    private StatusBarDeviceView mTitleView = null;
    private RecyclerView mRecyclerGrid;
    private Button mAllOffButton;
    private Button mAllOnButton;

    // Data
    private HomeStatusTypeEnum mStatusTypeEnum = null;
    private DeviceGalleryWithAreaNameAdapter mAdapter = null;
    /**
     * Ordered by UUID, so adding a view model whose UUID is already present leaves the existing
     * entry in place. It outlives view recreation because the instance is retained.
     */
    private Set<DeviceTabViewModel> mDevices = null;

    // Cached result of the compatibility check
    // Initially -> we don't know whether the command is supported, so leave it null
    private Boolean mGoToMixedLevelSupported = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps mDevices and mGoToMixedLevelSupported across configuration changes; the null check
        // in onViewCreated reuses the existing set instead of starting empty.
        setRetainInstance(true);
        // Column count comes from resources
        int columnCount = this.getResources().getInteger(R.integer.status_span_count);
        mColumnCount = columnCount;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates with no parent, so layout params come from the layout file alone.
        View root = inflater.inflate(R.layout.device_status_fragment, null);
        super.configureToolbar(root, false);
        View toolbar = root.findViewById(R.id.toolbar);
        int backgroundColor = ViewUtils.getColorFromAttributes(getActivity(), R.attr.dradalorBackgroundOpaque);
        toolbar.setBackgroundColor(backgroundColor);
        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Requires arguments carrying "home_status_type"; if they are missing, getArguments()
        // returns null and this line throws. Every later branch on Lights or Shades depends on
        // this value.
        mStatusTypeEnum = (HomeStatusTypeEnum) arguments.getSerializable("home_status_type");
        mTitleView = view.findViewById(R.id.image_title_view);
        mAllOffButton = view.findViewById(R.id.btn_all_off);
        mAllOnButton = view.findViewById(R.id.btn_all_on);
        mRecyclerGrid = view.findViewById(R.id.device_grid_view);

        // Must follow the assignments above, since it reads both mStatusTypeEnum and mTitleView.
        setStatusIcon();

        ViewUtils.setSelector(mAllOffButton,
                ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent),
                ViewUtils.getColorFromAttributes(getActivity(), R.attr.inactiveIconColor));
        ViewUtils.setSelector(mAllOnButton,
                ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent),
                ViewUtils.getColorFromAttributes(getActivity(), R.attr.inactiveIconColor));

        // Only the Shades case makes the all-on button visible and gives it a listener; for Lights
        // only the off button's text is set here.
        if (mStatusTypeEnum == HomeStatusTypeEnum.Lights) {
            mAllOffButton.setText(R.string.btn_title_all_off);
        } else if (mStatusTypeEnum == HomeStatusTypeEnum.Shades) {
            mAllOffButton.setText(R.string.btn_title_all_close);
            mAllOnButton.setText(R.string.btn_title_all_open);
            mAllOnButton.setVisibility(View.VISIBLE);
            mAllOnButton.setOnClickListener(mAllOnClickListener);
        }
        mAllOffButton.setOnClickListener(mAllOffClickListener);

        if (mDevices == null) {
            final Comparator<DeviceTabViewModel> comparator = new Comparator<DeviceTabViewModel>() {
                @Override
                public int compare(DeviceTabViewModel o1, DeviceTabViewModel o2) {
                    return o1.getUUID().compareTo(o2.getUUID());
                }
            };
            mDevices = new TreeSet<>(comparator);
        }

        // Starts from a snapshot of the current set; updateView later replaces the adapter data
        // with a sorted copy.
        mAdapter = new DeviceGalleryWithAreaNameAdapter(new ArrayList<>(mDevices));
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), mColumnCount);
        mRecyclerGrid.setLayoutManager(layoutManager);
        mRecyclerGrid.setAdapter(mAdapter);
        mRecyclerGrid.addItemDecoration(new VerticalSpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.small)));
        mRecyclerGrid.addItemDecoration(new HorizontalSpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.small)));
        mRecyclerGrid.setNestedScrollingEnabled(false);
        mAdapter.setOnItemClickListener(this);

    }

    // Checks whether the bridge supports the LeapZoneGoToMixedLevelCallable command
    private void determineIfMixedGoToLevelSupported() {

        // Ensure that this command is only executed once -> result will be cached
        if (mGoToMixedLevelSupported == null) {
            // The progress dialog stays up until the callback delivers the result, which is then
            // cached. While no result has arrived the field stays null.
            showProgressDialog(R.string.loading);
            CompatibilityManager.doesBridgeSupportGoToMixedLevelCommand(TaskComposer.UI_THREAD_EXECUTOR, new ResultCallback<Boolean>() {
                @Override
                public void onResultReceived(Boolean isGoToMixedLevelCommandSupported) {
                    hideProgressDialog();
                    mGoToMixedLevelSupported = isGoToMixedLevelCommandSupported;
                    AppLog.i(TAG, "Is GoToMixedLevelCommandSupported : " + isGoToMixedLevelCommandSupported);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
        // Registration happens after the first refresh; updates are only received between onResume
        // and onPause.
        StatusManager.getInstance().addStatusUpdateReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatusManager.getInstance().removeStatusUpdateReceiver(this);
    }

    /**
     * Left empty; the toolbar is set up in onCreateView instead.
     */
    @Override
    public void setupHeader() {
        // Do nothing
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // mSaveMenuItem is tinted with the accent color and repurposed as a close action that
        // finishes the hosting activity.
        mSaveMenuItem.setIcon(ViewUtils.multiplyWithColor(mSaveMenuItem.getIcon(), ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent)));
        mSaveMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    private void updateView() {

        // For Lights, only active zones are added. For Shades, every shade group is loaded on HWQS
        // and every shade zone elsewhere. Entries are only added here, never removed.
        Collection<LightZone> lightZones;
        switch (mStatusTypeEnum) {
            case Lights:
                lightZones = StatusManager.getInstance().getActiveLights();
                if (lightZones != null)
                    for (LightZone lightZone : lightZones) {
                        mDevices.add(new DeviceTabViewModel(getContext(), lightZone));
                    }

                // disable/enable AllOff button based on number of lights on
                mAllOffButton.setEnabled(!mDevices.isEmpty());
                String lightsLog = HomeStatusHelper.getNumberOfLightsOnString(getContext());
                mTitleView.setText(lightsLog);
                break;
            case Shades:
                SystemManager systemManager = SystemManager.getInstance();
                if (systemManager.safeGetCurrentSystemType() == SystemType.HWQS) {
                    for (ShadeGroup shadeGroup : ShadeGroup.loadAll()) {
                        mDevices.add(new DeviceTabViewModel(getContext(), shadeGroup));
                    }
                } else {
                    for (ShadeZone shadeZone : ShadeZone.loadAll()) {
                        mDevices.add(new DeviceTabViewModel(getContext(), shadeZone));
                    }
                }
                String shadesLog = HomeStatusHelper.getNumberOfShadesOpenString(getContext());
                mTitleView.setText(shadesLog);
                break;
            default:
                break;
        }

        setButtonAlphaBasedOnEnabledState(mAllOffButton);
        setButtonAlphaBasedOnEnabledState(mAllOnButton);

        if (mAdapter != null) {
            final GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerGrid.getLayoutManager();
            //Set the column count according to the number of items available
            if (!mDevices.isEmpty() && mDevices.size() < mColumnCount) {
                layoutManager.setSpanCount(mDevices.size());
            } else {
                layoutManager.setSpanCount(mColumnCount);
            }

            final ArrayList<DeviceTabViewModel> deviceList = new ArrayList<>(mDevices);
            // The set is ordered by UUID for uniqueness, but the grid is shown in area order, so
            // the list is re-sorted before display.
            Collections.sort(deviceList, DeviceTabViewModel.getDeviceAreaComparator());
            mAdapter.setData(deviceList);
        }
    }

    private void setButtonAlphaBasedOnEnabledState(Button buttonView) {
        // Disabled buttons are drawn at half opacity.
        buttonView.setAlpha(buttonView.isEnabled() ? 1f : 0.5f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter tagging each item view with its DeviceTabViewModel whose domain
        // object is a Zone; any other tag type throws ClassCastException on the cast.
        DeviceTabViewModel viewModel = (DeviceTabViewModel) view.getTag();
        Zone zone = (Zone) viewModel.getDomainObject();

        // Toggles the zone: an active zone is sent to 0 and an inactive one to 100. A zone type
        // with no matching callable yields null, and nothing is sent.
        final TimedCallable<Void> callable = getGoToLevelCallable(zone, StatusManager.getInstance().isZoneActive(zone));
        if (callable != null) {
            TaskComposer taskComposer = new TaskComposer(callable);
            taskComposer.execute();
        }
    }

    // Fetches the appropriate goToLevelCallable based on the zone type
    private TimedCallable getGoToLevelCallable(final Zone zone, boolean isZoneActive) {

        // Params always start as [zone, level]. Example: closing an active VENETIAN zone on a
        // non-HWQS system gives [zone, 0, 0] for LipZoneGoToLevelCallable.
        List<Object> params = new ArrayList<>();
        params.add(zone);
        int level = isZoneActive ? 0 : 100;
        params.add(level);

        final TimedCallable<Void> callable;
        final SystemType systemType = SystemManager.getInstance().safeGetCurrentSystemType();
        switch (zone.getUIType()) {
            case SWITCHED:
            case DIMMED:
                callable = new LipZoneGoToLevelCallable();
                break;

            case SPECTRUM:
                // SPECTRUM receives zone and level through its constructor and still gets the same
                // params list through setParams below.
                callable = new LeapZoneGoToLevelCallable(zone, level);
                break;

            case SHADE:
                // On HWQS the shade command targets shade groups; other systems use the same zone
                // command as switched and dimmed loads.
                if (systemType == SystemType.HWQS) {
                    callable = new ShadeGroupGoToLevelCallable();
                } else {
                    callable = new LipZoneGoToLevelCallable();
                }
                break;

            case VENETIAN:
            case HORIZONTAL_SHEER:
                if (isZoneActive) {
                    // Closing adds a second level parameter of 0
                    params.add(0);
                }

                if (systemType == SystemType.HWQS) {
                    callable = new ShadeGroupGoToLevelCallable();
                } else {
                    callable = new LipZoneGoToLevelCallable();
                }
                break;

            default:
                AppLog.e(TAG, "Unable to get callable to send zone to level.");
                // Callers check for null and skip this zone rather than fail.
                return null;
        }
        callable.setParams(params);
        return callable;
    }

    private final View.OnClickListener mAllOffClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Lights go through the root area so a single mixed-level command can cover
            // everything. Shades are always closed zone by zone, with true meaning send to 0.
            if (mStatusTypeEnum == HomeStatusTypeEnum.Lights) {

                try {
                    // Checks (once) whether the bridge supports the LeapZoneGoToMixedLevel command
                    determineIfMixedGoToLevelSupported();

                    Area rootArea = ProjectManager.getInstance().getDefaultProject().getRootArea();
                    getTaskToTurnOnOrOffZones(rootArea, true).execute();
                } catch (SystemNotLoadedException e) {
                    // If no system is loaded, the failure is only logged and no command is sent.
                    AppLog.e(TAG, "Unable to fetch root area.");
                }
            } else {
                getTaskToIndividuallyTurnOnOrOffZones(true).execute();
            }
        }
    };

    private final View.OnClickListener mAllOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passing false sends each zone to 100, fully opening the shades.
            getTaskToIndividuallyTurnOnOrOffZones(false).execute();
        }
    };

    // Builds a task to turn on/off the zones of an area
    private TaskComposer getTaskToTurnOnOrOffZones(Area area, final boolean isZoneActive) {
        // The isZoneActive flag selects the direction: true gives level 0 with
        // SwitchedZoneLevel.Off, and false gives 100 with On. The same level is passed as both
        // numeric arguments of the mixed-level command.
        AppLog.i(TAG, "getTaskToTurnOnOrOffZones called for Area : " + area.getName() + " isZoneActive : " + isZoneActive + " isGoToMixedLevelSupported : " + mGoToMixedLevelSupported);

        final TaskComposer taskComposer;
        int level = isZoneActive ? 0 : 100;
        SwitchedZoneLevel switchedLevel = isZoneActive ? SwitchedZoneLevel.Off : SwitchedZoneLevel.On;
        if (Boolean.TRUE.equals(mGoToMixedLevelSupported)) {
            // Goto mixed level is supported, so send goto mixed level command
            taskComposer = new TaskComposer();

            // The href is needed to address the area. Once a lookup succeeds, setHref stores it on
            // this Area object and insert persists it, so later calls on the same object skip the
            // lookup.
            if (CommonUtils.isNullOrEmpty(area.getHref())) {

                // The area href isn't stored, so look it up by UUID and store it

                AppLog.i(TAG, "Area href is not available, sending lookup command to fetch the href based on UUID");

                ArrayList<String> uuids = new ArrayList<>();
                uuids.add(area.getUUID());
                // The lookup runs first; the injection that follows reads its output to decide
                // which command comes next.
                taskComposer.followWith(false, new UUIDToHrefCallable(uuids));
                taskComposer.followWith(false, new ContinuationInjection() {
                    @Override
                    public List inject(final List results) {
                        if (!CommonUtils.isNullOrEmpty(results)) {
                            // Expects the first result to be a map from UUID to href; a missing
                            // key leaves href null and falls through to the per-zone path.
                            HashMap<String, Object> map = (HashMap<String, Object>) results.get(0);
                            String uuid = area.getUUID();
                            final String href = (String) map.get(uuid);
                            if (href != null) {

                                AppLog.i(TAG, "Successfully fetched area href : " + href);
                                area.setHref(href);
                                area.insert();

                                // We successfully found the href, so send the GoToMixedLevel command
                                return Collections.singletonList(new LeapZoneGoToMixedLevelCallable(area, level, switchedLevel, level));
                            }
                        }

                        // We did NOT find the href, so control the zones the old way
                        AppLog.e(TAG, "Unable to fetch the area href, so turning on/off Zones using the old way");

                        // The fallback is the per-zone TaskComposer wrapped in two single-element
                        // lists, unlike the success path, which returns the callable in one list.
                        return Collections.singletonList(Collections.singletonList(getTaskToIndividuallyTurnOnOrOffZones(isZoneActive)));
                    }
                });

            } else {
                // We already have the area href, so simply send the goto mixed level command
                AppLog.i(TAG, "We already have the area href, so simply send the goto mixed level command");
                taskComposer.followWith(false, new LeapZoneGoToMixedLevelCallable(area, level, switchedLevel, level));
            }

        } else {

            // GoToMixedLevel command is not supported, so control each zone individually
            AppLog.i(TAG, "Goto mixed level commands is not supported, so controlling zone the old school way");
            // Taken when support is false or not yet known.
            taskComposer = getTaskToIndividuallyTurnOnOrOffZones(isZoneActive);
        }
        return taskComposer;
    }

    // Local method to turn on/off zones by zone
    private TaskComposer getTaskToIndividuallyTurnOnOrOffZones(final boolean isZoneActive) {
        AppLog.i(TAG, "getTaskToIndividuallyTurnOnOrOffZones called with isZoneActive : " + isZoneActive);

        TaskComposer taskComposer = new TaskComposer();

        List<TimedCallable<Void>> callableList = new ArrayList<>(mDevices.size());
        // Covers every device currently in mDevices, in UUID order. Zones with no matching
        // callable are skipped, and an empty set yields an empty parallel step.
        for (DeviceTabViewModel deviceModel : mDevices) {
            final Zone zone = (Zone) deviceModel.getDomainObject();
            TimedCallable goToLevelCallable = getGoToLevelCallable(zone, isZoneActive);
            if (goToLevelCallable != null) {
                callableList.add(goToLevelCallable);
            }
        }
        // All zone commands are dispatched in parallel rather than one after another.
        taskComposer.followInParallel(false, null, null, callableList);
        return taskComposer;
    }

    @Override
    public void lightsUpdated() {
        // Updates for the other status type are ignored, so a shades screen does not refresh on
        // light changes.
        if (mStatusTypeEnum != HomeStatusTypeEnum.Lights)
            return;

        AppLog.d(ZoneDeviceStatusFragment.class.getSimpleName(), "Lights Updated");
        // Callbacks may come from a non-UI thread, so updateView, which touches views, is posted
        // to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateView();
            }
        });
    }

    @Override
    public void shadesUpdated() {
        // Same filtering as lightsUpdated, for the shades screen.
        if (mStatusTypeEnum != HomeStatusTypeEnum.Shades)
            return;

        AppLog.d(ZoneDeviceStatusFragment.class.getSimpleName(), "Shades Updated");
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateView();
            }
        });
    }

    public void setStatusIcon() {
        // Any type other than Shades, including null, gets the light icon.
        int iconId = (mStatusTypeEnum == HomeStatusTypeEnum.Shades) ? R.drawable.status_icon_shade : R.drawable.status_icon_light;
        Drawable newIcon = ContextCompat.getDrawable(getContext(), iconId);
        // The icon and the title text share textColorPrimary so they match the theme.
        newIcon = ViewUtils.multiplyWithColorAttribute(getActivity(), newIcon, android.R.attr.textColorPrimary);
        mTitleView.setImage(newIcon);
        mTitleView.setTextColor(ViewUtils.getColorFromAttributes(getActivity(), android.R.attr.textColorPrimary));
    }
}
