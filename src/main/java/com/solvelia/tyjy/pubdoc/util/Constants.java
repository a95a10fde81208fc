/*
 * Static strings shared across the app: server base addresses, database names and location, share
 * texts, the preferences file name, storage directory names and account keys. Nothing is computed
 * at runtime except the string joins done when the class loads.
 */
package com.solvelia.tyjy.pubdoc.util;

public class Constants {

	/**
	 * Not final, unlike the other addresses, so it can be reassigned at runtime and every reader
	 * then sees the new value.
	 */
	public static String CCBUSINESS_ADDRESS = "http://business.example:8089/";

	// 正式地址
	public static final String MAIN_URL = "http://health.example/";
	/**
	 * Built by appending a path to MAIN_URL, which depends on MAIN_URL ending with a slash.
	 */
	public static final String INTERFACES_URL = MAIN_URL + "interfaces/";

	// 友盟SDK key
	public static final String DESCRIPTOR = "cn.solvelia.tyjy.pub";

	// 数据库名称
	public static final String DBNAME = "tyjy.db";
	/**
	 * Hard-coded to this app's private databases folder, so it must change if the package name
	 * changes.
	 */
	public static final String DATABASE_PATH = "/data/data/com.solvelia.tyjy.pubdoc/databases/";
	// 西药数据
	public final static String DRUGS_DBNAME = "bas_drugs.db";
	/** 请移步官方网站查看SDK使用说明 */
	public static final String TENCENT_OPEN_URL = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";

	/** 请移步官方网站 */
	private static final String TIPS = "请移步官方网站 ";

	private static final String END_TIPS = ", 查看相关说明.";
	/** 权限申请 url */
	public static final String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请" + END_TIPS;

	/** 友盟社会化 */
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
			+ "（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、"
			+ "音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。"
			+ "http://www.umeng.com/social";

	/** 友盟社会化图片 */
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

	/** 友盟社会化标题 */
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";

	/** 友盟社会化连接地址 */
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";

	public static final String SHARE_PREFERENCE_NAME = "tyjypub.pre";

	public static final String head_photo = "head.png";

	public static final String save_user_photo = "photo.jpg";

	// application download path
	public static final String DOWN_FILE_DIR = "/tyjy/pub/down/";

	/**
	 * Each directory starts and ends with a slash, so it can be joined to a storage root and a
	 * file name with no extra separator.
	 */
	public static final String CAMERA_PHOTO_FILE_DIR = "/tyjy/pub/images/cameraDoctor/";

	public static final String IMAGE_FILE_DIR = "/tyjy/pub/images/";

	public static final String AUDIO_FILE_DIR = "/tyjy/pub/audios/";

	public static final String AUDIOS_FILE_DIR = "/tyjy/pub/audios/audio/";

	public static final String FILE_DIR = "/tyjy/pub/";

	/** 渠道配置文件 */
	public static final String INFOS = "";

	public static final String ACCOUNT_FILE = "account_info";

	public static final String USERNAME = "username";

	public static final String PASSWORD = "password";

}
