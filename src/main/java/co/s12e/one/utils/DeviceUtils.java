package co.s12e.one.utils;

import android.content.Context;
import android.os.Vibrator;

import co.s12e.one.App;

import java.util.Locale;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    /**
     * Whether a poll that arrives may be shown at once, without probing with an overlay whether
     * the home screen shows: true when the app may not draw overlays.
     */
    public static boolean canShowPollDirectly() {
        return android.os.Build.VERSION.SDK_INT >= 23 && !android.provider.Settings.canDrawOverlays(App.getContext());
    }

    /**
     * The language of the device's locale, such as "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device and system, as shown in the settings: "maker model, Android release (API level)".
     */
    public static String getDeviceInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android "
                + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")";
    }

    /**
     * Vibrates for the given milliseconds, when the device can.
     */
    public static void vibrate(long millis) {
        Vibrator vibrator = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * The file path of a content URI (the media store's DATA column), or null when it has none.
     */
    public static String getPathFromUri(android.net.Uri uri) {
        android.database.Cursor cursor = App.getContext().getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The URI of one of the app's resources ("android.resource://<package>/<id>"). */
    public static String resourceUri(int resId) {
        return "android.resource://" + App.getContext().getPackageName() + "/" + resId;
    }

    /**
     * The phone number of the device's SIM as the national number (without the dial code), or ""
     * when it is not known or the app may not read it.
     */
    public static String getPhoneNumber(android.app.Activity activity) {
        try {
            android.telephony.TelephonyManager telephony =
                    (android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony == null ? null : telephony.getLine1Number();
            if (number == null || number.trim().length() == 0) {
                return "";
            }
            String region = telephony.getSimCountryIso();
            com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            try {
                return String.valueOf(util.parse(number, region == null ? null : region.toUpperCase(Locale.ROOT)).getNationalNumber());
            } catch (com.google.i18n.phonenumbers.NumberParseException e) {
                return number.replaceAll("[^0-9]", "");
            }
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The country of the SIM card or the locale as a CountryUtils entry, or null. */
    public static java.util.Map.Entry<String, String> getDeviceCountry() {
        return CountryUtils.toEntry(co.s12e.one.v2.widgets.country.Country.getDefault(co.s12e.one.App.getContext()));
    }
}
