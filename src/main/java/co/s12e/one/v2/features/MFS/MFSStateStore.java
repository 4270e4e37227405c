package co.s12e.one.v2.features.MFS;

import java.util.List;

/**
 * Keeps the recipient picker's state (selection, search, scroll) across its screens: a screen
 * saves it, the next picker opened with "restore_mfs" takes it back.
 */
public class MFSStateStore {
    private static final MFSStateStore INSTANCE = new MFSStateStore();

    private MFSState state;

    public static MFSStateStore getInstance() {
        return INSTANCE;
    }

    public synchronized void saveState(MFSState state) {
        this.state = state;
    }

    /** The saved state, once (it is cleared); null when none is saved. */
    public synchronized MFSState restoreState() {
        MFSState saved = state;
        state = null;
        return saved;
    }

    public synchronized boolean hasState() {
        return state != null;
    }

    /**
     * selectedContacts holds Contact, AppContact or AddressBookContact objects, or contact ids.
     * -1 / null leave a value unset.
     */
    public static class MFSState {
        public List<Object> selectedContacts;
        public List selectedGroups;
        public String searchText;
        public Object extras;
        public int scrollPosition = -1;
        public int scrollOffset = -1;
        public int selectedTab = -1;
        public int selectionMode;
        public int selectedCount;
        public int initialCount;
    }
}
