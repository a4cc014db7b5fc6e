/*
 * Compile-time constants shared across the app: integer request codes grouped in blocks by their
 * leading digit, string keys, the parameter names put into server requests, and server base
 * addresses chosen by RELEASE_MODE. Because every field is static final and initialised with a
 * constant expression, Java copies the values into each class that uses them at compile time, so a
 * changed value only takes effect once those classes are recompiled.
 */
package com.pelvolia.xdate.Utils;

public class Constants {

    /**
     * Every REQ_* value in this class is distinct, so a result or permission callback can tell
     * them apart; the permission codes sit in the 900s.
     */
    public static final int REQ_PERMISSION = 901;

    public static final int REQ_TAKE_PHOTO_PERMISSION = 902;
    public static final int REQ_SELECT_PHOTO_PERMISSION = 903;
    public static final int REQ_LOCATION_PERMISSION = 904;

    /**
     * Photo capture, pick, crop and verify codes use the 1000 block.
     */
    public static final int REQ_TAKE_PHOTO = 1001;
    public static final int REQ_SELECT_PHOTO = 1002;
    public static final int REQ_CROP_PHOTO = 1003;
    public static final int REQ_VERIFY_PHOTO = 1004;

    /**
     * The profile-editing codes run 2001 to 2007 with no gaps.
     */
    public static final int REQ_ABOUT_ME = 2001;
    public static final int REQ_ABOUT_MY_MATCH = 2002;
    public static final int REQ_HOBBIES = 2003;

    public static final int REQ_PROFILE_EDIT = 2004;
    public static final int REQ_NOTIFICATION = 2005;
    public static final int REQ_MEMBERSHIP = 2006;
    public static final int REQ_ALBUM_EDIT = 2007;

    public static final int REQ_PREFERENCE = 3001;

    /**
     * openPhotoBrowser uses this code, while openUserDetails passes the literal 4001, so both live
     * in the 4000 block without colliding.
     */
    public static final int REQ_PHOTO_BROWSE = 4002;

    /**
     * The 5000 block starts at 5002 here; no 5001 is defined.
     */
    public static final int REQ_LOCATION = 5002;
    public static final int REQ_BODY_TYPE = 5003;
    public static final int REQ_ETHNICITY = 5004;

    /**
     * Moment-related codes run 6001 to 6004.
     */
    public static final int REQ_MOMENT_COMMENT = 6001;
    public static final int REQ_TAKE_MOMENT_PHOTO = 6002;
    public static final int REQ_SELECT_MOMENT_PHOTO = 6003;
    public static final int REQ_CREATE_MOMENT = 6004;

    public static final int REQ_RECORD = 7001;

    public static final int MATCH_PLAY_LIMIT = 100;

    /**
     * The SP_* values are the actual stored key texts; renaming a value means data saved under the
     * old text is no longer found under the new one.
     */
    public static final String SP_MATCH_PLAY_LIMIT = "match_play_limit";
    public static final String SP_MATCH_USER = "match_users";
    public static final String SP_BLOCKED_USER = "blocked";
    public static final String SP_FIRST_USAGE = "first_usage";
    public static final String SP_HISTORY_MARK = "history_mark";
    public static final String SP_PROFILE = "profile";
    public static final String SP_PERMISSION_CHECK_FLAG = "permission_check_flag";
    public static final String SP_NEWBIE_PREFERENCE = "newbie_preference";
    public static final String SP_NEARBY_PREFERENCE = "nearby_preference";
    public static final String SP_LAST_LOGIN_PREFERENCE = "last_login_preference";
    public static final String SP_SEARCH_PREFERENCE = "search_preference";
    public static final String SP_PROFILE_COMPL = "profile_completion";
    public static final String SP_AUTH_TOKEN = "auth_token";
    public static final String SP_NOTIFICATION_SETTING = "notification_setting";
    public static final String SP_SUBSCRIPTION_VERIFY = "subscription_verify";
    public static final String SP_UNVERFIY_PURCHASE = "unverified_purchase";
    /**
     * These keys keep their spelling as written, and the stored text must match it exactly.
     */
    public static final String LABLES ="lables";
    public static final String DESCREBLE ="descreble";
    public static final String PHONE ="phone";
    public static final String COUNTRY_CODE ="country_code";

    public static final String API_VERSION = "api_version";
    public static final String NICKNAME = "nickname";
    public static final String ProfileDate = "ProfileDate";
    public static final String FilterDate = "FilterDate";
    public static final String IM = "im";
    /**
     * ANS1 to ANS8 are eight keys whose values equal their own names.
     */
    public static final String ANS1 = "ANS1";
    public static final String ANS2 = "ANS2";
    public static final String ANS3 = "ANS3";
    public static final String ANS4 = "ANS4";
    public static final String ANS5 = "ANS5";
    public static final String ANS6 = "ANS6";
    public static final String ANS7 = "ANS7";
    public static final String ANS8 = "ANS8";
    /**
     * N_A holds the display text "N/A".
     */
    public static final String N_A = "N/A";
    public static final String COMPLETED = "completed";
    /**
     * openPhotoBrowser appends the view index to this prefix to build each shared-element
     * transition name.
     */
    public static final String PHOTO_TRANSITION_NAME_PREFIX = "photo#";
    // information parameters
    public static final String INF_USER_ID = "user_id";
    /**
     * The INF_* values are request parameter names sent on the wire; uploadGPS sends longitude as
     * "lx" and latitude as "ly", and SetBadgeData uses action, type and value.
     */
    public static final String INF_UID = "uid";
    public static final String INF_CHECK_USER_ID = "check_user_id";
    public static final String INF_TOKEN = "token";
    public static final String INF_API_VERSION = "api_verision";
    public static final String INF_PER_PAGE = "per_page";
    public static final String INF_PAGE = "page";
    public static final String INF_LX = "lx";
    public static final String INF_LY = "ly";
    public static final String INF_TYPE = "type";
    public static final String INF_MESSAGE = "message";
    public static final String INF_NUM = "num";
    public static final String INF_RESULT = "result";
    public static final String INF_REPORT_UID = "report_uid";
    public static final String INF_BLOCK_UID = "block_user_id";
    public static final String INF_DEL_UID = "del_uid";
    public static final String INF_ID = "id";
    /**
     * INF__ID ("_id") and INF_ID ("id") are different names and are not interchangeable.
     */
    public static final String INF__ID = "_id";
    public static final String INF_IMAGES = "images";
    public static final String INF_NEW_PWD = "new_pwd";
    public static final String INF_OLD_PWD = "old_pwd";
    public static final String INF_IS_PROCESSED = "is_processed";
    public static final String INF_FAVD = "favd";
    public static final String INF_LIKE = "like";
    public static final String INF_LIKE_ME = "likeme";
    public static final String INF_HEADIMG = "headimg";
    public static final String INF_DETAIL = "detail";
    public static final String INF_MATCH = "match";
    public static final String INF_MOMENTS = "moments";
    public static final String INF_INIT_TYPE = "init_type";
    public static final String INF_ITEMS = "items";
    public static final String INF_DATE = "date";
    public static final String INF_FLIRT_ENABLE = "flirt_enable";
    public static final String INF_IS_FOLLOWED = "is_followed";
    public static final String INF_ALBUM = "album";
    public static final String INF_FILTER_TYPE = "filter_type";
    public static final String INF_AT = "at";
    public static final String INF_TO = "to";
    public static final String INF_USER = "user";
    public static final String INF_CONTENT = "content";
    /**
     * INF_PHOTO is sent under the name "file_id".
     */
    public static final String INF_PHOTO = "file_id";
    public static final String INF_REASON = "reason";
    public static final String INF_SERVICE = "service";
    /**
     * Private photos are sent as "private_album", public ones below as "common_album".
     */
    public static final String INF_PRIVATE_PHOTOS = "private_album";
    public static final String INF_START_INDEX = "start_index";
    public static final String INF_TIME_INDEX = "time_index";
    public static final String INF_PHOTO_ID = "photo_id";
    public static final String INF_AVATAR = "avatar";
    public static final String INF_ACTION = "action";
    public static final String INF_VALUE = "value";
    public static final String INF_OPTION = "option";

    public static final String INF_MEMBERSHIP = "membership";
    public static final String INF_MOMENT_DATA = "moment_data";
    public static final String INF_PUBLIC_PHOTOS = "common_album";
    public static final String INF_KEY = "key";

    public static final String INF_LIST = "list";

    public static final String INF_COMMENTS = "comments";
    public static final String INF_INDEX = "index";

    /**
     * RELEASE_MODE is a compile-time constant, so the two conditionals below resolve during
     * compilation; while it is true both take their first branch, and setting it false switches
     * both together.
     */
    public static final boolean RELEASE_MODE = true ;
    public static final String IMAGE_SERVER_URL = RELEASE_MODE ? "https://images.example/User/" :
            "https://images.example/TUser/";
    public static final String API_BASE_URL = RELEASE_MODE ? "https://api.example/r_v_1/" :
            "https://staging.example/r_v_1/";

    // used when run as staging server.
    public static final String IMAGE_SERVER_URL_TEST = "https://images.example/TUser/";
    /**
     * These test values do not depend on RELEASE_MODE and match the second branch of each
     * conditional above.
     */
    public static final String API_BASE_URL_TEST = "https://staging.example/r_v_1/";

}
