/*
 * Hosts the landing screen, a ViewPager whose adapter shows two intro image pages followed by the
 * sign-in/sign-up page when the authorization setting is on, or only that page when it is off.
 * onCreate inflates the layout, builds the pager and then clears AuthSession. onDestroy clears
 * AuthSession again, so session data set while the screen was open is dropped when it closes. The
 * circle indicator is bound only when there are several pages. Resume marks the current screen as
 * landing, and pause unsets it.
 */
package co.s12e.one.v2.features.Authorization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.common.ScreenName;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.viewpagerindicator.CirclePageIndicator;

public final class AuthorizeActivity extends BaseActivity {

    private IntroPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Index of the AuthorizePage in the pager, with every lower position an intro page; with the
     * value 2 the pager holds three pages, 0 and 1 intro and 2 authorize.
     */
    private int authorizePagePosition = 2;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AuthorizeActivity.class));
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. Together
     * they remove every activity already in the task, so the landing screen becomes its only
     * entry.
     */
    public static void startClearTask(Context context) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    protected boolean isAuthorizationEnabled() {
        return AppSettings.getInstance().isAuthorizationEnabled();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so it does nothing on this screen; every other key goes to the
        // default handling.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorize);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.titles);

        setUpPager();

        // Clearing runs after the pager is set up, so any flow starting from this screen begins
        // with an empty session.
        AuthSession.clear();

        // The returned instance is discarded, so the call only creates the library's shared
        // singleton at this point.
        PhoneNumberUtil.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthSession.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentScreen(ScreenName.LANDING);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setCurrentScreen(null);
    }

    protected void setUpPager() {
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With a single page there is nothing to page through, so the indicator is hidden and
        // never bound to the pager.
        if(!isAuthorizationEnabled()) {
            pageIndicator.setVisibility(View.GONE);
        }else {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setViewPager(viewPager);
        }
    }

    public class IntroPagerAdapter extends FragmentPagerAdapter {



        public IntroPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        protected boolean isAuthorizationEnabled() {
            return AppSettings.getInstance().isAuthorizationEnabled();
        }

        @Override
        public int getCount() {
            // The setting is read on every call: enabled gives authorizePagePosition + 1 = 3
            // pages, and disabled gives 1.
            return isAuthorizationEnabled() ? authorizePagePosition + 1 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            // When disabled the only position is 0, and it maps straight to AuthorizePage.
            return isAuthorizationEnabled() ? createPage(position) : new AuthorizePage();
        }

        protected Fragment createPage(int position) {
            Fragment pageFragment;
            if(authorizePagePosition == position) {
                pageFragment = new AuthorizePage();
            }
            else {
                Bundle bundle = new Bundle();
                // IntroducePage reads this key in its onCreate to pick its image. instantiate
                // attaches the bundle as the fragment's arguments, so the value survives
                // re-creation of the fragment.
                bundle.putInt("position", position);

                String className = IntroducePage.class.getName();
                pageFragment = Fragment.instantiate(AuthorizeActivity.this, className, bundle);
            }

            return pageFragment;
        }
    }
}
