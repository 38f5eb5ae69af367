/*
 * Common base for the app's fragments. Every create, resume, pause and destroy is published as a
 * LifeCycleEvent through EventManager and logged. Once the activity exists, the fragment registers
 * itself for default shared preference changes. It also inflates a shared options menu, installs
 * the layout's toolbar as the support action bar, and offers helpers for child fragments and for
 * progress dialogs on a BaseActivity host.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseActivity;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.LifeCycleObservable;
import com.dradalor.lutronconnect.common.eventmanager.EventManager;
import com.dradalor.lutronconnect.common.eventmanager.LifeCycleEvent;

public abstract class BaseDradalorFragment extends Fragment implements  SharedPreferences.OnSharedPreferenceChangeListener, LifeCycleObservable
{
	final private static String TAG = "BaseDradalorFragment";

	/**
	 * Items from menu_common, found in onCreateOptionsMenu; each stays null until then, or if the
	 * menu has no item with that id.
	 */
	protected MenuItem mSaveMenuItem;
	protected MenuItem mCancelMenuItem;
	protected MenuItem mAddMenuItem;

	/** Returns the child fragment manager of this fragment */
	private FragmentManager getNestedFragmentManager()
	{
		return getChildFragmentManager();
	}

	/** Given a fragment ID, returns the associated fragment instance */
	Fragment getFragmentById(int fragmentId)
	{
		// Looks in this fragment's child manager first, then in the manager this fragment belongs
		// to. Returns null when neither holds the id.
		Fragment fragment = getNestedFragmentManager().findFragmentById(fragmentId);
		if(fragment == null) {
			fragment = getFragmentManager().findFragmentById(fragmentId);
		}

		return fragment;
	}

	/** Registers the shared preference change listener */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Registers with the activity's default preferences, so onSharedPreferenceChanged is
		// called for each key that changes there.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	/* Empty implementation to be overridden by subclasses */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){}

	/**
	 * Puts a marker into an empty state bundle and discards the target fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The marker goes in only when the bundle is otherwise empty, so the saved state is never
		// an empty bundle. The target fragment is cleared on every save.
		if(outState.isEmpty()) {
			outState.putBoolean("bug:fix", true);
		}

		discardTargetFragment();
	}

	/** Sets up the fragment header */
	abstract public void setupHeader();

	public void finishActivity() {
		if (getActivity() != null) {
			getActivity().finish();
        }
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.RESUME);
	}

	@Override
	public void onPause() {
		super.onPause();
		notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.PAUSE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.DESTROY);
	}

	@Override
	public void notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction lifeCycleAction) {
		// The event carries this fragment and the action, and the same pair is logged.
		EventManager.getInstance().publish(new LifeCycleEvent(this, lifeCycleAction));
		AppLog.d(TAG, "Fragment - " + this + " Current state - " + lifeCycleAction.name());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_common, menu);

		mSaveMenuItem = menu.findItem(R.id.action_save);
		mCancelMenuItem = menu.findItem(R.id.action_cancel);
		mAddMenuItem = menu.findItem(R.id.action_add);
	}

	/** If the argument is valid, removes the passed fragment instance from this fragment */
	void removeFragment(Fragment fragment)
	{
		if(fragment != null) {
			// commitAllowingStateLoss lets the removal proceed even after state has been saved; a
			// null fragment is ignored.
			getNestedFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	protected ProgressDialog getProgressDialog(final Context context, final int msgId) {
		return AndroidGeneralHelper.getProgressDialog(context, msgId);
	}

	protected void dismissDialogSafely(final ProgressDialog progressDialog) {
		GUIHelper.safelyDismissDialog(progressDialog);
	}


	/** Discards the target fragment */
	private void discardTargetFragment()
	{
		setTargetFragment(null, -1);
	}

	/** Given a fragment instance, removes and adds back it to the fragment manager */
	public void reAttachFragment(Fragment fragment)
	{
		// Detaching and reattaching in one transaction makes the fragment tear down and rebuild
		// its view while keeping the same instance.
		getNestedFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
	}

	/** Replaces the fragment instance in the fragment manager with the passed fragment instance */
	public void replaceFragment(int containerId, Fragment fragment)
	{
		FragmentTransaction transaction = getNestedFragmentManager().beginTransaction();
		transaction.replace(containerId, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Unlike the other helpers here, plain commit throws IllegalStateException if called after
		// this fragment's state has been saved.
		transaction.commit();
	}

	public void showProgressDialog(int msgId) {
		// Only a BaseActivity host shows the dialog; with any other host, or none, nothing
		// happens. The overload below first turns the message id into a string.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressDialog(msgId);
		}
	}

	public void showProgressDialog(int msgId, DialogInterface.OnCancelListener onCancelListener) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressDialog(getString(msgId), onCancelListener);
		}
	}

	public void hideProgressDialog() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideProgressDialog();
		}
	}

	/**
	 * Acts only when the layout has a view with id toolbar, and the host must then be an
	 * AppCompatActivity or the cast throws. setHasOptionsMenu makes onCreateOptionsMenu run for
	 * this fragment.
	 */
	protected void configureToolbar(final View view, boolean displayTitle) {
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
			appCompatActivity.setSupportActionBar(toolbar);
			if (appCompatActivity.getSupportActionBar() != null) {
				appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(displayTitle);
			}
			setHasOptionsMenu(true);
		}
	}

	/**
	 * Returns false here; subclasses can override it to return true.
	 */
	public boolean handleBack() {
		return false;
	}
}
