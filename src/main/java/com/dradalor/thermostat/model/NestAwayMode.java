/*
 * Translates between Nest away-mode strings and the shared AwayMode. Constant names match Nest's
 * values except AUTOAWAY, whose string is "auto-away", so both parsing and toString special-case
 * it.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.model.NetThermostat.AwayMode;

enum NestAwayMode {
    home(AwayMode.HOME),
    away(AwayMode.AWAY),
    autoaway(AwayMode.AUTOAWAY),
    unknown(AwayMode.NONE);

    private final AwayMode awayMode;

    NestAwayMode(AwayMode convertMode) {
        awayMode = convertMode;
    }

    public AwayMode getAwayMode() {
        return awayMode;
    }

    /**
     * Indexed by AwayMode ordinal; each constant maps to a distinct AwayMode, so every slot is
     * filled, for example NONE gives unknown.
     */
    private static final NestAwayMode[] lookup = new NestAwayMode[NestAwayMode.values().length];

    static {
        for (NestAwayMode s : NestAwayMode.values()) {
            lookup[s.awayMode.ordinal()] = s;
        }
    }

    public static NestAwayMode lookup(AwayMode mode) {
        return lookup[mode.ordinal()];
    }

    private static final String NEST_AUTO_AWAY = "auto-away";
    /**
     * Only "auto-away" is matched ignoring case; other strings go to valueOf, which is
     * case-sensitive and throws IllegalArgumentException for names such as "Home" or "eco".
     */
    public static NestAwayMode getNestAwayMode(String value) {
        if(value.equalsIgnoreCase(NEST_AUTO_AWAY)) {
            return NestAwayMode.autoaway;
        } else {
            return NestAwayMode.valueOf(value);
        }
    }

    @Override
    public String toString() {
        // AUTOAWAY needs to map to a special Nest value, auto-away.
        if(awayMode == AwayMode.AUTOAWAY)
            return NEST_AUTO_AWAY;

        // Any other values match up directly with the name.
        return super.toString();
    }
}
