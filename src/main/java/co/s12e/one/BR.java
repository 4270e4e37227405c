package co.s12e.one;

/**
 * The ids of data binding variables and bindable properties, generated in a real build.
 * 0 is "_all", which DataBindingUtil and BaseObservable use for "every property".
 */
public class BR {
    public static final int _all = 0;
    // the sign-in and reset-password forms (PhoneInputViewModel, VerifyCodeViewModel)
    public static final int country = 101;
    public static final int code = 102;
    public static final int secondsLeft = 103;
    public static final int viewModel = 104;
}
