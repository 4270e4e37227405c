/*
 * Shared base for the app's activities. It injects dependencies from the activity component in
 * onCreate. Between onStart and onStop it binds ChatService and runs a 100 ms tick loop that
 * subclasses see through onTick. Subclasses also get hooks such as onActionButtonClick and onTick,
 * plus helpers for a custom action-bar button, a single tracked progress dialog, toasts, hiding
 * the keyboard and screen measurements. sendMessage hands messages to the bound ChatService
 * instance once the service connection has delivered it, and only logs a warning before that. At
 * the task root, back must be pressed twice within four seconds to leave.
 */
package co.s12e.one.v2.view.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.logging.Logger;
import co.s12e.one.push.PushManager;
import co.s12e.one.services.ChatService;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.AppComponentHolder;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.presentation.Navigator;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.model.MutableChatMessage;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;

import config.Settings;

/**
 * Base activity
 *
 */
public class BaseActivity extends BaseAppCompatActivity {

    protected Settings settings;
    protected Analytics prefs;

    protected int screenWidth;
    protected int screenHeight;

    protected it.sephiroth.android.library.tooltip.b_2.f tooltip;
    /**
     * Wall-clock time in milliseconds, recorded in onCreate right after injection.
     */
    protected long createdAt;

    // video player
    protected ShowcaseView videoPlayer;

    /**
     * page tracker
     */
    protected PageTracker presenter;

    /**
     * navigator
     */
    protected Navigator navigator;


    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * the same runnable instance is posted and removed, which lets onStart cancel a pending chain.
     */
    private Handler handler = new Handler();
    /**
     * True from onStart to onStop; the tick runnable reposts itself only while this is set, so
     * after onStop at most one already-posted tick still fires.
     */
    private boolean running = false;

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at zero, so the
     * first press at the task root always shows the toast.
     */
    private long lastBackPressTime;

    private long tick = 0;
    /**
     * Increments the counter before calling onTick, so the first call receives 1, then reposts
     * itself after 100 ms; the counter is never reset, so ticks continue from their last value
     * after a restart.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            onTick(++tick);
            if (running) {
                handler.postDelayed(tickRunnable, 100);
            }
        }
    };

    /**
     * Hook for subclasses, called on the handler's thread about ten times a second while started;
     * empty by default.
     */
    protected void onTick(long tick) {

    }

    // chat service
    private ChatService chatService;
    /**
     * Set by the service connection callbacks; sendMessage checks it before using chatService.
     */
    private boolean chatServiceBound;



    @Override
    protected void onResume() {
        Logger.getInstance().info("page", "onResume: %s", getClass().getSimpleName());
        super.onResume();

        // Registers for push on every resume, passing the application object.
        PushManager.getInstance().register(getApplication());

        ActivityTracker.getInstance().activityResumed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs right after the framework onCreate, so injected fields are ready once a
        // subclass's super.onCreate returns.
        AppComponentHolder.getInstance().getActivityComponent().inject(this);

        createdAt = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Connectivity is checked before super.onStart, and the offline notice is shown when there
        // is no connection at that moment.
        if (!ConnectivityUtils.isOnline()) {
            App.getInstance().showOfflineNotice();
        }

        super.onStart();

        // BIND_AUTO_CREATE creates ChatService if needed; chatService is filled in later by the
        // connection callback, not by this call.
        bindService(new Intent(this, ChatService.class), serviceConnection, BIND_AUTO_CREATE);

        running = true;
        // Removing any pending run before posting keeps a single tick chain, even if a chain from
        // an earlier start has not yet run out.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the flag stops the runnable from reposting; it does not remove a callback that
        // is already queued.
        running = false;

        // Pairs with bindService in onStart, so each start and stop binds and unbinds once.
        unbindService(serviceConnection);

        // The offline notice is hidden only when the device is still offline when the activity
        // stops.
        if (!ConnectivityUtils.isOnline()) {
            App.getInstance().hideOfflineNotice();
        }

        ActivityTracker.getInstance().activityStopped(this);
    }

    /**
     * Add action bar button
     *
     * @param text button's text
     */
    protected void addActionBarButton(String text) {
        ActionBar actionBar = getSupportActionBar();

        // Returns without effect when the activity has no support action bar.
        if (actionBar == null) {
            return;
        }

        // Wrap-content size, pinned to the right edge and vertically centered in the action bar.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        // Inflated without a parent; setCustomView applies the layout params above.
        View customNav = inflater.inflate(R.layout.actionbar_button, null);
        Button actionButton = (Button) customNav.findViewById(R.id.action_button);
        actionButton.setText(text);
        // Clicks are forwarded to onActionButtonClick, which subclasses override.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionButtonClick();
            }
        });

        // Replaces any earlier custom view, so a second call swaps the button; the next line makes
        // the custom view visible.
        actionBar.setCustomView(customNav, lp);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Add action bar button
     *
     * @param resId resource id of button's text
     */
    protected void addActionBarButton(int resId) {
        addActionBarButton(getString(resId));
    }

    protected void onActionButtonClick() {

    }

    /**
     * Turn on the action bar's home options
     */
    protected void showHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    /**
     * Turn off the action bar's home options
     */
    protected void hideHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

    }

    /**
     * Show a toast message
     *
     * @param resId resource id of message
     */
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress dialog currently shown
     */
    private Dialog progressDialog = null;

    /**
     * Show a progress dialog
     */
    protected void showProgressDialog(String description) {
        // The previous dialog is dismissed first, so progressDialog always refers to the latest
        // one.
        dismissProgressDialog();

        // progress(true, 0) makes the dialog indeterminate; cancelable(false) blocks the back key
        // and the line below blocks outside touches, so only dismissProgressDialog closes it.
        progressDialog = new MaterialDialog.Builder(BaseActivity.this)
                .content(description)
                .progress(true, 0)
                .cancelable(false)
                .show();

        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Show a progress dialog
     */
    protected void showProgressDialog(int content, int contentColor) {
        dismissProgressDialog();

        // Same as the string overload, but the text comes from a string resource and is coloured
        // by the colour resource contentColor.
        progressDialog = new MaterialDialog.Builder(BaseActivity.this)
                .content(content)
                .contentColorRes(contentColor)
                .progress(true, 0)
                .cancelable(false)
                .show();

        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    /**
     * Does nothing when no dialog is tracked; the reference is cleared even if the dialog was
     * already hidden.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }


    protected de.greenrobot.event.EventBus eventBus;

    /*
     * Hides the keyboard.
     */
    public void hideKeyboard() {
        // Acts only when a view has focus, because that view's window token is needed to hide the
        // soft keyboard.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void onReady() {
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 12000 gives
        // 10000 < 8000, which is false, so the activity closes; a press at 15000 gives 10000 <
        // 11000, which is true, so the toast is shown again.
        if (isTaskRoot() && lastBackPressTime < System.currentTimeMillis() - 4000) {
            showToast(R.string.t_close_app_confirmation);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }


    protected ActivityComponent getComponent() {
        // Fetched from AppComponentHolder in the same way as the injection in onCreate.
        return AppComponentHolder.getInstance().getActivityComponent();
    }

    protected android.graphics.Point getScreenSize() {
        WindowManager wm = getWindowManager();
        android.graphics.Point size = new android.graphics.Point();
        wm.getDefaultDisplay().getSize(size);

        // Caches the size in screenWidth and screenHeight, which getContentHeight reuses.
        screenWidth = size.x;
        screenHeight = size.y;

        return size;
    }

    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a dimension resource and converts that
        // resource to pixels.
        getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        return getResources().getDimensionPixelSize(typedValue.resourceId);
    }

    public int getContentHeight() {
        int statusBarHeight = 0;
        // The system status_bar_height dimension is looked up by name; if it is not found (id 0),
        // the status bar counts as 0. Example: 1920 - 75 - 168 = 1677 px.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int actionBarHeight = getActionBarSize();
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Uses the cached height if getScreenSize has already run, and measures otherwise.
        int screenHeight = this.screenHeight > 0 ? this.screenHeight : getScreenSize().y;

        return screenHeight - statusBarHeight - actionBarHeight;
    }


    protected Button getActionButton() {
        Button actionButton = null;

        // Any failure, such as a missing action bar or custom view, is printed and yields null,
        // which the enable and disable helpers check for.
        try {
            actionButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.action_button);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return actionButton;
    }

    protected void enableActionButton() {
        final View actionButton = getActionButton();
        if (actionButton != null) {
            actionButton.setEnabled(true);
            // A full alpha of 1 when enabled and 0.5 when disabled shows the state visually.
            actionButton.setAlpha(1);
        }
    }

    protected void disableActionButton() {
        final View actionButton = getActionButton();
        if (actionButton != null) {
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
        }
    }


    /**
     * 发送消息
     *
     * @param message
     */
    public void sendMessage(MutableChatMessage message) {
        // Every send also starts ChatService with the action stop_once_received, on top of the
        // binding.
        Intent intent = new Intent(BaseActivity.this, ChatService.class);
        intent.setAction("stop_once_received");
        startService(intent);

        // The message reaches the service only after the connection has delivered an instance;
        // otherwise it is dropped with a warning.
        if (chatServiceBound) {
            chatService.sendMessage(message);
        } else {
            Logger.getInstance().warn("chat", "failed to send because chatServiceBound is not bound");
        }
    }

    /**
     * Service connection
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service to return a ChatService.LocalBinder, which holds only
            // if the service runs in this process.
            ChatService.LocalBinder binder = (ChatService.LocalBinder) service;
            chatService = binder.getService();
            chatServiceBound = true;
            // Starts a connection only when the service is neither connected nor connecting, so
            // rebinding on each onStart does not begin a second attempt.
            if (!chatService.isConnected() && !chatService.isConnecting()) {
                chatService.connect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost; later sends log a warning until
            // the service connects again.
            chatServiceBound = false;
        }
    };

    public de.greenrobot.event.EventBus getEventBus() {
        return eventBus;
    }

    public ShowcaseView getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(ShowcaseView videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}
