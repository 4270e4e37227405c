// Stand-in for the crash reporter's kit (Crashlytics) under its obfuscated name com.d.a.a_2; see
// io.a.a.a.c_2.
package com.d.a;

public class a_2 {
}
