package co.s12e.one.provider;

import java.util.UUID;

/**
 * Makes the ids of chat messages and requests the client creates.
 */
public class IdGenerator {
    private static final IdGenerator INSTANCE = new IdGenerator();

    public static IdGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * A new id, unique across devices.
     */
    public String nextId() {
        return UUID.randomUUID().toString();
    }
}
