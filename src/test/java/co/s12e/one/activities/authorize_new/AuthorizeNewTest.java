/*
 * Drives the older phone-number sign-up and sign-in screens against the backend provided by
 * BackendTest, from typing a number through SMS verification to the app's launcher. sendNumber and
 * fillSignUp are the shared steps. sendNumber takes the phone screen past its confirmation dialog
 * and returns the intent for the verify screen, and the tests then show that screen themselves,
 * because Robolectric only records the start. Waits on the backend's answers are polled through
 * waitUntil, while the countdown test advances the paused main looper's clock instead.
 */
package co.s12e.one.activities.authorize_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import co.s12e.one.BackendTest;
import co.s12e.one.R;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.Date;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The older sign-in and sign-up screens (authorize_new) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeNewTest extends BackendTest {
    /**
     * Country code 1 plus the ten digits typed in sendNumber give this value, and the verify
     * intent's phone extra must equal it.
     */
    private static final String PHONE = "+14155550199";

    /** Enters the number on the phone screen and confirms it; returns the verify screen's intent. */
    private static Intent sendNumber(PhoneInputActivity activity) throws Exception {
        // Setting the country directly skips the picker dialog; the local number is then typed
        // without its code.
        activity.setSelectedCountry(new AbstractMap.SimpleImmutableEntry<>("United States", "1"));
        activity.phoneInput.setText("4155550199");
        // The confirmation step is a Material Dialogs dialog, and its positive button is what
        // sends the number on.
        activity.continueButton.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it found, because a captured local
        // variable must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the polled result is stored
        // instead of being read a second time.
        waitUntil("the verify screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PhoneVerifyActivity_.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void phoneScreenOpensTheCountryPickerAndChecksTheNumber() throws Exception {
        PhoneInputActivity activity = show(PhoneInputActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity_.class));
        // isShown also checks the visibility of every ancestor, so this proves the field is on
        // screen, not just present in the layout.
        assertTrue(activity.findViewById(R.id.phone_input).isShown());
        // the country adapter is built when the views are bound (slip E1): the picker opens
        activity.countrySelector.performClick();
        // The picker is a platform AlertDialog, so it is found through ShadowAlertDialog rather
        // than the Material Dialogs cast that sendNumber uses.
        waitUntil("the country picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The picker is cancelled rather than used, because sendNumber sets the country itself.
        ShadowAlertDialog.getLatestAlertDialog().cancel();

        Intent verify = sendNumber(activity);
        assertEquals(PHONE, verify.getStringExtra("phone"));
    }

    @Test
    public void aRegisteredNumberIsToldAndStays() throws Exception {
        // Creating the account first makes the number already registered, so the phone screen has
        // to refuse to move on.
        createAccount(PHONE, "bob", "Bob", "secret2");
        PhoneInputActivity activity = show(PhoneInputActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity_.class));
        activity.setSelectedCountry(new AbstractMap.SimpleImmutableEntry<>("United States", "1"));
        activity.phoneInput.setText("4155550199");
        activity.continueButton.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The test relies on the continue button becoming enabled again as the sign that the
        // backend's answer has been handled.
        waitUntil("the answer", () -> activity.continueButton.isEnabled());
        assertEquals(activity.getString(R.string.e_account_already_exists), ShadowToast.getTextOfLatestToast());
        // With no started activity, the screen stayed on the phone step and did not open
        // verification.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Fills the verify screen's sign-up dialog (name, password, gender, birthday). */
    private static SignUpDialog fillSignUp(PhoneVerifyActivity activity) {
        // The sign-up dialog is taken as the first fragment of the verify screen, so it has to be
        // the first fragment added there.
        SignUpDialog dialog = (SignUpDialog) activity.getSupportFragmentManager().getFragments().get(0);
        dialog.setName("annlee");
        dialog.setPassword("secret1");
        dialog.setGender("female");
        dialog.setBirthday(new Date(631152000000L));
        return dialog;
    }

    @Test
    public void verifyScreenSignsUpWithTheSmsCodeAndOpensTheApp() throws Exception {
        PhoneInputActivity input = show(PhoneInputActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity_.class));
        PhoneVerifyActivity activity = show(PhoneVerifyActivity_.class, sendNumber(input));
        assertTrue(activity.findViewById(R.id.code_input).isShown());
        // The code is only typed after the backend's outbox holds an SMS for the URL-encoded
        // number, where %2B is the plus sign.
        waitUntil("the SMS", () -> call(null, "GET", "outbox?phone=%2B14155550199", null)
                .getJSONArray("messages").length() > 0);
        activity.codeInput.setText(smsCode(PHONE));
        SignUpDialog dialog = fillSignUp(activity);
        dialog.getDialog().findViewById(R.id.signup_button).performClick();

        // The verify screen finishing marks the end of sign-up; the activity it started is checked
        // next.
        waitUntil("the app opens", () -> activity.isFinishing());
        assertEquals(AppLaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing in directly against the backend with the dialog's password checks that the
        // account was created with that password.
        call(null, "POST", "account/signin", new JSONObject().put("phone", PHONE).put("password", "secret1"));
    }

    @Test
    public void backIsBlockedWhileTheCountdownRunsAndRetryShowsAtItsEnd() throws Exception {
        PhoneInputActivity input = show(PhoneInputActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity_.class));
        PhoneVerifyActivity activity = show(PhoneVerifyActivity_.class, sendNumber(input));
        SignUpDialog dialog = fillSignUp(activity);
        // no code typed yet: nothing is sent, the countdown runs
        dialog.getDialog().findViewById(R.id.signup_button).performClick();
        // Thirty seconds of looper time pass with the retry button still hidden and back ignored.
        // After another 31 seconds the button is visible, so the countdown must end after 30
        // seconds and by 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, activity.retryButton.getVisibility());
        // Back during the countdown leaves the activity unfinished.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // This second advance carries looper time past the countdown's end, after which back
        // finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlbumPickWithNoFileSetsNoAvatar() throws Exception {
        PhoneInputActivity input = show(PhoneInputActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity_.class));
        PhoneVerifyActivity activity = show(PhoneVerifyActivity_.class, sendNumber(input));
        SignUpDialog dialog = (SignUpDialog) activity.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.avatar_button).performClick();
        ListView sources = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the avatar source list is taken as the album, and the ACTION_PICK check on
        // the started intent confirms that.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());

        // The content URI has no provider behind it, so the pick returns no readable file and the
        // avatar URL must stay null.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://no.such.provider/images/1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getAvatarUrl());
    }

    @Test
    public void aRetryRoundKeepsTheAvatarSource() throws Exception {
        PhoneInputActivity input = show(PhoneInputActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity_.class));
        // The avatar_source extra is added by hand to this verify intent, as if an earlier round
        // had chosen the album.
        Intent verify = sendNumber(input).putExtra("avatar_source", "take_avatar_from_album");
        PhoneVerifyActivity activity = show(PhoneVerifyActivity_.class, verify);
        // back, while the sign-up dialog is up, goes back to the phone screen with what was entered
        activity.onBackPressed();
        // The verify screen's result is handed to the phone screen by hand, because Robolectric
        // does not pass results between separately built activities.
        shadowOf(input).receiveResult(verify, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // the next round's verify screen reads the avatar source back (slip E3)
        Intent next = sendNumber(input);
        assertEquals("take_avatar_from_album", next.getStringExtra("avatar_source"));
    }

    /**
     * Returns the last analytics log line for the event that also carries network_error, or null
     * if there is none. The space after the event name stops longer event names with the same
     * prefix from matching.
     */
    private static String lastAnalytics(String event) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            if (item.msg.contains(event + " ") && item.msg.contains("network_error")) {
                found = item.msg;
            }
        }
        return found;
    }

    @Test
    public void wrongPasswordLogsTheNotExistKeyAndTheRightOneOpensTheApp() throws Exception {
        createAccount("+14155550123", "ann", "Ann", "secret1");
        SignInActivity host = show(SignInActivity.class,
                SignInActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The sign-in dialog is shown on a SignInActivity host. Idling the main looper runs the
        // fragment transaction so the dialog's views are bound before its fields are set.
        SignInDialog dialog = new SignInDialog();
        dialog.show(host.getSupportFragmentManager(), "sign_in");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.setSelectedCountry(new AbstractMap.SimpleImmutableEntry<>("United States", "1"));
        dialog.phoneInput.setText("4155550123");

        dialog.passwordInput.setText("wrong");
        dialog.loginButton.performClick();
        // The login button becoming enabled again marks the failed answer as handled.
        waitUntil("the failure", () -> dialog.loginButton.isEnabled());
        // the failure from the backend is logged under the same key as submitLogin's (slip E5)
        String error = lastAnalytics("sign_in.continue.error");
        // Each assertion message is the logged line itself, so a failure prints what was actually
        // logged.
        assertTrue(error, error.contains("not_exist_error=1"));
        assertFalse(error, error.contains("account_exist_error"));

        dialog.passwordInput.setText("secret1");
        dialog.loginButton.performClick();
        // With the right password the host finishes and starts the launcher.
        waitUntil("the app opens", () -> host.isFinishing());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AppLaunchActivity.class.getName(), next.getComponent().getClassName());
    }
}
