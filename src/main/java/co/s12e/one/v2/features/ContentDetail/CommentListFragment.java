/*
 * Shows one discussion's comments in a fragment and picks, from the model's state, whether the
 * list, a hint, the settings button or a friend-request card is visible. newInstance hands over
 * the model and action listener, onCreateView binds the views and adapter, and onResume redraws
 * and then registers an observer whose callbacks post a redraw to the list. onStart and onStop
 * bind the event bus so friend-request results reach the request button. A local muted flag,
 * seeded from the discussion, drives the mute hint and settings sheet and is sent to the server
 * whenever it is flipped.
 */
package co.s12e.one.v2.features.ContentDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.events.FriendRequestResultEvent;
import co.s12e.one.provider.CommentProvider;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.ContentDetail.requests.LeaveGroupRequest;
import co.s12e.one.v2.features.ContentDetail.requests.MuteCommentsRequest;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

public class CommentListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Created on first use and reused each time the sheet opens; only its content view is
     * replaced.
     */
    protected BottomSheetDialog bottomSheetDialog;
    private View openCommentsHint;
    private View muteHint;
    private View toAllCommentsHint;
    private View openCommentSetting;
    private View rootView;
    private View friendRequestContainer;
    /**
     * Both this and model are assigned only in newInstance; nothing else in this class sets them.
     */
    private CommentActionListener actions;
    private CommentListModel model;
    private CommentAdapter adapter;
    @Inject
    EventBus eventBus;
    /**
     * Local copy of the discussion's mute flag; updateViewState and the settings sheet read this
     * value rather than the model.
     */
    private boolean muted;
    /**
     * Model notifications are posted through recyclerView so the redraw runs on the UI thread's
     * queue, whatever thread called update.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateViewState();
                    updateComments();
                }
            });
        }
    };

    /**
     * Fields are set directly on the new instance instead of through a Bundle of arguments.
     */
    public static CommentListFragment newInstance(CommentListModel model, CommentActionListener actions) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.actions = actions;
        fragment.model = model;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills eventBus, which onStart needs before it can register.
        getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comment_list, container, false);

        muteHint = rootView.findViewById(R.id.hint_for_mute);
        toAllCommentsHint = rootView.findViewById(R.id.hint_for_to_all_comments);
        openCommentsHint = rootView.findViewById(R.id.hint_for_open_comments);
        friendRequestContainer = rootView.findViewById(R.id.friend_request_container);
        openCommentSetting = rootView.findViewById(R.id.open_comment_setting);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.comment_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));

        // No item animator, so each notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        // The adapter outlives view recreation; only its model is rebound and it is reattached to
        // the new RecyclerView.
        if (adapter == null) {
            adapter = new CommentAdapter(actions);
        }
        adapter.setModel(model);
        recyclerView.setAdapter(adapter);

        // Reseeded from the discussion every time the view is created, so any earlier local toggle
        // is replaced by the discussion's stored value.
        muted = model.getDiscussion().openCommentsMute;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraw once with current data, then register so later model changes arrive through the
        // observer.
        updateViewState();
        updateComments();
        // Paired with stopObserving in onPause, so updates are only taken while the fragment is
        // resumed.
        model.registerObserver(observer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While registered, the bus delivers FriendRequestResultEvent to onEventMainThread.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        model.stopObserving();
    }

    /**
     * Flips only the local flag; the new value goes to the server in a queued MuteCommentsRequest,
     * and the redraw shows or hides the mute hint to match.
     */
    public void toggleMute() {
        muted = !muted;
        Logger.getInstance().info("CommentTabModel", "onCheckedChangedMute %s", muted);
        App.getInstance().getRequestQueue().enqueue(new MuteCommentsRequest(model.getDiscussion().id, muted));
        updateViewState();
        if (muted) {
            Analytics.getInstance().track("comments.discussion.mute", null, true);
        } else {
            Analytics.getInstance().track("comments.discussion.unmute", null, true);
        }
    }

    /**
     * Rebinds every row; when the model reports new comments, for example newCommentCount of 3,
     * the list also scrolls to its last item.
     */
    public void updateComments() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (model.newCommentCount > 0) {
                scrollToLastItem();
            }
        }
    }

    /**
     * Hides everything, then shows views for the first branch that matches: open comments, no
     * permission to view, not yet a friend, or the plain list.
     */
    public void updateViewState() {
        if (model == null) {
            return;
        }
        hideAllViews();
        if (model.openComments) {
            // With open comments and none posted, the hint replaces the list; the settings button
            // shows in both cases.
            if (!model.hasComments()) {
                openCommentsHint.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            openCommentSetting.setVisibility(View.VISIBLE);
            if (muted) {
                muteHint.setVisibility(View.VISIBLE);
            } else {
                muteHint.setVisibility(View.GONE);
            }
            // Reattached on every redraw, replacing the previous listener.
            openCommentSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsSheet();
                }
            });
        } else if (!model.canViewComments()) {
            toAllCommentsHint.setVisibility(View.VISIBLE);
        } else if (!FriendRequestRepository.getInstance().isFriend(model.contact.id)) {
            // Comments stay hidden until the viewer is friends with the contact
            showFriendRequest();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout is inflated anew on each call, so the mute label and icon reflect the current
     * muted value.
     */
    protected void showSettingsSheet() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
        }
        View sheetLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_open_group_comment_setting_bottom_sheet, null);
        // The exit option is hidden when the current user wrote the post.
        if (model.post.author.id.equals(App.getInstance().getUserId())) {
            sheetLayout.findViewById(R.id.exit_group).setVisibility(View.GONE);
        }
        TextView mMuteText = (TextView) sheetLayout.findViewById(R.id.mute_text);
        // The label offers the opposite action: when muted it shows the unmute text, otherwise the
        // mute text.
        mMuteText.setText(muted ? getString(R.string.open_group_comments_setting_unmute) : getString(R.string.open_group_comments_setting_mute));
        ((ImageView) sheetLayout.findViewById(R.id.mute_icon)).setImageResource(muted ? R.drawable.ico_gc_settings_unmute : R.drawable.ico_gc_settings_mute);

        sheetLayout.findViewById(R.id.mute_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
                // toggleMute runs before the sheet closes, so the state is already flipped and
                // queued.
                bottomSheetDialog.cancel();
            }
        });

        sheetLayout.findViewById(R.id.exit_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
                bottomSheetDialog.cancel();
            }
        });

        sheetLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
            }
        });

        bottomSheetDialog.setContentView(sheetLayout);
        bottomSheetDialog.show();
    }

    /**
     * Fills the friend-request card from model.contact; the button starts disabled when the
     * repository says a request was already sent.
     */
    private void showFriendRequest() {
        friendRequestContainer.setVisibility(View.VISIBLE);
        final Contact contact = model.contact;

        final SESimpleDraweeView imageView = (SESimpleDraweeView) rootView.findViewById(R.id.request_avatar);
        ImageLoader.loadAvatar(imageView, contact.getAvatar(), contact.getName());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(CommentListFragment.this.getActivity(), contact);
            }
        });

        TextView request_info = (TextView) rootView.findViewById(R.id.request_info);
        String gender = model.contact.appContact.user.gender.stringValue();
        // Only a gender matching Male's string value gets the male icon; any other value gets the
        // female icon.
        Drawable drawable = getResources().getDrawable(gender.equals(User.Gender.Male.stringValue()) ? R.drawable.ico_gender_m : R.drawable.ico_gender_f);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        request_info.setCompoundDrawables(null, null, drawable, null);
        request_info.setText(contact.getName());

        TextView textView = (TextView) rootView.findViewById(R.id.request_hint);
        textView.setText(getResources().getString(R.string.comment_friend_request_hint, contact.getName()));

        final Button button = (Button) rootView.findViewById(R.id.request_button);
        final boolean isSend = FriendRequestRepository.getInstance().isRequestSent(contact.id);
        button.setEnabled(!isSend);
        button.setText(isSend ? R.string.p09_request_sent : R.string.p09_request_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is switched to the sent state before the server answers;
                // onEventMainThread later sets the final text and enabled state.
                button.setText(R.string.p09_request_sent);
                button.setEnabled(false);
                App.getInstance().getRequestQueue().enqueue(new SendFriendRequest(contact.id, null, null));

                Analytics.getInstance().track("comments.friend_request", null, true);
            }
        });
    }

    /**
     * Delivered by EventBus on the main thread; the button is looked up again from rootView each
     * time, and any other result re-enables it so the request can be retried.
     */
    public void onEventMainThread(FriendRequestResultEvent event) {
        Button button = (Button) rootView.findViewById(R.id.request_button);
        // A result of 10 means the friend request was sent
        if (event.getName() == 10) {
            showShortToast(R.string.p09_successfully_sent);
            button.setText(R.string.p09_request_sent);
            button.setEnabled(false);
        } else {
            showShortToast(R.string.t_send_failed);
            button.setText(R.string.p09_request_button);
            button.setEnabled(true);
        }
    }

    /**
     * Leave removes the group through CommentProvider and then queues the server request; stay
     * only closes the dialog. Both choices are tracked.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_open_comment_exit, false)
                .positiveText(R.string.open_group_comments_exit_dialog_leave)
                .negativeText(R.string.open_group_comments_exit_dialog_stay)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The local provider update comes before the queued network call for the
                        // same discussion id.
                        CommentProvider.leaveGroup(model.getDiscussion().id);
                        App.getInstance().getRequestQueue().enqueue(new LeaveGroupRequest(model.getDiscussion().id));
                        dialog.dismiss();
                        Analytics.getInstance().track("comments.discussion.exit.leave", null, true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        Analytics.getInstance().track("comments.discussion.exit.stay", null, true);
                    }
                }).show();
    }

    /**
     * Starts the profile screen with the intent built for open comments, then records the tap.
     */
    private void openProfile(Context context, Contact contact) {
        context.startActivity(ProfileInfoActivity.createOpenCommentsIntent(context, contact.id));
        Analytics.getInstance().track("comments.discussion.avatar", null, true);
    }

    /**
     * Resets every view updateViewState can show to GONE; it relies on onCreateView having bound
     * them.
     */
    public void hideAllViews() {
        openCommentSetting.setVisibility(View.GONE);
        friendRequestContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        openCommentsHint.setVisibility(View.GONE);
        toAllCommentsHint.setVisibility(View.GONE);
        muteHint.setVisibility(View.GONE);
    }

    /**
     * The null check skips calls made before onCreateView has bound the list.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * The item count is read when the posted runnable runs, after any pending notify; with 12
     * items it scrolls to position 11, and an empty list is left alone.
     */
    public void scrollToLastItem() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int commentCount = recyclerView.getAdapter().getItemCount();
                    if (commentCount > 0) {
                        recyclerView.smoothScrollToPosition(commentCount - 1);
                    }
                }
            });
        }
    }
}
