package co.s12e.one.core.logs;

/**
 * Told on the main thread when a log upload (LogManager.uploadLogs) finished.
 */
public interface LogUploadCallback {
    void onUploadFinished(boolean succeed);
}
