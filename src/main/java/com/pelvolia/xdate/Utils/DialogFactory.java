/*
 * Builds and shows themed dialogs. The showAlertDialog overloads all funnel into the six-argument
 * form, filling in default button labels. A null cancel listener there means only a positive
 * button is shown. showNoCancelAlertDialog cannot be dismissed except through its OK button.
 * showVipUpgrade builds a DialogPlus from a layout, routes its two buttons' clicks, fills the tip
 * text, then shows and returns it.
 */
package com.pelvolia.xdate.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

public class DialogFactory {
    /**
     * The NAlertDialog style is applied through a ContextThemeWrapper. A null listenerOk still
     * gives a working OK button, since AlertDialog buttons dismiss the dialog themselves.
     */
    public static void showAlertDialog(Context context, String message, int buttonId, DialogInterface.OnClickListener listenerOk, int buttonIdCanel, DialogInterface.OnClickListener listenerCanel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NAlertDialog));
        builder.setMessage(message);
        builder.setPositiveButton(buttonId, listenerOk);
        // The negative button is added only when a cancel listener is given, so passing null
        // yields a single-button alert.
        if (listenerCanel != null) {
            builder.setNegativeButton(buttonIdCanel, listenerCanel);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCanel) {
        showAlertDialog(context, message, R.string.ok, listenerOk, R.string.cancel, listenerCanel);
    }

    public static void showAlertDialogLocation(Context context, String message, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCanel) {
        // Same dialog, but with the setting and can string resources as button labels.
        showAlertDialog(context, message, R.string.setting, listenerOk, R.string.can, listenerCanel);
    }

    /**
     * alert_msg is a string resource id, resolved before delegating.
     */
    public static void showAlertDialog(Context context, int alert_msg) {
        showAlertDialog(context, context.getResources().getString(alert_msg));
    }

    public static void showAlertDialog(Context context, String message) {
        // The chain ends with no OK listener and no cancel button, giving a plain message with OK.
        showAlertDialog(context, message, null);
    }

    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        showAlertDialog(context, message, listener, null);
    }

    public static void showNoCancelAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NAlertDialog));
        // With cancelable off, back and outside taps do nothing, so the listener's button is the
        // only exit.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, listener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Function to show the upgrade dialog
     */
    public static DialogPlus showVipUpgrade(Activity activity, String tip) {
        // Cancelable is off here too. The margins are 50 dp on the left and right, converted to
        // pixels through dip2px.
        DialogPlus dlg = new DialogPlus.Builder(activity)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_vip_view))
                .setMargins(CommonUtil.dip2px(activity, 50), 0, CommonUtil.dip2px(activity, 50), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialog, viewVal) -> {
                    switch (viewVal.getId()) {
                        case R.id.vip_dialog_upgrade:
                            // Opens the VIP dialog with argument 2 before dismissing this one.
                            CommonUtil.showVipDialog(activity, 2);
                            dialog.dismiss();
                            break;
                        case R.id.vip_dialog_refuse:
                            // The dialog is dismissed first; the cast that follows requires
                            // activity to be a BaseActivity, or a ClassCastException is thrown.
                            dialog.dismiss();
                            ((BaseActivity) activity).finishAndBack();
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();

        // The views are looked up after create and before show, so dialog_vip_view must contain
        // vip_dialog_tip.
        TextView vipTipView = (TextView) dlg.findViewById(R.id.vip_dialog_tip);
        vipTipView.setText(tip);

        ImageView moneyIcon = (ImageView) dlg.findViewById(R.id.vip_dialog_vip_icon);
        dlg.show();
        return dlg;
    }

    public interface OnDialogDoneCallBack {
        void onCallback(int done, Object param);
    }
}
