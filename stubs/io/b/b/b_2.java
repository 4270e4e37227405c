// Stand-in under the socket.io client's obfuscated name: io.b.b.b_2 is IO, handing on to
// io.socket:socket.io-client.
package io.b.b;

import java.net.URISyntaxException;

import io.socket.client.IO;

public class b_2 {
    /** IO.Options: a = forceNew, b = multiplex, d = reconnectionAttempts (0: no limit), e = timeout (ms), m = query. */
    public static class a_2 {
        public boolean a;
        public boolean b = true;
        public int d;
        public long e = 20000L;
        public String m;
    }

    /** IO.socket */
    public static e_2 a(String uri, a_2 options) throws URISyntaxException {
        IO.Options o = new IO.Options();
        o.forceNew = options.a;
        o.multiplex = options.b;
        o.reconnectionAttempts = options.d;
        o.timeout = options.e;
        o.query = options.m;
        return new e_2(IO.socket(uri, o));
    }
}
