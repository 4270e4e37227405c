// Stand-in under the socket.io client's obfuscated name: io.b.c.a_2 is Emitter.
package io.b.c;

public class a_2 {
    /** Emitter.Listener */
    public interface a_3 {
        void a(Object... args);
    }
}
