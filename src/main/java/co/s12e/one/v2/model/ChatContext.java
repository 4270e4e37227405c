/*
 * Identifies one chat by id together with the contact it is with, which is either an app contact
 * or an address-book contact. The name and avatar getters prefer the app contact and fall back to
 * the address-book contact when appContact is null. Equality and hashing cover all three fields.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

/**
 * 表示聊天上下文实体。
 */
public class ChatContext {

    public final String id;
    public final AppContact appContact;
    public final AddressBookContact addressBookContact;

    /**
     * Classifies a chat id by its "outapp" prefix; a null id throws NullPointerException.
     */
    public static boolean doesChatContextIdBelongsToAddressBookContact(String chatId) {
        return chatId.startsWith("outapp");
    }

    public ChatContext(String id, AppContact appContact, AddressBookContact addressBookContact) {
        this.id = id;
        this.appContact = appContact;
        this.addressBookContact = addressBookContact;
    }

    public String getUserName() {
        // An app contact supplies its alias, not the user's own name.
        String userName = appContact != null ? appContact.alias : addressBookContact.name;
        return userName;
    }

    public String getAvatar() {
        String avatar = appContact != null ? appContact.user.avatar : addressBookContact.avatar;
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatContext chatContext = (ChatContext) o;
        return ObjectEquality.areEqual(chatContext.id, id) &&
                ObjectEquality.areEqual(chatContext.appContact, appContact) &&
                ObjectEquality.areEqual(chatContext.addressBookContact, addressBookContact);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (appContact != null ? appContact.hashCode() : 0);
        result = 31 * result + (addressBookContact != null ? addressBookContact.hashCode() : 0);
        return result;
    }


}
