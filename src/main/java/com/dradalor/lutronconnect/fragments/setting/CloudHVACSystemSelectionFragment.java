/*
 * Lists every processor system plus a trailing None entry so the user can attach one cloud
 * thermostat to a home. The thermostat's stored system map is loaded, or a blank one with
 * NO_SYSTEM_ID is built, and kept in mCloudHVACSystemMap; row clicks insert, remove or update that
 * map in the DAO and reset the thermostat's area maps. The adapter's checkmark compares each row
 * against the same field, so the list is redrawn after each click.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.CloudHVACAreaMapDao;
import com.dradalor.lutronconnect.common.CloudHVACSystemMapDao;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.CloudHVACAreaMap;
import com.dradalor.lutronconnect.model.CloudHVACSystemMap;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.thermostat.model.NetThermostat;

import java.util.ArrayList;

public class CloudHVACSystemSelectionFragment extends BaseDradalorFragment {

	private static final String TAG = "CloudHVACSystemSelectionFragment";

	public static final String KEY_CLOUD_HVAC_ID = "Key for cloud hvac ID for intent";
	/**
	 * Marks the None choice; Integer.MIN_VALUE is used both for the None row and for a thermostat
	 * with no mapped system.
	 */
	private static final int NO_SYSTEM_ID = Integer.MIN_VALUE;
	private ListView mSystemsList;
	private CloudHVACSystemMap mCloudHVACSystemMap;
	private IFragmentTitleListener mListener;

	public CloudHVACSystemSelectionFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mListener = (IFragmentTitleListener) context;
		} catch (ClassCastException ce) { AppLog.e(ce); }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_cloud_hvac_system_selection, container, false);
		mSystemsList = (ListView) rootView.findViewById(R.id.cloud_hvac_system_list);

		String cloudHVACID = "";
		Bundle args = getArguments();
		if (args != null) {
			cloudHVACID = args.getString(KEY_CLOUD_HVAC_ID);
		}

		NetThermostat nt = NetThermostatHelper.getNetThermostatByID(cloudHVACID);
		if (nt == null) {
			AppLog.e(new Exception(TAG + " Error: null NetThermostat for ID " + cloudHVACID));
			mListener.goBack();
		}

		mCloudHVACSystemMap = CloudHVACSystemMapDao.load(cloudHVACID);
		if (mCloudHVACSystemMap == null) {
			// An unsaved placeholder map, so the None row starts checked and the click handler has
			// an object to fill.
			mCloudHVACSystemMap = new CloudHVACSystemMap(NO_SYSTEM_ID);
			mCloudHVACSystemMap.setCloudHVACID(cloudHVACID);
		}

		loadSystems();
		mListener.setTitle(getString(R.string.title_select_home));

		return rootView;
	}

	private void loadSystems() {
		// The list is handed to the adapter before it is filled; the adapter keeps the same list
		// object, so the systems added below appear in its rows.
		ArrayList<ProcessorSystem> systems = new ArrayList<>();
		final SystemCloudHVACMapListAdapter systemCloudHVACMapListAdapter = new SystemCloudHVACMapListAdapter(getActivity(), R.layout.layout_cloud_hvac_system_map_row, systems);
		mSystemsList.setAdapter(systemCloudHVACMapListAdapter);

		for (ProcessorSystem sys: SystemManager.getInstance().getSystems()) {
			systems.add(sys);
		}

		ProcessorSystem noneSystem = new ProcessorSystem();
		noneSystem.setID(NO_SYSTEM_ID);
		noneSystem.setName(getString(R.string.none));
		systems.add(noneSystem);

		mSystemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The row's tag, set in getView, carries the system that was tapped.
				ProcessorSystem system = (ProcessorSystem) view.getTag();
				CloudHVACSystemMap existingSystemMap = CloudHVACSystemMapDao.load(mCloudHVACSystemMap.getCloudHVACID());
				// The stored map decides the additive case, while the removal case tests the
				// in-memory system ID; for example, a thermostat already on system 3 that picks
				// None takes the removal branch, and picking system 5 takes the update branch.
				if (existingSystemMap == null && system.getID() != NO_SYSTEM_ID) {
					// Additive
					mCloudHVACSystemMap.setSystemId(system.getID());
					long id = CloudHVACSystemMapDao.insert(mCloudHVACSystemMap);
					// The generated row ID is kept on the map so later update and remove calls are
					// given a map carrying it.
					mCloudHVACSystemMap.setId(id);
					selectAllAreasForHvac();
				} else if (mCloudHVACSystemMap.getSystemId() != NO_SYSTEM_ID && system.getID() == NO_SYSTEM_ID) {
					// Removal
					CloudHVACSystemMapDao.remove(mCloudHVACSystemMap);
					mCloudHVACSystemMap.setSystemId(system.getID());
					CloudHVACAreaMapDao.remove(mCloudHVACSystemMap.getCloudHVACID());
				} else {
					// Update
					mCloudHVACSystemMap.setSystemId(system.getID());
					CloudHVACSystemMapDao.update(mCloudHVACSystemMap);
					// Changing homes clears every area map for the thermostat; only a move to the
					// default system re-adds the all-areas entry.
					CloudHVACAreaMapDao.remove(mCloudHVACSystemMap.getCloudHVACID());

					if(SystemManager.getInstance().isDefaultSystem(system)) {
						selectAllAreasForHvac();
					}
				}

				systemCloudHVACMapListAdapter.notifyDataSetChanged();
			}
		});
	}

	private void selectAllAreasForHvac() {
		// Maps the thermostat to all areas
		CloudHVACAreaMapDao.insert(new CloudHVACAreaMap(Integer.MAX_VALUE, mCloudHVACSystemMap.getCloudHVACID()));
	}

	/***************************************************
	 *                  INNER CLASSES
	 ***************************************************/
	private class SystemCloudHVACMapListAdapter extends ArrayAdapter<ProcessorSystem> {
		private final ArrayList<ProcessorSystem> items;

		public SystemCloudHVACMapListAdapter(Context context, int textViewResourceId,
											 ArrayList<ProcessorSystem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled: a new row is inflated only when no convertView is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_cloud_hvac_system_map_row, parent, false);
			}

			ProcessorSystem system = items.get(position);
			if (system != null) {
				v.setTag(system);

				TextView systemName = (TextView) v.findViewById(R.id.cloud_hvac_system_name);
				if(systemName != null) {
					systemName.setText(system.getDisplayName(getContext()));

					// The None row is set in italics to set it apart from real systems.
					if (system.getID() == NO_SYSTEM_ID)
						systemName.setTypeface(null, Typeface.ITALIC);
				}

				ImageView checkmark = (ImageView) v.findViewById(R.id.cloud_hvac_system_checkmark);
				// The checkmark follows mCloudHVACSystemMap rather than list position, so rows
				// whose ID matches the current system are marked.
				if(system.getID() == mCloudHVACSystemMap.getSystemId()) {
					checkmark.setVisibility(View.VISIBLE);
				}
				else {
					checkmark.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}
	}

	/***************************************
	 * *        OVERRIDDEN BASE METHODS
	 ***************************************/
	@Override
	public void setupHeader() {

	}
}
