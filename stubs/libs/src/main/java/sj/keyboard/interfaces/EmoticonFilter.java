// Stand-in for XhsEmoticonsKeyboard: a filter that EmoticonsEditText runs on every text change (not served by any registry).
package sj.keyboard.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

public abstract class EmoticonFilter {

    /** Called from EmoticonsEditText.onTextChanged with the same arguments. */
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The app's mipmap or drawable of that name, or null when it has none. */
    public static Drawable getDrawable(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "mipmap", packageName);
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", packageName);
        }
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
