/*
 * Drives a venetian or horizontal-sheer zone control while a preset is being tweaked:
 * setProgramming loads a stored preset's level, tilt and delay into the control. Each later level
 * or tilt change through this class's overrides goes to two places. It updates the scene builder's
 * live-edit preset when this zone is the one being edited. When a holder with a preset is set, it
 * also goes to the tweaking strategy as a new preset copy. configureUIForZone fetches that
 * strategy, so it must run before such changes.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingVenetianZoneControlHelper extends VenetianZoneControlHelper implements TweakingZoneControlHelper {
    /**
     * Preset being tweaked; while it is null, zoneChangedUpdate sends nothing to the tweaking
     * strategy.
     */
    private ZonePresetAssignmentHolder mHolder;
    /**
     * Fetched from StrategyStore in configureUIForZone and used only by zoneChangedUpdate.
     */
    private TweakingStrategy mTweakingStrategy;
    /**
     * Delay put into every preset copy sent to the strategy; setProgramming replaces it with the
     * loaded preset's delay.
     */
    private String mDelay = "00:00:00.00";
    /**
     * Read only in configureUIForZone, so setShowTitles must be called before that for the labels
     * to be hidden.
     */
    private boolean mShowTitles = true;


    TweakingVenetianZoneControlHelper(Zone zone, VenetianZoneControlStrategy<VenetianZoneControlHelper> zoneControlStrategy) {
        super(zone,zoneControlStrategy);
    }

    public TweakingVenetianZoneControlHelper(Zone zone) {
        super(zone);
    }

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {
        mHolder = holder;
        final DradalorDomainObject dradalorDO = holder.getDradalorDO();
        if (dradalorDO.getObjectType() == DradalorObjectType.Zone){
            final Zone zone = (Zone)dradalorDO;
            // Only these two UI types take lift and tilt here; for any other object only the
            // holder is stored.
            if (zone.getUIType() == DradalorConstant.UiTypes.VENETIAN || zone.getUIType() == DradalorConstant.UiTypes.HORIZONTAL_SHEER) {
                final PresetAssignment  presetAssignment = holder.getPresetAssignment();
                if (presetAssignment != null) {
                    // Calling the super versions bypasses this class's overrides, which add
                    // zoneChangedUpdate, so loading the preset does not report it straight back as
                    // a change.
                    super.updateZoneLevel(presetAssignment.getLevel());
                    super.updateVenetianTilt(presetAssignment.getTilt());
                    updateDelay(presetAssignment.getDelay());
                }
            }
        }
    }

    @Override
    protected void postZoneLevelTextUpdate(int messageResID)
    {
        // Don't display locked if in Tweaking mode
        if (messageResID != R.string.locked)
        {
            super.postZoneLevelTextUpdate(messageResID);
        }
    }

    @Override
    public void init(View parentView) {
        super.init(parentView);
        // Runs after super.init so the tweaking-mode query setting replaces whatever the base init
        // chose; setQuery can still change it later.
        mQuery = CompatibilityManager.queryWhenTweaking();
    }

    @Override
    public void configureUIForZone(Zone zone) {
        if (!mShowTitles){
            // Labels are only hidden here; nothing in this class makes them visible again.
            zoneLabel.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
        }
        mTweakingStrategy =
                (TweakingStrategy)StrategyStore.getStrategy(
                        StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
        super.configureUIForZone(zone);
    }


    private void updateDelay(final String delay) {
        mDelay = delay;
    }

    @Override
    public void updateVenetianTilt(int value) {
        super.updateVenetianTilt(value);
        zoneChangedUpdate();
    }

    @Override
    protected boolean shouldShowZoneLevelText() {
        return true;
    }

    @Override
    public void updateZoneLevel(int value) {
        super.updateZoneLevel(value);
        zoneChangedUpdate();
    }

    /**
     * Both paths read mVenetianLift and mVenetianTilt as they are now, so this runs after the
     * super update has changed them.
     */
    private void zoneChangedUpdate(){
        // if scene builder is currently in live edit mode update the
        // currently editing preset assignment with the current value of the zone
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone){
            final PresetAssignment presetAssignment =
                    BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (presetAssignment != null){
                presetAssignment.setLevel(mVenetianLift);
                // A tilt of -1 is not written, so the live-edit preset keeps the tilt it already
                // had.
                if (mVenetianTilt != -1)
                {
                    presetAssignment.setTilt(mVenetianTilt);
                }
            }
        }
        if (mHolder != null){
            final PresetAssignment originalPA = mHolder.getPresetAssignment();
            if (originalPA != null){
                // A new assignment is built rather than changing the holder's original, so the
                // stored preset stays as loaded; unlike the live-edit path, tilt is copied even
                // when it is -1.
                final PresetAssignment presetAssignment = new
                    PresetAssignment(
                            originalPA.getParent(),
                            originalPA.getName());
                presetAssignment.setDelay(mDelay);
                presetAssignment.setTargetIntegrationId(originalPA.getTargetIntegrationId());
                presetAssignment.setLevel(mVenetianLift);
                presetAssignment.setTilt(mVenetianTilt);
                presetAssignment.setNumber(originalPA.getNumber());
                mTweakingStrategy.zoneChanged(presetAssignment);
            }
        }
    }

    @Override
    public void setQuery(boolean shouldQuery) {
        mQuery = shouldQuery;
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }

    @Override
    public boolean shouldSendProcCommands(){
        // Commands are sent only while the scene builder has live editing turned on.
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }
}
