// Stand-in for Fresco's GenericDraweeHierarchy under its obfuscated name (Fresco needs native code).
package com.facebook.g.e;

public class a_2 {
}
