// Stand-in under RxJava 1's obfuscated names: e.b_2 is rx.Observable (io.reactivex:rxjava 1.3.8),
// which does the work; the one-letter methods are the names the app calls.
package e;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;

public class b_2<T> extends Observable<T> {
    protected b_2(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    static <T> b_2<T> wrap(final Observable<T> observable) {
        if (observable instanceof b_2) {
            return (b_2<T>) observable;
        }
        return new b_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                observable.unsafeSubscribe(subscriber);
            }
        });
    }

    static i_2 wrap(final Subscription subscription) {
        return new i_2() {
            @Override
            public void unsubscribe() {
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }

    /** just */
    public static <T> b_2<T> a(T value) {
        return wrap(Observable.just(value));
    }

    /** create */
    public static <T> b_2<T> a(final a_2<T> onSubscribe) {
        return new b_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                onSubscribe.call(new h_2<T>(subscriber) {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(T value) {
                        subscriber.onNext(value);
                    }
                });
            }
        });
    }

    /** observeOn */
    public b_2<T> a(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** subscribeOn */
    public b_2<T> b(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }

    /** filter */
    public b_2<T> a(e.c.d_2<? super T, Boolean> predicate) {
        return wrap(filter(predicate));
    }

    /** map */
    public <R> b_2<R> c(e.c.d_2<? super T, ? extends R> func) {
        return wrap(map(func));
    }

    /** flatMap */
    public <R> b_2<R> b(e.c.d_2<? super T, ? extends Observable<? extends R>> func) {
        return wrap(flatMap(func));
    }

    /** subscribe */
    public i_2 a(c_2<? super T> observer) {
        return wrap(subscribe(observer));
    }

    /** subscribe with an onNext action */
    public i_2 a(e.c.b_2<? super T> onNext) {
        return wrap(subscribe(onNext));
    }

    /** subscribe */
    public i_2 b(h_2<? super T> subscriber) {
        return wrap(subscribe(subscriber));
    }

    /** toBlocking */
    public Blocking<T> e() {
        return new Blocking<T>(this);
    }

    /** Observable.OnSubscribe */
    public interface a_2<T> {
        void call(h_2<? super T> subscriber);
    }

    public static class Blocking<T> {
        private final Observable<T> observable;

        Blocking(Observable<T> observable) {
            this.observable = observable;
        }

        /** first: waits for the first value and returns it, or throws the error. */
        public T a() {
            return observable.toBlocking().first();
        }
    }
}
