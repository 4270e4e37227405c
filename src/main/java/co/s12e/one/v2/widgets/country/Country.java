package co.s12e.one.v2.widgets.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country a phone number can be from: its region code ("GB"), its name in the user's language
 * and its dial code ("+44"), from libphonenumber's metadata.
 */
public class Country {
    private static List<Country> all;

    private final String region;
    private final String name;
    private final String dialCode;

    public Country(String region, String name, String dialCode) {
        this.region = region;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    /** Every country with a dial code, by name. */
    public static synchronized List<Country> getAll(Context context) {
        if (all == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            List<Country> countries = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                countries.add(forRegion(region));
            }
            final Collator collator = Collator.getInstance();
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return collator.compare(a.name, b.name);
                }
            });
            all = Collections.unmodifiableList(countries);
        }
        return all;
    }

    /** The country of the SIM card, else of the device's locale; null when neither is known. */
    public static Country getDefault(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony == null ? null : telephony.getSimCountryIso();
        Country country = fromRegion(region);
        return country != null ? country : fromLocale(context);
    }

    /** The country of the device's locale, or null. */
    public static Country fromLocale(Context context) {
        return fromRegion(Locale.getDefault().getCountry());
    }

    /**
     * The country of a dial code ("+44" or "44"); for a code several countries share, the main
     * one (+1: the United States). Null for an unknown code.
     */
    public static Country fromCode(Context context, String dialCode) {
        if (TextUtils.isEmpty(dialCode)) {
            return null;
        }
        try {
            int code = Integer.parseInt(dialCode.trim().replace("+", ""));
            return fromRegion(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Country fromRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            return null;
        }
        region = region.toUpperCase(Locale.ROOT);
        if (!PhoneNumberUtil.getInstance().getSupportedRegions().contains(region)) {
            return null;
        }
        return forRegion(region);
    }

    private static Country forRegion(String region) {
        String name = new Locale("", region).getDisplayCountry();
        return new Country(region, TextUtils.isEmpty(name) ? region : name,
                "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region));
    }

    @Override
    public String toString() {
        return name + " (" + dialCode + ")";
    }
}
