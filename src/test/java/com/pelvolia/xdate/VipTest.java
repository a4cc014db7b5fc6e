/*
 * Robolectric tests drive the VIP upgrade screen opened from a freshly created user's profile,
 * using helpers inherited from AppTest to create users, move between activities with next and wait
 * with waitFor. The first test checks the plan grid and the self-turning banner, then checks that
 * tapping continue without Play changes nothing. The second feeds a purchase straight into the
 * application's payment client and expects the refused verification to keep VIP off everywhere and
 * reveal restore in settings.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pelvolia.xdate.Activity.SettingActivity;
import com.pelvolia.xdate.Activity.UserActivity;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import standin.StandInServers;

/** The VIP upgrade screen and its purchase, which the stand-in verifies as unpaid. */
public class VipTest extends AppTest {

    @Test
    public void theUpgradeShowsThreePlansAndSubscribingWithoutPlayStaysUnpaid() {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        UserActivity user = openMe(phone);
        user.findViewById(R.id.user_vip_upgrade).performClick();
        VipUpgradeActivity vip = next(user, VipUpgradeActivity.class);

        ViewGroup plans = vip.findViewById(R.id.gridview);
        assertEquals(3, plans.getChildCount());
        assertEquals("$19.99", price(plans, 0));
        assertEquals("$49.99", price(plans, 1));
        assertEquals("$79.99", price(plans, 2));
        ViewPager banner = vip.findViewById(R.id.guide_vp);
        int first = banner.getCurrentItem();
        // Passes only once the pager has moved exactly one page past where it started with no
        // input, for example from item 0 to item 1.
        waitFor("the banner to turn by itself", () -> banner.getCurrentItem() == first + 1);

        vip.findViewById(R.id.cont).performClick();
        // Idling the main looper runs whatever the click posted, so any dialog or finish it
        // scheduled would exist before the assertions below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(vip.isFinishing());
        assertFalse(StandInServers.directory().isVip(me));
        assertEquals(0, PreferenceUtil.getIntPreference("vip_status"));
    }

    @Test
    public void aPurchaseTheServerRefusesLeavesVipOffShowsTheFailureAndOffersRestore() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        UserActivity user = openMe(phone);
        user.findViewById(R.id.user_setting).performClick();
        SettingActivity settings = next(user, SettingActivity.class);
        View restore = settings.findViewById(R.id.setting_restore_purchase);
        // Restore starts hidden for a user with no purchase, and this same view reference is
        // checked again after the refusal.
        assertEquals(View.GONE, restore.getVisibility());
        user.findViewById(R.id.user_vip_upgrade).performClick();
        VipUpgradeActivity vip = next(user, VipUpgradeActivity.class);

        // Putting the phone into orderId and purchaseToken makes each test's purchase distinct.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.3311-" + phone + "\",\"packageName\":\"com.pelvolia.xdate\","
                + "\"productId\":\"xdate_vip_3\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok-" + phone + "\",\"autoRenewing\":true,\"acknowledged\":false}", "sig");
        // Calling onPurchasesUpdated directly with an OK result hands the purchase to the app as
        // if billing had delivered it, skipping any Play purchase flow.
        MyApplication.getPaymentClient().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        String failure = vip.getString(R.string.purchase_verify_fail);
        // contentEquals compares the dialog's CharSequence message with the expected string
        // resource.
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failure.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(vip.isFinishing());
        assertFalse(StandInServers.directory().isVip(me));
        assertEquals(0, PreferenceUtil.getIntPreference("vip_status"));

        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        next(settings, VipUpgradeActivity.class);
    }

    /**
     * Reads the price label of the i-th plan cell; i must be below the grid's child count or
     * getChildAt yields null.
     */
    private static String price(ViewGroup plans, int i) {
        return ((TextView) plans.getChildAt(i).findViewById(R.id.price)).getText().toString();
    }
}
