/*
 * Holds search criteria for finding other profiles: age and height ranges, location codes, body
 * type, ethnicity, gender, a verified-only flag and distance. toMap and initData convert the
 * criteria to and from a flat map, using this class's own keys plus several Profile key constants.
 * clone copies every field, and clear restores the defaults. fillRequestParams turns the criteria
 * into HTTP request parameters, adding only those that narrow the search. The *Text methods turn
 * codes into display strings through Dictionary and string-array resources.
 */
package com.pelvolia.xdate.Entity;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.Dictionary;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchFilter implements Serializable {
    private static final long serialVersionUID = 173624567673L;

    /**
     * Map keys for toMap and initData. The other entries in that map use Profile's key constants.
     */
    public static final String MIN_AGE = "min_age";
    public static final String MAX_AGE = "max_age";
    public static final String MIN_HIGHT = "min_hight";
    public static final String MAX_HIGHT = "max_hight";
    public static final String LOCATION = "location";
    public static final String DISTANCE = "distance";

    /**
     * Gender filter codes, with GENDER_ALL as the default. These differ from Profile's codes,
     * where 1 is GENDER_MAN and 2 is GENDER_WOMAN. fillRequestParams does not send gender.
     */
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;
    public static final int GENDER_ALL = 3;

    /**
     * The full age and height ranges, used as field defaults and by clear. isAgeRangeValid treats
     * the age range as narrowed only when it lies inside 18 to 99.
     */
    public static final int MIN_AGE_VALUE = 18;
    public static final int MAX_AGE_VALUE = 99;
    public static final int MIN_HIGHT_VALUE = 122;
    public static final int MAX_HIGHT_VALUE = 210;

    private int minAge = MIN_AGE_VALUE;
    private int maxAge = MAX_AGE_VALUE;
    private int minHight = MIN_HIGHT_VALUE;
    private int maxHight = MAX_HIGHT_VALUE;
    /**
     * 0 means unset for location and distance. fillRequestParams sends distance only when it is
     * above 0 and never sends location.
     */
    private int location = 0;
    private int ethnicity = 0;
    private int bodyType = 0;
    private int gender = GENDER_ALL;
    private boolean isVerified = false;
    private int distance = 0;

    /**
     * country starts as null while area and city start as "". clear sets all three to "", and
     * initData sets any of them to null when its key is missing.
     */
    private String country;
    private String area = "";
    private String city = "";


    public int getMinHight() {
        return minHight;
    }

    public void setMinHight(int minHight) {
        this.minHight = minHight;
    }

    public int getMaxHight() {
        return maxHight;
    }

    public void setMaxHight(int maxHight) {
        this.maxHight = maxHight;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMinAge() {
        return this.minAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getMaxAge() {
        return this.maxAge;
    }

    /**
     * True when the age range is narrower than the full span. 18..99 gives false, while 25..99 or
     * 18..60 gives true. The literals equal MIN_AGE_VALUE and MAX_AGE_VALUE.
     */
    public boolean isAgeRangeValid() {
        return this.minAge > 18 || this.maxAge < 99;
    }

    /**
     * Formats the range as "min,max" with no spaces, so minAge 25 and maxAge 40 give "25,40".
     */
    public String getAgeRange() {
        return this.minAge + "," + this.maxAge;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return this.location;
    }


    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getBodyType(){
        return this.bodyType;
    }

    /**
     * Looks up bodyType through Dictionary against the body_type_with_no_preference array, using
     * the same code that fillRequestParams sends when it is positive.
     */
    public String getBodyTypeText() {
        return Dictionary.getPreferenceItem(R.array.body_type_with_no_preference, this.bodyType);
    }

    public void setEthnicity(int ethnicity){
        this.ethnicity = ethnicity;
    }

    public int getEthnicity(){
        return this.ethnicity;
    }

    public String getEthnicityText() {
        return Dictionary.getPreferenceItem(R.array.ethnicity_with_no_preference, this.ethnicity);
    }

    public void setCountry(String countryCode){
        this.country = countryCode;
    }

    public String getCountry(){
        return this.country;
    }

    public void setArea(String areaCode){
        this.area = areaCode;
    }

    public String getArea(){
        return this.area;
    }

    public void setCity(String cityCode){
        this.city = cityCode;
    }

    public String getCity(){
        return this.city;
    }

    public int getGender(){
        return gender;
    }

    public void setGender(int gender){
        this.gender = gender;
    }

    public boolean isVerified(){
        return isVerified;
    }

    public void setVerified(boolean isVerified){
        this.isVerified = isVerified;
    }

    public int getDistance(){
        return distance;
    }

    public void setDistance(int distance){
        this.distance = distance;
    }

    /**
     * Overwrites every field when the map holds at least one entry; a null or empty map changes
     * nothing. A missing numeric key gives 0 rather than the field default, so {min_age=25} alone
     * gives minAge 25, maxAge 0, gender 0 and isVerified false. Values must already be Integer,
     * Boolean or String, as toMap writes them, or the casts throw ClassCastException.
     */
    public void initData(Map<String, ?> mapValues){
        if(mapValues!=null && mapValues.size()>0){
            minAge = mapValues.get(MIN_AGE) == null ? 0 : (Integer)mapValues.get(MIN_AGE);
            maxAge = mapValues.get(MAX_AGE) == null ? 0 : (Integer)mapValues.get(MAX_AGE);
            minHight = mapValues.get(MIN_HIGHT) == null ? 0 : (Integer)mapValues.get(MIN_HIGHT);
            maxHight = mapValues.get(MAX_HIGHT) == null ? 0 : (Integer)mapValues.get(MAX_HIGHT);
            location = mapValues.get(LOCATION) == null ? 0 : (Integer)mapValues.get(LOCATION);
            ethnicity = mapValues.get(Profile.ETHNICITY) == null ? 0 : (Integer)mapValues.get(Profile.ETHNICITY);
            bodyType = mapValues.get(Profile.BODY_TYPE) == null ? 0 : (Integer)mapValues.get(Profile.BODY_TYPE);
            country = (String)mapValues.get(Profile.COUNTRY);
            area = (String)mapValues.get(Profile.DISTRICT);
            city = (String)mapValues.get(Profile.CITY);
            gender = mapValues.get(Profile.GENDER) == null ? 0 : (Integer)mapValues.get(Profile.GENDER);
            isVerified = mapValues.get(Profile.VERIFY_STATUS) == null ? false : (Boolean)mapValues.get(Profile.VERIFY_STATUS);
            distance = mapValues.get(DISTANCE) == null ? 0 : (Integer)mapValues.get(DISTANCE);
        }
    }

    /**
     * Writes every field under the keys initData reads, including a null country, so
     * initData(toMap()) restores the same values. Ints and the boolean are autoboxed to match
     * initData's casts.
     */
    public Map<String, ?> toMap(){
        Map<String,Object> mapValues = new HashMap<String, Object>();
        mapValues.put(MIN_HIGHT, minHight);
        mapValues.put(MAX_HIGHT, maxHight);
        mapValues.put(MIN_AGE, minAge);
        mapValues.put(MAX_AGE, maxAge);
        mapValues.put(LOCATION, location);
        mapValues.put(Profile.ETHNICITY, ethnicity);
        mapValues.put(Profile.BODY_TYPE, bodyType);
        mapValues.put(Profile.COUNTRY, country);
        mapValues.put(Profile.DISTRICT, area);
        mapValues.put(Profile.CITY, city);
        mapValues.put(Profile.GENDER, gender);
        mapValues.put(Profile.VERIFY_STATUS, isVerified);
        mapValues.put(DISTANCE, distance);
        return mapValues;
    }

    /**
     * Copies all thirteen fields. They are primitives or Strings, so the copy shares nothing
     * mutable with this filter.
     */
    @Override
    public SearchFilter clone(){
        SearchFilter clone = new SearchFilter();
        clone.setMinAge(minAge);
        clone.setMaxAge(maxAge);
        clone.setMinHight(minHight);
        clone.setMaxHight(maxHight);
        clone.setEthnicity(ethnicity);
        clone.setBodyType(bodyType);
        clone.setLocation(location);
        clone.setCountry(country);
        clone.setArea(area);
        clone.setCity(city);
        clone.setGender(gender);
        clone.setVerified(isVerified);
        clone.setDistance(distance);
        return clone;
    }

    /**
     * Adds only criteria that narrow the search: age when isAgeRangeValid is true, location
     * strings when CommonUtil.empty reports them non-empty, body, ethnicity and distance when
     * positive, and verify_status when the flag is set. Heights, gender and location are not sent.
     * Example: minAge 25, maxAge 40, bodyType 0 and isVerified true add age="25,40" and
     * verify_status=4.
     */
    public void fillRequestParams(RequestParams requestParams) {
        if (this.isAgeRangeValid()) {
            requestParams.put("age", this.getAgeRange());
        }
        if (!CommonUtil.empty(this.country)) {
            requestParams.put("country", this.country);
        }
        if (!CommonUtil.empty(this.area)) {
            // The area goes out under "area_1", the same string as Profile.AREA, while toMap
            // stores it under Profile.DISTRICT ("state").
            requestParams.put("area_1", this.area);
        }
        if (!CommonUtil.empty(this.city)) {
            requestParams.put("city", this.city);
        }
        if (this.bodyType > 0) {
            requestParams.put("body", this.bodyType);
        }
        if (this.ethnicity > 0) {
            requestParams.put("ethnicity", this.ethnicity);
        }
        if (this.isVerified) {
            // Sends the status code VERIFY_SUCCESS (4) rather than the boolean flag.
            requestParams.put("verify_status", Profile.VERIFY_SUCCESS);
        }
        if (this.distance > 0) {
            requestParams.put("distance", this.distance);
        }
    }

    /**
     * Restores the same values a new SearchFilter has, except country, which becomes "" here but
     * starts out null.
     */
    public void clear(){
        this.location = 0;
        this.ethnicity = 0;
        this.bodyType = 0;
        this.country = "";
        this.area = "";
        this.city = "";
        this.gender = SearchFilter.GENDER_ALL;
        this.isVerified = false;
        this.distance = 0;
        this.minAge = MIN_AGE_VALUE;
        this.maxAge = MAX_AGE_VALUE;
        this.minHight = MIN_HIGHT_VALUE ;
        this.maxHight = MAX_HIGHT_VALUE;
    }

}
