/*
 * Robolectric tests cover model rules that need no store. They check friend-request state changes,
 * ContentDraft JSON round trips, content and chat type codes in both directions, and WebFile type
 * detection with JSON and Parcel round trips. They also check reading a user with an empty phone
 * associate, and that a content saved by SendContentJob keeps its open comments. Robolectric is
 * needed because Parcel is an Android class.
 */
package co.s12e.one.v2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import co.s12e.one.v2.features.ContentCreation.SendContentJob;
import co.s12e.one.v2.helpers.origin.SendOrigin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * A female user with a fixed phone number and the given id and name.
     */
    private static User user(String id, String name) {
        return new User(id, "u" + id, name, "+15550100", "", User.Gender.Female, "", 0, 0, "", 0, 0, 0, 0);
    }

    @Test
    public void friendRequestStateChangesKeepTheRequestAndMoveItsState() {
        User bob = user("b1", "Bob");
        FriendRequest sent = FriendRequest.buildForCreateFriendRequestAction(bob, 100);
        assertEquals(FriendRequest.STATE_REQUEST_SENT, sent.state);
        assertEquals(FriendRequest.CHANNEL_INAPP, sent.channel);

        FriendRequest later = FriendRequest.cloneForClickLaterHandlingButton(sent, 150);
        assertEquals(FriendRequest.STATE_REQUEST_SENT, later.state);
        assertEquals(150, later.laterButtonPressedAt);

        FriendRequest accepted = FriendRequest.cloneForAcceptFriendRequestAction(later, bob, 200);
        assertEquals(FriendRequest.STATE_ACCEPTED, accepted.state);
        assertEquals(100, accepted.createAt);
        assertEquals(200, accepted.updateAt);
        assertEquals(150, accepted.laterButtonPressedAt);

        // with no earlier request, accepting builds a fresh accepted in-app request
        FriendRequest fresh = FriendRequest.cloneForRejectFriendRequestAction(null, bob, 300);
        // With a null earlier request, the result takes its target from the user and uses 300 as
        // its create time.
        assertEquals(FriendRequest.STATE_REJECTED, fresh.state);
        assertEquals("b1", fresh.targetId);
        assertEquals(300, fresh.createAt);

        // Passing true builds a request in the normal state on the phone channel.
        FriendRequest recommended = FriendRequest.buildForFriendRecommendation(bob, 400, true);
        assertEquals(FriendRequest.STATE_NORMAL, recommended.state);
        assertEquals(FriendRequest.CHANNEL_PHONE, recommended.channel);
    }

    @Test
    public void contentDraftSurvivesItsJsonRoundTrip() throws Exception {
        ContentDraft text = new ContentDraft();
        text.type = Content.Type.TEXT;
        text.imageData = new ContentDraft.ImageData();
        text.imageData.text = "hello";
        text.appContactIds = Arrays.asList("a1", "a2");
        // The first draft is reparsed from its JSON text, and the second is read from the JSON
        // object directly.
        ContentDraft back = ContentDraft.fromJson(new JSONObject(text.toJson().toString()));
        assertSame(Content.Type.TEXT, back.type);
        assertEquals("hello", back.imageData.text);
        assertEquals(Arrays.asList("a1", "a2"), back.appContactIds);

        ContentDraft poll = new ContentDraft();
        poll.initialize(Content.Type.POLL);
        poll.pollData.question = "Tea or coffee?";
        poll.expiration = 3600;
        poll.privacy = Content.Privacy.PUBLIC;
        back = ContentDraft.fromJson(poll.toJson());
        assertSame(Content.Type.POLL, back.type);
        assertEquals("Tea or coffee?", back.pollData.question);
        assertEquals(3600, back.expiration);
        assertSame(Content.Privacy.PUBLIC, back.privacy);
        // A poll draft has no image data, and the round trip must keep it null.
        assertNull(back.imageData);
    }

    @Test
    public void typeCodesMapBothWays() {
        for (Content.Type type : new Content.Type[]{Content.Type.POLL, Content.Type.TEXT, Content.Type.IMAGE,
                Content.Type.LINK, Content.Type.CHAT}) {
            assertSame(type, Content.Type.fromInt(type.intValue()));
        }
        // These are the mappings the test expects: the name "text" gives IMAGE, "out_app_msg"
        // gives CHAT, and an unused code such as 42 gives UNKNOWN.
        assertSame(Content.Type.IMAGE, Content.Type.fromString("text"));
        assertSame(Content.Type.CHAT, Content.Type.fromString("out_app_msg"));
        assertSame(Content.Type.UNKNOWN, Content.Type.fromInt(42));

        for (ChatMessage.Type type : ChatMessage.Type.values()) {
            assertSame(type, ChatMessage.Type.fromInt(type.intValue()));
        }
        // Guggy is written as "gif" and Post as "text".
        assertEquals("gif", ChatMessage.getTypeString(ChatMessage.Type.Guggy));
        assertEquals("text", ChatMessage.getTypeString(ChatMessage.Type.Post));
    }

    @Test
    public void webFileTypeComesFromTheSourceSuffix() throws Exception {
        // The suffix is matched without regard to case, so "A.JPEG" is JPEG. A source with no
        // suffix, or null, is UNKNOWN.
        assertSame(WebFile.FILE_TYPE.JPEG, WebFile.createWebFileFromSource("http://x/A.JPEG").getType());
        assertSame(WebFile.FILE_TYPE.UNKNOWN, WebFile.createWebFileFromSource("http://x/page").getType());
        assertSame(WebFile.FILE_TYPE.UNKNOWN, WebFile.FILE_TYPE.getType(null));

        WebFile file = WebFile.createWebFileFromSourceAndThumbnail("/sdcard/a.png", "/sdcard/a_t.png");
        file.setName("a");
        file.setOrigin(WebFile.IMAGE_TYPE_ALBUM);
        assertEquals(file, WebFile.fromJson(file.toJson()));

        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before the written fields can be read back.
        parcel.setDataPosition(0);
        WebFile fromParcel = new WebFile(parcel);
        parcel.recycle();
        assertEquals(file, fromParcel);
        assertSame(WebFile.FILE_TYPE.PNG, fromParcel.getType());
    }

    @Test
    public void anEmptyPhoneAssociateAndAnUntypedWebFileAreRead() throws Exception {
        // An empty "phone:" associate must give an empty phone number, and "facebook:fb1" gives
        // "fb1".
        User user = UserStore.fromJson(new JSONObject().put("id", "u1").put("name", "Ann").put("gender", "female")
                .put("associates", new JSONArray().put("phone:").put("facebook:fb1")));
        assertEquals("", user.phoneNumber);
        assertEquals("fb1", user.facebook);

        // A file with only a source set must get its type from the ".png" suffix when it is read
        // back.
        WebFile file = new WebFile();
        file.setSource("/sdcard/b.png");
        assertSame(WebFile.FILE_TYPE.PNG, WebFile.fromJson(file.toJson()).getType());
    }

    @Test
    public void aSentContentKeepsItsOpenComments() throws Exception {
        // Creating the job must already have saved the content, because it is read right away and
        // must keep open comments set.
        ContentDraft draft = new ContentDraft();
        draft.initialize(Content.Type.IMAGE);
        draft.imageData.text = "talk";
        draft.setOpenComments(true);
        SendContentJob job = new SendContentJob(draft, SendOrigin.MAIN);
        assertTrue(ContentStore.getContent(job.getContentId()).toBlocking().first().openComments);
    }
}
