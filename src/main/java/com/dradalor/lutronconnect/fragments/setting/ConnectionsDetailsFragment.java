/*
 * Shows one integration's details and drives its removal, acting as the view half of
 * ConnectionDetailsContract. The host injects the integration with setIntegration, onCreate builds
 * the presenter from it, onCreateView binds views and registers this fragment with the presenter,
 * and onStart starts the presenter. The remaining public methods are view callbacks: they fill the
 * header, icon and pairing list, or step through the revocation dialogs (confirm, wait, progress,
 * then success, Wi-Fi or failure messages), with each end state hiding the progress dialog first.
 * Success and the fatal load error both leave the screen via the host's goBack.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.ConnectionDetailsContract;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.presenter.ConnectionDetailsPresenter;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.uicomponents.adaptors.PairingDetailRecyclerAdapter;
import com.dradalor.uicomponents.enums.IntegrationNameToIconEnum;
import com.dradalor.uicomponents.viewmodels.IntegrationPairingEventViewModel;
import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;
import com.dradalor.uicomponents.viewmodels.SectionViewModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectionsDetailsFragment  extends BaseDradalorFragment implements ConnectionDetailsContract.View{

  @SuppressWarnings("FieldCanBeLocal")
  private ConnectionDetailsContract.Presenter mPresenter;
  private IFragmentTitleListener mListener;
  /**
   * Read by onCreate and by both failure messages, so setIntegration must be called before the
   * fragment is created.
   */
  private IIntegration mIntegration;

  private NestedScrollView mScrollView;
  private ImageView mIvIcon;
  private RecyclerView mRecyclerView;
  private View mRevokeContainer;
  private TextView mTvRevoke;
  private PairingDetailRecyclerAdapter mAdapter;
  private TextView mTvRevokeFromOtherApp;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The title listener is optional here: a host that doesn't implement it leaves mListener null.
    if (context instanceof IFragmentTitleListener) {
      mListener = (IFragmentTitleListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // Created once per fragment instance in onCreate, while onCreateView re-registers the view
    // each time it is rebuilt; the presenter receives whatever integration was set before this
    // point.
    mPresenter = new ConnectionDetailsPresenter(getActivity(), mIntegration);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.connections_details_fragment, container, false);

    mScrollView = root.findViewById(R.id.scroll_view);
    mIvIcon = root.findViewById(R.id.img_organization_icon);
    mRecyclerView = root.findViewById(R.id.pairing_recycler_view);
    mRevokeContainer = root.findViewById(R.id.revoke_container);
    mTvRevoke = root.findViewById(R.id.tv_remove_pairing);
    mTvRevokeFromOtherApp = root.findViewById(R.id.tv_non_removable_connection_instruction);

    // The adapter starts without data; displayIntegrationDetails supplies it once the presenter
    // has loaded the integration.
    mAdapter = new PairingDetailRecyclerAdapter(null);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    // Nested scrolling is off so the list scrolls with the outer NestedScrollView instead of on
    // its own.
    mRecyclerView.setNestedScrollingEnabled(false);
    mRecyclerView.setAdapter(mAdapter);
    mTvRevoke.setOnClickListener(mOnRevokeClickListener);
    // The view is registered before onStart, so presenter.start() has a view to call back into.
    mPresenter.setView(this);

    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    mPresenter.start();
  }

  public void setIntegration(IIntegration mIntegration) {
    this.mIntegration = mIntegration;
  }

  @Override
  public void showErrorAndGTFO() {
    // Its only button runs mOkListener, which closes any progress dialog and leaves the screen.
    GUIHelper.showAlertDialog(getActivity(),
            getString(R.string.ok_button),
            mOkListener,
            getString(R.string.alert_message_completely_unable_to_fetch_pairing));
  }

  @Override
  public void displayIntegrationDetails(IntegrationViewModel viewModel) {
    mListener.setTitle(viewModel.getName());
    // The icon is only shown for names that map to a known icon.
    IntegrationNameToIconEnum icon = IntegrationNameToIconEnum.safeValueOf(viewModel.getName());
    if (icon != IntegrationNameToIconEnum.Unknown) {
      mIvIcon.setVisibility(View.VISIBLE);
      mIvIcon.setImageResource(icon.getValue());
    }

    // Guest mode hides both revoke controls; otherwise a revocable integration gets the remove
    // button naming its scope, and a non-revocable one gets the instruction text instead.
    if (ApplicationModeHelper.isGuestMode()) {
      mRevokeContainer.setVisibility(View.GONE);
      mTvRevokeFromOtherApp.setVisibility(View.GONE);
    } else if (viewModel.isRevocable()) {
      mRevokeContainer.setVisibility(View.VISIBLE);
      mTvRevoke.setText(getString(R.string.btn_title_remove_connection, viewModel.getName(), viewModel.getScope()));
      mTvRevokeFromOtherApp.setVisibility(View.GONE);
    } else {
      mTvRevokeFromOtherApp.setVisibility(View.VISIBLE);
      mTvRevokeFromOtherApp.setText(getString(R.string.lbl_non_removable_connection_instruction, viewModel.getName()));
      mRevokeContainer.setVisibility(View.GONE);
    }

    mAdapter.setData(getData(viewModel));
    mAdapter.notifyDataSetChanged();

    // Posted to the list's message queue so the scroll to the top runs after the new data has been
    // handed to the layout, leaving the header in view.
    mRecyclerView.post(new Runnable() {
      @Override
      public void run() {
        mScrollView.smoothScrollTo(0, 0);

      }
    });
  }

  @Override
  public void showMessageToConfirmRevocation(IntegrationViewModel viewModel) {
    // Remove hands confirmation to the presenter; Cancel has no listener here.
    GUIHelper.showAlertDialog(
            getActivity(),
            null,
            getString(R.string.alert_message_confirm_integration_revocation, viewModel.getName(), viewModel.getScope()),
            getString(R.string.btn_title_remove),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                mPresenter.revokeConfirmed();
              }
            },
            getString(R.string.cancel),
            null);
  }

  @Override
  public void showConfirmationToRevokeLocal() {
    // Cancelling this progress dialog, shown while the local step awaits the user, tells the
    // presenter to stop the revocation.
    showProgressDialog(R.string.tap_button_on_bridge_manual_flow, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        mPresenter.cancelRevocation();
      }
    });
  }

  @Override
  public void showRevocationInProgress() {
    showProgressDialog(R.string.progress_message_text_removing_connection);
  }

  @Override
  public void onRevoked() {
    hideProgressDialog();
    mListener.goBack();
  }

  @Override
  public void showWifiRequiredMessage() {
    // Retry re-runs revokeConfirmed, the same entry point as the original confirmation.
    hideProgressDialog();
    GUIHelper.showAlertDialog(getActivity(),
            getString(R.string.alert_title_error),
            getString(R.string.alert_message_wifi_disabled),
            getString(R.string.retry),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                mPresenter.revokeConfirmed();
              }
            },
            getString(R.string.cancel),
            null);
  }

  @Override
  public void showLocalRevocationFailureMessage() {
    hideProgressDialog();
    GUIHelper.showAlertDialog(getActivity(),
            getString(R.string.ok_button),
            null,
            getString(R.string.alert_message_unable_to_remove_local_organization, mIntegration.getName()));
  }

  @Override
  public void showRemoteRevocationFailureMessage() {
    hideProgressDialog();
    GUIHelper.showAlertDialog(getActivity(),
            getString(R.string.ok_button),
            null,
            getString(R.string.alert_message_unable_to_remove_remote_organization, mIntegration.getName()));
  }

    /*************************************************
    *             PRIVATE METHODS
    *************************************************/

  private Map<SectionViewModel<String>, List<IntegrationPairingEventViewModel>> getData(IntegrationViewModel viewModel) {
    // A LinkedHashMap keeps insertion order, so the type section with the pairing events always
    // comes first and the description section, when present, second.
    Map<SectionViewModel<String>, List<IntegrationPairingEventViewModel>> data = new LinkedHashMap<>();
    SectionViewModel<String> deviceTypeSection = new SectionViewModel<>();
    deviceTypeSection.setTitle(getString(R.string.button_type_text));
    deviceTypeSection.setData(viewModel.getType());
    data.put(deviceTypeSection, viewModel.getPairings());

    // The description section is added only for a non-empty description and carries an empty event
    // list, so it holds no pairing events.
    if (!CommonUtils.isNullOrEmpty(viewModel.getDescription())) {
      SectionViewModel<String> button1Section = new SectionViewModel<>();
      button1Section.setTitle(getString(R.string.lbl_pairing_description));
      button1Section.setData(viewModel.getDescription());
      data.put(button1Section, Collections.<IntegrationPairingEventViewModel>emptyList());
    }

    return data;
  }

  /*************************************************
   *             LISTENERS AND BIND HANDLERS
   *************************************************/

  private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Shared by the load-error dialog; hiding the progress dialog first keeps it from lingering
      // after goBack.
      hideProgressDialog();
      mListener.goBack();
    }
  };

  private final View.OnClickListener mOnRevokeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Tapping remove only notifies the presenter, which chooses the next dialog.
      mPresenter.revokeClicked();
    }
  };


  /**********************************************
   *                   UNUSED
   * *******************************************/

  @Override
  public void setupHeader() {

  }
}
