/*
 * Renders the header of a feed item: author avatar, name, header text and an overflow arrow. bind
 * fills these from a FeedItem and hides the arrow while the content is sending, processing or
 * failed, and for read-only or expired items. The avatar and arrow listeners are static and shared
 * by all headers, and they find the item with FeedItem.fromView on the views that bind passed to
 * item.bindPosition. The avatar opens the author's profile. The arrow opens a menu whose rows
 * depend on whether the post is the app user's and how many recipients it has, and the chosen row
 * deletes, hides or reports the content with Analytics tracking.
 */
package co.s12e.one.v2.feed.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.provider.CommentProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.network.HideContentRequest;
import co.s12e.one.v2.view.adapter.ItemAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import java.util.HashMap;

public class FeedItemHeaderView extends LinearLayout {

    private SESimpleDraweeView avatarView;
    private TextView usernameText;
    private TextView contentText;
    private ImageButton arrowButton;

    /**
     * Opens the profile screen for the content's author, built by
     * ProfileInfoActivity.createUserEntryIntent.
     */
    private static final View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final FeedItem item = FeedItem.fromView(v);
            if (item == null) {
                return;
            }

            final Content content = item.getContent();
            final Intent intent = ProfileInfoActivity.createUserEntryIntent(v.getContext(), content.author);
            v.getContext().startActivity(intent);
        }
    };

    private static final View.OnClickListener arrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // These local constants only tag which menu was built, so that onSelection can map the
            // tapped row index back to an action.
            final int OPTION_DELETE_PRIVATE = 1;
            final int OPTION_DELETE_MULTI = 2;
            final int OPTION_HIDE = 3;
            final int OPTION_DELETE_SINGLE = 4;

            final FeedItem item = FeedItem.fromView(v);
            if (item == null) {
                return;
            }

            final Content content = item.getContent();

            final boolean isAppUserPost = content.author.isAppUser();
            int optionMode;
            final ItemAdapter adapter = new ItemAdapter(v.getContext());
            // Own post with receivers and more than one app contact gives MULTI, with two rows:
            // delete for one receiver, then delete all. Own post with receivers and at most one
            // contact gives SINGLE, with one row. Own post without receivers gives PRIVATE, with
            // delete all. Another user's post gives HIDE, with hide, then report.
            if (isAppUserPost) {
                if (item.hasReceivers()) {
                    // A null appContacts counts as one recipient, so it falls into SINGLE. For
                    // example, 3 contacts give MULTI, and an empty list gives 0, which is also
                    // SINGLE.
                    final long recipientCount = (content.appContacts == null ? 1 : content.appContacts.size());
                    if (recipientCount > 1) {
                        optionMode = OPTION_DELETE_MULTI;
                        adapter.add(new MaterialSimpleListItem.Builder(v.getContext()).content(R.string.t_delete_content_for_one_receiver).icon(R.drawable.ico_erase_single).backgroundColor(-1).build());
                        adapter.add(new MaterialSimpleListItem.Builder(v.getContext()).content(R.string.t_delete_content).icon(R.drawable.ico_erase_all).backgroundColor(-1).build());
                    } else {
                        optionMode = OPTION_DELETE_SINGLE;
                        adapter.add(new MaterialSimpleListItem.Builder(v.getContext()).content(R.string.t_delete_content_for_one_receiver).icon(R.drawable.ico_erase_single).backgroundColor(-1).build());
                    }
                } else {
                    optionMode = OPTION_DELETE_PRIVATE;
                    adapter.add(new MaterialSimpleListItem.Builder(v.getContext()).content(R.string.t_delete_content).icon(R.drawable.ico_erase_all).backgroundColor(-1).build());
                }
            } else {
                optionMode = OPTION_HIDE;
                adapter.add(new MaterialSimpleListItem.Builder(v.getContext()).content(R.string.t_hide_content).icon(R.drawable.ico_erase_blank).backgroundColor(-1).build());
                adapter.add(new MaterialSimpleListItem.Builder(v.getContext()).content(R.string.t_report_content).icon(R.drawable.ico_erase_blank).backgroundColor(-1).build());
            }
            // The mode is copied into a final so the anonymous list callback can read it.
            final int type = optionMode;
            new MaterialDialog.Builder(v.getContext())
                    .adapter(adapter, new MaterialDialog.ListCallback() {

                        @Override
                        public void onSelection(final MaterialDialog dialog, final View itemView, final int which, final CharSequence text) {
                            // PRIVATE and SINGLE both go to the else branch, where row 0 is the
                            // only handled row.
                            if(type != OPTION_DELETE_PRIVATE && type != OPTION_DELETE_SINGLE) {
                                if(type == OPTION_DELETE_MULTI){
                                    switch(which) {
                                        case 0: {
                                            // Row 0 of the MULTI menu deletes the content for the
                                            // current app user's id and sends no analytics event.
                                            // Row 1 deletes the content for everyone and tracks
                                            // content.delete.
                                            String userId = App.getInstance().getUserId();
                                            CommentProvider.deleteContentForUser(v, content, userId);
                                            break;
                                        }
                                        case 1: {
                                            CommentProvider.deleteContent(v, content);
                                            HashMap<String, String> trackData = new HashMap<>();
                                            trackData.put("content_type", item.getContentType());
                                            trackData.put("event_source", item.getEventSource());
                                            Analytics.getInstance().track("content.delete", trackData, true);
                                            break;
                                        }
                                        default:{
                                            break;
                                        }
                                    }
                                }else if(type == OPTION_HIDE){
                                    switch(which) {
                                        case 0: {
                                            // The hide request is queued only after the user
                                            // confirms the follow-up dialog. Cancelling it does
                                            // nothing.
                                            DialogUtils.showConfirmDialog(v.getContext(), R.string.t_hide_confirmation, new MaterialDialog.ButtonCallback() {

                                                @Override
                                                public void onPositive(final MaterialDialog dialog) {
                                                    App.getInstance().getRequestQueue().enqueue(new HideContentRequest(content.id));
                                                    HashMap<String, String> trackingValues = new HashMap<>();
                                                    trackingValues.put("content_type", item.getContentType());
                                                    trackingValues.put("event_source", item.getEventSource());
                                                    trackingValues.put("mocha_content_id", (TextUtils.isEmpty(content.mochaContentId) ? "" : content.mochaContentId));
                                                    Analytics.getInstance().track("content.hide", trackingValues, true);
                                                }
                                            });
                                            break;
                                        }
                                        case 1: {
                                            // Confirming the report sends the content.report
                                            // analytics event, with the same fields as hide.
                                            DialogUtils.showConfirmDialog(v.getContext(), R.string.t_report_confirmation, new MaterialDialog.ButtonCallback() {

                                                @Override
                                                public void onPositive(final MaterialDialog dialog) {
                                                    HashMap<String, String> trackingValues = new HashMap<>();
                                                    trackingValues.put("content_type", item.getContentType());
                                                    trackingValues.put("event_source", item.getEventSource());
                                                    trackingValues.put("mocha_content_id", (TextUtils.isEmpty(content.mochaContentId) ? "" : content.mochaContentId));
                                                    Analytics.getInstance().track("content.report", trackingValues, true);
                                                }
                                            });
                                            break;
                                        }
                                        default:{
                                            break;
                                        }
                                    }
                                }
                            }else{
                                switch (which) {
                                    case 0: {
                                        CommentProvider.deleteContent(v, content);
                                        HashMap<String, String> trackData = new HashMap<>();
                                        trackData.put("content_type", item.getContentType());
                                        trackData.put("event_source", item.getEventSource());
                                        Analytics.getInstance().track("content.delete", trackData, true);
                                        break;
                                    }
                                    default:{
                                        break;
                                    }
                                }

                            }
                            // The menu is dismissed after any row, including indexes that have no
                            // action.
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    public FeedItemHeaderView(Context context) {
        super(context);
        init();
    }

    public FeedItemHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedItemHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        final View root = LayoutInflater.from(getContext()).inflate(R.layout.feed_list_item_header, this);
        // The orientation is set in code after inflating, so the header is horizontal whatever the
        // layout file's root says.
        setOrientation(LinearLayout.HORIZONTAL);
        avatarView = (SESimpleDraweeView) root.findViewById(R.id.feed_list_item_header_user_avatar);
        usernameText = (TextView) root.findViewById(R.id.header_username);
        contentText = (TextView) root.findViewById(R.id.header_text);
        arrowButton = (ImageButton) root.findViewById(R.id.header_arrow);
        avatarView.setOnClickListener(profileClickListener);
        arrowButton.setOnClickListener(arrowClickListener);
    }

    public void bind(final int position, final FeedItem item) {
        ImageLoader.loadAvatar(avatarView, item.getAvatar().url);
        final Content content = item.getContent();
        usernameText.setText(content.author.name);
        contentText.setText(item.getHeaderText());
        // Content that is sending, processing or failed always hides the arrow. For other states
        // the arrow is hidden only when the item is read-only or expired.
        if (item.getContent().state == Content.State.SENDING || item.getContent().state == Content.State.PROCESSING || item.getContent().state == Content.State.SEND_FAILED) {
            arrowButton.setVisibility(GONE);
        } else {
            arrowButton.setVisibility(item.isReadOnly() || item.isExpired() ? View.GONE : View.VISIBLE);
        }
        // The arrow and avatar are bound to this row's position for the static listeners to use.
        item.bindPosition(arrowButton, position);
        item.bindPosition(avatarView, position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
