/*
 * Hosts the voice integration area tree fragment, built for the item type passed in the launch
 * intent together with the voice command counts VoiceIntegrationCommunicationManager holds for
 * that type. getSceneSelectionIntent supplies an explicit Intent for VoiceAliasConfigActivity to
 * users of SceneSelectionIntentInterface.
 */
package com.dradalor.lutronconnect.voice.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseMenuActivity;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionIntentInterface;
import com.dradalor.lutronconnect.fragments.VoiceIntegrationAreaTreeFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;

import java.util.HashMap;

/**
 * Activity to display the area tree
 * <p/>
 * This class has been created for launching fragments for voice integration section.
 */
public class VoiceIntegrationAreaTreeActivity extends BaseMenuActivity implements IFragmentTitleListener, SceneSelectionIntentInterface {

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // getSerializableExtra returns null if the extra is absent, and that null is passed on to
        // both the manager lookup and the fragment.
        ItemTypesEnum itemTypesEnum = (ItemTypesEnum) getIntent().getSerializableExtra("favorite_display_type");
        // The counts map is cast to HashMap, so the manager must return a HashMap instance or the
        // cast throws ClassCastException.
        VoiceIntegrationAreaTreeFragment treeFragment = VoiceIntegrationAreaTreeFragment.newInstance(itemTypesEnum, (HashMap) VoiceIntegrationCommunicationManager.getInstance().getVoiceCommandCountByDisplayType(itemTypesEnum), 1009);
        // replace drops any fragment already in the container, and commit schedules the change
        // rather than applying it at once.
        fragmentTransaction.replace(R.id.container, treeFragment).commit();
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        // Finishes the activity rather than using default back handling, closing the whole tree
        // screen.
        this.finish();
    }

    @Override
    protected boolean shouldShowAsPopover() {
        return ConnectApplication.isLargeTablet();
    }

    /**
     * Empty: results delivered here cause no action.
     */
    @Override
    public void activityResultHelper(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Intent getSceneSelectionIntent() {
        // Carries no extras; VoiceAliasConfigActivity reads selected_area_uuid, key_editor_scope
        // and selected_item_type, so needed values must be added before launch.
        return new Intent(VoiceIntegrationAreaTreeActivity.this, VoiceAliasConfigActivity.class);
    }
}
