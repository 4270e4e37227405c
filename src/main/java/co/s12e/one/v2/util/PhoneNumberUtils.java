package co.s12e.one.v2.util;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone numbers as the backend takes them.
 */
public class PhoneNumberUtils {
    private PhoneNumberUtils() {
    }

    /**
     * The number in E.164 form ("+447700900123") when the text, a dial code followed by the
     * national number ("+44 7700 900123"), is a valid number; otherwise null.
     */
    public static String parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String number = text.trim();
        if (!number.startsWith("+")) {
            number = "+" + number;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, null);
            if (!util.isValidNumber(parsed)) {
                return null;
            }
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
