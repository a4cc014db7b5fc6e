package com.pelvolia.xdate.event;

/**
 * Posted when a purchase has been verified by the server (or failed to be).
 */
public class PurchaseDoneEvent {

    public boolean isSuccess;
    /**
     * Sent whether or not the server verification succeeded.
     */
    public String message;

    public PurchaseDoneEvent(boolean isSuccess, String message) {
        this.isSuccess = isSuccess;
        this.message = message;
    }
}
