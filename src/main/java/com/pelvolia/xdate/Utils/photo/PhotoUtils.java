/*
 * Builds server URLs for user media from a photo id, a media type and a user id, and reads URLs
 * back the other way. Ids that are already full http, https or file URLs pass through unchanged.
 * Otherwise the URL is the server base, then the uid, a folder for the type, the id and a suffix.
 */
package com.pelvolia.xdate.Utils.photo;

import com.pelvolia.xdate.Utils.CommonUtil;

public class PhotoUtils
{
    public static final String AVATAR_PREFIX = "/userimg/";
    public static final String IM_PREFIX = "/im/";
    public static final String MOMENT_PREFIX = "/moments/";

    public static final String JPG_SUFFIX = ".jpg";
    public static final String THUMB_SUFFIX = "_s.jpg";
    public static final String AUDIO_SUFFIX = ".amr";

    /**
     * Only AVATAR, IM, AUDIO and MOMENT have URL rules in getImageUrl; ALBUM, VERIFICATION and any
     * other value yield an empty string.
     */
    public final static int AVATAR = 1;
    public final static int ALBUM = 2;
    public final static int VERIFICATION = 3;
    public final static int IM = 4;
    public final static int AUDIO = 5;
    public final static int MOMENT = 6;

    public final static String IMAGE_SERVER_URL = "https://cdn.photos.example/User/";

    //image url
    public static String getImageUrl(String userPhotoId, int type, String uid, boolean thumb)
    {
        if (!CommonUtil.empty(userPhotoId) && (userPhotoId.startsWith("http://") || userPhotoId.startsWith("https://") || userPhotoId.startsWith("file://")))
            return userPhotoId;
        String url = "";

        // For example, AVATAR with uid 42, id abc and thumb true gives the server base followed by
        // 42/userimg/abc_s.jpg; with thumb false it ends in abc.jpg instead.
        switch (type)
        {
            case AVATAR:
                url = IMAGE_SERVER_URL + uid + PhotoUtils.AVATAR_PREFIX + userPhotoId;
                if (!thumb)
                    url += PhotoUtils.JPG_SUFFIX;
                else
                    url += PhotoUtils.THUMB_SUFFIX;
                break;
            case IM:
                url = IMAGE_SERVER_URL + uid + PhotoUtils.IM_PREFIX + userPhotoId;
                if (!thumb)
                    url += PhotoUtils.JPG_SUFFIX;
                else
                    url += PhotoUtils.THUMB_SUFFIX;
                break;

            // Audio files sit in the IM folder with the .amr suffix, and thumb has no effect on
            // them.
            case AUDIO:
                url = IMAGE_SERVER_URL + uid + PhotoUtils.IM_PREFIX + userPhotoId + PhotoUtils.AUDIO_SUFFIX;
                break;
            case MOMENT:
                url = IMAGE_SERVER_URL + uid + PhotoUtils.MOMENT_PREFIX + userPhotoId;
                if (!thumb)
                    url += PhotoUtils.JPG_SUFFIX;
                else
                    url += PhotoUtils.THUMB_SUFFIX;
                break;
            default:
                break;
        }
        return url;
    }

    public static String getImageUrl(String userPhotoId, int type, String uid)
    {
        return getImageUrl(userPhotoId, type, uid, false);
    }

    /**
     * Gives the same result as the three-argument getImageUrl, the full-size .jpg URL.
     */
    public static String getBigImageUrl(String userPhotoId, int type, String uid)
    {
        return getImageUrl(userPhotoId, type, uid, false);
    }

    /**
     * Returns the text between the last slash and the last .jpg; for example, a URL ending in
     * /moments/abc_s.jpg gives abc_s. A URL with no slash after its first character, or not ending
     * in .jpg, comes back unchanged.
     */
    public static String getPhotoIdFromURL(String url)
    {
        if (url.lastIndexOf("/") > 0 && url.endsWith(".jpg"))
            url = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".jpg"));
        return url;
    }

    public static boolean isLocal(String photoURL)
    {
        if (!CommonUtil.empty(photoURL))
            return photoURL.startsWith("file://");
        else
            return false;
    }
}
