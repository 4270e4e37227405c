package co.s12e.one.v2.helper;

import android.text.TextUtils;

import co.s12e.one.v2.model.AddressBookContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders address-book contacts so that the one that best stands for a person comes first.
 */
public final class AddressBookFilter {
    private AddressBookFilter() {
    }

    /**
     * The contacts whose name contains the query (all of them for a null query), starred first,
     * then the most contacted, then the most recently contacted, then those with a name.
     */
    public static List<AddressBookContact> filter(List<AddressBookContact> contacts, String query) {
        List<AddressBookContact> result = new ArrayList<>();
        for (AddressBookContact contact : contacts) {
            if (query == null || (contact.name != null && contact.name.toLowerCase().contains(query.toLowerCase()))) {
                result.add(contact);
            }
        }
        Collections.sort(result, new Comparator<AddressBookContact>() {
            @Override
            public int compare(AddressBookContact a, AddressBookContact b) {
                if (a.starred != b.starred) {
                    return a.starred ? -1 : 1;
                }
                if (a.contactTimes != b.contactTimes) {
                    return a.contactTimes > b.contactTimes ? -1 : 1;
                }
                if (a.lastContactAt != b.lastContactAt) {
                    return a.lastContactAt > b.lastContactAt ? -1 : 1;
                }
                return Boolean.compare(TextUtils.isEmpty(a.name), TextUtils.isEmpty(b.name));
            }
        });
        return result;
    }
}
