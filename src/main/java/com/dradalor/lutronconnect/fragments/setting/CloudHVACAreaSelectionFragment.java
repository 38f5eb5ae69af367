/*
 * Lets the user pick a home and areas for one cloud thermostat, identified by the ID passed in the
 * arguments. onCreateView resolves the thermostat, sets the title and wires the home button to the
 * host listener; each onResume syncs thermostats and then redraws from the stored system map. The
 * area tree is shown as a child fragment only when the thermostat is mapped to the default system,
 * and onDestroyView removes it again, first posting a refresh event if the tree reports changes.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.CloudHVACSystemMapDao;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.checkableareatree.CloudHVACAreaTreeStrategy;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.fragments.CheckableAreaTreeFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.CloudHVACSystemMap;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.thermostat.model.NetThermostat;

import org.greenrobot.eventbus.EventBus;

public class CloudHVACAreaSelectionFragment extends BaseDradalorFragment {

	private static final String TAG = "CloudHVACAreaSelectionFragment";

	public static final String KEY_CLOUD_HVAC_ID = "Key for cloud hvac ID for intent";
	private CloudHVACAreaSelectionListener mListener;
	private CheckableAreaTreeFragment mAreaTreeFragment;
	private Button mSelectChangeHomeButton;
	private TextView mNoHomeSelectedText;
	private TextView mTitleText;
	/**
	 * Defaults to empty so lookups still run without arguments; it is read by the click handler
	 * and by every later loadUI call.
	 */
	private String mCloudHVACID = "";

	public CloudHVACAreaSelectionFragment() { }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host lacking this interface only logs the cast failure here.
			mListener = (CloudHVACAreaSelectionListener) context;
		} catch (ClassCastException ce) { AppLog.e(ce); }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_cloud_hvac_area_selection, container, false);
		mSelectChangeHomeButton = (Button) rootView.findViewById(R.id.cloud_hvac_select_home);
		mNoHomeSelectedText = (TextView) rootView.findViewById(R.id.cloud_hvac_no_home_selected);
		mTitleText = (TextView) rootView.findViewById(R.id.cloud_hvac_area_selection_title);

		Bundle args = getArguments();
		if (args != null) {
			mCloudHVACID = args.getString(KEY_CLOUD_HVAC_ID);
		}

		// An unknown ID sends the host back and leaves the button without a click handler.
		NetThermostat nt = NetThermostatHelper.getNetThermostatByID(mCloudHVACID);
		if (nt == null) {
			AppLog.e(new Exception(TAG + " Error: null NetThermostat for ID " + mCloudHVACID));
			mListener.goBack();
		} else {
			mListener.setTitle(nt.getName());
			mSelectChangeHomeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mListener.selectHomeForThermostat(mCloudHVACID);
				}
			});
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Syncing before loadUI lets a home chosen on another screen show up when the user returns
		// here.
		CloudHVACUser.syncThermostatsToProject(getContext(), null, null);
		loadUI();
	}

	private void loadUI() {
		mTitleText.setText(R.string.cloud_hvac_select_home_and_areas);
		// Three cases: no stored map shows the no-home state; a map to the default system shows
		// the area tree; a map to any other system shows a message naming that system instead of
		// areas.
		CloudHVACSystemMap systemMap = CloudHVACSystemMapDao.load(mCloudHVACID);
		if(systemMap == null) {
			configureSystemButton(false);
			removeAreaTreeFragment();
		} else if (systemMap.getSystemId() == SystemManager.getInstance().getDefaultSystemId()) {
			CloudHVAC hvac = CloudHVAC.getCloudHVACByID(mCloudHVACID);

			if (hvac != null) {
				configureSystemButton(true);
				loadAreaTreeFragment(hvac);
			} else {
				AppLog.e(new Exception(TAG + " unable to load cloud HVAC for ID " + mCloudHVACID));
				configureSystemButton(false);
				removeAreaTreeFragment();
			}
		} else {
			configureSystemButton(true);
			removeAreaTreeFragment();

			ProcessorSystem system = SystemManager.getInstance().getSystem(systemMap.getSystemId());
			// If the mapped system no longer exists, the invalid-system text fills the placeholder
			// instead of a name.
			String newTitle = getString(R.string.err_cloud_hvac_change_system, system != null ? system.getName() : getText(R.string.err_invalid_cloud_hvac_system));
			mTitleText.setText(newTitle);
		}
	}

	private void loadAreaTreeFragment(HVAC hvac) {
		// The check stops a second tree being added on each resume, since loadUI runs every time
		// the fragment resumes.
		if (getFragmentManager().findFragmentById(R.id.fragment_holder_cloud_hvac_area_tree) == null) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			mAreaTreeFragment = CheckableAreaTreeFragment.newInstance(
					new CloudHVACAreaTreeStrategy(hvac));
			fragmentTransaction.add(R.id.fragment_holder_cloud_hvac_area_tree, mAreaTreeFragment);
			fragmentTransaction.commit();
		}
	}

	private void removeAreaTreeFragment() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_holder_cloud_hvac_area_tree);
		if (fragment != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		}
	}

	/**
	 * selected means a home is mapped: the hint is hidden with INVISIBLE, keeping its space, and
	 * the button offers to change the home.
	 */
	private void configureSystemButton(boolean selected) {
		if(selected) {
			mNoHomeSelectedText.setVisibility(View.INVISIBLE);
			mSelectChangeHomeButton.setText(R.string.cloud_hvac_change_home);
		} else {
			mNoHomeSelectedText.setVisibility(View.VISIBLE);
			mSelectChangeHomeButton.setText(R.string.title_select_home);
		}
	}

	@Override
	public void onDestroyView() {
		AppLog.i(TAG, "onDestroyView called");

		// Skipped while the activity is finishing; otherwise a dirty area tree triggers a
		// thermostat refresh event before the child fragment is removed.
		if(!getActivity().isFinishing()) {
			if(mAreaTreeFragment != null) {
				boolean refreshUI = mAreaTreeFragment.isAreaTreeListDirty();
				if (refreshUI) EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_DATA_REFRESHED);
			}

			removeAreaTreeFragment();
		}


		super.onDestroyView();
	}

	/************************************************
	 *               INNER INTERFACE
	 ***********************************************/
	public interface CloudHVACAreaSelectionListener extends IFragmentTitleListener {
		/**
		 * Called with the thermostat ID when the home button is tapped; the host decides how home
		 * selection is shown.
		 */
		void selectHomeForThermostat(String hvacID);
	}

	/***************************************
	 * *        OVERRIDDEN BASE METHODS
	 ***************************************/
	@Override
	public void setupHeader() {

	}

}
