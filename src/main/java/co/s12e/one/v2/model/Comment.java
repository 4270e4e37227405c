/*
 * Immutable comment record that ties an author and a receiver to a content item, with text,
 * creation time, an open flag and a read state. The nested State enum pairs each state with the
 * int constants STATE_NORMAL and STATE_UNREAD; CommentStore writes states to the database through
 * intValue and reads JSON states back through fromInt. All fields are final, so a state change
 * means building a new instance through copyComment.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

public class Comment {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_UNREAD = 2;

    public final String id;

    public final String authorId;

    public final String receiverId;

    public final String contentId;

    public final State state;

    public final String text;

    public final boolean openComment;

    public final long createAt;


    /**
     * The parameter order differs from the field order: createAt comes before text, and the last
     * parameter, open, fills the openComment field.
     */
    public Comment(String id,
                   String authorId,
                   String receiverId,
                   String contentId,
                   State state,
                   long createAt,
                   String text,
                   boolean open) {
        this.id = id;
        this.authorId = authorId;
        this.receiverId = receiverId;
        this.contentId = contentId;
        this.state = state;
        this.createAt = createAt;
        this.text = text;
        this.openComment = open;
    }

    /**
     * Builds a new Comment with every field taken from the source except state, so the source is
     * left unchanged. Example: copyComment(c, State.NORMAL) gives an otherwise identical comment
     * marked as read.
     */
    public static Comment copyComment(Comment from, State newState) {
        return new Comment(from.id, from.authorId, from.receiverId, from.contentId, newState, from.createAt, from.text, from.openComment);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Comment that = (Comment) o;
        return ObjectEquality.equal(that.id, id) &&
                ObjectEquality.equal(that.authorId, authorId) &&
                ObjectEquality.equal(that.contentId, contentId) &&
                ObjectEquality.equal(that.receiverId, receiverId) &&
                ObjectEquality.equal(that.state, state) &&
                ObjectEquality.equal(that.text, text) && that.openComment == openComment && that.createAt == createAt;
    }


    public enum State {

        NORMAL(STATE_NORMAL),
        UNREAD(STATE_UNREAD);

        State(int i) {
            value = i;
        }

        int value;

        public int intValue() {
            return value;
        }

        /**
         * Turns a stored int back into its constant: 1 gives NORMAL and 2 gives UNREAD. Any other
         * value, such as 0, throws an Error rather than an Exception, so a catch (Exception) block
         * will not stop it.
         */
        public static State fromInt(int i) {
            if (i == NORMAL.value)
                return NORMAL;
            if (i == UNREAD.value)
                return UNREAD;
            throw new Error("UNKNOWN Comment State value " + i);
        }
    }


}
