/*
 * Tweaking control for switched, misc switched and switched fan zones. setProgramming loads the
 * assignment's level and delay. Level changes then update BuilderManager's currently edited
 * assignment and, when a delay-or-level check passes, send a rebuilt PresetAssignment to the
 * tweaking strategy. It also sets the inherited isTweaking flag during init. configureUIForZone
 * fetches the strategy and must precede reported level changes, and live editing decides whether
 * commands are sent.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingSwitchedZoneControlHelper extends SwitchedZoneControlHelper implements TweakingZoneControlHelper {
	
	private TweakingStrategy mTweakingStrategy;
	private ZonePresetAssignmentHolder mHolder;
	/**
	 * Delay copied into rebuilt assignments; it changes only when setProgramming loads a matching
	 * switched assignment.
	 */
	private String mDelay = "00:00:00.00";
	private boolean mShowTitles = true;

	public TweakingSwitchedZoneControlHelper(Zone zone) {
		super(zone);
	}
	
	/**
	 * Update UI to show the level for zone, based on data from preset assignment
	 */
	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		mHolder = holder;
		
		final DradalorDomainObject ldo = holder.getDradalorDO();
		
		if(ldo.getObjectType() == DradalorObjectType.Zone) {
			final Zone zone = (Zone)ldo;
			//this should only be for switched zones
			if(zone.getUIType() == DradalorConstant.UiTypes.SWITCHED ||
					zone.getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED ||
					zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
				
				final PresetAssignment assignment = holder.getPresetAssignment();
				if(assignment != null) {
					// Superclass call: the loaded level updates the control without going through
					// zoneChangedUpdate.
					super.updateZoneLevel(assignment.getLevel());
					updateDelay(assignment.getDelay());
				}
			}
		}

	}

	@Override
	protected void postZoneLevelTextUpdate(int statusRes) {
		// The locked message is not shown while tweaking.
		if (statusRes != R.string.locked) {
			super.postZoneLevelTextUpdate(statusRes);
		}
	}
	
	@Override
	public void init(View view) {
		super.init(view);
		mQuery = CompatibilityManager.queryWhenTweaking();
		// Marks the inherited helper as tweaking once base initialisation has finished.
		isTweaking = true;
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
	private void updateDelay(String pDelay) {
		this.mDelay = pDelay;
	}
	
	@Override
	public void updateZoneLevel(int level) {
		super.updateZoneLevel(level);
		zoneChangedUpdate();
	}
	
	private void zoneChangedUpdate() {
		// Identity match against the Zone under edit; its assignment gets the new level.
		if(BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
			PresetAssignment presetAssignment =  BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
			if(presetAssignment != null) {
				presetAssignment.setLevel(mZoneLevelValue);
			}
		}
		
		if(mHolder != null) {
			final PresetAssignment pa = mHolder.getPresetAssignment();
			// Sends when the stored delay equals mDelay, or when the stored level differs from the
			// current one. Example: if the stored delay matches mDelay, any change is sent. If
			// mDelay is still at its default and the stored delay is 00:00:05.00, with a stored
			// level of 100, a change to 100 sends nothing but a change to 50 is sent.
			if(pa != null  && (pa.getDelay().equals(mDelay) || pa.getLevel().intValue() != mZoneLevelValue)) {
				final PresetAssignment presetAssignment = new PresetAssignment(pa.getParent(), pa.getName());
				presetAssignment.setDelay(mDelay);
				presetAssignment.setTargetIntegrationId(pa.getTargetIntegrationId());
				presetAssignment.setLevel(mZoneLevelValue);
				presetAssignment.setNumber(pa.getNumber());
				mTweakingStrategy.zoneChanged(presetAssignment);
			}	
		}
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
