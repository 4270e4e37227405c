// Stand-in for the ShowcaseView library's ShowcaseView under its obfuscated name com.f.a.a.k,
// handing on to com.github.amlcurran.showcaseview 5.4.3. The library's builder makes its own
// view, so k holds that view. Obfuscated members: c() = show, b() = hide, e() = isShowing,
// d() = hideButton; a_2 is the Builder.
package com.f.a.a;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseDrawer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

public class k {
    private final ShowcaseView view;

    private k(ShowcaseView view) {
        this.view = view;
    }

    public void show() {
        view.show();
    }

    public void c() {
        show();
    }

    public void hide() {
        view.hide();
    }

    public void b() {
        hide();
    }

    public boolean isShowing() {
        return view.isShowing();
    }

    public boolean e() {
        return isShowing();
    }

    public void d() {
        view.hideButton();
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    public void setOnShowcaseEventListener(final f listener) {
        view.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                listener.onShowcaseViewHide(k.this);
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                listener.onShowcaseViewDidHide(k.this);
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                listener.onShowcaseViewShow(k.this);
            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                listener.onShowcaseViewTouchBlocked(motionEvent);
            }
        });
    }

    /** Builder */
    public static class a_2 {
        private final ShowcaseView.Builder builder;

        public a_2(Activity activity) {
            builder = new ShowcaseView.Builder(activity);
        }

        /** setTarget */
        public a_2 a(Target target) {
            builder.setTarget(target);
            return this;
        }

        /** setParent */
        public a_2 a(ViewGroup parent, int index) {
            builder.setParent(parent, index);
            return this;
        }

        /** setShowcaseDrawer */
        public a_2 a(ShowcaseDrawer drawer) {
            builder.setShowcaseDrawer(drawer);
            return this;
        }

        /** build */
        public k a() {
            return new k(builder.build());
        }
    }
}
