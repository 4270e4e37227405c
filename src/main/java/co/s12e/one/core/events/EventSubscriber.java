package co.s12e.one.core.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An object whose onEvent(X) methods receive the events of type X posted on the app's bus
 * (greenrobot's default EventBus), on the main thread. Subscribers are often anonymous classes,
 * whose methods the bus can't call from its own package; register them through a Forwarder,
 * which calls them with access granted.
 */
public abstract class EventSubscriber {

    /** Registered on the bus in place of its subscriber; hands each event on to it. */
    public static class Forwarder {
        private final EventSubscriber subscriber;

        public Forwarder(EventSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        public void onEventMainThread(Object event) {
            Method method = find(subscriber.getClass(), event.getClass());
            if (method == null) {
                return;
            }
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The subscriber's onEvent method for this event type or its nearest supertype. */
        private static Method find(Class<?> subscriberClass, Class<?> eventClass) {
            for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
                for (Class<?> owner = subscriberClass; owner != null && owner != EventSubscriber.class; owner = owner.getSuperclass()) {
                    try {
                        Method method = owner.getDeclaredMethod("onEvent", type);
                        method.setAccessible(true);
                        return method;
                    } catch (NoSuchMethodException e) {
                        // try the next class up
                    }
                }
            }
            return null;
        }
    }
}
