/*
 * Adapts the sj.keyboard emoticon keyboard for the chat screen. It inflates its own input bar,
 * sets up the inherited chat edit text, and keeps the face icon and the isshow flag matched to the
 * emoticon panel. Bar clicks go to onClick, which switches between text and voice input, opens or
 * closes the emoticon panel, or toggles the apps panel. isshow is shared by onClick, onFuncChange
 * and reset. Typing shows or hides the send button.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.EmojiFilter;
import com.pelvolia.xdate.Utils.FontCache;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class ChatKeyboard extends XhsEmoticonsKeyBoard implements TextWatcher {

    /**
     * Apps panel height in dp, converted to pixels on each use; at a density of 3 it comes to
     * about 300 px.
     */
    public  final int APPS_HEIGHT = 100;
    private View view;
    public  LinearLayout voicebtn,photobtn,picbtn,videobtn,voicelin;
    public  EditText editText;
    public  Button button;
    public   ImageView voice,voiceup,btn_face;
    public   FontTextView titlevoice,time;
    /**
     * True while the emoticon panel counts as open; the face button reads it to choose between
     * closing everything and opening the panel.
     */
    public boolean isshow = false;
    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateKeyboardBar() {
        view = mInflater.inflate(R.layout.layout_send_chat_message ,this);
        editText = (EditText) view.findViewById(R.id.et);
        button = (Button) view.findViewById(R.id.send);
        voicebtn=(LinearLayout)view.findViewById(R.id.voicebtn);
        photobtn=(LinearLayout) view.findViewById(R.id.photobtn);
        picbtn=(LinearLayout)view.findViewById(R.id.picbtn);
        videobtn=(LinearLayout) view.findViewById(R.id.videobtn);
        voicelin=(LinearLayout) view.findViewById(R.id.voicelin);
        voice=(ImageView)view.findViewById(R.id.voice);
        titlevoice=(FontTextView)view.findViewById(R.id.titlevoice);
        time=(FontTextView)view.findViewById(R.id.time);
        voiceup=(ImageView)view.findViewById(R.id.voiceup);
        btn_face=(ImageView)view.findViewById(R.id.btn_face);
    }

    @Override
    protected void initEditView() {
        mEtChat.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An unfocused edit text is made focusable again. Returning false lets the
                // EditText handle the touch itself, so the cursor and soft keyboard still work.
                if (!mEtChat.isFocused()) {
                    mEtChat.setFocusable(true);
                    mEtChat.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        mEtChat.addTextChangedListener(this);
        mEtChat.setTypeface(FontCache.getTypeface("Folks-Normal.ttf", getContext()));
        mEtChat.addEmoticonFilter(new EmojiFilter());
    }

    public EditText getEditText(){
        return editText;
    }

    public Button getButtons(){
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
           // Only a key of -1 marks the panel as showing and sets the voice_sel face icon. Any
           // other key clears the flag and restores the default icon. The voice toggle icon is
           // refreshed either way.
           if(-1==i){
               isshow = true;
               mBtnFace.setImageResource(R.mipmap.voice_sel);

           }
        else{
               mBtnFace.setImageResource(R.mipmap.chat_emj);
               isshow = false;
           }
        checkVoice();
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        // Once the base class has handled the keyboard closing, the apps panel gets its fixed
        // height back if it is the current panel.
        if(mLyKvml.getCurrentFuncKey()==FUNC_TYPE_APPPS){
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
    protected void showVoice(){
        mEtChat.setVisibility(View.GONE);
        mBtnVoice.setVisibility(View.VISIBLE);
        // reset also closes the soft keyboard and hides every function panel, so entering voice
        // mode leaves no panel open.
        reset();
    }
    protected void show(){
        // Acts only while the application-wide isshowvoice flag is set. It restores the voice
        // icon, hides the voice area and clears the flag, so it runs once for each time the flag
        // is set.
        if(MyApplication.isshowvoice){
            voice.setImageResource(R.mipmap.chat_voice);
            voicelin.setVisibility(View.GONE);
            MyApplication.isshowvoice = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_voice_or_text:
                // The current mode is read from whether the voice button is on screen, so each tap
                // flips text to voice and back.
                if(mBtnVoice.isShown()){
                    showText();
                }else {
                    showVoice();
                }
                checkVoice();
                break;
            case R.id.btn_face:
                   // If the panel is marked open, this closes the keyboard and all panels the same
                   // way reset does. Otherwise it toggles the emoticon panel and marks it open.
                   // After either branch, show() hides the voice area if the global flag asks for
                   // it.
                   if(isshow) {
                       EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
                       mLyKvml.hideAllFuncView();
                       isshow = false;
                       mBtnFace.setImageResource(R.mipmap.chat_emj);
                   }
                 else{
                       toggleFuncView(FUNC_TYPE_EMOTION);
                       isshow = true;
                 }
                   show();
                break;
            case R.id.btn_multimedia:

                toggleFuncView(FUNC_TYPE_APPPS);
                setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
                break;
        }
    }

    @Override
    protected void checkVoice() {
        if(mBtnVoice.isShown()){
            mBtnVoiceOrText.setImageResource(R.mipmap.voice_sel);
        }else {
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
        // The send button shows only while the input holds text; deleting the last character
        // brings the length to 0 and hides it.
        if(s.length()>0){
            mBtnSend.setVisibility(View.VISIBLE);
        }else {
            mBtnSend.setVisibility(View.GONE);
        }
    }
}
