/*
 * Drives the notification center from a backend friend request to a read note. One account sends a
 * request to another, and the recipient signs in. The test then waits for the sender's note row,
 * checks its unread dot and taps it. It expects AddContactsActivity to be started with source
 * "notification", and finally waits until the unread notification count falls to zero.
 */
package co.s12e.one.v2.features.ActivityCenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.model.NotificationStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification center. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest extends BackendTest {

    @Test
    public void friendRequestNoteIsShownAndOpensAddContactsMarkedRead() throws Exception {
        JSONObject kim = createAccount("+15550100031", "kim", "Kim", "secret31");
        JSONObject lou = createAccount("+15550100032", "lou", "Lou", "secret32");
        call(kim, "POST", "friends/requests", new JSONObject().put("to", lou.getString("uid")));
        signIn(lou);

        // as the main screen's overflow menu opens it
        final NoteActivity notes = show(NoteActivity.class, NoteActivity.newIntent(RuntimeEnvironment.getApplication()));
        waitUntil("Kim's request note", () -> row(notes, R.id.recycler_view, R.id.note_text, "Kim") != null);
        // The row is looked up again after the wait, because the wait's condition yields only a
        // boolean.
        View note = row(notes, R.id.recycler_view, R.id.note_text, "Kim");
        assertEquals(View.VISIBLE, note.findViewById(R.id.note_unread_dot).getVisibility());
        note.performClick();
        Intent opened = LaunchApp.nextStarted();
        assertEquals(AddContactsActivity.class.getName(), opened.getComponent().getClassName());
        // The source extra lets the add-contacts screen tell that it was opened from a note rather
        // than from the main screen.
        assertEquals("notification", opened.getStringExtra("EXTRA_SOURCE"));
        waitUntil("the note is read", () -> NotificationStore.getAppNotificationCount(null, true).toBlocking().first() == 0);
    }
}
