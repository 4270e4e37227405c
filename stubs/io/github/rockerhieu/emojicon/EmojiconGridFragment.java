// Stand-in for the emojicon library's EmojiconGridFragment (not served): only its click callback.
package io.github.rockerhieu.emojicon;

import android.support.v4.app.Fragment;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {
    /** Implemented by the activity that receives the taps on emoji. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
