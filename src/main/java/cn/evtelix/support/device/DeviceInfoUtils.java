/*
 * Reads network state, SIM and device identifiers, and build properties from Android system
 * services. The network methods share activeNetwork, which yields null for a null context or when
 * the system throws a SecurityException. The telephony readers share telephony. Most identifier
 * readers catch runtime failures and turn them, like null values, into an empty string. Build
 * values pass through safe, so these getters return "" rather than null.
 */
package cn.evtelix.support.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device facts sent with each request. Values the system withholds (no permission, no SIM, newer
 * Android) come back as "" rather than failing.
 */
public class DeviceInfoUtils {

    /** True when a network connection is up. */
    public static boolean isNetworkConnected(Context context) {
        // Requires the network to be connected, not merely connecting, so a network that is still
        // coming up counts as not connected.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" for another mobile type, or "none". */
    public static String getNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any type that is neither Wi-Fi nor mobile, such as Ethernet, gives "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // The mobile subtype picks the generation. For example, NETWORK_TYPE_LTE gives "4g" and
        // NETWORK_TYPE_HSPAP gives "3g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Subtypes not listed above, including unknown ones, give the generic "mobile".
            default:
                return "mobile";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager and no active network both yield null, which callers
            // treat as offline.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Can return null, and every caller checks for that before use. A null context throws here,
     * and the callers' RuntimeException handlers catch it.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM operator's MCC+MNC (e.g. "46000"), "" without a SIM. */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The IMEI, "" when the system withholds it (no READ_PHONE_STATE, or Android 10 and later). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String id = null;
            if (tm != null) {
                // From API 26 getImei is used; earlier releases only have getDeviceId. Without
                // READ_PHONE_STATE these throw a SecurityException, which the catch turns into "".
                id = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            }
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The IMSI, "" when the system withholds it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            // getSubscriberId needs READ_PHONE_STATE. Without it, a SecurityException lands in the
            // catch below and gives "".
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Settings.Secure.ANDROID_ID, "" when there is none. */
    @SuppressLint("HardwareIds")
    public static String getAndroidDeviceId(Context context) {
        try {
            // A null context reaching getContentResolver also ends in the catch, giving "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The hardware serial number as the system reports it to apps ("unknown" on newer Android). */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        // Only the null case is guarded, since a static field read needs no exception handling.
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /** The Wi-Fi interface's MAC address (aa:bb:cc:dd:ee:ff), "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is examined. The first one found decides the result,
            // even when it has no address.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : all) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                // A null or empty hardware address ends the search with "".
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff keeps negative bytes unsigned. For example, byte -1
                    // becomes 255 and prints as "ff", so each part has exactly two hex digits.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /** True when the device looks like an emulator (build fingerprint/model/hardware signs). */
    public static boolean isEmulator(Context context) {
        // Every Build value goes through safe first, so the string tests below cannot throw on
        // null.
        String fp = safe(Build.FINGERPRINT);
        String model = safe(Build.MODEL);
        String hw = safe(Build.HARDWARE);
        String product = safe(Build.PRODUCT);
        // Any single sign is enough. The last test needs both the brand and the device to start
        // with "generic".
        return fp.startsWith("generic") || fp.startsWith("unknown") || fp.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || hw.equals("goldfish") || hw.equals("ranchu") || hw.equals("vbox86")
                || product.contains("sdk") || product.contains("emulator") || product.contains("simulator")
                || (safe(Build.BRAND).startsWith("generic") && safe(Build.DEVICE).startsWith("generic"));
    }

    public static String getModel() {
        return safe(Build.MODEL);
    }

    public static String getManufacturer() {
        return safe(Build.MANUFACTURER);
    }

    public static String getDeviceBrand() {
        return safe(Build.BRAND);
    }

    /**
     * Maps null to "" so the getters here return a usable string.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }
}
