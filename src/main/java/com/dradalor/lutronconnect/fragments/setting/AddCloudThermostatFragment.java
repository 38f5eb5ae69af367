/*
 * Shows the sign-in state and thermostat list for each cloud thermostat service handled here, and
 * lets the user sign in, sign out, or choose a thermostat. configureAllServices rebuilds both
 * sections from NetThermostatManager and CloudHVACUser on every resume. It also rebuilds them on
 * each THERMOSTAT_DATA_REFRESHED event received while the fragment is registered on the event bus,
 * which is between onResume and onPause. Sign-in and thermostat selection are handed to the host
 * activity through IAddCloudThermostatFragmentListener. Sign-out runs a CloudHVACLogoutAsyncTask
 * behind a shared progress dialog, and the affected section is reconfigured when the task
 * finishes.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.communication.cloudhvac.CloudHVACLogoutAsyncTask;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Functionality:
 * Used to login for a thermostat service
 */
public class AddCloudThermostatFragment extends BaseDradalorFragment {
	/**
	 * Log tag used when the host activity does not implement the listener interface.
	 */
	private final static String TAG = "AddCloudThermostatFragment";

    // Data
    //Async task for logging out from current service
    private CloudHVACLogoutAsyncTask mLogoutTask = null;
	// Progress dialog
    private ProgressDialog mProgressDialog ;
    // learn more
    private DialogInterface.OnClickListener mWwnLearnMoreClickListener =  new DialogInterface.OnClickListener() {

        // Opens the URL from a string resource in an app that handles ACTION_VIEW. It is attached
        // as the learn-more option of the sign-out warning in configureNest.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.dradalor_wwn_eol_info_url)));
            startActivity(i);
        }
    };

    // GUI components
    // Main content view
    private ViewGroup mContentView;

    //Listener
    private IAddCloudThermostatFragmentListener mListener;


    /**
     * The host activity must implement this contract: onAttach casts the context to it, and
     * onCreateView also calls its setTitle.
     */
    public interface IAddCloudThermostatFragmentListener extends IFragmentTitleListener {
        /**
         *  Open nest signon screen
         *  @param inAnswerTo request call
         */
        void openNestSignIn(int inAnswerTo);

        /**
         *  Open honeywell signon screen
         *  @param inAnswerTo request call
         */
        void openHoneywellSignIn(int inAnswerTo);

        /**
         * Notify parent activity of area selection
         * @param Uid of the selected Area
         */
        void onCloudHVACAreaSelected(String Uid);
    }



    /**
     * Sign-in request type
     */
    private enum CloudThermostatSignInRequestType {
        /**
         * Only each constant's ordinal is passed to the host as the sign-in request code, so
         * NEST_SIGN_IN_REQUEST is 0 and HONEYWELL_SIGN_IN_REQUEST is 1. Reordering the constants
         * changes those codes.
         */
        NEST_SIGN_IN_REQUEST,
        HONEYWELL_SIGN_IN_REQUEST
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the cast fails, the error is only logged and mListener stays null.
        try {
            mListener = (IAddCloudThermostatFragmentListener) context;
        } catch (ClassCastException ignore) {
            AppLog.e(TAG, "Parent activity must implement IAddCloudThermostatFragmentListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DradalorAnalytics.tagEvent("Help Screen Launched");

        mContentView = (ViewGroup) inflater.inflate(
                R.layout.layout_add_cloud_thermostat,
                container, false);

        // The title is set through the host listener each time the view is created.
        mListener.setTitle(getString(R.string.thermostats));
        return mContentView;
    }

    /**
     * Configure the views of all supported thermostat services
     */
    private void configureAllServices(){
        // Each call rebuilds both sections from the current service state, so it can be repeated
        // on every resume and refresh event.
        configureNest();
        configureHoneywell();
    }

	/**
	 * Configure the Nest view based on the current Nest login status.
	 */
	private void configureNest() {
        // The service is looked up again on every call. The logged-in check then chooses between
        // an account button that leads to sign-out and a sign-in button.
        final NetThermostatService service = NetThermostatManager
                                .getInstance()
                                .getServiceByType(NetThermostatManager.NetThermostatServiceType.Nest);

		final Button signInButton = mContentView.findViewById(R.id.nest_sign_in_button);

        if(isThermostatServiceLoggedIn(service)) {
            signInButton.setText(R.string.nest_account);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Resources r = AddCloudThermostatFragment.this.getResources();

                    String title = r.getString(R.string.nest_account);
                    String positiveButtonString = r.getString(R.string.sign_out);
                    String negativeButtonString = r.getString(R.string.cancel);

                    // Title and message are both the account label. The positive button opens a
                    // second warning instead of signing out directly. The null negative listener
                    // means cancel only closes the dialog.
                    ThermostatServiceAccountDetailsDialog dialog = new ThermostatServiceAccountDetailsDialog(title, title, positiveButtonString, negativeButtonString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The warning offers sign-out, cancel with no listener, and
                            // learn-more. Only the sign-out choice starts a logout.
                            GUIHelper.showAlertDialog(getActivity(), getString(R.string.alert_message_nest_deprecation_title),
                                    getString(R.string.alert_message_nest_deprecation_message), getString(R.string.sign_out),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // When the logout task finishes, onPostExecute reruns
                                            // configureNest so the button reflects the new login
                                            // status, then dismisses the progress dialog. The new
                                            // task replaces any earlier one in mLogoutTask.
                                            mLogoutTask = new CloudHVACLogoutAsyncTask(getContext(), service) {
                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);

                                                    configureNest();

                                                    GUIHelper.safelyDismissDialog(mProgressDialog);
                                                }
                                            };

                                            mLogoutTask.execute();

                                            // The progress dialog is shown right after the task
                                            // starts, and the task's onPostExecute dismisses it.
                                            showProgressDialog();
                                        }
                                    }, getString(R.string.cancel), null, getString(R.string.alert_option_learn_more),
                                    mWwnLearnMoreClickListener);
                        }
                    }, null);

                    dialog.show();
                }
            });
        } else {
            signInButton.setText(R.string.sign_in_to_nest_account);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host opens the sign-in screen; this fragment only supplies the request
                    // code.
                    mListener.openNestSignIn(CloudThermostatSignInRequestType.NEST_SIGN_IN_REQUEST.ordinal());
                }
            });
        }
        // The thermostat list is rebuilt in both branches, whether or not the service is logged
        // in.
        addThermostatList(service,(LinearLayout) mContentView.findViewById(R.id.nest_thermostats_list));
    }

	/**
	 * Configure the Honeywell view based on the current Honeywell  login status.
	 */
	private void configureHoneywell() {

		final NetThermostatService service = NetThermostatManager
                .getInstance()
                .getServiceByType(NetThermostatManager.NetThermostatServiceType.Honeywell);

		final Button signInButton = mContentView.findViewById(R.id.honeywell_sign_in_button);

        if (isThermostatServiceLoggedIn(service)) {
            //Logged in, show the current login user name
            final CloudHVACUser temp = CloudHVACUser.getInstance();
            // The stored username comes from this service's credentials map, looked up by the
            // service type's name under the "CLOUD_HVAC_KEY_USER_NAME" key.
            final String honeywellLoginUsername =  temp.getThermostatCredentialsForService(getContext(), service.getServiceType().name()).get("CLOUD_HVAC_KEY_USER_NAME");

            // A null or empty username falls back to the plain account label. Otherwise the name
            // is formatted into the label that carries extra info.
            signInButton.setText((StringUtils.isEmpty(honeywellLoginUsername)) ? getString(R.string.honeywell_account) : String.format(getResources().getString(R.string.honeywell_account_with_info), honeywellLoginUsername));
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Resources r = AddCloudThermostatFragment.this.getResources();

                    String title = r.getString(R.string.honeywell_account);
                    // The message is the same account label as the title.
                    String message = r.getString(R.string.honeywell_account);
                    String positiveButtonString = r.getString(R.string.sign_out);
                    String negativeButtonString = r.getString(R.string.cancel);

                    ThermostatServiceAccountDetailsDialog dialog = new ThermostatServiceAccountDetailsDialog(title, message, positiveButtonString, negativeButtonString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The confirmation text is formatted with the service's display name.
                            // OK starts the logout and cancel just closes the dialog.
                            String msg = String.format(getResources().getString(R.string.alert_message_remove_thermostats_from_app), getString(R.string.honeywell));
                            GUIHelper.showAlertDialog(getActivity(), null, msg, getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This mirrors the Nest path: on completion it reruns
                                    // configureHoneywell and then dismisses the shared progress
                                    // dialog.
                                    mLogoutTask = new CloudHVACLogoutAsyncTask(getContext(), service){
                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);

                                            configureHoneywell();

                                            GUIHelper.safelyDismissDialog(mProgressDialog);
                                        }
                                    };

                                    mLogoutTask.execute();
                                    showProgressDialog();
                                }
                            }, getString(R.string.cancel), null);
                        }
                    }, null);

                    dialog.show();
                }
            });
        } else {
            signInButton.setText(R.string.sign_in_to_honeywell_account);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.openHoneywellSignIn(CloudThermostatSignInRequestType.HONEYWELL_SIGN_IN_REQUEST.ordinal());
                }
            });
        }

        addThermostatList(service,(LinearLayout) mContentView.findViewById(R.id.honeywell_thermostats_list));
	}


	/**
	 * Show logout progress dialog
	 */
	private void showProgressDialog(){

		//Reusing the same dialog
		if(mProgressDialog == null) {
            // The dialog is created once and reused by both logout paths, so each later logout
            // shows the same instance again.
            mProgressDialog = AndroidGeneralHelper.getProgressDialog(getActivity(), R.string.cloud_thermostat_signing_out);
        }

		mProgressDialog.show();
	}

	/**
	 * Clears the container and adds one row view per thermostat of the service instead of hosting
	 * a ListView. The adapter is used only to inflate and fill rows. Clicking a row reports the
	 * tagged thermostat's Uid to the host.
	 */
	private void addThermostatList(final NetThermostatService service, LinearLayout linearLayout) {

        linearLayout.removeAllViews();

        ArrayList<NetThermostat> thermostatList = new ArrayList<>();

        // ArrayAdapter keeps the list it is given, so the thermostats added to thermostatList
        // below are what getCount sees.
        NetThermostatListAdapter thermostatListAdapter = new NetThermostatListAdapter(getActivity(), R.layout.layout_add_cloud_thermostat_row, thermostatList);

        Collection<NetThermostat> thermostats = service.getThermostats();

        Iterator<NetThermostat> iterator = thermostats.iterator();

        while (iterator.hasNext()) {
            NetThermostat netThermostat = iterator.next();
            thermostatList.add(netThermostat);
        }

		// The row count is read after the list has been filled. For example, a service with three
		// thermostats gives three rows, and a service with none leaves the container empty.
		int itemCount = thermostatListAdapter.getCount();
		for (int i = 0; i < itemCount; ++i) {
            // Rows are inflated with a null parent, so LayoutInflater does not apply layout params
            // from a parent at inflate time.
            View v = thermostatListAdapter.getView(i, null, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This relies on getView having tagged the row with its NetThermostat.
                    NetThermostat netThermostat = (NetThermostat) view.getTag();
                    mListener.onCloudHVACAreaSelected(netThermostat.getUid());
                }
            });
            linearLayout.addView(v);
        }
	}

	private boolean isThermostatServiceLoggedIn(NetThermostatService service) {
        // Only the NORMAL status counts as logged in. Any other status makes the section show the
        // sign-in button.
        CloudHVACUser.ThermostatErrorStatusEnum serviceStatus = CloudHVACUser.getInstance().getThermostatErrorStatusForService(getContext(), service.getServiceType().name());
        return serviceStatus == CloudHVACUser.ThermostatErrorStatusEnum.NORMAL;
    }

	/*-------------------------Event Receivers ------------------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum uiNotificationEnum) {
	    // Only THERMOSTAT_DATA_REFRESHED is handled. It rebuilds both sections on the main thread,
	    // as the subscription's thread mode requires.
	    switch (uiNotificationEnum) {
            case THERMOSTAT_DATA_REFRESHED:
                configureAllServices();
                break;
        }
    }

    @Override
	public void onResume() {
		// Registration comes before the sections are built and is undone in onPause, so refresh
		// events are handled only while the fragment is resumed.
		GeneralHelper.registerEventBus(this);
        super.onResume();
		
		configureAllServices();
	}

	@Override
	public void onPause() {
		GeneralHelper.unregisterEventBus(this);
		super.onPause();
	}

    @Override
    public void setupHeader() {
        // Nothing to do here
    }

    /**
     * Holds the texts and listeners for the account dialog. show builds a new AlertDialog from the
     * current activity each time it is called.
     */
    private class ThermostatServiceAccountDetailsDialog {
        private final String mTitle;
        private final String mMessage;
        private final String mPositiveButton;
        private final String mNegativeButton;
        private final DialogInterface.OnClickListener mPositiveOnClickListener;
        private final DialogInterface.OnClickListener mNegativeOnClickListener;

        ThermostatServiceAccountDetailsDialog(String title, String message,
                                              String positiveButton, String negativeButton,
                                              DialogInterface.OnClickListener positiveOnClickListener,
                                              DialogInterface.OnClickListener negativeOnClickListener) {
            mTitle = title;
            mMessage = message;
            mPositiveButton = positiveButton;
            mNegativeButton = negativeButton;
            mPositiveOnClickListener = positiveOnClickListener;
            mNegativeOnClickListener = negativeOnClickListener;
        }

        public void show() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            dialogBuilder.setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(mPositiveButton, mPositiveOnClickListener)
                    .setNegativeButton(mNegativeButton, mNegativeOnClickListener);

            // A null listener on either button still lets that button close the dialog, which is
            // how the cancel buttons above work.
            dialogBuilder.show();
        }
    }

    /**
     * A thin ArrayAdapter whose getView reuses convertView when one is given and otherwise
     * inflates the row layout itself.
     */
    private class NetThermostatListAdapter extends ArrayAdapter<NetThermostat> {

        private final ArrayList<NetThermostat> items;

        public NetThermostatListAdapter(Context context, int textViewResourceId, ArrayList<NetThermostat> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // addThermostatList always passes null here, so each row is freshly inflated.
            View v = convertView;

            if (v == null) {

                Context ctx = getActivity();

                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_add_cloud_thermostat_row, parent, false);
            }

            NetThermostat thermostat = items.get(position);

            // A null entry still returns the view, but with no tag and no name set.
            if (thermostat != null) {
                v.setTag(thermostat);
                TextView nameView = v.findViewById(R.id.add_cloud_thermostat_name);
                // The name is set only if the row layout contains the name view.
                if (nameView != null) {
                    nameView.setText(thermostat.getName());
                }
            }

            return v;
        }
    }
}
