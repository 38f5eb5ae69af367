/*
 * Adapts the fan zone control for editing a preset assignment. setProgramming loads the level and
 * delay from a holder. Each later level change is written to BuilderManager's assignment for this
 * zone. When a holder with an assignment is set, a copy carrying the new level and stored delay
 * also goes to the tweaking strategy. configureUIForZone fetches that strategy, so it must run
 * before level changes once a holder is set.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

/**
 * Tweaking fan zone control that extends the FanZoneControlHelper class. Level changes are
 * passed on to the tweaking strategy.
 */
public class TweakingFanZoneControlHelper extends FanZoneControlHelper implements TweakingZoneControlHelper {

    /**
     * Fetched from StrategyStore in configureUIForZone and used by zoneChangedUpdate.
     */
    private TweakingStrategy mZoneControlStrategy;
    /**
     * Starts at "00:00:00.00" and changes only when setProgramming loads a non-null delay; no fade
     * is kept for fans.
     */
    private String mDelay = "00:00:00.00";
    private boolean mShowTitles = true;
    private ZonePresetAssignmentHolder mHolder;

    public TweakingFanZoneControlHelper(Zone z) {
        super(z);
    }

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {

        mHolder = holder;
        DradalorDomainObject dradalorDO = holder.getDradalorDO();

        if (dradalorDO.getObjectType() == DradalorObjectType.Zone) {
            // Only fan zones load the level and delay. A null assignment loads nothing, as in the
            // dimmed helper.
            if (((Zone) dradalorDO).getUIType() == DradalorConstant.UiTypes.FAN) {
                PresetAssignment pa = holder.getPresetAssignment();
                if (pa == null)
                    return;
                // Calls the super method, so loading a stored level does not run
                // zoneChangedUpdate.
                super.updateZoneLevel(pa.getLevel());
                // A null delay keeps whatever delay was loaded before.
                if (pa.getDelay() != null)
                    updateDelay(pa.getDelay());
            }
        }
    }

    @Override
    protected void postZoneLevelTextUpdate(int resId) {
        // Keeps the locked text from replacing the level readout while editing; every other
        // resource id goes to the base.
        if (resId != R.string.locked) {
            super.postZoneLevelTextUpdate(resId);
        }
    }

    @Override
    public void updateZoneLevel(int zoneLevel) {
        super.updateZoneLevel(zoneLevel);
        zoneChangedUpdate();
    }

    @Override
    public void init(View view) {
        super.init(view);
        // Replaces the base query flag with the compatibility setting for tweaking; setQuery can
        // change it afterwards.
        mQuery = CompatibilityManager.queryWhenTweaking();
        isTweaking = true;
    }

    private void updateDelay(String delay) {
        mDelay = delay;
    }

    private void zoneChangedUpdate() {
        // Reference comparison: only this exact Zone instance updates BuilderManager's assignment
        // in place.
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
            PresetAssignment pa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (pa != null) {
                pa.setLevel(mZoneLevelValue);
            }
        }

        if (mHolder != null) {
            PresetAssignment pa = mHolder.getPresetAssignment();
            // There is no check for a change here: every level update with a held assignment sends
            // a copy, even when the level equals the stored one.
            if (pa != null) {
                // The held assignment is copied, not changed; the copy takes mDelay and the
                // control's level, and its fade is whatever the PresetAssignment constructor sets.
                PresetAssignment presetAssignment = new PresetAssignment
                        (pa.getParent(), pa.getName());
                presetAssignment.setDelay(mDelay);
                presetAssignment.setTargetIntegrationId(pa.getTargetIntegrationId());
                presetAssignment.setNumber(pa.getNumber());
                presetAssignment.setLevel(mZoneLevelValue);
                mZoneControlStrategy.zoneChanged(presetAssignment);
            }
        }
    }

    @Override
    public void configureUIForZone(Zone z) {

        if (!mShowTitles) {
            // Labels are hidden before the base configures the zone, so setShowTitles must be
            // called earlier to matter.
            super.zoneLabel.setVisibility(View.GONE);
            super.roomLabel.setVisibility(View.GONE);
        }

        mZoneControlStrategy = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore
                .DradalorStrategy.TWEAKING_CONTROL);
        super.configureUIForZone(z);
    }

    @Override
    public void setQuery(boolean query) {
        mQuery = query;
    }

    @Override
    public void setShowTitles(boolean show) {
        mShowTitles = show;
    }

    /**
     * Returns whether the tweaking commands should be sent or not. The determination will be, if
     * live edit is enabled.
     *
     * @return true if live editing mode is enabled
     */
    @Override
    public boolean shouldSendProcCommands() {
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }

    @Override
    protected boolean shouldShowZoneLevelText() {
        // Always shows the level text, whatever the base would decide.
        return true;
    }
}
