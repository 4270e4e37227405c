package config;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The background scheduler the screens subscribe their store queries on (Schedulers.io()).
 */
public class Settings extends Scheduler {
    @Override
    public Worker createWorker() {
        return Schedulers.io().createWorker();
    }
}
