package co.s12e.one.core.logs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.s12e.one.App;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's log file (files/logs/app.log): the Logger's lines are appended to it on a worker of
 * its own; it can be shown, deleted and uploaded to the backend (POST logs {text}). Work handed
 * to execute, and the callbacks of delete and upload, run on the main thread once the log work
 * queued before them is done.
 */
public class LogManager {
    /** The file is cut to its newer half when it grows past this. */
    private static final long MAX_SIZE = 512 * 1024;
    private static final LogManager INSTANCE = new LogManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "log-manager");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Handler main;
    private final SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static LogManager getInstance() {
        return INSTANCE;
    }

    private synchronized void onMain(Runnable task) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(task);
    }

    /** The log file; null before the app has its context. */
    public File getLogFile() {
        Context context = App.getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, "app.log");
    }

    /** Appends one line ("time level/tag: message"). */
    public void write(final String level, final String tag, final String message) {
        final long at = System.currentTimeMillis();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // formatted on the worker: SimpleDateFormat is not thread-safe
                append(time.format(new Date(at)) + " " + level + "/" + tag + ": " + message + "\n");
            }
        });
    }

    /** Runs the task on the main thread after the log lines queued before it were written. */
    public void execute(final Runnable task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                onMain(task);
            }
        });
    }

    /** Empties the log; done runs on the main thread afterwards. */
    public void deleteLogs(final Runnable done) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = getLogFile();
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (done != null) {
                    onMain(done);
                }
            }
        });
    }

    /** Sends the log's text to the backend; the callback learns whether it was stored there. */
    public void uploadLogs(final LogUploadCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = getLogFile();
                String text = file == null ? "" : in.srain.cube.c.a_2.a(file.getAbsolutePath());
                App.getInstance().getRequestQueue().enqueue(new LogUploadRequest(text, callback));
            }
        });
    }

    private void append(String line) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        try {
            if (file.length() > MAX_SIZE) {
                String text = in.srain.cube.c.a_2.a(file.getAbsolutePath());
                writeFile(file, text.substring(text.length() / 2), false);
            }
            writeFile(file, line, true);
        } catch (IOException e) {
            android.util.Log.w("LogManager", "log not written: " + e);
        }
    }

    private static void writeFile(File file, String text, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** POST logs {text} -> {id}. */
    private class LogUploadRequest extends BackendRequest {
        private final String text;
        private final LogUploadCallback callback;

        LogUploadRequest(String text, LogUploadCallback callback) {
            this.text = text;
            this.callback = callback;
        }

        @Override
        protected String getPath() {
            return "logs";
        }

        @Override
        protected JSONObject getBody() throws Exception {
            JSONObject body = new JSONObject();
            body.put("text", text);
            return body;
        }

        @Override
        protected void onSuccess(JSONObject response) {
            finish(true);
        }

        @Override
        protected void onFailure(int code, String message) {
            super.onFailure(code, message);
            finish(false);
        }

        private void finish(final boolean succeed) {
            if (callback != null) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadFinished(succeed);
                    }
                });
            }
        }
    }
}
