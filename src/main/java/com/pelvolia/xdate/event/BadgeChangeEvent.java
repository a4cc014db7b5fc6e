package com.pelvolia.xdate.event;

/**
 * Posted when the badge counters change.
 */
public class BadgeChangeEvent {
}
