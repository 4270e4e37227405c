/*
 * Turns content shared from other apps into a draft for the content-creation screen, standing in
 * for the main-page step of the launch flow. A send with a text type or no type becomes a link
 * draft when the text is exactly one web URL, otherwise an image-type draft carrying the text. An
 * image send or a multiple send adds a source file for each file or content Uri that resolves to a
 * path. The draft goes as JSON in the "content" extra to CreateContentActivity under
 * ACTION_CREATE, and this activity finishes.
 */
package co.s12e.one.v2.features.AppLauncher;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import co.s12e.one.App;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.WebFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class ExternalLaunchActivity extends AppLaunchActivity {

    /**
     * Matched by prefix, so "text/plain" and "text/html" both count as text.
     */
    final String textMimePrefix = "text/";

    final String imageMimePrefix = "image/";

    @Override
    protected void launchMainPage() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Intent newIntent = new Intent(this, CreateContentActivity.getActivityClass());
        App.getInstance().setLaunchSource("third_party");
        ContentDraft contentDraft = new ContentDraft();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SENDTO.equals(action)) {
            // A missing type is treated as text.
            if (TextUtils.isEmpty(type) || type.startsWith(textMimePrefix)) {
                String rawSharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (TextUtils.isEmpty(rawSharedText)) {
                    // Covers senders that put a plain string under the stream key; a Uri there
                    // gives null from getStringExtra and is handled next.
                    rawSharedText = intent.getStringExtra(Intent.EXTRA_STREAM);
                }
                if (TextUtils.isEmpty(rawSharedText) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    // A shared text file comes as a Uri: its text is what is shared.
                    rawSharedText = readText((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                }
                if (!TextUtils.isEmpty(rawSharedText) &&
                    Patterns.WEB_URL.matcher(rawSharedText).matches())
                {
                    // This replaces newIntent, so the extras and flags set below go onto the link
                    // intent.
                    newIntent = CreateContentActivity.createLinkIntent(this, rawSharedText, contentDraft);
                } else {
                    // Text that is not a lone URL still uses an IMAGE draft; CATEGORY_TEXT tells
                    // the creation screen it is text, which may be empty.
                    contentDraft.initialize(Content.Type.IMAGE);
                    contentDraft.imageData.text = rawSharedText;
                    newIntent.addCategory(CreateContentActivity.CATEGORY_TEXT);
                }
            } else if (type.startsWith(imageMimePrefix)) {
                contentDraft.initialize(Content.Type.IMAGE);
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String scheme = uri != null ? uri.getScheme() : null;
                String path = null;
                // Only file and content schemes give a path; any other scheme adds no image,
                // though the image category is still set.
                if (scheme != null && scheme.startsWith("file")) {
                    path = uri.getPath();
                } else if (scheme != null && scheme.startsWith("content")) {
                    path = DeviceUtils.getPathFromUri(uri);
                }
                if (!TextUtils.isEmpty(path)) {
                    contentDraft.imageData.images.add(WebFile.createWebFileFromSource(path));
                }
                newIntent.addCategory(CreateContentActivity.CATEGORY_IMAGE);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            contentDraft.initialize(Content.Type.IMAGE);
            // A missing list still yields an initialized image draft with no images.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    String scheme = uri != null ? uri.getScheme() : null;
                    String path = null;
                    if (scheme != null && scheme.startsWith("file")) {
                        path = uri.getPath();
                    } else if (scheme != null && scheme.startsWith("content")) {
                        path = DeviceUtils.getPathFromUri(uri);
                    }
                    if (!TextUtils.isEmpty(path)) {
                        contentDraft.imageData.images.add(WebFile.createWebFileFromSource(path));
                    }
                }
            }
            newIntent.addCategory(CreateContentActivity.CATEGORY_IMAGE);
        }
        // If serialization fails the extra is an empty string, not absent.
        try {
            newIntent.putExtra("content", contentDraft.toJson().toString());
        } catch (JSONException e) {
            newIntent.putExtra("content", "");
        }
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.setAction(CreateContentActivity.ACTION_CREATE);
        newIntent.putExtra("external_launch", true);
        startActivity(newIntent);
        finish();
    }

    /** The UTF-8 text behind a shared Uri, or "" when it can't be read. */
    private String readText(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Stops once read returns 0 or -1 at end of stream; each pass appends only the n
                // bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Runs whether reading succeeds or throws, so the stream is closed on every path
                // out of the try.
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
