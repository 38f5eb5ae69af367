/*
 * Builds request objects for reading zones and their status, sending commands to a zone or an
 * area, and changing a zone's category. Most command builders create a LeapCommandModel, set one
 * command type and its matching parameter object, then pass the model to the inherited
 * getBaseCreateRequest. They pass the href with "/commandprocessor" appended and the body key
 * "Command". The four public spectrum-tuning builders each fill a different part of one parameter
 * model and hand it to a shared private helper. Reads go through getBaseReadRequest, while the
 * category update builds its communique type, header and JSON body by hand.
 */
package com.dradalor.leaplib.requestcreator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.leapenum.CommuniqueTypeEnum;
import com.dradalor.leaplib.leapenum.SwitchedZoneLevel;
import com.dradalor.leaplib.leapmodel.LeapCommandModel;
import com.dradalor.leaplib.leapmodel.LeapFanSpeedParameterModel;
import com.dradalor.leaplib.leapmodel.LeapHeaderModel;
import com.dradalor.leaplib.leapmodel.LeapLevelAndTiltParameterModel;
import com.dradalor.leaplib.leapmodel.LeapLevelParameterModel;
import com.dradalor.leaplib.leapmodel.LeapMixedLevelParameterModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapSwitchedLevelParameterModel;
import com.dradalor.leaplib.leapmodel.zone.ColorTuningStatus;
import com.dradalor.leaplib.leapmodel.zone.HSVTuningLevel;
import com.dradalor.leaplib.leapmodel.zone.LeapSpectrumTuningLevelParameterModel;
import com.dradalor.leaplib.leapmodel.zone.WhiteTuningLevel;

import java.io.IOException;

public class ZoneRequestCreator extends BaseRequestCreator {

    /**
     * Uses the fixed "/zone" collection path rather than one zone's href.
     */
    public static LeapRequestResponseModel getBulkZoneRequest() {
        return getBaseReadRequest("/zone");
    }

    /**
     * The fan speed string is passed through unchanged, with no check against a set of allowed
     * speeds.
     */
    public static LeapRequestResponseModel getGoToFanSpeedRequest(String zoneHref, String fanSpeed) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToFanSpeed);
        LeapFanSpeedParameterModel leapFanSpeedParameterModel = new LeapFanSpeedParameterModel();
        leapFanSpeedParameterModel.setFanSpeed(fanSpeed);
        leapCommandModel.setFanSpeedParameter(leapFanSpeedParameterModel);
        // The target is the zone href with "/commandprocessor" appended, so "/zone/5" becomes
        // "/zone/5/commandprocessor". A null zoneHref would become "null/commandprocessor" through
        // string concatenation.
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     * The level goes into the dimmed-level parameter as given; this method does no range check.
     */
    public static LeapRequestResponseModel getGoToDimmedLevelRequest(String zoneHref, int level) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToDimmedLevel);
        LeapLevelParameterModel leapLevelParameterModel = new LeapLevelParameterModel();
        leapLevelParameterModel.setLevel(level);
        leapCommandModel.setDimmedLevelParameter(leapLevelParameterModel);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    public static LeapRequestResponseModel getGoToSwitchedLevelRequest(String zoneHref, int level) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToSwitchedLevel);
        LeapSwitchedLevelParameterModel leapSwitchedLevelParameterModel = new LeapSwitchedLevelParameterModel();
        // Any integer is reduced to two states: only 0 maps to Off, and every other value maps to
        // On, including 50 or -1. The enum constant's name() string is what gets stored.
        SwitchedZoneLevel switchedLevel = level == 0 ? SwitchedZoneLevel.Off : SwitchedZoneLevel.On;
        leapSwitchedLevelParameterModel.setSwitchedLevel(switchedLevel.name());
        leapCommandModel.setSwitchedLevelParameter(leapSwitchedLevelParameterModel);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     * Uses the same level model as the dimmed command, but it is attached through the shade
     * setter, so it lands under the shade parameter instead.
     */
    public static LeapRequestResponseModel getGoToShadeLevelRequest(String zoneHref, int level) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToShadeLevel);
        LeapLevelParameterModel leapLevelParameterModel = new LeapLevelParameterModel();
        leapLevelParameterModel.setLevel(level);
        leapCommandModel.setShadeLevelParameter(leapLevelParameterModel);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     * Differs from the when-closed variant below only in command type, parameter setter and its
     * boxed Integer arguments.
     */
    public static LeapRequestResponseModel getGoToShadeLevelWithTiltRequest(String zoneHref, Integer level, Integer tilt) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToShadeLevelWithTilt);
        LeapLevelAndTiltParameterModel leapLevelAndTiltParameterModel = new LeapLevelAndTiltParameterModel();
        leapLevelAndTiltParameterModel.setLevel(level);
        leapLevelAndTiltParameterModel.setTilt(tilt);
        leapCommandModel.setShadeWithTiltLevelParameter(leapLevelAndTiltParameterModel);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     * Builds the same level-and-tilt model as the plain with-tilt command but stores it under the
     * when-closed parameter with its own command type.
     */
    public static LeapRequestResponseModel getGoToShadeLevelWithTiltWhenClosedRequest(String zoneHref, int level, int tilt) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToShadeLevelWithTiltWhenClosed);
        LeapLevelAndTiltParameterModel leapLevelAndTiltParameterModel = new LeapLevelAndTiltParameterModel();
        leapLevelAndTiltParameterModel.setLevel(level);
        leapLevelAndTiltParameterModel.setTilt(tilt);
        leapCommandModel.setShadeWithTiltWhenClosedLevelParameter(leapLevelAndTiltParameterModel);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     * @param zoneHref Zone href to run the command with
     * @param level This sets the Zone "Level"
     * @return Leap request to change Zone Level
     */
    public static LeapRequestResponseModel getGoToSpectrumTuningLevelRequest(String zoneHref, int level) throws IOException {
        // Only the level is set on a fresh model; vibrancy and colour tuning are left as the
        // model's constructor leaves them.
        LeapSpectrumTuningLevelParameterModel leapSpectrumTuningLevelParameterModel = new LeapSpectrumTuningLevelParameterModel();
        leapSpectrumTuningLevelParameterModel.setLevel(level);
        return getGoToSpectrumTuningRequest(zoneHref, leapSpectrumTuningLevelParameterModel);
    }

    /**
     * @param zoneHref Zone href to run the command with
     * @param vibrancyLevel This sets the Vibrancy level
     * @return Leap request to change Zone Vibrancy value
     */
    public static LeapRequestResponseModel getGoToSpectrumTuningVibrancyLevelRequest(String zoneHref, int vibrancyLevel) throws IOException {
        LeapSpectrumTuningLevelParameterModel leapSpectrumTuningLevelParameterModel = new LeapSpectrumTuningLevelParameterModel();
        // Only vibrancy is set here, so level and colour tuning are left as a fresh model holds
        // them.
        leapSpectrumTuningLevelParameterModel.setVibrancy(vibrancyLevel);
        return getGoToSpectrumTuningRequest(zoneHref, leapSpectrumTuningLevelParameterModel);
    }

    /**
     * @param zoneHref Zone href to run the command with
     * @param colorTempInK CCT value in Kelvin
     * @return Leap request to change Zone color temperature
     */
    public static LeapRequestResponseModel getGoToSpectrumTuningCCTRequest(String zoneHref, int colorTempInK) throws IOException {
        LeapSpectrumTuningLevelParameterModel leapSpectrumTuningLevelParameterModel = new LeapSpectrumTuningLevelParameterModel();
        // The Kelvin value is nested three levels deep: in a WhiteTuningLevel, inside a
        // ColorTuningStatus, inside the parameter model. Unlike the HSV builder, no level is set
        // alongside it.
        ColorTuningStatus colorTuningStatus = new ColorTuningStatus();
        WhiteTuningLevel whiteTuningLevel = new WhiteTuningLevel();
        whiteTuningLevel.setKelvin(colorTempInK);
        colorTuningStatus.setWhiteTuningLevel(whiteTuningLevel);
        leapSpectrumTuningLevelParameterModel.setColorTuningStatus(colorTuningStatus);
        return getGoToSpectrumTuningRequest(zoneHref, leapSpectrumTuningLevelParameterModel);
    }

    /**
     * @param zoneHref Zone href to run the command with
     * @param hue Hue target
     * @param saturation Saturation target
     * @param zoneLevel Dimming/Intensity level of the zone
     * @return Leap request to change Zone Hue and Saturation
     */
    public static LeapRequestResponseModel getGoToSpectrumHSVTuningRequest(final String zoneHref, final float hue, final float saturation, final int zoneLevel) throws IOException {
        LeapSpectrumTuningLevelParameterModel leapSpectrumTuningLevelParameterModel = new LeapSpectrumTuningLevelParameterModel();
        // The HSV builder also sets the level, so one request carries both intensity and colour.
        leapSpectrumTuningLevelParameterModel.setLevel(zoneLevel);
        ColorTuningStatus colorTuningStatus = new ColorTuningStatus();
        HSVTuningLevel hsvTuningLevel = new HSVTuningLevel();
        hsvTuningLevel.setHue(hue);
        hsvTuningLevel.setSaturation(saturation);
        colorTuningStatus.setHSVTuningLevel(hsvTuningLevel);
        leapSpectrumTuningLevelParameterModel.setColorTuningStatus(colorTuningStatus);
        return getGoToSpectrumTuningRequest(zoneHref, leapSpectrumTuningLevelParameterModel);
    }

    /**
     * Builds the spectrum tuning command request and stuffs the leapSpectrumTuningLevelParameterModel into it.
     * @param zoneHref Zone href to run the command with
     * @param leapSpectrumTuningLevelParameterModel LEAP Model object as the inner Body of the command
     * @return Leap request to go to the spectrum tuning level
     */
    private static LeapRequestResponseModel getGoToSpectrumTuningRequest(String zoneHref, LeapSpectrumTuningLevelParameterModel leapSpectrumTuningLevelParameterModel) throws IOException {
        // Every spectrum builder gets the same command type, GoToSpectrumTuningLevel, whichever
        // field of the parameter model the caller filled in.
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToSpectrumTuningLevel);
        leapCommandModel.setSpectrumTuningLevelParameter(leapSpectrumTuningLevelParameterModel);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     *
     * @param areaHref         Area href
     * @param dimmedLevel      Dimmed level
     * @param switchedLevel    Switched level
     * @param spectrumTuningLevel       Spectrum level
     * @return Leap request to go to mixed level
     */
    public static LeapRequestResponseModel getGoToMixedLevelRequest(String areaHref, Integer dimmedLevel, SwitchedZoneLevel switchedLevel, Integer spectrumTuningLevel) throws IOException {
        // Each of the three parts is added only when supplied, so a null argument leaves that
        // sub-parameter out. If all three are null, an empty mixed-level model is still attached.
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(CommandTypeEnum.GoToMixedLevel);
        LeapMixedLevelParameterModel leapMixedLevelParameterModel = new LeapMixedLevelParameterModel();
        if (dimmedLevel != null) {
            LeapLevelParameterModel leapLevelParameterModel = new LeapLevelParameterModel();
            leapLevelParameterModel.setLevel(dimmedLevel);
            leapMixedLevelParameterModel.setDimmedLevelParameter(leapLevelParameterModel);
        }
        // Unaffected is treated like null and leaves the switched part out. Any other constant's
        // name() is stored directly, unlike the single-zone switched command, which derives On or
        // Off from an int.
        if (switchedLevel != null && switchedLevel != SwitchedZoneLevel.Unaffected) {
            LeapSwitchedLevelParameterModel leapSwitchedLevelParameterModel = new LeapSwitchedLevelParameterModel();
            leapSwitchedLevelParameterModel.setSwitchedLevel(switchedLevel.name());
            leapMixedLevelParameterModel.setSwitchedLevelParameter(leapSwitchedLevelParameterModel);
        }
        if (spectrumTuningLevel != null) {
            // The spectrum part uses the plain level model, not the spectrum-tuning model used by
            // the spectrum commands above.
            LeapLevelParameterModel leapLevelParameterModel = new LeapLevelParameterModel();
            leapLevelParameterModel.setLevel(spectrumTuningLevel);
            leapMixedLevelParameterModel.setSpectrumTuningLevelParameter(leapLevelParameterModel);
        }
        leapCommandModel.setMixedLevelParameters(leapMixedLevelParameterModel);
        // The target is the area href rather than a zone href, with the same "/commandprocessor"
        // suffix.
        return ZoneRequestCreator.getBaseCreateRequest(areaHref + "/commandprocessor", "Command", leapCommandModel);
    }

    public static LeapRequestResponseModel getLevelRequest(String zoneHref) {
        // A null href reads every zone's status through "/zone/status", the same path
        // ZoneStatusRequestCreator uses. Otherwise "/zone/5" becomes "/zone/5/status".
        if (zoneHref == null) {
            zoneHref = "/zone/status";
        } else {
            zoneHref = zoneHref + "/status";
        }
        return getBaseReadRequest(zoneHref);
    }

    /**
     * Sets only the caller's command type and attaches no parameter object. Any CommandTypeEnum
     * value is accepted here, not just raise or lower types.
     */
    public static LeapRequestResponseModel getRaiseLowerCommandRequest(String zoneHref, CommandTypeEnum commandType) throws IOException {
        LeapCommandModel leapCommandModel = new LeapCommandModel();
        leapCommandModel.setCommandType(commandType);
        return ZoneRequestCreator.getBaseCreateRequest(zoneHref + "/commandprocessor", "Command", leapCommandModel);
    }

    /**
     * Builds an UpdateRequest addressed to zoneHref itself, with no suffix. The body has the shape
     * {"Zone":{"Category":{"Type":zoneCategoryType}}}.
     */
    public static LeapRequestResponseModel getUpdateZoneRequest(String zoneHref, String zoneCategoryType) {
        LeapRequestResponseModel request = new LeapRequestResponseModel();
        request.setCommuniqueType(CommuniqueTypeEnum.UpdateRequest);
        LeapHeaderModel head = new LeapHeaderModel();
        head.setUrl(zoneHref);
        request.setHeader(head);
        // A new ObjectMapper is made on each call and used only to create the tree nodes.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode Zone = mapper.createObjectNode();
        ObjectNode Category = mapper.createObjectNode();
        ObjectNode Body = mapper.createObjectNode();
        // Jackson stores a null category type as a JSON null rather than leaving the field out.
        Category.put("Type", zoneCategoryType);
        Zone.set("Category", Category);
        Body.set("Zone", Zone);
        request.setBody(Body);
        return request;
    }
}
