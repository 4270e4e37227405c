/*
 * Shows a single intro image in a fragment page, choosing the drawable from the fragment's mode
 * and position arguments after the views are bound.
 */
package co.s12e.one.activities.authorize_new;

import android.widget.ImageView;

import co.s12e.one.R;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.utils.AppConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.page_image)
public class IntroPage extends BaseFragment {

    @ViewById(R.id.image_view)
    protected ImageView imageView;

    @FragmentArg("position")
    protected int position;

    @FragmentArg("mode")
    protected int mode;

    @AfterViews
    protected void showImage() {
        int imageRes = 0;
        if (0 == mode) {
            switch (position) {
                case 0:{
                    imageRes = getFirstImageResource();
                    break;
                }
                case 1:{
                    imageRes = getSecondImageResource();
                    break;
                }
            }
        } else if (1 == mode) {
            switch (position) {
                case 0:{
                    break;
                }
            }
        }
        // 0 is the "nothing chosen" value here, so in that case the ImageView keeps whatever the
        // layout gives it.
        if (imageRes > 0) {
            // The anonymous Runnable can only capture a final local, hence the copy of imageRes.
            final int finalRes = imageRes;
            // Posting defers setImageResource to a later pass of the UI thread's queue instead of
            // running it inside the view-binding callback.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageResource(finalRes);
                }
            });
        }
    }

    /**
     * Reads AppConfig.introFlag on every call and returns the drawable for the first intro page.
     */
    private int getFirstImageResource() {
        int res;

        if (AppConfig.introFlag.getValue()) {
            res = R.drawable.intro1;
        } else {
            res = R.drawable.intro1;
        }

        return res;
    }

    /**
     * Reads AppConfig.introFlag on every call and returns the drawable for the second intro page.
     */
    private int getSecondImageResource() {
        int res;

        if (AppConfig.introFlag.getValue()) {
            res = R.drawable.intro2;
        } else {
            res = R.drawable.intro2;
        }

        return res;
    }

}
