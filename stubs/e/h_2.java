// Stand-in under RxJava 1's obfuscated name: e.h_2 is rx.Subscriber (io.reactivex:rxjava 1.3.8).
package e;

public abstract class h_2<T> extends rx.Subscriber<T> {
    public h_2() {
    }

    protected h_2(rx.Subscriber<?> subscriber) {
        super(subscriber);
    }
}
