package co.s12e.one.v2.presentation;

/**
 * The screens' navigator, injected into each screen.
 */
public class Navigator {
}
