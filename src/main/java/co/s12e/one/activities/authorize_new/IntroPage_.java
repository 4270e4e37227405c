/*
 * Subclass of IntroPage that fills in its annotated fields and drives its @AfterViews method.
 * onCreate registers this fragment as a view-change listener on its own notifier and copies the
 * mode and position arguments. onCreateView inflates page_image when the parent returns no view
 * and keeps the result in contentView_. onViewCreated fires the notifier, which calls
 * onViewChanged to look up the ImageView and then run showImage. The arguments are therefore in
 * place before the first showImage call, and showImage runs again each time the view is recreated.
 */
package co.s12e.one.activities.authorize_new;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.s12e.one.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroPage_
    extends IntroPage
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach to it.
        // Restoring the previous notifier after super.onCreate leaves the shared current notifier
        // as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups never reach a view
        // that is not current.
        return ((contentView_ == null)? null :contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; page_image is inflated only as the fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.page_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so findViewById stops returning views from the
        // destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field must be assigned before showImage, which dereferences it.
        imageView = ((ImageView) hasViews.findViewById(R.id.image_view));
        showImage();
    }

    /**
     * A key missing from the Bundle leaves that field unchanged, 0 on a fresh instance, which
     * showImage treats as mode 0 or position 0.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("mode")) {
                mode = args_.getInt("mode");
            }
            if (args_.containsKey("position")) {
                position = args_.getInt("position");
            }
        }
    }

}
