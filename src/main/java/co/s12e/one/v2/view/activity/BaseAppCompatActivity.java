package co.s12e.one.v2.view.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens; active is true while one of them is in the foreground.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    public static boolean active;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }
}
