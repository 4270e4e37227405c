package co.s12e.one.v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import co.s12e.one.services.ChatService;

import org.robolectric.Robolectric;

/**
 * Robolectric creates this in place of SelectApp in tests ("Test" + the Application's name): the
 * app as it is, with ChatService's binder handed to every bindService, as the system would.
 */
public class TestSelectApp extends SelectApp {
    @Override
    public void onCreate() {
        super.onCreate();
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ChatService.class),
                service.onBind(new Intent(this, ChatService.class)));
    }
}
