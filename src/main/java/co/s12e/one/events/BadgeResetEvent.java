package co.s12e.one.events;

/**
 * A reset or upgrade action for the app's badge and upgrade notices: type 2 upgrade now, 3 reset
 * the badge count, 4 show the upgrade notice; fromNotification when the notice's button sent it.
 */
public class BadgeResetEvent {
    public final int type;
    public final boolean fromNotification;

    public BadgeResetEvent(int type, boolean fromNotification) {
        this.type = type;
        this.fromNotification = fromNotification;
    }
}
