/*
 * Serves a ViewPager one fragment per comment tab, with titles and new-comment dots from the
 * state's models at the same positions. Callers clear, add the fragments in model order, then
 * notify. Each added fragment gets a fresh id, so the pager builds a new page rather than reusing
 * an old fragment it finds under the same id. getItemPosition tells the pager to drop fragments
 * that are no longer listed.
 */
package co.s12e.one.v2.features.ContentDetail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import co.s12e.one.v2.features.ContentDetail.widget.CommentTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment tabs' pages (CommentListFragments) and their tab views (title, new-comment dot).
 * Pages are rebuilt on every load, so each fragment added gets an item id of its own.
 */
public class CommentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Static, so ids keep counting up across rebuilds and adapter instances: 1, 2, 3 and so on.
     */
    private static long nextId = 1;

    private final ContentDetailState state;
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept parallel to fragments: ids.get(i) belongs to fragments.get(i).
     */
    private final List<Long> ids = new ArrayList<>();

    public CommentPagerAdapter(ContentDetailState state, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.state = state;
    }

    /**
     * Sends no change notice; the caller notifies after adding the new fragments.
     */
    public void clear() {
        fragments.clear();
        ids.clear();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        ids.add(nextId++);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments with this id, so a new id keeps it from finding
        // a stale fragment.
        return ids.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        // A fragment no longer in the list gets POSITION_NONE, so the pager removes its page on
        // the next notice.
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CommentListModel model = modelAt(position);
        return model == null ? "" : model.getTitle();
    }

    private CommentListModel modelAt(int position) {
        List<CommentListModel> models = state.getCommentModels();
        // Null when the state has no content or fewer models than pages; for example, with 3 pages
        // and 2 models, page 2 gets an empty title.
        return models == null || position >= models.size() ? null : models.get(position);
    }

    public View createTabView(Context context, int position) {
        CommentTabView view = new CommentTabView(context);
        updateTabView(view, position);
        return view;
    }

    public void updateTabView(CommentTabView view, int position) {
        CommentListModel model = modelAt(position);
        view.setTitle(model == null ? "" : model.getTitle());
        // INVISIBLE rather than GONE, so the tab keeps its width whether or not the dot shows.
        view.indicator.setVisibility(model != null && model.newCommentCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
