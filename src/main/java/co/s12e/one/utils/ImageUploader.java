package co.s12e.one.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Makes a picture reachable by a link for sharing outside the app. Web pictures already are; the
 * backend has no upload endpoint, so a local picture is given by its file link on this device.
 * Blocking; null when there is no such picture.
 */
public class ImageUploader {

    public static String upload(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        if (localPath.startsWith("http://") || localPath.startsWith("https://")) {
            return localPath;
        }
        String path = localPath.startsWith("file://") ? Uri.parse(localPath).getPath() : localPath;
        File file = new File(path);
        return file.isFile() ? Uri.fromFile(file).toString() : null;
    }
}
