package com.dradalor.sharedutils;

import java.util.Comparator;

/**
 * Orders dotted version strings part by part as numbers, so "1.107" is above "1.11" and "10.5.1"
 * above "9.9". A missing part counts as 0 ("1.0" equals "1"); the digits a part starts with are
 * its number, and a part without leading digits counts as 0.
 */
public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String version1, String version2) {
        // A null version throws NullPointerException. split drops trailing empty parts, so "1."
        // compares like "1".
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            long part1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long part2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        String trimmed = part.trim();
        int end = 0;
        while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
            end++;
        }
        // Only digits are taken, so parseLong never sees a sign: "3rc1" gives 3 and "rc1" gives 0.
        // A number too large for a long throws NumberFormatException.
        return end == 0 ? 0 : Long.parseLong(trimmed.substring(0, end));
    }
}
