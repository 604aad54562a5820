/*
 * Scales value to its fraction of the max−min range, as an absolute value; 5 in 0..10 gives 0.5.
 */
package com.solnobex.card2;

public class Utils {

    public static float functionNormalize(final int max, final int min, final int value) {
        int intermediateValue = max - min;
        float normalized = (float) (value - min) / intermediateValue;

        return Math.abs(normalized);
    }
}
