/*
 * Screen for editing the default home: renaming it, opening its settings, diagnostics and
 * connections pages, and removing it from a remote account. A rename is sent to the server first
 * through FriendlyNameCallable run by TaskComposer, and each navigation waits for that save to
 * finish. Deletion finds the bridge on the network by the home's MAC address and stores the found
 * IP as the home's url. It then opens an Admin bridge setup session. The setup callbacks then move
 * through connect, elevate, wipe and local delete, ending in an app restart, and mHome and
 * mSetupSession are shared across these steps.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalor.bridgesetup.BridgeSetupListener;
import com.dradalor.bridgesetup.BridgeSetupManager;
import com.dradalor.bridgesetup.BridgeSetupOutput;
import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.UpdateSystemNameIfNeededListener;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.helper.TLSTrustProvider;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.multihome.callable.FriendlyNameCallable;
import com.dradalor.lutronconnect.threadjumper.BridgeSetupUiListener;
import com.dradalor.networkclient.discoveryhelper.DeviceFinderStatusListener;
import com.dradalor.networkclient.discoveryhelper.DiscoveryInfo;
import com.dradalor.networkclient.discoveryhelper.DiscoverySummaryEnum;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderFactory;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.IDeviceFinder;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the bridge setup listener itself; of the setup callbacks implemented here, only the four
 * used by the delete flow do any work.
 */
public class EditHomeFragment extends BaseDradalorFragment implements View.OnClickListener, BridgeSetupListener {
   /**
    * The host activity is expected to implement this; onAttach casts the context to it, and the
    * navigation rows and the title call into it.
    */
   public interface IEditHomeOptionsListener extends IFragmentTitleListener {
      void onConnectionsTapped();
      void onHomeSettingsTapped();
      void onDiagnosticsTapped();
   }
   private static final String TAG = "EditHomeFragment";
   private View mContentView;
   private IEditHomeOptionsListener mListener;
   private EditText mEtHomeName;
   /**
    * Set in onViewCreated from the default system; it stays null if loading fails, and then the
    * views are never wired up.
    */
   private ProcessorSystem mHome = null;
   /**
    * Only created once discovery has found the bridge's address; the setup callbacks and the
    * cancel listener all use it.
    */
   private BridgeSetupSession mSetupSession;
   /**
    * Passed into BridgeSetupUiListener so that the bridge setup callbacks reach this fragment
    * through this handler.
    */
   private Handler mHandler;
   /**
    * Read once when the view is created; in demo mode saveDataIfRequired skips validation and
    * saving entirely.
    */
   private boolean mIsDemoMode;
   private Switch mSwitchShowEnergyModeOnHomeGlance;

   /**
    * Saves the toggle at once through SystemManager; it is only attached in initUI, which runs
    * only when mHome is non-null.
    */
   private final CompoundButton.OnCheckedChangeListener mShowEnergyModeOnHomeGlance = (buttonView, isChecked) -> {
      mHome.setShowEnergySection(isChecked);
      SystemManager.getInstance().updateSystemShowEnergySectionSetting(mHome);
   };

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // If the host does not implement the interface, the error is only logged and mListener stays
      // null.
      try {
         mListener = (IEditHomeOptionsListener)context;
      } catch (ClassCastException e) {
         AppLog.e(e);
      }
   }

   private LinearLayout mViewEnergyModeContainer;
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mContentView = inflater.inflate(R.layout.layout_edit_home_activity, container, false);
      return mContentView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // A Handler created with no looper argument binds to the looper of the thread running
      // onViewCreated.
      mHandler = new Handler();

      mIsDemoMode = ApplicationModeHelper.isDemoMode();
      try {
         mHome = SystemManager.getInstance().getDefaultSystem();
      } catch (SystemNotLoadedException e) {
         mHome = null;
         AppLog.e(TAG, "Could not retrieve default home", e);
      }

      // Without a loaded home, no views are looked up and mEtHomeName stays null, but the header
      // title is still set.
      if (mHome != null) {
         initUI();
         initData();
      }

      setupHeader();
   }

   private void initData() {
      if (mHome != null) {
         mEtHomeName.setText(mHome.getDisplayName(getContext()));
      }
   }

   private void initUI() {
      mEtHomeName = mContentView.findViewById(R.id.et_settings_edit_home_name);

      mViewEnergyModeContainer = mContentView.findViewById(R.id.view_energy_switch_container);
      TextView tvHomeSettings = mContentView.findViewById(R.id.tv_edit_home_system_settings);
      TextView tvDiagnostics = mContentView.findViewById(R.id.tv_edit_home_diagnostics);
      View dividerView = mContentView.findViewById(R.id.view_divider_above_connections);
      TextView tvConnections = mContentView.findViewById(R.id.tv_edit_home_connections);
      TextView tvDelete = mContentView.findViewById(R.id.tv_edit_home_delete_system);
      mSwitchShowEnergyModeOnHomeGlance = mContentView.findViewById(R.id.switch_show_energy_tab_homeglance);

      tvHomeSettings.setOnClickListener(this);
      tvDiagnostics.setOnClickListener(this);
      tvDelete.setOnClickListener(this);
      // In demo mode the connections row and its divider are hidden, and the row gets no click
      // listener.
      boolean showConnections = !ApplicationModeHelper.isDemoMode();
      if (showConnections) {
         tvConnections.setOnClickListener(this);
      }
      dividerView.setVisibility(showConnections ? View.VISIBLE : View.GONE);
      tvConnections.setVisibility(showConnections ? View.VISIBLE : View.GONE);
      mSwitchShowEnergyModeOnHomeGlance.setOnCheckedChangeListener(mShowEnergyModeOnHomeGlance);

      // only show delete home in remote account mode, and only once if it hasn't been "deleted" already.
      if(ApplicationModeHelper.isRemoteAccountMode() && !mHome.isWiped()) {
         LinearLayout deleteHomeContainer = mContentView.findViewById(R.id.delete_home_container);
         deleteHomeContainer.setVisibility(View.VISIBLE);
      } else if (ApplicationModeHelper.isDemoMode()) {
         mEtHomeName.setEnabled(false);
         mEtHomeName.setFocusable(false);
      } else {
         AppLog.d(TAG, "Not showing delete home. Home was already wiped: " + mHome.isWiped());
      }
      setEnergyModeSection();
   }

   private void setEnergyModeSection() {
      // The energy section is always hidden
      mViewEnergyModeContainer.setVisibility(View.GONE);
   }

   @Override
   public void setupHeader() {
      mListener.setTitle(getString(R.string.edit_home_title));
   }

   /**
    * Each navigation row first saves a changed name; the navigation only runs in the completion
    * callback, which also fires after a failed save.
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.tv_edit_home_system_settings: {
            saveDataIfRequired(() -> mListener.onHomeSettingsTapped());
            break;
         }
         case R.id.tv_edit_home_diagnostics: {
            saveDataIfRequired(() -> mListener.onDiagnosticsTapped());
            break;
         }
         case R.id.tv_edit_home_connections: {
            AnalyticsHelper.getInstance().screenLaunched(getContext(), getString(R.string.value_connections));
            saveDataIfRequired(() -> mListener.onConnectionsTapped());
            break;
         }
         case R.id.tv_edit_home_delete_system:
            AppLog.d(TAG, "Remove home button tapped");
            // Deletion only starts after the user confirms; the dialog is dismissed before
            // discovery begins.
            GUIHelper.showAlertDialog(getActivity(),
                  getString(R.string.delete_home),
                  getString(R.string.remove_home_from_account_description),
                  getString(R.string.delete_home), (dialog, which) -> {
                     dialog.dismiss();
                     onDeleteHomeTapped();
                  },
                  getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

            break;
         default:
            break;
      }
   }

   /**
    * Removal is done on the bridge itself: discover its IP, connect an Admin session, elevate,
    * wipe, then delete locally. It does nothing when no home is loaded.
    */
   private void onDeleteHomeTapped() {
      if (mHome != null) {
         showProgressDialog(R.string.connecting_to_system);

         // Discovery is seeded with the home's MAC address so the finder looks for this home's
         // bridge.
         DiscoveryInfo discoveryInfo = new DiscoveryInfo();
         discoveryInfo.setMacAddress(mHome.getMacAddress());

         final IDeviceFinder connectedDeviceFinder = DeviceFinderFactory.makeFinder(getContext(),DeviceFinderTypeEnum.CONNECT);
         connectedDeviceFinder.setOnDiscoveryStatusListener(new DeviceFinderStatusListener<DiscoveryInfo>() {
            @Override
            public void onDiscovery(String mac, DiscoveryInfo discoveryInfo) {
               // The first discovered IP becomes the home's url, and discovery stops there;
               // onDiscoveryConcluded then decides the next step.
               mHome.setUrl(discoveryInfo.getIpAddress());
               connectedDeviceFinder.stopDiscovery();}

            @Override
            public void onDiscoveryConcluded(DiscoverySummaryEnum discoverySummaryEnum, Map map) {
               // A url still null after discovery is reported as OtherError on the UI thread;
               // onError turns that into the "bridge not discovered" dialog.
               if (mHome.getUrl() == null) {
                  getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        onError(BridgeSetupSession.Error.OtherError);
                     }
                  });
               } else {
                  // The session connects as Admin using only the CONNECT finder, the discovered
                  // address and the formatted MAC. Its callbacks come back here through
                  // BridgeSetupUiListener on mHandler.
                  mSetupSession = BridgeSetupManager.getInstance().newSession(getContext(),
                        new BridgeSetupUiListener(EditHomeFragment.this, mHandler),
                        PairingRoleEnum.Admin, new DeviceFinderTypeEnum[]{DeviceFinderTypeEnum.CONNECT}, mHome.getUrl(),
                        CommonUtils.formatMacAddress(mHome.getMacAddress()), null, new BridgePairer(new TLSTrustProvider(getContext())),
                        DeviceLoginCommunicatorManager.getCommunicator(), null, null);
                  // A successful connect leads to LAPConnectionEstablished, which continues the
                  // wipe sequence.
                  mSetupSession.connect();
               }
            }
         });
         connectedDeviceFinder.startDiscovery(discoveryInfo);
      }

   }

   /**
    * Closes the telnet connection, removes the home locally and records it as recently deleted
    * before restarting the app.
    */
   private void onSystemDeleted() {
      TelnetManager.getInstance().killConnectionSoftlyWithHisWords();
      SystemManager.getInstance().deleteSystem(getContext(), mHome);
      SystemManager.getInstance().trackRecentlyDeletedSystem(mHome);
      GeneralHelper.restartApp(getActivity());
   }

   /**
    * Only updates the local model and refreshes the widget; it is called once the server has
    * accepted the new name.
    */
   private void saveData(String newSystemName) {
      mHome.setName(newSystemName);
      AppNotificationManager.updateWidgetIfNeeded(mContentView.getContext());
   }

   /**
    * Compares the trimmed input with the display name; for example, a display name "Home" and an
    * input of "Home " count as unchanged, so nothing is sent.
    */
   private boolean shouldSaveSystemData() {
      boolean isDiff = false;
      if (mHome != null) {
         isDiff = !mHome.getDisplayName(getContext()).equals(mEtHomeName.getText().toString().trim());
      }
      return isDiff;
   }

   /**
    * Whitespace-only input counts as blank and shows a toast. A null field, when no home was
    * loaded, passes validation.
    */
   private boolean validateData() {
      boolean validated = false;
      if (mEtHomeName != null && StringUtils.isBlank(mEtHomeName.getText())) {
         Toast.makeText(mContentView.getContext(), getString(R.string.blank_system_name), Toast.LENGTH_SHORT).show();
      } else {
         validated = true;
      }
      return validated;
   }

   /**
    * In demo mode it completes at once, and unchanged input also completes at once. Invalid input
    * never calls the listener, so the user stays on this screen. Changed input shows a progress
    * dialog and sends the untrimmed text to the server.
    */
   public void saveDataIfRequired(final UpdateSystemNameIfNeededListener listener) {
      if (!mIsDemoMode) {
         if (validateData()) {
            if (shouldSaveSystemData()) {
               final String newSystemName = mEtHomeName.getText().toString();
               final ProgressDialog dialog = getProgressDialog(mContentView.getContext(), R.string.progress_saving_changes);
               dialog.show();

               FriendlyNameCallable callable = new FriendlyNameCallable(getActivity(), SystemManager.getInstance().getAccessToken(), mHome, newSystemName);
               TaskComposer taskComposer = new TaskComposer(callable);
               taskComposer.execute((result, allResultsAreExceptions) -> {
                  // The save succeeds only if at least one result is not an exception and the
                  // first result is Boolean.TRUE. Otherwise a server-unreachable toast appears,
                  // but the listener still runs.
                  if (!allResultsAreExceptions && Boolean.TRUE.equals(result.get(0))) {
                     saveData(newSystemName);
                  } else {
                     showErrorMessage();
                  }
                  dismissDialogSafely(dialog);
                  listener.onComplete();
               }, TaskComposer.UI_THREAD_EXECUTOR);
            } else {
               // Nothing changed but proceed anyway
               listener.onComplete();
            }
         }
      } else {
         // Skip validation and saving in demo mode
         listener.onComplete();
      }
   }

   private void showErrorMessage() {
      Toast.makeText(mContentView.getContext(), getString(R.string.error_msg_server_not_reachable), Toast.LENGTH_LONG).show();
   }


   /**
    * After the LAP connection, the session asks for elevated rights; the dialog asks the user to
    * press the bridge button, and cancelling it cancels the session.
    */
   @Override
   public void LAPConnectionEstablished() {
      mSetupSession.elevate();
      showProgressDialog(R.string.tap_button_on_bridge_manual_flow, mCancelListener);
   }

   /**
    * With elevated rights granted, the account is wiped from the bridge.
    */
   @Override
   public void elevatedPermissionsGranted() {
      showProgressDialog(R.string.loading);
      mSetupSession.wipe();
   }

   /**
    * The session is cancelled before the local deletion and the restart in onSystemDeleted.
    */
   @Override
   public void accountWiped() {
      hideProgressDialog();
      mSetupSession.cancel();
      onSystemDeleted();
   }

   /**
    * With no Wi-Fi, the user gets a retry dialog that restarts the whole delete flow from
    * discovery; every other error shows a generic dialog.
    */
   @Override
   public void onError(BridgeSetupSession.Error error) {
      hideProgressDialog();
      if (error == BridgeSetupSession.Error.NoWifiConnected){
         GUIHelper.showRetryCancelDialog(getContext(), getString(R.string.alert_title_error), getString(R.string.alert_message_wifi_disabled), mOnRetryClickListener);
      } else {
         GUIHelper.makeGenericDialogWindow(getContext(), getString(R.string.alert_message_bridge_not_discovered));
      }
   }

   /**
    * Used while waiting for the bridge button press; dismissing that dialog ends the setup
    * session.
    */
   private final DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
         mSetupSession.cancel();
      }
   };

   /**
    * Retry runs onDeleteHomeTapped again, so discovery starts from the beginning.
    */
   private final DialogInterface.OnClickListener mOnRetryClickListener = (dialog, which) -> onDeleteHomeTapped();

   /**
    * The callbacks below are not part of the wipe sequence and are left empty.
    */
   @Override
   public void updateTroubleshootingComplete() {

   }

   @Override
   public void paired() {

   }

   @Override
   public void setupComplete(BridgeSetupOutput result) {

   }

   @Override
   public void powerCycleRequired() {

   }

   @Override
   public void bridgeAlreadyAssociated() {

   }

   @Override
   public void otherAssociationIssue() {

   }

   @Override
   public void organizationWiped() {

   }

   @Override
   public void showIntegrationNotification(String lapName, String bridgeId) {

   }

   @Override
   public void unknownManufacturingBridgeFound() {

   }

   @Override
   public void waitForUpdateRequired(long timeMillis) {

   }
}
