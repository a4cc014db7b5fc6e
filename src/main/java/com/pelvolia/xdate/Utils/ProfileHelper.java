/*
 * Converts user profiles between three forms: flat preference maps, JSON from the server and
 * display text. initProfile fills a Profile from either a saved map or a JSON response, and
 * saveProfileToSharedPreference writes the keys the map form reads back, so the two must agree on
 * key names and value types. Coded attributes such as gender, body type and the hobby bit mask
 * become labels through string-array resources, heights and weights become picker items, and
 * birthdays become ages. Two request methods fetch the user's home overview and notification list
 * and copy parts of each response into shared preferences.
 */
package com.pelvolia.xdate.Utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.MetaData;
import com.pelvolia.xdate.Entity.NotificationItem;
import com.pelvolia.xdate.Entity.People;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Entity.UserInfo;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.event.VipStatusChangeEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only helper; the two cached picker lists are its only state.
 */
public class ProfileHelper {
    /**
     * Height picker items, built on the first call to getHeightList and reused afterwards;
     * getHeightFromIndex maps a position in it back to centimetres.
     */
    private static List<String> heightList;
    /**
     * Weight picker items in pounds, built on the first call to getWeightList; index i always
     * stands for i + 60 lb.
     */
    private static List<String> weightList;


    /**
     * Restores a Profile from the map written by saveProfileToSharedPreference, so the keys here
     * must match the ones written there. Each value is cast to the type it was stored with:
     * Integer for the coded fields, Long for hobby, String for text and String[] for album. A
     * value of another type throws ClassCastException. A null or empty map returns at once and
     * leaves the profile as it was.
     */
    public static void initProfile(Profile profile, Map<String, ?> map) {
        if(map == null || map.size() <= 0) return;
        profile.setId((String) map.get("user_id"));
        profile.setIm((String)map.get("im"));
        profile.setCountryCode((String) map.get("country_code"));
        profile.setPhone((String) map.get("phone"));
        profile.setAvatar((String) map.get("avatar"));
        profile.setPushset(CommonUtil.getNumberSafe((Integer) map.get("push_set")));
        profile.setIsDeleted(CommonUtil.getNumberSafe((Integer) map.get("is_deleted")));
        profile.setOrientation(CommonUtil.getNumberSafe((Integer) map.get("orientation")));
        profile.setLabels((String)map.get("labels"));

        profile.setAlbum((String[])map.get("album"));
        profile.setAboutMe((String) map.get("about_me"));
        profile.setAboutMyMatch((String) map.get("about_my_match"));

        profile.setBirthday((String) map.get("birthday"));
        profile.setNickname((String) map.get("nickname"));
        profile.setHeadImage((String) map.get("headimg"));
        profile.setGender(CommonUtil.getNumberSafe((Integer) map.get("gender")));
        profile.setRelationship(CommonUtil.getNumberSafe((Integer) map.get("relationship_status")));

        profile.setEthnicity(CommonUtil.getNumberSafe((Integer) map.get("ethnicity")));
        profile.setBodyType(CommonUtil.getNumberSafe((Integer) map.get("body")));
        profile.setEyeColor(CommonUtil.getNumberSafe((Integer) map.get("eye_color")));
        profile.setHairColor(CommonUtil.getNumberSafe((Integer) map.get("hair_color")));
        profile.setOccupation(CommonUtil.getNumberSafe((Integer) map.get("occupation")));
        profile.setEducation(CommonUtil.getNumberSafe((Integer) map.get("education")));

        profile.setSmoking(CommonUtil.getNumberSafe((Integer) map.get("smoking")));
        profile.setDrinking(CommonUtil.getNumberSafe((Integer) map.get("drinking")));
        profile.setReligion(CommonUtil.getNumberSafe((Integer) map.get("religion")));
        profile.setHobby(CommonUtil.getLongSafe((Long) map.get("hobby")));
        profile.setHeight(CommonUtil.getNumberSafe((Integer) map.get("height")));
        profile.setWeight(CommonUtil.getNumberSafe((Integer) map.get("weight")));
        profile.setVipStatus(CommonUtil.getNumberSafe((Integer) map.get("vip_status")));
        // verify_status is the only field with an explicit default here: 1 when the key is absent,
        // the same default the JSON overload uses.
        profile.setVerifyStatus(map.get("verify_status") != null ?
                ((Integer) map.get("verify_status")) : 1);
        profile.setVerifyImage((String) map.get("verify_img"));

        // A location node is built only when both its id and name are non-empty; otherwise the
        // profile keeps whatever node it already had. The country node gets an empty parent, and
        // its iso is set separately.
        if(!CommonUtil.empty(map.get("countryid")) && !CommonUtil.empty(map.get("countryname"))) {
            LocationNode country = new LocationNode((String) map.get("countryid"), (String) map.get("countryname"),"");
            country.iso = (String) map.get("countryiso");
            profile.setCountry(country);
        }

        // State and city follow the same rule, each carrying its stored parent id.
        if(!CommonUtil.empty(map.get("stateid")) && !CommonUtil.empty(map.get("statename"))) {
            LocationNode state = new LocationNode((String) map.get("stateid"), (String) map.get("statename"),
                    (String) map.get("stateparent"));
            profile.setDistrict(state);
        }

        if(!CommonUtil.empty(map.get("cityid")) && !CommonUtil.empty(map.get("cityname"))) {
            LocationNode city = new LocationNode((String) map.get("cityid"), (String) map.get("cityname"),
                    (String)map.get("cityparent"));
            profile.setCity(city);
        }


        // The photo list is replaced before refilling, so photos from an earlier load never
        // linger. Only keys public_photo_0 to public_photo_5 are read, and a missing index is
        // skipped. The remaining photos keep their order but close up: keys 0 and 2 give a
        // two-item list.
        profile.setPublicPhotoList(new LinkedList<>());
        for(int i=0; i<6; i++) {
            if(map.get("public_photo_"+i) != null) {
                profile.addPublicPhoto((String)map.get("public_photo_"+i));
            }
        }
    }

    /**
     * Fills a Profile from a server JSON object. Missing keys never throw: optString gives an
     * empty string and optInt or optLong give the default shown. So absent coded fields become 0
     * and verify_status becomes 1.
     */
    public static void initProfile(Profile profile, JSONObject response) {
        // The id comes from user_id when present, otherwise from _id, otherwise from id.
        if(response.has("user_id")) {
            profile.setId(response.optString("user_id"));
        }
        else if(response.has("_id")){
            profile.setId( response.optString("_id"));
        }else if(response.has("user_id")){
            profile.setId(response.optString("user_id"));
        }
        else {
            profile.setId(response.optString("id"));
        }
        profile.setNickname(response.optString("nickname"));
        profile.setIm(response.optString("im"));
        profile.setPhone(response.optString("phone"));
        profile.setCountryCode(response.optString("country_code"));
        profile.setAvatar(response.optString("avatar"));
        profile.setLabels(response.optString("labels"));
        profile.setGender(response.optInt("gender", 0));
        profile.setPushset(response.optInt("push_set",0));
        profile.setIsDeleted(response.optInt("is_deleted",0));
        profile.setOrientation(response.optInt("orientation",0));
        profile.setHeadImage(response.optString("headimg"));
        profile.setBirthday(response.optString("birthday"));
        profile.setHeight(response.optInt("height", 0));
        profile.setWeight(response.optInt("weight", 0));
        profile.setRelationship(response.optInt("relationship_status", 0));

        profile.setBodyType(response.optInt("body", 0));
        profile.setEyeColor(response.optInt("eye_color", 0));
        profile.setHairColor(response.optInt("hair_color", 0));
        profile.setEthnicity(response.optInt("ethnicity", 0));
        profile.setOccupation(response.optInt("occupation", 0));
        profile.setEducation(response.optInt("education", 0));
        profile.setSmoking(response.optInt("smoking", 0));
        profile.setDrinking(response.optInt("drinking", 0));
        profile.setReligion(response.optInt("religion", 0));
        profile.setHobby(response.optLong("hobby", 0L));
        profile.setAboutMe(response.optString("about_me"));
        profile.setAboutMyMatch(response.optString("about_my_match"));
        profile.setVipStatus(response.optInt("vip_status", 0));
        profile.setVerifyStatus(response.optInt("verify_status", 1));
        profile.setVerifyImage(response.optString("verify_img"));

        // Each location is a nested object. The parent passed is null for the country, the state's
        // country_id for the state and the city's state_id for the city, which links the three
        // nodes.
        JSONObject jsCountry = response.optJSONObject("country");
        if(jsCountry != null) {
            LocationNode country = new LocationNode(jsCountry.optString("id"),
                                    jsCountry.optString("name"), null);
            country.iso = jsCountry.optString("iso");
            profile.setCountry(country);
        }
        JSONObject jsState = response.optJSONObject("state");
        if(jsState != null) {
            LocationNode state = new LocationNode(jsState.optString("id"),
                                jsState.optString("name"),
                                jsState.optString("country_id"));
            profile.setDistrict(state);
        }
        JSONObject jsCity = response.optJSONObject("city");
        if(jsCity != null) {
            LocationNode city = new LocationNode(jsCity.optString("id"),
                            jsCity.optString("name"),
                            jsCity.optString("state_id"));
            profile.setCity(city);
        }

        // Public photos come from the common_album array, in array order, into a fresh list; an
        // absent or empty array leaves the list empty.
        profile.setPublicPhotoList(new LinkedList<>());
        JSONArray publicPhotos = response.optJSONArray("common_album");
        if(publicPhotos != null && publicPhotos.length() > 0) {
            for(int i=0; i < publicPhotos.length(); i++) {
                profile.addPublicPhoto(publicPhotos.optString(i));
            }
        }
    }

    /**
     * Writes the profile as a flat map under the profile preference key, in the layout that
     * initProfile(Profile, Map) reads back. Identity, contact and status fields are always
     * written. Coded attributes are written only when above 0, and the two about texts only when
     * non-empty, so unset values leave no key in the map.
     */
    public static void saveProfileToSharedPreference(Profile profile) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", profile.getId());
        map.put("nickname", profile.getNickname());
        map.put("gender", profile.getGender());
        map.put("birthday", profile.getBirthday());
        map.put("headimg", profile.getHeadImage());
        map.put("im", profile.getIm());
        map.put("phone", profile.getPhone());
        map.put("country_code", profile.getCountryCode());
        map.put("is_deleted", profile.getIsDeleted());
        map.put("push_set", profile.getPushset());
        map.put("avatar",profile.getAvatar());
        map.put("labels",profile.getLabels());
        map.put("orientation", profile.getOrientation());

        // Location keys are written only for nodes that exist: id, name and iso for the country,
        // and id, name and parent for state and city.
        if(profile.getCountry() != null) {
            map.put("countryid", profile.getCountry().id);
            map.put("countryname", profile.getCountry().name);
            map.put("countryiso", profile.getCountry().iso);
        }

        if(profile.getDistrict() != null) {
            map.put("stateid", profile.getDistrict().id);
            map.put("statename", profile.getDistrict().name);
            map.put("stateparent", profile.getDistrict().parent);
        }

        if(profile.getCity() != null) {
            map.put("cityid", profile.getCity().id);
            map.put("cityname", profile.getCity().name);
            map.put("cityparent", profile.getCity().parent);
        }

        // The VIP and verify fields are written even when 0, unlike the coded attributes that
        // follow.
        map.put("vip_status", profile.getVipStatus());
        map.put("verify_status", profile.getVerifyStatus());
        map.put("verify_img", profile.getVerifyImage());


        if(profile.getHeight() > 0) {
            map.put("height", profile.getHeight());
        }
        if(profile.getWeight() > 0) {
            map.put("weight", profile.getWeight());
        }
        if(profile.getRelationship() > 0) {
            map.put("relationship_status", profile.getRelationship());
        }

        if(profile.getBodyType() > 0) {
            map.put("body", profile.getBodyType());
        }

        if(profile.getEyeColor() > 0) {
            map.put("eye_color", profile.getEyeColor());
        }

        if(profile.getHairColor() > 0) {
            map.put("hair_color", profile.getHairColor());
        }

        if(profile.getEthnicity() > 0) {
            map.put("ethnicity", profile.getEthnicity());
        }

        if(profile.getOccupation() > 0) {
            map.put("occupation", profile.getOccupation());
        }

        if(profile.getEducation() > 0) {
            map.put("education", profile.getEducation());
        }
        if(profile.getSmoking() > 0) {
            map.put("smoking", profile.getSmoking());
        }
        if(profile.getDrinking() > 0) {
            map.put("drinking", profile.getDrinking());
        }
        if(profile.getReligion() > 0) {
            map.put("religion", profile.getReligion());
        }
        if(profile.getHobby() > 0) {
            map.put("hobby", profile.getHobby());
        }
        if(!CommonUtil.empty(profile.getAboutMe())) {
            map.put("about_me", profile.getAboutMe());
        }
        if(!CommonUtil.empty(profile.getAboutMyMatch())) {
            map.put("about_my_match", profile.getAboutMyMatch());
        }
        // Every photo is written under public_photo_ plus its index, but the map reader picks up
        // only indices 0 to 5, so a seventh photo or any later one is not restored.
        for(int i=0; i< profile.getPublicPhotoList().size(); i++) {
            map.put("public_photo_"+i, profile.getPublicPhotoList().get(i));
        }

        // The whole map is handed to savePreference under the profile key in one call.
        MyApplication.getSharedPreferenceUtils().savePreference("profile", map);
    }


    /**
     * Replaces the saved public photos with the given list, writing photo i under public_photo_i.
     * A null list returns without touching anything.
     */
    public static void savePublicPhotos(List<String> photos) {
        if(photos == null) return;
        Map<String, ?> profileMap = MyApplication.getSharedPreferenceUtils().getData("profile");
        // Removing through the iterator rather than the map avoids ConcurrentModificationException
        // while walking the key set.
        for(Iterator<String> iter = profileMap.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            if(key.startsWith("public_photo_"))
            iter.remove();
        }
        for(int i = 0; i < photos.size(); i++) {
            MyApplication.getSharedPreferenceUtils();
            SharedPreferenceUtils.updatePreference("profile", "public_photo_"+i, photos.get(i));
        }
    }

    /**
     * Each of these label getters passes its index to Dictionary.getItem together with one
     * string-array resource, so the codes stored on a profile are read as positions in those
     * arrays.
     */
    public static String getSexualityText(int index) {
        return Dictionary.getItem(R.array.gender_option, index);
    }

    public static String getSimpleGenderFlag(int index) {
        return Dictionary.getItem(R.array.gender_option_simple, index);
    }

    public static String getRelationshipText(int index) {
        return Dictionary.getItem(R.array.relationship_status, index);
    }

    public static String getChildrenText(int index) {
        return Dictionary.getItem(R.array.has_children, index);
    }

    public static String getEthnicityText(int index) {
        return Dictionary.getItem(R.array.ethnicity_list, index);
    }

    public static String getOccupationText(int index) {
        return Dictionary.getItem(R.array.occupation_list, index);
    }

    public static String getEducationText(int index) {
        return Dictionary.getItem(R.array.education_list, index);
    }

    public static String getSmokingText(int index) {
        return Dictionary.getItem(R.array.smoking_list, index);
    }

    public static String getDrinkingText(int index) {
        return Dictionary.getItem(R.array.drinking_list, index);
    }

    public static String getBodyTypeText(int index) {
        return Dictionary.getItem(R.array.body_type, index);
    }

    public static String getEyeColorText(int index) {
        return Dictionary.getItem(R.array.eye_color, index);
    }

    public static String getSexualText(int index) {
        return Dictionary.getItem(R.array.sexual, index);
    }

    public static String getHairColorText(int index) {
        return Dictionary.getItem(R.array.hair_color, index);
    }

    public static String getReligionText(int index) {
        return Dictionary.getItem(R.array.religion_list, index);
    }

    /**
     * Decodes a hobby bit mask into hobby numbers starting at 1: bit 0 is hobby 1, bit 1 is hobby
     * 2, and so on. Only as many bits as the hobby_listmale array has entries are read, so higher
     * bits are ignored. Example: 5 is binary 101, giving [1, 3].
     */
    public static List<Integer> getHobbyList(long value) {
        List<Integer> res = new ArrayList<>();
        int max = MyApplication.getContext().getResources()
                .getStringArray(R.array.hobby_listmale).length;
        for(int i=1; i<=max; i++) {
            if((value & 1) == 1) {
                res.add(i);
            }
            // Shifting after each test moves the next hobby's bit into position 0.
            value >>= 1;
        }
        return res;
    }

    /**
     * Sets bit i-1 for each hobby number i. For example, {1, 3} gives 1 + 4 = 5.
     */
    public static long getHobbyValue(Collection<Integer> hobbyList) {
        long res = 0;
        for(Integer i : hobbyList) {
            // Math.pow returns a double that is cast to long. For i below 1 the power is a
            // fraction that casts to 0, so such entries add nothing.
            res |= (long)Math.pow(2, i - 1);
        }
        return res;
    }

    /**
     * Both resolve the decoded numbers against the same hobby_listmale array used for the bit
     * count, one returning an array and the other a list.
     */
    public static String[] getHobbyStringArray(long value) {
        return Dictionary.getMultiItems(R.array.hobby_listmale, getHobbyList(value));
    }

    public static List<String> getHobbyStringList(long value) {
        return Dictionary.getMultiItemList(R.array.hobby_listmale, getHobbyList(value));
    }

    /**
     * Joins the gender label, then the relationship label when its code is above 0, then the
     * location text when non-empty. Parts are separated by the divider string with a space on each
     * side. With relationship 0 the result is the gender label, a spaced divider, then the
     * location.
     */
    public static String getShortDescription(People people) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSexualityText(people.getGender()));
        if(people.getRelationship() > 0) {
            sb.append(" ").append(MyApplication.getContext().getResources().getString(R.string.divider)).append(" ");
            sb.append(ProfileHelper.getRelationshipText(people.getRelationship()));
        }
        String location = getLocationDescription(people);
        if(!CommonUtil.empty(location)) {
            // This check matters only when the gender label is empty; it keeps the text from
            // starting with a divider.
            if(sb.length() > 0) {
                sb.append(" ").append(MyApplication.getContext().getResources().getString(R.string.divider)).append(" ");
            }
            sb.append(location);
        }
        return sb.toString();
    }


    /**
     * Delegates with the profile's country, district and city.
     */
    public static String getLocationDescription(Profile profile) {
        return getLocationDescription(profile.getCountry(), profile.getDistrict(), profile.getCity());
    }

    /**
     * Builds the city name, then the country, joined by a comma with no space. When a city name
     * was written the country appears as its iso code, otherwise as its full name. City Austin
     * with iso US gives "Austin,US"; no city gives the country name; null city and country give an
     * empty string.
     */
    public static String getLocationDescription(LocationNode cn, LocationNode st, LocationNode ct) {
        StringBuffer sb = new StringBuffer();
        if(ct != null) sb.append(ct.name);
        if(cn != null) {
            if(sb.length() > 0) {
                sb.append(",");
            }
            // Because the comma was appended only after a city name, a non-zero length here means
            // a city is shown, which selects iso over name.
            sb.append(sb.length()>0?cn.iso:cn.name);
        }
        return sb.toString();
    }

    /**
     * Returns the name of the most specific location present, checking city, then state, then
     * country. Returns an empty string when the profile or all three nodes are empty.
     */
    public static String getSimpleLocation(Profile profile) {
        StringBuffer sb = new StringBuffer();
        if(CommonUtil.empty(profile)) return sb.toString();
        if(!CommonUtil.empty(profile.getCity())) {
            sb.append(profile.getCity().name);
        } else if(!CommonUtil.empty(profile.getDistrict())) {
            sb.append(profile.getDistrict().name);
        } else if(!CommonUtil.empty(profile.getCountry())) {
            sb.append(profile.getCountry().name);
        }
        return sb.toString();
    }

    /**
     * Built once from 3 feet by 12 inches: 36 items, from 4' at index 0 to 6'11'' at index 35.
     * Each item shows the feet, the inches when non-zero, and the centimetre value from
     * CommonUtil.footInch2cm in parentheses.
     */
    public static List<String> getHeightList() {
        if(heightList == null) {
            heightList = new ArrayList<>();
            for(int foot = 4; foot < 7; foot++) {
                for(int inch = 0; inch < 12; inch++) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(foot).append("'");
                    if(inch > 0) {
                        sb.append(inch).append("''");
                    }
                    int cm = CommonUtil.footInch2cm(foot, inch);
                    sb.append("(").append(cm).append("cm)");
                    heightList.add(sb.toString());
                }
            }
        }
        return heightList;
    }

    /**
     * Reads the centimetres back out of a list item by taking the text between "(" and the "cm"
     * just before ")". For an item of the form 5'(XYZcm), "(" is at 2 and ")" at 8, so
     * substring(3, 6) takes the three digits. An out-of-range index or unparsable text returns 0.
     */
    public static int getHeightFromIndex(int i) {
        try {
            String item = getHeightList().get(i);
            int bIndex = item.indexOf("(");
            int eIndex = item.indexOf(")");
            return Integer.parseInt(item.substring(bIndex+1, eIndex-2));
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * Converts centimetres to feet and inches through CommonUtil. When the inch part comes out as
     * 12 it carries into the next foot, so the text never shows 12''. The optional centimetre
     * suffix is recomputed from the feet and inches shown rather than copied from height.
     */
    public static String getHeightItem(int height, boolean showCentermeter) {
        int f = CommonUtil.cm2foot(height);
        int i = CommonUtil.cm2inch(height);
        if(i == 12) {
            i = 0;
            f ++;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(f).append("'");
        if(i > 0) {
            sb.append(i).append("''");
        }
        if(showCentermeter) {
            sb.append(" (").append(CommonUtil.footInch2cm(f, i)).append("cm)");
        }
        return sb.toString();
    }

    /**
     * Returns the feet-and-inches text without centimetres, or an empty string when height is 0 or
     * less.
     */
    public static String getHeightWeightString(int height, int weight) {
        StringBuffer sb = new StringBuffer();
        if(height > 0) {
            sb.append(getHeightItem(height, false));
        }
        return sb.toString();
    }

    /**
     * Built once: one item per pound, from 60lb at index 0 to 439lb at index 379, 380 items in
     * all.
     */
    public static List<String> getWeightList() {
        if(weightList == null) {
            weightList = new ArrayList<>();
            for(int weight = 60; weight < 440; weight++) {
                weightList.add(weight+"lb");
            }
        }
        return weightList;
    }

    /**
     * Inverse of the weight list layout: index 0 is 60 lb and index 100 is 160 lb.
     */
    public static int getWeightFromIndex(int i) {
        return i + 60;
    }

    /**
     * Parses the birthday with DateTimeUtil.sdf when it contains "/" after the first character,
     * and with stdSdf otherwise, then counts whole years. Any failure, including a null or
     * unparsable string, is caught and gives 0.
     */
    public static int getAge(String birthday) {
        Date date = null;
        int age = 0;
        try {
            if(birthday.indexOf("/") > 0) {
                date = DateTimeUtil.sdf.parse(birthday);
            } else {
                date = DateTimeUtil.stdSdf.parse(birthday);
            }

            Calendar cal = Calendar.getInstance();
            if(cal.before(date)) {
                return 0;
            }
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH);
            int curDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(date);
            int birthYear = cal.get(Calendar.YEAR);
            int birthMonth = cal.get(Calendar.MONTH);
            int birthDay = cal.get(Calendar.DAY_OF_MONTH);
            // The year difference is reduced by one while this year's birthday is still ahead.
            // Today in month 3, day 10, with a birth date of month 3, day 20 thirty years earlier,
            // gives 29. Calendar.MONTH is zero-based on both sides, so the comparison still holds.
            age = curYear - birthYear;
            if(curMonth < birthMonth || (curMonth == birthMonth && curDay < birthDay)) {
                age --;
            }
        } catch(Exception ex) {

        }
        return age;
    }

    /**
     * Builds the label and value rows for a profile's basic info in a fixed order. Gender is
     * always listed. Each other attribute is listed only when its code is above 0, 0 meaning
     * unset. Height and weight share one row, shown when either is set.
     */
    public static List<MetaData> getBasicInfoList(Context context, Profile profile) {
        List<MetaData> basicInfo = new ArrayList<>();

        basicInfo.add(new MetaData(context.getResources().getString(R.string.gender),
                ProfileHelper.getSexualityText(profile.getGender())));

        if(profile.getHeight() > 0 || profile.getWeight() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.height),
                    ProfileHelper.getHeightWeightString(profile.getHeight(), profile.getWeight())));
        }

        if(profile.getBodyType() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.body_type),
                    ProfileHelper.getBodyTypeText(profile.getBodyType())));
        }

        if(profile.getEyeColor() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.eye_color),
                    ProfileHelper.getEyeColorText(profile.getEyeColor())));
        }

        if(profile.getHairColor() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.hair_color),
                    ProfileHelper.getHairColorText(profile.getHairColor())));
        }

        if(profile.getOccupation() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.occupation),
                    ProfileHelper.getOccupationText(profile.getOccupation())));
        }

        if(profile.getEducation() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.education),
                    ProfileHelper.getEducationText(profile.getEducation())));
        }
        if(profile.getEthnicity() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.ethnicity),
                    ProfileHelper.getEthnicityText(profile.getEthnicity())));
        }
        if(profile.getRelationship() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.relation_status),
                    ProfileHelper.getRelationshipText(profile.getRelationship())));
        }

        if(profile.getSmoking() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.smoking),
                    ProfileHelper.getSmokingText(profile.getSmoking())));
        }

        if(profile.getDrinking() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.drinking),
                    ProfileHelper.getDrinkingText(profile.getDrinking())));
        }

        if(profile.getReligion() > 0) {
            basicInfo.add(new MetaData(context.getResources().getString(R.string.religion),
                    ProfileHelper.getReligionText(profile.getReligion())));
        }

        return basicInfo;
    }


    /**
     * Fetches the home overview with the session token. On success with a non-empty user object,
     * it copies the object's fields into shared preferences, one key each. Cancel and failure are
     * ignored, so the preferences keep their earlier values.
     */
    public static void getOverview() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());

        NetworkService.getInstance().submitRequest("home/index", params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject js = response.optJSONObject("user");
                        if (!CommonUtil.empty(js)) {

                            int is_vip = js.optInt("vip_status", 0);
                            // VIP status is kept in its own int preference, defaulting to 0 when
                            // the key is missing.
                            PreferenceUtil.putIntPreference("vip_status", is_vip);



                            // Badge data goes to the shared holder here, and its counts are also
                            // copied into preferences further down.
                            UserInfoHolder.getInstance().getBadge().initData(js.optJSONObject("badge"));//图标

                            String nickname = js.optString("nickname");
                            String user_id = js.optString("user_id");
                            String im=js.optString("im");
                            int gender = js.optInt("gender");
                            String birthday = js.optString("birthday");
                            String labels = js.optString("labels");
                            String answers = js.optString("answers");
                            String voice_intro = js.optString("voice_intro");
                            String height=js.optString("height");
                            int voice_time = js.optInt("voice_time");
                            int orientation=js.optInt("orientation");
                            String phone = js.optString("phone");
                            String CountryCode = js.optString("country_code");
                            PreferenceUtil.putSharedPreference("phone", phone);
                            PreferenceUtil.putSharedPreference("country_code", CountryCode);
                            PreferenceUtil.putSharedPreference("voice_intro", voice_intro);
                            PreferenceUtil.putIntPreference("voice_time", voice_time);
                            // Height is stored only when non-empty, so an absent value keeps the
                            // previous one. Phone, country_code, the voice fields, orientation,
                            // user_id and im are overwritten every time, with empty strings or 0
                            // when missing.
                            if(!CommonUtil.empty(height)){
                                PreferenceUtil.putSharedPreference("height", height);
                            }
                            PreferenceUtil.putIntPreference("orientation", orientation);
                            PreferenceUtil.putSharedPreference("user_id",user_id);
                            PreferenceUtil.putSharedPreference("im",im);
                            String avatar = js.optString("avatar");
                            js.optString("album");
                            JSONObject country = js.optJSONObject("country");
                            JSONObject state = js.optJSONObject("state");
                            JSONObject city = js.optJSONObject("city");
                            // The state name is stored only inside the country check, so a state
                            // without a country is not saved. Stored location names are not
                            // cleared when the response lacks them.
                            if (!CommonUtil.empty(country)) {
                                String countryName = country.optString("name");
                                if (state != null) {
                                    String stateName = state.optString("name");
                                    PreferenceUtil.putSharedPreference("statename", stateName);
                                }
                                PreferenceUtil.putSharedPreference("countryname", countryName);
                            }
                            if (!CommonUtil.empty(city)) {
                                String cityName = city.optString("name");
                                PreferenceUtil.putSharedPreference("cityname", cityName);
                            }
                            JSONObject badge = js.optJSONObject("badge");
                            // Badge counts default to 0 for missing keys and are saved only when a
                            // badge object is present.
                            if (!CommonUtil.empty(badge)) {
                                int message = badge.optInt("message");

                                int match = badge.optInt("match");
                                int view = badge.optInt("view");
                                int like = badge.optInt("like");

                                int n_t_f = badge.optInt("n_t_f");
                                PreferenceUtil.putIntPreference("message", message);
                                PreferenceUtil.putIntPreference("match", match);
                                PreferenceUtil.putIntPreference("view", view);
                                PreferenceUtil.putIntPreference("like", like);
                                PreferenceUtil.putIntPreference("n_t_f", n_t_f);

                            }

                            PreferenceUtil.putSharedPreference("avatar", avatar);
                            // Birthday, nickname, labels and answers are reset to an empty string
                            // when missing, which clears stale values. Gender, by contrast, keeps
                            // its stored value when the response gives 0.
                            if (!CommonUtil.empty(birthday)) {
                                PreferenceUtil.putSharedPreference("birthday", birthday);

                            } else {
                                PreferenceUtil.putSharedPreference("birthday", "");
                            }
                            if(gender>0) {
                                PreferenceUtil.putIntPreference("gender", gender);
                            }

                            if (!CommonUtil.empty(nickname)) {
                                PreferenceUtil.putSharedPreference("nickname", nickname);
                            } else {
                                PreferenceUtil.putSharedPreference("nickname", "");
                            }
                            if (!CommonUtil.empty(labels)) {
                                // strip the enclosing brackets of the labels list
                                PreferenceUtil.putSharedPreference("labels", labels.substring(1, labels.length()-1));

                            } else {
                                PreferenceUtil.putSharedPreference("labels", "");
                            }
                            // Answers are written under two keys with the same text, but only
                            // answers is cleared when empty; answerlist keeps its last value.
                            if (!CommonUtil.empty(answers)) {
                                PreferenceUtil.putSharedPreference("answers", answers);
                                PreferenceUtil.putSharedPreference("answerlist", answers);

                            } else {
                                PreferenceUtil.putSharedPreference("answers", "");
                            }

                            // After the preferences are written, the payment client checks
                            // purchase status. Its callback posts a VipStatusChangeEvent with true
                            // on the default EventBus.
                            MyApplication.getPaymentClient().checkPurchaseStatus(
                                    () -> EventBus.getDefault().post(new VipStatusChangeEvent(true)));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(JSONObject errorResponse) {

                    }
                });

    }


    /**
     * Loads notifications with no listener, so the only effect is refreshing the saved
     * latest-notification preferences.
     */
    public static void loadData() {
        loadData(null);
    }

    /**
     * The listener, when given, receives the parsed list (empty when there are none).
     */
    public static void loadData(final NotificationListener listener) {
        // Only the first page, holding up to 100 items, is requested.
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", 1);
        params.put("per_page", 100);

        NetworkService.getInstance().submitRequest("notifications_list", params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        List<NotificationItem> itemList = new ArrayList<>();
                        JSONArray js = response.optJSONArray("items");
                        // Without an items array, parsing is skipped and the preferences stay
                        // untouched, but the listener still gets the empty list.
                        if(!CommonUtil.empty(js) && js.length()>0){
                            for(int i = 0; i < js.length(); i++) {
                                // Each item is copied field by field; missing keys give empty
                                // strings or 0.
                                NotificationItem item = new NotificationItem();
                                JSONObject object = js.optJSONObject(i);
                                item.setAddTime(object.optLong("add_time"));
                                item.setIs_read(object.optInt("is_read"));
                                item.setReason(object.optInt("reason"));
                                item.setAction(object.optString("action"));
                                item.setContent(object.optString("content"));
                                item.setItem_id(object.optString("item_id"));
                                item.setType(object.optString("type"));
                                JSONObject user = object.optJSONObject("user");
                                // A user summary is attached only when the item has a user object.
                                // Country, state and city are read from the item object itself,
                                // beside user, with the same parent linking as initProfile.
                                if(user != null) {

                                    LocationNode country = null;
                                    JSONObject jsCountry = object.optJSONObject("country");
                                    if(jsCountry != null) {
                                        country = new LocationNode(jsCountry.optString("id"),
                                                jsCountry.optString("name"), null);
                                        country.iso = jsCountry.optString("iso");
                                    }

                                    LocationNode state = null;
                                    JSONObject jsState = object.optJSONObject("state");
                                    if(jsState != null) {
                                        state = new LocationNode(jsState.optString("id"),
                                                jsState.optString("name"),
                                                jsState.optString("country_id"));
                                    }

                                    LocationNode city = null;
                                    JSONObject jsCity = object.optJSONObject("city");
                                    if(jsCity != null) {
                                        city = new LocationNode(jsCity.optString("id"),
                                                jsCity.optString("name"),
                                                jsCity.optString("state_id"));
                                    }

                                    UserInfo userInfo = new UserInfo(user.optString("user_id"),
                                                    user.optString("email"), user.optInt("gender"),
                                                    user.optString("birthday"), user.optString("nickname"),
                                                    country, state, city,
                                                    user.optString("avatar"), user.optInt("age"));
                                    item.setUserInfo(userInfo);
                                }
                                itemList.add(item);
                            }
                            // The length check guarantees at least one item here. The first item's
                            // content and its time, formatted with ymOut, are saved as the latest
                            // notification.
                            String ntfmessage = itemList.get(0).getContent();
                            String ntftime = DateTimeUtil.TimeFormat(itemList.get(0).getAddTime(), DateTimeUtil.ymOut);
                            PreferenceUtil.putSharedPreference("ntfmessage", ntfmessage);
                            PreferenceUtil.putSharedPreference("ntftime",ntftime);

                        }
                        // Reached only from onSuccess, so cancel or failure never calls the
                        // listener.
                        if (listener != null) listener.onLoaded(itemList);

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(JSONObject errorResponse) {

                    }
                });
    }

    /**
     * Callback for loadData, invoked after a successful response with the parsed notifications.
     */
    public interface NotificationListener {
        void onLoaded(List<NotificationItem> items);
    }
}
