/*
 * Shows the settings menu as a RecyclerView whose items SettingItemFactory builds for the current
 * system mode and for phone or tablet. Taps reach selectItem through the tag on each item view.
 * selectItem tags analytics for some items and passes the choice to the host's
 * ISettingMenuItemClickListener, with logout sent to onLogoutClick instead. Each resume refreshes
 * the alert counts, requests status for all devices when telnet is connected, and updates the home
 * name. The host can also ask it to refresh alerts, select the default item, or show the
 * hub-offline popup, whose retry re-reads services.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.common.adapter.settings.SettingItemFactory;
import com.dradalor.lutronconnect.common.adapter.settings.SettingListAdapter;
import com.dradalor.lutronconnect.common.callable.ServiceReadCallable;
import com.dradalor.lutronconnect.common.enums.MoveToScreenEnum;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.helper.KetraHelper;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.listener.ISettingMenuItemClickListener;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.util.List;

public class SettingMenuFragment extends BaseDradalorFragment {

    private static final String TAG = "SettingMenuFragment";

    private SettingListAdapter mAdapter;

    /**
     * Supplies both title changes and navigation. A failed cast is only logged, which leaves this
     * null for every later call.
     */
    private ISettingMenuItemClickListener mListener;

    private RecyclerView mRecyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (ISettingMenuItemClickListener) context;
        } catch (ClassCastException ce) {
            AppLog.e(TAG, "Parent Activity must implement ISettingMenuItemClickListener", ce);
        }
    }

    @Override
    public void setupHeader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root view is the RecyclerView itself, so the cast needs that root type and
        // the same view is returned as the fragment's content.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.layout_settings_menu_activity, container, false);

        initializeView();

        return mRecyclerView;
    }

    private void initializeView () {

        // In demo mode the title gets a suffix: the settings string, a space, then the demo-mode
        // string.
        if (ApplicationModeHelper.isDemoMode()) {
            mListener.setTitle(getString(R.string.settings) + " " + getString(R.string.demo_mode_title));
        } else {
            mListener.setTitle(getString(R.string.settings));
        }

        // The item list is built once per view creation. isTablet is inverted, so true means phone
        // layout, and the items also depend on the mode at this moment.
        mAdapter = new SettingListAdapter(
                SettingItemFactory.createSettingItems(
                        getContext(), SystemManager.getInstance().getCurrentMode(),
                        !ConnectApplication.isTablet()));

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(mSettingsItemClickListener);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The extra is removed before navigating, so a later rebuild of the view does not jump
        // again. Only VOICE is handled; any other value stays in the intent.
        if (getActivity().getIntent().hasExtra("move_to_screen")) {
            MoveToScreenEnum moveTo = (MoveToScreenEnum) getActivity().getIntent().getSerializableExtra("move_to_screen");
            switch (moveTo) {
                case VOICE:
                    getActivity().getIntent().removeExtra("move_to_screen");
                    selectItem(SettingsMenuEnum.VOICE_INTEGRATION);
                    break;
            }
        }
    }
    private final AdapterView.OnItemClickListener mSettingsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Each item view must carry its SettingsMenuEnum as its tag. An untagged view gives
            // null, which selectItem ignores.
            SettingsMenuEnum settingsMenuEnum = (SettingsMenuEnum) view.getTag();
            selectItem(settingsMenuEnum);
        }
    };


    private void selectItem(SettingsMenuEnum settingType) {
        if (settingType == null) {
            return;
        }

        // Only large tablets keep a highlighted selection in the list.
        if (ConnectApplication.isLargeTablet()) {
            mAdapter.setSelectedItem(settingType);
        }

        // HOMES, ADVANCED and ADD_THERMOSTAT differ from the default only by their analytics
        // event. LOGOUT is the one case routed to onLogoutClick.
        switch (settingType) {
            case HOMES:
                DradalorAnalytics.tagEvent("Favorite - My Home Screen Launched");
                mListener.onSettingOptionItemClick(settingType);
                break;
            case ADVANCED:
                DradalorAnalytics.tagEvent("Advanced Screen Launched");
                mListener.onSettingOptionItemClick(settingType);
                break;
            case ADD_THERMOSTAT:
                DradalorAnalytics.tagEvent("Add Thermostat Screen Launched");
                mListener.onSettingOptionItemClick(settingType);
                break;
            case LOGOUT:
                mListener.onLogoutClick();
                break;
            default:
                mListener.onSettingOptionItemClick(settingType);
                break;
        }
    }

    @Override
    public void onResume() {
        // mAdapter exists here because onCreateView runs before the first onResume.
        super.onResume();

        // Refresh number of alerts in alert item
        mAdapter.updateAlerts();

        // Request the status of all devices
        if (TelnetManager.getInstance().isConnected()) {
            // Without a connection the status request is skipped, and nothing retries it later in
            // this class.
            TelnetManager.getInstance().sendCommands(DeviceStatusCommandConstants.getStatusForAllDevices());
        }

        configureHomeNameSettingItem();
    }

    public void configureHomeNameSettingItem() {
        mAdapter.updateHomeName(SystemHelper.getCurrentSystemDisplayName(getContext()));
    }

    public void setAlertSubtext() {
        mAdapter.updateAlerts();
    }

    /**
     * Selects CUSTOMIZE_APP as the default highlighted item, whatever its place in the list.
     */
    public void selectFirstItem() {
        mAdapter.setSelectedItem(SettingsMenuEnum.CUSTOMIZE_APP);
    }

    /**
     * The popup's retry button shows progress and re-reads services on the UI executor. An offline
     * result, or an empty or unexpected one, shows this same popup again, so retries can repeat
     * indefinitely. Once the hub is back, the activity finishes with RESULT_OK and
     * "ketra_service_refreshed" set to true.
     */
    public void showKetraHubConnectionErrorAlert() {
        KetraHelper.showKetraOfflineErrorPopup(((BaseActivity) getActivity()),
                ProjectManager.getInstance().getDefaultProject().getDealerInfo(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refresh bridge connection
                        showProgressDialog(R.string.loading);
                        new TaskComposer(new ServiceReadCallable()).execute(new OnCompleteListener()
                        {
                            @Override
                            public void onComplete(List result, boolean isAnyException) {
                                hideProgressDialog();

                                // The result counts only if it is non-empty and is a
                                // LeapBaseServiceList; any other list type is treated as a
                                // failure.
                                if (!CommonUtils.isNullOrEmpty(result) && result instanceof LeapBaseServiceList) {
                                    LeapBaseServiceList leapBaseServiceList = (LeapBaseServiceList)result;
                                    if (KetraHelper.isKetraOffline(leapBaseServiceList)) {
                                        showKetraHubConnectionErrorAlert();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("ketra_service_refreshed", true);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        finishActivity();
                                    }
                                } else {
                                    showKetraHubConnectionErrorAlert();
                                }
                            }
                        }, TaskComposer.UI_THREAD_EXECUTOR);
                    }
                });
    }
}
