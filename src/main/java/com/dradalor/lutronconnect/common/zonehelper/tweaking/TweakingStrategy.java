/*
 * Contract for the tweaking controller that the zone helpers fetch from StrategyStore. It starts
 * and stops tweaking for a button or time clock event, receives each changed PresetAssignment
 * through zoneChanged, and saves or resets the result.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.app.Activity;
import android.content.Context;

import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.TimeClockEvent;

public interface TweakingStrategy {
	void save(Context context);
	void reset();
	void startTweaking(Button button);
	void startTweaking(TimeClockEvent event);
	void stopTweaking();
	void configureDelegate(Activity activity);
	void zoneChanged(PresetAssignment presetAssignment);
	public Button getButtonForTweaking();
	
	public static interface LevelEditingCompleteListener {
		void onExecutionCompleted(boolean success);
	}
}
