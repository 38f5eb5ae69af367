/*
 * Adapts the dimmed zone control for editing a preset assignment. setProgramming loads level, fade
 * and delay from a holder. Each later level change is written to the assignment BuilderManager is
 * editing. When it differs from the held assignment, it is also sent to the tweaking strategy as a
 * new PresetAssignment. configureUIForZone fetches the strategy, so it must run before level
 * changes once a holder is set, and setShowTitles only takes effect if called before it.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingDimmedZoneControlHelper extends DimmedZoneControlHelper implements
        TweakingZoneControlHelper {

    /**
     * Fetched from StrategyStore in configureUIForZone; zoneChangedUpdate dereferences it whenever
     * it has a changed assignment to send.
     */
    private TweakingStrategy mTweakingStrategy;
    /**
     * Fade and delay are timestamp strings such as "00:00:00.00". They change only through
     * setProgramming and are compared by string equality, so a different textual form of the same
     * time counts as a change.
     */
    private String mFade = "00:00:00.00";
    private String mDelay = "00:00:00.00";
    private boolean mShowTitles = true;
    /**
     * Set by setProgramming; while it is null, level changes only update BuilderManager's
     * assignment and nothing is sent to the strategy.
     */
    private ZonePresetAssignmentHolder mHolder;

    public TweakingDimmedZoneControlHelper(Zone z) {
        super(z);
    }

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {

        mHolder = holder;
        DradalorDomainObject dradalorDO = holder.getDradalorDO();

        if (dradalorDO.getObjectType() == DradalorObjectType.Zone) {
            // Only dimmed zones load values; for a non-zone object or another UI type the holder
            // is still stored but level, fade and delay keep their old values.
            if (((Zone) dradalorDO).getUIType() == DradalorConstant.UiTypes.DIMMED) {
                PresetAssignment pa = holder.getPresetAssignment();
                if (pa != null) {
                    // Calls the super method rather than this class's override, so loading a
                    // stored level does not run zoneChangedUpdate and send it straight back to the
                    // strategy.
                    super.updateZoneLevel(pa.getLevel());
                    updateFade(pa.getFade());
                    updateDelay(pa.getDelay());
                }
            }
        }
    }

    @Override
    public void updateZoneLevel(int zoneLevel) {
        super.updateZoneLevel(zoneLevel);
        // Every level change, from the user or from code, passes through here so the edited
        // assignment follows the control.
        zoneChangedUpdate();
    }

    private void updateFade(String fade) {
        mFade = fade;
    }

    private void updateDelay(String delay) {
        mDelay = delay;
    }

    @Override
    public void init(View v) {
        super.init(v);
        // Replaces the query flag set by the base init with the compatibility setting for
        // tweaking; setQuery can change it again afterwards.
        mQuery = CompatibilityManager.queryWhenTweaking();
        isTweaking = true;
    }

    @Override
    public void configureUIForZone(Zone z) {

        //If the user does not want to show title, hide the labels before passing on the
        //configureUIForZone to the super class.
        if (!mShowTitles) {
            zoneLabel.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
        }

        // The cast assumes the store returns a TweakingStrategy for TWEAKING_CONTROL; any other
        // type throws ClassCastException here.
        mTweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(
                StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
        super.configureUIForZone(z);
    }

    @Override
    protected void postZoneLevelTextUpdate(int resId) {
        // Drops the locked text so it never replaces the level readout while editing; every other
        // resource id goes to the base.
        if (resId != R.string.locked) {
            super.postZoneLevelTextUpdate(resId);
        }
    }

    private void zoneChangedUpdate() {

        // Reference comparison: only this exact Zone instance, not an equal copy, causes
        // BuilderManager's assignment to be changed in place.
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
            PresetAssignment pa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (pa != null) {
                pa.setLevel(mZoneLevelValue);
            }
        }

        if (mHolder != null) {
            PresetAssignment presetAssignment = mHolder.getPresetAssignment();
            // Example: the held assignment has level 50 and fade and delay match, and the control
            // moves to 75; the level differs, so a new assignment with level 75 is sent, while a
            // move that leaves 50 sends nothing.
            if (presetAssignment != null) {

                // Only tweak if something has changed
                if (presetAssignment.getLevel() != mZoneLevelValue ||
                        !presetAssignment.getFade().equals(mFade) ||
                        !presetAssignment.getDelay().equals(mDelay)) {

                    // Builds a new object instead of editing the held one, so the holder's
                    // assignment keeps its stored values; parent, name, target id and number are
                    // copied across unchanged.
                    PresetAssignment newPA = new PresetAssignment(
                            presetAssignment.getParent(),
                            presetAssignment.getName()
                    );
                    newPA.setDelay(mDelay);
                    newPA.setFade(mFade);
                    newPA.setTargetIntegrationId(presetAssignment.getTargetIntegrationId());
                    newPA.setLevel(mZoneLevelValue);
                    newPA.setNumber(presetAssignment.getNumber());

                    mTweakingStrategy.zoneChanged(newPA);
                }
            }
        }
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
