/*
 * Shows and edits one system's arrive and leave geofence settings, and writes the user's changes
 * straight into a shared SystemGeofence object. The object comes from the fragment arguments in
 * onCreate and is replaced by the host activity's copy in every onResume. onPause saves it through
 * the activity when LocationUtils reports it valid. The master switches only write the model when
 * a home location is set and location services are ready; otherwise the switch is set back.
 * Tapping a scene row records whether an arriving or a leaving scene is being chosen, then
 * replaces the container with the area tree.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.GeofencingSettingsActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.LocationUtils;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.fragments.GeofencingAreaTreeFragment;
import com.dradalor.lutronconnect.model.SystemGeofence;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for geofence UI for each system.
 */
public class GeofencingFragment extends BaseDradalorFragment {

    final private String TAG = this.getTag();

    /**
     * Assigned in onAttach and never null afterwards. It supplies the current geofence, saves it,
     * and runs the Play Services and account checks for the home location row.
     */
    private GeofencingSettingsActivity mGeofencingActivity;

    // Field containing current geofence information from system model
    private SystemGeofence mSystemGeofence;

    // Geofence UI widgets.
    private Switch mArriveMaster;
    private Switch mLeaveMaster;
    private Switch mArriveAskBeforeActivating;
    private Switch mLeaveAskBeforeActivating;
    private TextView mArriveSceneName;
    private TextView mLeaveSceneName;
    private RelativeLayout mArriveSceneRow;
    private RelativeLayout mLeaveSceneRow;
    private TextView mTvHomeLocation;

    // Dividers that display based on which geofence sections display.
    private View mArriveDivider1;
    private View mArriveDivider2;
    private View mLeaveDivider2;
    private View mLeaveDivider3;

    // Is "arrive" being enacted or changed or is "leave" being enacted or changed?
    private SystemGeofence.GeofenceTypeEnum mGeofenceType;

    /**
     * Creates a fragment for the given system geofence.
     */
    public static GeofencingFragment newInstance(SystemGeofence geofence) {
        GeofencingFragment fragment = new GeofencingFragment();

        Bundle args = new Bundle();
        // This key must match the one read in onCreate, because the geofence travels only through
        // the arguments Bundle.
        args.putParcelable("selected_system_geofence", geofence);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Requires the arguments set by newInstance; a fragment built any other way has no Bundle
        // here.
        mSystemGeofence = getArguments().getParcelable("selected_system_geofence");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.layout_system_geofencing_setting, container, false);

        mTvHomeLocation = (TextView) root.findViewById(R.id.tv_geofence_home_location);
        mArriveMaster = (Switch) root.findViewById(R.id.geofencing_arrive_master_switch);
        mLeaveMaster = (Switch) root.findViewById(R.id.geofencing_leave_master_switch);
        mArriveAskBeforeActivating = (Switch) root.findViewById(R.id.geofencing_arrive_ask_before_activating);
        mLeaveAskBeforeActivating = (Switch) root.findViewById(R.id.geofencing_leave_ask_before_activating);
        mArriveSceneName = (TextView) root.findViewById(R.id.geofencing_arrive_scene_name);
        mLeaveSceneName = (TextView) root.findViewById(R.id.geofencing_leave_scene_name);
        mArriveSceneRow = (RelativeLayout) root.findViewById(R.id.geofencing_arrive_scene_row);
        mLeaveSceneRow = (RelativeLayout) root.findViewById(R.id.geofencing_leave_scene_row);
        mArriveDivider1 = root.findViewById(R.id.arrive_divider_1);
        mArriveDivider2 = root.findViewById(R.id.arrive_divider_2);
        mLeaveDivider2 = root.findViewById(R.id.leave_divider_2);
        mLeaveDivider3 = root.findViewById(R.id.leave_divider_3);

        // Initial values are applied before the listeners are attached. setChecked on a switch
        // fires its listener, so the reverse order would treat the stored state as user input,
        // logging analytics and writing the model again.
        setInitialValues();
        addListeners();

        return root;
    }

    @Override
    public void setupHeader() {

    }

    @Override
    public void onResume() {
        // The host's geofence is re-read here, after onCreate has already run. Returning from the
        // area view's back stack entry therefore refreshes names and toggles from whatever the
        // activity now holds.
        mSystemGeofence = mGeofencingActivity.getGeofence();

        // Always check for updated scene name changes.
        uiRefresh();

        super.onResume();
    }

    /**
     * Persists the geofence when it is valid.
     */
    @Override
    public void onPause() {
        // An invalid geofence is not saved, but its edits stay in the in-memory object until the
        // next onResume replaces it.
        if (LocationUtils.isGeofenceValid(mSystemGeofence)) {
            mGeofencingActivity.saveGeofenceToDB(mSystemGeofence);
        }

        super.onPause();
    }

    private void addListeners() {
        mArriveMaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without a home location the switch is forced back off and a prompt is shown. In
                // that case nothing is logged to analytics and the model is not changed.
                if (isHomeLocationSet()) {
                    final String arrivingState = b ? "enabled" : "disabled";
                    AppLog.d(TAG, "Arriving geofencing " + arrivingState);
                    setArriveVisibility(b);
                    // Visibility and the analytics tag are updated before the location services
                    // check. A toggle that locationServicesReady rejects is therefore still tagged
                    // with the attempted value.
                    AnalyticsHelper.getInstance().tagHasArrivingEnabled(getContext(), b);

                    // The model is only updated when location services are ready. Otherwise
                    // locationServicesReady puts this toggle back.
                    if (locationServicesReady(b)) {
                        mSystemGeofence.setArrive(b);
                        // The profile attribute is read after setArrive, so it reflects the
                        // model's arrive scene name at that moment.
                        DradalorAnalytics.setProfileAttribute(
                                getString(R.string.profile_arriving_scene_name),
                                mSystemGeofence.getArriveSceneName(getContext()));
                    }
                } else {
                    // Keep the toggle off while the home location isn't set.
                    compoundButton.setChecked(false);
                    showDialog();
                    AppLog.d(TAG, "ArriveMaster toggle should be off as home location is not yet set");
                }
            }
        });

        mLeaveMaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Mirrors the arrive listener for the leave switch, using the leave setters and
                // analytics tags.
                if (isHomeLocationSet()) {
                    final String arrivingState = b ? "enabled" : "disabled";
                    AppLog.d(TAG, "Leaving geofencing " + arrivingState);
                    setLeaveVisibility(b);
                    AnalyticsHelper.getInstance().tagHasLeavingEnabled(getContext(), b);

                    if (locationServicesReady(b)) {
                        mSystemGeofence.setLeave(b);
                        DradalorAnalytics.setProfileAttribute(
                                getString(R.string.profile_leaving_scene_name),
                                mSystemGeofence.getLeaveSceneName(getContext()));
                    }
                } else {
                    // Keep the toggle off while the home location isn't set.
                    compoundButton.setChecked(false);
                    showDialog();
                    AppLog.d(TAG, "LeaveMaster toggle should be off as home location is not yet set");
                }
            }
        });

        mArriveAskBeforeActivating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                final String state = b ? "enabled" : "disabled";
                AppLog.d(TAG, "Ask before activating when arriving is " + state);

                // Unlike the master switches, the ask-before switches write the model with no home
                // location or location services check.
                mSystemGeofence.setArriveAskBeforeActivating(b);
                AnalyticsHelper.getInstance().tagAskBeforeActivatingEnabledForArriving(getContext(), b);
            }
        });

        mLeaveAskBeforeActivating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                final String state = b ? "enabled" : "disabled";
                AppLog.d(TAG, "Ask before activating when leaving is " + state);

                mSystemGeofence.setLeaveAskBeforeActivating(b);
                AnalyticsHelper.getInstance().tagAskBeforeActivatingEnabledForLeaving(getContext(), b);
            }
        });

        // When tapped, arrive scene "row" shows Areas view to select an "arriving" scene.
        mArriveSceneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.d(TAG, "Arrive scene tapped");
                // The type must be set before navigating, because it is the only record of which
                // scene the area view is choosing. It is exposed through getGeofenceType.
                mGeofenceType = SystemGeofence.GeofenceTypeEnum.Arriving;
                goToAreaView();
            }
        });

        // When tapped, leave scene "row" shows Areas view to select a "leaving" scene.
        mLeaveSceneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.d(TAG, "Leave scene tapped");
                mGeofenceType = SystemGeofence.GeofenceTypeEnum.Leaving;
                goToAreaView();
            }
        });

        mTvHomeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkAccount runs only when the activity reports that Play Services are
                // available.
                if (mGeofencingActivity.checkPlayServices()) {
                    mGeofencingActivity.checkAccount();
                }
            }
        });
    }

    private void setArriveVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so hidden rows and dividers take no space and the section
        // collapses.
        int visibility = visible ? View.VISIBLE : View.GONE;

        mArriveSceneRow.setVisibility(visibility);
        mArriveAskBeforeActivating.setVisibility(visibility);
        mArriveDivider1.setVisibility(visibility);
        mArriveDivider2.setVisibility(visibility);
    }

    /**
     * Supplies only the message and an OK label; the remaining arguments are passed as null.
     */
    private void showDialog() {
        GUIHelper.showAlertDialog(
                getActivity(),
                getString(R.string.message_select_location),
                getString(R.string.ok_button),
                null,
                null,
                null);

    }

    private void setLeaveVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        mLeaveAskBeforeActivating.setVisibility(visibility);
        mLeaveSceneRow.setVisibility(visibility);
        mLeaveDivider2.setVisibility(visibility);
        mLeaveDivider3.setVisibility(visibility);
    }

    /**
     * Navigates to Areas view to select an "arriving" or a "leaving" scene.
     */
    private void goToAreaView() {
        // Added to the back stack, so Back pops the area view and brings this fragment back
        // through onCreateView and onResume.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);

        HashMap<String, Integer> itemRowMap = new HashMap<>();
        // A new, empty row map is passed on each navigation, along with the keypad-button item
        // type.
        GeofencingAreaTreeFragment areaFragment = GeofencingAreaTreeFragment.newInstance(ItemTypesEnum.TYPE_KEYPAD_BUTTONS, itemRowMap, 6);
        transaction.replace(R.id.container, areaFragment).commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachHelper(context);
    }

    private void onAttachHelper(Context context) {
        // Any other host fails at attach time with ClassCastException, so later calls on
        // mGeofencingActivity never see a host of the wrong type.
        if (context instanceof GeofencingSettingsActivity) {
            mGeofencingActivity = (GeofencingSettingsActivity) context;
        } else {
            throw new ClassCastException(context.toString() + " cannot be used to start GeofencingFragment.");
        }
    }

    /**
     * Returns null until a scene row has been tapped.
     */
    public SystemGeofence.GeofenceTypeEnum getGeofenceType() {
        return mGeofenceType;
    }

    private void setInitialValues() {
        setMasterToggles();
        // Runs from onCreateView before addListeners, so these setChecked calls do not reach the
        // ask-before listeners.
        mLeaveAskBeforeActivating.setChecked(mSystemGeofence.isLeaveAskBeforeActivating());
        mArriveAskBeforeActivating.setChecked(mSystemGeofence.isArriveAskBeforeActivating());

        uiRefresh();
    }

    private void uiRefresh() {
        setSceneNames();
    }

    private void setMasterToggles() {
        mArriveMaster.setChecked(mSystemGeofence.isArrive());
        mLeaveMaster.setChecked(mSystemGeofence.isLeave());
    }

    // Checks if home location set.
    private boolean isHomeLocationSet() {
        // Checks for null first, so the master listeners treat a missing geofence as "no home
        // location".
        return mSystemGeofence != null && mSystemGeofence.hasLocationSet();
    }

    /**
     * Geofence can have no scene name, but should still display Arrive/Leave if master toggle
     * set to true
     */
    private void setSceneNames() {
        String arriveSceneName = mSystemGeofence.getArriveSceneName(getContext());
        // The label is only overwritten when a name is present. A null or empty name leaves
        // whatever text the view already shows.
        if (arriveSceneName != null && !StringUtils.isEmpty(arriveSceneName)) {
            mArriveSceneName.setText(mSystemGeofence.getArriveSceneName(getContext()));
        }

        String leaveSceneName = mSystemGeofence.getLeaveSceneName(getContext());
        if (leaveSceneName != null && !StringUtils.isEmpty(leaveSceneName)) {
            mLeaveSceneName.setText(mSystemGeofence.getLeaveSceneName(getContext()));
        }

        // Re-syncs the master switches from the model. Visibility is then set explicitly, because
        // setChecked with an unchanged value does not fire the listener that would otherwise
        // update it.
        setMasterToggles();

        setArriveVisibility(mSystemGeofence.isArrive());
        setLeaveVisibility(mSystemGeofence.isLeave());
    }

    /**
     * Checks whether location services are ready; if not, resets the geofence toggles.
     *
     * @param isEnabled - The toggle value that was just set.
     * @return - True if location services are ready.
     */
    private boolean locationServicesReady(boolean isEnabled) {
        // If this returns false, the listener has not written the model, so re-syncing the
        // switches puts back only the toggle the user touched; the other one is left as it is.
        if (LocationUtils.promptToEnableLocationIfNeeded(getActivity())) {
            // True means the prompt was not needed, so the caller goes on to write the new toggle
            // value into the model.
            return true;
        } else {
            // Disabling geofencing
            DradalorAnalytics.setProfileAttribute("Geofencing - Notification turned On for Leaving", "" + isEnabled);
            // If the model differs from a switch, setChecked fires that switch's listener again
            // with the model's value.
            setMasterToggles();

            setArriveVisibility(mSystemGeofence.isArrive());
            setLeaveVisibility(mSystemGeofence.isLeave());
        }

        return false;
    }
}
