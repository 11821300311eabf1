/*
 * Parses strings into numbers and booleans with a fallback value instead of exceptions, and draws
 * bounded random integers. Each numeric parse first asks StringUtil whether the text has the right
 * shape and calls the JDK parser only when it does, so callers get the default for text that fails
 * that check.
 */
package android.abook.util;

import java.util.Random;

public class NumberUtil {
    private NumberUtil() {
    }

    public static final int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static final int parseInt(String value, int defaultValue) {
        if (StringUtil.isInt(value)) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    public static final Long parseLong(String value) {
        return parseLong(value, (long) 0);
    }

    /**
     * Returns a boxed Long, so a caller may pass null as the default and get null back for text
     * that fails the check.
     */
    public static final Long parseLong(String value, Long defaultValue) {
        if (StringUtil.isLong(value)) {
            return Long.parseLong(value);
        }
        return defaultValue;
    }

    public static final double parseDouble(String value) {
        return parseDouble(value, 0);
    }

    public static final double parseDouble(String value, double defaultValue) {
        if (StringUtil.isDouble(value)) {
            return Double.parseDouble(value);
        }
        
        return defaultValue;
    }
    
    public static final boolean parseBoolean(String value) {
        return parseBoolean(value, false);
    }

    // the default only applies to empty values; any other text is true or false
    public static final boolean parseBoolean(String value, boolean defaultValue) {
        if(!StringUtil.isEmpty(value)){
            // Words are lower-cased before comparison, so TRUE and On count as true; any other
            // non-empty text, such as yes or 2, gives false.
            return StringUtil.isSame(value, "1") ||
                 StringUtil.isSame(value.toLowerCase(), "true") ||
                 StringUtil.isSame(value.toLowerCase(), "on");
        }
        
        return defaultValue;
    }

    public static final int getRandomNumber(int max) {
        return getRandomNumber(0, max);
    }

    public static final int getRandomNumber(int min, int max) {
        Random random = new Random();

        // The range is inclusive at both ends: nextInt(max + 1 - min) gives 0 to max - min,
        // shifted by min, so getRandomNumber(3, 5) returns 3, 4 or 5. If max is below min the
        // bound is zero or negative and nextInt throws IllegalArgumentException; a new Random is
        // created on each call.
        return random.nextInt(max + 1 - min) + min;
    }
    
    public static final boolean isValueBetween(int value, int min, int max) {
        // Both ends are inclusive, so isValueBetween(5, 1, 5) is true.
        return value >= min && value <=max;
    }
}
