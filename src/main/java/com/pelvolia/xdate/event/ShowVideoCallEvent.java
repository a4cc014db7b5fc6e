package com.pelvolia.xdate.event;

/**
 * Posted for a video-call signal from a peer: action 1 invite, 2 refuse, 3 cancel.
 */
public class ShowVideoCallEvent {

    public String uid;
    public String nickname;
    public String birthday;
    public String avatar;
    public String vipStatus;
    /**
     * 1 is invite, 2 refuse, 3 cancel. The other fields describe the peer who sent the signal.
     */
    public int action;

    public ShowVideoCallEvent(String uid, String nickname, String birthday, String avatar, String vipStatus, int action) {
        this.uid = uid;
        this.nickname = nickname;
        this.birthday = birthday;
        this.avatar = avatar;
        this.vipStatus = vipStatus;
        this.action = action;
    }
}
