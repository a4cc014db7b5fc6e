/*
 * Wraps the Play Billing client to sell three subscription tiers and turn completed purchases into
 * VIP status. The constructor connects and, once connected, caches product details and any
 * existing purchase. subscribe launches the purchase screen from those cached details, and the
 * library reports the outcome through onPurchasesUpdated. Each completed purchase is acknowledged
 * and checked by the server through verifySubs. On success that writes VIP status to the in-memory
 * profile and both preference stores before events are posted. checkPurchaseStatus reuses the
 * cached purchase to restore VIP status when the stored flag is not set.
 */
package com.pelvolia.xdate.Pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.SharedPreferenceUtils;
import com.pelvolia.xdate.callback.CallBack;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.event.PurchaseDoneEvent;
import com.pelvolia.xdate.event.VipStatusChangeEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PaymentClient implements PurchasesUpdatedListener {

    private static final String TAG = "BillingClient";
    public static final String SKU_ONE_MONTH = "xdate_vip_1";
    public static final String SKU_THREE_MONTH = "xdate_vip_3";
    public static final String SKU_SIX_MONTH = "xdate_vip_6";

    private BillingClient billingClient;
    /**
     * Starts empty and is replaced only by a successful product query, so getSkuDetails returns
     * null for every SKU until the first query succeeds.
     */
    private List<SkuDetails> skuDetailList = new ArrayList<>();
    /**
     * Set by queryPurchases to a purchased subscription; it stays null until that runs after
     * setup.
     */
    private Purchase activePurchase;
    private Context mContext;
    /**
     * Remembered by subscribe so that verification can use the activity that launched the
     * purchase; the constructor context is used while it is null.
     */
    private Activity curPurchaseActivity;
    /**
     * Response code of the last product query. It starts at 0, which is none of the three service
     * failure codes subscribe checks for, so a first subscribe call goes ahead.
     */
    private int curRespondCode;

    public PaymentClient(Context context) {
        mContext = context;
        Log.i(TAG, "Starting billing client setup");
        // The client itself is the purchase listener, so launchBillingFlow outcomes arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Billing client setup finished");
                // Both queries need a connected client, so they run only from this callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetailsAsync(null);
                    queryPurchases();
                } else {
                    Log.e(TAG, "Failed setup billing client: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here.
                Log.e(TAG, "Can not connect the Google billing service");
            }
        });
    }

    /**
     * Asks for the three subscription SKUs. The response code is stored on every reply, but the
     * cache and the listener are touched only on OK, so a failed query keeps the old list and
     * never calls back.
     */
    public void querySkuDetailsAsync(OnSkuDetailsResultListener listener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_ONE_MONTH);
        skuList.add(SKU_THREE_MONTH);
        skuList.add(SKU_SIX_MONTH);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            curRespondCode = billingResult.getResponseCode();
            if (curRespondCode == BillingClient.BillingResponseCode.OK) {
                skuDetailList = skuDetailsList;
                if (listener != null) {
                    listener.onResponse(skuDetailsList);
                }
            }
        });
    }

    public void queryPurchases() {
        // Synchronously reads the purchases the billing library already holds; a non-OK result
        // leaves activePurchase as it was.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        Log.i(TAG, "Found getResponseCode: " + result.getResponseCode());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = result.getPurchasesList();
            if (!CommonUtil.empty(purchaseList)) {
                for (Purchase purchase : purchaseList) {
                    Log.i(TAG, "Found getPurchaseState: " + purchase.getPurchaseState());
                    Log.i(TAG, "Found purchase: " + purchase.getOrderId());
                    // Pending and other states are skipped; if several purchases are in PURCHASED
                    // state, the last one in the list is kept.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.i(TAG, "Found canceled purchase: " + purchase.getOrderId());
                        activePurchase = purchase;
                    }
                }
            } else {
                Log.i(TAG, "Found purchaseList is null!!! ");
            }
        }
    }

    /**
     * Linear scan over the cached list; returns null when the list has not loaded or the SKU is
     * absent.
     */
    public SkuDetails getSkuDetails(String skuName) {
        SkuDetails skuDetails = null;
        for (SkuDetails temp : skuDetailList) {
            if (CommonUtil.isObjectEquals(temp.getSku(), skuName)) {
                skuDetails = temp;
            }
        }
        return skuDetails;
    }

    public void subscribe(Activity activity, String skuId) {
        // A service failure on the last product query blocks the purchase. The query is retried in
        // the background and an alert is shown, so a later call can proceed once a retry succeeds.
        if (curRespondCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || curRespondCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || curRespondCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
        ) {
            querySkuDetailsAsync(null);
            DialogFactory.showAlertDialog(activity, activity.getString(R.string.billing_service_unavailable));
            return;
        }
        SkuDetails skuDetails = getSkuDetails(skuId);
        // An unknown or not yet loaded SKU ends here with no message.
        if (skuDetails != null) {
            subscribe(activity, skuDetails);
        }
    }

    public void subscribe(Activity activity, SkuDetails skuDetails) {
        if (billingClient.isReady()) {
            curPurchaseActivity = activity;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            // An OK code only means the purchase screen opened; the actual result comes to
            // onPurchasesUpdated. Codes other than the three below show nothing.
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    DialogFactory.showAlertDialog(activity, R.string.canceled);
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    DialogFactory.showAlertDialog(activity, R.string.item_unavailable);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    DialogFactory.showAlertDialog(activity, R.string.owned_purchase);
                    break;
            }
        } else {
            DialogFactory.showAlertDialog(activity, R.string.billing_not_setup);
        }
    }

    public List<SkuDetails> getSkuDetails() {
        return skuDetailList;
    }

    public Purchase getActivePurchase() {
        return activePurchase;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancellations and errors from the purchase screen are ignored here; only a successful
        // update with at least one purchase is processed.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CommonUtil.empty(purchases)) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are left alone here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledgment runs asynchronously and its result is only logged; server
            // verification below starts without waiting for it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    Log.i(TAG, "Acknowledge subs result: " + billingResult.getResponseCode());
                });
            }
            verifySubs(purchase, (success, msg) -> {
                // Both events are posted for success and failure alike, each carrying the
                // verification outcome.
                EventBus.getDefault().post(new VipStatusChangeEvent(success));
                EventBus.getDefault().post(new PurchaseDoneEvent(success, msg));
            });
        }
    }

    /**
     * Sends the session token, the purchase JSON and its signature to the server. Success requires
     * vip_status 1 in the reply; any other reply is routed into onFail, so the listener gets false
     * with the failure message.
     */
    public void verifySubs(Purchase purchase, OnPurchaseResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        NetworkService.getInstance().submitRequest(curPurchaseActivity == null ? mContext : curPurchaseActivity, "home/check_android_trans", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                if (listener != null) {
                    listener.onPurchaseDone(false, mContext.getResources().getString(R.string.purchase_verify_fail));
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Example: a reply of {"vip_status":0}, or one without the field (optInt gives 0),
                // goes to onFail.
                if (response.optInt("vip_status") == 1) {
                    UserInfoHolder.getInstance().getProfile().setVipStatus(1);
                    SharedPreferenceUtils.updatePreference("profile", "vip_status", 1);
                    PreferenceUtil.putIntPreference("vip_status", 1);
                    if (listener != null) {
                        listener.onPurchaseDone(true, "");
                    }
                } else {
                    onFail(response);
                }
            }

            // A cancelled request never calls the listener.
            @Override
            public void onCancel() {
            }
        });
    }

    // verifies the active purchase with the server when the stored VIP status is not set
    public void checkPurchaseStatus(CallBack callBack) {
        if (this.activePurchase != null) {
            Log.i("checkPurchaseStatus", String.valueOf(activePurchase.getOrderId()));
        }
        // Does nothing until queryPurchases has found a purchase, so calling this before billing
        // setup finishes has no effect. It also skips when VIP status is already stored as 1.
        if (this.activePurchase != null && PreferenceUtil.getIntPreference("vip_status") != 1) {
            Log.i(TAG, "There is active purchase to verify");
            Log.i(TAG, String.valueOf(this.activePurchase.getOrderId()));
            this.verifySubs(this.activePurchase, (success, msg) -> {
                // callBack runs only on success; a failed verification leaves it uncalled and the
                // stored status unchanged.
                if (success) {
                    UserInfoHolder.getInstance().getProfile().setVipStatus(1);
                    PreferenceUtil.putIntPreference("vip_status", 1);
                    if (callBack != null) {
                        callBack.process();
                    }
                }
            });
        }
    }
}
