package co.s12e.one.request;

import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.event.UpdateStatusEvent;
import co.s12e.one.events.BadgeResetEvent;
import co.s12e.one.provider.VersionProvider;
import co.s12e.one.provider.VersionResp;
import co.s12e.one.v2.network.BackendRequest;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Asks the backend for the newest version (GET version?number=<this build's>), because the user
 * asked to check or for the hourly check. The answer is kept (VersionProvider, and PreferenceStore
 * "upgrade_info" for the next start). The user's check posts UpdateStatusEvent -2 when created,
 * then 0 with the answer or -1; the hourly one posts BadgeResetEvent 4 (the upgrade notification)
 * with the answer.
 */
public class CheckUpdateEvent extends BackendRequest {
    static final int VERSION_CODE = 12200;

    private final boolean userAction;

    public CheckUpdateEvent() {
        this(true);
    }

    public CheckUpdateEvent(boolean userAction) {
        this.userAction = userAction;
        if (userAction) {
            EventBus.getDefault().post(new UpdateStatusEvent(UpdateStatusEvent.RUNNING));
        }
    }

    @Override
    protected String getPath() {
        return "version?number=" + VERSION_CODE;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        String json = response.toString();
        VersionResp data = new Gson().fromJson(json, VersionResp.class);
        PreferenceStore.getInstance().putString("upgrade_info", json);
        VersionProvider provider = VersionProvider.getInstance();
        provider.setData(data);
        provider.setUserAction(userAction);
        EventBus.getDefault().post(userAction ? new UpdateStatusEvent(UpdateStatusEvent.DONE) : new BadgeResetEvent(4, false));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        if (userAction) {
            EventBus.getDefault().post(new UpdateStatusEvent(UpdateStatusEvent.FAILED));
        }
    }
}
