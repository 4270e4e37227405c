/*
 * Checks the link editor's web search from keyword to chosen address, inside Robolectric. After
 * signing in a new account, the test opens the link-creation editor, types a keyword and taps the
 * search menu item. The started intent must target SearchLinkActivity, which is then shown with
 * that same intent. Its WebView must have loaded the backend's search URL with the keyword. The
 * test fetches that page itself, takes its first link as the tap, passes it through the WebView's
 * client and shares it. The browser's result goes back to the editor, whose URL field must then
 * hold the chosen address.
 */
package co.s12e.one.v2.features.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import co.s12e.one.BackendTest;
import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The link editor's web search: a keyword searched on the web, the chosen page's address back in the editor. */
@RunWith(RobolectricTestRunner.class)
public class SearchLinkTest extends BackendTest {

    @Test
    public void theLinkEditorsSearchReturnsTheChosenPage() throws Exception {
        signIn(createAccount("+14155550101", "ann", "Ann", "secret1"));
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateContentActivity.getActivityClass());
        create.setAction(CreateContentActivity.ACTION_CREATE).addCategory(CreateContentActivity.CATEGORY_LINK);
        Activity editor = show(CreateContentActivity.getActivityClass().asSubclass(Activity.class), create);
        EditText input = editor.findViewById(R.id.url_input);
        input.setText("balcony tomatoes");
        shadowOf(editor).clickMenuItem(R.id.search);
        // The search is started for a result, so the editor expects the browser to hand an address
        // back through onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SearchLinkActivity.class.getName(), started.intent.getComponent().getClassName());

        SearchLinkActivity browser = show(SearchLinkActivity.class, started.intent);
        WebView web = browser.findViewById(R.id.web_view);
        String searched = shadowOf(web).getLastLoadedUrl();
        // The space in "balcony tomatoes" is encoded as a plus, giving q=balcony+tomatoes.
        assertEquals(servers.getBackendUrl() + "web?q=balcony+tomatoes", searched);
        // the WebView shows the results page; the user taps its first link
        String page;
        // The results page is read straight from the backend over HTTP to learn which address its
        // first link points to.
        try (InputStream in = new URL(searched).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Group 1 is the href value without its quotes. The page text serves as the failure
        // message if no link is found.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        String chosen = link.group(1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the client takes over this navigation rather than leaving it to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, chosen));
        // The page is reported as finished, as the WebView would report it after loading, before
        // the share item is clicked.
        client.onPageFinished(web, chosen);
        shadowOf(browser).clickMenuItem(R.id.action_share);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(servers.getBackendUrl() + "pages/tomato-balcony", chosen);

        // The browser's result code and intent are delivered to the editor as the answer to the
        // request that started the browser.
        shadowOf(editor).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(chosen, input.getText().toString());
    }
}
