/*
 * Walks the account flows that begin on the landing screen, against a backend that also keeps an
 * outbox of SMS texts per phone. The flows are sign-in with a wrong then a right password, an
 * unknown number, password reset, sign-in and sign-up from a Facebook identity, the new-user
 * invitation screen and the nine-page sign-up. Screens are driven as a stack: landing builds the
 * launcher, and next takes each started intent, stops the current screen and builds the new one.
 * Every controller goes into shown, so closeScreens can tear them all down after each test.
 * Verification codes arrive as SMS broadcasts that deliverSms builds from the latest outbox
 * message. The main looper is idled after clicks and screen changes, so posted work runs before
 * the checks.
 */
package co.s12e.one.v2.features.Authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Authorization.SignIn.ResetPasswordPage;
import co.s12e.one.v2.features.Authorization.SignIn.ResetPasswordSetPhonePage;
import co.s12e.one.v2.features.Authorization.SignIn.ResetPasswordVerifyPage;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;
import co.s12e.one.v2.features.Authorization.SignIn.SignInPage;
import co.s12e.one.v2.features.FTUE.NewUserActionsActivity;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.SignUp.BaseSignUpFragment;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.widgets.country.Country;
import co.s12e.one.v2.widgets.country.CountryCodeDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.LocalFacebookIdentity;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account jobs from the landing screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends BackendTest {
    /**
     * The controller of the screen on top; next pauses and stops it before building the following
     * screen.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Every controller built, in order, including those already stopped, so closeScreens reaches
     * each one.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** The screens shown are closed, so none of them hears the next test's events. */
    @After
    public void closeScreens() {
        // A screen the app already finished throws on these calls; the exception is swallowed so
        // the remaining screens still close.
        for (ActivityController<? extends Activity> controller : shown) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app
            }
        }
    }

    /** The launcher with no session, routed to the landing screen. */
    private AuthorizeActivity landing() throws Exception {
        current = Robolectric.buildActivity(AppLaunchActivity.class).setup();
        shown.add(current);
        AuthorizeActivity landing = next(AuthorizeActivity.class);
        ViewPager intro = (ViewPager) landing.findViewById(R.id.view_pager);
        // The intro pager jumps to its last page without animation, and the looper is drained so
        // the jump's posted work has run before tests tap the landing buttons.
        intro.setCurrentItem(intro.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    /** The activity the app started last, shown on top of the current one (which stops). */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = LaunchApp.nextStarted();
        assertNotNull("no activity started, " + type.getSimpleName() + " expected", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Only a screen that is still running is paused and stopped, as happens when a new
        // activity covers it; one that finished itself is left alone.
        if (!current.get().isFinishing()) {
            current.pause().stop();
        }
        // The new screen is built from the started intent itself, so its extras reach it as they
        // would on a device.
        current = Robolectric.buildActivity(type, intent).setup();
        shown.add(current);
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(current.get());
    }

    /**
     * Returns the first fragment of the given type in the support fragment manager; a miss is an
     * AssertionError rather than null, so callers use the result directly.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(View view) {
        view.performClick();
        // One second of looper time lets delayed work posted by the click run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The SMS the phone network delivered last to this phone, as the system broadcasts it. */
    private void deliverSms(String phone) throws Exception {
        // The outbox is read without a session; "+" is sent as %2B because a plain plus in a query
        // string is read as a space.
        JSONArray messages = call(null, "GET", "outbox?phone=" + phone.replace("+", "%2B"), null).getJSONArray("messages");
        // The newest message is taken, so after a resend the latest code is the one delivered.
        String text = messages.getJSONObject(messages.length() - 1).getString("text");
        // Big-endian UTF-16 matches the UCS-2 coding the header declares.
        byte[] body = text.getBytes("UTF-16BE");
        // an SMS-DELIVER PDU: no SMSC, sender "12345" (international), UCS-2 text
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x91, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
        // The PDU is the header followed directly by the text bytes.
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // The PDU is broadcast as the platform's SMS_RECEIVED intent, with a one-element "pdus"
        // array and the "3gpp" format, which is the form the app's SMS receivers read; the idle
        // then lets them run.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {pdu});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForPage(final ViewPager pager, final int page) throws Exception {
        // The page number goes into the description, so a timeout names the page that never came.
        waitUntil("sign-up page " + page, () -> pager.getCurrentItem() == page);
    }

    private static void touch(View view, int action) {
        // A one-pointer event at (1,1) whose down time and event time are both now; the sign-up
        // test sends a DOWN and then an UP to pick a gender.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /**
     * Counts the receivers registered on the application whose filter has SMS_RECEIVED, so the
     * resend check can tell one listener from several.
     */
    private static int smsReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += wrapper.intentFilter.hasAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION) ? 1 : 0;
        }
        return count;
    }

    @Before
    public void noFacebookLogin() {

        // Logging out and removing the stored identity keeps an earlier test's Facebook identity
        // from reaching the landing screen; tests that need one store it themselves.
        LoginManager.getInstance().logOut();
        PreferenceStore.getInstance().remove(LocalFacebookIdentity.SETTING);
    }

    /** The sign-in page the landing screen's sign-in button opens. */
    private SignInPage signInPage() throws Exception {
        // The landing screen's sign-in button starts SignInActivity, and its SignInPage fragment
        // is returned.
        click(landing().findViewById(R.id.signin_button));
        return fragment(next(SignInActivity.class), SignInPage.class);
    }

    private static void signInWith(SignInPage page, String phone, String password) {
        // The phone goes into the page's own editText and the password into password_input; click
        // then idles a second of looper time.
        page.editText.setText(phone);
        ((EditText) page.getView().findViewById(R.id.password_input)).setText(password);
        click(page.authorizeButton);
    }

    @Test
    public void signInReachesTheMainPageAfterAWrongPasswordShowsItsMessage() throws Exception {
        JSONObject ann = createAccount("+12025550111", "ann", "Ann", "right1");
        createAccount("+12025550122", "bob", "Bob", "bobpw1");
        // An address-book contact holding the second account's number is stored before sign-in, so
        // the upload made with the sign-in can return that user as a recommendation.
        List<AddressBookPhoneNumber> numbers = Arrays.asList(new AddressBookPhoneNumber(1, "+12025550122", "2025550122", "US", 1, 0, 0, 7));
        ContactStore.updateAddressBookContacts(Arrays.asList(new AddressBookContact(7, "Bob", null, false, 0, 0, numbers)), numbers).toBlocking().first();
        // a friend made before this sign-in
        JSONObject cy = createAccount("+12025550133", "cyd", "Cyd", "cydpw1");
        // A third account's request is accepted through the backend, so the friendship exists
        // before the app signs in and can reach the app only by syncing after sign-in.
        String asked = call(cy, "POST", "friends/requests", new JSONObject().put("to", ann.getString("uid"))).getJSONObject("request").getString("id");
        call(ann, "POST", "friends/requests/" + asked + "/accept", new JSONObject());

        SignInPage page = signInPage();
        // The number is typed in local form, without +1.
        signInWith(page, "2025550111", "wrong1");
        TextView hint = (TextView) page.authorizeButton.findViewById(R.id.button_hint);
        // The wrong-password message appears in the hint view inside the sign-in button.
        waitUntil("the wrong-password message", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals("wrong password", hint.getText().toString());

        signInWith(page, "2025550111", "right1");
        // A successful sign-in starts the launcher again, which sends the named user on to the
        // main screen's class.
        next(AppLaunchActivity.class);
        assertEquals(MainActivity.getTutorialActivityClass().getName(), LaunchApp.nextStarted().getComponent().getClassName());
        assertEquals(ann.getString("uid"), UserSession.getInstance().getUserId());
        // the address book went up with the sign-in: its app user is recommended
        waitUntil("the address book upload", () -> call(ann, "GET", "friends/recommendations", null)
                .getJSONArray("recommendations").toString().contains("\"bob\""));
        waitUntil("the friend is known", () -> co.s12e.one.data.FriendRequestRepository.getInstance().isFriend(cy.getString("uid")));
    }

    @Test
    public void signInWithAnUnknownPhoneOffersSignUp() throws Exception {
        signInWith(signInPage(), "2025550199", "any123");
        // The offer is recognized as the latest dialog once it is a MaterialDialog; its positive
        // button must open sign-up.
        waitUntil("the sign-up offer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.e_account_not_exists),
                offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        next(SignUpActivity.class);
    }

    @Test
    public void aCountryPickerOpenOnRecreationClosesAndANewOnePicks() throws Exception {
        click(signInPage().getView().findViewById(R.id.country_picker));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreate rebuilds SignInActivity from saved state, as a configuration change would,
        // while the country dialog is showing.
        SignInActivity again = (SignInActivity) current.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the restored picker has no page to tell a pick: it is gone, not left showing
        assertNull(again.getFragmentManager().findFragmentByTag(CountryCodeDialog.class.getName()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The page is taken from the recreated activity's container; picking the first list item
        // must write that country's dial code into country_code_text.
        View page = again.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        click(page.findViewById(R.id.country_picker));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Country.getAll(again).get(0).getDialCode(),
                ((TextView) page.findViewById(R.id.country_code_text)).getText().toString());
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        JSONObject cal = createAccount("+12025550133", "cal", "Cal", "oldpw1");
        SignInPage signIn = signInPage();
        SignInActivity host = (SignInActivity) signIn.getActivity();
        // The reset pages replace one another inside the same SignInActivity, so they are found
        // through the host's fragment_container rather than through next.
        click(signIn.getView().findViewById(R.id.forgot_password_button));

        ResetPasswordSetPhonePage phonePage = fragment(host, ResetPasswordSetPhonePage.class);
        phonePage.editText.setText("2025550133");
        click(phonePage.authorizeButton);
        waitUntil("the code page", () -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ResetPasswordVerifyPage);
        ResetPasswordVerifyPage codePage = (ResetPasswordVerifyPage) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The wait is for two messages in the number's outbox; deliverSms then sends the latest,
        // the reset code.
        waitUntil("the SMS code", () -> call(null, "GET", "outbox?phone=%2B12025550133", null).getJSONArray("messages").length() == 2);
        deliverSms("+12025550133");
        // The code page fills its field from the delivered SMS, and the value must equal the code
        // the backend issued.
        assertEquals(smsCode("+12025550133"), codePage.editText.getText().toString());
        click(codePage.authorizeButton);
        waitUntil("the new-password page", () -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ResetPasswordPage);

        ResetPasswordPage passwordPage = (ResetPasswordPage) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        passwordPage.editText.setText("newpw2");
        click(passwordPage.authorizeButton);
        waitUntil("the sign-in page", () -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SignInPage);
        SignInPage again = (SignInPage) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After the reset, the sign-in page comes back prefilled with the new password, so a
        // single click signs in with it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("newpw2", ((EditText) again.getView().findViewById(R.id.password_input)).getText().toString());
        click(again.authorizeButton);
        next(AppLaunchActivity.class);
        assertEquals(cal.getString("uid"), UserSession.getInstance().getUserId());
    }

    @Test
    public void theResetCodePageShowsItsBackButtonAfterTheCountdown() throws Exception {
        createAccount("+12025550177", "hal", "Hal", "oldpw1");
        SignInPage signIn = signInPage();
        SignInActivity host = (SignInActivity) signIn.getActivity();
        click(signIn.getView().findViewById(R.id.forgot_password_button));
        ResetPasswordSetPhonePage phonePage = fragment(host, ResetPasswordSetPhonePage.class);
        phonePage.editText.setText("2025550177");
        click(phonePage.authorizeButton);
        waitUntil("the code page", () -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ResetPasswordVerifyPage);
        View back = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.back_button);
        // The back button stays hidden while the resend countdown runs; sixty seconds of looper
        // time must outlast that countdown.
        assertEquals(View.INVISIBLE, back.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, back.getVisibility());
    }

    private static void setFacebookIdentity(String id, String name) throws Exception {
        // Stores an identity JSON with id, name, gender, an MM/dd/yyyy birthday and an email,
        // which the Facebook button's flow reads in these tests.
        PreferenceStore.getInstance().putString(LocalFacebookIdentity.SETTING, new JSONObject().put("id", id)
                .put("name", name).put("gender", "male").put("birthday", "07/04/1990").put("email", "fb@example.com").toString());
    }

    @Test
    public void facebookWithAnUnknownIdGoesToSignUpPrefilledFromTheGraph() throws Exception {
        setFacebookIdentity("555001", "Finn Book");
        click(landing().findViewById(R.id.fb_button));
        SignUpActivity signUp = next(SignUpActivity.class);
        // The stored birthday 07/04/1990 comes back as 1990-07-04, so the month-first date is
        // turned into year-month-day order.
        waitUntil("the Graph answer", () -> "Finn Book".equals(AuthSession.getInstance().name));
        assertEquals("555001", AuthSession.getInstance().facebookId);
        assertEquals("male", AuthSession.getInstance().gender);
        assertEquals("1990-07-04", AuthSession.getInstance().birthday);
        ViewPager pager = (ViewPager) signUp.findViewById(R.id.view_pager);
        // Page 4 is the name page, and its field is filled from the session's name.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finn Book", ((SignUpActivity.SignUpAdapter) pager.getAdapter()).getFragment(4).editText.getText().toString());
    }

    @Test
    public void facebookWithAKnownIdSignsIn() throws Exception {
        // The account is made through the backend's own sign-up with a facebook_id, after asking
        // for a phone code so that smsCode has a code to return.
        call(null, "POST", "account/phone/code", new JSONObject().put("phone", "+12025550144").put("via", "sms"));
        JSONObject dan = call(null, "POST", "account/signup", new JSONObject().put("phone", "+12025550144")
                .put("code", smsCode("+12025550144")).put("userid", "dan").put("password", "danpw1").put("name", "Dan")
                .put("facebook_id", "555002"));
        setFacebookIdentity("555002", "Dan Book");
        click(landing().findViewById(R.id.fb_button));
        next(AppLaunchActivity.class);
        assertEquals(MainActivity.getTutorialActivityClass().getName(), LaunchApp.nextStarted().getComponent().getClassName());
        assertEquals(dan.getString("uid"), UserSession.getInstance().getUserId());
    }

    @Test
    public void aFacebookLoginErrorIsShownAndTracked() throws Exception {
        // An empty stored identity makes the Facebook login fail, which must show the
        // unreachable-network toast and log the error event.
        PreferenceStore.getInstance().putString(LocalFacebookIdentity.SETTING, "");
        AuthorizeActivity landing = landing();
        // the page dots are drawn below the Facebook button, not over it
        android.graphics.Rect fb = new android.graphics.Rect(), dots = new android.graphics.Rect();
        landing.findViewById(R.id.fb_button).getGlobalVisibleRect(fb);
        landing.findViewById(R.id.titles).getGlobalVisibleRect(dots);
        // Both rectangles are in window coordinates; an empty dots rectangle also fails the check,
        // so the dots must be visible and apart from the button.
        assertTrue(fb + " " + dots, !dots.isEmpty() && !android.graphics.Rect.intersects(fb, dots));
        click(landing.findViewById(R.id.fb_button));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.e_unable_reach_social_network), ShadowToast.getTextOfLatestToast());
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            // Any analytics message that starts with the event name and a space counts; |= keeps
            // the flag true once one is found.
            tracked |= item.msg.startsWith("landing.splash.facebook.error ");
        }
        assertTrue(ShadowLog.getLogsForTag("analytics").toString(), tracked);
    }

    @Test
    public void pendingInvitationsAfterSignInShowTheNewUserScreen() throws Exception {
        JSONObject eve = createAccount("+12025550155", "eve", "Eve", "evepw1");
        // The request to a number without an account comes before that account exists, so the new
        // account signs in with a pending invitation.
        call(eve, "POST", "friends/requests", new JSONObject().put("to", "+12025550166").put("name", "Gus"));
        JSONObject gus = createAccount("+12025550166", "gus", "Gus", "guspw1");

        signInWith(signInPage(), "2025550166", "guspw1");
        NewUserActionsActivity actions = next(NewUserActionsActivity.class);
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) actions.findViewById(R.id.invitation_list);
        waitUntil("the invitation", () -> list.getChildCount() == 1);
        // The list is measured and laid out by hand, so its first child is placed before its
        // invite button is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        click(list.getChildAt(0).findViewById(R.id.invite_button));

        next(AppLaunchActivity.class);
        assertEquals(MainActivity.getTutorialActivityClass().getName(), LaunchApp.nextStarted().getComponent().getClassName());
        // Answering the invitation makes its sender a friend on the backend, found by the sender's
        // quoted user id.
        assertTrue(call(gus, "GET", "friends", null).getJSONArray("friends").toString().contains("\"eve\""));
    }

    @Test
    public void theNewUserScreenIsSkippedWithItsInvitationUnanswered() throws Exception {
        JSONObject eve = createAccount("+12025550155", "eve", "Eve", "evepw1");
        call(eve, "POST", "friends/requests", new JSONObject().put("to", "+12025550166").put("name", "Gus"));
        createAccount("+12025550166", "gus", "Gus", "guspw1");
        signInWith(signInPage(), "2025550166", "guspw1");
        NewUserActionsActivity actions = next(NewUserActionsActivity.class);
        waitUntil("the invitation", () -> ((android.view.ViewGroup) actions.findViewById(R.id.invitation_list)).getChildCount() == 1);
        // The action bar's action button leaves the screen for the launcher without answering the
        // invitation.
        click(actions.getSupportActionBar().getCustomView().findViewById(R.id.action_button));
        next(AppLaunchActivity.class);
    }

    @Test
    public void signUpThroughTheNinePagesEndsOnTheMainPage() throws Exception {
        // The existing account syncs a contact list that holds the new number, which makes that
        // account the recommendation on the last sign-up page.
        JSONObject friend = createAccount("+12025550100", "friend", "Fran", "secret1");
        call(friend, "POST", "friends/sync", new JSONObject().put("contacts",
                new JSONArray().put(new JSONObject().put("name", "New").put("phone", "+12025550143"))));

        click(landing().findViewById(R.id.signup_button));
        SignUpActivity signUp = next(SignUpActivity.class);
        ViewPager pager = (ViewPager) signUp.findViewById(R.id.view_pager);
        SignUpActivity.SignUpAdapter pages = (SignUpActivity.SignUpAdapter) pager.getAdapter();

        BaseSignUpFragment page = pages.getFragment(0);
        page.editText.setText("2025550143");
        click(page.authorizeButton);
        waitForPage(pager, 1);

        // Sixty seconds of looper time end the resend countdown, so the resend button responds;
        // after the resend exactly one SMS receiver may be registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(pages.getFragment(1).getView().findViewById(R.id.resend_btn));
        assertEquals("SMS receivers after a resend", 1, smsReceivers());
        // The first code and the resent one make two outbox messages, and deliverSms delivers the
        // second.
        waitUntil("the second SMS code", () -> call(null, "GET", "outbox?phone=%2B12025550143", null).getJSONArray("messages").length() == 2);
        deliverSms("+12025550143");
        waitForPage(pager, 2);

        final BaseSignUpFragment userName = pages.getFragment(2);
        userName.editText.setText("friend");
        click(userName.authorizeButton);
        final TextView hint = (TextView) userName.authorizeButton.findViewById(R.id.button_hint);
        waitUntil("the taken-name hint", () -> hint.getVisibility() == View.VISIBLE);
        // A taken user name shows a hint that must contain the free variant friend001.
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("friend001"));
        userName.editText.setText("newbie");
        click(userName.authorizeButton);
        waitForPage(pager, 3);

        page = pages.getFragment(3);
        page.editText.setText("pass1234");
        click(page.authorizeButton);
        waitForPage(pager, 4);

        page = pages.getFragment(4);
        page.editText.setText("Nina New");
        // Submitting the name raises a dialog, and only after its negative button is taken does
        // the pager reach page 5.
        click(page.authorizeButton);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitForPage(pager, 5);

        // DatePicker months are zero-based, so 1995, 4, 6 is May 6 and the account's birth reads
        // 1995-05-06.
        page = pages.getFragment(5);
        ((DatePicker) page.getView().findViewById(R.id.birthday_picker)).updateDate(1995, 4, 6);
        click(page.authorizeButton);
        waitForPage(pager, 6);

        View female = pages.getFragment(6).getView().findViewById(R.id.gender_f_container);
        // The gender container is picked by a touch DOWN and UP rather than a click; half a second
        // of looper time then lets the pager advance.
        touch(female, MotionEvent.ACTION_DOWN);
        touch(female, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForPage(pager, 7);

        page = pages.getFragment(7);
        page.editText.setText("nina@example.com");
        click(page.authorizeButton);
        waitForPage(pager, 8);

        final BaseSignUpFragment recommend = pages.getFragment(8);
        final android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) recommend.getView().findViewById(R.id.recycler_view);
        waitUntil("the recommendation", () -> list.getAdapter().getItemCount() > 0);
        // Add all sends a request to each recommended user, so the existing account's received box
        // then holds exactly one.
        click(recommend.getView().findViewById(R.id.add_all_btn));

        next(AppLaunchActivity.class);
        assertEquals(MainActivity.getTutorialActivityClass().getName(), LaunchApp.nextStarted().getComponent().getClassName());

        // Signing in through the backend with the new password returns the stored account, and its
        // fields are checked against what each page took.
        JSONObject account = call(null, "POST", "account/signin", new JSONObject().put("phone", "+12025550143")
                .put("password", "pass1234")).getJSONObject("user");
        assertEquals("newbie", account.getString("userid"));
        assertEquals("Nina New", account.getString("name"));
        assertEquals("female", account.getString("gender"));
        assertEquals("1995-05-06", account.getString("birth"));
        assertEquals("nina@example.com", account.getString("email"));
        // The account lists its phone among its associates in the form phone:+number.
        assertTrue(account.toString(), account.getJSONArray("associates").toString().contains("phone:+12025550143"));
        waitUntil("the friend request", () -> call(friend, "GET", "friends/requests?box=received", null)
                .getJSONArray("requests").length() == 1);
    }
}
