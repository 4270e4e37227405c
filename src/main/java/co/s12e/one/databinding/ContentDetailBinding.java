/*
 * Gives the content detail screen typed references to its views, each looked up once by id in the
 * constructor: the collapsing app bar and toolbar, the content container, a tab layout with its
 * view pager, the mention suggestion area and list, a pending-request indicator, and the comment
 * input with its send button. It holds no variables and attaches no listeners, so the owning
 * screen wires up behaviour and visibility itself.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentDetail.widget.MaxHeightRecyclerView;
import co.s12e.one.v2.features.ContentDetail.widget.MentionEditText;

/**
 * The binding of res/layout/activity_content_details.xml (class name ContentDetailBinding; written
 * by hand, generated in a real build).
 */
public class ContentDetailBinding extends ViewsOnlyBinding {
    public final AppBarLayout appBarLayout;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final LinearLayout contentContainer;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    /**
     * mentionSuggestions, pendingRequestIndicator and sendButton are typed only as View, so
     * callers get only what View offers unless they cast.
     */
    public final View mentionSuggestions;
    public final MaxHeightRecyclerView mentionList;
    public final View pendingRequestIndicator;
    /**
     * The comment input is a MentionEditText and the mention list a MaxHeightRecyclerView, both
     * widgets from the ContentDetail package.
     */
    public final MentionEditText commentInput;
    public final View sendButton;

    public ContentDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        appBarLayout = root.findViewById(R.id.app_bar_layout);
        collapsingToolbar = root.findViewById(R.id.collapsing_toolbar);
        contentContainer = root.findViewById(R.id.content_container);
        toolbar = root.findViewById(R.id.toolbar);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        mentionSuggestions = root.findViewById(R.id.mention_suggestions);
        mentionList = root.findViewById(R.id.mention_list);
        pendingRequestIndicator = root.findViewById(R.id.pending_request_indicator);
        commentInput = root.findViewById(R.id.comment_input);
        sendButton = root.findViewById(R.id.send_button);
    }
}
