// Stand-in for the emoji library (com.rockerhieu.emojicon): only the listener told of a tapped emoji is used;
// the grid itself is shown by EmojiconsFragment.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
