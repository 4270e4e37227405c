package co.s12e.one.v2.features.ActivityCenter;

import android.os.Handler;
import android.os.Looper;

import co.s12e.one.App;
import co.s12e.one.tasks.NotificationSyncRequest;
import co.s12e.one.v2.model.AppNotification;
import co.s12e.one.v2.model.ListDataContainer;
import co.s12e.one.v2.model.NotificationStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * The notification center's list: pages of the stored notifications, newest first. refresh
 * starts again from the first page and fetches new notifications from the backend (they come
 * back as a NoteUpdateEvent); loadMore adds the next page. Each load ends with a NotesLoadedEvent.
 */
public class HideFabCallback {
    static final int PAGE_SIZE = 20;

    /** The pages loaded so far. */
    public static class Pager {
        private final List<NoteItem> items = Collections.synchronizedList(new ArrayList<NoteItem>());
        private int pageIndex = -1;

        public List<NoteItem> getItems() {
            synchronized (items) {
                return new ArrayList<NoteItem>(items);
            }
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }

    private final Pager pager = new Pager();
    private boolean loading;

    public static HideFabCallback create() {
        return new HideFabCallback();
    }

    public Pager getPager() {
        return pager;
    }

    /** Shows the stored notes, then those the backend has new, once they are stored. */
    public void refresh() {
        load(0);
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                new NotificationSyncRequest().execute();
                load(0);
            }
        });
    }

    public void loadMore() {
        load(pager.pageIndex + 1);
    }

    private synchronized void load(final int page) {
        if (loading && page != 0) {
            return;
        }
        loading = true;
        NotificationStore.all(page * PAGE_SIZE, PAGE_SIZE).subscribe(new Action1<ListDataContainer<AppNotification>>() {
            @Override
            public void call(ListDataContainer<AppNotification> result) {
                List<NoteItem> loaded = new ArrayList<NoteItem>();
                for (AppNotification notification : result.getList()) {
                    loaded.add(new NoteItem(notification));
                }
                int shown;
                synchronized (pager.items) {
                    if (page == 0) {
                        pager.items.clear();
                    }
                    pager.items.addAll(loaded);
                    shown = pager.items.size();
                }
                pager.pageIndex = page;
                Long unread = NotificationStore.getAppNotificationCount(null, true).toBlocking().first();
                finish(new NotesLoadedEvent(shown == 0, shown < result.getTotal(), unread == null ? 0 : unread.intValue()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                finish(new NotesLoadedEvent(pager.getItems().isEmpty(), false, 0));
            }
        });
    }

    /** Posted from the main thread: the screen redraws its list on it. */
    private void finish(final NotesLoadedEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (HideFabCallback.this) {
                    loading = false;
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
