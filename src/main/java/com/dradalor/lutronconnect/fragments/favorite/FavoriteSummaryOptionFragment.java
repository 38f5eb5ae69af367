/*
 * Lists the favorite display options from a string array resource and reports the tapped one to
 * the hosting activity as a FavoriteShowOnOptionEnum. The activity is taken as the listener in
 * onAttach. onViewCreated then sets the title through it, fills the list through a view-holder
 * adapter, and installs the click listener that turns a row position into an enum constant.
 */
package com.dradalor.lutronconnect.fragments.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class FavoriteSummaryOptionFragment extends BaseDradalorFragment {

	private static final String TAG = "FavoriteSummaryOptionFragment";
	private IFavoriteSummaryOptionItemClickedListener mListener;
	
	/**
	 * Callbacks for the items from the option list
	 */
	public interface IFavoriteSummaryOptionItemClickedListener extends IFragmentTitleListener {
		void onFavoriteSummaryOptionClicked(FavoriteShowOnOptionEnum favoriteSummaryOption);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			// The host context must implement the listener. If the cast fails, the error is only
			// logged and mListener is left null.
			this.mListener = (IFavoriteSummaryOptionItemClickedListener) context;
		} catch (ClassCastException e) {
			AppLog.e(TAG, "Parent activity must implement IFavoriteSummaryOptionItemClickedListener", e);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_favorite_summary_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupHeader();
		
		// Row order comes from this array, and the click handler maps row positions onto enum
		// order, so the two must stay aligned.
		final String[] systemOptionList = getResources().getStringArray(R.array.favorite_option_collection);

		final ListView favoriteOptionListView = view.findViewById(R.id.lv_systems);
		favoriteOptionListView.setAdapter(new FavoriteSummaryOptionAdapter(getActivity(), systemOptionList));
		
		favoriteOptionListView.setOnItemClickListener(mShowOnOptionSelectListener);
	}

	/**
	 * Call back when an item is clicked
	 */
	private final AdapterView.OnItemClickListener mShowOnOptionSelectListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Positions are shifted by one: row 0 selects values()[1] and row 1 selects
			// values()[2], so the enum's first constant never has a row. An array with as many
			// entries as the enum has constants would index past the end on its last row.
			final FavoriteShowOnOptionEnum selectedShowOnOption = FavoriteShowOnOptionEnum.values()[position+1];
			mListener.onFavoriteSummaryOptionClicked(selectedShowOnOption);
		}
	};

	@Override
	public void setupHeader() {
		// The title goes through the host listener, so this relies on onAttach having stored one.
		mListener.setTitle(getString(R.string.favorite_summary));
	}

	/**
	 * Adapter for Favorite Options
	 */
	private static class FavoriteSummaryOptionAdapter extends ArrayAdapter<String> {
		private final LayoutInflater mInflater;

		public FavoriteSummaryOptionAdapter(final Context context, final String[] arrayData) {
			// Resource id 0 is passed because getView below inflates its own row layout and never
			// uses the adapter's default one.
			super(context, 0, arrayData);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OptionViewHolder optionViewHolder;

			// A row is inflated and its TextView cached in a holder tag only when no recycled view
			// is given. Recycled rows reuse the holder found in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_favorite_area_row, parent, false);

				optionViewHolder = new OptionViewHolder();
				optionViewHolder.mTvOptionName = convertView.findViewById(R.id.tv_favorite_area_name);
				convertView.setTag(optionViewHolder);
			} else {
				optionViewHolder = ((OptionViewHolder) convertView.getTag());
			}

			optionViewHolder.mTvOptionName.setText(getItem(position));
			return convertView;
		}

		/**
		 * Option item ViewHolder
		 */
		private static class OptionViewHolder {
			private TextView mTvOptionName;
		}
	}
}
