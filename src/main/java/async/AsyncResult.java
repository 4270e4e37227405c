package async;

import rx.Observable;
import rx.Subscriber;

/**
 * The result of a store call: the work has started on a worker thread when this is returned, and
 * every subscriber gets its one result (or its error) when the work is done.
 */
public class AsyncResult<T> extends Observable<T> {
    public AsyncResult(final Observable<T> result) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                result.unsafeSubscribe(subscriber);
            }
        });
    }
}
