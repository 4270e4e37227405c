package co.s12e.one.v2.features.AddContacts;

import co.s12e.one.v2.model.User;

import java.util.List;

/**
 * The answer of a user search (SearchContactsViewModel.search): the users found, or, when it
 * failed, an empty list. Posted on the bus.
 */
public class SearchResultEvent {
    public final boolean succeeded;
    public final String query;
    public final List<User> result;

    public SearchResultEvent(boolean succeeded, String query, List<User> result) {
        this.succeeded = succeeded;
        this.query = query;
        this.result = result;
    }
}
