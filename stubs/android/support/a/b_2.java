// Stand-in under the multidex library's obfuscated name: android.support.a.b_2 is
// MultiDexApplication, handing on to com.android.support:multidex.
package android.support.a;

public class b_2 extends android.support.multidex.MultiDexApplication {
}
