/*
 * Keeps an editable copy of the current user's profile in a LiveData for an edit screen. The first
 * getProfileEditLiveData call clones the profile from UserInfoHolder, so changes made through
 * these helpers go to the copy. Each post helper changes fields on the same instance that getValue
 * returns and then posts it back.
 */
package com.pelvolia.xdate.Entity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvolia.xdate.callback.UserInfoHolder;

public class ProfileEditViewModel extends ViewModel {
    private MutableLiveData<Profile> profileEditLiveData;

    public MutableLiveData<Profile> getProfileEditLiveData() {
        if (profileEditLiveData == null) {
            // The clone is set as the initial value so getValue returns it right after the first call.
            profileEditLiveData = new MutableLiveData<Profile>(UserInfoHolder.getInstance().getProfile().clone());
        }
        return profileEditLiveData;
    }

    public Profile getProfileEdit() {
        return getProfileEditLiveData().getValue();
    }

    public void postProfileEdit(Profile profile) {
        getProfileEditLiveData().postValue(profile);
    }

    /**
     * Because the current value is changed in place before postValue, getProfileEdit shows the new
     * nickname at once. Observers are notified later, on the main thread.
     */
    public void postProfileNick(String nickname) {
        Profile profile = getProfileEdit();
        profile.setNickname(nickname);
        postProfileEdit(profile);
    }

    public void postProfileAboutMe(String aboutMe) {
        Profile profile = getProfileEdit();
        profile.setAboutMe(aboutMe);
        postProfileEdit(profile);
    }

    public void postProfileVoice(String voiceUrl, int time) {
        Profile profile = getProfileEdit();
        profile.setVoiceIntro(voiceUrl);
        profile.setVoiceLength(time);
        postProfileEdit(profile);
    }
}
