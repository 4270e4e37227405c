/*
 * Gives the chat thread list fragment typed access to its thread RecyclerView and the
 * empty-placeholder text, both found once by id; no variables or listeners are held, so the
 * fragment decides which of the two shows.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * The binding of res/layout/fragment_chat_thread_list.xml (written by hand; generated in a real build).
 */
public class FragmentChatThreadListBinding extends ViewsOnlyBinding {
    public final RecyclerView chatThreadList;
    public final TextView emptyPlaceholder;

    public FragmentChatThreadListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        chatThreadList = root.findViewById(R.id.chat_thread_list);
        emptyPlaceholder = root.findViewById(R.id.empty_placeholder);
    }
}
