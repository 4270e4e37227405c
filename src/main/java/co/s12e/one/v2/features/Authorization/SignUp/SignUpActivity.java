/*
 * Hosts the sign-up flow as nine pages in a ViewPager, each a BaseSignUpFragment that uses this
 * activity as its StepListener. Pages move the flow through onStepChanged, which sends the pager
 * to the given index or, for -1, leaves for AppLaunchActivity. They step back one page through
 * onBackRequested. Data entered on the pages lives in the AuthSession singleton, which this
 * activity may prefill from a Facebook Graph profile and clears in onDestroy; the progress bar is
 * updated after every page change.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;

import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.databinding.SignUpActivityBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.widgets.floatBackground.FloatBackgroundLayer;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sign-up flow, one page per step.
 */

public class SignUpActivity extends BaseActivity implements BaseSignUpFragment.StepListener {
    private SignUpActivityBinding binding;
    private SignUpAdapter pagerAdapter;

    /**
     * Both factories record the sign-up start time in AppSettings as a side effect; this one also
     * passes the page index the pager opens on.
     */
    public static Intent createIntentForPage(Context context, int page) {
        AppSettings.getInstance().setSignUpTime(System.currentTimeMillis());
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("launch_page", page);
        return intent;
    }

    public static Intent createIntent(Context context) {
        AppSettings.getInstance().setSignUpTime(System.currentTimeMillis());
        return new Intent(context, SignUpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.sign_up_activity);
        pagerAdapter = new SignUpAdapter(getSupportFragmentManager(), this);

        binding.viewPager.setAdapter(pagerAdapter);
        // A limit of 10 with nine pages keeps every page alive, so pages already left keep their
        // fields and listeners.
        binding.viewPager.setOffscreenPageLimit(10);

        // Set once for the first page, then again after a launch page is applied.
        updateProgress();

        binding.background.addLayer(new FloatBackgroundLayer(this, 0.9f, 0.4f, R.drawable.gr_ptn_09));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.8f, 0.5f, R.drawable.gr_ptn_03));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.5f, 0.3f, R.drawable.gr_ptn_04));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.1f, 0.6f, R.drawable.gr_ptn_05));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.1f, 0.8f, R.drawable.gr_ptn_06));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.6f, 0.5f, R.drawable.gr_ptn_07));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.3f, 0.7f, R.drawable.gr_ptn_10));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.4f, 0.8f, R.drawable.gr_ptn_02));
        binding.background.addLayer(new FloatBackgroundLayer(this, 0.1f, 0.9f, R.drawable.gr_ptn_08));

        // The launch page lets a caller start mid-flow; for example, page 2 opens SetUserNamePage.
        if (getIntent().hasExtra("launch_page")) {
            int page = getIntent().getIntExtra("launch_page", 0);
            binding.viewPager.setCurrentItem(page);
            updateProgress();
        }

        // When AuthSession reports a login, the Graph request prefills profile fields that later
        // pages read in onShown.
        if (AuthSession.getInstance().isLoggedIn()) {
            loginWithFacebook();
        }

    }

    private void loginWithFacebook() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means no profile data came back, and the session is left
                        // unchanged.
                        if (object != null) {
                            fillFromFacebook("facebook", object.optString("id"), object);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // These are the fields fillFromFacebook reads back from the returned object.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared session, so the next sign-up starts empty.
        AuthSession.clear();
    }

    @Override
    public void onBackPressed() {
        int index = binding.viewPager.getCurrentItem();
        BaseSignUpFragment signUpFragment = pagerAdapter.getFragment(index);
        if (signUpFragment != null) {
            // The current page gets the back press first. The activity closes only when that page
            // returns false on the first page; a false return on a later page, or no page at that
            // index, makes the press do nothing here.
            if (!signUpFragment.onBackPressed()) {
                if (index == 0) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackRequested() {
        int index = binding.viewPager.getCurrentItem();
        // Does nothing on the first page.
        if (index > 0) {
            --index;
            binding.viewPager.setCurrentItem(index);
            updateProgress();
        }
    }

    @Override
    public void onStepChanged(int step) {
        switch (step) {
            // -1 signals the end of the flow; any other value is used as a pager index.
            case -1:
                navigateToAppLaunch();
                break;

            default:
                binding.viewPager.setCurrentItem(step);
                updateProgress();
                break;
        }
    }

    private void navigateToAppLaunch() {
        dismissProgressDialog();

        // Clears the first-launch flag before opening the app, and RESULT_OK tells any caller that
        // sign-up finished.
        AppSettings.getInstance().setFirstLaunch(false);

        Intent intent = new Intent(this, AppLaunchActivity.class);
        startActivity(intent);

        setResult(RESULT_OK);
        finish();
    }

    private void updateProgress() {
        // Integer percentage of pages reached: with nine pages, page 0 gives 1*100/9 = 11 and page
        // 8 gives 900/9 = 100.
        int pro = (binding.viewPager.getCurrentItem() + 1) * 100 / pagerAdapter.getCount();
        binding.progressBar.setProgress(pro);
    }


    private void fillFromFacebook(String method, String id, JSONObject object) {
        AuthSession.getInstance().name = object.optString("name");
        if (TextUtils.equals(method, "facebook")) {
            // With the facebook method, the avatar is the Graph picture URL for the ID; other
            // methods read an avatar field from the object.
            AuthSession.getInstance().avatarUrl = "http://graph.facebook.com/" + id + "/picture?width=999";
        } else {
            AuthSession.getInstance().avatarUrl = object.optString("avatar");
        }

        final String gender = object.optString("gender");

        // Only male or female are copied; any other value leaves the session's gender as it was.
        if (TextUtils.equals(gender, "male")) {
            AuthSession.getInstance().gender = "male";
        } else if (TextUtils.equals(gender, "female")) {
            AuthSession.getInstance().gender = "female";
        }

        final String birthday = object.optString("birthday");
        if (!TextUtils.isEmpty(birthday)) {
            // Converts the Graph birthday from MM/dd/yyyy to yyyy-MM-dd, so 07/04/1990 becomes
            // 1990-07-04. Text that fails to parse leaves the session's birthday unchanged.
            SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sourceFormat.parse(birthday);
            } catch (ParseException e) {

            }
            if (date != null) {
                AuthSession.getInstance().birthday = destFormat.format(date);
            }
        }

        final String facebookId = object.optString("id");
        if (!TextUtils.isEmpty(facebookId)) {
            AuthSession.getInstance().facebookId = facebookId;
        }

        // These flags read the session after filling, so a value set earlier also counts as
        // auto-filled.
        final boolean nameAutoFill = !TextUtils.isEmpty(AuthSession.getInstance().name);
        final boolean avatarAutoFill = !TextUtils.isEmpty(AuthSession.getInstance().avatarUrl);
        final boolean birthdayAutoFill = !TextUtils.isEmpty(AuthSession.getInstance().birthday);
        final boolean genderAutoFill = !TextUtils.isEmpty(AuthSession.getInstance().gender);

        HashMap<String, String> info = new HashMap<>();
        info.put("name_auto_fill", nameAutoFill ? "1" : "0");
        info.put("avatar_auto_fill", avatarAutoFill ? "1" : "0");
        info.put("birthday_auto_fill", birthdayAutoFill ? "1" : "0");
        info.put("gender_auto_fill", genderAutoFill ? "1" : "0");

        Analytics.getInstance().track("sign_up.profile.facebook.success", info, false);
    }

    public class SignUpAdapter extends FragmentPagerAdapter {
        /**
         * Pages are created once, with this activity as listener, and kept by index; getItem
         * returns these same instances rather than new ones.
         */
        final SparseArray<BaseSignUpFragment> fragments;

        public SignUpAdapter(FragmentManager fm, BaseSignUpFragment.StepListener args) {
            super(fm);
            fragments = new SparseArray<>();
            fragments.put(0, new SetPhonePage(args));
            fragments.put(1, new VerifyPhoneTokenPage(args));
            fragments.put(2, new SetUserNamePage(args));
            fragments.put(3, new SetPasswordPage(args));
            fragments.put(4, new SetProfilePage(args));
            fragments.put(5, new SetBirthdayPage(args));
            fragments.put(6, new SetGenderPage(args));
            fragments.put(7, new SetEmailPage(args));
            fragments.put(8, new RecommendPage(args));
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public BaseSignUpFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Nine pages, the count that updateProgress divides by.
            return fragments.size();
        }
    }
}
