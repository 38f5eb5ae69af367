/*
 * Adapts the shared add/remove zones editor to timeclock events. The header shows the current
 * event's name. Its action checks the event name and then runs a BuilderTask, whose exit closes
 * the activity. Permission to build or tweak is decided by TimeclockHelper for the current
 * timeclock.
 */
package com.dradalor.lutronconnect.fragments.timeclock;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;

public class TimeclockEventEditorAddRemoveZonesFragment extends EditorAddRemoveZonesFragment {

	@Override
	protected void configureHeaderAndFooter() {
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
								// Goes through goToPreviousScreen, which this class turns into
								// finishing the activity.
								TimeclockEventEditorAddRemoveZonesFragment.this.goToPreviousScreen();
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

	@Override
	protected void goToPreviousScreen() {
		finishActivity();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// When this preference changes, the builder session is cancelled and the activity is
		// closed.
		if(key.equals("com.dradalor.lutronhome.enable_homeowner_editing"))
		{
			BuilderManager.getInstance().cancelSession();
			finishActivity();
		}
	}

	@Override
	protected boolean isBuildingAllowed() {
		return TimeclockHelper.isCurrentTimeclockBuildingAllowed();
	}

	@Override
	protected boolean isTweakingNotAllowed() {
		// Negated, because the helper answers whether tweaking is allowed.
		return !TimeclockHelper.isCurrentTimeclockTweakingAllowed();
	}
}
