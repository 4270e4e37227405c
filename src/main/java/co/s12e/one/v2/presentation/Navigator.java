package co.s12e.one.v2.presentation;

/**
 * The screens' navigator, injected into each screen.
 */
public class Navigator {
    private java.lang.ref.WeakReference<android.view.View> header = new java.lang.ref.WeakReference<>(null);

    /** The header (toolbar, tabs) of the screen's pages; shown again whenever the page changes. */
    public void bindHeader(android.view.View header) {
        this.header = new java.lang.ref.WeakReference<>(header);
    }

    /** Brings the bound header back into view on each page change of the pager. */
    public void bindPager(android.support.v4.view.ViewPager pager) {
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                android.view.View view = header.get();
                if (view != null) {
                    view.animate().translationY(0).setDuration(150).start();
                }
            }
        });
    }
}
