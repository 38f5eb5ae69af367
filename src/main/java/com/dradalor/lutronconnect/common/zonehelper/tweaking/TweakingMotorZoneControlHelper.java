/*
 * Tweaking control for a motor zone that loads a preset assignment's level and delay into the
 * inherited motor control. On every later level change, it writes the level into the assignment
 * BuilderManager is currently editing and sends a new PresetAssignment to the tweaking strategy.
 * Whether commands are sent follows BuilderManager's live-editing flag. The strategy is fetched in
 * configureUIForZone, so that call must come before any level change once a holder is set, and
 * setShowTitles must come before it to take effect.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingMotorZoneControlHelper extends MotorZoneControlHelper implements TweakingZoneControlHelper {

	private TweakingStrategy mTweakingStrategy;
	private ZonePresetAssignmentHolder mHolder;
	/**
	 * Delay copied into every outgoing assignment; setProgramming replaces it with the holder's
	 * delay.
	 */
	private String mDelay = "00:00:00.00";
	private boolean mShowTitles = true;
	
	public TweakingMotorZoneControlHelper(Zone mZone) {
		super(mZone);
	}

	/**
	 * Update UI to show the level for zone, based on data from preset assignment
	 */
	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		// Kept even when the object is not a motor zone, so later level changes still report
		// against this holder.
		mHolder = holder;
		
		final DradalorDomainObject ldo = holder.getDradalorDO();
		
		if(ldo.getObjectType() == DradalorObjectType.Zone) {
			final Zone zone = (Zone)ldo;
			//this should only be for motor zones
			if( zone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
				final PresetAssignment assignment = holder.getPresetAssignment();
				// Calls the superclass directly, so loading the stored level updates the display
				// without running zoneChangedUpdate and echoing it back as a change.
				super.updateZoneLevel(assignment.getLevel());
				updateDelay(assignment.getDelay());
			}
		}

	}
	
	@Override
	public void init(View view) {
		super.init(view);
		// Replaces the query flag left by super.init with the compatibility setting for tweaking.
		mQuery = CompatibilityManager.queryWhenTweaking();
	}

	@Override
	public void configureUIForZone(Zone z) {
		if(!mShowTitles) {
			zoneLabel.setVisibility(View.GONE);
			roomLabel.setVisibility(View.GONE);
		}
		
		mTweakingStrategy = (TweakingStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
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
		// Identity comparison: only the exact Zone object BuilderManager is editing receives the
		// new level.
		if(BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
			PresetAssignment presetAssignment =  BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
			if(presetAssignment != null) {
				presetAssignment.setLevel(mZoneLevelValue);
			}
		}
		
		
		if(mHolder != null) {
			final PresetAssignment pa = mHolder.getPresetAssignment();
			if(pa != null) {
				// Builds a fresh assignment rather than altering the holder's own. It copies
				// parent, name, target integration id and number from the stored assignment, and
				// adds the current delay and level.
				final PresetAssignment presetAssignment = new PresetAssignment(pa.getParent(), pa.getName());
				
				presetAssignment.setDelay(mDelay);
				presetAssignment.setTargetIntegrationId(pa.getTargetIntegrationId());
				presetAssignment.setLevel(mZoneLevelValue);
				presetAssignment.setNumber(pa.getNumber());
				
				mTweakingStrategy.zoneChanged(presetAssignment);
			}
		}
	}
	
	private void updateDelay(String pDelay) {
		this.mDelay = pDelay;
	}


	@Override
	public void setQuery(boolean query) {
		mQuery = query;
	}
	
	@Override
	public void setShowTitles(boolean showTitles) {
		this.mShowTitles = showTitles;
	}
	
	@Override
	public boolean shouldSendProcCommands() {
		// Command sending follows BuilderManager's live-editing flag.
		return BuilderManager.getInstance().isLiveEditingEnabled();
	}

	@Override
	protected boolean shouldShowZoneLevelText() {
		return true;
	}
	
}
