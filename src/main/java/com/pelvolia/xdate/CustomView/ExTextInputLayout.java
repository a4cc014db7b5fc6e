/*
 * Wraps a DrawableEditText that it creates itself inside a Material TextInputLayout, and styles it
 * from XML attributes and a shared font. While the field has focus a clear icon shows at its right
 * end, and clicking the icon empties the text. setError turns the field red, swaps its background
 * and hint style and shows a snackbar. The next text change, whether typed or set from code,
 * restores the normal look and then notifies the optional TextChangeListener.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;

public class ExTextInputLayout extends TextInputLayout {
    private DrawableEditText mEditText;
    /**
     * Normal text color, kept so afterTextChanged can undo the red that setError applies.
     */
    private int mTextColor;
    private Drawable clearButton;

    public interface TextChangeListener {
        void onTextChange();
    }

    private TextChangeListener mTextChangeListener;

    public ExTextInputLayout(Context context) {
        this(context, null, 0);
    }

    public ExTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mEditText = new DrawableEditText(context);
        mEditText.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExTextInputLayout);
        int inputType = 0;
        if (typedArray != null) {
            // styleable indices: 1 hint, 2 input mode, 3 single line, 4 text color, 5 text size
            CharSequence hint = typedArray.getText(1);
            if (!CommonUtil.empty(hint)) {
                mEditText.setHint(hint);
            }
            setHintTextAppearance(R.style.TextInputLayoutNormal);
            // Text color defaults to the black_222222 resource when attribute 4 is unset.
            mTextColor = typedArray.getColor(4, getResources().getColor(R.color.black_222222));
            mEditText.setTextColor(mTextColor);
            // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX; a
            // scaled unit would convert it a second time.
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(5, getResources().getDimension(R.dimen.text_size_lm)));
            // Input mode defaults to 0, which leaves the edit text's input type unchanged; the
            // value is also kept for the password check below.
            inputType = typedArray.getInt(2, 0);
            setInputMode(inputType);
            mEditText.setSingleLine(typedArray.getBoolean(3, false));
        }
        mEditText.setBackgroundResource(R.drawable.text_input_bg_selector);
        mEditText.setPadding(0, CommonUtil.dip2px(getContext(), 10), 0, CommonUtil.dip2px(getContext(), 10));
        mEditText.setTypeface(FontCache.getTypeface("Folks-Normal.ttf", getContext()));
        // Mode 2 also gets a password transformation so typed characters are masked; without
        // attributes inputType stays 0 and nothing is set.
        if (inputType == 2) {
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
        }

        clearButton = getResources().getDrawable(R.mipmap.delete_icon);
        // setCompoundDrawables draws a drawable within its own bounds, so they are set here:
        // intrinsic width by minimum height.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getMinimumHeight());

        addView(mEditText);

        initListeners();
    }

    /**
     * Mode 1 sets the email variation with TYPE_CLASS_TEXT, as mode 2 does for the password
     * variation.
     */
    private void setInputMode(int mode) {
        switch (mode) {
            case 0:
                break;
            case 1:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 2:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 3:
                // Mode 3 reports TYPE_NULL, meaning no content type, to the input method; any
                // other value matches no case and changes nothing.
                mEditText.setInputType(InputType.TYPE_NULL);
                break;
        }
    }

    private void initListeners(){
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including the clear button and setInputText, removes the error look
                // from setError before the listener runs.
                mEditText.setTextColor(mTextColor);
                setHintTextAppearance(R.style.TextInputLayoutNormal);
                mEditText.setBackgroundResource(R.drawable.text_input_bg_selector);
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChange();
                }
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear icon is shown only while the field holds focus and is removed when
                // focus leaves.
                mEditText.setCompoundDrawables(null, null, hasFocus ? clearButton : null, null);
            }
        });

        mEditText.setOnDrawableClickListener(new DrawableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick(View view) {
                // Setting empty text fires afterTextChanged, so clearing also resets error styling
                // and notifies the listener.
                mEditText.setText("");
            }
        });

    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setInnerOnTouchListener(View.OnTouchListener onTouchListener) {
        if (mEditText != null) {
            mEditText.setOnTouchListener(onTouchListener);
        }
    }

    public void setInputText(String text) {
        if (mEditText != null) {
            mEditText.setText(text);
        }
    }

    public String getInputText() {
        // Returns an empty string, not null, when there is no field or no text.
        String text = "";
        if (mEditText != null && !CommonUtil.empty(mEditText.getText())) {
            text = mEditText.getText().toString();
        }

        return text;
    }

    public boolean isEmpty() {
        return CommonUtil.empty(mEditText.getText().toString());
    }

    public boolean hasBlank() {
        // Trimming first means only spaces between characters count: "a b" gives true, " ab "
        // gives false.
        return mEditText.getText().toString().trim().contains(" ");
    }

    public int getLength() {
        // Counts every character, spaces included.
        return mEditText.getText().toString().length();
    }

    public void setError(int errStrRes) {
        // The red text and error background stay until the next text change resets them in
        // afterTextChanged.
        mEditText.setTextColor(getResources().getColor(R.color.red));
        mEditText.setBackgroundResource(R.drawable.text_input_err_bg_selector);

        setHintTextAppearance(R.style.TextInputLayoutError);

        TopSnackBar.make(ExTextInputLayout.this, errStrRes, 0).show();
    }
}
