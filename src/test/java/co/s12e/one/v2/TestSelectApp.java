package co.s12e.one.v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import co.s12e.one.services.ChatService;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Robolectric creates this in place of SelectApp in tests ("Test" + the Application's name): the
 * app as it is, with ChatService's binder handed to every bindService, as the system would.
 */
public class TestSelectApp extends SelectApp {
    @Override
    public void onCreate() {
        resetBus();
        super.onCreate();
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ChatService.class),
                service.onBind(new Intent(this, ChatService.class)));
    }

    /**
     * The default bus outlives each test's app: the subscribers of an earlier test (its screens,
     * its ChatService) leave it, and a main-thread delivery cut off when that test ended no longer
     * holds back the next ones. The app's own subscribers register again as it starts.
     */
    private static void resetBus() {
        EventBus bus = EventBus.getDefault();
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object handler = poster.get(bus);
            Field active = handler.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(handler, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
