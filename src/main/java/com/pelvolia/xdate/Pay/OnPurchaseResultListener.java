/*
 * Receives a purchase verification outcome: a success flag and a user-facing message.
 */
package com.pelvolia.xdate.Pay;

public interface OnPurchaseResultListener {
    void onPurchaseDone(boolean success, String msg);
}
