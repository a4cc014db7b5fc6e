package com.pelvolia.xdate.Entity;

/**
 * A user in the match, like and visitor lists: a UserInfo with position and VIP status.
 */
public class UserMatch extends UserInfo {

    private String position;

    public UserMatch(String user_id, String email, int gender, String birthday, String nickname,
                     LocationNode country, LocationNode state, LocationNode city, String avatar,
                     String position, int age, int vip_status) {
        super(user_id, email, gender, birthday, nickname, country, state, city, avatar, age);
        this.position = position;
        // Set after super because the base constructor takes no VIP status.
        this.vip_status = vip_status;
    }

    public int getVip_status() {
        return vip_status;
    }
}
