package com.dradalor.thermostat.model;

/**
 * Specialized NetThermostat change-over status supported by Honeywell.
 */
enum HoneywellAutoChangeOverStatus {
    NotApplicable,
    Enabled,
    Disabled;
}
