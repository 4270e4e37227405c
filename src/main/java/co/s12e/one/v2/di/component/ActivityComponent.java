package co.s12e.one.v2.di.component;

import co.s12e.one.core.async.TaskExecutor;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.presentation.Navigator;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

import config.Settings;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The injector of the screens, written by hand: inject(x) fills every field of x (its own and its
 * superclasses') whose type is one provided here and that is still null, whether or not the
 * field is marked @Inject.
 */
public class ActivityComponent {
    private final Map<Class<?>, Object> provided = new HashMap<>();

    public ActivityComponent() {
        provided.put(Settings.class, new Settings());
        provided.put(Analytics.class, Analytics.getInstance());
        provided.put(PageTracker.class, new PageTracker());
        provided.put(Navigator.class, new Navigator());
        provided.put(EventBus.class, EventBus.getDefault());
        provided.put(TaskExecutor.class, TaskExecutor.getInstance());
    }

    public void inject(BaseActivity activity) {
        fill(activity);
    }

    public void inject(BaseFragment fragment) {
        fill(fragment);
    }

    /**
     * Presenters, view models and cards of the screens: filled the same way.
     */
    public void inject(Object target) {
        fill(target);
    }

    private void fill(Object target) {
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Object value = provided.get(field.getType());
                if (value == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
