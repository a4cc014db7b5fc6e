/*
 * Holds one user's profile as returned for a search, as a plain serializable bean with a getter
 * and setter per field and no logic of its own. Status values (deletion, like, block, VIP) and the
 * coded traits gender, body type and orientation are ints. Birthday, height, voice length, labels
 * and answers are kept as unparsed strings, and location is split into three LocationNode objects.
 */
package com.pelvolia.xdate.Entity;

import java.io.Serializable;

/**
 * Serializable means a non-null country, state or city is written too, so LocationNode must itself
 * be Serializable or writing the object throws NotSerializableException; with no serialVersionUID
 * declared, the runtime computes one from the class shape, and adding or removing fields changes
 * it.
 */
public class SearchItem implements Serializable {
    /**
     * Flags are plain ints rather than booleans, so any value is accepted; an item whose setter
     * never runs reads 0.
     */
    private int is_deleted;

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(int is_blocked) {
        this.is_blocked = is_blocked;
    }

    private int is_liked;
    private int is_blocked;
    /**
     * Kept as one opaque string; nothing here parses or checks its format.
     */
    private String answers;

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    private String user_id;


    private int gender;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Country, state and city are independent references, and each may be null on its own; no
     * setter checks that they agree.
     */
    private LocationNode country;

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getState() {
        return state;
    }

    public void setState(LocationNode state) {
        this.state = state;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }

    private LocationNode state;
    private LocationNode city;

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String album;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    private String voice_intro;

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    /**
     * A string, not a number, so callers must parse it themselves before doing arithmetic on the
     * length.
     */
    private String voice_time;

    public String getVoice_time() {
        return voice_time;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    private String height;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    private String labels;

    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    private int vip_status;

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    private int bodytype;

    public int getBodytype() {
        return bodytype;
    }

    public void setBodytype(int bodytype) {
        this.bodytype = bodytype;
    }

    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
