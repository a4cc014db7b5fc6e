/*
 * Extends Profile with age, album count, follow flags and distance, and defines identity by id
 * alone. equals compares ids, and hashCode returns the id's hash when one is set.
 */
package com.pelvolia.xdate.Entity;

import com.pelvolia.xdate.Utils.CommonUtil;

public class People extends Profile {
    private int albumCount = 0;// album count
    private int age;
    public static final String AGE = "age";
    private boolean isFollowMe;
    private boolean isFollowed;
    private double distance;

    public People(){

    }

    /**
     * Fills the Profile fields through their setters, and the People fields keep their defaults.
     */
    public People(String userID, String nickname, String headImageName, int gender) {
        this.setId(userID);
        this.setNickname(nickname);
        this.setHeadImage(headImageName);
        this.setGender(gender);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setFollowMe(boolean isFollowMe) {
        this.isFollowMe = isFollowMe;
    }

    public boolean isFollowMe() {
        return isFollowMe;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    @Override
    public boolean equals(Object object) {
        // Any People subclass passes this check, so from this side a plain People and a Friend
        // with the same id compare equal.
        if (object instanceof People) {
            return CommonUtil.isObjectEquals(this.getId(), ((People)object).getId());
        } else {
            return false;
        }
    }

    /**
     * When the id is set, the hash uses the id alone, matching equals.
     */
    @Override
    public int hashCode() {

        // The inherited hash is used only when the id is null.
        int hashCode = super.hashCode();
        if (this.getId() != null) {
            return this.getId().hashCode();
        } else {
            return hashCode;
        }
    }
}
