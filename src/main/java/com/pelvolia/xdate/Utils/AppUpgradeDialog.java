/*
 * Shows an upgrade prompt built on DialogPlus. showDialog fills an AppUpgradeDialogBuilder with
 * the tip, version and URL; the builder's create() constructs the dialog and calls init to bind
 * the layout's views. The force flag is set afterwards, and then the dialog is shown. "Yes" opens
 * the URL with ACTION_VIEW, and "no" dismisses the dialog and, when forced, calls the
 * application's finishOnCrash.
 */
package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

/**
 * Dialog asking the user to upgrade the app.
 */
public class AppUpgradeDialog extends DialogPlus implements View.OnClickListener {
    private TextView tipView, noButton, yesButton, versiontv;
    private String content;
    private String downloadUrl;
    private String version;
    private Context context;
    private boolean isForce = false;


    public AppUpgradeDialog(Builder builder) {
        super(builder);
        // The cast requires an AppUpgradeDialogBuilder; any other Builder would throw
        // ClassCastException. Here, only that builder's create() calls this constructor.
        AppUpgradeDialogBuilder dialogBuilder = (AppUpgradeDialogBuilder) builder;
        this.content = dialogBuilder.upgradeTip;
        this.downloadUrl = dialogBuilder.url;
        this.version = dialogBuilder.version;
        this.context = builder.getContext();

    }

    /**
     * The ids come from the dialog_app_upgrade layout given as the content holder in showDialog.
     * create() calls this method right after construction, before show.
     */
    public void init() {
        tipView = (TextView) findViewById(R.id.dialog_app_upgrade_tip);
        versiontv = (TextView) findViewById(R.id.dialog_app_upgrade_version);
        yesButton = (TextView) findViewById(R.id.dialog_app_upgrade_yes);
        noButton = (TextView) findViewById(R.id.dialog_app_upgrade_no);
        tipView.setText(content);
        versiontv.setText(version);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    /**
     * Only onClick reads this flag, and showDialog sets it after create, so init never sees it.
     */
    private void setForce(boolean force) {
        this.isForce = force;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.dialog_app_upgrade_no:
            dismiss();
            if (isForce) {
                MyApplication.getInstance().finishOnCrash();
            }
            return;
        case R.id.dialog_app_upgrade_yes:
            // The yes button does not dismiss the dialog, so the dialog stays up after the store
            // Intent is sent.
            goToPlayStore();
        }
    }

    private void goToPlayStore() {
        // Any exception shows the toast, for example when no installed activity handles the URL.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(downloadUrl);
            intent.setData(content_url);
            context.startActivity(intent);
        }
        catch (Exception ex) {
            ToastUtil.showShort("Can not find any app market!");
        }
    }

    public static AppUpgradeDialog showDialog(Context context, String version, String url, String tip, boolean isForce) {
        // Converts 30dp to pixels for the left and right margins, so the margin keeps the same
        // physical size on every screen density.
        int paddding = CommonUtil.dip2px(context, 30);
        // setCancelable(false) keeps the back key and outside touches from closing the dialog;
        // only the two buttons can act on it.
        AppUpgradeDialog dialog = (AppUpgradeDialog) new AppUpgradeDialogBuilder(context)
                .setUpgradeTip(tip)
                .setVersion(version)
                .setURL(url)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_app_upgrade))
                .setMargins(paddding, 0, paddding, 0)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.scale_in)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.setForce(isForce);
        dialog.show();
        return dialog;
    }


    /**
     * Holds the three strings until create(). create() returns the subclass typed as DialogPlus,
     * so showDialog has to cast the result back.
     */
    private static class AppUpgradeDialogBuilder extends DialogPlus.Builder {
        public String upgradeTip;
        public String url;
        public String version;

        public AppUpgradeDialogBuilder(Context context) {
            super(context);
        }

        public AppUpgradeDialogBuilder setUpgradeTip(String content) {
            this.upgradeTip = content;
            return this;
        }

        public AppUpgradeDialogBuilder setURL(String url) {
            this.url = url;
            return this;
        }

        public AppUpgradeDialogBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        @Override
        public DialogPlus create() {
            AppUpgradeDialog dialog = new AppUpgradeDialog(this);
            dialog.init();
            return dialog;
        }
    }


}
