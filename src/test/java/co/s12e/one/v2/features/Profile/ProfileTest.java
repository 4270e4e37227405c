package co.s12e.one.v2.features.Profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.BackendTest;
import co.s12e.one.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own profile and other users' profiles. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTest {

    @Test
    public void editedNameIsSavedAndShown() throws Exception {
        final JSONObject me = createAccount("+15550100021", "jill", "Jill", "secret21");
        signIn(me);
        // as the main screen's "my profile" opens it
        final ProfileInfoActivity profile = show(ProfileInfoActivity.class,
                ProfileInfoActivity.createUserIdIntent(RuntimeEnvironment.getApplication(), me.getString("uid")));
        shadowOf(profile).setIsTaskRoot(false); // it opens over the main screen
        profile.findViewById(R.id.edit_button).performClick();
        waitUntil("the edit page", () -> profile.findViewById(R.id.name_input) != null);
        ((EditText) profile.findViewById(R.id.name_input)).setText("Jill Hill");
        profile.findViewById(R.id.save_button).performClick();
        waitUntil("the own profile again", () -> profile.findViewById(R.id.edit_button) != null);
        waitUntil("the new name shows", () -> "Jill Hill".equals(((TextView) profile.findViewById(R.id.name_text)).getText().toString()));
        assertEquals("Jill Hill", call(me, "POST", "account/profile", new JSONObject()).getJSONObject("user").getString("name"));
    }
}
