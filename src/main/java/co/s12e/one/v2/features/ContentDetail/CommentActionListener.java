package co.s12e.one.v2.features.ContentDetail;

import co.s12e.one.v2.model.Comment;

/**
 * What the user can do with a comment in a comment list: open its author, delete it, delete all
 * of its author's comments, copy its text.
 */
public interface CommentActionListener {
    void onUserSelected(String name);

    void onDeleteComment(Comment comment);

    void onDeleteAllComments(Comment comment);

    boolean hasOtherComments(Comment comment);

    void onCopyComment(Comment comment);
}
