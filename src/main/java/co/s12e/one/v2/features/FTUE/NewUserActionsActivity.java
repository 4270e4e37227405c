/*
 * Onboarding screen that lists a new user's pending friend-request invitations and reports each
 * step to analytics. createIntent stores only per-type counts and the launch source; onCreate
 * injects dependencies, builds a presenter whose continue callback ends onboarding, tracks the
 * screen, and loads the invitations from FriendRequestStore on an io thread into both the
 * presenter and the list adapter. Sent and rejected friend-request events reload the list while
 * the activity is started. Ending onboarding, through the skip button or the presenter, tracks
 * duration and counts, then starts AppLaunchActivity.
 */
package co.s12e.one.v2.features.FTUE;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.InvitationItemBinding;
import co.s12e.one.databinding.NewUserActionsBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.events.FriendRequestRejectedEvent;
import co.s12e.one.v2.events.FriendRequestSentEvent;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.features.AddContacts.InvitationCard;
import co.s12e.one.v2.features.AddContacts.InvitationViewHolder;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.view.activity.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewUserActionsActivity extends BaseActivity implements InvitationCard.InvitationActionListener {

  /**
   * Only the counts go into the intent, never the list itself, and the list must not be null.
   * Types other than 3 and 4 are counted in neither: for types [3, 4, 4, 7] the result is spam 1
   * and content 2.
   */
  public static Intent createIntent(Context context, LaunchSource launchSource, List<FriendRequest> invitations) {
    int contentInvitations = 0;
    int spamInvitations = 0;
    // type 3: spam invitation, type 4: content invitation
    for (FriendRequest request : invitations) {
      if (request.type == 3) {
        spamInvitations++;
      } else if (request.type == 4) {
        contentInvitations++;
      }
    }

    Intent intent = new Intent(context, NewUserActionsActivity.class);

    // The enum is stored as a Serializable and read back with getSerializable in onCreate.
    intent.putExtra("launchSource", launchSource);
    intent.putExtra("contentInvitations", contentInvitations);
    intent.putExtra("spamInvitations", spamInvitations);

    return intent;
  }

  private NewUserActionsBinding binding;
  private NewUserActionsPresenter presenter;
  private LaunchSource launchSource;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getComponent().inject(this);

    // getExtras() must be non-null here; if the extra is absent, launchSource is null and every
    // from_sign_up flag reports "0".
    launchSource = (LaunchSource) getIntent().getExtras().getSerializable("launchSource");

    binding = DataBindingUtil.setContentView(this, R.layout.new_user_actions_activity);
    // The presenter's continue callback takes the automatic path of finishOnboarding.
    presenter = new NewUserActionsPresenter(new NewUserActionsPresenter.ContinueListener() {
      @Override public void onContinue() {
        finishOnboarding(true);
      }
    });

    // The presenter is injected right after construction, before loadInvitations can hand it data.
    getComponent().inject(presenter);

    trackScreenShown();
    setupToolbar();
    setupInvitationList(binding.invitationList);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Registration lasts from onStart to onStop, so reload events that arrive while the screen is
    // stopped are not received.
    eventBus.register(this);
  }

  @Override
  public void onStop()
  {
    eventBus.unregister(this);
    super.onStop();
  }

  @Override protected void onActionButtonClick() {
    // The skip button takes the manual path, which also reports how many invitations were left.
    finishOnboarding(false);
  }

  private void trackScreenShown() {
    HashMap<String, String> params = new HashMap<>();
    // These counts come from the launching intent, not from the list loaded later.
    params.put("content_invitations", getIntent().getExtras().getInt("contentInvitations") + "");
    params.put("spam_invitations", getIntent().getExtras().getInt("spamInvitations") + "");
    params.put("from_sign_up", launchSource == LaunchSource.SignUp ? "1" : "0");

    Analytics.getInstance().track("new_user_actions", params, true);
  }

  private void setupInvitationList(RecyclerView recyclerView) {
    // The adapter must be set before loading, because onNext casts the list's adapter to
    // InvitationAdapter.
    recyclerView.setAdapter(new InvitationAdapter(getComponent(), this));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    loadInvitations();
  }

  private void setupToolbar() {
    setTitle(R.string.p24_title);
    addActionBarButton(R.string.p24_skip_button);
    hideHomeUp();
  }

  private void loadInvitations() {
    // subscribeOn runs the store on an io thread and observeOn delivers onNext on the main thread,
    // where views may be touched. Errors and completion are ignored, so a failed load leaves the
    // list as it was, and every call starts a fresh subscription.
    FriendRequestStore.invitations()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber<List<FriendRequest>>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {

              }

              @Override public void onNext(List<FriendRequest> invitations) {
                presenter.setInvitations(invitations);

                InvitationAdapter adapter = (InvitationAdapter) NewUserActionsActivity.this.binding.invitationList.getAdapter();
                // The adapter keeps the list it is given rather than a copy, and
                // notifyDataSetChanged redraws all rows.
                adapter.setInvitations(invitations);
                adapter.notifyDataSetChanged();
              }
            });
  }

  private void finishOnboarding(boolean auto) {
    // Integer division gives whole seconds, so 4999 ms since createdAt reports 4.
    long duration = (System.currentTimeMillis() - createdAt) / 1000;

    HashMap<String, String> params = new HashMap<>();
    params.put("from_sign_up", launchSource == LaunchSource.SignUp ? "1" : "0");
    params.put("new_user_actions_duration", duration + "");

    if (auto) {
      prefs.track("new_user_actions.continue.auto", params, false);
    } else {
      int contentInvitationsLeft = 0;
      int spamInvitationsLeft = 0;

      // Leftover counts come from the adapter's last loaded list, which the sent and rejected
      // events keep refreshing.
      for (FriendRequest request : ((InvitationAdapter) binding.invitationList.getAdapter()).getInvitations()) {
        if (request.type == 3) {
          spamInvitationsLeft++;
        } else if (request.type == 4) {
          contentInvitationsLeft++;
        }
      }

      params.put("spam_invitations_left", spamInvitationsLeft + "");
      params.put("content_invitations_left", contentInvitationsLeft + "");

      prefs.track("new_user_actions.continue.manual", params, true);
    }

    // Finishing after starting AppLaunchActivity means back from there does not return to this
    // screen.
    startActivity(new Intent(this, AppLaunchActivity.class));
    finish();
  }

  @Override public void onInvitationAccept(FriendRequest request) {
    HashMap<String, String> params = new HashMap<>();
    params.put("from_sign_up", launchSource == LaunchSource.SignUp ? "1" : "0");
    // Any type other than 3 is reported as "content".
    params.put("invitation_type", request.type == 3 ? "spam" : "content");

    prefs.track("new_user_actions.invitation.accept", params, true);
  }

  @Override public void onInvitationDecline(FriendRequest request) {
    HashMap<String, String> params = new HashMap<>();
    params.put("from_sign_up", launchSource == LaunchSource.SignUp ? "1" : "0");
    params.put("invitation_type", request.type == 3 ? "spam" : "content");

    prefs.track("new_user_actions.invitation.decline", params, true);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();

    // Tracking happens after super.onBackPressed, with no parameters.
    prefs.track("new_user_actions.back", null, true);
  }

  public void onEvent(FriendRequestSentEvent event) {
    loadInvitations();
  }

  public void onEvent(FriendRequestRejectedEvent event) {
    loadInvitations();
  }

  /**
   * SignUp is the only value that makes from_sign_up "1".
   */
  public enum LaunchSource {
    SignUp, SignIn
  }

  /**
   * Shows one InvitationCard per request and injects each new card through the activity component.
   */
  private static class InvitationAdapter extends RecyclerView.Adapter<InvitationViewHolder> {
    private List<FriendRequest> invitations;
    private ActivityComponent itemRegistry;
    private InvitationCard.InvitationActionListener listener;

    public InvitationAdapter(ActivityComponent registry, InvitationCard.InvitationActionListener listener) {
      this.itemRegistry = registry;
      this.listener = listener;
      this.invitations = new ArrayList<>();
    }

    public List<FriendRequest> getInvitations() {
      return invitations;
    }

    public void setInvitations(List<FriendRequest> invitations) {
      this.invitations = invitations;
    }

    @Override public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      InvitationItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
              R.layout.invitation_item, parent, false);

      return new InvitationViewHolder(binding);
    }

    @Override public void onBindViewHolder(InvitationViewHolder holder, int position) {
      FriendRequest request = invitations.get(position);

      // A card is created and injected once per holder; a recycled holder keeps its card and only
      // receives the new request.
      if (holder.binding.getCard() == null) {
        InvitationCard card = new InvitationCard(request, listener);
        itemRegistry.inject(card);
        holder.binding.setCard(card);
      } else {
        holder.binding.getCard().setRequest(request);
      }
    }

    @Override public int getItemCount() {
      // The list starts empty, so no rows appear until the first load delivers data.
      return invitations.size();
    }
  }
}
