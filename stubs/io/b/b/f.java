// Stand-in under the socket.io client's obfuscated name: io.b.b.f is SocketIOException.
package io.b.b;

public class f extends Exception {
    public f(String message, Throwable cause) {
        super(message, cause);
    }
}
