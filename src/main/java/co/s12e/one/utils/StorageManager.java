package co.s12e.one.utils;

import android.content.Context;
import android.os.Environment;

import co.s12e.one.App;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The directory for pictures the app takes (camera output), created if missing: the app's
     * external pictures directory, else its internal files.
     */
    public File getImageDir() {
        Context context = App.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
