/*
 * Null-or-empty check and list joining for text.
 */
package com.alnovo.codehospitality.utils;

import java.util.List;

public class StringUtils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Returns null for a null or empty list.
     */
    public static String join(List<String> parts, char separator) {
        if (parts == null || parts.isEmpty()) return null;
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // The separator goes in only once something has been written, so ["a", "b"] gives
            // "a,b" but ["", "b"] gives "b".
            if (joined.length() > 0) joined.append(separator);
            joined.append(part);
        }
        return joined.toString();
    }
}
