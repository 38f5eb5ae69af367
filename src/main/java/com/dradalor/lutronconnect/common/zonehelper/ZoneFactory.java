/*
 * Builds zone models in two steps. getOutputUITypeBy first maps a load type to a UI type, and the
 * UI type then picks which Zone subclass to create, passing it the parent, name, load type and UI
 * type. Many load types share one UI type, and some UI types share one class: DIMMED, SPECTRUM and
 * SWITCHED all produce a LightZone. For example, SYSTEM_SHADE maps to SHADE and yields a
 * ShadeZone, and EXHAUST_FAN_TYPE maps to SWITCHED_FAN and yields a FanZone. Load types with no
 * mapping become UNKNOWN, and createZone returns null for them, so callers must handle a null
 * result.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.model.FanZone;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.MiscZone;
import com.dradalor.lutronconnect.model.MotorZone;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.Zone;

/**
 * Factory used to create zone models according to their load type.
 */
public class ZoneFactory {

    /**
     * Private constructor because only the static methods are used.
     */
    private ZoneFactory() {

    }

    /**
     * outputType must not be null, because a switch on a null enum throws NullPointerException
     * inside getOutputUITypeBy.
     */
    public static Zone createZone(DradalorConstant.LoadTypes outputType, DradalorDomainObject parent,
                                  String name) {

        DradalorConstant.UiTypes uiType = getOutputUITypeBy(outputType);

        Zone zone;
        switch (uiType) {

            // Dimmable and tunable lights share LightZone; the uiType argument is what tells them
            // apart.
            case DIMMED:
            case SPECTRUM:
                zone = new LightZone(parent, name, outputType, uiType);
                break;

            // On/off lights are also LightZone objects, marked only by the SWITCHED UI type.
            case SWITCHED:
                zone = new LightZone(parent, name, outputType, uiType);
                break;

            case SHADE:
                zone = new ShadeZone(parent, name, outputType, uiType);
                break;

            // Venetian and sheer blinds use ShadeZone too; their UI type keeps them apart from
            // plain shades.
            case VENETIAN:
            case HORIZONTAL_SHEER: {
                zone = new ShadeZone(parent, name, outputType, uiType);
                break;
            }

            case MOTOR:
                zone = new MotorZone(parent, name, outputType, uiType);
                break;

            // MiscZone covers the SWITCHED_MOTOR, RECEPTACLE, CCO_MAINTAINED and RELAY load types.
            case MISC_SWITCHED:
                zone = new MiscZone(parent, name, outputType, uiType);
                break;

            // Ceiling fans get FAN, while exhaust fans and FAN_SWITCHED get SWITCHED_FAN; both
            // become FanZone.
            case FAN:
            case SWITCHED_FAN:
                zone = new FanZone(parent, name, outputType, uiType);
                break;

            // Reached for UNKNOWN or any UI type not listed above; the error is logged and null is
            // returned.
            default:
                AppLog.e("createZone: Not supported loadType=" + outputType.name());
                zone = null;
                break;
        }

        return zone;
    }

    /**
     * Pure mapping from load type to the control style shown for it, with no side effects; an
     * unlisted load type yields UNKNOWN.
     */
    private static DradalorConstant.UiTypes getOutputUITypeBy(DradalorConstant.LoadTypes outputType) {
        DradalorConstant.UiTypes uiType;

        switch (outputType) {
            // Dimming UI types
            case ELV:
            case TU_WIRE:
            case INC:
            case MLV:
            case FLUORESCENT_DB:
            case NEON_CC:
            case ZERO_TO_TEN_VOLT_FLUOR:
            case TEN_TO_ZERO_VOLT:
            case ZERO_TO_TEN:
            case PWM:
            case DALI_FL_LOG_SCALE:
            case TRIDONIC_FL_LOG_SCALE:
            case CONSTANT_VOLTAGE_LED:
            case ECO_SYSTEM_FLUORESCENT:
            case ECO_SYSTEM_BALLAST_MODULE:
            case ECO_10_BALLAST:
            case DALI:
            case TRIDONIC1:
            case TRIDONIC2:
            case AUTO_DETECT:
                uiType = DradalorConstant.UiTypes.DIMMED;
                break;

            // Listed on its own, but it gives the same DIMMED result as the group above.
            case PHILIPS_CFL:
                uiType = DradalorConstant.UiTypes.DIMMED;
                break;

            // Non-Dimming UI types
            case NON_DIM:
            case NON_DIM_ELV:
            case NON_DIM_MLV:
            case RELAY_LIGHTING:
            case NON_DIM_40_60:
            case NON_DIM_INC:
            case NON_DIM_LOFO:
            case NON_DIM_FLUORESCENT:
            case NON_DIM_NEON_CC:
            case NON_DIM_HID:
            case NON_DIM_METAL_HALIDE:
            case ECO_SYSTEM_NON_DIM_FLUORESCENT:
            // This lighting variant becomes SWITCHED, whereas CCO_MAINTAINED further down becomes
            // MISC_SWITCHED.
            case CCO_MAINTAINED_LIGHTING:

                uiType = DradalorConstant.UiTypes.SWITCHED;
                break;

            // Spectra tune
            case SpectrumTune:
                // The only load type that produces the SPECTRUM UI type.
                uiType = DradalorConstant.UiTypes.SPECTRUM;
                break;

            // Also DIMMED, even though it is listed apart from the dimming group.
            case DMX_SINGLE_CHANNEL:
                uiType = DradalorConstant.UiTypes.DIMMED;
                break;

            // One of four load types that map to SHADE, together with SIVOIA_QED,
            // SIVOIA_QED_LOAD_TYPE and SCREEN.
            case SYSTEM_SHADE:
                uiType = DradalorConstant.UiTypes.SHADE;
                break;

            // VENETIAN and HORIZONTAL_SHEER each come from a single load type.
            case VENETIAN_BLIND:
                uiType = DradalorConstant.UiTypes.VENETIAN;
                break;

            case SHEER_BLIND:
                uiType = DradalorConstant.UiTypes.HORIZONTAL_SHEER;
                break;

            case MOTOR:
                uiType = DradalorConstant.UiTypes.MOTOR;
                break;
            // A switched motor gets the generic on/off MISC_SWITCHED type rather than MOTOR, so it
            // becomes a MiscZone.
            case SWITCHED_MOTOR:
                uiType = DradalorConstant.UiTypes.MISC_SWITCHED;
                break;
            case CEILING_FAN_TYPE:
                uiType = DradalorConstant.UiTypes.FAN;
                break;
            case EXHAUST_FAN_TYPE:
                uiType = DradalorConstant.UiTypes.SWITCHED_FAN;
                break;
            case RECEPTACLE:
                uiType = DradalorConstant.UiTypes.MISC_SWITCHED;
                break;

            case SIVOIA_QED:
                uiType = DradalorConstant.UiTypes.SHADE;
                break;

            case SIVOIA_QED_LOAD_TYPE:
                uiType = DradalorConstant.UiTypes.SHADE;
                break;

            case FAN_SWITCHED:
                uiType = DradalorConstant.UiTypes.SWITCHED_FAN;
                break;

            case CCO_MAINTAINED:
                uiType = DradalorConstant.UiTypes.MISC_SWITCHED;
                break;
            case SCREEN:
                uiType = DradalorConstant.UiTypes.SHADE;
                break;
            case RELAY:
                uiType = DradalorConstant.UiTypes.MISC_SWITCHED;
                break;

            // Any other load type ends here, and createZone turns UNKNOWN into a null zone.
            default:
                uiType = DradalorConstant.UiTypes.UNKNOWN;
                break;
        }

        return uiType;
    }
}
