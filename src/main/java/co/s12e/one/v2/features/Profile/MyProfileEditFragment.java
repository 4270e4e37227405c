/*
 * Shows the edit form for the current user. Its behaviour lives in a ProfileEditPresenter that is
 * bound to the layout through data binding. onCreate builds and injects the presenter before
 * onCreateView binds it, and activity results are passed on to the presenter.
 */
package co.s12e.one.v2.features.Profile;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.ProfileEditBinding;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

public class MyProfileEditFragment extends BaseFragment {

    ProfileEditBinding binding;
    private User user;

    private ProfileEditPresenter editPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = LocationProvider.getInstance().getCurrentUser();
        // The host must be a BaseActivity. The presenter also receives this fragment.
        editPresenter = new ProfileEditPresenter((BaseActivity) getActivity(), user, this);
        getComponent().inject(editPresenter);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_edit, container, false);
        binding.setPresenter(editPresenter);
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding after the default handling lets the presenter act on results of activities
        // started through this fragment.
        editPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
