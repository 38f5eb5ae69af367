/*
 * Binds an expandable list whose group rows are checkable audio items with a play/pause control
 * and whose child rows carry a volume seek bar. Subclasses supply the data and react through five
 * abstract hooks. Checking a group shows its play/pause control. Pressing play expands that group
 * to reveal its children, and pausing collapses it. Seek bar progress in a child is reported with
 * the owning group's position.
 */
package com.dradalor.uicomponents.adaptors.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import com.dradalor.uicomponents.listeners.OnPlayPauseClickListener;
import com.dradalor.uicomponents.views.audio.AudioPickerChildView;
import com.dradalor.uicomponents.views.audio.AudioPickerGroupView;

public abstract class AudioPickerExpandableListAdaptor extends BaseExpandableListAdapter
{
	protected Context mContext = null;

	public AudioPickerExpandableListAdaptor(Context context)
	{
		mContext = context;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
	{
		// A new group view is built on every call and convertView is ignored, so group rows are
		// never recycled.
		final AudioPickerGroupView groupView = new AudioPickerGroupView(mContext);

		// Matches play/pause visibility to the new view's initial checked state before any
		// listener is attached.
		groupView.setPlayPauseVisibility(groupView.isChecked());

		groupView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// The subclass is notified before the row updates its own controls.
				onItemCheckedChanged(groupPosition,groupView,isChecked);

				groupView.setPlayPauseVisibility(isChecked);

				if(!isChecked)
				{
					groupView.setPauseChecked(true);
				}
			}
		});

		groupView.setOnPlayPauseClickListener(new OnPlayPauseClickListener()
		{
			@Override
			public void onPlayPauseClick(boolean play)
			{
				onPlayPauseChanged(groupPosition,play);

				// Requires the list's parent to be an ExpandableListView; any other parent throws
				// ClassCastException on the first play/pause click.
				ExpandableListView expandableListView = (ExpandableListView) parent;

				if(play)
				{
					expandableListView.expandGroup(groupPosition,true);

					// Setting divider to be invisible when the children views are visible.
					groupView.setDividerVisibility(false);
				}
				else
				{
					expandableListView.collapseGroup(groupPosition);

					groupView.setDividerVisibility(true);
				}
			}
		});

		// Called last, after both listeners are attached, so the subclass configures a fully wired
		// row.
		onGroupViewCreated(groupPosition,isExpanded,groupView);

		return groupView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		AudioPickerChildView v;

		// A recycled row is reused only when it is an AudioPickerChildView; anything else is
		// replaced with a new one.
		if(convertView != null && convertView instanceof AudioPickerChildView)
		{
			v = (AudioPickerChildView) convertView;
		}
		else
		{
			v = new AudioPickerChildView(mContext);
		}

		// The listener is set on every bind so a reused row reports the group position it is
		// currently bound to.
		v.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				// fromUser is not checked, so programmatic progress changes are reported too.
				onVolumeChange(groupPosition, progress);
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		onChildViewCreated(groupPosition,childPosition,v);

		return v;
	}

	@Override public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Child ids repeat across groups: child 0 of group 1 and child 0 of group 2 both get id 0.
	 */
	@Override public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override public boolean hasStableIds()
	{
		return false;
	}

	@Override public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public abstract void onGroupViewCreated(int groupPosition, boolean isExpanded, AudioPickerGroupView groupView);
	public abstract void onPlayPauseChanged(int groupPosition, boolean play);
	public abstract void onItemCheckedChanged(int groupPosition, AudioPickerGroupView itemView, boolean checked);
	public abstract void onVolumeChange(int groupPosition, int progress);
	public abstract void onChildViewCreated(int groupPosition, int childPosition, AudioPickerChildView childView);

}
