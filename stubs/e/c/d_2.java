// Stand-in under RxJava 1's obfuscated name: e.c.d_2 is rx.functions.Func1 (io.reactivex:rxjava 1.3.8).
package e.c;

public interface d_2<T, R> extends rx.functions.Func1<T, R> {
}
