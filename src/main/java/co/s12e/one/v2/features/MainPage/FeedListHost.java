package co.s12e.one.v2.features.MainPage;

/**
 * The main page as seen by its feed page.
 */
public interface FeedListHost {
    /** The feed has shown the action bar again; the create button comes back with it. */
    void updateFab();
}
