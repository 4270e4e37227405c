package co.s12e.one.events;

/**
 * The result of an action on a contact (ContactDeleteEvent): 0 done, -1 failed. Posted on the bus.
 */
public class ContactActionResultEvent {
    private final int name;

    public ContactActionResultEvent(int name) {
        this.name = name;
    }

    /** The result code. */
    public int getName() {
        return name;
    }
}
