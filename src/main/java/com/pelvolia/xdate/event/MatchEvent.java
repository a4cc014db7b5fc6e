package com.pelvolia.xdate.event;

/**
 * Posted when a push says the user got a new match.
 */
public class MatchEvent {

    /**
     * The id of the new match, as carried by the push.
     */
    public String matchId;

    public MatchEvent(String matchId) {
        this.matchId = matchId;
    }
}
