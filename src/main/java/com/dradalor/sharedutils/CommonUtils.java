package com.dradalor.sharedutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Common utils group of methods.
 */
public class CommonUtils {
    private static final String KEY_DEVICE_SUPPORT_ID = "support_id";

    private static final String DOT = ".";

    /**
     * Determines if collection object is null or empty
     *
     * @param collection the collection to check
     * @return true if collection is null or empty
     */
    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return (collection == null) || collection.isEmpty();
    }

    /**
     * Determines if array is null or has a length of 0
     *
     * @param array the array to check
     * @return true if array is null or length of 0
     */
    public static <T> boolean isNullOrEmpty(final T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Determines if map object is null or empty
     *
     * @param map the map to check
     * @return true if map is null or empty
     */
    public static boolean isNullOrEmpty(final Map<?, ?> map) {
        return (map == null || map.isEmpty());
    }

    /**
     * Determines if string is null or empty
     *
     * @param in the string to check
     * @return true if string(s) is null or empty
     */
    public static boolean isNullOrEmpty(String... in) {
        // A null or empty varargs array counts as empty.
        if ((in == null) || (in.length <= 0)) {
            return true;
        }

        for (String s : in) {
            if (s == null) {
                return true;
            }

            s = s.trim();
            // The literal text "null" in any case, or whitespace only, counts as empty too; one
            // empty item makes the whole call true.
            if ((s.length() == 0) || s.equalsIgnoreCase("null")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if any of the given strings is not null or empty
     *
     * @param in the string(s) to check
     * @return true if at least one string is not null or empty
     */
    public static boolean isNotNullOrEmpty(String... in) {
        // True when at least one item is non-empty by the rules of isNullOrEmpty.
        if (in == null) return false;

        for (String s : in) {
            if (!isNullOrEmpty(s)) return true;
        }

        return false;
    }

    /**
     * Determines if sparse array is null or empty
     *
     * @param sparseArray the sparse array to check
     * @return true if sparse array(s) is null or empty
     */
    public static boolean isNullOrEmpty(final SparseArray<?> sparseArray) {
        return (null == sparseArray || 0 == sparseArray.size());
    }

    /**
     * Null safe equals on objects.
     *
     * @param obj1 first
     * @param obj2 second
     * @return true if equal, else not.
     */
    public static boolean safeEquals(Object obj1, Object obj2) {
        // Two nulls are equal; a null and a non-null never are.
        return (obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2));
    }

    /**
     * Reads to end of stream; the stream is not closed here.
     */
    public static byte[] getByteArrayFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[2048];
        int bytesRead;
        while ((bytesRead = is.read(buffer)) != -1)
            byteArrayOutputStream.write(buffer, 0, bytesRead);

        return byteArrayOutputStream.toByteArray();
    }

    public static String removePemHeaderAndFooter(String pem) {
        // These are regex patterns, though they hold no special characters.
        return pem.replaceAll("-----BEGIN PUBLIC KEY-----", "").replaceAll("-----END PUBLIC KEY-----", "");
    }

    /**
     * Retrieves a client-unique identifier to send to the server to assist in support.
     * Generates one if necessary.
     */
    public static String getDeviceSupportID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(KEY_DEVICE_SUPPORT_ID, null);
        // Generated once and persisted, so the id stays stable across launches until the
        // preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_SUPPORT_ID, id).commit();
        }
        return id;
    }

    public static boolean isWiFiAvailable(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
        // A missing WifiManager gives 0, which is not WIFI_STATE_ENABLED.
        int wifiState = wifiManager != null ? wifiManager.getWifiState() : 0;
        // Emulators report as available whatever their Wi-Fi state.
        return wifiState == WifiManager.WIFI_STATE_ENABLED || isRunningOnEmulator();
    }

    /**
     * Returns true if running on emulator.
     */
    private static boolean isRunningOnEmulator() {
        boolean result = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion");
        if (!result) {
            result = (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        }
        if (!result) {
            result = "google_sdk".equals(Build.PRODUCT);
        }
        return result;
    }

    /**
     * Returns MAC Address in format without colons for processing/checking validity
     *
     * @param macAddress Any (null or non-null) string
     * @return MAC address in format "AABBCCDDEEFF" with lowercase letters mapped to uppercase, or null if given null
     */
    public static String formatMacAddress(final String macAddress) {
        final String cleansedAddress;
        if (null != macAddress) {
            // Strips every non-alphanumeric character, e.g. "aa:bb-cc" becomes "AABBCC"; ENGLISH
            // locale avoids locale-specific case mapping.
            cleansedAddress = macAddress.replaceAll("[^a-zA-Z0-9]+", "").toUpperCase(Locale.ENGLISH);
        } else {
            cleansedAddress = macAddress;
        }
        return cleansedAddress;
    }

    /**
     * Join a list of string with given delimiter.
     *
     * @param list  list of string
     * @param delim delimiter
     * @return string or null if list is empty or null
     */
    public static String toString(final List list, final String delim) {
        if (isNullOrEmpty(list)) {
            return null;
        }
        // A null, blank or "null" delimiter joins with nothing.
        final String delimiter = isNullOrEmpty(delim) ? "" : delim;
        final StringBuilder sb = new StringBuilder();
        for (final Iterator iter = list.iterator(); iter.hasNext(); ) {
            final Object obj = iter.next();
            // Null items are appended as the text "null".
            sb.append(obj);
            if (iter.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public static String concat(Object... objToConcat) {
        StringBuilder sb = new StringBuilder();
        for (Object object : objToConcat) {
            // Null arguments are skipped, not printed as "null".
            if (null != object) sb.append(object.toString());
        }
        return sb.toString();
    }

    /**
     * Calculate the size in number of cell of widget per its size.
     *
     * @param dimension size of widget
     * @return size in cell of widget
     */
    public static int getWidgetCellsForSize(int dimension) {
        // Integer division; e.g. 110 gives (110+30)/70 = 2, and 39 gives 0.
        return (dimension + 30) / 70;
    }

    /**
     * Get version number from major and minor numbers.
     *
     * @param major major version number
     * @param minor minor version number
     * @return concatenated major.minor
     */
    public static Float getVersion(int major, int minor) {
        // Parses "major.minor" as a float, so 1.10 and 1.1 give the same value.
        String fullVersion = "" + major + DOT + minor;
        return Float.valueOf(fullVersion);
    }

    /**
     * Strips all characters that are neither letters, digits nor spaces from a string. For example:
     * [Software Version 1.2.3.b45] --> [Software Version 123b45]. If the given string is empty,
     * returns the empty string.
     */
    public static String stripNonLetterOrDigitCharsFromString(String toBeStripped) {
        StringBuilder strippedString = new StringBuilder();
        for (int i = 0; i < toBeStripped.length(); i++) {
            char currChar = toBeStripped.charAt(i);
            strippedString.append((Character.isLetterOrDigit(currChar) || Character.isSpaceChar(currChar))
                    ? currChar : "");
        }

        // Trimming drops leading and trailing spaces left after stripping.
        return strippedString.toString().trim();
    }

    /**
     * Values are inserted unescaped, so regex characters in them act as regex. Matches whole
     * words, case-insensitively.
     */
    public static Pattern getFilteringPattern(String... filteringValues) {
        StringBuilder sb = new StringBuilder();
        sb.append("\\b(?:");
        for (int i = 0; i < filteringValues.length; i++) {
            sb.append(filteringValues[i]);
            if (i < filteringValues.length - 1) {
                sb.append("|");
            }
        }

        sb.append(")\\b");

        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Converts a 32-bit / 4 byte integer value into a 4 byte value containing the LSB in the 0 index.
     */
    public static byte[] intAddrToByteAddr(int address) {
        // Little-endian: 0x0A0B0C0D gives {0x0D, 0x0C, 0x0B, 0x0A}.
        return new byte[]{(byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), (byte) ((address >> 16) & 0xFF), (byte) ((address >> 24) & 0xFF)};
    }
}
