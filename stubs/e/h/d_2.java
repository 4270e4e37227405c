// Stand-in under RxJava 1's obfuscated name: e.h.d_2 is rx.schedulers.Schedulers (io.reactivex:rxjava 1.3.8).
package e.h;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class d_2 {
    private d_2() {
    }

    /** io */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
