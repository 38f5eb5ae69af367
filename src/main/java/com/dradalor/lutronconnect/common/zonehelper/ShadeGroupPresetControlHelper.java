/*
 * Drives a shade-group control view that lists the group's scenes in a spinner and shows which
 * scene is active. init binds the views and sets the level to -1. configureUIForZone then stores
 * the group, fetches the preset strategy, fills the spinner and queries the current scene. That
 * order matters because the spinner code reads mView and the query goes through the strategy.
 * Updates for the group's integration id go to the strategy through a handler, and updateZoneLevel
 * moves the spinner and level text to a given scene number.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ShadeGroupPresetControlStrategy;
import com.dradalor.lutronconnect.model.Scene;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;

import java.util.Hashtable;

public class ShadeGroupPresetControlHelper extends SecurityZoneControlHelper
{
    protected TextView zoneLabel;
    protected TextView roomLabel;
    protected ShadeGroup mShadeGroup;
    protected ShadeGroupPresetControlStrategy mZoneControlStrat;
    private Spinner mPresetSelector;
    private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    @Override
    public void configureUIForZone(Zone zone)
    {
        // Assigned before the superclass call, so getZone already returns the group while that
        // call runs.
        mShadeGroup = (ShadeGroup)zone;
        super.configureUIForZone(zone);

        // The strategy must be set before initializeZoneMonitoring at the end of this method,
        // because queryZoneLevel calls through it.
        mZoneControlStrat = (ShadeGroupPresetControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_GROUP_PRESET_CONTROL);

        if (zoneLabel != null)
        {
            zoneLabel.setText(zone.getName());
        }

        if (roomLabel != null)
        {
            roomLabel.setText(zone.getParent().getName());
        }

        if (mPresetSelector != null)
        {
            // Spinner positions follow the order of getScenes, which both the selection listener
            // and updateZoneLevel index into.
            ArrayAdapter<Scene> sceneSelectorAdapter = new ArrayAdapter<Scene>(mView.getContext(), android.R.layout.simple_spinner_item, mShadeGroup.getScenes());
            sceneSelectorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mPresetSelector.setAdapter(sceneSelectorAdapter);

            mPresetSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                // The first selection event comes from setting the adapter, not from the user
                boolean skip = true;
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    if (skip)
                    {
                        skip = false;
                        return;
                    }
                    else if (mZoneLevelValue != mShadeGroup.getScenes().get(position).getSceneNumber())
                    {
                        mZoneControlStrat.goToScene(ShadeGroupPresetControlHelper.this, mShadeGroup.getScenes().get(position).getSceneNumber());
                    }
                }

                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
        initializeZoneMonitoring();
    }

    @Override
    public Zone getZone()
    {
        return mShadeGroup;
    }

    @Override
    public void updateZoneLevel(int zoneLevelValue)
    {
        // Negative levels are clamped, so -1 is treated as scene 0.
        mZoneLevelValue = zoneLevelValue < 0 ? 0 : zoneLevelValue;

        if(mPresetSelector != null && mShadeGroup != null)
        {
            // Moving the spinner here fires its listener, and the level check there keeps that
            // from echoing a command.
            mPresetSelector.setSelection(mShadeGroup.getScenes().indexOf(mShadeGroup.getSceneByNumber(mZoneLevelValue)));
        }

        if(shouldShowZoneLevelText())
        {
            if(mShadeGroup != null)
            {
                // The label is the matched scene's toString, the same text ArrayAdapter shows in
                // the spinner rows.
                postZoneLevelTextUpdate(mShadeGroup.getSceneByNumber(mZoneLevelValue).toString());
            }
        }
    }

    @Override
    protected void initializeZoneMonitoring()
    {
        // Queries only when a group has been configured and the inherited mQuery flag is set.
        if (mShadeGroup != null && mQuery)
        {
            queryZoneLevel();
        }
    }

    @Override
    public void init(View v)
    {
        // -1 marks that no level has been received yet.
        mZoneLevelValue = -1;
        mView = v;
        mContext = mView.getContext();

        zoneLabel = (TextView) v.findViewById(R.id.zone_name_text);
        roomLabel = (TextView) v.findViewById(R.id.zone_area_name_text);
        mPresetSelector = (Spinner) v.findViewById(R.id.shadegroup_presetcontrol_scene_selector);
        zoneLevelText = (TextView) v.findViewById(R.id.zone_level_text);
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones)
    {
        if (mShadeGroup != null)
        {
            if (updatedZones.containsKey(mShadeGroup.getIntegrationId()))
            {
                String value = updatedZones.get(mShadeGroup.getIntegrationId());

                // Empty values carry no scene and are dropped before any message is built.
                if (value.equals(""))
                {
                    return;
                }

                Message msg = Message.obtain();
                msg.obj = value;

                // The value reaches the strategy through the handler rather than being processed
                // inline in this callback.
                mZoneUpdateHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public int getIntegrationId()
    {
        // Requires configureUIForZone to have run; until then the group is null.
        return mShadeGroup.getIntegrationId();
    }

    @Override
    public void queryZoneLevel()
    {
        mZoneControlStrat.groupPresetQuery(this);
    }

    @Override
    public void deinit()
    {
        // Do Nothing
    }

    @Override
    public boolean shouldSendProcCommands()
    {
        return true;
    }

    private static class ZoneUpdateHandler extends DradalorHandler<ShadeGroupPresetControlHelper>
    {

        public ZoneUpdateHandler(ShadeGroupPresetControlHelper zoneControlHelper)
        {
            super(zoneControlHelper);
        }

        @Override
        public void handleMsg(Message msg)
        {
            // getTarget gives the helper the handler was built with.
            getTarget().mZoneControlStrat.handleGroupUpdate(getTarget(), msg);
        }

    }

}
