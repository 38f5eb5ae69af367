/*
 * Nest thermostat model that keeps a reference to its NestStructure, readable and settable only
 * from the package and subclasses.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.nest.model.NestStructure;

public class NestThermostat extends NetThermostat {

    private NestStructure mNestStructure;

    public NestThermostat(String uid, String name) {
        super(uid, name);
    }

    protected NestStructure getStructure() {
        return mNestStructure;
    }

    protected void setStructure(NestStructure nestStructure) {
        mNestStructure = nestStructure;
    }
}
