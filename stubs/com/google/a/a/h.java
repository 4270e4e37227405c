// Stand-in under libphonenumber's obfuscated name: com.google.a.a.h is
// com.google.i18n.phonenumbers.PhoneNumberUtil (served libphonenumber); a() is getInstance(), which
// loads the number metadata ahead of the first phone number check.
package com.google.a.a;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class h {
    private h() {
    }

    /** getInstance */
    public static PhoneNumberUtil a() {
        return PhoneNumberUtil.getInstance();
    }
}
