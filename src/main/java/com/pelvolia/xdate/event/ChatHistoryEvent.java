package com.pelvolia.xdate.event;

/**
 * Posted when a history IQ for the open conversation has been stored.
 */
public class ChatHistoryEvent {
}
