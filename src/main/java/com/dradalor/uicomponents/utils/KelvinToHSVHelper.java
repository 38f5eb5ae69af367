/*
 * Looks up an HSV color for a color temperature in kelvin from a fixed, sorted table. The table
 * holds one three-element float array for each 100 K step from 1400 to 7000. getHSV clamps the
 * input into that range and returns the array of the nearest key, with no interpolation between
 * neighbours. There is no state beyond the shared static table.
 */
package com.dradalor.uicomponents.utils;

import androidx.core.math.MathUtils;

import java.util.Map;
import java.util.TreeMap;

public class KelvinToHSVHelper {

    /**
     * A double-brace initialized TreeMap subclass with 57 entries. Its keys stay sorted, so
     * floorEntry and ceilingEntry can find the neighbours of any key. Adding or removing entries
     * changes both the clamping range and the steps that lookups snap to.
     */
    private static final TreeMap<Integer, float[]> KELVIN_HSV_MAPPING = new TreeMap<Integer, float[]>() {
        {
            put(1400, new float[]{30.153353f, 0.86573464f, 1.0f});
            put(1500, new float[]{31.438766f, 0.8389946f, 1.0f});
            put(1600, new float[]{32.595985f, 0.81086177f, 1.0f});
            put(1700, new float[]{33.641438f, 0.78165567f, 1.0f});
            put(1800, new float[]{34.58882f, 0.7516646f, 1.0f});
            put(1900, new float[]{35.449524f, 0.7211435f, 1.0f});
            put(2000, new float[]{36.23302f, 0.6903149f, 1.0f});
            put(2100, new float[]{36.94717f, 0.6593702f, 1.0f});
            put(2200, new float[]{37.598484f, 0.62847257f, 1.0f});
            put(2300, new float[]{38.192307f, 0.5977595f, 1.0f});
            put(2400, new float[]{38.732998f, 0.56734544f, 1.0f});
            put(2500, new float[]{39.224045f, 0.5373248f, 1.0f});
            put(2600, new float[]{39.66814f, 0.5077743f, 1.0f});
            put(2700, new float[]{40.067257f, 0.47875533f, 1.0f});
            put(2800, new float[]{40.422657f, 0.45031625f, 1.0f});
            put(2900, new float[]{40.734917f, 0.42249402f, 1.0f});
            put(3000, new float[]{41.003857f, 0.39531606f, 1.0f});
            put(3100, new float[]{41.228504f, 0.36880162f, 1.0f});
            put(3200, new float[]{41.40695f, 0.34296307f, 1.0f});
            put(3300, new float[]{41.536182f, 0.31780702f, 1.0f});
            put(3400, new float[]{41.61178f, 0.29333526f, 1.0f});
            put(3500, new float[]{41.627525f, 0.2695456f, 1.0f});
            put(3600, new float[]{41.574795f, 0.2464326f, 1.0f});
            put(3700, new float[]{41.441605f, 0.22398807f, 1.0f});
            put(3800, new float[]{41.21121f, 0.20220166f, 1.0f});
            put(3900, new float[]{40.859768f, 0.18106136f, 1.0f});
            put(4000, new float[]{40.35254f, 0.16055368f, 1.0f});
            put(4100, new float[]{39.637226f, 0.1406642f, 1.0f});
            put(4200, new float[]{38.63169f, 0.12137763f, 1.0f});
            put(4300, new float[]{37.199684f, 0.10267818f, 1.0f});
            put(4400, new float[]{35.09806f, 0.08454965f, 1.0f});
            put(4500, new float[]{31.84728f, 0.066975646f, 1.0f});
            put(4600, new float[]{26.353163f, 0.049939673f, 1.0f});
            put(4700, new float[]{15.460277f, 0.033425268f, 1.0f});
            put(4800, new float[]{347.86307f, 0.021832388f, 1.0f});
            put(4900, new float[]{305.97137f, 0.019050455f, 1.0f});
            put(5000, new float[]{273.34653f, 0.029220214f, 1.0f});
            put(5100, new float[]{260.152f, 0.040642124f, 1.0f});
            put(5200, new float[]{253.15741f, 0.051496446f, 1.0f});
            put(5300, new float[]{248.87466f, 0.061822813f, 1.0f});
            put(5400, new float[]{246.0163f, 0.0716573f, 1.0f});
            put(5500, new float[]{243.99655f, 0.08103279f, 1.0f});
            put(5600, new float[]{242.51085f, 0.08997937f, 1.0f});
            put(5700, new float[]{241.38518f, 0.09852458f, 1.0f});
            put(5800, new float[]{240.51299f, 0.10669367f, 1.0f});
            put(5900, new float[]{239.82597f, 0.11484295f, 1.0f});
            put(6000, new float[]{239.28482f, 0.12346619f, 1.0f});
            put(6100, new float[]{238.85503f, 0.13168019f, 1.0f});
            put(6200, new float[]{238.50983f, 0.13951153f, 1.0f});
            put(6300, new float[]{238.2302f, 0.1469846f, 1.0f});
            put(6400, new float[]{238.00226f, 0.15412192f, 1.0f});
            put(6500, new float[]{237.81569f, 0.16094413f, 1.0f});
            put(6600, new float[]{237.6626f, 0.16747034f, 1.0f});
            put(6700, new float[]{237.53691f, 0.17371815f, 1.0f});
            put(6800, new float[]{237.43387f, 0.17970389f, 1.0f});
            put(6900, new float[]{237.34967f, 0.18544267f, 1.0f});
            put(7000, new float[]{237.2813f, 0.19094849f, 1.0f});

        }
    };

    /**
     * Returns the table's own array instance, not a copy, so callers must not modify it or later
     * lookups for that key will change.
     */
    public static float[] getHSV(final int kelvinLevel) {
        // Clamping keeps both neighbour lookups non-null: 900 becomes 1400 and 9000 becomes 7000,
        // and each returns the end entry.
        int clampedKelvin = MathUtils.clamp(kelvinLevel, KELVIN_HSV_MAPPING.firstKey(), KELVIN_HSV_MAPPING.lastKey());
        Map.Entry<Integer, float[]> lowerEntry = KELVIN_HSV_MAPPING.floorEntry(clampedKelvin);
        // On an exact key such as 3200, floor and ceiling are the same entry and both distances
        // are zero.
        Map.Entry<Integer, float[]> higherEntry = KELVIN_HSV_MAPPING.ceilingEntry(clampedKelvin);

        // The lower key is never above the clamped input and the higher key never below it, so
        // Math.abs only removes the sign.
        int lowerDiff = Math.abs(clampedKelvin - lowerEntry.getKey());
        int higherDiff = Math.abs(clampedKelvin - higherEntry.getKey());

        // Ties go to the higher key: 2450 is 50 from both 2400 and 2500 and returns the 2500
        // array, while 2449 returns the 2400 array.
        return lowerDiff < higherDiff ? lowerEntry.getValue() : higherEntry.getValue();
    }
}
