package co.s12e.one.data;

import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.ContactStore;

import java.util.Arrays;
import java.util.List;

/**
 * Blocking access to the address-book contacts of ContactStore, by app id (the chat id of an
 * address-book contact).
 */
public class AddressBookCache {
    private static final AddressBookCache INSTANCE = new AddressBookCache();

    public static AddressBookCache getInstance() {
        return INSTANCE;
    }

    public AddressBookContact getContact(String appId) {
        return ContactStore.getAddressBookContactByAppId(appId).toBlocking().first();
    }

    /**
     * Null when appIds is null or empty.
     */
    public List<AddressBookContact> getContacts(String[] appIds) {
        return ContactStore.getAddressBookContactsByAppIdList(appIds == null ? null : Arrays.asList(appIds)).toBlocking().first();
    }
}
