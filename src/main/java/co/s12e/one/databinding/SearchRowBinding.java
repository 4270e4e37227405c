package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Search.ResultRowPresenter;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * Base of the bindings of the search result rows (listitem_search_*; written by hand, generated
 * in a real build): variable viewModel, a row presenter whose avatar, title and subtitle fill the
 * views that the layout has; a tap on the row goes to the presenter.
 */
public abstract class SearchRowBinding<P extends ResultRowPresenter<?>> extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView titleText;
    public final TextView subtitleText;

    private P viewModel;

    protected SearchRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        TextView title = root.findViewById(R.id.title_text);
        if (title == null) {
            title = root.findViewById(R.id.name_text);
        }
        if (title == null && root instanceof TextView) {
            title = (TextView) root;
        }
        titleText = title;
        subtitleText = root.findViewById(R.id.subtitle_text);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onClick(v);
                }
            }
        });
    }

    public P getViewModel() {
        return viewModel;
    }

    public void setViewModel(P viewModel) {
        this.viewModel = viewModel;
        observe(viewModel);
    }

    @Override
    protected void applyVariables() {
        if (viewModel == null) {
            return;
        }
        if (titleText != null) {
            titleText.setText(viewModel.getTitle());
        }
        if (subtitleText != null) {
            subtitleText.setText(viewModel.getSubtitle());
        }
        if (avatarView != null) {
            ImageLoader.loadAvatar(avatarView, viewModel.getAvatarUrl(), viewModel.getAvatarName());
        }
    }
}
