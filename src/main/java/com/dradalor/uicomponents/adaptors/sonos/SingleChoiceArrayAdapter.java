/*
 * Base list adapter producing ListItemSingleChoiceView rows. It reuses a recycled row when one is
 * given and leaves binding to the subclass's two-argument getView.
 */
package com.dradalor.uicomponents.adaptors.sonos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradalor.uicomponents.views.ListItemSingleChoiceView;

public abstract class SingleChoiceArrayAdapter extends BaseAdapter
{
	private Context mContext = null;

	public SingleChoiceArrayAdapter(Context context)
	{
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Any non-null convertView must be a ListItemSingleChoiceView, or this cast throws
		// ClassCastException.
		ListItemSingleChoiceView view = (ListItemSingleChoiceView)convertView;
		if(view == null)
		{
			view = new ListItemSingleChoiceView(mContext);
		}
		getView(position,view);

		return view;
	}

	public abstract void getView(int position, ListItemSingleChoiceView view);
}
