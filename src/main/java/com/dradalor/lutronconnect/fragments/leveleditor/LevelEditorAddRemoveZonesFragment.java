/*
 * Adapts the shared add/remove-zones editor to the keypad button currently being built. It sets
 * the builder header from the current button held by BuilderManager. It decides whether building
 * and tweaking are allowed from the button's parent device and the system settings. Leaving the
 * editor finishes the host activity. All state comes from the BuilderManager singleton, so a
 * current UI host and a current button must exist before configureHeaderAndFooter runs.
 */
package com.dradalor.lutronconnect.fragments.leveleditor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;

public class LevelEditorAddRemoveZonesFragment extends EditorAddRemoveZonesFragment {

    @Override
    protected void configureHeaderAndFooter() {
        // This path needs a current button, because its engraving is read directly to become the
        // header text.
        final BuilderConstant.BuilderUiHost builderUiHost = BuilderManager.getInstance().getCurrentUIHost();
        builderUiHost.setHeaderText(BuilderManager.getInstance().getCurrentButton().getEngraving());

        // In EditEvent mode the header click runs a BuilderTask whose exitBuilder override cancels
        // the builder session and then leaves the screen.
        builderUiHost.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
            @Override
            public void doOnClick() {
                new BuilderTask((AppCompatActivity) getActivity()) {
                    @Override
                    public void exitBuilder() {
                        BuilderManager.getInstance().cancelSession();
                        goToPreviousScreen();
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle unimportant_) {
        super.onSaveInstanceState(unimportant_);

        // The bundle gets the current button's component ID under the "area_name" key, and only
        // when a current button exists.
        final Button currentEditableComponent = BuilderManager.getInstance().getCurrentButton();
        if (currentEditableComponent != null) {
            unimportant_.putInt("area_name", currentEditableComponent.getComponentID());
        }
    }

    @Override
    protected void goToPreviousScreen() {
        // Going back closes the whole host activity rather than returning to an earlier fragment.
        getActivity().finish();
    }


    @Override
    protected boolean isBuildingAllowed() {
        // Homeowner keypads may always be built. Other keypads need builder support from
        // CompatibilityManager and the system's keypad-building setting. For example, a
        // non-homeowner keypad with support present but the setting off gives false.
        return isHomeownerKeypad() ||
                (CompatibilityManager.isKeypadBuilderSupported()
                        && SystemManager.getInstance().isKeypadBuildingEnabled(getContext()));
    }

    @Override
    protected boolean isTweakingNotAllowed() {
        // Tweaking is blocked only for a non-homeowner keypad whose system keypad-tweak setting is
        // off.
        return !isHomeownerKeypad() && !SystemManager.getInstance().isKeypadTweakableEnabled(getContext());
    }

    /**
     * Returns false when there is no current button or the button's parent is null, so both
     * callers fall back to the system settings.
     */
    private boolean isHomeownerKeypad() {
        Button currentButton = BuilderManager.getInstance().getCurrentButton();

        if (currentButton != null) {
            Device device = (Device) currentButton.getParent();
            if (device != null) {
                return DeviceUtils.isHomeownerKeypad(device.getDeviceType());
            }
        }
        return false;
    }
}
