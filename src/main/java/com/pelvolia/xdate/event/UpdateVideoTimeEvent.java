package com.pelvolia.xdate.event;

/**
 * Carries the text of a finished video call to show in the conversation.
 */
public class UpdateVideoTimeEvent {

    /**
     * The finished text, shown in the conversation as is.
     */
    public String message;

    public UpdateVideoTimeEvent(String message) {
        this.message = message;
    }
}
