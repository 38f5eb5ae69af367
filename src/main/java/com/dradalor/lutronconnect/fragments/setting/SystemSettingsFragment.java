/*
 * Shows the default system's name, type and bridge IP address, with a fixed demo address in demo
 * mode. When telnet is connected, it asks for the current bridge IP and registers as a receiver.
 * The reply arrives through onBridgeIPReceived and is posted to the UI thread. If the default
 * system cannot be loaded, the activity is finished and an unpopulated view is returned.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.BridgeIPAddressHelper;
import com.dradalor.lutronconnect.common.BridgeIPResponseManager;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to show the system settings.
 */

public class SystemSettingsFragment extends BaseDradalorFragment implements BridgeIPResponseManager.BridgeIPAddressReceiver {

    private static final String TAG = "SystemSettingsFragment";

    // Used for populating the data.
    private ProcessorSystem mSystem;

    /**
     * Must be inflated before initEditTextObjects, which looks up every TextView inside it.
     */
    private View mContentView;

    private TextView mTvSystemName;
    private TextView mTvSystemType;
    private TextView mTvBridgeAddress;

    // Interface to change toolbar title
    private IFragmentTitleListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException ex) {
            AppLog.e(ex);
        }
    }

    @Override
    public void setupHeader() {
        // Called from onViewCreated, after onAttach has set mListener.
        mListener.setTitle(getString(R.string.confirm_system_settings_header));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_systemsettings, container, false);

        // Text view objects and related init
        initEditTextObjects();
        // Sets system object
        initSystemSettings();
        // mSystem is null only when SystemNotLoadedException was thrown. In that case populating
        // the views and registering for IP replies are both skipped.
        if (mSystem == null) {
            return mContentView;
        }
        // Update UI with system object parameters
        populateSystemData();
        // set data to the demo system
        initDemoSystemSettings();

        if (TelnetManager.getInstance().isConnected()){
            // The request goes out and this fragment registers only while connected, so with no
            // connection the displayed address comes from the system model alone.
            BridgeIPAddressHelper.sendBridgeIPAddressRequest();
            BridgeIPResponseManager.getInstance().addBridgeIPAddressReceiver(this);
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader();
    }


    // Initializes the various text views
    private void initEditTextObjects() {
        mTvSystemName = (TextView) mContentView.findViewById(R.id.confirm_settings_name);
        mTvSystemType = (TextView) mContentView.findViewById(R.id.system_type_text_view);
        mTvBridgeAddress = (TextView) mContentView.findViewById(R.id.tv_bridge_address);
    }

    // Fetch system's settings from the system manager
    private void initSystemSettings() {
        try {
            mSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "Unable to load default system", e);
            // finishActivity does not stop onCreateView, so onCreateView returns early while
            // mSystem is still unset.
            finishActivity();
        }
    }

    private void populateSystemData() {
        // Without a system type, the type text keeps the layout's default.
        if (mSystem.getSystemType() != null) {
            mTvSystemType.setText(mSystem.getSystemType().getStringRes());
        }
        mTvSystemName.setText(mSystem.getDisplayName(getContext()));
        mTvBridgeAddress.setText(BridgeIPAddressHelper.getDisplayableBridgeIPAddress(mContentView.getContext(), mSystem));
    }

    private void initDemoSystemSettings() {
        // Demo mode overwrites the address filled in by populateSystemData with the fixed demo
        // string.
        if (ApplicationModeHelper.isDemoMode()) {
            mTvSystemName.setText(mSystem.getDisplayName(getContext()));
            mTvBridgeAddress.setText(getString(R.string.demo_bridge_ip_address));
        }
    }

    @Override
    public void onBridgeIPReceived(final String bridgeIPAddress) {
        // The receiver callback may run off the main thread, so the update is posted to the UI
        // thread. Null or empty addresses are ignored, so the shown value stays as it was.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!StringUtils.isEmpty(bridgeIPAddress) && mTvBridgeAddress != null) {
                    mTvBridgeAddress.setText(bridgeIPAddress);
                }
            }
        });
    }

    @Override
    public void onBridgeIPExceptionReceived(ConnectivityErrorEnum connectivityError) {
        //Do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreateView and runs whether or not registration happened.
        BridgeIPResponseManager.getInstance().removeBridgeIPAddressReceiver(this);
    }
}
