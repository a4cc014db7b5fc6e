package com.pelvolia.xdate.event;

/**
 * Asks the main screen to play one of its animations.
 */
public class AnimationRequestEvent {

    /**
     * Its meaning is defined by the screen that plays it.
     */
    public int animationId;

    public AnimationRequestEvent(int animationId) {
        this.animationId = animationId;
    }
}
