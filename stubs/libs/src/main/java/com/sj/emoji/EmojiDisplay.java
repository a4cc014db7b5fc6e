// Stand-in for the sj AndroidEmoji library: finds emoji in text (not served by any registry).
package com.sj.emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDisplay {
    /** One emoji: a pictographic code point, optional skin tone / variation selector, ZWJ joins. */
    private static final String SINGLE = "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}]"
            + "[\\x{1F3FB}-\\x{1F3FF}\\x{FE0F}]?";
    private static final Pattern EMOJI = Pattern.compile(SINGLE + "(?:\\x{200D}" + SINGLE + ")*");

    /** A matcher over text whose find() steps through the emoji in it. */
    public static Matcher getMatcher(String text) {
        return text == null ? null : EMOJI.matcher(text);
    }

    /** The emoji offered by the emoticon panel: the faces U+1F600 to U+1F64F. */
    public static List<String> getEmojis() {
        List<String> emojis = new ArrayList<>();
        for (int code = 0x1F600; code <= 0x1F64F; code++) {
            emojis.add(new String(Character.toChars(code)));
        }
        return emojis;
    }
}
