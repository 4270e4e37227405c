/*
 * Tests FriendRequestRepository queries over requests written with FriendRequestStore and one app
 * contact written with ContactStore into a Realm database that is emptied first. Two requests are
 * received, one is normal and one is sent. The latest unread one is expected to be the received
 * request with the higher updateAt. markSent is expected to turn a normal request into a sent one
 * while leaving a received one pending. isFriend is expected to hold only for the stored app
 * contact, not for someone who just has a request.
 */
package co.s12e.one.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.s12e.one.App;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.model.User;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestRepositoryTest {
    @Before
    public void clearRealm() {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    private static FriendRequest request(String id, int state, long updateAt) {
        // The same id fills the request's first two fields and seeds the user, and the assertions
        // later read it back as targetId.
        User user = new User(id, "u" + id, "N" + id, "", "", User.Gender.Female, "", 0, 0, "", 0, 0, 0, 0);
        return new FriendRequest(id, id, user, FriendRequest.TYPE_INAPP, state, user.name, FriendRequest.CHANNEL_INAPP, 1, updateAt, 0);
    }

    @Test
    public void requestsAreFoundByStateAndMessagedRecommendationsCountAsSent() {
        FriendRequestRepository repository = FriendRequestRepository.getInstance();
        // All four inserts land in one blocking call, so the queries below see every one of them.
        FriendRequestStore.insert(Arrays.asList(
                request("b1", FriendRequest.STATE_REQUEST_RECEIVED, 10),
                request("b2", FriendRequest.STATE_REQUEST_RECEIVED, 20),
                request("c1", FriendRequest.STATE_NORMAL, 10),
                request("d1", FriendRequest.STATE_REQUEST_SENT, 10))).toBlocking().first();
        ContactStore.insertAppContact("a1", "Ann").toBlocking().first();

        assertEquals(2, repository.getCount(FriendRequest.STATE_REQUEST_RECEIVED));
        // b2 was updated at 20 and b1 at 10, both received, so the most recently updated b2 is
        // expected.
        assertEquals("b2", repository.getLatestUnread().targetId);
        assertTrue(repository.hasPendingRequest("b1"));
        assertFalse(repository.hasPendingRequest("c1"));
        assertTrue(repository.isRequestSent("d1"));

        // c1 is in the normal state and b1 is a received request; the next checks show only c1
        // changes.
        repository.markSent(Arrays.asList("c1", "b1"));
        assertTrue(repository.isRequestSent("c1"));
        assertTrue(repository.hasPendingRequest("b1"));
        // c1 was the only normal request, so moving it to sent leaves none.
        assertEquals(0, repository.getCount(FriendRequest.STATE_NORMAL));

        assertTrue(repository.isFriend("a1"));
        // c1 has a friend request but no app contact, so it does not count as a friend.
        assertFalse(repository.isFriend("c1"));
        assertEquals("a1", repository.getContact("a1").appContact.id);
        assertEquals(1, repository.getAppContacts(new String[]{"a1"}).size());
    }
}
