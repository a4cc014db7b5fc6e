// Stand-in for XhsEmoticonsKeyboard: clicks in the emoticon panel (not served by any registry).
package sj.keyboard.interfaces;

public interface EmoticonClickListener {
    /** emoticon is the tapped emoji text; isDelBtn is true (emoticon null) for the delete key. */
    void onEmoticonClick(String emoticon, boolean isDelBtn);
}
