// Stand-in for ShowcaseView's targets.ViewTarget under its obfuscated name com.f.a.a.a.b_2.
package com.f.a.a.a;

import android.view.View;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class b_2 extends ViewTarget {
    public b_2(View view) {
        super(view);
    }
}
