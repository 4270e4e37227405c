/*
 * Robolectric tests of the ways into the app from outside: content shared by another app, and a
 * tap on a posted notification. deliver sends an intent to the activity the manifest picks, runs
 * that activity, and returns the next intent LaunchApp recorded as started. draftOf checks that
 * such an intent opens content creation and decodes the draft it carries. Tests first sign in
 * through the BackendTest helpers; without a session a share ends at AuthorizeActivity. tap copies
 * a PendingIntent's saved intent through a Parcel, so the launch code sees what would cross a
 * process boundary.
 */
package co.s12e.one.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.features.ActivityCenter.NoteActivity;
import co.s12e.one.v2.features.AppLauncher.ExternalLaunchActivity;
import co.s12e.one.v2.features.AppLauncher.NotificationLaunchActivity;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share into the app from another app, and notification taps. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest extends BackendTest {

    /** Delivers the intent to the activity the manifest resolves it to, as Android does; returns what it started. */
    static Intent deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An explicit component is used as is; otherwise the package manager resolves the action
        // and type against the manifest, as for an implicit share intent.
        String target = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup drives the activity through its start-up lifecycle, during which it is expected to
        // start the next screen.
        Robolectric.buildActivity(Class.forName(target).asSubclass(android.app.Activity.class), intent).setup();
        return LaunchApp.nextStarted();
    }

    private static ContentDraft draftOf(Intent next) {
        assertEquals(CreateContentActivity.getActivityClass().getName(), next.getComponent().getClassName());
        assertEquals(CreateContentActivity.ACTION_CREATE, next.getAction());
        assertTrue(next.getBooleanExtra("external_launch", false));
        // The draft travels as a string extra and is rebuilt with ContentDraft.fromString.
        return ContentDraft.fromString(next.getStringExtra("content"));
    }

    @Test
    public void sharedTextLinkAndImagesOpenContentCreationWithTheDraft() throws Exception {
        signIn(createAccount("+14155550101", "ann", "Ann", "secret1"));

        Intent text = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello from the other app"));
        assertTrue(text.hasCategory(CreateContentActivity.CATEGORY_TEXT));
        assertEquals("Hello from the other app", draftOf(text).imageData.text);
        // show opens the creation screen with the forwarded intent, and a fragment in the content
        // container shows that it built its form.
        CreateContentActivity screen = show(CreateContentActivity.getActivityClass().asSubclass(CreateContentActivity.class), text);
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(co.s12e.one.R.id.content));

        // Same action and type as the text share, but a URL as the text, so the expected category
        // and draft field are picked from the text itself.
        Intent link = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/page"));
        assertTrue(link.hasCategory(CreateContentActivity.CATEGORY_LINK));
        assertEquals("https://example.org/page", draftOf(link).linkData.url);

        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.parse("file:///sdcard/a.jpg"));
        images.add(Uri.parse("file:///sdcard/b.jpg"));
        // ACTION_SEND_MULTIPLE carries a list of two URIs in EXTRA_STREAM, and both are expected
        // to end up in the draft.
        Intent many = deliver(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, images));
        assertTrue(many.hasCategory(CreateContentActivity.CATEGORY_IMAGE));
        assertEquals(2, draftOf(many).imageData.images.size());
    }

    @Test
    public void aSharedTextFileOpensATextPostWithItsText() throws Exception {
        signIn(createAccount("+14155550104", "dee", "Dee", "secret1"));
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        java.nio.file.Files.write(file.toPath(), "Notes from the other app".getBytes("UTF-8"));
        // The file is shared only by its URI, with no EXTRA_TEXT, so the text in the draft has to
        // come from reading the file.
        Intent next = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        assertTrue(next.hasCategory(CreateContentActivity.CATEGORY_TEXT));
        assertEquals("Notes from the other app", draftOf(next).imageData.text);
    }

    @Test
    public void sharedImageWithoutAStreamOpensAnImagePostWithNoImage() throws Exception {
        signIn(createAccount("+14155550103", "cyd", "Cyd", "secret1"));
        // An image type with no EXTRA_STREAM is still expected to give an image post, just with an
        // empty image list.
        Intent next = deliver(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        assertTrue(next.hasCategory(CreateContentActivity.CATEGORY_IMAGE));
        ContentDraft draft = draftOf(next);
        assertEquals(Content.Type.IMAGE, draft.type);
        assertTrue(draft.imageData.images.isEmpty());
    }

    @Test
    public void shareWithoutSessionGoesToTheLandingScreen() throws Exception {
        // No signIn, so there is no session.
        Intent next = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"));
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The notification the app posted last. */
    static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails with "no notification" when nothing is posted, rather than with an index error on
        // the next line.
        assertTrue("no notification", manager.getActiveNotifications().length > 0);
        // The last entry of the active list is taken as the most recent notification.
        return manager.getActiveNotifications()[manager.getActiveNotifications().length - 1].getNotification();
    }

    /** Taps: the PendingIntent's intent goes through a Parcel, as it does between processes. */
    static Intent tap(PendingIntent pendingIntent) {
        Intent saved = shadowOf(pendingIntent).getSavedIntent();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(saved, 0);
        // The write leaves the position at the end, so it is rewound to 0 before the intent is
        // read back.
        parcel.setDataPosition(0);
        Intent sent = parcel.readParcelable(Intent.class.getClassLoader());
        // Extras are unmarshalled with the class loader of IntentUtils, so app types inside them,
        // such as ParcelableIntent, can be rebuilt.
        sent.setExtrasClassLoader(IntentUtils.class.getClassLoader());
        parcel.recycle();
        return sent;
    }

    @Test
    public void notificationTapOpensTheMainPageAndTheNotificationCenter() throws Exception {
        signIn(createAccount("+14155550102", "bob", "Bob", "secret1"));
        // A friend_accept push whose text is expected to become the notification's content text.
        co.s12e.one.push.PushManager.getInstance().getPushHandler().onMessageReceived(null,
                new JSONObject().put("type", "friend_accept").put("title", "Ann").put("text", "Ann is your friend now").toString());
        Notification note = lastNotification();
        assertEquals("Ann is your friend now", shadowOf(note).getContentText().toString());

        Intent tapped = tap(note.contentIntent);
        assertEquals(NotificationLaunchActivity.class.getName(), tapped.getComponent().getClassName());
        // Running the launch activity is expected to start two screens.
        Robolectric.buildActivity(NotificationLaunchActivity.class, tapped).setup();
        // The two started intents go into a set, so the check does not depend on the order they
        // were started in.
        java.util.Set<String> opened = new java.util.HashSet<>();
        opened.add(LaunchApp.nextStarted().getComponent().getClassName());
        opened.add(LaunchApp.nextStarted().getComponent().getClassName());
        assertTrue(opened.toString(), opened.contains(MainActivity.getTutorialActivityClass().getName()) && opened.contains(NoteActivity.class.getName()));
    }

    @Test
    public void parcelledIntentKeepsItsFlags() throws Exception {
        IntentUtils.ParcelableIntent target = new IntentUtils.ParcelableIntent(null, NoteActivity.class).setAction("open");
        Parcel parcel = Parcel.obtain();
        // a notification's target with a flag, as the flags list holds it
        java.lang.reflect.Field flags = IntentUtils.ParcelableIntent.class.getDeclaredField("flags");
        flags.setAccessible(true);
        ((java.util.List<Integer>) flags.get(target)).add(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        target.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Round trip: writeToParcel, rewind, then CREATOR.createFromParcel and toIntent, which
        // must restore both the action and the flag bit.
        Intent back = IntentUtils.ParcelableIntent.CREATOR.createFromParcel(parcel).toIntent();
        assertEquals("open", back.getAction());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
