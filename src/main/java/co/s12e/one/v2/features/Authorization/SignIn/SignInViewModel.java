package co.s12e.one.v2.features.Authorization.SignIn;

/**
 * The sign-in form: the phone number's country like PhoneInputViewModel.
 */
public class SignInViewModel extends PhoneInputViewModel {
    public SignInViewModel(SignInActivity activity) {
        super(activity);
    }
}
