/*
 * Hosts the sign-in and password-reset pages in one container, starting with SignInPage and
 * drawing a layered floating background behind them. Each page adds itself to the public fragments
 * list on create and removes itself on destroy. The back key is forwarded to those pages instead
 * of using the default behaviour. Destroying the activity clears the shared AuthSession, so values
 * kept between pages last only as long as this activity.
 */
package co.s12e.one.v2.features.Authorization.SignIn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.s12e.one.R;
import co.s12e.one.utils.FragmentNavigator;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.widgets.floatBackground.FloatBackground;
import co.s12e.one.v2.widgets.floatBackground.FloatBackgroundLayer;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    private FloatBackground background;
    public FragmentNavigator fragmentNavigator;
    public List<BaseSignInFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        fragmentNavigator = new FragmentNavigator(this);
        fragmentNavigator.show(SignInPage.class, null, R.id.fragment_container);

        // The fragment container view is also the FloatBackground, so the pages are drawn on top
        // of its layers.
        background = (FloatBackground) findViewById(R.id.fragment_container);

        setupFloatBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthSession.clear();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only when a page decides to,
        // as SignInPage does. Every page in the list that is both added and visible gets the call.
        for (BaseSignInFragment fragment : fragments) {
            if (fragment.isAdded() && fragment.isVisible()) {
                fragment.onSecondaryAction();
            }
        }
    }

    private void setupFloatBackground() {
        background.addLayer(new FloatBackgroundLayer(this, 0.9f, 0.4f, R.drawable.gr_ptn_09));
        background.addLayer(new FloatBackgroundLayer(this, 0.8f, 0.5f, R.drawable.gr_ptn_03));
        background.addLayer(new FloatBackgroundLayer(this, 0.5f, 0.3f, R.drawable.gr_ptn_04));
        background.addLayer(new FloatBackgroundLayer(this, 0.1f, 0.6f, R.drawable.gr_ptn_05));
        background.addLayer(new FloatBackgroundLayer(this, 0.1f, 0.8f, R.drawable.gr_ptn_06));
        background.addLayer(new FloatBackgroundLayer(this, 0.6f, 0.5f, R.drawable.gr_ptn_07));
        background.addLayer(new FloatBackgroundLayer(this, 0.3f, 0.7f, R.drawable.gr_ptn_10));
        background.addLayer(new FloatBackgroundLayer(this, 0.4f, 0.8f, R.drawable.gr_ptn_02));
        background.addLayer(new FloatBackgroundLayer(this, 0.1f, 0.9f, R.drawable.gr_ptn_08));
    }
}
