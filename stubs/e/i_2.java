// Stand-in under RxJava 1's obfuscated name: e.i_2 is rx.Subscription (io.reactivex:rxjava 1.3.8).
package e;

public interface i_2 extends rx.Subscription {
}
