/*
 * Hosts the user settings fragment and relays its title to the screen title.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.UserSettingsFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class UserSettingsActivity extends BaseMenuActivity implements IFragmentTitleListener {

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);

		setContentView(R.layout.layout_fragment_container);
		replaceFragment(R.id.container, new UserSettingsFragment());
	}

	@Override
	public void setTitle(String title) {
        setScreenTitle(title);
	}

	@Override
	public void goBack() {
		// A back request from the fragment finishes the activity directly, while the other
		// settings screens here use navigateUp.
		finish();
	}
}
