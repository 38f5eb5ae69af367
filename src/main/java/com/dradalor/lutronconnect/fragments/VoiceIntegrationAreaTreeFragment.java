/*
 * Area tree for adding and removing voice-integration scenes or devices, built on
 * BaseAreaTreeFragment. newInstance packs the default system id, the item type, a map of favorite
 * counts keyed by area UUID and a result code into the arguments, and getValuesFromArgument
 * unpacks them into the inherited fields. Rows come from VoiceIntegrationTreeViewHolder, which is
 * given the count map. When a successful result for request code 1009 carries an area UUID, that
 * area's count is fetched again from VoiceIntegrationCommunicationManager, stored in the map and
 * shown on the selected node's row.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.BaseAreaTreeRowHolder;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.viewholder.VoiceIntegrationTreeViewHolder;

import java.util.HashMap;

public class VoiceIntegrationAreaTreeFragment extends BaseAreaTreeFragment {

    private static final String AREA_FAVORITES = "keyAreaFavorites";
    private static final String SYSTEM_ID_KEY = "keySystemId";
    private static final String ACTIVITY_FOR_RESULT_CODE = "activity_for_result_code";
    private IFragmentTitleListener mListener;

    public VoiceIntegrationAreaTreeFragment() {
        // empty constructor
    }

    static public VoiceIntegrationAreaTreeFragment newInstance(final ItemTypesEnum typeToDisplay,
                                                               final HashMap<String, Integer> favoriteCountByAreaMap,
                                                               final int activityForResultsCode) {

        VoiceIntegrationAreaTreeFragment voiceIntegrationAreaTreeFragment = new VoiceIntegrationAreaTreeFragment();
        final Bundle args = new Bundle();
        args.putInt(SYSTEM_ID_KEY, SystemManager.getInstance().getDefaultSystemId());
        args.putSerializable("selected_item_type", typeToDisplay);
        args.putSerializable(AREA_FAVORITES, favoriteCountByAreaMap);
        args.putInt(ACTIVITY_FOR_RESULT_CODE, activityForResultsCode);
        voiceIntegrationAreaTreeFragment.setArguments(args);
        return voiceIntegrationAreaTreeFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement IFragmentTitleListener, the failure is only logged
            // and mListener stays null.
            mListener = (IFragmentTitleListener) context;
        } catch (final ClassCastException e) {
            AppLog.e(e);
        }
    }

    @Override
    public void setupHeader() {
        // Only keypad buttons and devices get a title here; other item types leave the title as it
        // was.
        switch (mItemType) {
            case TYPE_KEYPAD_BUTTONS:
                mListener.setTitle(getString(R.string.voice_integration_info_add_remove_scenes));
                break;
            case TYPE_DEVICES:
                mListener.setTitle(getString(R.string.voice_integration_info_add_remove_devices));
                break;
            default:
                break;
        }
    }

    @Override
    protected void getValuesFromArgument(Bundle arguments) {
        // The system id falls back to 0 when the key is absent.
        mSystemId = arguments.getInt(SYSTEM_ID_KEY, 0);
        mItemType = (ItemTypesEnum) arguments.getSerializable("selected_item_type");
        // Unchecked cast of the serialized map stored by newInstance.
        mFavoriteCountByArea = (HashMap<String, Integer>) arguments.getSerializable(AREA_FAVORITES);
        mActivityForResultCode = arguments.getInt(ACTIVITY_FOR_RESULT_CODE);
    }

    @Override
    protected BaseAreaTreeRowHolder getAreaTreeHolder() {
        return new VoiceIntegrationTreeViewHolder(mContext, mItemType, mFavoriteCountByArea);
    }

    @Override
    protected void updateFavoriteCountLabel(final String areaUUID) {
        // The cast relies on the selected node's holder having been created by getAreaTreeHolder.
        VoiceIntegrationTreeViewHolder viewHolder = (VoiceIntegrationTreeViewHolder) getSelectedNode().getViewHolder();
        viewHolder.showFavoriteCount(areaUUID);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1009 that carries an area UUID updates a
        // count; every other result is left to the superclass.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK && data.hasExtra("selected_area_uuid")) {
            final String currentAreaUUID = data.getStringExtra("selected_area_uuid");
            final int favoriteCount = VoiceIntegrationCommunicationManager.getInstance().getVoiceCommandCountForAreaDisplayType(currentAreaUUID, mItemType);
            // Overwrites any earlier count for that area before the selected row's label is
            // updated.
            mFavoriteCountByArea.put(currentAreaUUID, favoriteCount);
            // Without a selected node, the map is still updated but no label is refreshed.
            if (getSelectedNode() != null) {
                updateFavoriteCountLabel(currentAreaUUID);

            }
        }
    }

    @Override
    protected int getDeviceInfoMsg() {
        return R.string.no_supported_devices_available;
    }

}
