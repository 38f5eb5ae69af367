/*
 * Tweaking control for a shade group, where the control's level value holds a preset number rather
 * than a position. setProgramming loads the assignment's number. Each later change writes that
 * number into BuilderManager's currently edited assignment and sends a new PresetAssignment to the
 * tweaking strategy. Scene selection goes through the zone control strategy. The tweaking strategy
 * is fetched in configureUIForZone, which must precede level changes once a holder is set.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingShadeGroupPresetControlHelper extends ShadeGroupPresetControlHelper implements TweakingZoneControlHelper {

	private TweakingStrategy mTweakingStrat;
	private ZonePresetAssignmentHolder mHolder;
	
	private boolean mShowTitles = true;
	
	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		mHolder = holder;
		final DradalorDomainObject ldo = holder.getDradalorDO();
		
		if(ldo.getObjectType() == DradalorObjectType.ShadeGroup) {
			final PresetAssignment pa = holder.getPresetAssignment();
			if (pa != null) {
				// Loads the assignment's number, not its level, and goes through the superclass so
				// that loading does not trigger zoneChangedUpdate.
				super.updateZoneLevel(pa.getNumber());
			}
		}
	}
	
	@Override
	public void init(View view) {
		super.init(view);
		// Overrides the query flag from super.init with the tweaking setting.
		mQuery = CompatibilityManager.queryWhenTweaking();
	}
	
	@Override
	public void configureUIForZone(Zone z) {
		if(!mShowTitles) {
			zoneLabel.setVisibility(View.GONE);
			roomLabel.setVisibility(View.GONE);
		}

		mTweakingStrat = (TweakingStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
		super.configureUIForZone(z);
	}

	///////////////////////////
	//ADJUSTING LEVEL
	///////////////////////////
	@Override
	public void updateZoneLevel(int level) {
		super.updateZoneLevel(level);
		zoneChangedUpdate();
	}
	
	@Override
	protected void postZoneLevelTextUpdate(int statusRes) {
		// The locked message is not shown while tweaking.
		if (statusRes != R.string.locked) {
			super.postZoneLevelTextUpdate(statusRes);
		}
	}
	
	private void zoneChangedUpdate() {
		// Matches by identity against the group object; the edited assignment gets its number
		// replaced, not a level.
		if(BuilderManager.getInstance().getCurrentlyEditingZone() == mShadeGroup) {
			PresetAssignment presetAssignment =  BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
			if(presetAssignment != null) {
				presetAssignment.setNumber(mZoneLevelValue);
			}
		}
		
		if(mHolder != null) {
			final PresetAssignment pa = mHolder.getPresetAssignment();
			if(pa != null  ) {
				// The outgoing copy carries only parent, name, target integration id and the
				// current number; no delay or level is set.
				final PresetAssignment presetAssignment = new PresetAssignment(pa.getParent(), pa.getName());
				
			
				presetAssignment.setTargetIntegrationId(pa.getTargetIntegrationId());
				presetAssignment.setNumber(mZoneLevelValue);
				
				mTweakingStrat.zoneChanged(presetAssignment);
				
			}
		}
	}
	
	
	
	@Override
	public void setQuery(boolean query) {
		mQuery = query;
	}

	public int getCurrentSceneNumber() {
		// Returns the level value, which in this class holds the scene number last applied.
		return mZoneLevelValue;
	}

	public void goToScene(int sceneNumber) {
		// Delegates scene selection to the zone control strategy, passing this helper.
		mZoneControlStrat.goToScene(this, sceneNumber);
	}

	@Override
	public void setShowTitles(boolean showTitles) {
		this.mShowTitles = showTitles;
	}

	@Override
	public boolean shouldSendProcCommands() {
		return BuilderManager.getInstance().isLiveEditingEnabled();
	}

	@Override
	protected boolean shouldShowZoneLevelText() {
		return true;
	}
}
