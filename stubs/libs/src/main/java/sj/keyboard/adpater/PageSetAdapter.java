// Stand-in for XhsEmoticonsKeyboard: what the emoticon panel shows and whom it tells (not served by any registry).
package sj.keyboard.adpater;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonClickListener;

/** Handed to XhsEmoticonsKeyBoard.setAdapter; the panel shows the emoticons in order, then a delete key. */
public class PageSetAdapter {
    private final List<String> emoticons;
    private final EmoticonClickListener listener;

    public PageSetAdapter(List<String> emoticons, EmoticonClickListener listener) {
        this.emoticons = new ArrayList<>(emoticons);
        this.listener = listener;
    }

    public List<String> getEmoticons() {
        return emoticons;
    }

    public EmoticonClickListener getEmoticonClickListener() {
        return listener;
    }
}
