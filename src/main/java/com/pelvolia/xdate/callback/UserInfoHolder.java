/*
 * Holds the signed-in user's state in one shared instance. It lazily loads the profile,
 * notification settings and search filters from shared preferences, and writes profile, filter and
 * blocked-user changes back. Daily counters and flags are stored against today's formatted date,
 * so they reset when the date changes. Followed users and matchers live only in memory.
 */
package com.pelvolia.xdate.callback;

import com.pelvolia.xdate.Entity.Badge;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.NotificationSetting;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Entity.SearchFilter;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class UserInfoHolder {

  private static UserInfoHolder instance;

  private Profile profile;
  private Badge badge;
  private Map<String, SearchFilter> filterMap = new HashMap<>();
  private NotificationSetting notificationSetting;

  private HashSet<Friend> matcherList = new HashSet<>();
  private HashSet<String> followedList = new HashSet<>();
  private HashSet<String> blockedList;

  private boolean isHoldOnline = false;

  public static UserInfoHolder getInstance(){
    if(instance == null){
      instance = new UserInfoHolder();
    }
    return instance;
  }

  public void saveProfile(Profile profile){
    this.profile = profile;
    ProfileHelper.saveProfileToSharedPreference(profile);
  }

  public Profile getProfile(){
    if(profile == null){
      profile = new Profile();
      ProfileHelper.initProfile(profile, MyApplication.getSharedPreferenceUtils().getData("profile"));
    }
    return profile;
  }

  public Badge getBadge(){
    if(badge == null){
      badge = new Badge();
    }
    return badge;
  }

  public NotificationSetting getNotificationSettings(){
    if(CommonUtil.empty(notificationSetting)){
      notificationSetting = new NotificationSetting();
      notificationSetting.initData(MyApplication.getSharedPreferenceUtils().getData("notification_setting"));
    }
    return notificationSetting;
  }

  public void getSearchFilters(){
    getSearchFilter("search_preference");
    getSearchFilter("last_login_preference");
    getSearchFilter("newbie_preference");
    getSearchFilter("nearby_preference");
  }

  public SearchFilter getSearchFilter(String filterName){
    // A name missing from filterMap is loaded once and cached. After that, only setSearchFilter or
    // clear changes what is returned.
    if(!filterMap.containsKey(filterName)){
      SearchFilter searchFilter = new SearchFilter();
      searchFilter.initData(MyApplication.getSharedPreferenceUtils().getData(filterName));
      filterMap.put(filterName, searchFilter);
    }
    return filterMap.get(filterName);
  }

  /**
   * Replaces the cached filter and persists it as a map under the filter's own name, which is the
   * same key getSearchFilter reads.
   */
  public void setSearchFilter(String filterName, SearchFilter searchFilter){
    filterMap.put(filterName, searchFilter);
    MyApplication.getSharedPreferenceUtils().savePreference(filterName, searchFilter.toMap());
  }

  /**
   * Reads the profile field directly, so getProfile or saveProfile must have run first. The key is
   * the user id plus today's date. Non-VIP users get 100 rounds, or 150 if profile completion was
   * done today: a count of 120 is limited without that bonus but not with it. VIP users are never
   * limited.
   */
  public boolean isMatchPlayDayLimit(){
    String date = DateTimeUtil.stdSdf.format(new Date());
    int count = MyApplication.getSharedPreferenceUtils().getIntData("match_play_limit", profile.getId() + date);
    boolean limit = false;
    if(!profile.isVip()){
      int dayBasicLimit = 100;
      if(isProfileCompleteDone()) {
        dayBasicLimit += 50;
      }
      limit = count >= dayBasicLimit;
    }
    return limit;
  }

  public void addMatchPlayRoundCount(){
    String date = DateTimeUtil.stdSdf.format(new Date());
    int count = MyApplication.getSharedPreferenceUtils().getIntData("match_play_limit", profile.getId() + date);
    count++;
    MyApplication.getSharedPreferenceUtils().updatePreference("match_play_limit", profile.getId() + date, count);
  }

  /**
   * Always subtracts from 100, without the VIP exemption or the completion bonus, so a count of
   * 120 returns -20.
   */
  public int getMatchPlayCountDown(){
    String date = DateTimeUtil.stdSdf.format(new Date());
    int count = MyApplication.getSharedPreferenceUtils().getIntData("match_play_limit", profile.getId() + date);
    return 100 - count;
  }

  public HashSet<Friend> getMatcherList(){
    return matcherList;
  }

  /**
   * Builds a temporary Friend and relies on Friend's equality to find a matching entry in the set.
   */
  public boolean isMatchedUser(String myId, String matchedId){
    Friend friend = new Friend(myId, matchedId);
    return matcherList.contains(friend);
  }

  public String isMessageHistoryLoad(String friendId){
    return MyApplication.getSharedPreferenceUtils().getStringData("history_mark", friendId);
  }

  /**
   * Any stored value other than 1, including a missing entry, counts as not cached.
   */
  public boolean isCachedMatchUser(String friendId){
    int count = MyApplication.getSharedPreferenceUtils().getIntData("match_users", friendId);
    return count == 1;
  }

  public void cacheMatchUser(String friendId){
    MyApplication.getSharedPreferenceUtils().updatePreference("match_users", friendId, 1);
  }

  public void setProfileCompleteShowed(){
    String date = DateTimeUtil.stdSdf.format(new Date());
    MyApplication.getSharedPreferenceUtils().updatePreference("profile_completion", "date", date);
  }

  /**
   * True only on the calendar day setProfileCompleteShowed last ran, since the stored date must
   * equal today's formatted date.
   */
  public boolean isProfileCompleteShowed(){
    String date = MyApplication.getSharedPreferenceUtils().getStringData("profile_completion", "date");
    return DateTimeUtil.stdSdf.format(new Date()).equals(date);
  }

  public void setProfileCompleteDone(){
    String date = DateTimeUtil.stdSdf.format(new Date());
    MyApplication.getSharedPreferenceUtils().updatePreference("profile_completion", "done_time", date);
  }

  /**
   * Uses the same daily comparison as isProfileCompleteShowed; this is what grants the 50-round
   * bonus.
   */
  public boolean isProfileCompleteDone(){
    String date = MyApplication.getSharedPreferenceUtils().getStringData("profile_completion", "done_time");
    return DateTimeUtil.stdSdf.format(new Date()).equals(date);
  }

  /**
   * Must run before isBlockedUser or addBlockedUser, which use blockedList without a null check.
   * Blocked ids are the keys of the stored map, and calling again merges them without duplicates.
   */
  public void initBlockedList(){
    if(blockedList == null){
      blockedList = new HashSet<>();
    }
    //load from local storage
    Map<String, ?> map = MyApplication.getSharedPreferenceUtils().getData("blocked");
    blockedList.addAll(map.keySet());
  }

  public boolean isBlockedUser(String userId){
    return blockedList.contains(userId);
  }

  public void addBlockedUser(String userId){
    // Writes to preferences only when the id was not already in the set.
    if(blockedList.add(userId)){
      MyApplication.getSharedPreferenceUtils().updatePreference("blocked", userId, "true");
    };
  }

  public void addFollowedUser(String userId){
    followedList.add(userId);
  }

  public void removeFollowedUser(String userId){
    followedList.remove(userId);
  }

  public boolean isFollowedUser(String userId){
    return followedList.contains(userId);
  }

  public boolean isHoldOnline(){
    return isHoldOnline;
  }

  public void setHoldOnline(boolean isHoldOnline){
    this.isHoldOnline = isHoldOnline;
  }

  /**
   * Requires profile, badge and notificationSetting to be loaded already, since they are cleared
   * without null checks. Followed users, blocked users and the hold-online flag are kept, and the
   * next getSearchFilter reloads from preferences.
   */
  public void clear(){
    profile.clear();
    badge.clear();

    matcherList.clear();
    filterMap.clear();
    notificationSetting.clear();
  }

}
