/*
 * Maps each DradalorStrategy constant to a strategy object and hands it back as a plain Object.
 * Callers cast the result to the type they expect. Four cases build a fresh object on every call:
 * TELNET_LOGIN, TELNET_PARSING, LEAP_SPECTRUM_ZONE_CONTROL and XML_UPDATE. Every other case
 * returns whatever that class's getInstance() gives, so repeated calls may hand back the same
 * object.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.common.zonehelper.strategy.LeapSpectrumZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSDimmedZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSFanZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSHorizontalSheerGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSHorizontalSheerZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSMotorZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSShadeGroupPresetControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSShadeGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSShadeZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSSwitchZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSVenetianGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSVenetianZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.QSTweakingStrategy;
import com.dradalor.lutronconnect.communication.strategy.QSLogin;
import com.dradalor.lutronconnect.control.strategy.QSKeypadControlStrategy;
import com.dradalor.lutronconnect.manager.strategy.QSInterimXmlUpdateStrategy;
import com.dradalor.lutronconnect.manager.strategy.QSTelnetParsingStrategy;
import com.dradalor.lutronconnect.manager.strategy.QSXmlManagerStrategy;

public class StrategyStore {
    /**
     * Keys accepted by getStrategy, one switch case per constant.
     */
    public enum DradalorStrategy
    {
        TELNET_LOGIN,
        TELNET_PARSING,
        SWITCHED_ZONE_CONTROL,
        DIMMED_ZONE_CONTROL,
        MOTOR_ZONE_CONTROL,
        SHADE_ZONE_CONTROL,
        SHADE_GROUP_CONTROL,
        SHADE_GROUP_PRESET_CONTROL,
        FAN_ZONE_CONTROL,
        XML_UPDATE,
        XML_MANAGER,
        KEYPAD_CONTROL,
        TWEAKING_CONTROL,
        VENETIAN_ZONE_CONTROL,
        VENETIAN_GROUP_CONTROL,
        HORIZONTAL_SHEER_ZONE_CONTROL,
        HORIZONTAL_SHEER_GROUP_CONTROL,
        LEAP_SPECTRUM_ZONE_CONTROL
    }


	/**
	 * The return type is Object, so a wrong cast at the caller fails there with
	 * ClassCastException, not here. A null argument throws NullPointerException as soon as the
	 * switch runs, because Java switches on an enum by dereferencing it.
	 */
	public static Object getStrategy(DradalorStrategy strategy)
	{
        // Every matched case overwrites this value. The unmatched path returns null directly, so
        // it never reads this value.
        Object returnStrategy = null;

		switch(strategy)
		{
			// Telnet login and parsing objects are newly constructed, so no state carries over
			// between callers of these two keys.
			case TELNET_LOGIN:
				returnStrategy = new QSLogin();
				break;
			case TELNET_PARSING:
				returnStrategy = new QSTelnetParsingStrategy();
				break;
			case SWITCHED_ZONE_CONTROL:
                // The zone-control keys, apart from the Leap Spectrum key, go through
                // getInstance(), so any state inside those objects can be seen by every caller.
                returnStrategy = QSSwitchZoneControlStrategy.getInstance();
				break;
			case DIMMED_ZONE_CONTROL:
                returnStrategy = QSDimmedZoneControlStrategy.getInstance();
				break;
            // Unlike the neighbouring zone-control keys, this one constructs a new object on each
            // call.
            case LEAP_SPECTRUM_ZONE_CONTROL:
                returnStrategy = new LeapSpectrumZoneControlStrategy();
                break;
			case SHADE_ZONE_CONTROL:
                returnStrategy = QSShadeZoneControlStrategy.getInstance();
				break;
			case SHADE_GROUP_CONTROL:
				returnStrategy = QSShadeGroupZoneControlStrategy.getInstance();
				break;
			case MOTOR_ZONE_CONTROL:
                returnStrategy = QSMotorZoneControlStrategy.getInstance();
				break;
			case FAN_ZONE_CONTROL:
                returnStrategy = QSFanZoneControlStrategy.getInstance();
				break;
			case XML_UPDATE:
				// XML_UPDATE gets a fresh object, while XML_MANAGER below goes through
				// getInstance().
				returnStrategy = new QSInterimXmlUpdateStrategy();
				break;
			case XML_MANAGER:
				returnStrategy = QSXmlManagerStrategy.getInstance();
				break;
			case KEYPAD_CONTROL:
				returnStrategy = QSKeypadControlStrategy.getInstance();
				break;
			case VENETIAN_ZONE_CONTROL:
				returnStrategy = QSVenetianZoneControlStrategy.getInstance();
				break;
			case VENETIAN_GROUP_CONTROL:
				returnStrategy = QSVenetianGroupZoneControlStrategy.getInstance();
				break;
			case HORIZONTAL_SHEER_ZONE_CONTROL:
				returnStrategy = QSHorizontalSheerZoneControlStrategy.getInstance();
				break;
			case HORIZONTAL_SHEER_GROUP_CONTROL:
                returnStrategy = QSHorizontalSheerGroupZoneControlStrategy.getInstance();
				break;
            case TWEAKING_CONTROL:
                returnStrategy = QSTweakingStrategy.getInstance();
                break;
            case SHADE_GROUP_PRESET_CONTROL:
                returnStrategy = QSShadeGroupPresetControlStrategy.getInstance();
                break;
            // Reached only if a new constant is added to DradalorStrategy without a matching case
            // here, so new constants need a case added.
            default:
				return null;
		}

		// This is non-null for every listed constant, as long as the constructor or getInstance()
		// call did not itself return null.
		return returnStrategy;
	}
}
