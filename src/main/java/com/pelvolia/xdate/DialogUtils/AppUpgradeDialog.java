/*
 * Shows an app upgrade prompt, downloads the new APK in the background with a progress bar, and
 * then hands the file to the system package installer. The nested builder's create() constructs
 * the dialog and calls init(), which binds the views and starts in the DOWNLOAD state. A
 * four-value State field, changed only through init and setState, decides which views
 * renderWithState shows and what the yes button does. The download task holds a partial wake lock
 * while it runs. It returns null on success or an error string, which moves the dialog to INSTALL
 * or ERROR. The no button cancels a running download, dismisses the dialog and, in force mode,
 * calls finishOnCrash on the application.
 */
package com.pelvolia.xdate.DialogUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpgradeDialog extends DialogPlus implements View.OnClickListener {
    private static final String TAG = "AppUpgradeDialog";

    private TextView tipView;
    private TextView versionView;
    private TextView titleView;

    private ProgressBar progressBar;

    private TextView yesButton;
    private TextView noButton;

    private String content;
    private String downloadUrl;
    private String version;
    private Context context;

    /**
     * When true, the no button ends with MyApplication.getInstance().finishOnCrash() after
     * dismissing, instead of only closing the dialog.
     */
    private boolean isForce = false;

    private static final String APK_FILE_NAME = "Sugard-new.apk";

    public static enum State {
        DOWNLOAD, DOWNLOADING, INSTALL, ERROR
    }

    /**
     * Current step of the upgrade flow; onClick reads it to choose the yes-button action, and
     * renderWithState reads it to choose which views to change.
     */
    private State state;
    /**
     * Non-null only while a download is running; both task end callbacks clear it, and the no
     * button uses it to cancel.
     */
    private ApkDownloadTask downloadTask;

    /**
     * The cast requires an AppUpgradeDialogBuilder; any other DialogPlus.Builder throws
     * ClassCastException. Views are not bound here, so init() must run before the dialog is used,
     * and create() does that.
     */
    public AppUpgradeDialog(DialogPlus.Builder builder) {
        super(builder);
        AppUpgradeDialogBuilder b = (AppUpgradeDialogBuilder) builder;
        content = b.upgradeTip;
        downloadUrl = b.url;
        version = b.version;
        context = b.getContext();
    }

    /**
     * Looks views up in the content supplied by the builder's ViewHolder, so it must run after
     * construction. It renders DOWNLOAD with an empty error string, because that string is only
     * read in the ERROR case.
     */
    public void init() {
        titleView = (TextView) findViewById(R.id.dialog_app_upgrade_title);
        versionView = (TextView) findViewById(R.id.dialog_app_upgrade_version);
        tipView = (TextView) findViewById(R.id.dialog_app_upgrade_tip);
        progressBar = (ProgressBar) findViewById(R.id.dialog_app_download_pgbr);
        yesButton = (TextView) findViewById(R.id.dialog_app_upgrade_yes);
        noButton = (TextView) findViewById(R.id.dialog_app_upgrade_no);
        versionView.setText(version);
        tipView.setText(content);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        state = State.DOWNLOAD;
        renderWithState("");
    }

    private void setState(State newState, String error) {
        state = newState;
        renderWithState(error);
    }

    /**
     * Each case changes only the views it names and leaves the others as earlier states set them.
     * For example, DOWNLOADING followed by INSTALL keeps the progress bar visible and the tip
     * hidden, and shows the yes button relabelled as install.
     */
    private void renderWithState(String error) {
        switch (state) {
            case DOWNLOAD:
                yesButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADING:
                progressBar.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
                yesButton.setVisibility(View.GONE);
                break;
            case INSTALL:
                yesButton.setVisibility(View.VISIBLE);
                yesButton.setText(R.string.install);
                break;
            // The tip view is reused to show the error text. With the yes button hidden and the no
            // button relabelled close, closing is the only action left in this state.
            case ERROR:
                tipView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipView.setText(error);
                yesButton.setVisibility(View.GONE);
                noButton.setText(R.string.close);
                break;
        }
    }

    /**
     * showDialog calls this between create() and show(), because the builder has no setting for
     * it.
     */
    public void setForce(final boolean f) {
        isForce = f;
    }

    /**
     * onClick only calls this in the DOWNLOAD state. onPreExecute then switches to DOWNLOADING and
     * hides the yes button, so a second task cannot be started from the dialog.
     */
    private void downloadApk() {

        Log.i(TAG, "Begin download url:" + downloadUrl);
        downloadTask = new ApkDownloadTask(context);
        downloadTask.execute(downloadUrl);
    }

    /**
     * Returns true once the installer intent has been started. It returns false when the user is
     * sent to the unknown-sources settings instead, so the caller keeps the dialog open in INSTALL
     * and the user can tap install again after granting the permission.
     */
    private boolean installApk() {
        Log.i(TAG, "Begin install apk" );
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {  //判读版本是否在8.0以上
            boolean b = context.getPackageManager().canRequestPackageInstalls();
            if (b) {
                //安装app
                doInstallApk();
            } else {
                //请求安装未知应用来源的权限
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                context.startActivity(intent1);
                return false;
            }
        } else {
            //安装app
            doInstallApk();
        }
        return true;
    }

    /**
     * The Uri comes from FileUtils.getFileUri with the same APK_FILE_NAME that the download task
     * wrote through FileUtils.getFile, so both must keep using that constant.
     */
    private void doInstallApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileUtils.getFileUri(APK_FILE_NAME,context,false);
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * A non-static inner class, so its UI-thread callbacks can call setState and update
     * progressBar and downloadTask on the enclosing dialog. A null result means the download
     * finished, and any other value is error text shown to the user.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // The stream and connection are declared outside the try block so the finally block
            // can close them on every exit path.
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "Download Apk file failed, Server returned HTTP"
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                File file = FileUtils.getFile(APK_FILE_NAME,context);
                input = connection.getInputStream();
                output = new FileOutputStream(file);

                // Copies in 4096-byte chunks. Progress is the percentage of bytes read; for
                // example, with fileLength 2000000 and total 500000, 500000*100/2000000 gives 25.
                // Because total is a long, the multiplication by 100 cannot overflow an int.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // When the length is unknown (-1) or zero, no progress is published and
                        // the bar does not move.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Log.e(TAG, "Download Apk file failed.", e);
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground starts, so the wake lock is already held for
         * the whole transfer. The lock tag is this class's name.
         */
        @Override
        protected void onPreExecute() {
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            setState(State.DOWNLOADING, "");
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the lock taken in onPreExecute. AsyncTask calls this only when the task was
            // not cancelled.
            mWakeLock.release();
            if (result == null) {
                setState(State.INSTALL, "");
            } else {
                setState(State.ERROR, result);
            }
            downloadTask = null;
        }

        /**
         * Called in place of onPostExecute after cancel(true). The dialog has already been
         * dismissed by the no button, so no state change is rendered here.
         */
        @Override
        protected void onCancelled(String result) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            downloadTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_app_upgrade_no:
                // cancel(true) also interrupts the background thread, which can make a blocked
                // read throw.
                if (state == State.DOWNLOADING && downloadTask != null) {
                    downloadTask.cancel(true);
                }
                dismiss();
                if (isForce) {
                    MyApplication.getInstance().finishOnCrash();
                }
                break;
            case R.id.dialog_app_upgrade_yes:
                // DOWNLOADING and ERROR have no yes action; the yes button is hidden in both
                // states anyway.
                switch (state) {
                    case DOWNLOAD:
                        downloadApk();
                        break;
                    case INSTALL:
                        if (installApk()) {
                            dismiss();
                        }
                        break;
                }
                break;

        }

    }

    /**
     * The margin is 30dp converted to pixels on the left and right. setCancelable(false) means
     * only the two buttons can close the dialog.
     */
    public static AppUpgradeDialog showDialog(Context context, String version, String url, String updateContent, boolean isForce) {
        int margin = CommonUtil.dip2px(context, 30);
        AppUpgradeDialog dialog = (AppUpgradeDialog) new AppUpgradeDialogBuilder(context)
                .setUpgradeTip(updateContent)
                .setVersion(version)
                .setURL(url)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_app_upgrade))
                .setMargins(margin, 0, margin, 0)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.scale_in)
                .setOutAnimation(R.anim.fade_out)
                .create();

        dialog.setForce(isForce);
        dialog.show();

        return dialog;
    }

    /**
     * Carries the tip, URL and version strings that the AppUpgradeDialog constructor copies out of
     * the builder.
     */
    private static class AppUpgradeDialogBuilder extends Builder {
        public String upgradeTip;
        public String url;
        public String version;

        public AppUpgradeDialogBuilder(Context context) {
            super(context);
        }

        public AppUpgradeDialogBuilder setUpgradeTip(String tip) {
            upgradeTip = tip;
            return this;
        }

        public AppUpgradeDialogBuilder setURL(String u) {
            url = u;
            return this;
        }

        public AppUpgradeDialogBuilder setVersion(String v) {
            version = v;
            return this;
        }

        /**
         * Returns a dialog whose views are already bound and rendered in the DOWNLOAD state.
         */
        @Override
        public DialogPlus create() {
            AppUpgradeDialog dialog = new AppUpgradeDialog(this);
            dialog.init();
            return dialog;
        }
    }
}
