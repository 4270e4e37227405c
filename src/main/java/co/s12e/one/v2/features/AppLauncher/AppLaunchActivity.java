/*
 * Startup screen that sends the user to the right first screen once initialization has run.
 * onCreate records the status bar height, then hands onInitDone to TaskExecutor. onInitDone clears
 * ContentStore, may request a home-screen shortcut, posts InitCallback and picks a route:
 * authorization without a session, sign-up page 4 for a current user with an empty name, otherwise
 * the address book service plus launchMainPage. Subclasses override launchMainPage for other entry
 * points, and every route here ends with finish().
 */
package co.s12e.one.v2.features.AppLauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.core.async.TaskExecutor;
import co.s12e.one.core.config.AppConfigHolder;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.callbacks.InitCallback;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.receiver.LocationUpdateReceiver;
import co.s12e.one.v2.SelectApp;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.service.AddressBookService;

import de.greenrobot.event.EventBus;

public class AppLaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getInstance().info("init", "AppLaunchActivity:onCreate");

        SelectApp.getInstance().setStatusBarHeight(getStatusBarHeight());

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onInitDone();
            }
        });
    }

    private void onInitDone() {
        Logger.getInstance().info("init", "afterInitDone");
        // Blocks until cleanUp emits its first value, so the store is cleared before any screen is
        // opened.
        ContentStore.cleanUp(true).toBlocking().first();
        // create app shortcut
        createShortcut();
        EventBus.getDefault().post(new InitCallback(0));

        if (!LocationProvider.getInstance().hasSession()) {
            AuthorizeActivity.start(this);
            finish();
        } else {
            User user = App.getInstance().getCurrentUser();
            // A null current user with a session does not go to sign-up; it takes the main-page
            // route.
            if (user != null && TextUtils.isEmpty(user.name)) {
                Intent intent = SignUpActivity.createIntentForPage(this, 4);
                startActivity(intent);
                finish();
            } else {
                AddressBookService.start(this);
                launchMainPage();
            }
        }
    }

    protected void launchMainPage() {
        Intent intent = new Intent(this, MainActivity.getTutorialActivityClass());
        // Only the presence of the extra is checked, so it is forwarded as true whatever value it
        // held.
        if (getIntent() != null && getIntent().hasExtra(MainPageExtras.EXTRA_SHOW_CHAT_LIST)) {
            intent.putExtra(MainPageExtras.EXTRA_SHOW_CHAT_LIST, true);
        }
        LocationUpdateReceiver.startLocationUpdates();
        intent.setAction(MainPageExtras.ACTION_LAUNCH);
        intent.putExtra("noteType", "launcher");
        startActivity(intent);
        finish();
    }

    private void createShortcut() {
        // 0 means no shortcut has been requested yet; after the broadcast it is set to 1.
        long hasCreated = PreferenceStore.getInstance().getLong("app_shortcut_creation", 0L);
        // Skipped on the "play" channel; otherwise done once, because of the stored marker.
        if (hasCreated <= 0L && !AppConfigHolder.getInstance().getChannel().equals("play")) {
            Context context = App.getContext();
            Intent shortcutIntent = context.getPackageManager()
                                           .getLaunchIntentForPackage(context.getPackageName());
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.se_app_name));
            intent.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.gang_ic_launcher));
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(intent);
            PreferenceStore.getInstance().putLong("app_shortcut_creation", 1L);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means not found, and the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
