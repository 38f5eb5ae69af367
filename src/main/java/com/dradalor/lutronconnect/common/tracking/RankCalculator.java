/*
 * Computes a usage rank from a use count and the days since last use, rounded to six decimal
 * places.
 */
package com.dradalor.lutronconnect.common.tracking;

import java.math.BigDecimal;

public class RankCalculator {
    private RankCalculator() {}

    private static final BigDecimal dayDecayRate = BigDecimal.valueOf(1/14.0);

    public static double calculateRank(int numberOfTimesUsed, int daysSinceLastUsed) {
        // The rank is uses × (days + 1)² × 1/14, rounded half-up at six places. For example, 3
        // uses and 0 days give 3 × 1 × 0.0714285… = 0.214286, and 3 uses and 1 day give 0.857143.
        return new BigDecimal(numberOfTimesUsed).multiply(new BigDecimal(daysSinceLastUsed).add(BigDecimal.valueOf(1)).pow(2).multiply(dayDecayRate)).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
