/*
 * Hosts the settings pages in one fragment container. SettingFragment is shown first, and each
 * SettingNavigationEvent pushes the notification, location, about or logs page through
 * FragmentNavigator. The activity listens on the EventBus only between onStart and onStop, reports
 * SETTING to PageTracker while resumed, and closes itself on a LogoutEvent.
 */
package co.s12e.one.v2.features.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import co.s12e.one.R;
import co.s12e.one.event.LogoutEvent;
import co.s12e.one.common.ScreenName;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.utils.FragmentNavigator;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.view.activity.BaseActivity;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    EventBus eventBus;
    PageTracker pageTracker;
    protected FragmentNavigator fragmentSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        getComponent().inject(this);
        fragmentSwitcher = new FragmentNavigator(this);
        // show places SettingFragment as the first page; pages opened later are added with push
        // into the same container.
        fragmentSwitcher.show(SettingFragment.class, null, R.id.fragment_container);
        showSettingFragment();
    }

    private void showSettingFragment() {
        showHomeUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageTracker.setCurrentScreen(ScreenName.SETTING);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageTracker.setCurrentScreen((ScreenName) null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    /**
     * A logout while settings are open sends the user to AuthorizeActivity in place of every open
     * screen and closes settings; when the sign-out tip is in front over them, the tip does that.
     */
    public void onEvent(LogoutEvent e) {
        if (ActivityTracker.getInstance().getCurrentActivity() == this) {
            AuthorizeActivity.startClearTask(this);
        }
        finish();
    }

    public void onEvent(SettingNavigationEvent e) {
        String action = e.getAction();
        // Actions are compared exactly, with the constant first, so a null or unknown action
        // matches nothing and the current page stays.
        if ("ON_NOTIFICATION".equals(action)) {
            fragmentSwitcher.push(SettingNotificationFragment.class, null, R.id.fragment_container);
        } else if ("ON_LOCATION".equals(action)) {
            fragmentSwitcher.push(SettingLocationFragment.class, null, R.id.fragment_container);
        } else if ("ON_ABOUT".equals(action)) {
            fragmentSwitcher.push(SettingAboutFragment.class, null, R.id.fragment_container);
        } else if ("ON_LOGS".equals(action)) {
            fragmentSwitcher.push(LogsFragment.class, null, R.id.fragment_container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like Back, so it goes through the activity's normal back handling.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
