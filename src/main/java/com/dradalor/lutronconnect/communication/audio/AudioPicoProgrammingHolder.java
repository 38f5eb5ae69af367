/*
 * Collects the Sonos presets being programmed onto one device's buttons, keyed by button component
 * number. The preset on the top button stands for the whole set, since both the assigned speaker
 * and the first preset are read from it. Both therefore return null until a preset is stored under
 * the top button ID. Changing the speaker walks every stored preset and rewrites its
 * single-speaker assignment.
 */
package com.dradalor.lutronconnect.communication.audio;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosSpeaker;
import com.dradalor.sharedutils.CommonUtils;

public class AudioPicoProgrammingHolder{
    private Device mDevice;
    /**
     * Keyed by button component ID, such as 2 for the top button; putting the same key again
     * replaces the earlier preset.
     */
    private final DradalorSparseArray<SonosPresetInfo> mComponentToPresetMap = new DradalorSparseArray<>();

    public AudioPicoProgrammingHolder(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public void addComponentToPreset(Integer componentNum,SonosPresetInfo sonosPresetInfo){
        mComponentToPresetMap.put(componentNum,sonosPresetInfo);
    }

    public SonosPresetInfo getPresetInfoForComponent(Integer componentNum){
       return mComponentToPresetMap.get(componentNum);
    }

    /**
     * Reads the speaker only from the top button's preset, so presets on other buttons are ignored
     * here; null when the map is empty or the top button has no preset.
     */
    public SonosSpeaker getAssignedSpeaker(){
       if(!CommonUtils.isNullOrEmpty(mComponentToPresetMap)){
           SonosPresetInfo firstPresetAssignment = mComponentToPresetMap.get(AudioPicoButtonHelper.TOP_BUTTON);
           if(firstPresetAssignment != null) return new SonosPresetHolder(firstPresetAssignment).getAssignedSingleSpeaker();
       }

       return null;
    }

    public SonosPresetInfo getFirstPresetInfo(){
        if(!CommonUtils.isNullOrEmpty(mComponentToPresetMap)){
            return mComponentToPresetMap.get(AudioPicoButtonHelper.TOP_BUTTON);
        }

        return null;
    }

    /**
     * Each preset is wrapped in a new holder just to apply the speaker; an empty map leaves
     * nothing to change.
     */
    public void updateSpeaker(SonosSpeaker speaker) {
        if(!CommonUtils.isNullOrEmpty(mComponentToPresetMap)){
            for(SonosPresetInfo sonosPresetInfo : mComponentToPresetMap.values()){
                new SonosPresetHolder(sonosPresetInfo).updateSpeakerForSingleSpeakerAssignment(speaker);
            }
        }
    }
}
