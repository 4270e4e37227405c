// Stand-in under the socket.io client's obfuscated name: io.b.b.e_2 is Socket, handing on to
// io.socket:socket.io-client.
package io.b.b;

import io.socket.client.Socket;
import io.socket.client.SocketIOException;
import io.socket.emitter.Emitter;

public class e_2 {
    private final Socket socket;

    e_2(Socket socket) {
        this.socket = socket;
    }

    /** on */
    public e_2 a(String event, final io.b.c.a_2.a_3 listener) {
        socket.on(event, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof SocketIOException) {
                        args[i] = new f(((SocketIOException) args[i]).getMessage(), ((SocketIOException) args[i]).getCause());
                    }
                }
                listener.a(args);
            }
        });
        return this;
    }

    /** emit */
    public e_2 a(String event, Object... args) {
        socket.emit(event, args);
        return this;
    }

    /** connect */
    public e_2 b() {
        socket.connect();
        return this;
    }

    /** close */
    public e_2 c() {
        socket.close();
        return this;
    }

    /** off: removes every listener */
    public e_2 d() {
        socket.off();
        return this;
    }
}
