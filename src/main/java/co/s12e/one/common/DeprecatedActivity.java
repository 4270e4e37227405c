package co.s12e.one.common;

import co.s12e.one.v2.view.activity.BaseActivity;

/**
 * Base of the older activities: the v2 BaseActivity (toasts, progress, chat sending).
 */
public class DeprecatedActivity extends BaseActivity {
}
