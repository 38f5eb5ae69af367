/*
 * Shows the add-home screen and passes taps on its two entries to the host activity. onAttach
 * stores the host as the listener. onViewCreated sets the title through that same listener and
 * binds one shared click handler to both views.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class AddHomeFragment extends BaseDradalorFragment
{
	private IAddHomeFragmentListener mAddHomeListener = null;

	/** Interface to host activity for this fragment */

	public interface IAddHomeFragmentListener extends IFragmentTitleListener
	{
		void onAddHomeClicked();
		void onRemoteAccessClicked();
	}

	/**
	 * Dispatches by view id and ignores any other id. The listener is set in onAttach, which runs
	 * before the views exist, so it is in place when a click arrives.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v .getId() == R.id.tv_add_new_home) {
				mAddHomeListener.onAddHomeClicked();
			} else if (v.getId() == R.id.tv_remote_access_with_code) {
				mAddHomeListener.onRemoteAccessClicked();
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity does not implement
		// IAddHomeFragmentListener.
		mAddHomeListener = (IAddHomeFragmentListener)context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.add_home_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setupHeader();

		View addNewHomeView = view.findViewById(R.id.tv_add_new_home);
		View remoteAccessView = view.findViewById(R.id.tv_remote_access_with_code);
		addNewHomeView.setOnClickListener(mOnClickListener);
		remoteAccessView.setOnClickListener(mOnClickListener);
	}

	@Override
	public void setupHeader()
	{
		mAddHomeListener.setTitle(getString(R.string.settings_add_home));
	}
}
