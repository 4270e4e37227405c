/*
 * Hosts a profile screen. The factory methods build intents carrying either a user id or a full
 * User. onCreate resolves the intent to a User and shows MyProfileFragment when isAppUser is true,
 * otherwise ProfileFragment, passing the user as the "user_entry" argument. While started, the
 * activity listens on its EventBus to switch to MyProfileEditFragment and to show or hide a
 * progress dialog around profile loading.
 */
package co.s12e.one.v2.features.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.utils.FragmentNavigator;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.events.ProfileIdEvent;
import co.s12e.one.v2.events.ProfileLoadFinishedEvent;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;

public class ProfileInfoActivity extends BaseActivity {

    de.greenrobot.event.EventBus eventBus;

    PageTracker profileView;

    protected FragmentNavigator fragmentSwitcher;
    private User user;

    public static IntentUtils.ParcelableIntent createParcelableIntent(String userId) {
        // Built on the application instance, so callers need no Context.
        IntentUtils.ParcelableIntent intent = new IntentUtils.ParcelableIntent(App.getInstance(), ProfileInfoActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    public static Intent createOpenCommentsIntent(Context context, String userId) {
        Intent intent = new Intent(context, ProfileInfoActivity.class);
        intent.putExtra("from_openComments", true);
        intent.putExtra("user_id", userId);
        return intent;
    }

    public static Intent createUserIdIntent(Context context, String userId) {
        Intent intent = new Intent(context, ProfileInfoActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    public static Intent createUserEntryIntent(Context context, User user) {
        Intent intent = new Intent(context, ProfileInfoActivity.class);
        intent.putExtra("user_entry", user);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        getComponent().inject(this);

        fragmentSwitcher = new FragmentNavigator(this);

        Bundle arg = new Bundle();
        user = resolveUser();
        arg.putParcelable("user_entry", user);
        // MyProfileFragment ignores this argument and reads the current user itself;
        // ProfileFragment requires it.
        fragmentSwitcher.show(user.isAppUser() ? MyProfileFragment.class : ProfileFragment.class, arg, R.id.fragment_container);
        initFragments();
    }

    private User resolveUser() {
        User user;
        // A full User in the intent takes precedence over an id, which is looked up in
        // FriendRequestRepository. An intent with neither, or an id whose lookup returns null,
        // throws IllegalArgumentException, so no profile is shown without a user.
        if (getIntent().getExtras().containsKey("user_entry")) {
            user = getIntent().getExtras().getParcelable("user_entry");
        } else {
            if (getIntent().getExtras().containsKey("user_id")) {
                String userId = getIntent().getExtras().getString("user_id");
                user = FriendRequestRepository.getInstance().getUser(userId);
            } else {
                throw new IllegalArgumentException("This page need user id or entry");
            }
        }

        if (user == null) {
            throw new IllegalArgumentException("This page need user entry");
        }
        return user;
    }

    private void initFragments() {
        showHomeUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button behaves like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onEvent(EditProfileEvent event) {
        // No arguments are passed; the edit fragment reads the current user on its own.
        fragmentSwitcher.switchFragment(MyProfileEditFragment.class, null, R.id.fragment_container);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering between onStart and onStop limits these handlers to the time the activity is
        // started.
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    public void onEvent(ProfileLoadFinishedEvent event) {
        dismissProgressDialog();
    }

    public void onEvent(ProfileIdEvent event) {
        // The dialog stays until a ProfileLoadFinishedEvent arrives while the activity is started.
        showProgressDialog(event.getMessage());
    }
}
