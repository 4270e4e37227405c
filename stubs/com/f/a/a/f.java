// Stand-in for ShowcaseView's OnShowcaseEventListener under its obfuscated name com.f.a.a.f
// (see com.f.a.a.k).
package com.f.a.a;

import android.view.MotionEvent;

public interface f {
    void onShowcaseViewHide(k showcaseView);

    void onShowcaseViewDidHide(k showcaseView);

    void onShowcaseViewShow(k showcaseView);

    void onShowcaseViewTouchBlocked(MotionEvent motionEvent);
}
