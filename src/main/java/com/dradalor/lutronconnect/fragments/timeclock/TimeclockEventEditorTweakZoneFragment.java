/*
 * Adapts the shared zone tweak editor to timeclock events. The superclass header is set up first,
 * then the header text and mode are set again with the event name. The save action checks the
 * event name and then runs a BuilderTask, which closes the activity on exit.
 */
package com.dradalor.lutronconnect.fragments.timeclock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.fragments.EditorTweakZoneFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;

public class TimeclockEventEditorTweakZoneFragment extends EditorTweakZoneFragment {

	@Override
	protected void configureHeaderAndFooter() {
		// Called first, so the host settings below are applied after whatever the superclass sets.
		super.configureHeaderAndFooter();
		BuilderConstant.BuilderUiHost host = BuilderManager.getInstance().getCurrentUIHost();
		host.setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());
		host.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {

			@Override
			public void doOnClick() {
                // The builder task starts only when the event name passes validation.
                if (TimeclockHelper.validateTimeClockEventName(getActivity(), null)) {
                	new BuilderTask((AppCompatActivity) getActivity()) {

						@Override
						public void exitBuilder() {
								// Exiting the builder closes the hosting activity directly.
								TimeclockEventEditorTweakZoneFragment.this.getActivity().finish();
						}
					}.execute(new Void[0]);
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current timeclock's integration id under the key "area_name".
		outState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}
}
