package co.s12e.one.activities.authorize_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import co.s12e.one.BackendTest;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;

import java.util.AbstractMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The older sign-in dialog (authorize_new) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest extends BackendTest {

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
        SignInDialog dialog = new SignInDialog();
        dialog.show(host.getSupportFragmentManager(), "sign_in");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.setSelectedCountry(new AbstractMap.SimpleImmutableEntry<>("United States", "1"));
        dialog.phoneInput.setText("4155550123");

        dialog.passwordInput.setText("wrong");
        dialog.loginButton.performClick();
        waitUntil("the failure", () -> dialog.loginButton.isEnabled());
        // the failure from the backend is logged under the same key as submitLogin's (slip E5)
        String error = lastAnalytics("sign_in.continue.error");
        assertTrue(error, error.contains("not_exist_error=1"));
        assertFalse(error, error.contains("account_exist_error"));

        dialog.passwordInput.setText("secret1");
        dialog.loginButton.performClick();
        waitUntil("the app opens", () -> host.isFinishing());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AppLaunchActivity.class.getName(), next.getComponent().getClassName());
    }
}
