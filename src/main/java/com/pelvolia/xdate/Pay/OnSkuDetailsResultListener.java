/*
 * Receives the subscription product details loaded by the billing client.
 */
package com.pelvolia.xdate.Pay;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface OnSkuDetailsResultListener {
    void onResponse(List<SkuDetails> skuDetailsList);
}
