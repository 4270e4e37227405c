/*
 * Drives the sign-up step where the user enters the code texted to their phone. When the page is
 * shown it registers an SMS receiver, asks the shared AuthSession for an SMS code and starts a
 * 59-second countdown. While the countdown runs, the back, resend and call-me buttons are locked.
 * An incoming SMS fills the field and submits on its own. Check and request outcomes arrive
 * through the two onEventMainThread handlers, which either advance the flow or show an error.
 * releaseResources must run before leaving the page so that the receiver and the timer stop.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.CountdownTimer;
import co.s12e.one.v2.features.Authorization.SmsCodeReceiver;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import java.util.HashMap;

/**
 * 验证手机号页面
 * 初始化验证码等待倒计时
 * 初始化验证码接收器
 */
public class VerifyPhoneTokenPage extends BaseSignUpFragment {

    protected TextView countDownText;
    protected View resendButton;
    protected View callMeButton;
    private ProgressBar progressBar;
    private SmsCodeReceiver smsCodeReceiver;
    private CountdownTimer countdownTimer;
    /**
     * Set to true only by the SMS listener and never cleared here, so once an SMS has filled the
     * field, every later verification analytics event reports "1".
     */
    private boolean autoFilled = false;

    public VerifyPhoneTokenPage() {
    }

    public VerifyPhoneTokenPage(BaseSignUpFragment.StepListener args) {
        super(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resendButton = contentView.findViewById(R.id.resend_btn);
        callMeButton = contentView.findViewById(R.id.call_me_btn);

        progressBar = (ProgressBar) contentView.findViewById(R.id.action_progress);
        progressBar.setVisibility(View.GONE);

        countDownText = (TextView) contentView.findViewById(R.id.count_down_text);

        // Dimming is only the visual half of locking; the enabled state is set by startWaiting and
        // the countdown callbacks.
        callMeButton.setAlpha(0.2f);
        resendButton.setAlpha(0.2f);

        // Resend builds a fresh receiver and asks for a new SMS, then startWaiting locks the
        // buttons until the countdown restarts.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
                startWaiting();
                Analytics.getInstance().track("sign_up.verify_phone_num.resend", null, true);
            }
        });

        callMeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the code by voice call instead of SMS; the existing receiver is kept,
                // so a later SMS can still fill the field.
                AuthSession.getInstance().requestPhoneToken("call");
                startWaiting();
                Analytics.getInstance().track("sign_up.verify_phone_num.call", null, true);
            }
        });
    }

    //准备发送验证码
    public void startWaiting() {
        // Shows the spinner and locks both buttons, then after 2000 ms on the progress bar's
        // handler starts the countdown, which hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        callMeButton.setEnabled(false);
        resendButton.setAlpha(0.2f);
        callMeButton.setAlpha(0.2f);

        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 2000L);
    }

    //请求验证码
    protected void requestSmsCode() {
        //初始化验证码接收器
        if (smsCodeReceiver != null) {
            // a resend replaces the receiver of the previous code
            smsCodeReceiver.unregister();
            // Clearing the listener stops the old receiver from filling in and submitting a stale
            // code after it has been replaced.
            smsCodeReceiver.setListener(null);
        }
        smsCodeReceiver = new SmsCodeReceiver(getContext());
        smsCodeReceiver.setListener(new SmsCodeReceiver.SmsCodeListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onCodeReceived(String code) {
                // Set before submit so the analytics sent with the check result know the code was
                // not typed.
                autoFilled = true;
                editText.setText(code);
                submit();
            }
        });
        //开始接收验证码短信
        smsCodeReceiver.register();

        //请求短信验证码
        AuthSession.getInstance().requestPhoneToken("sms");
        Analytics.getInstance().track("sign_up.phone_input.send_sms", null, true);
    }

    //开始倒计时
    protected void startCountdown() {
        progressBar.setVisibility(View.GONE);

        // Only one timer may drive countDownText and the buttons; otherwise an older timer's
        // onFinish could re-enable resend in the middle of a new count.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new CountdownTimer(59L);
        countdownTimer.setListener(new CountdownTimer.CountdownListener() {

            @Override
            public void onTick(long second) {
                countDownText.setText(String.valueOf(second));
            }

            @Override
            public void onStart() {
                countDownText.setVisibility(View.VISIBLE);
                // Hiding the back button during the count is what onSecondaryAction checks to
                // refuse going back.
                secondaryButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                resendButton.setEnabled(false);
                callMeButton.setEnabled(false);
                resendButton.setAlpha(0.2f);
                callMeButton.setAlpha(0.2f);
            }

            @Override
            public void onFinish() {
                // When the count ends, the text is cleared and back, resend and call-me all become
                // usable at full opacity.
                countDownText.setVisibility(View.INVISIBLE);
                countDownText.setText("");
                secondaryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                resendButton.setEnabled(true);
                callMeButton.setEnabled(true);
                resendButton.setAlpha(1.0f);
                callMeButton.setAlpha(1.0f);
            }
        });
        countdownTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
    }

    @Override
    public int getStep() {
        return 2;
    }

    @Override
    public boolean isInputValid() {
        // The trimmed text must be exactly four characters, so " 1234 " passes but "123" and
        // "12345" fail; digits are not checked.
        return editText.getText().toString().trim().length() == 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.verifiy_sms_token_page;
    }

    @Override
    public void onShown() {
        // Resets the page before a fresh request, and presets the text to 59 so the full value
        // shows before the first tick.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        resendButton.setEnabled(false);
        callMeButton.setEnabled(false);
        secondaryButton.setVisibility(View.INVISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText(String.valueOf(59L));

        // Unlike resend, there is no 2-second wait here; the countdown starts at the same time as
        // the request.
        requestSmsCode();
        startCountdown();

        Analytics.getInstance().track("sign_up.verify_phone_num", null, false);
    }

    @Override
    public void onSecondaryAction() {
        // Going back is allowed only after the countdown has finished and shown the button; before
        // that, a hint toast is shown instead.
        if (secondaryButton.getVisibility() == View.VISIBLE) {
            releaseResources();
            super.onSecondaryAction();
            Analytics.getInstance().track("sign_up.verify_phone_num.back", null, true);
        } else {
            showLongToast(R.string.forget_password_page_back_hint);
        }
    }

    @Override
    public void submit() {
        super.submit();
        // The trimmed code is stored on the shared session before checkPhoneToken is called.
        AuthSession.getInstance().verificationCode = editText.getText().toString().trim();
        AuthSession.getInstance().checkPhoneToken();
        Analytics.getInstance().track("sign_up.verify_phone_num.continue", null, true);
    }

    @Override
    public void finishSubmit() {
        // Stops the receiver and timer before the base class moves on, so a late SMS cannot
        // resubmit on a finished page.
        releaseResources();
        super.finishSubmit();
    }

    public void onEventMainThread(AuthResultEvent resultEvent) {
        // Only a successful check advances the flow; a successful request is just logged.
        if ("CHECK_PHONE_TOKEN_SUCCESS".equals(resultEvent.getAction())) {
            finishSubmit();

            HashMap<String, String> params = new HashMap<>();
            params.put("verification_auto_fill", autoFilled ? "1" : "0");
            Analytics.getInstance().track("sign_up.verify_phone_num.continue.valid", params, false);

        } else if ("REQUEST_PHONE_TOKEN_SUCCESS".equals(resultEvent.getAction())) {
            Analytics.getInstance().track("sign_up.phone_input.send_sms.valid", null, false);
        }
    }

    public void onEventMainThread(AuthErrorEvent errorEvent) {
        if ("INVALID_PHONE_TOKEN".equals(errorEvent.getAction())) {
            // Code 1 shows the server's own message; any other code gets the generic service
            // error.
            switch (errorEvent.getCode()) {
                case 1:
                    showError(errorEvent.getMessage());
                    break;
                default:
                    showServiceError();
                    break;
            }
            HashMap<String, String> params = new HashMap<>();
            // Concatenating with "" turns the error into a string, giving "null" when there is
            // none.
            params.put("error", errorEvent.getError() + "");
            params.put("verification_auto_fill", autoFilled ? "1" : "0");
            Analytics.getInstance().track("sign_up.verify_phone_num.continue.error", params, false);
        } else if ("INVALID_REQUEST_PHONE_TOKEN".equals(errorEvent.getAction())){

            showServiceError();

            HashMap<String, String> params = new HashMap<>();
            params.put("error", errorEvent.getError() + "");
            Analytics.getInstance().track("sign_up.phone_input.send_sms.error", params, false);
        }
    }

    @Override
    public void onDestroy() {
        // Also reached after finishSubmit or going back; a second call is harmless because the
        // receiver field is already null and cancelling the timer again is repeated.
        releaseResources();
        super.onDestroy();
    }

    public void releaseResources() {
        if (smsCodeReceiver != null) {
            smsCodeReceiver.unregister();
            smsCodeReceiver.setContext((Context) null);
            smsCodeReceiver.setListener((SmsCodeReceiver.SmsCodeListener) null);
            smsCodeReceiver = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
