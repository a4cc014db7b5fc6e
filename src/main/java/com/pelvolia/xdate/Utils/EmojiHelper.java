package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonFilter;

/**
 * The chat's emoticon set (the emoji faces), the click handling that types them into the input,
 * and the emoji images in shown messages.
 */
public class EmojiHelper {

    public static PageSetAdapter getCommonAdapter(Context context, EmoticonClickListener listener) {
        return new PageSetAdapter(EmojiDisplay.getEmojis(), listener);
    }

    /**
     * An emoticon is inserted at the cursor; the delete key removes what is before the cursor,
     * as the keyboard's backspace does.
     */
    public static EmoticonClickListener getCommonEmoticonClickListener(final EditText editText) {
        return (emoticon, isDelBtn) -> {
            if (isDelBtn) {
                // Sending a key press makes the EditText delete as its backspace would, a
                // selection included, instead of cutting one char here.
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else if (emoticon != null) {
                // A selection of -1 (no cursor) is clamped to 0, so the emoticon goes at the
                // start.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                // min/max because a backward selection has start after end. Example: start 7 and
                // end 3 replace chars 3 to 7.
                editText.getText().replace(Math.min(start, end), Math.max(start, end), emoticon);
            }
        };
    }

    /**
     * Shows content in the TextView with each emoji that has an "emoji_0x<hex>" image drawn as
     * that image, sized to the text.
     */
    public static void spannableEmoticonFilter(TextView textView, String content) {
        // Null content leaves the TextView's current text untouched.
        if (content == null) {
            return;
        }
        Matcher matcher = EmojiDisplay.getMatcher(content);
        SpannableString spannable = new SpannableString(content);
        int size = textView.getLineHeight();
        boolean found = false;
        while (matcher.find()) {
            // The image name is the match's first code point in lowercase hex; e.g. U+1F600 gives
            // "emoji_0x1f600".
            String name = "emoji_0x" + Integer.toHexString(Character.codePointAt(matcher.group(), 0));
            Drawable drawable = EmoticonFilter.getDrawable(textView.getContext(), name);
            if (drawable != null) {
                // Square bounds of one line height, so the image fits the text line.
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new EmojiSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        // When no image applies, the plain string is set instead of a spannable with no spans.
        if (found) {
            textView.setText(spannable);
        } else {
            textView.setText(content);
        }
    }
}
