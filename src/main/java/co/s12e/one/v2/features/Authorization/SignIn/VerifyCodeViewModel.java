package co.s12e.one.v2.features.Authorization.SignIn;

import android.databinding.BaseObservable;

import co.s12e.one.BR;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.CountdownTimer;
import co.s12e.one.v2.features.Authorization.SmsCodeReceiver;

/**
 * The code form of the reset-password flow. startCountdown has a code sent to the phone and hides
 * the back button for 59 seconds, counting down; startSmsListener fills the code in from the SMS
 * when it arrives.
 */
public class VerifyCodeViewModel extends BaseObservable {
    private static final long WAIT_SECONDS = 59;

    private final SignInActivity activity;
    private CountdownTimer countdownTimer;
    private SmsCodeReceiver smsCodeReceiver;
    private long secondsLeft;
    private String code;
    /** Whether the code was filled in from an SMS rather than typed. */
    public boolean codeAutoFilled;

    public VerifyCodeViewModel(SignInActivity activity) {
        this.activity = activity;
    }

    /** Seconds until the back button shows again, 0 when it shows. */
    public long getSecondsLeft() {
        return secondsLeft;
    }

    public boolean isBackVisible() {
        return secondsLeft <= 0;
    }

    /** The code taken from the SMS, or null. */
    public String getCode() {
        return code;
    }

    public void startCountdown() {
        AuthSession.getInstance().requestPhoneToken("sms");
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new CountdownTimer(WAIT_SECONDS);
        countdownTimer.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(long second) {
                setSecondsLeft(second);
            }

            @Override
            public void onStart() {
                setSecondsLeft(WAIT_SECONDS);
            }

            @Override
            public void onFinish() {
                setSecondsLeft(0);
            }
        });
        countdownTimer.start();
    }

    public void startSmsListener() {
        stopSmsListener();
        smsCodeReceiver = new SmsCodeReceiver(activity);
        smsCodeReceiver.setListener(new SmsCodeReceiver.SmsCodeListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onCodeReceived(String received) {
                codeAutoFilled = true;
                code = received;
                notifyPropertyChanged(BR.code);
            }
        });
        smsCodeReceiver.register();
    }

    public void stopSmsListener() {
        if (smsCodeReceiver != null) {
            smsCodeReceiver.unregister();
            smsCodeReceiver.setListener(null);
            smsCodeReceiver.setContext(null);
            smsCodeReceiver = null;
        }
    }

    private void setSecondsLeft(long seconds) {
        secondsLeft = seconds;
        notifyPropertyChanged(BR.secondsLeft);
    }
}
