// Stand-in under RxJava 1's obfuscated name: e.c.b_2 is rx.functions.Action1 (io.reactivex:rxjava 1.3.8).
package e.c;

public interface b_2<T> extends rx.functions.Action1<T> {
}
