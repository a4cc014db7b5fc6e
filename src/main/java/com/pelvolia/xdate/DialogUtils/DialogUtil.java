/*
 * Shows small modal dialogs, each inflated from its own layout, and reports the button pressed
 * through TypeCallback: 0 for the confirm, save or OK button, 1 for cancel. Only ShowDialog
 * applies initWindow, which makes its window a full-width bottom sheet; the others keep the
 * style's default window layout. Every dialog is built with setCancelable(false), so only its
 * buttons close it.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

/**
 * All the dialogs here share one static slot. While one is open, calling any Show method re-shows
 * that same dialog instead of building the requested one. The slot is cleared by a button press,
 * or dropped once the activity it was built for is destroyed; the dialog holds the Context given.
 */
public class DialogUtil {

    /**
     * The single shared dialog slot that every Show method and initWindow read and write.
     */
    private static Dialog dialog;
    public interface Callback {
        void notice();
    }

    /**
     * type is 0 for the first (confirming) button and 1 for the cancel button.
     */
    public interface TypeCallback {
        void noticeType(int type);
    }

    public static void ShowDialog(Context context, TypeCallback callback) {
        // A dialog is built only when the slot is empty or its activity is destroyed; otherwise
        // the existing dialog is shown again as it is.
        if(dialog==null || ownerGone()){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
            FontTextView yes = view.findViewById(R.id.delete);
            FontTextView no = view.findViewById(R.id.cancel);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed and the slot cleared before the callback runs, so a
                    // callback may open another DialogUtil dialog.
                    dialog.dismiss();
                    dialog=null;
                    // Delete dialog: 0 for the delete button, 1 for cancel.
                    callback.noticeType(0);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                    callback.noticeType(1);
                }
            });
            dialog.setContentView(view);
            // Must run after the dialog is assigned to the slot, since initWindow reads the static
            // field.
            initWindow();
        }
        dialog.show();
    }

    public static void ShowSaveDialog(Context context, TypeCallback callback) {
        if(dialog==null || ownerGone()){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.save_dialog, null);
            FontTextView save = view.findViewById(R.id.save);
            FontTextView cancel = view.findViewById(R.id.cancel);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                    // Save dialog: 0 for the save button, 1 for cancel.
                    callback.noticeType(0);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                    callback.noticeType(1);
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }

    /**
     * Single-button notice; pressing OK reports 0, and there is no 1 case.
     */
    public static void Show(Context context, TypeCallback callback) {
        if(dialog==null || ownerGone()){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.showdialog, null);
            FontTextView save = view.findViewById(R.id.ok);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                    callback.noticeType(0);
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }
    /**
     * Same single-button flow as Show, with its own layout.
     */
    public static void ShowAns(Context context, TypeCallback callback) {
        if(dialog==null || ownerGone()){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.showansdialog, null);
            FontTextView save = view.findViewById(R.id.ok);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                    callback.noticeType(0);
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }

    /**
     * Same single-button flow as Show, with its own layout.
     */
    public static void ShowTagChange(Context context, TypeCallback callback) {
        if(dialog==null || ownerGone()){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.showtagdialog, null);
            FontTextView save = view.findViewById(R.id.ok);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog=null;
                    callback.noticeType(0);
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }

    /**
     * Works only on the dialog currently in the slot and fails if the slot is empty.
     */
    public static void initWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * Unwraps ContextWrappers until it reaches an Activity: a theme wrapper around an activity
     * resolves to that activity. It returns true only when that activity is destroyed, so a
     * context with no activity behind it never counts as gone.
     */
    private static boolean ownerGone() {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && ((Activity) c).isDestroyed();
    }
}
