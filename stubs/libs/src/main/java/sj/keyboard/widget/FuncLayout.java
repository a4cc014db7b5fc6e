// Stand-in for XhsEmoticonsKeyboard FuncLayout: the panel area under the input bar (not served by any registry).
package sj.keyboard.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * Holds one panel view per key (e.g. emoticons, apps) and shows at most one of them, at the
 * height of the soft keyboard it stands in for.
 */
public class FuncLayout extends LinearLayout {
    public static final int DEF_KEY = Integer.MIN_VALUE;

    private final SparseArray<View> funcViews = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> keyBoardListeners = new ArrayList<>();
    private OnFuncChangeListener funcChangeListener;
    private int currentKey = DEF_KEY;
    private int height;

    public interface OnFuncKeyBoardListener {
        /** A panel or the soft keyboard opened, height px tall. */
        void OnFuncPop(int height);

        /** Neither a panel nor the soft keyboard is open any more. */
        void OnFuncClose();
    }

    public interface OnFuncChangeListener {
        /** The key of the panel now shown, or DEF_KEY when none is. */
        void onFuncChange(int key);
    }

    public FuncLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        height = EmoticonsKeyboardUtils.dip2px(context, 240);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        View old = funcViews.get(key);
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        funcViews.put(key, view);
    }

    /** Shows the panel of key; if it is already shown, goes back to typing instead. */
    public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText editText) {
        if (currentKey == key && getVisibility() == VISIBLE) {
            hideAllFuncView();
            if (editText != null) {
                EmoticonsKeyboardUtils.openSoftKeyboard(editText);
            }
            return;
        }
        if (isSoftKeyboardPop && editText != null) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(editText.getContext());
        }
        showFuncView(key);
    }

    public void showFuncView(int key) {
        if (funcViews.get(key) == null) {
            return;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentKey = key;
        updateHeight(height);
        setVisibility(VISIBLE);
        for (OnFuncKeyBoardListener listener : keyBoardListeners) {
            listener.OnFuncPop(height);
        }
        if (funcChangeListener != null) {
            funcChangeListener.onFuncChange(key);
        }
    }

    public void hideAllFuncView() {
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(GONE);
        }
        boolean wasShown = currentKey != DEF_KEY;
        currentKey = DEF_KEY;
        setVisibility(GONE);
        if (wasShown) {
            for (OnFuncKeyBoardListener listener : keyBoardListeners) {
                listener.OnFuncClose();
            }
        }
        if (funcChangeListener != null) {
            funcChangeListener.onFuncChange(DEF_KEY);
        }
    }

    public int getCurrentFuncKey() {
        return currentKey;
    }

    public void updateHeight(int height) {
        this.height = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** The soft keyboard opened: panels give way to it and later open at its height. */
    public void onSoftKeyboardPop(int keyboardHeight) {
        updateHeight(keyboardHeight);
        if (currentKey != DEF_KEY) {
            hideAllFuncView();
        }
        for (OnFuncKeyBoardListener listener : keyBoardListeners) {
            listener.OnFuncPop(keyboardHeight);
        }
    }

    /** The soft keyboard closed; if no panel took its place, the area is closed. */
    public void onSoftKeyboardClose() {
        if (currentKey == DEF_KEY) {
            for (OnFuncKeyBoardListener listener : keyBoardListeners) {
                listener.OnFuncClose();
            }
        }
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        keyBoardListeners.add(listener);
    }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) {
        funcChangeListener = listener;
    }
}
