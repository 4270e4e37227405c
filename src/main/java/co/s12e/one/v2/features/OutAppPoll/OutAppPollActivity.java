/*
 * Hosts the out-of-app poll: a full-screen window over the wallpaper and the lock screen that
 * turns the display on and holds one OutAppPollWidget fragment. onCreate accepts only intents
 * carrying the OUT_APP_POLL category and passes their "poll" extra to showPoll; it finishes on any
 * other intent. showPoll wraps the id in arguments, and addFragment commits the fragment. finish
 * is overridden so closes made from the widget also fade out.
 */
package co.s12e.one.v2.features.OutAppPoll;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import co.s12e.one.R;
import co.s12e.one.v2.AnalyticsEvents;

public class OutAppPollActivity extends AppCompatActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the menu key
        if (KeyEvent.KEYCODE_MENU == keyCode)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Animate entering of intent
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        // Use the wallpaper as the window background
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // The background is set before super.onCreate and before the content view, so the fragment
        // container is drawn over the current wallpaper drawable.
        getWindow().setBackgroundDrawable(wallpaperManager.getDrawable());

        super.onCreate(savedInstanceState);

        // Basic setup
        setContentView(R.layout.activity_fragment_container);

        // Full screen, shown over the lock screen, turn the screen on
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        // We must also make sure that the intent is specifically for out
        // app polling
        if (intent != null && intent.hasCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL)) {
            // On recreation the fragment manager restores the widget it already holds, so adding
            // only when there is no saved state keeps a single widget.
            if (savedInstanceState == null)
                showPoll(intent.getStringExtra("poll"));
        } else {
            // A null intent, or one without the category, closes the activity at once without
            // showing anything.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so the closing window fades out with no enter
        // animation.
        overridePendingTransition(R.anim.abc_fade_out, 0);
    }

    protected void showPoll(String id) {
        Bundle arg = new Bundle();
        // The id is stored under the widget's key; a String is Serializable, and the widget reads
        // it back with getString.
        arg.putSerializable(OutAppPollWidget.POLL_DATA_KEY, id);
        addFragment(OutAppPollWidget.class, arg);
    }

    protected void addFragment(Class<? extends Fragment> fragCls, Bundle arg) {
        Fragment frag = Fragment.instantiate(this, fragCls.getName(), arg);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, frag)
                .commit();
    }
}
