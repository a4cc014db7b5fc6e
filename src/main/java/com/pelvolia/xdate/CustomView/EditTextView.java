/*
 * An EditText whose typeface comes from an asset font named by the first FontTextView attribute.
 * The name gets ".ttf" appended and is loaded through FontCache. When the view comes from XML
 * without that attribute, "Folks-Normal" is used.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;

public class EditTextView extends EditText {

    public EditTextView(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // The code-only constructor passes null, so views built in code keep the default typeface
        // until setCustomFont is called.
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
            String customFont = ta.getString(0);
            setCustomFont(CommonUtil.empty(customFont) ? "Folks-Normal" : customFont);
            ta.recycle();
        }
    }

    public void setCustomFont(String asset) {
        // For example, "Folks-Normal" requests the asset "Folks-Normal.ttf".
        Typeface tf = FontCache.getTypeface(asset + ".ttf", getContext());
        setTypeface(tf);
    }

}
