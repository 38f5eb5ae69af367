/*
 * Tweaking control for a shade zone. setProgramming loads a shade assignment's level and delay.
 * Each later level change updates BuilderManager's currently edited assignment and sends a rebuilt
 * PresetAssignment to the tweaking strategy. Command sending follows BuilderManager's live-editing
 * flag. configureUIForZone fetches the tweaking strategy and must run before level changes once a
 * holder is set; setShowTitles must be called before it to hide the labels.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingShadeZoneControlHelper extends ShadeZoneControlHelper implements TweakingZoneControlHelper {

	private TweakingStrategy mTweakingStrategy;
	private ZonePresetAssignmentHolder mHolder;
	/**
	 * Delay sent with each rebuilt assignment; it starts at this default and is replaced when
	 * setProgramming loads a shade assignment.
	 */
	private String mDelay = "00:00:00.00";
	private boolean mShowTitles = true;
	
	public TweakingShadeZoneControlHelper(Zone mZone) {
		super(mZone);
	}

	
	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		// Stored before the type checks, so even a non-shade holder is used when reporting later
		// changes.
		mHolder = holder;
		final DradalorDomainObject ldo = holder.getDradalorDO();
		
		if(ldo.getObjectType() == DradalorObjectType.Zone) {
			final Zone zone = (Zone)ldo;
			//this should only be for Shades
			if( zone.getUIType() == DradalorConstant.UiTypes.SHADE) {
				final PresetAssignment pa = holder.getPresetAssignment();
				if(pa != null) {
					// Superclass call, so the loaded level refreshes the control without being
					// reported back as a tweak.
					super.updateZoneLevel(pa.getLevel());
					updateDelay(pa.getDelay());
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
		// Runs after super.init so the tweaking setting replaces whatever query flag the base init
		// chose.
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
	
	private void zoneChangedUpdate() {
		// Only the exact Zone object under edit in BuilderManager gets its level overwritten.
		if(BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
			PresetAssignment presetAssignment =  BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
			if(presetAssignment != null) {
				presetAssignment.setLevel(mZoneLevelValue);
			}
		}
		
		
		if(mHolder != null) {
			final PresetAssignment pa = mHolder.getPresetAssignment();
			if(pa != null) {
				// A new assignment is sent instead of changing the holder's own; it copies parent,
				// name, target id and number and adds the current delay.
				final PresetAssignment presetAssignment = new PresetAssignment(pa.getParent(), pa.getName());
				
				presetAssignment.setDelay(mDelay);
			

				presetAssignment.setTargetIntegrationId(pa.getTargetIntegrationId());
				// Only set a level when a level slider exists.
				if (mZoneLevelSlider != null)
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
