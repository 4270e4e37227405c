package co.s12e.one.v2;

import android.content.Intent;

import co.s12e.one.App;

/**
 * The app's own intent actions, extras and categories.
 */
public final class AnalyticsEvents {
    private AnalyticsEvents() {
    }

    /** The app's broadcast actions: "co.s12e.one.action.<NAME>", sent within the app only. */
    public static final class Intents {
        private static final String PREFIX = "co.s12e.one.action.";

        private Intents() {
        }

        /** The full action of a name, e.g. LOCATION_UPDATED -> co.s12e.one.action.LOCATION_UPDATED. */
        public static String action(String name) {
            return PREFIX + name;
        }

        /** The full category of a name, e.g. POLL -> co.s12e.one.category.POLL. */
        public static String category(String name) {
            return "co.s12e.one.category." + name;
        }

        /** An intent with the action, delivered only to this app's components. */
        public static Intent newIntent(String action) {
            Intent intent = new Intent(action);
            if (App.getContext() != null) {
                intent.setPackage(App.getContext().getPackageName());
            }
            return intent;
        }
    }

    /** The colours of a poll's text options, by option index (colour resources). */
    public static final int[] pollOptionColors = {
            co.s12e.one.R.color.poll_option_1, co.s12e.one.R.color.poll_option_2, co.s12e.one.R.color.poll_option_3,
            co.s12e.one.R.color.poll_option_4, co.s12e.one.R.color.poll_option_5, co.s12e.one.R.color.poll_option_6
    };

    /** The share screen (ForwardActivity). */
    public static final class ForwardIntents {
        public static final String ACTION = Intents.action("FORWARD");

        private ForwardIntents() {
        }
    }

    public static final class ActionConstants {
        /** Opens a content's detail screen (ContentDetailActivity). */
        public static final String ACTION = "co.s12e.one.action.CONTENT_DETAIL";

        private ActionConstants() {
        }
    }

    public static final class IntentExtras {
        /** boolean: the screen was opened from a push notification. */
        public static final String FROM_PUSH = "from_push";
        /** IntentUtils.ParcelableIntent: the screen a notification opens. */
        public static final String PARCELABLE_INTENT = "parcelable_intent";
        /** String: the page a notification opens, "notifyPage" (notification center) or "chatList". */
        public static final String NOTIFICATION_TARGET = "notification_target";

        private IntentExtras() {
        }
    }

    public static final class IntentCategories {
        /** A poll to show outside the app (OutAppViewService). */
        public static final String OUT_APP_POLL = "co.s12e.one.category.OUT_APP_POLL";

        private IntentCategories() {
        }
    }
}
