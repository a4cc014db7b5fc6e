package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;

/**
 * Window placement of the app's dialogs, called from their onCreate once the content is set: the
 * window loses its decor padding and wraps its content's height.
 */
final class DialogWindows {

    private DialogWindows() {
    }

    /** In the middle of the screen, 90% of its width but 480dp at most. */
    static void centre(Dialog dialog) {
        Context context = dialog.getContext();
        // Example: a 1080px-wide screen at density 3 gives min(972, 1440) = 972px; the 480dp cap
        // only takes over on screens wider than about 533dp.
        place(dialog, Math.min((int) (UiViewHelper.getScreenWidth(context) * 0.9), CommonUtil.dip2px(context, 480)), Gravity.CENTER);
    }

    /** Full width along the bottom of the screen. */
    static void bottom(Dialog dialog) {
        place(dialog, WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
    }

    private static void place(Dialog dialog, int width, int gravity) {
        Window window = dialog.getWindow();
        // Without this the window keeps the theme's inset around the content, so the set width
        // would not reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        // The changed attributes take effect when they are written back here.
        window.setAttributes(lp);
    }
}
