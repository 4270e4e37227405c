package co.s12e.one.utils;

import java.util.Locale;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    /**
     * The language of the device's locale, such as "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
