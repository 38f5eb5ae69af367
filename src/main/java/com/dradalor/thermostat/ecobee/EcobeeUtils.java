package com.dradalor.thermostat.ecobee;

import com.dradalor.thermostat.model.Temperature;

public class EcobeeUtils {

    /**
     * Take the temperature value from the backend (tenths of a degree F) and change it to a double
     * This can be in F or C depending on the temperature unit
     */
    public static double getTempForEcobeeTemp(Temperature.TempUnit temperatureUnit, int temperature) {
        // Example: 725 becomes 72.5, which in F rounds to 73.0.
        float ecobeeTemp = temperature / 10f;
        double returnTemp;
        if (temperatureUnit == Temperature.TempUnit.F) {
            // Math.round rounds halves up, so 72.5 becomes 73.
            returnTemp = Math.round(ecobeeTemp);
        }else {
            returnTemp = Temperature.convertFtoC(ecobeeTemp, true);
        }
        return returnTemp;
    }

    /**
     * From the given unit to the number the ecobee likes (tenths of a degree F)
     */
    public static int getEcobeeTemp(Temperature.TempUnit temperatureUnit, double temp) {

        double ftemps = temp;
        if (temperatureUnit == Temperature.TempUnit.C) {
            ftemps = Temperature.convertCtoF(temp, false);
        }

        // The cast truncates toward zero. Example: 72.56 F gives 725.6, which becomes 725.
        return ((int) (ftemps * 10));
    }
}
