/*
 * Gathers the values shared across the app: external-storage paths for temporary images, string
 * keys, integer request codes for activity results and permission prompts, and a few delays. Every
 * member is static. The two path fields call Environment.getExternalStorageDirectory() once,
 * during class initialization, so the first use of any member fixes them for the rest of the
 * process. Most fields are final, but about twenty plain static ints and strings can be reassigned
 * by any code, and every later read sees the change.
 */
package dhn.test.android.utils;

import android.os.Environment;

public class Constant {

    /**
     * getAbsolutePath() returns the root with no trailing separator, so callers must add their own
     * slash before a child name.
     */
    public static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The concatenation uses the File's toString(), which is getPath() rather than the
     * getAbsolutePath() used above. It then appends a dot-prefixed directory, hidden by convention
     * on Unix-like file systems, and the trailing slash lets a folder name follow directly.
     */
    public static final String RootDirPath = Environment.getExternalStorageDirectory() + "/Android/data/com.dhn.background.eraser.and.remover/.systemfiles/";

    /**
     * The three folder names are relative and each ends in a slash, so RootDirPath +
     * ImageTempFolder ends in .systemfiles/Temp/ and a file name can be appended as is.
     */
    public static final String ImageThumbFolder = "TempThumbImage/";
    public static final String ImageArrayFolder = "TempImage/";
    public static final String ImageTempFolder = "Temp/";

    /**
     * These keys work only through their literal values: editing a literal changes the key for
     * every user of the constant, while text already saved or sent under the old literal stays
     * under it.
     */
    public static final String eraser_path = "eraser_path";
    public static final String cropp_path = "cropp_path";
    public static final String url_path = "url_path";
    public static final String sticker_path = "sticker_path";
    public static final String text_path = "text_path";
    public static final String sticker_image_path = "sticker_image_path";
    public static final String tattoo_crop_path = "tattoo_crop_path";
    public static final String isFromTattoo = "isFromTattoo";

    public static final String WALLPAPER_FOLDER = "SMS Backgrounds";

    public static final String sdcardPath = "sdcardPath";
    public static final String shayritext = "shayritext";

    /**
     * REQ_CODE_FRAME, REQ_CODE_IMAGE_DETAILS and REQ_CODE_CATEGORY_DETAILS all equal 222, and the
     * groups below share 333, 444 and 555 the same way. A result check against one name of a group
     * therefore matches every name in it.
     */
    public static final int REQ_CODE_FRAME = 222;
    public static final int REQ_CODE_IMAGE_DETAILS = 222;
    public static final int REQ_CODE_CATEGORY_DETAILS = 222;

    public static final int REQ_CODE_CATEGORY_IMAGE_VIEW = 333;
    public static final int REQ_CODE_IMAGE_VIEW = 333;
    public static final int REQ_CODE_STIKER = 333;

    public static final int REQ_CODE_DOWNLOAD = 444;
    public static final int REQ_CODE_TEXT = 444;
    public static final int REQ_CODE_ALL_CATEGORY = 444;

    public static final int REQ_CODE_IMAGE_VIEWS = 555;
    public static final int REQ_CODE_ABOUT_US = 555;

    public static final int REQ_CODE_SHAYRI = 999;
    public static final int REQ_CODE_IMAGE_CROPER = 888;
    public static final int REQ_CODE_ERASER = 3330;
    public static final int REQ_CODE_SETTING = 111;
    /**
     * The support-library FragmentActivity rejects request codes that use bits above the lower 16;
     * the largest code in this class, 9876, is well inside that limit.
     */
    public static final int REQ_CODE_REFRESH_ACTIVITY = 9876;
    public static final int REQ_CODE_TATTOO_CROP = 1234;

    public static final String REPEAT_TIME = "REPEAT_TIME";
    public static final String LAST_USER_UPDATE_DATE = "last_user_update";

    public static final String CATEGORY_TIME = "category_time";
    public static final String CATEGORY_NAME = "category_NAME";
    public static final String CATEGORY_PAGE = "category_page";
    public static final String CATEGORY_JSON_DATA = "category_json_data";
    public static final String IMAGE_DOWNLOADED = "image_downloaded";

    /**
     * This and image_path are plain statics, not constants, so any code can reassign them. Final
     * fields initialized with literals are compile-time constants, copied into calling classes
     * when those classes compile.
     */
    public static int Repeat_Notification_Call = 72000000;
    public static String image_path = "image_path";

    public static final String LAST_META_DATE = "LAST_META_DATE";

    public static final String ACTION_DASH = "ACTION_DASH";

    public static final String SCREEN_INFORMATION = "screen_information";

    public static final String DIRECT_POSITION = "direct_position";
    public static final int REQ_CODE_SAVE_IMAGE = 7897;
    public static int REQ_CODE_PLUS_ONE = 666;
    public static int PLUS_ONE_REQUEST_CODE = 777;

    /**
     * Each of these non-final keys holds its own field name as its value; for example,
     * addUnitBannerId is the string "addUnitBannerId", not an ad unit ID.
     */
    public static String DISABLE_AD = "disable_ad";
    public static String DISABLE_ACCOUNT = "disable_account";
    public static String addUnitBannerId = "addUnitBannerId";
    public static String addUnitInterstitialId = "addUnitInterstitialId";
    public static String addUnitFbBannerId = "addUnitFbBannerId";
    public static String addUnitFbInterstitialId = "addUnitFbInterstitialId";
    public static String FbNativeAd = "FbNativeAd";


    public static final int SCREEN_ORIENTATION = 1;
    public static int READ_WRITE_PERMISSION = 121;
    public static int READ_WRITE_PERMISSION_SELECTPIC = 333;
    public static int SD_SCANNER_PERMISSION = 131;

    public static final String APP_NOTIFY_DATA_GENERATED ="APP_NOTIFY_DATA_GENERATED";

    public static final String APP_NOTIFY_DATA ="APP_NOTIFY_DATA";

    public static final String USER_AGENT ="User_Agent";

    public static final String RELOAD_AD_VIEW ="reload_ad_view";

    public static final String SHOW_PROGRESS ="show_progress";

    public static final int TIMEOUT = 60000;

    public static final String TRASACTION_DATA = "trasaction_data";
    public static final String APP_COLOR_THEME = "APP_COLOR_THEME";

    /**
     * Begins with a dot, as UPDATE_ACTION does, so appending it to another name gives a dotted
     * name ending in .SPLASH_DATA.
     */
    public static final String SPLASH_DATA = ".SPLASH_DATA";

    public static final String UPDATEAPPDATA = "updateappdata";
    public static final String UPDATE_ACTION = ".UPDATE_ACTION";

    public static final String LAST_USER_AD_UPDATE_DATE = "last_user_ad_update_date";
    public static final String SHOW_AD_AFTER_DAYS = "show_ad_after_days";

    public static final String INTERSTITIAL_POSITION = "interstitial_position";

    public static final String BASE_URL = "base_url";
    public static final int LOAD_GOOGLE_AD = 1;
    public static final int LOAD_FACEBOOK_AD = 2;
    public static final String NOTIFICATION_OPEN = "notification_open";
    public static final String BOYS_STICKER_URL_SIZE = "BOYS_STICKER_URL_SIZE";
    public static final String BOYS_STICKER_SHARED_SIZE = "BOYS_STICKER_SHARED_SIZE";
    /**
     * The codes 292, 191, 393, 494, 108 and 3213 differ from every other request code in this
     * class, so results for them can be told apart by code alone.
     */
    public static final int GALLERY_PICTURE = 292;
    public static final int CAMERA_PICTURE = 191;
    public static final int CROP_BG_PICTURE = 393;
    public static final int CROP_ADD_PHOTO = 494;
    public static final int DEFAULT_INTENT = 108;
    public static final int PIXEL_DOWNLOAD = 3213;

    public static final String GOOGLE_AD_RATIO = "google_ad_ratio";
    public static final String FACEBOOK_AD_RATIO = "facebook_ad_ratio";

    public static final String PROCESS_FOR_NEXT_ADD = "process_for_next_add";

    public static final String ACTION_STICKER_FINISH = "ACTION_STICKER_FINISH";
    public static final String ACTION_GALLERY_ACTIVITY = "ACTION_GALLERY_ACTIVITY";
    public static final String ACTION_DASH_STICKER = "ACTION_DASH_STICKER";

    public static final String STICKER_EDIT_COLOR_SHOW = "STICKER_EDIT_COLOR_SHOW";
    public static final String Save_Image_File_Path = "save_image_file_path";

    public static int READ_WRITE_PERMISSION_TATTOOIDES = 1911;
    public static final int TEMPLATE_SELECTION = 595;


    public static final String EASY = "Easy";
    public static final String MEDIUM = "Medium";
    public static final String HARD = "Hard";

    public static final String template_position = "template_position";

    public static final String Frames_SHARED_SIZE = "Frames_SHARED_SIZE";
    public static final String FRAME_FILE_TOTAL_COUNT = "FRAME_FILE_TOTAL_COUNT";
    public static final String ROTATE_DATA = "rotate_data";

    public static final String firstTimeHelp1 = "firstTimeHelp1";
    public static final String firstTimeHelp2 = "firstTimeHelp2";
    public static final String firstTimePermission = "firstTimePermission";
    public static final String tattooHelpScreen = "tattooHelpScreen";

    public static int READ_WRITE_PERMISSION_MYWORKS = 2922;
    public static int READ_WRITE_PERMISSION_GALLERY = 3934;
    public static int READ_WRITE_PERMISSION_CAMERA = 4942;

    public static int READ_WRITE_PERMISSION_PRACTICE = 4900;

    public static final String NOTIFICATION_GENERATE_COUNT = "notification_generate_count";
    public static final String DashActivity_finish = "dash_activity_finish";

    public static final String ROTATE_POSITION = "rotate_position";
    public static final int FINISH = 9824;
    public static final String FLICKER_POSITION = "flickerposition";
    public static final String FLICKER_IMG_ARRAY = "flickerarray";


    public static final String Frame_Array = "Frame_Array";
    public static final String Frame_Position = "Frame_Position";
    public static final int AD_ROTATION =  60000;  	// 1 min.
    public static final long add_delay =  1500;    // 1.5 sec.
    public static final int AD_START =  3000;      // 3 sec.
}
