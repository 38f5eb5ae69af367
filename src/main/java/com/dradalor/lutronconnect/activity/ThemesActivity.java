/*
 * Hosts a ThemesFragment and passes its title changes and back requests to the screen title and up
 * navigation. Activity results and permission results that reach this activity are forwarded to
 * the same fragment instance, which is kept in a field.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.ThemesFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class ThemesActivity extends BaseMenuActivity implements IFragmentTitleListener {

	// Hosted fragment; activity and permission results are forwarded to it
	private ThemesFragment mThemesFragment;

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {

		super.onCreateOverridden(savedInstanceState);

		setContentView(R.layout.layout_fragment_container);
		mThemesFragment = new ThemesFragment();
		replaceFragment(R.id.container, mThemesFragment);
	}

	@Override
	public void setTitle(String title) {
		setScreenTitle(title);
	}

	@Override
	public void goBack() {
		navigateUp();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field is assigned only in onCreateOverridden, so nothing is forwarded if a result
		// arrives before that.
		if (mThemesFragment != null) {
			mThemesFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The superclass is not called here; the permission result goes only to the hosted
		// fragment.
		if (mThemesFragment != null){
			mThemesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected boolean isProjectLoadedSanityRequired() {
		return false;
	}

}
