/*
 * Replaces emoji characters typed into an EditText with image spans. On each change, filter
 * removes existing EmojiSpans from the change start to the end of the text. It then matches emoji
 * in that same tail and spans each one with a drawable named after its code point. The size is the
 * font height measured on the first call.
 */
package com.pelvolia.xdate.Utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.widget.EditText;

import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class EmojiFilter extends EmoticonFilter {
    /**
     * -1 marks the size as not yet measured; once set it is kept for every later call.
     */
    private int emojiSize = -1;

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        emojiSize = (emojiSize == -1) ? EmoticonsKeyboardUtils.getFontHeight(editText) : emojiSize;
        // Clears to the end of the text rather than just the changed length, because the tail is
        // re-matched in full below.
        clearSpan(editText.getText(), start, text.toString().length());
        // The matcher runs on a substring, so its offsets are relative and are shifted by start
        // when the span is set.
        Matcher matcher = EmojiDisplay.getMatcher(text.toString().substring(start, text.toString().length()));

        if (null != matcher) {
            while (matcher.find()) {
                int code = Character.codePointAt(matcher.group(), 0);
                // toHexString gives lowercase hex, so code point 0x1F600 looks up "emoji_0x1f600".
                String hexCode = Integer.toHexString(code);
                String name = "emoji_0x" + hexCode;
                Drawable drawable = getDrawable(editText.getContext(), name);
                // Without a matching drawable the character stays as plain text.
                if (null != drawable) {
                    int drawableWidth = emojiSize == -1 ? drawable.getIntrinsicHeight() : emojiSize;
                    int drawableHeight = emojiSize == -1 ? drawable.getIntrinsicWidth() : emojiSize;
                    drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                    EmojiSpan imageSpan = new EmojiSpan(drawable);
                    editText.getText().setSpan(imageSpan, matcher.start() + start, matcher.end() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private void clearSpan(Spannable spannable, int start, int end) {
        // An empty range has nothing to clear.
        if (start == end)
            return;
        EmojiSpan[] spans = spannable.getSpans(start, end, EmojiSpan.class);
        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }
    }

}
