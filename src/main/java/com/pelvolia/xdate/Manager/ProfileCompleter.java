/*
 * Builds a queue of profile questions the user has not answered and hands them out one at a time.
 * init reads the current profile and adds an item for each attribute whose value is 0, in a fixed
 * order from body type to religion. Callers then loop on hasIncompleteItem, getNextIncompleteItem
 * and removeCompletedItem. The queue is static and shared by every instance, while the ready flag
 * belongs to each instance.
 */
package com.pelvolia.xdate.Manager;

import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.callback.UserInfoHolder;

import java.util.LinkedList;

/*
This class is to handle Profile Complete process
 */
public class ProfileCompleter {

    /**
     * Each item pairs the profile property name with the question string resource and the option
     * array resource.
     */
    public static LinkedList<ProfileItem> incompleteItems = new LinkedList<>();
    private boolean isReady = false;

    /**
     * Runs once per instance; a second call returns without rereading the profile. Answers saved
     * in the meantime are rechecked only when a new instance calls init, which clears and refills
     * the shared list.
     */
    public void init(){
        if(isReady){
            return;
        }
        Profile profile = UserInfoHolder.getInstance().getProfile();
        incompleteItems.clear();

        if(profile.getBodyType() == 0){
            incompleteItems.add(new ProfileItem("body", R.string.what_is_body_type, R.array.body_type));
        }
        if(profile.getEyeColor() == 0){
            incompleteItems.add(new ProfileItem("eye_color", R.string.what_is_eye_color, R.array.eye_color));
        }
        if(profile.getHairColor() == 0 ){
            incompleteItems.add(new ProfileItem("hair_color", R.string.what_is_hair_color, R.array.hair_color));
        }
        if(profile.getEducation() == 0){
            incompleteItems.add(new ProfileItem("education", R.string.what_is_education, R.array.education_list));
        }
        if(profile.getEthnicity() == 0){
            incompleteItems.add(new ProfileItem("ethnicity", R.string.what_is_ethnicity, R.array.ethnicity_list));
        }
        if(profile.getRelationship() == 0){
            incompleteItems.add(new ProfileItem("relationship_status", R.string.what_relationship_looking_for, R.array.relationship_status));
        }
        if(profile.getSmoking() == 0){
            incompleteItems.add(new ProfileItem("smoking", R.string.are_you_smoking, R.array.smoking_list));
        }
        if(profile.getDrinking() == 0){
            incompleteItems.add(new ProfileItem("drinking", R.string.are_you_drinking, R.array.drinking_list));
        }
        if(profile.getReligion() == 0){
            incompleteItems.add(new ProfileItem("religion", R.string.what_is_religion, R.array.religion_list));
        }

        isReady = true;
    }

    public boolean hasIncompleteItem(){
        if(incompleteItems.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Peeks at the head without removing it, so it keeps returning the same item until
     * removeCompletedItem is called with it.
     */
    public ProfileItem getNextIncompleteItem(){
        if(incompleteItems.size() > 0){
            return incompleteItems.get(0);
        }
        return null;
    }

    /**
     * ProfileItem does not override equals, so removal matches by reference; pass the very object
     * obtained from getNextIncompleteItem.
     */
    public void removeCompletedItem(ProfileItem pitem){
        incompleteItems.remove(pitem);
    }

    /**
     * Inner, non-static class, so each item is created through a ProfileCompleter instance.
     */
    public class ProfileItem{
        public String propName;
        public int itemNameRes;
        public int optionArrayResId;

        public ProfileItem(String propName, int itemNameRes, int optionArrayResId) {
            this.propName = propName;
            this.itemNameRes = itemNameRes;
            this.optionArrayResId = optionArrayResId;
        }
    }

}
