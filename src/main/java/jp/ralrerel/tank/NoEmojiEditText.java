/*
 * Builds an EditText with a single input filter that removes every code point isEmoji matches from
 * each edit.
 */
package jp.ralrerel.tank;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * The name field: an EditText that drops emoji (characters outside the basic plane, the
 * miscellaneous symbols and dingbats, and the joiners that build emoji) from what is typed or
 * pasted.
 */
class NoEmojiEditText extends EditText {
    public NoEmojiEditText(Context context) {
        super(context);
        setFilters(new InputFilter[] {(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            // Steps by code point, so a surrogate pair is judged as one character and never split.
            for (int i = start; i < end; ) {
                int codePoint = Character.codePointAt(source, i);
                i += Character.charCount(codePoint);
                if (!isEmoji(codePoint)) {
                    kept.appendCodePoint(codePoint);
                }
            }
            // null keeps the edit as typed; otherwise the shorter text replaces it, e.g. "a"
            // followed by one two-char supplementary character gives 1 kept against 3, so only "a"
            // goes in.
            return kept.length() == end - start ? null : kept;
        }});
    }

    static boolean isEmoji(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint) || (codePoint >= 0x2600 && codePoint <= 0x27bf)
                || codePoint == 0xfe0f || codePoint == 0x200d;
    }
}
