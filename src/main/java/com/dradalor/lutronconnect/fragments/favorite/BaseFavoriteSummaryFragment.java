package com.dradalor.lutronconnect.fragments.favorite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Base for the favorite summary screens, one per show-on option. Subclasses load the favorites
 * into the scene and device lists, then bind them to a drag-sort list. Changed orders are saved
 * when the fragment stops.
 */
public abstract class BaseFavoriteSummaryFragment extends BaseDradalorFragment {
	private static final String TAG = SummaryHomeGlanceFragment.class.getSimpleName();
	private static final String SHOW_ON_OPTION_KEY = "showOnOptionKey";

	protected static final int EMPTY_LIST=0;
	
	protected Context mContext;
	private LayoutInflater mInflater;
	
	private FavoriteShowOnOptionEnum mShowOnOption;
	/**
	 * Replaced at the start of each load. Its worker counts it down before posting the list setup,
	 * which awaits it.
	 */
	private CountDownLatch mWaitLatch = new CountDownLatch(1);
	
	/**
	 * Filled on a worker thread and read on the UI thread after the latch releases. The latch's
	 * countDown/await gives the ordering that makes the filled lists visible.
	 */
	private final List<FavoriteObject> mFavoriteScenes = new ArrayList<>();
	private final List<FavoriteObject> mFavoriteDevices = new ArrayList<>();
	
	/**
	 * Set by subclasses when the user reorders items. Never cleared, so every later onStop saves
	 * again.
	 */
	private boolean mScenesOrderUpdated;
	private boolean mDevicesOrderUpdated;

	/**
	 * @return the summary fragment for the given option, or null if the option is not handled
	 */
	public static BaseFavoriteSummaryFragment newInstance(final FavoriteShowOnOptionEnum fragment) {
		// Stays null for any option other than HOMEGLANCE and WIDGET. Callers must handle a null
		// result.
		BaseFavoriteSummaryFragment fragmentObject = null;
		
		switch (fragment) {
		case HOMEGLANCE:
			fragmentObject = new SummaryHomeGlanceFragment();
			break;
		case WIDGET:
			fragmentObject = new SummaryWidgetFragment();
			break;
		default:
			AppLog.d(TAG, "Non-handled enum value received : " + fragment);
			break;
		}
		
		if(fragmentObject != null) {
			Bundle args = new Bundle();
			// The option goes into the arguments rather than a field so it survives fragment
			// re-creation. getDataFromArguments reads it back in onCreate.
			args.putSerializable(SHOW_ON_OPTION_KEY, fragment);
			fragmentObject.setArguments(args);
		}
		
		return fragmentObject;
	}

	/**
	 * Method for setting fragment name on the action bar
	 */
	@Override
	public final void setupHeader() {
		if (mContext instanceof AppCompatActivity) {
			final ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();

			if (actionBar != null) {
				actionBar.setTitle(getHeaderTitle());
			}
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		// Set here, before onViewCreated, because setupHeader, loadFavorites and the row builders
		// all use mContext.
		mContext =getActivity();
		
		getDataFromArguments();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		return inflater.inflate(R.layout.layout_favorite_summary_detail_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupHeader();
		
		DragSortListView dragSortListView = (DragSortListView) view.findViewById(R.id.lv_summary_keypads);
		
		// Returns at once. setListView runs on the UI thread once the worker has filled the lists.
		loadFavorites(dragSortListView);
	}
	
	/**
	 * Method for fetching favorites on a background thread, then setting the list view on the UI
	 * thread
	 */
	private void loadFavorites(final DragSortListView dragSortListView) {
		mFavoriteScenes.clear();
		mFavoriteDevices.clear();
		mWaitLatch = new CountDownLatch(1);
		final ProgressDialog pDialog = getProgressDialog(mContext, R.string.downloading);
        AppLog.i(TAG, "Showing Progress Dialog");
        pDialog.show();
        
        Thread t = new Thread(new Runnable() {
        	@Override
        	public void run() {
        		// If fillFavorites throws, favoriteLoaded and the post below are skipped, and the
        		// dialog stays up.
        		fillFavorites();
        		
        		favoriteLoaded();
        		new Handler(Looper.getMainLooper()).post(new Runnable() {
        			@Override
        			public void run() {
        				try {
        					// Returns at once: the latch was counted down before this was posted.
        					waitForFavorites();
        				} catch (InterruptedException e) {
        					AppLog.e(TAG, "Fetching Favorites Interrupted", e);
        					// Restores the interrupt flag. setListView still runs afterwards, with
        					// the lists already filled.
        					Thread.currentThread().interrupt();
        				} finally {
        					// Dismissed also when the user left the screen while loading, so the
        					// dialog never outlives the load.
        					dismissDialogSafely(pDialog);
        					AppLog.i(TAG, "Progress Dialog Dismissed");
        				}
        				// A fragment that detached while loading has no list to set.
        				if (isAdded()) {
        					setListView(dragSortListView);
        				}
        			}
        		});
        	}
        });
        t.start();
	}
	
	/**
	 * Method for retrieving data from Arguments
	 */
	private void getDataFromArguments() {
		AppLog.i(TAG, "Get arguments from Intent");
		final Bundle arguments=getArguments();
		if(arguments !=null && arguments.containsKey(SHOW_ON_OPTION_KEY)) {
			mShowOnOption=(FavoriteShowOnOptionEnum) arguments.getSerializable(SHOW_ON_OPTION_KEY);
		}else{
			AppLog.d(TAG+" Missing Arguments.");
		}
	}
	
	/**
	 * @return header title for the selected option
	 */
	private String getHeaderTitle() {
		AppLog.i(TAG, "Get header title");
		String headerText=null;
		// Throws NullPointerException if the arguments lacked the option and mShowOnOption is
		// still null.
		switch (mShowOnOption) {
		case HOMEGLANCE:
			headerText=getString(R.string.homeglance);
			break;
		case WIDGET:
			headerText = getString(R.string.show_on_widget);
			break;
		default:
			break;
		}
		return headerText;
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.i(TAG, "onStop called");
		// Saving on stop persists reorders made while the screen was visible, whichever way the
		// user leaves.
		updateSortOrder();
	}

	/**
	 * Saves the updated favorite item order in the background and,
	 * if the scenes order changed, rebuilds the widget cache
	 * @param favorites
	 */
	private void saveUpdatedOrder(final List<FavoriteObject> favorites) {
		// The save runs on its own thread after onStop. It uses mContext, which still holds the
		// activity once the fragment is detached.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sortNumUp = FavoriteHelper.updateSortOrders(favorites, mShowOnOption);
				AppLog.i(TAG+"Is sort number updated ? >> "+sortNumUp);

				// Only a scene reorder touches the widget cache. When only devices were reordered,
				// the widget is left as it is.
				if(isScenesOrderUpdated()) {
					try {
						WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(mContext);
					} catch (ObjectNotFoundException e) {
						AppLog.e(e);
					}
					AppNotificationManager.updateWidgetIfNeeded(mContext);
				}
			}
		});
		t.start();
	}
	
	/**
	 * @return saved favorite scenes
	 */
	private List<FavoriteObject> getSavedFavoriteScenes() {
		AppLog.i(TAG, "Get Favorite Scenes");
		return FavoriteHelper.getFavoriteScenes(mContext, mShowOnOption);
	}
	
	/**
	 * @return saved favorite devices
	 */
	private List<FavoriteObject> getSavedFavoriteDevices() {
		AppLog.i(TAG, "Get Favorite Devices");
		return FavoriteHelper.getFavoriteDevices(mContext, mShowOnOption);
	}
	
	/**
	 * Method for adding favorite scenes to generic list
	 */
	protected void addFavoriteScenes() {
		AppLog.i(TAG, "Add Favorite Scenes");
		mFavoriteScenes.addAll(getSavedFavoriteScenes());
	}
	
	/**
	 * Method for adding favorite devices to generic list
	 */
	protected void addFavoriteDevices() {
		AppLog.i(TAG, "Add Favorite Devices");
		mFavoriteDevices.addAll(getSavedFavoriteDevices());
	}
	
	/**
	 * Method for notifying when favorites are loaded
	 */
	private void favoriteLoaded() {
    	mWaitLatch.countDown();
	}
	
	/**
	 * Method to wait until favorites are loaded
	 * @throws InterruptedException 
	 */
	private void waitForFavorites() throws InterruptedException {
		mWaitLatch.await();
	}

	/**
	 * @return favorite scenes
	 */
	protected List<FavoriteObject> getFavoriteScenes(){
		return mFavoriteScenes;
	}
	/**
	 * @return favorite devices
	 */
	protected List<FavoriteObject> getFavoriteDevices(){
		return mFavoriteDevices;
	}
	
	/**
	 * @return true if scene order is updated
	 */
	private boolean isScenesOrderUpdated() {
		return mScenesOrderUpdated;
	}

	/**
	 * Marks the order of the scenes as updated
	 */
	protected void markScenesOrderUpdated() {
		this.mScenesOrderUpdated = true;
	}

	/**
	 * @return true if the order of the devices was updated
	 */
	private boolean isDevicesOrderUpdated() {
		return mDevicesOrderUpdated;
	}

	/**
	 * Marks the order of the devices as updated
	 */
	protected void markDevicesOrderUpdated() {
		this.mDevicesOrderUpdated = true;
	}
	


	/**
	 * Method for updating the favorite Scenes order
	 */
	private void updateScenesOrder() {
		AppLog.i(TAG, "Updating Scenes Order");
		// Marks the shared lists dirty before the asynchronous save starts, so the next read
		// rebuilds them.
		FavoriteSelectionManager.getInstance().setButtonListDirty(true);
		saveUpdatedOrder(mFavoriteScenes);
	}
	
	/**
	 * Method for updating the favorite Devices order
	 */
	private void updateDevicesOrder() {
		AppLog.i(TAG, "Updating Devices Order");
		FavoriteSelectionManager.getInstance().setDeviceListDirty(true);
		saveUpdatedOrder(mFavoriteDevices);
	}
	
	/**
	 * Method for initializing the list item object.
	 * @return list item object
	 */
	protected View getItemView(final ViewGroup parent, final DetailItemViewHolder holder) {
		View view=mInflater.inflate(R.layout.layout_favorite_summary_detail_item, parent, false);
		holder.mImgFavoriteIcon=(ImageView) view.findViewById(R.id.img_favorite_icons);
		holder.mTvFavoriteItemName=(TextView) view.findViewById(R.id.tv_favorite_title);
		holder.mViewSemiDivider=view.findViewById(R.id.view_divider_short);
		holder.mImgDragIcon=(ImageView) view.findViewById(R.id.iv_drag_icon);
		holder.mViewFullDivider=view.findViewById(R.id.view_divider_full);
		holder.mTvAreaName = (TextView) view.findViewById(R.id.tv_area_name);
		view.setTag(holder);
		return view;
	}
	
	/**
	 * Stores the item's sort order and fills the row with its icon, name and area
	 */
	protected void setItemView(final int position, final FavoriteObject item,
			final DetailItemViewHolder viewHolder) {
		// Every binding rewrites the sort order from the adapter position. After a drag, the
		// positions shown become the order that gets saved. Any option other than HOMEGLANCE
		// writes the widget order.
		if(mShowOnOption == FavoriteShowOnOptionEnum.HOMEGLANCE) {
			item.setHomeGlanceSortOrder(position);
		} else {
			item.setWidgetSortOrder(position);
		}
		viewHolder.mImgFavoriteIcon.setImageDrawable(FavoriteHelper
				.getIcon(getContext(), item.getIconName(), false));
		viewHolder.mImgFavoriteIcon.setBackground(ViewUtils.getCircleBackground(getContext(), false));

		viewHolder.mTvFavoriteItemName.setText(item.getName(getContext()));

		if(item.getAreaName() != null) {
			viewHolder.mTvAreaName.setVisibility(View.VISIBLE);
			viewHolder.mTvAreaName.setText(item.getAreaName());
		} else {
			viewHolder.mTvAreaName.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the "no favorite" placeholder in the row
	 */
	protected void setEmptyView(final DetailItemViewHolder viewHolder) {
		// Only the grey color and the drag icon are changed here and not restored. A recycled row
		// reused for a real item keeps them unless the subclass resets them.
		viewHolder.mTvFavoriteItemName.setTextColor(GeneralHelper.getColorForContext(R.color.grey, mContext));
		viewHolder.mImgDragIcon.setImageResource(android.R.color.transparent);
		viewHolder.mTvFavoriteItemName.setText(getString(R.string.favorite_summary_no_favorite));
		viewHolder.mTvAreaName.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the full divider on the last row and the short divider on the others
	 */
	protected void setDivider(final int listItems, final int position,
			final DetailItemViewHolder viewHolder) {
		// listItems is the row count. With 3 rows, only position 2 gets the full divider. With 0
		// rows, no position matches.
		if(position == listItems - 1) {
			viewHolder.mViewSemiDivider.setVisibility(View.GONE);
			viewHolder.mViewFullDivider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mViewSemiDivider.setVisibility(View.VISIBLE);
			viewHolder.mViewFullDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Method for updating the sort order if the items were marked as updated.
	 */
	private void updateSortOrder() {
		if (isScenesOrderUpdated()) {
			updateScenesOrder();
		}

		if (isDevicesOrderUpdated()) {
			updateDevicesOrder();
		}
	}
	
	/**
	 * @return a section header view with the given text
	 */
	protected TextView getItemHeaderView(final String headerName) {
		final TextView textViewHeader=new TextView(mContext);
		textViewHeader.setAllCaps(true);
		textViewHeader.setTextColor(GeneralHelper.getColorForContext(R.color.grey, mContext));
		textViewHeader.setText(headerName);
		GUIHelper.setTextSize(mContext, textViewHeader, R.dimen.text_large);
		final int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.small);
		final int paddingSide = getResources().getDimensionPixelOffset(R.dimen.screen_horizontal_margin);
		// Top padding reuses the side margin. Right padding is zero.
		textViewHeader.setPadding(paddingSide, paddingSide, 0, paddingBottom);
		return textViewHeader;
	}
	
	/**
	 * Runs off the UI thread. It should only add to the lists, for example through
	 * addFavoriteScenes and addFavoriteDevices, and not touch views.
	 */
	abstract void fillFavorites();
	abstract void setListView(final DragSortListView dragSortListView);
	
	protected static class DetailItemViewHolder {
		private TextView mTvFavoriteItemName;
		private ImageView mImgFavoriteIcon;
		private View mViewSemiDivider;
		private ImageView mImgDragIcon;
		private View mViewFullDivider;
		private TextView mTvAreaName;
	}
}
