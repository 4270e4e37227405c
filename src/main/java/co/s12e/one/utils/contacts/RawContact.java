package co.s12e.one.utils.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the device's address book with its phone numbers.
 */
public class RawContact {
    public long id;
    public String displayName;
    public String photoUri;
    public boolean starred;
    public long lastContactAt;
    public long contactTimes;
    public List<RawPhone> phones = new ArrayList<>();

    public static class RawPhone {
        public long id;
        /** E.164 ("+15550100"), or the digits only when the number can not be parsed. */
        public String fullNumber;
        public String rawNumber;
        /** Region code ("US"), null when unknown. */
        public String countryCode;
        /** One of ContactQuery.ACCURACY_*. */
        public int countryCodeAccuracy;
        public long lastContactAt;
        public long contactTimes;
    }
}
