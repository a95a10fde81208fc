/*
 * Shared constants: path fragments for images, audio, downloads and camera photos, HTTP timeouts,
 * integer codes for the login, registration and password flows, and thumbnail limits. Every member
 * is a static final value that callers read directly.
 */
package com.solvelia.tyjy.pubdoc.util;

public class UtilConstants {
	

	
	
	
	/***
	 * 文件download地址
	 */
	public static final String IMAGE_DOWNLOAD_FILE_DIR = "/tyjy/pub/images/download/";
	/**
	 * Paths under /tyjy/pub/ end in "/" so a file name can be appended directly;
	 * APK_DOWNLOAD_FILE_DIR already includes the file name.
	 */
	public static final String DOC_VIWEPAGER_ADD="/tyjy/pub/images/download/DoctorViwepagerImages/";  //专家信息
	public static final String VIWEPAGER_ADD="/tyjy/pub/images/download/homeViwepagerImages/";         //首页轮播图地址
	public static final String IMAGE_FILE_DIR = "/tyjy/pub/images/";
	/**
	 * Unlike the other paths, this one starts at /sdcard and names a file, so it is a full
	 * location rather than a fragment to append to.
	 */
	public static final String SHARE_VIWEP_ADD="/sdcard/shareImage.png";
	public static final String RECORD_FILE_DIR = "/tyjy/pub/audio/record/";
	public static final String AUDIO_FILE_DIR = "/tyjy/pub/audio/";
	public static final String AUDIO_DOWNLOAD_FILE_DIR = "/tyjy/pub/audio/download/";
	public static final String APK_DOWNLOAD_FILE_DIR = "/tyjy/pub/apk/download/ydyl_pub.apk";
	public static final int HTTP_CONNECT_TIMEOUT_INTERVAL = 30000;
	public static final int HTTP_READ_TIMEOUT_INTERVAL = 30000;
	/**
	 * Codes 11 through 18 are consecutive and distinct; a new code needs an unused value so
	 * comparisons against these constants stay unambiguous.
	 */
	public static final int LOGIN_CODE = 11;
	public static final int REGIST_CODE = 12;
	public static final int YLLOGIN_CODE = 13;
    public static final int LOGIN_COMMON_CODE = 14;
    public static final int FORGET_PASSWORD = 15;
    public static final int PASSWORD_CODE=16;
    public static final int PASSWORD_NEW_CODE=17;
    public static final int PERFECT_CODE=18;
    /**
     * These are bare file names with no directory, so a caller has to join them to one of the path
     * fragments above.
     */
    public static final String save_user_photo="photo.jpg";
    public static final String head_photo="head.png";
	public static final String DOWN_FILE_DIR="/tyjy/pub/down/";
    /**
     * Declared as float, so a ratio such as 150 / 600 gives 0.25 instead of truncating to 0.
     */
    public static final float THUBNAILIMAGE_MAX_WIDTH=150;
    public static final float THUBNAILIMAGE_MAX_HEIGHT=150;
    public static final float CIRCULAR_BEAD_IMAGE_ANGLE=0.04f;
    
    public static final String CAMERA_LABORATORY_FILE_DIR="/tyjy/pub/images/laboratory/";
    public static final  String CAMERA_PHOTO_FILE_DIR="/tyjy/pub/images/cameraPatient/";
    
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";


	

}
