/*
 * Shared base for the app's fragments, with the same injection and tick loop as the activity base
 * but no service binding or action-bar helpers. Dependencies are injected from the activity
 * component in onCreate. From onStart to onStop a handler posts a runnable every 100 ms that calls
 * onTick with a rising counter. The title and toast helpers go through the host activity, so the
 * fragment must be attached; the keyboard helpers are static and take the activity as a parameter.
 */
package co.s12e.one.v2.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import co.s12e.one.logging.Logger;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.AppComponentHolder;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.tracking.PageTracker;

import config.Settings;

public class BaseFragment extends Fragment {
	protected de.greenrobot.event.EventBus eventBus;
	protected Settings settings;

	protected Analytics prefs;

	protected PageTracker presenter;

	/**
	 * Posts to the looper of the thread that creates the fragment; the same runnable is removed
	 * and posted so only one chain runs.
	 */
	private Handler handler = new Handler();
	/**
	 * True from onStart to onStop; once it is cleared, the tick chain ends after any callback
	 * already queued.
	 */
	private boolean running = false;

	private long tick = 0;
	/**
	 * The counter is incremented before each onTick call and is never reset, so ticks continue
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
	 * Hook for subclasses, empty by default, called about every 100 ms while started.
	 */
	protected void onTick(long tick) {

	}

	@Override
	public void onStart() {
		super.onStart();
		running = true;
		// Removing first keeps a single chain, even if a queued run from an earlier start remains.
		handler.removeCallbacks(tickRunnable);
		handler.post(tickRunnable);
	}

	@Override
	public void onStop() {
		super.onStop();
		running = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection follows the framework onCreate, so injected fields are set before onCreateView
		// runs.
		AppComponentHolder.getInstance().getActivityComponent().inject(this);
	}

	@Override
	public void onResume() {
		Logger.getInstance().info("fragment", "onResume: %s", getClass().getSimpleName());
		super.onResume();

	}

	public void setTitle3(int title) {
		// Sets the host activity's title from a string resource; getActivity must not be null
		// here.
		getActivity().setTitle(title);
	}

	public void setTitle2(String title) {
		getActivity().setTitle(title);
	}

	public String getTitle2() {
		// Reads the host activity's current title as a String.
		return getActivity().getTitle().toString();
	}

	/**
	 * Show a toast message
	 * 
	 * @param messageRsId
	 *            message resource id
	 */
	protected void showLongToast(int messageRsId) {
		Toast.makeText(getActivity(), messageRsId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Show a toast message
	 * 
	 * @param messageRsId
	 *            message resource id
	 */
	protected void showShortToast(int messageRsId) {
		Toast.makeText(getActivity(), messageRsId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show a toast message
	 * 
	 * @param message
	 *            message text
	 */
	protected void showLongToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Show soft input with a view
	 * 
	 * @param context
	 *            the context
	 * @param view
	 *            the view to take focus of the keyboard
	 */
	public static void showKeyboard(Activity context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it, and the view should already have
		// focus.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hide input keyboard
	 * 
	 * @param context
	 *            the context
	 * @param windowToken
	 *            the window token
	 */
	public static void hideKeyboard(Activity context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard for the window that owns this token.
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	protected ActivityComponent getComponent() {
		return AppComponentHolder.getInstance().getActivityComponent();
	}
}
