/*
 * Controls a spectrum zone, one with level, vibrancy, color temperature and hue/saturation, by
 * wrapping a command callable in a TaskComposer and executing it for each request. Max and min are
 * goToLevel with 100 and 0. Incoming status arrives as a LeapZoneStatusModel inside a Message, and
 * handleZoneUpdate copies each present field onto the helper: level, a vibrancy flag, and color as
 * kelvin plus HSV. Saturation is scaled by 100 in both directions, so 0.75 is sent as 75 and 75 is
 * read back as 0.75.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.leaplib.leapmodel.zone.ColorTuningStatus;
import com.dradalor.leaplib.leapmodel.zone.HSVTuningLevel;
import com.dradalor.leaplib.leapmodel.zone.WhiteTuningLevel;
import com.dradalor.lutronconnect.common.zonehelper.SpectrumZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneGoToCCTCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneGoToLevelCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneGoToVibrancyLevelCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneHSVTuningCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneRaiseLowerCommandCallable;
import com.dradalor.lutronconnect.communication.telnetcommands.LeapZoneStatusReadCallable;
import com.dradalor.lutronconnect.model.HSVModel;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.taskframework.TaskComposer;

public class LeapSpectrumZoneControlStrategy implements SpectrumZoneControlStrategy {

    /**
     * Kelvin value passed to the helper when the status carries tuning data but no white tuning
     * level.
     */
    private static final int LIGHT_NOT_ON_CCT_VALUE = -2;

    @Override
    public void goToMax(SpectrumZoneControlHelper controlHelper) {
        goToLevel(controlHelper, 100);
    }

    @Override
    public void goToMin(SpectrumZoneControlHelper controlHelper) {
        goToLevel(controlHelper, 0);
    }

    @Override
    public void goToLevel(SpectrumZoneControlHelper controlHelper, int zoneLevel) {
        new TaskComposer(
                new LeapZoneGoToLevelCallable(controlHelper.getZone(), zoneLevel)).execute();
    }

    @Override
    public void raise(SpectrumZoneControlHelper controlHelper) {
        new TaskComposer(new LeapZoneRaiseLowerCommandCallable(controlHelper.getZone(),
                CommandTypeEnum.RaiseLevel)).execute();
    }

    @Override
    public void lower(SpectrumZoneControlHelper controlHelper) {
        new TaskComposer(new LeapZoneRaiseLowerCommandCallable(controlHelper.getZone(),
                CommandTypeEnum.LowerLevel)).execute();
    }

    @Override
    public void stop(SpectrumZoneControlHelper controlHelper) {
        new TaskComposer(new LeapZoneRaiseLowerCommandCallable(controlHelper.getZone(),
                CommandTypeEnum.StopLevel)).execute();
    }

    @Override
    public void handleZoneUpdate(SpectrumZoneControlHelper controlHelper, Message message) {
        // The message object must be a LeapZoneStatusModel; any other type fails this cast with
        // ClassCastException.
        LeapZoneStatusModel zoneStatus = (LeapZoneStatusModel) message.obj;

        if (zoneStatus.getLevel() != null) {
            float level = zoneStatus.getLevel();
            // Round up '0 < level < 1' to 1 so a lit zone is not shown as 0.
            if (level > 0 && level < 1) {
                level = 1;
            }
            // Math.round then gives the nearest whole level: 57.6 becomes 58, and 0.4 becomes 1
            // after the round-up above.
            controlHelper.updateZoneLevel(Math.round(level));
        }

        if (zoneStatus.getVibrancy() != null) {
            // Vibrancy is reduced to a flag that is true only at 100 or above, so 99 reports
            // false.
            controlHelper.updateZoneVibrancy(zoneStatus.getVibrancy() >= 100);
        }

        // Update tuningLevel
        ColorTuningStatus tuningStatus = zoneStatus.getColorTuningStatus();
        if (tuningStatus != null) {
            WhiteTuningLevel whiteTuneLevel = tuningStatus.getWhiteTuningLevel();
            // kelvinLevel stays null when a white tuning level is present without a kelvin value,
            // so updateZoneColor can receive null, the sentinel, or a real kelvin.
            Integer kelvinLevel = null;
            if (whiteTuneLevel == null) {
                kelvinLevel = LIGHT_NOT_ON_CCT_VALUE;
            } else if (tuningStatus.getWhiteTuningLevel().getKelvin() != null) {
                kelvinLevel = whiteTuneLevel.getKelvin();
            }

            HSVModel hsv = null;
            HSVTuningLevel hsvTuningLevel = tuningStatus.getHSVTuningLevel();
            if (hsvTuningLevel != null) {
                float hue = hsvTuningLevel.getHue();
                // Status saturation is on a 0 to 100 scale while HSVModel takes a fraction, so 40
                // becomes 0.4; hsv stays null when no HSV tuning level is present.
                float sat = hsvTuningLevel.getSaturation() / 100f;
                hsv = new HSVModel(hue, sat);
            }

            controlHelper.updateZoneColor(kelvinLevel, hsv);
        }
    }

    @Override
    public void zoneLevelQuery(SpectrumZoneControlHelper controlHelper) {
        new TaskComposer(new LeapZoneStatusReadCallable(controlHelper.getZone())).execute();
    }

    @Override
    public void goToVibrancyLevel(final Zone zone, final int vibrancy) {
        new TaskComposer(new LeapZoneGoToVibrancyLevelCallable(zone, vibrancy)).execute();
    }

    @Override
    public void goToCCT(final Zone zone, final int cct) {
        new TaskComposer(new LeapZoneGoToCCTCallable(zone, cct)).execute();
    }

    @Override
    public void goToHSV(final SpectrumZoneControlHelper helper, final float[] hsv) {

        float hue = hsv[0];
        // The picker's saturation fraction is scaled back to 0 to 100 for the command, so 0.4
        // becomes 40.
        float sat = hsv[1] * 100;

        // A zone at its lower level bound is sent to full level along with the color.
        int level = helper.getZoneLevel();
        if (ZoneControlLevelHelper.isLevelAtLowerBound(level)) {
            // Otherwise the helper's present level is sent unchanged with the color.
            level = 100;
        }
        new TaskComposer(new LeapZoneHSVTuningCallable(helper.getZone(), hue, sat, level)).execute();
    }
}
