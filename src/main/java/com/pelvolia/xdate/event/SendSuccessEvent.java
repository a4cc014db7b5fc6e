package com.pelvolia.xdate.event;

/**
 * Posted for every incoming message stanza; the chat screen uses it to confirm its last sent message.
 */
public class SendSuccessEvent {
}
