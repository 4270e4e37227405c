/*
 * Lists the comments of one CommentListModel and passes the user's choices on to a
 * CommentActionListener. The shown list is a copy taken from the model by an observer the adapter
 * registers on itself, so only notifyDataSetChanged (setModel calls it) picks up model changes.
 * Author names and the owner checks read the model, so rows exist only after setModel. A long
 * press builds a dialog from labels and actions kept side by side in two lists.
 */
package co.s12e.one.v2.features.ContentDetail;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.v2.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one tab, oldest first: author, text and time. Tapping the author opens them;
 * a long press offers copy, delete (own comments, or any on the user's own content) and delete
 * all of that author's comments.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    /**
     * Receives every tap and dialog choice; the adapter itself changes no data.
     */
    private final CommentActionListener actions;
    private CommentListModel model;
    /**
     * Replaced only in the onChanged observer; item-range notices leave it unchanged, so
     * getItemCount matches the last full change notice.
     */
    private List<Comment> comments = new ArrayList<>();

    public CommentAdapter(CommentActionListener actions) {
        this.actions = actions;
        // the shown list is taken from the model on each change notice, before the list redraws
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // No model means no rows. Otherwise a copy of the model's comments is taken, so
                // later model edits show only after the next notice.
                comments = model == null ? new ArrayList<Comment>() : model.getComments();
            }
        });
    }

    public void setModel(CommentListModel model) {
        this.model = model;
        // The notice runs the observer above, which loads the new model's comments.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 12, 24, 12);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView author = new TextView(parent.getContext());
        author.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(author);
        TextView text = new TextView(parent.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(text);
        TextView time = new TextView(parent.getContext());
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        row.addView(time);
        return new Holder(row, author, text, time);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Comment comment = comments.get(position);
        // The model is set whenever rows exist, because the list is empty without one.
        final String name = model.nameOf(comment.authorId);
        holder.author.setText(name);
        holder.text.setText(comment.text);
        // Relative time rounded to minutes (e.g. "5 minutes ago"), worked out at bind time; it
        // changes only when the row is bound again.
        holder.time.setText(DateUtils.getRelativeTimeSpanString(comment.createAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own name does nothing.
                if (!isMine(comment)) {
                    actions.onUserSelected(name);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showActions(v, comment, name);
                // Returning true consumes the long press, so no other click handler fires.
                return true;
            }
        });
    }

    private boolean isMine(Comment comment) {
        return TextUtils.equals(comment.authorId, App.getInstance().getUserId());
    }

    private boolean isMyContent() {
        // Content without an author counts as not the user's.
        return model.post.author != null && TextUtils.equals(model.post.author.id, App.getInstance().getUserId());
    }

    private void showActions(View view, final Comment comment, String name) {
        // Labels and actions are added in pairs, so the dialog's index "which" selects the
        // matching action.
        final List<String> labels = new ArrayList<>();
        final List<Runnable> choices = new ArrayList<>();
        labels.add(view.getContext().getString(R.string.p27_comment_copy));
        choices.add(new Runnable() {
            @Override
            public void run() {
                actions.onCopyComment(comment);
            }
        });
        // Delete is offered for one's own comment, or for any comment on one's own content.
        if (isMine(comment) || isMyContent()) {
            labels.add(view.getContext().getString(R.string.p27_comment_delete));
            choices.add(new Runnable() {
                @Override
                public void run() {
                    actions.onDeleteComment(comment);
                }
            });
        }
        // Own content, another person's comment, and that person has more comments: the dialog
        // lists copy, delete and delete all, and which == 2 runs delete all.
        if (isMyContent() && !isMine(comment) && actions.hasOtherComments(comment)) {
            // The label takes the author's shown name as a format argument.
            labels.add(view.getContext().getString(R.string.p27_comment_delete_all, name));
            choices.add(new Runnable() {
                @Override
                public void run() {
                    actions.onDeleteAllComments(comment);
                }
            });
        }
        new AlertDialog.Builder(view.getContext())
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choices.get(which).run();
                    }
                })
                .show();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView text;
        final TextView time;

        Holder(View itemView, TextView author, TextView text, TextView time) {
            super(itemView);
            this.author = author;
            this.text = text;
            this.time = time;
        }
    }
}
