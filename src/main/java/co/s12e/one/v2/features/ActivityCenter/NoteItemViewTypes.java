/*
 * Maps a notification's category to a view type and registers one renderer per type on an adapter.
 * Three categories keep their own value as the view type; any other category falls to TYPE_OTHER.
 * All four renderers inflate the same layout and differ only in which id they pass to the avatar
 * loader.
 */
package co.s12e.one.v2.features.ActivityCenter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.model.AppNotification;

/**
 * The view types of the notification center, one per notification category (content, contact,
 * message, other), and the renderers that draw them: the sender's avatar, the text, how long ago,
 * and a dot while unread.
 */
public class NoteItemViewTypes {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_CONTENT = AppNotification.CATEGORY_CONTENT;
    public static final int TYPE_CONTACT = AppNotification.CATEGORY_CONTACT;
    public static final int TYPE_MESSAGE = AppNotification.CATEGORY_MESSAGE;

    private NoteItemViewTypes() {
    }

    /**
     * Any category outside the three listed returns TYPE_OTHER, so an unknown category still has a
     * renderer instead of failing in onCreateViewHolder.
     */
    public static int viewTypeOf(AppNotification notification) {
        switch (notification.category) {
            case AppNotification.CATEGORY_CONTENT:
            case AppNotification.CATEGORY_CONTACT:
            case AppNotification.CATEGORY_MESSAGE:
                return notification.category;
            default:
                return TYPE_OTHER;
        }
    }

    public static void register(BaseNoteAdapter<NoteItem> adapter) {
        // Must run before the adapter creates rows, since BaseNoteAdapter throws for a type with
        // no renderer.
        for (int type : new int[]{TYPE_OTHER, TYPE_CONTENT, TYPE_CONTACT, TYPE_MESSAGE}) {
            adapter.registerRenderer(type, new NoteRenderer(type));
        }
    }

    private static class NoteRenderer implements BaseNoteAdapter.Renderer<NoteItem> {
        private final int type;

        NoteRenderer(int type) {
            this.type = type;
        }

        @Override
        public View create(ViewGroup parent) {
            // Inflated with attachToRoot false; the RecyclerView adds the row itself.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_note, parent, false);
        }

        @Override
        public void bind(View view, NoteItem item) {
            AppNotification notification = item.getNotification();
            ((TextView) view.findViewById(R.id.note_text)).setText(notification.text);
            ((TextView) view.findViewById(R.id.note_time)).setText(DateUtils.getRelativeTimeSpanString(
                    notification.createAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up
            // the same.
            view.findViewById(R.id.note_unread_dot).setVisibility(item.isUnread() ? View.VISIBLE : View.INVISIBLE);
            // contact notes show the person, the others what they are about
            ImageLoader.loadAvatar((android.widget.ImageView) view.findViewById(R.id.note_avatar), notification.icon,
                    type == TYPE_CONTACT ? notification.userId : notification.action);
        }
    }
}
