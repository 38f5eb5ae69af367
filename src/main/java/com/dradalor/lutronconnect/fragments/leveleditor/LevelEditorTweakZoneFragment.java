/*
 * Adapts the shared tweak-zone editor to the level editor. After the base header setup, it titles
 * the builder header with the zone currently being edited. It also wires the header click to a
 * BuilderTask that cancels the builder session and finishes the host activity. setupHeader just
 * reruns this configuration, so every header refresh rebuilds the title and the click handler.
 */
package com.dradalor.lutronconnect.fragments.leveleditor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.fragments.EditorTweakZoneFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.model.Button;

public class LevelEditorTweakZoneFragment extends EditorTweakZoneFragment {

    @Override
    protected void configureHeaderAndFooter() {
        super.configureHeaderAndFooter();

        final BuilderConstant.BuilderUiHost builderUiHost = BuilderManager.getInstance().getCurrentUIHost();

        // BuilderManager must have a zone being edited, because its name is read directly.
        builderUiHost.setHeaderText(BuilderManager.getInstance().getCurrentlyEditingZone().getName());

        builderUiHost.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
            @Override
            public void doOnClick() {
                new BuilderTask((AppCompatActivity) getActivity()) {
                    @Override
                    public void exitBuilder() {
                        // Exiting cancels the builder session before closing the host activity.
                        BuilderManager.getInstance().cancelSession();
                        exitFromBuilder();
                    }
                }.execute();
            }
        });
    }

    private void exitFromBuilder() {
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle unimportant_) {
        super.onSaveInstanceState(unimportant_);

        // As in the add/remove editor, the current button's component ID goes under "area_name",
        // and nothing is written when no button is current.
        final Button currentEditableComponent = BuilderManager.getInstance().getCurrentButton();
        if (currentEditableComponent != null) {
            unimportant_.putInt("area_name", currentEditableComponent.getComponentID());
        }
    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }
}
