/*
 * Combines an inflated input field and an error label into one compound view, set up from
 * EditTextLayout XML attributes for hint and input mode. The view listens to its own text: after
 * each edit it clears the error label, switches the background between the empty and filled
 * drawables, and forwards the new text to an optional listener. In mode 3 the field cannot be
 * edited and the layout intercepts every touch, so the container handles taps itself. getText,
 * hasBlank and isValidEmail read trimmed text, while isEmpty and getLength use the raw text.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

public class EditTextLayout extends RelativeLayout implements TextWatcher {

    private EditText mEditText;
    private TextView errorText;
    private int inputMode;
    private OnTextChangeListener changeListener;

    public EditTextLayout(Context context) {
        this(context, null);
    }

    public EditTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come first, because the attribute handling below writes the hint and
        // input type onto mEditText.
        initView(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextLayout);
        if (ta != null) {
            CharSequence hint = ta.getText(1);
            if (!CommonUtil.empty(hint)) mEditText.setHint(hint);
            // Mode defaults to 0, which leaves the input type from the inflated layout unchanged.
            inputMode = ta.getInt(2, 0);
            setInputMode(inputMode);
            ta.recycle();
        }

        mEditText.setPadding(0, CommonUtil.dip2px(context, 10), 0, CommonUtil.dip2px(context, 10));
        // The layout registers itself as watcher, so every text change, including the setText
        // calls below, goes through afterTextChanged.
        mEditText.addTextChangedListener(this);
    }

    /**
     * Mode 1 gives email input, 2 gives password input and 3 makes the field read-only. Any other
     * value, 0 included, changes nothing.
     */
    private void setInputMode(int mode) {
        switch (mode) {
            case 1:
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case 3:
                mEditText.setInputType(InputType.TYPE_NULL);
                mEditText.setCursorVisible(false);
                mEditText.setFocusable(false);
                // Asks ancestor views not to intercept touches headed for this layout.
                requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_text, this, true);
        mEditText = findViewById(R.id.edit_text_layout_input);
        errorText = findViewById(R.id.edit_text_layout_error);
    }

    public void setTextChangeListener(OnTextChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * The watcher also fires here, so setting text clears the error label and notifies the change
     * listener.
     */
    public void setText(String text) {
        mEditText.setText(text);
        setInputBackground();
    }

    public void setText(int resId) {
        mEditText.setText(resId);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setErrorText(int id) {
        // Unlike the String variant, this one moves focus to the field that has the error.
        mEditText.requestFocus();
        errorText.setText(id);
    }

    public void clearErrorInfo() {
        errorText.setText("");
    }

    public boolean isEmpty() {
        return CommonUtil.empty(mEditText.getText().toString());
    }

    public boolean hasBlank() {
        // Trimming first means only interior spaces count: " ab " gives false, "a b" gives true.
        String text = mEditText.getText().toString().trim();
        return text.contains(" ");
    }

    public boolean isValidEmail() {
        String text = mEditText.getText().toString().trim();
        return CommonUtil.isEmail(text);
    }

    public int getLength() {
        return mEditText.getText().toString().length();
    }

    public String getText() {
        return mEditText.getText().toString().trim();
    }

    private void setInputBackground() {
        // Empty text selects text_input_bg_selector, any content selects
        // text_input_word_bg_selector.
        mEditText.setBackgroundResource(CommonUtil.empty(mEditText.getText().toString())
                ? R.drawable.text_input_bg_selector : R.drawable.text_input_word_bg_selector);
    }

    public interface OnTextChangeListener {
        void onTextChange(String value);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        clearErrorInfo();
        setInputBackground();
        // Runs after every edit, including programmatic ones, so a listener set here also sees
        // text set in code.
        if (changeListener != null && s != null) {
            changeListener.onTextChange(s.toString());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only in mode 3, so in that mode child views never receive touch events and
        // this layout's own touch handling runs instead.
        return inputMode == 3;
    }
}
