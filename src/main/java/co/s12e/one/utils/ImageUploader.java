package co.s12e.one.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Makes a picture reachable by a link: web pictures already are; a local picture is uploaded into
 * the backend's store (POST uploads) and its link returned. Blocking; null when there is no such
 * picture or the upload failed.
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
        final File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        final String[] url = new String[1];
        new BackendRequest() {
            @Override
            protected String getPath() {
                return "uploads";
            }

            @Override
            protected JSONObject getBody() throws Exception {
                return new JSONObject().put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
            }

            @Override
            protected void onSuccess(JSONObject response) {
                url[0] = response.optString("url", null);
            }
        }.execute();
        return url[0];
    }
}
