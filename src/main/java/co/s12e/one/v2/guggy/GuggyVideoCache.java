package co.s12e.one.v2.guggy;

import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.v2.model.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The Guggy videos (mp4) kept in the cache dir, by name ("<reqId>.mp4").
 */
public class GuggyVideoCache {

    /**
     * The path of the cached file of this name, or "" when it is not cached.
     */
    public static String getPath(String name) {
        File file = getFile(name);
        return file.exists() ? file.getPath() : "";
    }

    /**
     * Downloads the GIF's mp4 into the cache and returns its path; "" when it has none or the
     * download fails. Blocks: call it off the main thread.
     */
    public static String fetchUrl(ChatMessage.GuggyData data) {
        if (data == null || TextUtils.isEmpty(data.mp4)) {
            return "";
        }
        File file = getFile(data.reqId + ".mp4");
        if (file.exists()) {
            return file.getPath();
        }
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(data.mp4).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            return "";
        }
        return part.renameTo(file) ? file.getPath() : "";
    }

    private static File getFile(String name) {
        File dir = new File(App.getContext().getCacheDir(), "guggy");
        dir.mkdirs();
        return new File(dir, name);
    }
}
