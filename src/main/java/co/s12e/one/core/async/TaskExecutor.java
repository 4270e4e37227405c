package co.s12e.one.core.async;

import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's background queue: tasks run one after another on one worker thread. Queued events go
 * out on the bus; a backend request, queued here or posted on the bus, is run on the worker and
 * posts its result event.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "task-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** Called once in the main process: from then on requests posted on the bus are run. */
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEvent(final BackendRequest request) {
        execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }

    /**
     * Queues an event: it is posted on the bus from the worker, after the tasks queued before it.
     */
    public void enqueue(final Object event) {
        execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
