/*
 * Static arithmetic helpers that go through BigDecimal built from decimal strings, so the written
 * digits are used instead of binary approximations; results come back as double or long.
 */
package com.belleto.qihong.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的四则运算 (用量换算, 评分)
 */
public class MathUtil {
    /** 除法保留的小数位数 */
    private static final int DIV_SCALE = 2;

    /**
     * v1 / v2, 保留两位小数, 四舍五入
     */
    public static double divide(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // divide("2","3") gives 0.67; a zero divisor throws ArithmeticException and a non-numeric
        // string throws NumberFormatException.
        return b1.divide(b2, DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    public static double multiply(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        // Double.toString keeps the short decimal form: 0.1 × 3 becomes "0.1" × "3.0" = 0.3, not
        // 0.30000000000000004.
        return multiply(Double.toString(v1), Double.toString(v2));
    }

    /**
     * 四舍五入到整数
     */
    public static long round(double v) {
        // HALF_UP sends ties away from zero: 2.5 gives 3 and -2.5 gives -3.
        return new BigDecimal(Double.toString(v)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /**
     * 四舍五入到一位小数
     */
    public static double round1(double v) {
        return new BigDecimal(Double.toString(v)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
