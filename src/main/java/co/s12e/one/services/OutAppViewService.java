/*
 * Shows an out-of-app poll named by the "poll" extra of a start intent in the OUT_APP_POLL
 * category; other intents just stop the service. If the poll is not in ContentStore yet, it is
 * fetched from "contents/<id>", saved, and the same intent is started again with "fetched" set, so
 * the second pass shows it; a failed fetch stops the service. The poll appears either as the
 * full-screen OutAppPollActivity or as a summary toast. The choice follows foreground and lock
 * state, or a 1×1 overlay probe when DeviceUtils.canShowPollDirectly() is false.
 */
package co.s12e.one.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.v2.AnalyticsEvents.IntentCategories;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.features.OutAppPoll.OutAppPollActivity;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutAppViewService extends Service {
    /**
     * Read by launchPollActivity and showPollSummaryToast, and overwritten by every start.
     */
    private String pollId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);

        if (intent != null && intent.hasCategory(IntentCategories.OUT_APP_POLL)) {
            pollId = intent.getStringExtra("poll");
            final String requestedPollId = pollId;
            // The "fetched" flag stops a loop: a poll still missing after one fetch goes on to be
            // shown rather than fetched again.
            if (!intent.getBooleanExtra("fetched", false) && ContentStore.getContent(pollId).toBlocking().first() == null) {
                // A poll posted while the app was away is not on the phone yet: the backend's copy
                // is saved in the store first, then the service is started again to show it.
                final Intent fetched = intent.putExtra("fetched", true);
                App.getInstance().getRequestQueue().enqueue(new BackendRequest() {
                    @Override
                    protected String getPath() {
                        return "contents/" + requestedPollId;
                    }

                    @Override
                    protected void onSuccess(JSONObject response) throws Exception {
                        // The response's "content" object is wrapped in a one-element array, and
                        // the save is awaited, so the restarted intent finds the poll in the
                        // store.
                        ContentStore.saveFromServer(new JSONArray().put(response.getJSONObject("content"))).toBlocking().first();
                        startService(fetched);
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        stopSelf();
                    }
                });
                return ret;
            }

            if (DeviceUtils.canShowPollDirectly()) {
                showPollOrExit();
            } else {
                probeOverlayVisibility(new VisibilityCallback() {
                    @Override
                    public void onVisibilityChecked(boolean visible) {
                        pollId = requestedPollId;
                        if (!visible) {
                            launchPollActivity();
                        } else {
                            showPollSummaryToast();
                        }
                    }
                });
            }
        } else {
            stopSelf();
        }

        return ret;
    }

    protected void probeOverlayVisibility(final VisibilityCallback callback) {
        // A 1×1 system-overlay view is added at the top-left, its on-screen y is read after layout
        // via post(), and then it is removed at once.
        final View testView = new View(this, null);
        testView.setBackgroundResource(R.color.secondary);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                1, 1, 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(testView, params);
        testView.post(new Runnable() {
            @Override
            public void run() {
                int[] locations = new int[2];
                testView.getLocationOnScreen(locations);
                int y = locations[1];
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(testView);

                if (callback != null) {
                    // A y of 0 counts as visible: the overlay lies flush at the top, so the toast
                    // is used; any other y launches the activity.
                    callback.onVisibilityChecked(y == 0);
                }
            }
        });
    }

    protected void launchPollActivity() {
        Intent intent = new Intent(this, OutAppPollActivity.class);
        intent.addCategory(IntentCategories.OUT_APP_POLL);
        intent.putExtra("poll", pollId);
        // NEW_TASK is required to start an activity from a service. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the poll screen from lingering after it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        stopSelf();
    }

    protected void showPollSummaryToast() {
        View toastView = LayoutInflater.from(this).inflate(R.layout.page_outapp_poll_summary, null);
        SESimpleDraweeView userAvatarView = (SESimpleDraweeView) toastView.findViewById(R.id.user_avatar);
        TextView userNameView = (TextView) toastView.findViewById(R.id.user_name);
        TextView pollQuestionView = (TextView) toastView.findViewById(R.id.poll_question);

        Content poll = ContentStore.getContent(pollId).toBlocking().first();

        assert poll != null: String.format("Failed to load content '%s'!", pollId);

        // The author is optional; without one the avatar and name stay empty while the question is
        // still shown.
        if (poll.author != null) {
            ImageLoader.loadAvatar(userAvatarView, poll.author.avatar, poll.author.name);
            userNameView.setText(poll.author.name);
        }
        pollQuestionView.setText(poll.getPollData().question);


        Toast toast = new Toast(this);
        toast.setView(toastView);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        stopSelf();
    }

    protected void showPollOrExit() {
        // In the foreground nothing is shown. A locked or dark screen gets the full activity, and
        // an unlocked screen in use gets the toast.
        if (App.isInForeground()) {
            stopSelf();
        } else if (App.isScreenLocked() || App.isScreenOff()) {
            // show poll directly
            launchPollActivity();
        } else {
            showPollSummaryToast();
        }
    }

    interface VisibilityCallback {
        void onVisibilityChecked(boolean visible);
    }
}
