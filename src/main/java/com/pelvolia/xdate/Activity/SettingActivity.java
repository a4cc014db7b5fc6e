/*
 * Settings screen for notification status, account security, about, purchase restore and logout.
 * The restore row is shown when the active purchase is purchased but not auto-renewing. VIP status
 * events then show or hide that row on the main thread while the screen is registered with
 * EventBus, between onCreate and onDestroy. Each resume rereads whether the system allows
 * notifications, shows the result and reports it to the server.
 */
package com.pelvolia.xdate.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Pay.PaymentClient;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.event.VipStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView notificationView;
    private RelativeLayout setting_restore;
    /**
     * Platform action for the app details settings page, opened with this package's uri.
     */
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

    private LottieAnimationView load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);
        // Guarded because EventBus throws when the same subscriber registers twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View account_security = findViewById(R.id.setting_account_security);

        findViewById(R.id.setting_notification).setOnClickListener(this);
        account_security.setOnClickListener(this);
        TextView account_email_view = findViewById(R.id.setting_account_email);
        load = findViewById(R.id.load);
        findViewById(R.id.setting_about).setOnClickListener(this);
        TextView version_view = findViewById(R.id.setting_version);

        notificationView = findViewById(R.id.setting_notification_email);

        setting_restore = findViewById(R.id.setting_restore_purchase);
        version_view.setText("Version " + CommonUtil.getAppVersionName(this));
        findViewById(R.id.setting_logout).setOnClickListener(this);
        View back_view = findViewById(R.id.back);
        FontTextView title = findViewById(R.id.title);
        title.setText("Settings");
        back_view.setOnClickListener(this);
        setting_restore.setOnClickListener(this);

        checkActivePurchase();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        // A vip_status of 1 hides the restore row, and any other value shows it.
        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
            setting_restore.setVisibility(View.GONE);
        } else {
            setting_restore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so coming back from system settings refreshes both the label and
        // the server value.
        final boolean isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isNotificationEnabled) {
            notificationView.setText("Turned on");
        } else {
            notificationView.setText("Turned off");
        }
        // The system switch is the push switch: the server learns it here (settings/push_set).
        CommonUtil.sendToServer(isNotificationEnabled);
    }

    /**
     * Shows the restore row only for a purchase that is purchased and not auto-renewing; otherwise
     * the row keeps its layout visibility.
     */
    private void checkActivePurchase() {
        PaymentClient client = MyApplication.getPaymentClient();
        Purchase purchase = client.getActivePurchase();
        if (purchase != null) {
            if (!purchase.isAutoRenewing() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                setting_restore.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_notification:
                openSetting();
                break;
            case R.id.setting_account_security:
                startNextActivity(SettingActivity.this, AccountSecurityActivity.class);
                break;
            case R.id.setting_about:
                startNextActivity(SettingActivity.this, AboutActivity.class);
                break;
            case R.id.setting_restore_purchase:
                PaymentClient client = MyApplication.getPaymentClient();
                Purchase purchase = client.getActivePurchase();
                if (purchase != null) {
                    // With an active purchase, starts a subscription flow for its first SKU;
                    // without one, the VIP dialog opens instead.
                    client.subscribe(this, client.getSkuDetails(purchase.getSkus().get(0)));
                } else {
                    CommonUtil.showVipDialog(SettingActivity.this, 0);
                }
                break;
            case R.id.setting_logout:
                DialogFactory.showAlertDialog(SettingActivity.this, getResources().getString(R.string.sure_log_out),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                load.setVisibility(View.VISIBLE);
                                load.playAnimation();
                                // The loader is passed to the logout routine, and the logout
                                // listener is then removed so further taps cannot start a second
                                // logout.
                                MyApplication.getAuthenManager().onLogout(SettingActivity.this, true, load);
                                findViewById(R.id.setting_logout).setOnClickListener(null);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                break;
            case R.id.back:
                SettingActivity.this.finish();
                break;
        }
    }

    private void openSetting() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 1) {
            // Opens this app's details page in system settings, where notifications can be
            // switched.
            intent = new Intent(SETTINGS_ACTION).setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(SETTINGS_ACTION).setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, sends a message for MyApplication.uid when it is not
        // empty.
        if (!CommonUtil.empty(MyApplication.uid))
            CommonUtil.sendVideoMessage(MyApplication.uid);
    }
}
