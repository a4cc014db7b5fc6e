/*
 * TextView that sets its typeface from the shared FontCache, using the font named in an XML
 * attribute or Folks-Normal by default.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);

        // No attributes are passed here, so applyCustomFont does nothing and the view keeps its
        // default typeface.
        applyCustomFont(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
            String fontName = typedArray.getString(0);
            // An unset or empty font attribute falls back to Folks-Normal.
            if (CommonUtil.empty(fontName)) {
                fontName = "Folks-Normal";
            }

            setCustomFont(fontName);

            typedArray.recycle();
        }
    }

    /**
     * Takes a name without extension; ".ttf" is appended, so "Folks-Normal" loads
     * Folks-Normal.ttf.
     */
    public void setCustomFont(String fontName) {
        setTypeface(FontCache.getTypeface(fontName + ".ttf", getContext()));
    }
}
