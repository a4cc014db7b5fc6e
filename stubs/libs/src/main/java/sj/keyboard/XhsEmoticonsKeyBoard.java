// Stand-in for XhsEmoticonsKeyboard: a chat input bar with emoticon and apps panels (not served by any registry).
package sj.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * A vertical LinearLayout: the input bar (from inflateKeyboardBar) above a FuncLayout that shows
 * the emoticon panel (setAdapter) or the apps panel (addFuncView) in place of the soft keyboard.
 * The subclass inflates its own bar; its views are then found by the id names btn_voice_or_text,
 * btn_voice, et, btn_face, btn_multimedia and send. Views it lacks, other than the text field
 * et, are made here and left unattached. The FuncLayout is added below the bar.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener {
    public static final int FUNC_TYPE_EMOTION = -1;
    public static final int FUNC_TYPE_APPPS = -2;

    protected LayoutInflater mInflater;
    protected ImageView mBtnVoiceOrText;
    protected Button mBtnVoice;
    protected EmoticonsEditText mEtChat;
    protected ImageView mBtnFace;
    protected ImageView mBtnMultimedia;
    protected Button mBtnSend;
    protected FuncLayout mLyKvml;

    private boolean softKeyboardOpen;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = this::checkSoftKeyboard;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
        // The base method inflates nothing here, where the library inflates its own default bar; a
        // subclass must supply the views, the text field above all.
        inflateKeyboardBar();
        initView();
        initEditView();
    }

    /** Inflates the input bar into this layout; every caller's subclass inflates its own. */
    protected void inflateKeyboardBar() {
    }

    protected void initView() {
        Context context = getContext();
        mBtnVoiceOrText = find(ImageView.class, "btn_voice_or_text", new ImageView(context));
        mBtnVoice = find(Button.class, "btn_voice", new Button(context));
        mEtChat = find(EmoticonsEditText.class, "et", null);
        mBtnFace = find(ImageView.class, "btn_face", new ImageView(context));
        mBtnMultimedia = find(ImageView.class, "btn_multimedia", new ImageView(context));
        mBtnSend = find(Button.class, "send", new Button(context));
        mLyKvml = new FuncLayout(context);
        addView(mLyKvml, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mBtnVoiceOrText.setOnClickListener(this);
        mBtnFace.setOnClickListener(this);
        mBtnMultimedia.setOnClickListener(this);
        mLyKvml.setOnFuncChangeListener(this);
    }

    /** Touching the text field makes it focusable again, so the soft keyboard can open (a panel then gives way). */
    protected void initEditView() {
        mEtChat.setOnTouchListener((v, event) -> {
            if (!mEtChat.isFocused()) {
                mEtChat.setFocusable(true);
                mEtChat.setFocusableInTouchMode(true);
            }
            return false;
        });
    }

    private <T extends View> T find(Class<T> type, String idName, T fallback) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        return type.isInstance(view) ? type.cast(view) : fallback;
    }

    /** Fills the emoticon panel: the adapter's emoticons in a grid, then a delete key. */
    public void setAdapter(PageSetAdapter pageSetAdapter) {
        final List<String> items = new ArrayList<>(pageSetAdapter.getEmoticons());
        items.add(null);
        final EmoticonClickListener listener = pageSetAdapter.getEmoticonClickListener();
        final int padding = EmoticonsKeyboardUtils.dip2px(getContext(), 8);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(8);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(24);
                cell.setPadding(0, padding, 0, padding);
                String item = items.get(position);
                cell.setText(item == null ? "\u232B" : item);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEmoticonClick(items.get(position), items.get(position) == null);
            }
        });
        mLyKvml.addFuncView(FUNC_TYPE_EMOTION, grid);
    }

    /** The apps panel (photo, camera, ...), shown by the multimedia button. */
    public void addFuncView(View view) {
        mLyKvml.addFuncView(FUNC_TYPE_APPPS, view);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        mLyKvml.addOnKeyBoardListener(listener);
    }

    public EmoticonsEditText getEtChat() {
        return mEtChat;
    }

    protected void toggleFuncView(int key) {
        mLyKvml.toggleFuncView(key, softKeyboardOpen, mEtChat);
    }

    public void setFuncViewHeight(int height) {
        mLyKvml.updateHeight(height);
    }

    /** Closes the soft keyboard and any panel. */
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        mLyKvml.hideAllFuncView();
    }

    protected void showText() {
        mEtChat.setVisibility(VISIBLE);
        mBtnFace.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
    }

    protected void showVoice() {
        mEtChat.setVisibility(GONE);
        mBtnFace.setVisibility(GONE);
        mBtnVoice.setVisibility(VISIBLE);
        reset();
    }

    /** Updates the voice/text switch icon; the default bar keeps one icon. */
    protected void checkVoice() {
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnVoiceOrText) {
            if (mBtnVoice.isShown()) {
                showText();
            } else {
                showVoice();
            }
            checkVoice();
        } else if (v == mBtnFace) {
            toggleFuncView(FUNC_TYPE_EMOTION);
        } else if (v == mBtnMultimedia) {
            toggleFuncView(FUNC_TYPE_APPPS);
        }
    }

    /** key is the panel now shown, or FuncLayout.DEF_KEY when none is. */
    @Override
    public void onFuncChange(int key) {
    }

    public void OnSoftClose() {
        mLyKvml.onSoftKeyboardClose();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        super.onDetachedFromWindow();
    }

    /** The soft keyboard is taken as open when it hides more than 100dp of the window's bottom. */
    private void checkSoftKeyboard() {
        View root = getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        int keyboardHeight = location[1] + root.getHeight() - visible.bottom;
        boolean open = keyboardHeight > EmoticonsKeyboardUtils.dip2px(getContext(), 100);
        if (open != softKeyboardOpen) {
            softKeyboardOpen = open;
            if (open) {
                mLyKvml.onSoftKeyboardPop(keyboardHeight);
            } else {
                OnSoftClose();
            }
        }
    }
}
