package com.pelvolia.xdate.event;

/**
 * Posted when the user's VIP status may have changed.
 */
public class VipStatusChangeEvent {

    /**
     * The status after the event, which may equal the previous one.
     */
    public boolean isVip;

    public VipStatusChangeEvent(boolean isVip) {
        this.isVip = isVip;
    }
}
