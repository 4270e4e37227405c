// Stand-in under RxJava 1's obfuscated name: e.c_2 is rx.Observer (io.reactivex:rxjava 1.3.8).
package e;

public interface c_2<T> extends rx.Observer<T> {
}
