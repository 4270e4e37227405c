package co.s12e.one;

/**
 * The ids of data binding variables and bindable properties, generated in a real build.
 * 0 is "_all", which DataBindingUtil and BaseObservable use for "every property".
 */
public class BR {
    public static final int _all = 0;
}
