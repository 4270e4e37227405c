package co.s12e.one.utils;

import android.os.Build;

/**
 * Facts about the device's ROM.
 */
public class RomUtils {

    /**
     * Whether the device runs Xiaomi's MIUI (made by Xiaomi).
     */
    public static boolean isXiaomiRom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
