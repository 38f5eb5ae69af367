/*
 * Builds the control panel for the zone currently being edited in the builder session, so the user
 * can adjust how that zone is set for the preset assignment being edited. onCreateView inflates
 * the screen, and setup then picks a control helper from the zone's UI type and adds the matching
 * sub-layout to the container. Per-zone helpers are wrapped in
 * TweakingControlHelperWithFadeAndDelay, while shade groups get a preset helper used as is. Only
 * the resulting mHelper is initialised, given the zone and assignment, and, when it asks for it,
 * registered with TelnetManager; zone updates and integration ID queries go to it, and
 * onDestroyView unregisters the fragment.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingControlHelperWithFadeAndDelay;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingMotorZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

import java.util.Hashtable;

/**
 * Subclasses can fill in configureHeaderAndFooter, which is empty here.
 */
public abstract class EditorTweakZoneFragment extends BaseDradalorFragment implements ZoneUpdateReceiver {
    private static final String LOGGER_TAG = EditorTweakZoneFragment.class.getSimpleName();

    /**
     * Container that setup fills with exactly one sub-layout for the chosen helper, or none for an
     * unhandled UI type.
     */
    private LinearLayout mZoneControlView;
    /**
     * The single helper that zone updates, integration ID queries and programming go through; it
     * stays null when setup finds no helper.
     */
    private TweakingZoneControlHelper mHelper;
    private View mContentView;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hook is guarded so that an exception thrown by a subclass is logged rather than
        // interrupting activity creation.
        try {
            configureHeaderAndFooter ();
        } catch (Exception ex) {
            AppLog.e (ex);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_editor_tweak_zone_fragment,null);

        mZoneControlView = (LinearLayout) mContentView.findViewById(R.id.editor_tweaking_zone);
        configureToolbar(mContentView, true);

        // setup runs after the toolbar is configured and before the view is returned, so the
        // helper is wired to this inflated content view.
        setup(inflater);

        return mContentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        BuilderManager.getInstance().configureBuildHostToolbar(menu);
    }

    @Override
    public void setupHeader()
    {
        configureHeaderAndFooter();
    }

    protected void configureHeaderAndFooter ()
    {

    }


    private void setup(LayoutInflater inflater){

        Zone zone = BuilderManager.getInstance().getCurrentlyEditingZone();

        // The venetian grid item is the fallback layout, so VENETIAN and HORIZONTAL_SHEER zones,
        // which never reassign it, are wrapped with this layout.
        int deviceLayoutResId = R.layout.layout_venetian_zonecontrol_grid_item;
        // Only DIMMED and SPECTRUM switch fade and delay on; every other wrapped helper gets
        // false.
        boolean useFadeAndDelay = false;

        // Local per-zone helper that is wrapped after the switch; cases that assign mHelper
        // directly leave it null so the wrapping step is skipped.
        TweakingZoneControlHelper helper = null;

        switch(zone.getUIType()){

            case DIMMED:
            case SPECTRUM:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager,null));
                helper = new TweakingDimmedZoneControlHelper(zone);
                deviceLayoutResId = R.layout.layout_dimmed_zonecontrol_grid_item;
                useFadeAndDelay = true;
                break;

            case SWITCHED:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager,null));
                helper = new TweakingSwitchedZoneControlHelper(zone);
                deviceLayoutResId = R.layout.layout_switch_zonecontrol_grid_item;
                break;

            case MOTOR:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager,null));
                helper = new TweakingMotorZoneControlHelper(zone);
                deviceLayoutResId = R.layout.layout_motor_zonecontrol_grid_item;
                break;

            case FAN:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager,null));
                helper = new TweakingFanZoneControlHelper(zone);
                deviceLayoutResId = R.layout.layout_fan_zonecontrol_grid_item;
                break;

            case SHADE:

                // A shade group gets the preset grid and an unwrapped preset helper, while a
                // single shade gets the view pager and its own grid item layout.
                if(zone instanceof ShadeGroup) {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, null));
                    mHelper = new TweakingShadeGroupPresetControlHelper();
                }
                else {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));

                    helper = new TweakingShadeZoneControlHelper(zone);
                    deviceLayoutResId = R.layout.layout_shade_zonecontrol_grid_item;
                }
                break;

            case MISC_SWITCHED:
            case SWITCHED_FAN:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager,null));

                helper = new TweakingSwitchedZoneControlHelper(zone);
                ((TweakingSwitchedZoneControlHelper)helper).setLedButtonRes(R.drawable.control_button_power_on, R.drawable.control_button_power_off);
                // Switched fans and miscellaneous switched loads reuse the switched helper, but
                // with power button images and the fan switch grid item.
                deviceLayoutResId = R.layout.layout_fan_switch_zonecontrol_grid_item;
                break;

            case VENETIAN:

                if(zone instanceof ShadeGroup) {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, null));
                    mHelper = new TweakingShadeGroupPresetControlHelper();
                }
                else {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                    helper = new TweakingVenetianZoneControlHelper(zone);
                }
                break;

            case HORIZONTAL_SHEER:
                if(zone instanceof ShadeGroup) {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, null));
                    mHelper = new TweakingShadeGroupPresetControlHelper();
                }
                else {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager,null));

                    helper = new TweakingHorizontalSheerZoneControlHelper(zone);
                }
                break;


            // An unhandled UI type adds no layout and leaves both helpers null, which ends in the
            // debug log below.
            default:
                break;
        }

        // Example: a DIMMED zone reaches here with the dimmed helper, the dimmed grid item and
        // true, and gets wrapped; a shade group skips this because its helper is already in
        // mHelper.
        if (helper != null)
        {
            mHelper = new TweakingControlHelperWithFadeAndDelay(deviceLayoutResId, helper, useFadeAndDelay);
        }

        if(mHelper != null){
            // init gets the whole content view, which by now holds the sub-layout added in the
            // switch.
            mHelper.init(mContentView);
            mHelper.setQuery(false);
            mHelper.configureUIForZone(zone);

            // The holder pairs the session's current preset assignment with this zone before it is
            // handed to the helper as its programming target.
            ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
            holder.setPresetAssignment(BuilderManager.getInstance().getCurrentlyEditingPresetAssignment());

            holder.setDradalorDO(zone);
            mHelper.setProgramming(holder);
            // The fragment listens for zone updates only when the helper sends commands, so other
            // helpers get no zoneUpdateReceived calls.
            if (mHelper.shouldSendProcCommands())
                TelnetManager.getInstance().addZoneUpdateReceiver(this);
        }else{
            AppLog.d(LOGGER_TAG,"Could not find a controller for the specified zone");
        }
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // Updates are forwarded unchanged to the current helper.
        mHelper.zoneUpdateReceived(updatedZones);
    }

    @Override
    public int integrationID() {
        // The ID reported to TelnetManager is whichever ID the helper exposes.
        return mHelper.getIntegrationId();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
        // A change to the homeowner-editing preference ends the builder session and closes the
        // host activity; any other key is ignored.
        if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            BuilderManager.getInstance().cancelSession();
            finishActivity();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Removal is called every time, whether or not setup added the fragment as a receiver.
        TelnetManager.getInstance ().removeZoneUpdateReceiver(this);
    }
    @Override
    public boolean handleBack() {
        // Back pops this fragment off the back stack and reports the press as handled.
        getFragmentManager().popBackStack();
        return true;
    }
}
