/*
 * Does decimal arithmetic on doubles through BigDecimal values built from each double's shortest
 * printed form. This way a value such as 0.1 keeps its printed digits rather than its binary
 * expansion, and every method returns to double or text at the end.
 */
package com.sk.weichat.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {
    /**
     * Cuts, not rounds, to the given places, so a shown amount never exceeds what there is.
     */
    public static String format(double value, int scale) {
        // Example: format(1.999, 2) gives "1.99". toPlainString never uses exponent notation.
        return decimal(value).setScale(scale, RoundingMode.DOWN).toPlainString();
    }

    public static double round(double value, int scale) {
        return decimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double divide(double dividend, double divisor) {
        // Keeps 10 places, rounded half up. A divisor of 0 throws ArithmeticException.
        return decimal(dividend).divide(decimal(divisor), 10, RoundingMode.HALF_UP).doubleValue();
    }

    public static double multiply(double a, double b) {
        return decimal(a).multiply(decimal(b)).doubleValue();
    }

    private static BigDecimal decimal(double value) {
        // Double.toString gives the shortest decimal that maps back to the same double, so 0.1
        // becomes exactly 0.1.
        return new BigDecimal(Double.toString(value));
    }
}
