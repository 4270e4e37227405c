/*
 * Checks that tapping one picture of a multi-picture post opens the image browser on that picture.
 * One new account posts an image content with three backend image URLs to a second account. The
 * recipient signs in, runs a feed request and opens the content detail. The test then gathers the
 * detail's clickable pictures and taps the second one. The started intent must target
 * ImageBrowserActivity and carry all three URLs in their original order. The browser must open at
 * index 1 with one indicator dot per page and only the current page's dot selected, and the lit
 * dot must follow the pager when it moves.
 */
package co.s12e.one.v2.features.ImageBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.v2.feed.data.pool.FeedRequest;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.features.ContentDetail.TutorialContentDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** A tap on a picture of a post opens the pictures in the image browser, its dot lit. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest extends BackendTest {

    /**
     * Reads the selected state of each indicator child in order. On the second of three pages, for
     * example, this gives [false, true, false].
     */
    private static List<Boolean> dots(ImageBrowserActivity browser) {
        ViewGroup indicator = browser.findViewById(R.id.image_view_pager_indicator);
        List<Boolean> lit = new ArrayList<>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            lit.add(indicator.getChildAt(i).isSelected());
        }
        return lit;
    }

    @Test
    public void aTappedPictureOfAPostOpensTheBrowserAtItWithItsDotLit() throws Exception {
        JSONObject ann = createAccount("+14155550101", "ann", "Ann", "secret1");
        JSONObject bob = createAccount("+14155550102", "bob", "Bob", "secret2");
        String[] urls = {servers.getBackendUrl() + "images/sunset-beach.png", servers.getBackendUrl() + "images/cat-orange.png",
                servers.getBackendUrl() + "images/dog-brown.png"};
        // The inner content object is sent as JSON text through toString, not as a nested object.
        // The post's id is read from the content object of the response.
        String id = call(bob, "POST", "contents", new JSONObject().put("type", "image")
                .put("content", new JSONObject().put("text", "Holiday").put("images", new JSONArray(urls)).toString())
                .put("recipients", new JSONArray().put(ann.getString("uid")))).getJSONObject("content").getString("id");
        signIn(ann);
        new FeedRequest(0, 20).execute();
        // A bare Robolectric activity serves only as the context for start. The detail intent it
        // fires is then read back through LaunchApp.nextStarted.
        ContentDetailActivity.start(Robolectric.buildActivity(android.app.Activity.class).get(), id, "feed", null, null, null);
        ContentDetailActivity detail = show(TutorialContentDetailActivity.class, LaunchApp.nextStarted());
        // Drains every intent the detail started on its own, so the next intent read after the tap
        // belongs to the image browser.
        while (LaunchApp.nextStarted() != null) { /* what the detail opened on its own */ }

        List<ImageView> pictures = new ArrayList<>();
        collect(detail.getWindow().getDecorView(), pictures);
        // Index 1 is the second picture, the cat image, in layout order.
        pictures.get(1).performClick();
        Intent next = LaunchApp.nextStarted();
        assertEquals(ImageBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(urls, next.getStringArrayExtra("images"));

        ImageBrowserActivity browser = show(ImageBrowserActivity.class, next);
        ViewPager pager = browser.findViewById(R.id.image_view_pager);
        // The pager starts on the tapped picture's index.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(false, true, false), dots(browser));
        pager.setCurrentItem(2);
        assertEquals(List.of(false, false, true), dots(browser));
    }

    /** The pictures of the content: image views that open something. */
    private static void collect(android.view.View view, List<ImageView> pictures) {
        // Keeps clickable ImageViews whose parent is a LinearLayout with exactly three children,
        // matching the three pictures of the post. The walk is depth-first with the parent before
        // its children, so matches come out in layout order.
        if (view instanceof ImageView && view.hasOnClickListeners() && view.getParent() instanceof android.widget.LinearLayout
                && ((ViewGroup) view.getParent()).getChildCount() == 3) {
            pictures.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pictures);
            }
        }
    }
}
