package co.s12e.one.v2.util;

import async.AsyncResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.realm.Realm;
import rx.subjects.AsyncSubject;

/**
 * Runs the stores' bodies on worker threads and returns at once. A body may itself wait for
 * another store call, so each body gets a thread of its own when the others are busy.
 */
public final class RealmExecutor {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "realm-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private RealmExecutor() {
    }

    public interface RealmCallable<T> {
        T call(Realm realm) throws Exception;
    }

    /**
     * Runs the body with a Realm that is closed afterwards, which also cancels a transaction the
     * body left open.
     */
    public static <T> AsyncResult<T> execute(final RealmCallable<T> callable) {
        return submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Realm realm = Realm.getDefaultInstance();
                try {
                    return callable.call(realm);
                } finally {
                    realm.close();
                }
            }
        });
    }

    public static <T> AsyncResult<T> submit(final Callable<T> callable) {
        final AsyncSubject<T> result = AsyncSubject.create();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    result.onNext(callable.call());
                    result.onCompleted();
                } catch (Throwable e) {
                    result.onError(e);
                }
            }
        });
        return new AsyncResult<T>(result);
    }
}
