package com.pelvolia.xdate.event;

/**
 * Posted when the contact list or a conversation changes; the chat list reloads.
 */
public class ContactUpdateEvent {
}
