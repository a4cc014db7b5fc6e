package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

/**
 * All the dialogs here share one static slot. While one is open, calling any Show method re-shows
 * that same dialog instead of building the requested one. The slot is cleared only by a button
 * press, and the dialog holds the first Context given.
 */
public class DialogUtil {

    private static Dialog dialog;
    public interface Callback {
        void notice();
    }

    public interface TypeCallback {
        void noticeType(int type);
    }

    public static void ShowDialog(Context context, TypeCallback callback) {
        if(dialog==null){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
            FontTextView yes = view.findViewById(R.id.delete);
            FontTextView no = view.findViewById(R.id.cancel);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismissal and before the slot is cleared. A
                    // callback that opens another DialogUtil dialog therefore gets the old one
                    // back, and that dialog is then dismissed.
                    callback.noticeType(0);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here 0 means confirm and 1 means cancel, matching the order of the buttons.
                    callback.noticeType(1);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            dialog.setContentView(view);
            // Only this dialog gets bottom full-width placement. The others keep the style's
            // default window layout.
            initWindow();
        }
        dialog.show();
    }

    public static void ShowSaveDialog(Context context, TypeCallback callback) {
        if(dialog==null){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.save_dialog, null);
            FontTextView save = view.findViewById(R.id.save);
            FontTextView cancel = view.findViewById(R.id.cancel);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.noticeType(0);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.noticeType(1);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            dialog.setContentView(view);
        }
        // Reached even when the slot holds a dialog of another kind, which is then shown again.
        dialog.show();
    }

    public static void Show(Context context, TypeCallback callback) {
        if(dialog==null){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.showdialog, null);
            FontTextView save = view.findViewById(R.id.ok);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.noticeType(0);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }
    public static void ShowAns(Context context, TypeCallback callback) {
        if(dialog==null){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.showansdialog, null);
            FontTextView save = view.findViewById(R.id.ok);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.noticeType(0);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }

    public static void ShowTagChange(Context context, TypeCallback callback) {
        if(dialog==null){
            dialog= new Dialog(context, R.style.dialogdel);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.showtagdialog, null);
            FontTextView save = view.findViewById(R.id.ok);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.noticeType(0);
                    dialog.dismiss();
                    dialog=null;
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }

    /**
     * Requires dialog to be non-null. It is called only right after the dialog is created.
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
}
