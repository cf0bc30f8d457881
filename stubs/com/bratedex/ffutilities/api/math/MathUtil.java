// Replacement for the ffutilities library mod: maps a value to a stage by upper bounds.
package com.bratedex.ffutilities.api.math;

public final class MathUtil {
    private MathUtil() {}

    /**
     * @return the index of the first bound that the value is below (bounds are exclusive and not
     *         assumed ascending), or {@code upperBounds.length} when it is below none; bounds are
     *         compared at the value's float precision, so a value equal to a bound is never below it
     */
    public static int stageIndex(float value, double[] upperBounds) {
        for (int i = 0; i < upperBounds.length; i++) {
            if (value < (float) upperBounds[i]) return i;
        }
        return upperBounds.length;
    }
}
