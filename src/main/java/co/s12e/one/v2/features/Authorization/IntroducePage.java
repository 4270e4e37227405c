/*
 * Shows one intro image chosen by the position argument and logs a view event for it. Positions 0
 * and 1 map to the two intro drawables, and any other position leaves the image empty.
 */
package co.s12e.one.v2.features.Authorization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.view.activity.BaseFragment;

public class IntroducePage extends BaseFragment {
    protected ImageView imageView;

    int position;
    int imageResId = 0;

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // Without arguments, position stays 0, and a bundle lacking the key also yields 0, so
            // both cases show the first image.
            position = bundle.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_image, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageView = (ImageView) rootView.findViewById(R.id.image_view);

        switch (position) {
            case 0:
                imageResId = R.drawable.intro1;

                Analytics.getInstance().track("landing.intro.1", null, true);
                break;
            case 1:
                imageResId = R.drawable.intro2;

                Analytics.getInstance().track("landing.intro.2", null, true);
                break;
        }

        // imageResId stays 0 for unmapped positions, so nothing is set. The value is copied into a
        // final local for the runnable, which sets the image from the view's message queue.
        if(imageResId > 0) {
            final int resId = imageResId;
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageResource(resId);
                }
            });
        }

    }
}
