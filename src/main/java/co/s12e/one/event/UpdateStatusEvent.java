package co.s12e.one.event;

/**
 * The state of a version check (CheckUpdateEvent): -2 running, 0 done (VersionProvider holds the
 * answer), -1 failed. Posted on the bus.
 */
public class UpdateStatusEvent {
    public static final int RUNNING = -2;
    public static final int DONE = 0;
    public static final int FAILED = -1;

    private final int name;

    public UpdateStatusEvent(int name) {
        this.name = name;
    }

    public int getName() {
        return name;
    }
}
