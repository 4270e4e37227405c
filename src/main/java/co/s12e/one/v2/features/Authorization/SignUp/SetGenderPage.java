/*
 * Gender step of sign-up, with no text input. Touching a container shows its pick mark on press
 * and calls submit on release. submit reads which mark is visible, stores that gender in
 * AuthSession and finishes 400 ms later, reporting step 7. onShown restores the mark from
 * AuthSession.gender.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;

public class SetGenderPage extends BaseSignUpFragment {
    private View maleView;
    private View femaleView;

    public SetGenderPage() { super(); }

    public SetGenderPage(StepListener listener) {
        super(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View male_container = contentView.findViewById(R.id.gender_m_container);
        View female_container = contentView.findViewById(R.id.gender_f_container);
        maleView = contentView.findViewById(R.id.gender_m_pick);
        femaleView = contentView.findViewById(R.id.gender_f_pick);
        // Each listener holds the literal later stored in AuthSession; showGender and submit
        // compare against the same strings.
        male_container.setOnTouchListener(new GenderTouchListener("male"));
        female_container.setOnTouchListener(new GenderTouchListener("female"));
    }

    /**
     * Any other value, null included, hides both marks, and submit then stores nothing.
     */
    public void showGender(String gender) {
        if("male".equals(gender)) {
            maleView.setVisibility(View.VISIBLE);
            femaleView.setVisibility(View.GONE);
        } else if ("female".equals(gender)) {
            maleView.setVisibility(View.GONE);
            femaleView.setVisibility(View.VISIBLE);
        } else {
            maleView.setVisibility(View.GONE);
            femaleView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getStep() {
        return 7;
    }

    @Override
    public boolean isInputValid() {
        // Never valid; the page advances through the touch listener's submit call.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_gender_page;
    }

    @Override
    public void onShown() {
        showGender(AuthSession.getInstance().gender);
        Analytics.getInstance().track("sign_up.set_gender", null, false);
    }

    @Override
    public void submit() {
        // The visible mark is the page's selection state. With neither mark shown, only the
        // analytics event fires and the page stays.
        if(maleView.getVisibility() == View.VISIBLE) {
            AuthSession.getInstance().gender = "male";
            finishDelayed();
        } else if(femaleView.getVisibility() == View.VISIBLE){
            AuthSession.getInstance().gender = "female";
            finishDelayed();
        }
        Analytics.getInstance().track("sign_up.set_gender.next", null, true);
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        Analytics.getInstance().track("sign_up.set_gender.back", null, true);
    }

    public void finishDelayed() {
        // The delay leaves the picked mark on screen for 400 ms before finishSubmit runs on the UI
        // thread.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSubmit();
            }
        }, 400);
    }

    public class GenderTouchListener implements View.OnTouchListener {

        String gender;

        public GenderTouchListener(String gender) {
            this.gender = gender;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for ACTION_DOWN keeps the rest of the gesture on this view, so
            // ACTION_UP arrives even if the finger leaves the container; ACTION_CANCEL submits
            // nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showGender(gender);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                submit();
            }
            return true;
        }
    }
}
