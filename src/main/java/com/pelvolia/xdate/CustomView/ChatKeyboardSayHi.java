/*
 * Adapts the sj.keyboard emoticon keyboard for a say-hi message bar. It works like the chat
 * keyboard but has a smaller layout, a different font and no voice-area handling. The constructor
 * first unwraps the context to its Activity. onClick, onFuncChange and reset share the private
 * isshow flag and the face icon. Typing shows the send button only while there is text.
 */
package com.pelvolia.xdate.CustomView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.EmojiFilter;
import com.pelvolia.xdate.Utils.FontCache;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class ChatKeyboardSayHi extends XhsEmoticonsKeyBoard implements TextWatcher {

    public final int APPS_HEIGHT = 100;
    private View view;
    public EditText editText;
    public Button button;
    public ImageView btn_face;
    /**
     * Kept private here. Only the face button click reads it, and that click, onFuncChange and
     * reset all write it.
     */
    private boolean isshow = false;

    public ChatKeyboardSayHi(Context context, AttributeSet attrs) {
        // The base class receives the Activity found behind the given context, not the context
        // itself. If no Activity is found, it receives null.
        super(scanForActivity(context), attrs);
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it reaches an Activity. For
     * example, a ContextThemeWrapper around an Activity returns that Activity after one step. A
     * null context, or a context that is neither an Activity nor a wrapper, gives null.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    @Override
    protected void inflateKeyboardBar() {
        view = mInflater.inflate(R.layout.layout_send_say_hi, this);
        editText = (EditText) view.findViewById(R.id.et);
        button = (Button) view.findViewById(R.id.send);
        btn_face = (ImageView) view.findViewById(R.id.btn_face);
    }

    @Override
    protected void initEditView() {
        mEtChat.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Makes the input focusable again on touch. Returning false still lets the
                // EditText handle the touch.
                if (!mEtChat.isFocused()) {
                    mEtChat.setFocusable(true);
                    mEtChat.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        mEtChat.addTextChangedListener(this);
        mEtChat.setTypeface(FontCache.getTypeface("bustr_normal.ttf", getContext()));
        mEtChat.addEmoticonFilter(new EmojiFilter());
    }

    public EditText getEditText() {
        return editText;
    }

    public Button getButtons() {
        return button;
    }


    @Override
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        mLyKvml.hideAllFuncView();
        isshow = false;
        mBtnFace.setImageResource(R.mipmap.chat_emj);
    }


    @Override
    public void onFuncChange(int i) {
        // A key of -1 sets isshow and the voice_sel face icon; any other key clears both. Either
        // way the voice toggle icon is then refreshed.
        if (-1 == i) {
            isshow = true;
            mBtnFace.setImageResource(R.mipmap.voice_sel);

        } else {
            mBtnFace.setImageResource(R.mipmap.chat_emj);
            isshow = false;
        }
        checkVoice();
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        // After the keyboard closes, the apps panel gets its fixed dp height back if it is the
        // current panel.
        if (mLyKvml.getCurrentFuncKey() == FUNC_TYPE_APPPS) {
            setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
        }
    }

    @Override
    protected void showText() {
        mEtChat.setVisibility(View.VISIBLE);
        mBtnFace.setVisibility(View.VISIBLE);
        mBtnVoice.setVisibility(View.GONE);
    }

    @Override
    protected void showVoice() {
        mEtChat.setVisibility(View.GONE);
        mBtnVoice.setVisibility(View.VISIBLE);
        // Voice mode goes through reset, so the soft keyboard and any open panel are closed.
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice_or_text:
                if (mBtnVoice.isShown()) {
                    showText();
                } else {
                    showVoice();
                }
                checkVoice();
                break;
            case R.id.btn_face:
                // If the panel is open, a tap closes everything and restores the icon. If not, it
                // toggles the emoticon panel and marks it open. Unlike the chat keyboard, the tap
                // does nothing else.
                if (isshow) {
                    EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
                    mLyKvml.hideAllFuncView();
                    isshow = false;
                    mBtnFace.setImageResource(R.mipmap.chat_emj);
                } else {
                    toggleFuncView(FUNC_TYPE_EMOTION);
                    isshow = true;
                }
                break;
            case R.id.btn_multimedia:
                toggleFuncView(FUNC_TYPE_APPPS);
                // Sets the apps panel height on every tap, whichever way the toggle went. At a
                // density of 2 this is about 200 px.
                setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
                break;
        }
    }

    @Override
    protected void checkVoice() {
        if (mBtnVoice.isShown()) {
            mBtnVoiceOrText.setImageResource(R.mipmap.voice_sel);
        } else {
            mBtnVoiceOrText.setImageResource(R.mipmap.voice_nor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty input, for example after the last character is deleted, hides the send button.
        if (s.length() > 0) {
            mBtnSend.setVisibility(View.VISIBLE);
        } else {
            mBtnSend.setVisibility(View.GONE);
        }
    }
}
