package co.s12e.one.request;

import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.event.UpdateStatusEvent;
import co.s12e.one.provider.VersionProvider;
import co.s12e.one.provider.VersionResp;
import co.s12e.one.v2.network.BackendRequest;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Asks the backend for the newest version (GET version?number=<this build's>) because the user
 * asked to check. The answer is kept (VersionProvider, and PreferenceStore "upgrade_info" for the
 * next start). Posts UpdateStatusEvent -2 when created, then 0 with the answer or -1.
 */
public class CheckUpdateEvent extends BackendRequest {
    static final int VERSION_CODE = 12200;

    public CheckUpdateEvent() {
        EventBus.getDefault().post(new UpdateStatusEvent(UpdateStatusEvent.RUNNING));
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
        provider.setUserAction(true);
        EventBus.getDefault().post(new UpdateStatusEvent(UpdateStatusEvent.DONE));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new UpdateStatusEvent(UpdateStatusEvent.FAILED));
    }
}
