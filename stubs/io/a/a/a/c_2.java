// Stand-in for the crash reporter's entry point (Fabric) under its obfuscated name io.a.a.a.c_2.
// A crash-reporting service can't be had here: starting it does nothing.
package io.a.a.a;

import android.content.Context;

public class c_2 {
    /** with(context, kits) */
    public static void a(Context context, Object... kits) {
    }
}
