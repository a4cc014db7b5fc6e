/*
 * Models one user's profile as a serializable bean: identity and phone strings, three location
 * levels, integer-coded attributes, photos, a voice intro, and VIP and verification state. The
 * string constants are attribute key names, and SearchFilter reuses several of them as keys of its
 * own map. Editing works on copies. clone builds a copy to edit, and isChanged compares that copy
 * with another profile over the editable fields only. clear blanks most attributes while keeping
 * identity and account state. The constructor and getPublicPhotoList keep the photo list non-null,
 * which the photo helpers and clone rely on.
 */
package com.pelvolia.xdate.Entity;

import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.annotation.SharedStore;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Objects;

public class Profile implements Serializable {
    /**
     * Java serialization checks this UID when it reads data back, so changing it makes Profile
     * data serialized earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 223928227516L;

    /**
     * Attribute key names. SearchFilter uses GENDER, ETHNICITY, BODY_TYPE, COUNTRY, DISTRICT, CITY
     * and VERIFY_STATUS from this list as keys in the map that its toMap writes and its initData
     * reads.
     */
    public final static String NAME="name";
    public final static String BIRTHDAY="birthday";
    public final static String COUNTRY_CODE="country_code";
    public final static String PHONE="phone";

    public final static String MAXHEIGH="maxheight";
    public final static String MINHEIGHT="minheight";
    public final static String NTFTIME="ntftime";
    public final static String NTFMESSAGE="ntfmessage";
    public final static String PUSHSET="push_set";

    public final static String AGERANGE="agerange";
    public final static String HEIGHTRANGE="heightrange";
    public final static String DISTANCE="distance";
    public final static String LIKE="like";
    public final static String MATCH="match";
    public final static String VIEW="view";

    public final static String MESSAGE="message";
    public final static String AREA="area_1";
    public final static String CITY="city";
    public final static String BADGE="badge";
    public final static String CITYNAME="cityname";
    public final static String DISTRICT="state";
    public final static String DISTRICTNAME="statename";
    public final static String DISTRICTF="statef";
    public final static String DISTRICTFNAME="statefname";
    public final static String COUNTRY="country";
    public final static String COUNTRYNAME="countryname";
    public final static String COUNTRYF="countryf";
    public final static String COUNTRYNAMEF="countrynamef";
    public final static String CITYF="cityf";
    public final static String CITYNAMEF="citynamef";
    public final static String ID="user_id";
    public final static String IM="im";
    public final static String N_T_F="n_t_f";
    public final static String ANSWER="answers";

    public final static String GENDER="gender";
    public final static String LABELS="labels";
    public final static String HEIGHT="height";
    public final static String WEIGHT="weight";
    public final static String BODY_TYPE="body";
    public final static String EYE_COLOR="eye_color";
    public final static String HAIR_COLOR="hair_color";
    public final static String ETHNICITY="ethnicity";
    public final static String OCCUPATION="occupation";
    public final static String EDUCATION="education";
    public final static String RELATIONSHIP="relationship_status";
    public final static String DRINKING="drinking";
    public final static String SMOKING="smoking";
    public final static String ORIENTATION="orientation";
    public final static String IS_DELETED="is_deleted";
    public final static String AVATAR="avatar";
    public final static String VOICE_INTRO="voice_intro";
    public final static String VOICE_LENGTH="voice_time";
    public final static String ALBUM="album";
    public final static String RELIGION="religion";
    public final static String HOBBY="hobby";
    public final static String NICKNAME ="nickname";
    public final static String IMAGE_MAIN="headimg";
    public final static String ABOUT_ME ="about_me";
    public final static String ABOUT_MY_MATCH ="about_my_match";
    public final static String PHOTOS ="photos";
    public final static String PRIVATE_PHOTO_PREFIX="private_photo_";
    public final static String PUBLIC_PHOTO_PREFIX ="public_photo_";
    /**
     * These limits are declared for callers. Nothing in this class checks them, so addPublicPhoto
     * and setAboutMe accept any count or length.
     */
    public final static int MAX_PHOTO_NUM=6;
    public final static int MAX_ABOUT_CHAR_COUNT = 200;
    public final static String VIP_STATUS ="vip_status";
    public final static String VOICE_UPLOAD ="upload_voice";
    public final static String VERIFY_STATUS="verify_status";
    public final static String VERIFY_IMAGE="verify_img";
    /**
     * Gender codes stored in gender. isFemale treats 2 (GENDER_WOMAN) and also 4 as female.
     * SearchFilter numbers its gender filter differently (female 1, male 2).
     */
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMAN = 2;
    /**
     * Values for verifyStatus. A new profile starts at VERIFY_INIT, and isVerified returns true
     * only at VERIFY_SUCCESS, which SearchFilter also sends when its verified flag is set.
     */
    public static final int VERIFY_INIT = 1;
    public static final int VERIFY_PENDING = 2;
    public static final int VERIFY_FAILED = 3;
    public static final int VERIFY_SUCCESS = 4;

    public final static String SEXUAL="sexual";

    public final static String ANSWERLIST="answerlist";



    public final static String FilterLable="FilterLable";


    private String im;
    private String user_id;
    private String country_code;
    private String phone;
    private String nickname;
    private String birthday;
    /**
     * Each location level holds a whole LocationNode object. isChanged compares these through
     * CommonUtil.isObjectEquals, and clear sets all three to null.
     */
    private LocationNode country;
    private LocationNode district;
    private LocationNode city;
    private int gender;

    /**
     * Integer-coded attributes that start at 0. clear sets each of them back to 0 except sexual.
     * isChanged compares all of them except push_set, is_deleted, orientation and sexual.
     */
    private int height;
    private int weight;
    private int body;
    private int eyeColor;
    private int hairColor;
    private int occupation;
    private int education;
    private int relationship;
    private int smoking;
    private int drinking;
    private int orientation;
    private int ethnicity;
    private int religion;
    private int push_set;
    private int is_deleted;
    private int sexual;

    /**
     * Handled as one long value: it is copied, cleared to 0 and compared as a whole.
     */
    private long hobby;

    /**
     * clear sets this to "" and clone copies it, but isChanged does not compare it.
     */
    private String labels;

    @SharedStore(comparable = false, key = "voiceIntro")
    public String voiceIntro;

    /**
     * Stored as an int under "voiceLength"; clone() copies it.
     */
    @SharedStore(comparable = false, key = "voiceLength", type = "int")
    public int voiceLength;

    private String avatar;

    /**
     * getAlbum hands out the stored array itself, not a copy, so writing to its elements changes
     * this profile.
     */
    private String[] album;

    /**
     * Public and reachable directly as well as through its accessors. clone copies it, while clear
     * and isChanged leave it out.
     */
    public String headImage;

    /**
     * setPublicPhotoList stores the caller's list itself, so later changes the caller makes to
     * that list show up in this profile.
     */
    private LinkedList<String> publicPhotoList;

    private String aboutMe ="";

    private String aboutMyMatch ="";

    /**
     * 0 means not VIP. isVip counts any positive value, so both 1 and 2 count as VIP.
     */
    private int vipStatus=0;

    private int verifyStatus=VERIFY_INIT;
    private String verifyImage;

    /**
     * Starts with non-null strings so isChanged can call equals on nickname, im, aboutMe and
     * aboutMyMatch; birthday stays null until set, which isChanged tolerates.
     */
    public Profile(){
        im="";
        user_id="0";
        country_code ="1";
        phone ="1";
        nickname="";
        // The list has to exist before getPublicPhoto, addPublicPhoto or clone run, because they
        // use the field without a null check.
        publicPhotoList=new LinkedList<String>();
        aboutMe ="";
        aboutMyMatch ="";
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getId() {
        return user_id;
    }

    public void setId(String userId) {
        this.user_id = userId;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getDistrict() {
        return district;
    }

    public void setDistrict(LocationNode district) {
        this.district = district;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Returns true for codes 2 and 4 only. GENDER_MAN (1), an unset 0 and any other value give
     * false.
     */
    public boolean isFemale() {
        return (gender == 2) || (gender == 4);
    }

    public String getVoiceIntro() {
        return this.voiceIntro;
    }

    public void setVoiceIntro(String uri) {
        this.voiceIntro = uri;
    }

    public int getVoiceLength() {
        return this.voiceLength;
    }

    public void setVoiceLength(int length) {
        this.voiceLength = length;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getRelationship() {
        return relationship;
    }

    public int getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(int ethnicity) {
        this.ethnicity = ethnicity;
    }

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public int getEducation() {
        return education;
    }


    public void setEducation(int education) {
        this.education = education;
    }

    public int getSmoking() {
        return smoking;
    }


    public void setSmoking(int smoking) {
        this.smoking = smoking;
    }

    public int getDrinking() {
        return drinking;
    }


    public void setDrinking(int drinking) {
        this.drinking = drinking;
    }

    public int getBodyType(){
        return body;
    }

    public void setBodyType(int bodyType) {
        this.body=bodyType;
    }

    public int getPushset() {
        return push_set;
    }

    public void setPushset(int mpush_set) {
        this.push_set=mpush_set;
    }

    public int getIsDeleted() {
        return is_deleted;
    }

    public void setIsDeleted(int mis_deleted) {
        this.is_deleted=mis_deleted;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int morientation) {
        this.orientation=morientation;
    }

    public int getSexual() {
        return sexual;
    }

    public void setSexual(int sexual) {
        this.sexual = sexual;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar=avatar;
    }

    public String[] getAlbum() {
        return album;
    }

    public void setAlbum(String[] album) {
        this.album=album;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels=labels;
    }

    public int getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(int eyeColor) {
        this.eyeColor=eyeColor;
    }

    public int getHairColor() {
        return hairColor;
    }

    public void setHairColor(int hairColor) {
        this.hairColor=hairColor;
    }

    public int getReligion() {
        return religion;
    }

    public void setReligion(int religion) {
        this.religion=religion;
    }

    public long getHobby() {
        return hobby;
    }

    public void setHobby(long hobby) {
        this.hobby=hobby;
    }

    public String getAboutMe() {
        return aboutMe ;
    }

    public void setAboutMe (String about) {
        this.aboutMe =about;
    }

    public void setAboutMyMatch(String aboutMyMatch) {
        this.aboutMyMatch = aboutMyMatch;
    }

    public String getAboutMyMatch() {
        return aboutMyMatch;
    }

    public int getVipStatus(){
        return this.vipStatus;
    }

    /**
     * Any positive status counts as VIP. 0 and negative values give false.
     */
    public boolean isVip() { return this.vipStatus > 0; }

    public void setVipStatus(int status){
        this.vipStatus=status;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * Only VERIFY_SUCCESS counts. VERIFY_PENDING (2) and VERIFY_FAILED (3) both return false.
     */
    public boolean isVerified() { return verifyStatus == VERIFY_SUCCESS; }

    public void setVerifyImage(String verifyImage) {
        this.verifyImage = verifyImage;
    }

    public String getVerifyImage() {
        return verifyImage;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImg) {
        this.headImage = headImg;
    }

    /**
     * Recreates and stores an empty list if the field is null. The returned list is the profile's
     * own, so adding to it changes this profile.
     */
    public LinkedList<String> getPublicPhotoList() {
        if(publicPhotoList==null){
            publicPhotoList=new LinkedList<String>();
        }
        return publicPhotoList;
    }

    public void setPublicPhotoList(LinkedList<String> photoList) {
        this.publicPhotoList = photoList;
    }

    /**
     * Returns the photo at a zero-based index, or null when the index is out of range. With three
     * photos, index 2 gives the last one, and 3 or -1 give null. LinkedList.get walks the nodes,
     * so the cost grows with the index.
     */
    public String getPublicPhoto(int imageId){
        if(imageId>=0 && imageId<publicPhotoList.size()){
            return publicPhotoList.get(imageId);
        }else{
            return null;
        }
    }

    /**
     * Appends only values not already in the list, compared with equals. Adding "a" to [a, b]
     * leaves the list unchanged.
     */
    public void addPublicPhoto(String value){
        if(!publicPhotoList.contains(value)){
            publicPhotoList.add(value);
        }
    }

    /**
     * Copies the photo list so edits on the clone do not touch this profile, but shares
     * LocationNode objects and the album array. phone, country_code, sexual, voiceIntro and
     * voiceLength are copied as well.
     */
    @Override
    public Profile clone(){
        // All instance fields are copied below. A field added to the class must also be added
        // here, or the clone keeps the constructor's or initializer's default for it.
        Profile clone = new Profile();
        clone.setHeadImage(headImage);
        clone.setBodyType(body);
        clone.setEyeColor(eyeColor);
        clone.setHairColor(hairColor);
        clone.setEthnicity(ethnicity);
        clone.setOccupation(occupation);
        clone.setEducation(education);
        clone.setSmoking(smoking);
        clone.setDrinking(drinking);
        clone.setRelationship(relationship);
        clone.setGender(gender);
        clone.setAboutMe(aboutMe);
        clone.setAboutMyMatch(aboutMyMatch);
        clone.setBirthday(birthday);
        clone.setHeight(height);
        clone.setWeight(weight);
        clone.setHobby(hobby);
        clone.setReligion(religion);
        clone.setId(user_id);
        clone.setIm(im);
        clone.setNickname(nickname);
        // LinkedList.clone is shallow: the new list holds the same String references, which is
        // enough because Strings are immutable.
        clone.setPublicPhotoList((LinkedList<String>) publicPhotoList.clone());
        clone.setVipStatus(vipStatus);
        clone.setCountry(country);
        clone.setDistrict(district);
        clone.setCity(city);
        clone.setVerifyStatus(verifyStatus);
        clone.setVerifyImage(verifyImage);
        clone.setAvatar(avatar);
        clone.setAlbum(album);
        clone.setLabels(labels);
        clone.setIsDeleted(is_deleted);
        clone.setPushset(push_set);
        clone.setOrientation(orientation);
        clone.setPhone(phone);
        clone.setCountryCode(country_code);
        clone.setSexual(sexual);
        clone.setVoiceIntro(voiceIntro);
        clone.setVoiceLength(voiceLength);
        return clone;
    }

    /**
     * Resets attributes to 0, "" or null but keeps user_id, nickname, birthday, gender, sexual,
     * headImage, the photo list, the voice fields, VIP status and the verification fields. Note
     * that phone becomes "" although a new profile starts it at "1", while country_code goes back
     * to "1".
     */
    public void clear(){
       setHeight(0);
       setWeight(0);
       setEthnicity(0);
       setHobby(0);
       setBodyType(0);
       setEyeColor(0);
       setHairColor(0);
       setOccupation(0);
       setEducation(0);
       setSmoking(0);
       setDrinking(0);
       setRelationship(0);
       setReligion(0);
       // aboutMe, im and aboutMyMatch are set to "" rather than null because isChanged calls
       // equals on them.
       setAboutMe("");
        setIm("");
        setPhone("");
        setCountryCode("1");
       setAboutMyMatch("");
       setCountry(null);
       setDistrict(null);
       setCity(null);
       setAvatar(null);
       setAlbum(null);
       setLabels("");
       setIsDeleted(0);
       setPushset(0);
       setOrientation(0);
    }

    /**
     * Returns true at the first difference in the fields it checks, and false for a null argument.
     * Avatar, album, labels, photos, headImage, voice, VIP, verification, user_id, orientation,
     * push_set, is_deleted and sexual are never compared. For example, two profiles that differ
     * only in avatar give false, but changing height from 170 to 171 gives true.
     */
    public boolean isChanged(Profile profile) {
        if (profile == null){
            return false;
        }
        // On this side nickname, im, aboutMe and aboutMyMatch must be non-null because equals is
        // called on them. birthday, phone and country_code go through Objects.equals, which
        // accepts null on either side.
        return !nickname.equals(profile.getNickname())
                || !im.equals(profile.getIm())
                || !Objects.equals(birthday, profile.getBirthday())
                || gender != profile.getGender()
                || !CommonUtil.isObjectEquals(country, profile.getCountry())
                || !CommonUtil.isObjectEquals(district, profile.getDistrict())
                || !CommonUtil.isObjectEquals(city, profile.getCity())
                || !aboutMe.equals(profile.getAboutMe())
                || !aboutMyMatch.equals(profile.getAboutMyMatch())
                || height != profile.getHeight()
                || weight != profile.getWeight()
                || body != profile.getBodyType()
                || eyeColor != profile.getEyeColor()
                || hairColor != profile.getHairColor()
                || occupation != profile.getOccupation()
                || education != profile.getEducation()
                || ethnicity != profile.getEthnicity()
                || relationship != profile.getRelationship()
                || religion != profile.getReligion()
                || smoking != profile.getSmoking()
                || drinking != profile.getDrinking()
                || hobby != profile.getHobby()
                || !Objects.equals(phone, profile.getPhone())
                || !Objects.equals(country_code, profile.getCountryCode());
    }

}
