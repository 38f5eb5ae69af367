/*
 * Shows the failed zones reported by BuilderManager, with a plural count message above the list.
 * onActivityCreated turns each failed PresetAssignment into its zone by target integration ID and
 * fills a plain ArrayAdapter, which shows each zone by its toString. setupHeader puts the
 * more-info title in the host activity's header.
 */
package com.dradalor.lutronconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.PresetAssignment;

import java.util.ArrayList;

public class EditorFailedZonesFragment extends BaseDradalorFragment
{

	private TextView mTextView;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_editor_failed_zones_fragment, null);

		configureToolbar(view, true);

		mListView = (ListView) view.findViewById(R.id.editor_failed_zones_list);
		mTextView = (TextView) view.findViewById(R.id.editor_failed_zones_blurb);

		setupHeader();

		return view;
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        BuilderManager.getInstance().configureBuildHostToolbar(menu);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		ArrayList<Object> failedZoneList = new ArrayList<>();

		for(PresetAssignment pa : BuilderManager.getInstance().getFailedZones())
		{
			try
			{
				// A zone that cannot be found is logged and left out, so the list can be shorter
				// than the failure count.
				failedZoneList.add(ProjectManager.getZoneFromIntegrationID(pa.getTargetIntegrationId()));
			}
			catch (ObjectNotFoundException e)
			{
				AppLog.e(e);
			}
		}

		ArrayAdapter<Object> failedZoneAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_editor_failed_zone_row, failedZoneList);
		mListView.setAdapter(failedZoneAdapter);

		// The count covers all failed assignments, including ones whose zone was not found; zero
		// gives an empty message, while 3 gives the plural text for 3.
		int numberOfSavedFailedZones = BuilderManager.getInstance().getFailedZones().size();
		final String failureMessage = numberOfSavedFailedZones > 0 ? getResources().getQuantityString(R.plurals.build_tweak_error_save, numberOfSavedFailedZones, numberOfSavedFailedZones) : "";
		mTextView.setText(failureMessage);
	}

	@Override
	public void setupHeader()
	{
		// The host activity must implement BuilderUiHost, or this cast throws ClassCastException.
		BuilderConstant.BuilderUiHost currentUiHost = (BuilderConstant.BuilderUiHost) getActivity();
		currentUiHost.setHeaderText(getString(R.string.more_info));
	}
}
