/*
 * Builds an expandable tree of the default project's areas for subclasses that supply the row
 * holder, the header and the argument parsing. onCreate reads the arguments through
 * getValuesFromArgument and loads the root area's child areas. onCreateView builds the tree once,
 * recursively, asking getAreaTreeHolder for a holder at every node. A leaf row starts the host's
 * scene selection activity for a result and records the clicked node. An info icon opens a dialog
 * chosen by the item type. The tree's state string can be written to a bundle under
 * TREE_STATE_KEY.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.BaseAreaTreeRowHolder;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteUpdateListener;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionIntentInterface;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.Area;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.HashMap;
import java.util.List;

/**
 * Base fragment showing the area tree.
 * <p/>
 * Following methods should be overridden by extending class:
 * 1. setupHeader() -> method to setup fragment header
 * 2. getValuesFromArgument() -> method called to get required values from Bundle. Should at minimum get
 *          ItemType, SystemId and ActivityForResult code from argument
 * 3. getAreaTreeHolder() -> the corresponding TreeView holder class
 * 4. updateFavoriteCountLabel() -> updates header with new value for the favorite count
 */

public abstract class BaseAreaTreeFragment extends BaseDradalorFragment {

	protected static final String TREE_STATE_KEY = "keyTreeState";

	/**
	 * The host activity, captured in onCreate and used for the tree view, dialogs and the action
	 * bar title.
	 */
	protected Context mContext;

	/* Views */
	protected View mView;
	protected AndroidTreeView mAreaTreeView;

	/* Arguments */
	protected ItemTypesEnum mItemType;
	/**
	 * Request code passed to startActivityForResult when a leaf is clicked; the subclass sets it
	 * from the arguments.
	 */
	protected int mActivityForResultCode;
	protected int mSystemId;
	protected List<Area> mAreas;
	protected HashMap<String, Integer> mFavoriteCountByArea;

	protected Bundle mCurrentFragmentArgs;
	/**
	 * The leaf node most recently clicked, recorded right after scene selection is started.
	 */
	protected TreeNode mSelectedTreeNode;

	protected FavoriteUpdateListener mFavoriteUpdateListener;

	/* ---------------------------------------------------------------------------------------- */


	/**
	 * -------------------------------- ABSTRACT METHODS -----------------------------------------
	 */

	protected abstract void updateFavoriteCountLabel(String count);

	protected abstract void getValuesFromArgument(Bundle bundle);

	protected abstract BaseAreaTreeRowHolder getAreaTreeHolder();

	@Override
	public abstract void setupHeader();

	/* ---------------------------------------------------------------------------------------- */


	@SuppressWarnings("deprecation")
	protected void setScreenTitle(String title) {
		// Changes the title only when the host is an AppCompatActivity with a support action bar;
		// otherwise it does nothing.
		if (mContext instanceof AppCompatActivity) {
			AppCompatActivity activity = (AppCompatActivity) mContext;
			ActionBar actionBar = activity.getSupportActionBar();

			if (actionBar != null) {
				actionBar.setTitle(title);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();


		// Arguments are parsed before the areas load, so the item type and request code are set
		// before any view exists. Without arguments these fields keep their defaults.
		Bundle argument = getArguments();
		if (argument != null) {
			getValuesFromArgument(argument);
		}

		try {
			mAreas = ProjectManager.getInstance().getDefaultProject().getRootArea().getAreas();
		} catch (SystemNotLoadedException exception) {
			AppLog.e(exception);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in mView and returned on later calls. The tree is therefore
		// built only once per fragment instance, even when the view is asked for again.
		if(mView == null) {
			mView = inflater.inflate(R.layout.layout_area_tree_fragment, null);
			configureToolbar(mView, true);
			TextView label = (TextView) mView.findViewById(R.id.tv_area_label);
			label.setTypeface(GUIHelper.getThemeFont(this.getContext(), FontVariantEnum.Regular));

			if (!GeneralHelper.isCollectionNullOrEmpty(mAreas)) {
				TreeNode rootTreeNode = getRootAreaHierarchyView(mAreas);
				createAreaTreeView(mView, rootTreeNode);
			} else {
				AppLog.d("No Area Found");
			}
		}
		return mView;
  }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupHeader();
	}

	/**
	 * Wraps the node tree in an AndroidTreeView and adds its view to the container layout inside
	 * the given view.
	 */
	protected void createAreaTreeView(final View view, final TreeNode rootTreeNode) {
		LinearLayout containerView = (LinearLayout) view.findViewById(R.id.view_area_tree_container);

		mAreaTreeView = new AndroidTreeView(mContext, rootTreeNode);
		mAreaTreeView.setDefaultContainerStyle(R.style.TreeNodeStyle);
		containerView.addView(mAreaTreeView.getView());
	}

	protected TreeNode getRootAreaHierarchyView(final List<Area> areaList) {
		// Each area in the list becomes a direct child of a root node. For example, area A (a
		// leaf) and area B (with leaves B1 and B2) give root → A, B, and B → B1, B2.
		BaseAreaTreeRowHolder itemTreeHolder = getAreaTreeHolder();
		TreeNode rootTreeNode = TreeNode.root().setViewHolder(itemTreeHolder);
		for (Area rootArea : areaList) {
			buildAreaTree(rootTreeNode, rootArea);
		}
		return rootTreeNode;
	}

	/**
	 * Recurses depth first and calls getAreaTreeHolder once per node. Leaf nodes get a click
	 * listener bound to their own Area and TreeNode, plus an info icon listener. Inner nodes get
	 * no listeners; a non-leaf area with no sub-areas ends up with no children.
	 */
	protected void buildAreaTree(final TreeNode currentTreeNode, final Area currentArea) {
		BaseAreaTreeRowHolder areaTreeHolder = getAreaTreeHolder();

		if (currentArea.isLeaf()) {
			TreeNode areaTreeNode = new TreeNode(currentArea).setViewHolder(areaTreeHolder);
			currentTreeNode.addChild(areaTreeNode);

			areaTreeHolder.setLeafNodeListener(new FavoriteAreaTreeLeafItemListener(currentArea, areaTreeNode));
			areaTreeHolder.setInfoIconClickListener(new InfoIconClickListener());
		} else {
			TreeNode areaTreeNode = new TreeNode(currentArea).setViewHolder(areaTreeHolder);
			currentTreeNode.addChild(areaTreeNode);
			for (Area subArea : currentArea.getAreas()) {
				buildAreaTree(areaTreeNode, subArea);
			}
		}
	}

	protected Bundle getCurrentFragmentState() {	return mCurrentFragmentArgs;	}

	protected void setCurrentFragmentState(final Bundle args) {  mCurrentFragmentArgs = args; }

	/**
	 * Stores the tree's saved state string. It does nothing when the bundle is null or no tree was
	 * built, for example because there were no areas.
	 */
	protected void saveTreeViewState(final Bundle bundle){
		if(bundle != null && mAreaTreeView != null) {
			String state = mAreaTreeView.getSaveState();
			bundle.putString(TREE_STATE_KEY, state);
		}
	}

	protected void setSelectedNode(final TreeNode node) { mSelectedTreeNode = node; }

	protected TreeNode getSelectedNode() { return  mSelectedTreeNode; }

	private class InfoIconClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onInfoIconClick();
		}
	}

	protected void onInfoIconClick() {
		// mItemType must already be set, because switching on a null enum throws
		// NullPointerException. Item types other than the two listed show no dialog.
		switch (mItemType) {
			case TYPE_DEVICES:
				GUIHelper.makeGenericDialogWindow(mContext, getString(getDeviceInfoMsg()));
				break;
			case TYPE_KEYPAD_BUTTONS:
				GUIHelper.makeGenericDialogWindow(mContext, getString(R.string.no_scene_available));
				break;
		}
	}

	/**
	 * Subclasses can override this to show a different message for the devices case.
	 */
	protected int getDeviceInfoMsg() {
		return R.string.no_device_available;
	}

	/**
	 * OnClick listener for Area Tree Node (leaf item). Launches the scene selection screen
	 */
	private class FavoriteAreaTreeLeafItemListener implements View.OnClickListener {
		/**
		 * The area and node bound when this leaf row was built, so each click acts on that row's
		 * own area.
		 */
		private final Area mSelectedArea;
		private final TreeNode mSelectedTreeNode;
		 
		public FavoriteAreaTreeLeafItemListener(final Area area, final TreeNode treeNode) {
			mSelectedArea = area;
			mSelectedTreeNode = treeNode;
		}
		
		@Override
		public void onClick(final View view) {
			onAreaTreeLeafItemClick(mSelectedArea, mSelectedTreeNode);
		}
	}
	
	protected void onAreaTreeLeafItemClick(Area selectedArea, TreeNode selectedTreeNode) {
		//launch scene selection; the selected item comes back as activity result
		if(getActivity() instanceof SceneSelectionIntentInterface) {
			Intent intent = ((SceneSelectionIntentInterface) getActivity()).getSceneSelectionIntent();
			intent.putExtra("selected_item_type", mItemType);
			intent.putExtra("selected_area_uuid", selectedArea.getUUID());
			intent.putExtra("dim_behind", false);
			startActivityForResult(intent, mActivityForResultCode);
			setSelectedNode(selectedTreeNode);
		} else {
			throw new ClassCastException("Activity hosting this fragment MUST implement SceneSelectionIntent Interface");
		}
	}
	

}
