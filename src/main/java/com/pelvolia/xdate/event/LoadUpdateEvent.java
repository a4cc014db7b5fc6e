package com.pelvolia.xdate.event;

/**
 * Posted when the server's contact list came back empty.
 */
public class LoadUpdateEvent {
}
