/*
 * Binds a voice command to a keypad button and takes its identity, names, area and eligibility
 * from that button, reporting itself as a keypad-button item. Its hierarchy text joins the
 * button's area path with a command-type title chosen by button type. That text and eligibility
 * are each worked out once and then cached in base-class fields. Clones share the same Button
 * object and get a copied alias.
 */
package com.dradalor.lutronconnect.voice.model;

import android.content.Context;

import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DradalorDomainObject;

import org.apache.commons.lang3.StringUtils;

public class SceneVoiceCommandModel extends BaseVoiceCommandModel {

    private final Button mButton;

    public SceneVoiceCommandModel(Button button,  AliasModel alias) {
        super(alias, ItemTypesEnum.TYPE_KEYPAD_BUTTONS);
        mButton = button;
    }

    public SceneVoiceCommandModel(Button button,  AliasModel alias, boolean isSelected) {
        super(alias, isSelected, ItemTypesEnum.TYPE_KEYPAD_BUTTONS);
        mButton = button;
    }

    /**
     * The clone refers to the same Button instance as the source.
     */
    public SceneVoiceCommandModel(SceneVoiceCommandModel model){
        super(model);
        mButton = model.getButton();
    }

    public Button getButton() {
        return mButton;
    }

    @Override
    public String getHierarchyWithCommmandType(final Context context) {
        // Built once, so later calls return the cached string even when given another Context. For
        // a button of type AdvancedToggle the result is the area hierarchy, a newline, then the
        // toggle command title; any other type gets the single action title. The button type must
        // not be null.
        if (StringUtils.isEmpty(mHierarchyWithType)) {
            String commandType;
            String buttonType = mButton.getButtonType();
            if (buttonType.equals("Toggle") || buttonType.equals("AdvancedToggle")){
                commandType = context.getString(R.string.voice_integration_toggle_action_command_title);
            } else {
                commandType = context.getString(R.string.voice_integration_single_action_command_title);
            }
            mHierarchyWithType = mButton.getButtonAreaHierarchy(context) + "\n" + commandType;
        }
        return mHierarchyWithType;
    }

    @Override
    public boolean isEligible() {
        // Asks the button only while the cached value is null, then stores the answer for later
        // calls.
        return mEligible = mEligible == null ? mButton.isEligibleForVoiceCommand() : mEligible;
    }

    @Override
    public String getVoiceCommandName(Context context) {
        return mButton.getEngravingForUI(context);
    }

    @Override
    public String getUUID() {
        return mButton.getUUID();
    }

    @Override
    public String getName(Context context) {
        // Same engraving text as getVoiceCommandName, but with surrounding whitespace removed.
        return mButton.getEngravingForUI(context).trim();
    }

    @Override
    public String getAreaName() {
        // Assumes the button's parent is a Device; any other parent type throws
        // ClassCastException.
        return ((Device) mButton.getParent()).getAreaName();
    }

    @Override
    public DradalorDomainObject getResource() {
        return mButton;
    }

    @Override
    public BaseVoiceCommandModel createClone() {
        return new SceneVoiceCommandModel(this);
    }

    @Override
    public String getAreaHierarchy(Context context) {
        return mButton.getButtonAreaHierarchy(context);
    }

    @Override
    public Area getArea() {
        return mButton.getArea();
    }

}
