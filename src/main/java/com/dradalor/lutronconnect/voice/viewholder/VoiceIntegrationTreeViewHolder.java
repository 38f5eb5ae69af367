/*
 * Area tree row holder for the voice integration screens that decides whether an area holds
 * anything able to carry a voice command, for the kind of item the tree lists.
 */
package com.dradalor.lutronconnect.voice.viewholder;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.BaseAreaTreeRowHolder;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;

import java.util.Map;

public class VoiceIntegrationTreeViewHolder extends BaseAreaTreeRowHolder {

    private static final String TAG = VoiceIntegrationTreeViewHolder.class.getSimpleName();

    public VoiceIntegrationTreeViewHolder(Context context, ItemTypesEnum itemTypesEnum, Map<String,
            Integer> selectedMap) {
        super(context, itemTypesEnum, selectedMap);
    }

    @Override
    protected boolean hasEligibleOutputOrDevices(Area area) {
        boolean result = false;
        // Keypad-button trees look for eligible buttons and device trees look for eligible zones.
        // Any other item type throws IllegalArgumentException instead of returning false.
        if (mItemsType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS){
            result = area.hasVoiceCommandEligibleButtons();
        } else if (mItemsType == ItemTypesEnum.TYPE_DEVICES){
            result = area.hasVoiceCommandEligibleZones();
        } else {
            throw new IllegalArgumentException(TAG + " was given an unsupported Item Type: " + mItemsType);
        }
        return result;
    }

    @Override
    protected int getDeviceLabel() {
        // Returns a plurals resource id, so the caller picks the singular or plural device label
        // by count.
        return R.plurals.favorite_device;
    }
}
