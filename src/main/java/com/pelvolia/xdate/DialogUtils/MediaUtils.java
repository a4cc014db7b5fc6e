package com.pelvolia.xdate.DialogUtils;

import com.pelvolia.xdate.Utils.CommonUtil;

public class MediaUtils {
	public static final String JPG_SUFFIX = ".jpg";
	/**
	 * Thumbnail suffix, i.e. "_s.jpg", used in place of JPG_SUFFIX when isThumb is set.
	 */
	public static final String THUMB_SUFFIX = "_s" + JPG_SUFFIX;
	public static final String AUDIO_SUFFIX = ".amr";

	/**
	 * Type codes passed to getMediaUrl; only the values matter, and they are compared in the
	 * switch below.
	 */
	public static final int AVATAR = 1;
	public static final int MOMENT = 2;
	public static final int ALBUM = 3;
	public static final int PRIVATE = 4;
	public static final int VOICE_INTRO = 7;
	public static final int VERIFICATION = 6;
	public static final int IM_PHOTO = 8;
	public static final int IM_VOICE = 9;

	public static final String AVATAR_PREFIX = "/userimg/";
	public static final String MOMENT_PREFIX = "/moment/";
	public static final String AUDIO_PREFIX = "/voice/";
	public static final String IM_PREFIX = "/im/";

	public static final String PHOTO_FILE = "photo_file";
	public static final String VOICE_FILE = "voice";
	public static final String CROP_IMAGE_FILE = "crop_image.jpg";
	public static final String VERIFY_IMAGE_FILE = "verify_photo.jpg";
	public static final String UPLOAD_IMAGE_FILE = "upload_photo.jpg";


	/**
	 * Defaults to the full-size file, not the thumbnail.
	 */
	public static String getMediaUrl(String resource, int type, String userId) {
		return getMediaUrl(resource, type, userId, false);
	}

	// 图片和音频类型的路径拼接；isThumb 为 true 时返回缩略图路径
	public static String getMediaUrl(String resource, int type, String userId, boolean isThumb) {
		// Absolute http, https or file URLs are returned unchanged.
		if(!CommonUtil.empty(resource) && (resource.startsWith("http://") || resource.startsWith("https://") || resource.startsWith("file://"))) {
			return resource;
		}
		
		switch (type) {
		case IM_PHOTO:
			// Example: userId "42", resource "abc" and isThumb true give the base path followed by
			// "42/im/abc_s.jpg".
			return getBaseImageServerUrl() + userId + IM_PREFIX + resource + (isThumb ? THUMB_SUFFIX : JPG_SUFFIX);
		case IM_VOICE:
			return getBaseImageServerUrl() + userId + IM_PREFIX + resource + AUDIO_SUFFIX;
		case AVATAR:
			return getBaseImageServerUrl() + userId + AVATAR_PREFIX + resource + (isThumb ? THUMB_SUFFIX : JPG_SUFFIX);
		case MOMENT:
			return getBaseImageServerUrl() + userId + MOMENT_PREFIX + resource + (isThumb ? THUMB_SUFFIX : JPG_SUFFIX);
		case VOICE_INTRO:
			// Voice intros and IM voice clips share the audio suffix but sit in different folders.
			return getBaseImageServerUrl() + userId + AUDIO_PREFIX + resource + AUDIO_SUFFIX;
		// Unhandled types give "", not null, so callers cannot tell them apart by null checks.
		default:
			return "";
		}
	}
	
	private static String getBaseImageServerUrl(){
		// The base ends with a slash, so the user id is appended directly after it.
		return "https://media.example/User/";
	}

}
