// Stand-in under RxJava 1's obfuscated name: e.b_2 is rx.Observable (io.reactivex:rxjava 1.3.8),
// which does the work.
package e;

public class b_2<T> extends rx.Observable<T> {
    protected b_2(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }
}
