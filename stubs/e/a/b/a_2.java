// Stand-in under RxAndroid's obfuscated name: e.a.b.a_2 is AndroidSchedulers; its main-thread
// scheduler posts to the main Looper through rxjava 1.3.8's executor scheduler.
package e.a.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class a_2 {
    private static final Scheduler MAIN = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private a_2() {
    }

    /** mainThread */
    public static Scheduler a() {
        return MAIN;
    }
}
