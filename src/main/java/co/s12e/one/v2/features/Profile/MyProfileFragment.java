/*
 * Shows the signed-in user's own profile through a ProfilePresenter bound to the layout, with a
 * settings entry in the options menu. onCreate reads the current user from LocationProvider,
 * injects this fragment and then the presenter, and sets the toolbar title. onResume reloads the
 * presenter and the title when the current user has changed. It also marks MY_PROFILE as the
 * current screen until onPause clears it.
 */
package co.s12e.one.v2.features.Profile;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.databinding.ProfileMeBinding;
import co.s12e.one.common.ScreenName;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Setting.SettingActivity;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

public class MyProfileFragment extends BaseFragment {

    private ProfileMeBinding binding;
    private User user;
    private ProfilePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = LocationProvider.getInstance().getCurrentUser();

        getComponent().inject(this);

        // The third argument is the flag that ProfileFragment fills from isFriend; here it is
        // always false.
        presenter = new ProfilePresenter((BaseActivity) getActivity(), user, false);
        getComponent().inject(presenter);

        // The toolbar title uses the user read at creation; a reload on resume shows it anew.
        showUserName();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_me, container, false);
        binding.setPresenter(presenter);
        // The button label is a string resource parsed as HTML, so markup in it is rendered.
        binding.placeholderButton.setText(Html.fromHtml(getString(R.string.page_mfs_placeholder_button)));
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        User newUser = LocationProvider.getInstance().getCurrentUser();

        // The check uses User.equals and needs user to be non-null. On a change, the replacement
        // user is read from App rather than LocationProvider.
        if (!user.equals(newUser)) {
            user = App.getInstance().getCurrentUser();
            presenter.reload();
            showUserName();
        }

        App.getInstance().setCurrentScreen(ScreenName.MY_PROFILE);
        // A my_profile event is tracked on every resume, with no parameters.
        Analytics.getInstance().track("my_profile", null, true);
    }

    @Override
    public void onPause() {
        // The current screen is reset on every pause, so MY_PROFILE stays set only between
        // onResume and onPause.
        App.getInstance().setCurrentScreen(null);
        super.onPause();
    }

    private void showUserName() {
        setTitle2(user.name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_setting:
                startActivity(SettingActivity.newIntent(getActivity()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
