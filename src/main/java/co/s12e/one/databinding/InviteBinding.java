package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import co.s12e.one.R;
import co.s12e.one.v2.viewmodel.InvitePresenter;

/**
 * The binding of res/layout/address_book_invite_activity.xml (written by hand; generated in a real build): variable presenter (InvitePresenter); the toolbar and the list.
 */
public class InviteBinding extends ObservingBinding {
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;

    private InvitePresenter presenter;

    public InviteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public InvitePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(InvitePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void applyVariables() {
    }
}
