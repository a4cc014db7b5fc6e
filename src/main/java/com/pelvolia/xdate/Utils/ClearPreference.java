/*
 * Resets the user's locally kept state. It empties the friend list held in MyApplication and
 * overwrites preference keys with empty values. These keys cover profile fields, location names,
 * question answers, filters, photo and date lists, and notification counters; strings become "",
 * ints become 0 and lists become empty. Values are overwritten rather than removed, so readers get
 * "" or 0 instead of their own defaults. distance is the one exception and resets to 100.
 */
package com.pelvolia.xdate.Utils;

import com.pelvolia.xdate.MyApplication;

import java.util.ArrayList;
import java.util.LinkedList;

public class ClearPreference {
    public static void clear() {
        // friend_List is a static field on MyApplication, so clearing it empties the list for
        // every piece of code that reads it.
        MyApplication.friend_List.clear();
        PreferenceUtil.putSharedPreference("nickname", "");
        PreferenceUtil.putSharedPreference("user_id", "");
        PreferenceUtil.putSharedPreference("im", "");
        Integer integer0 = 0;
        PreferenceUtil.putIntPreference("gender", integer0);
        PreferenceUtil.putIntPreference("vip_status", integer0);
        PreferenceUtil.putIntPreference("body", integer0);
        PreferenceUtil.putIntPreference("orientation", integer0);
        PreferenceUtil.putSharedPreference("birthday", "");
        PreferenceUtil.putSharedPreference("labels", "");
        PreferenceUtil.putSharedPreference("FilterLable", "");
        PreferenceUtil.putSharedPreference("height", "");
        PreferenceUtil.putSharedPreference("country", "");
        PreferenceUtil.putSharedPreference("state", "");
        PreferenceUtil.putSharedPreference("statename", "");
        PreferenceUtil.putSharedPreference("city", "");
        PreferenceUtil.putSharedPreference("cityname", "");
        PreferenceUtil.putSharedPreference("countryname", "");
        PreferenceUtil.putSharedPreference("countryf", "");
        PreferenceUtil.putSharedPreference("statef", "");
        PreferenceUtil.putSharedPreference("statefname", "");
        PreferenceUtil.putSharedPreference("cityf", "");
        PreferenceUtil.putSharedPreference("citynamef", "");
        PreferenceUtil.putSharedPreference("countrynamef", "");
        PreferenceUtil.putSharedPreference("answerlist", "");
        PreferenceUtil.putSharedPreference("voice_intro", "");
        PreferenceUtil.putIntPreference("voice_time", 0);
        PreferenceUtil.putSharedPreference("answers", "");
        PreferenceUtil.putSharedPreference("avatar", "");
        PreferenceUtil.putSharedPreference("phone", "");
        PreferenceUtil.putSharedPreference("country_code", "");
        // The photo list is first cleared in place, and an empty LinkedList is then stored under
        // "photos" so the saved value is empty too.
        PreferenceUtil.getPhotoList("photos").clear();
        PreferenceUtil.putListSharedPreference("photos", new LinkedList<>());
        PreferenceUtil.getListSharedPreference("ProfileDate").clear();
        // ProfileDate is also rewritten below as an empty ArrayList, while FilterDate gets only
        // this in-place clear.
        PreferenceUtil.getListSharedPreference("FilterDate").clear();
        PreferenceUtil.putListSharedPreference("ProfileDate", new ArrayList<>());
        // ANS1 to ANS8 are cleared separately from the "answers" and "answerlist" keys above.
        PreferenceUtil.putSharedPreference("ANS1", "");
        PreferenceUtil.putSharedPreference("ANS2", "");
        PreferenceUtil.putSharedPreference("ANS3", "");
        PreferenceUtil.putSharedPreference("ANS4", "");
        PreferenceUtil.putSharedPreference("ANS5", "");
        PreferenceUtil.putSharedPreference("ANS6", "");
        PreferenceUtil.putSharedPreference("ANS7", "");
        PreferenceUtil.putSharedPreference("ANS8", "");
        PreferenceUtil.putSharedPreference("agerange", "");
        PreferenceUtil.putSharedPreference("heightrange", "");

        PreferenceUtil.putSharedPreference("ntfmessage", "");
        PreferenceUtil.putSharedPreference("ntftime", "");
        // distance is reset to 100 rather than 0, the only non-zero reset value in this method.
        PreferenceUtil.putIntPreference("distance", 100);
        PreferenceUtil.putIntPreference("maxheight", 0);
        PreferenceUtil.putIntPreference("minheight", 0);
        // These keys match the type strings that the push receivers' getRelativeIntent methods
        // handle.
        PreferenceUtil.putIntPreference("message", 0);
        PreferenceUtil.putIntPreference("match", 0);
        PreferenceUtil.putIntPreference("view", 0);
        PreferenceUtil.putIntPreference("like", 0);
        PreferenceUtil.putIntPreference("n_t_f", 0);



    }
}
