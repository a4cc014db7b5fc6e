package com.pelvolia.xdate.event;

/**
 * Posted when the peer refuses a video call.
 */
public class CloseVideoCallEvent {
}
