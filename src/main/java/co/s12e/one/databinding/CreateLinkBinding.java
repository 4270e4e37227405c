package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.LinkPresenter;

/**
 * The binding of res/layout/fragment_create_link.xml (class name CreateLinkBinding; written by
 * hand, generated in a real build). The presenter fills the fields itself (LinkPresenter.setBinding).
 */
public class CreateLinkBinding extends ViewsOnlyBinding {
    public final EditText urlInput;
    public final EditText descriptionInput;
    public final RecyclerView linkList;
    private LinkPresenter presenter;

    public CreateLinkBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        urlInput = root.findViewById(R.id.url_input);
        descriptionInput = root.findViewById(R.id.description_input);
        linkList = root.findViewById(R.id.link_list);
    }

    public LinkPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(LinkPresenter presenter) {
        this.presenter = presenter;
    }
}
