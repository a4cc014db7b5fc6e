/*
 * Serializable user record whose fields are all set in one constructor call and then only read
 * through getters. There are no setters, so after construction only the protected vip_status can
 * change, and only from subclasses such as UserMatch.
 */
package com.pelvolia.xdate.Entity;

import java.io.Serializable;

/**
 * A user as listed by the server (block list, notifications).
 */
public class UserInfo implements Serializable {

    private String user_id;
    private String email;
    private int gender;
    private String birthday;
    private String nickname;
    private LocationNode country;
    private LocationNode state;
    private LocationNode city;
    private String avatar;
    private int age;
    /**
     * Protected so a subclass can assign it; the constructor never sets it, so a plain UserInfo
     * keeps 0 and isVip returns false.
     */
    protected int vip_status;

    public UserInfo(String user_id, String email, int gender, String birthday, String nickname,
                    LocationNode country, LocationNode state, LocationNode city, String avatar, int age) {
        this.user_id = user_id;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
        this.nickname = nickname;
        this.country = country;
        this.state = state;
        this.city = city;
        this.avatar = avatar;
        this.age = age;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public LocationNode getCountry() {
        return country;
    }

    public LocationNode getCity() {
        return city;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    /**
     * Any positive status counts as VIP, while 0 or a negative value does not.
     */
    public boolean isVip() {
        return vip_status > 0;
    }
}
