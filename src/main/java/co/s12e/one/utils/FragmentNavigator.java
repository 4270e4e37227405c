package co.s12e.one.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Puts the pages of an activity into a container: show() makes a page the first one (forgetting
 * the pages pushed before), push() and switchFragment() put one on top that goBack() takes away
 * again; goBack() on the first page finishes the activity.
 */
public class FragmentNavigator {
    private final FragmentActivity activity;

    public FragmentNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment show(Class<? extends Fragment> page, Bundle args, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment fragment = Fragment.instantiate(activity, page.getName(), args);
        manager.beginTransaction().replace(containerId, fragment, page.getName()).commit();
        return fragment;
    }

    public Fragment push(Class<? extends Fragment> page, Bundle args, int containerId) {
        Fragment fragment = Fragment.instantiate(activity, page.getName(), args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, page.getName())
                .addToBackStack(page.getName())
                .commit();
        return fragment;
    }

    /** Like push: the page shows instead of the current one until goBack(). */
    public Fragment switchFragment(Class<? extends Fragment> page, Bundle args, int containerId) {
        return push(page, args, containerId);
    }

    public void goBack() {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }
}
