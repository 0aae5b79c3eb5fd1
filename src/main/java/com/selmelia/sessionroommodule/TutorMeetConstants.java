/*
 * Gathers the shared settings of the session room module as public static fields: room type codes,
 * role names, service hosts and paths, help message codes, window ids, one-letter playback event
 * ids, log labels and operating system codes. No method is declared, so the class only holds
 * values for other code to read. Nearly every field is non-final, so any code may reassign it at
 * run time, and later readers see the new value. Only POINTER_ID, CHANGEPAGE_ID, HAND1_ID and the
 * operating system codes are final.
 */
package com.selmelia.sessionroommodule;

public class TutorMeetConstants {
	/**
	 * This is a bare host name with no scheme or path, unlike LOGIN_API_HOST and
	 * ENTER_SESSION_API_HOST further down, which are full URLs.
	 */
	public static String MOB_API_HOST = "stagemobapi.lessons.example";
	// Tutormeet video procedure
	// 1 : normal
	// 2 : webcast
	// 3 : Demo
	// 5 : standy
	// 6 : conference
	// 7 : training
	public static int ROOM_TYPE_NORMAL = 1;
	/**
	 * The numbered notes above cover only some of these codes; 4 is a second demo code. The codes
	 * that follow are not declared in numeric order and skip some numbers, so check the whole list
	 * before choosing a new value.
	 */
	public static int ROOM_TYPE_WEBCAST1 = 2;
	public static int ROOM_TYPE_DEMO_1 = 3;
	public static int ROOM_TYPE_DEMO_2 = 4;
	public static int ROOM_TYPE_STANDBY = 5;
	public static int ROOM_TYPE_CONFERENCE = 6;
	public static int ROOM_TYPE_TRAINING = 7;
	public static int ROOM_TYPE_WEBCAST2 = 8;
	public static int ROOM_TYPE_WEBCAST3 = 9;
	public static int ROOM_TYPE_WEBCAST4 = 10;
	public static int ROOM_TYPE_WEBCAST5 = 11;
	public static int ROOM_TYPE_WEBCAST6 = 12;
	/**
	 * This shares the value 37 with ROOM_TYPE_SELF_TESTING below, so a room whose type is 37
	 * equals both names and the two cannot be told apart by value.
	 */
	public static int ROOM_TYPE_NEW_USER_TESTING_ROOM = 37;
	public static int ROOM_TYPE_WEBCAST7 = 13;
	public static int ROOM_TYPE_WEBCAST8 = 14;
	public static int ROOM_TYPE_WEBCAST9 = 23;
	public static int ROOM_TYPE_MARKETING = 18;
	public static int ROOM_TYPE_ONE_ON_ONE = 20;
	public static int ROOM_TYPE_GROUP_DEMO = 21;
	public static int ROOM_TYPE_10MIN_SHORT_SESSION = 24;
	public static int ROOM_TYPE_MARKETING_VIDEO_ONLY = 25;
	public static int ROOM_TYPE_20MIN_SHORT_SESSION = 26;
	public static int ROOM_TYPE_TRAINING_SESSION = 27;
	public static int ROOM_TYPE_HYBRID_TWO_SCREENS = 22;
	public static int ROOM_TYPE_HYBRID_LOBBY_SESSION = 29;
	public static int ROOM_TYPE_HYBRID_INTERACTIVE_SESSION = 30;
	public static int ROOM_TYPE_MING_INTERVIEW = 31;
	public static int ROOM_TYPE_GS_TESTING = 32;
	public static int ROOM_TYPE_TUTORGLASS_WEBCAST = 33;  // Tutorglass webcast -- ROOM_TYPE_WEBCAST
	public static int ROOM_TYPE_ENTERPRISE_DEMO = 34; 
	public static int ROOM_TYPE_TUTORGLASS = 35;  // Tutorglass
	public static int ROOM_TYPE_ENTERPRISE_TOKEN = 36; // Enterprise token
	public static int ROOM_TYPE_SELF_TESTING = 37;//Self Testing
	public static int ROOM_TYPE_RELAY_MEETING = 38;// Relay Meeting Room
	public static int ROOM_TYPE_LIVE_WEBCAST = 39; // Live Webcast
	public static int ROOM_TYPE_JR_CONFERENCE = 44; // JR_Conference
	public static int ROOM_TYPE_SHORT_SESSION = 50;
	public static int ROOM_TYPE_BOX_SESSION = 51;
	public static int ROOM_TYPE_JR_INTERACTIVE_DEMO = 52; // JR_Interactive_Demo
	public static int ROOM_TYPE_30MIN_SHORT_CONFERENCE = 54; // 30mins JR_Conference
	public static int ROOM_TYPE_OXFORD_WEBCAST = 56; // for OXFORD

	/**
	 * Role names are distinct lowercase strings; compare them with equals, since == on two String
	 * objects tests identity rather than content.
	 */
	public static String ROLE_ADMIN = "admin";
	public static String ROLE_COORDINATOR = "coordinator";
	public static String ROLE_COHOST = "cohost";
	public static String ROLE_STUDENT = "student";
	public static String ROLE_GUEST = "guest";
	public static String ROLE_SALES = "sales";
	public static String ROLE_NOT_ONLINE = "notonline";

	public static String COMPSTATUS_VIP_JUNIOR = "vipjr";

	public static String PRESENTER_VIDEO_NAME = "presenter";

	public static String APP_NAME = "tutormeet";
	public static String PLAYBACK_APP_NAME = "tutormeetplayback";
	public static String TUTOR_CONSOLE_APP_NAME = "tutorconsole";
	public static String WEB_PROTOCOL = "http";
	public static String WEB_APP_NAME = "tutormeetweb";
	public static String CONFIG_FILE = "tutorsmarttv_init";
	public static String TUTOR_CONSOLE_APP_HOST = "203.0.113.10";
	/**
	 * This field and the next two already include a scheme and a path, and GLASS_MSG_SERVER_HOST
	 * also carries a port. Putting WEB_PROTOCOL in front of them would therefore repeat the
	 * scheme.
	 */
	public static String LOGIN_API_HOST = "http://mobapi.lessons.example/smarttv/webapi/user/1/login";
	public static String ENTER_SESSION_API_HOST = "http://mobapi.lessons.example/smarttv/webapi/session/1/enter";
	public static String GLASS_MSG_SERVER_HOST = "http://resapi.lessons.example:3000/chat/AddChat";
	public static String LOG_HOST = "qa.classroom.example";
	public static String MATERIAL_HOST = "";
	public static String WEB_HOST = "www.classroom.example";
	public static String PLAYBACK_WEB_HOST = "";
	/**
	 * This is a relative path with no leading slash, as are the two word filter paths below,
	 * unlike the listFiles.php and copyFiles.php paths, which start with a slash.
	 */
	public static String REWARD_GET = "meetapi/webapi/membercenter/1/rewardget";
	public static String MEETAPI_ABC_HOST = "meetapi.lessons.example";
	public static String MEETAPI_VIP_HOST = "meetapi.premium.example";
	public static String CHAT_WORDFILTER_BASIC = "sensitiveword/wordfilterbasic";
	public static String CHAT_WORDFILTER = "sensitiveword/wordfilter";
	
	//audio processing
	public static int DETECT_MIC_ACT_FREQ = 250;
	/**
	 * This value and DETECT_MIC_ACT_FREQ equal the defaults of continueTalkingBuffer and
	 * detectMicActFreq in TutorMeetInit. The two classes keep separate copies, so changing one
	 * leaves the other as it was.
	 */
	public static int CONTINUE_TALKING_BUFFER = 3;

	/**
	 * TutorMeetInit holds its own copy of this value as playbackInstanceNumber, with the same
	 * default of 1.
	 */
	public static int PLAYBACK_INSTANCE_NUMBER = 1;
	
	// Help message status
	public static int HELP_MSG_STATUS_WAITING = 1;
	public static int HELP_MSG_STATUS_PROCESSING = 2;
	public static int HELP_MSG_STATUS_DONE = 3;
	public static int HELP_MSG_STATUS_CLOSED = 4;
	public static int HELP_MSG_STATUS_REQUIRE_RESPONSE = 5;
	
	// Help message type
	public static int HELP_MSG_SYSTEM = 1;
	/**
	 * Type codes skip 3, so a range check from 1 to 8 would admit a number that none of these
	 * names stands for.
	 */
	public static int HELP_MSG_USER = 2;
	public static int HELP_MSG_CONSULTANT = 4;
	public static int HELP_MSG_ALERT = 5;
	public static int HELP_MSG_USER_CLICKED = 6;
	public static int HELP_MSG_USER_NOT_SATISFIED = 7;
	public static int HELP_MSG_MATERIAL = 8;
	
	// Window ID
	public static String EVERYONE = "All";
	/**
	 * Window ids are mixed-case labels, and String.equals is case-sensitive, so any matching text
	 * must keep the exact case.
	 */
	public static String CUSTOMER_SUPPORT = "CustSupt";
	public static String IT = "IT";
	
	// Playback event id
	public static String PLAYBACK_INIT_EVENT = "a";
	/**
	 * Each of these twenty event ids is a single letter, and no letter repeats, so a new event
	 * needs a letter that none of them uses.
	 */
	public static String PLAYBACK_LOGOUT_EVENT = "o";
	public static String PLAYBACK_RECORD_EVENT = "r";
	public static String PLAYBACK_CHAT_EVENT = "c";
	public static String PLAYBACK_TIME_EVENT = "t";
	public static String PLAYBACK_CLAP_HANDS_EVENT = "h";
	public static String PLAYBACK_POLL_EVENT = "e";
	public static String PLAYBACK_PAGE_EVENT = "p";
	public static String PLAYBACK_SHAPE_EVENT = "s";
	public static String PLAYBACK_DELETE_SHAPE_EVENT = "d";
	public static String PLAYBACK_CLEAR_SHAPES_EVENT = "l";
	public static String PLAYBACK_CLASS_TYPE_EVENT = "y";
	public static String PLAYBACK_MOUSE_EVENT = "m";
	public static String PLAYBACK_POINTER_EVENT = "x";
	public static String PLAYBACK_MTL_AUDIO_EVENT = "w";
	public static String PLAYBACK_NAV_TAB_EVENT = "n";
	public static String PLAYBACK_BROWSER_EVENT = "b";
	public static String PLAYBACK_MP3_EVENT = "u";
	public static String PLAYBACK_FLV_EVENT = "f";
	public static String PLAYBACK_SPECIAL_EVENT = "q"; 
	
	// integration material
	public static String LIST_PPT_FILES_PHP_URL_INTEGRATION = "/materials/php/listFiles.php";

	// playback material
	public static String LIST_PPT_FILES_PHP_URL_PLAYBACK = "/mr/php/listFiles.php";
	/**
	 * The four numbered playback listing paths differ from the unnumbered one only in the
	 * directory, mr1 to mr4 instead of mr.
	 */
	public static String LIST_PPT_FILES_PHP_URL_PLAYBACK1 = "/mr1/php/listFiles.php";
	public static String LIST_PPT_FILES_PHP_URL_PLAYBACK2 = "/mr2/php/listFiles.php";
	public static String LIST_PPT_FILES_PHP_URL_PLAYBACK3 = "/mr3/php/listFiles.php";
	public static String LIST_PPT_FILES_PHP_URL_PLAYBACK4 = "/mr4/php/listFiles.php";

	public static String COPY_PPT_FILES_PHP_URL_INTEGRATION = "/materials/php/copyFiles.php";
	public static String AUDIO_CODEC = "NellyMoser";
	
	
	// Log types
	public static String LOG_ADMIN_MSG = "Admin Msg";
	/**
	 * Log labels are short strings with spaces and mixed case, so any code that matches on them
	 * must use the exact text.
	 */
	public static String LOG_LOGIN = "Login";
	public static String LOG_LOGOUT = "Logout";
	public static String LOG_FMS_RELAY = "FMS Relay";
	public static String LOG_LOGIN_FAIL = "LoginFail";
	public static String LOG_EJECT = "Eject";
	public static String LOG_CONNECTION_INTERRUPTED = "Conn Int";
	public static String LOG_CONNECTION_INFO = "Conn Info";
	public static String LOG_CONNECTION_LOST = "Conn Lost";
	public static String LOG_NETWORK_LATENCY = "Net Latency";
	public static String LOG_RECONNECT_SESSION = "Reconnect";
	public static String LOG_AUTO_RECONNECT_SESSION = "Auto Reconnect";
	public static String LOG_BANDWIDTH = "Bandwidth";
	public static String LOG_MATERIAL = "Material";
	public static String LOG_COPY_MATERIAL = "Copy Mat";
	public static String LOG_DOWNLOAD_MATERIAL = "Download Mat";
	public static String LOG_MATERIAL_NOT_FOUND = "Mat Not Found";
	public static String LOG_MATERIAL_RESULT = "Mat Result";
	public static String LOG_PLAYBACK = "Playback";
	public static String LOG_MIC_ACTIVATED = "Mic Act";
	public static String LOG_MIC_ON = "Mic On";
	public static String LOG_MIC_OFF = "Mic Off";
	public static String LOG_MIC_VOL = "Mic Vol";
	public static String LOG_MIC_BOOST = "Mic Boost";
	public static String LOG_MIC_MUTE = "Mic Mute";
	public static String LOG_MIC_GAIN = "Mic Gain";
	public static String LOG_VIDEO_ON = "Video On";
	public static String LOG_VIDEO_OFF = "Video Off";
	public static String LOG_SPEAKER_VOL = "Speaker Vol";
	public static String LOG_SPEAKER_MUTE = "Speaker Mute";
	public static String LOG_WB_ON = "WB On";
	public static String LOG_WB_OFF = "WB Off";
	public static String LOG_POLL = "Poll";
	public static String LOG_FONT_SIZE = "Font Size";
	public static String LOG_LANGUAGE = "Language";
	public static String LOG_VOL_CONTROL = "Vol Cntr";
	public static String LOG_DOWNLOAD = "Download";
	public static String LOG_SELECT_MICROPHONE = "Select Mic";
	public static String LOG_SELECT_CAMERA = "Select Camera";
	public static String LOG_FLASH_PRIVACY = "Flash Privacy";
	public static String LOG_FLASH_MIC_SETTING = "Flash Mic Set";
	public static String LOG_BANDWIDTH_STAT = "Bandwidth Stat";
	
	/**
	 * LOG_INPUT_PARAMS_1 differs from LOG_INPUT_PARAMS only by the trailing 1, so the two labels
	 * stay distinct.
	 */
	public static String LOG_INPUT_PARAMS = "Input Params";
	public static String LOG_INPUT_PARAMS_1 = "Input Params1";
	public static String LOG_NO_AUDIO = "No Audio";
	public static String LOG_CONNECT_STATUS = "Conn Status";
	public static String LOG_PLAYBACK_CONNECT_STATUS = "PB Conn Status";
	public static String LOG_LOWER_OUT_BANDWIDTH = "Reduce Out BW";
	public static String LOG_LOWER_IN_BANDWIDTH = "Reduce In BW";
	public static String LOG_PAUSE_VIDEO = "Video Pause";
	public static String LOG_PLAY_VIDEO = "Video Play";
	public static String LOG_SELF_AUDIO_STATE = "Self Audio State";
	public static String LOG_CONSULTANT_AUDIO_STATE = "Consultant Audio State";
	public static String LOG_AR_MASK = "AR Mask";
	public static String LOG_TALK_TIME = "Talk Time";
	
	// Enter parent monitor
	public static String CLASS_TYPE_PARENT_MONITOR = "48";
	
	/**
	 * CLASS_TYPE_PARENT_MONITOR above is a String, while the room type codes are int, so comparing
	 * it with a room code needs a conversion first. These three ids are final strings holding
	 * distinct negative numbers.
	 */
	public static final String POINTER_ID = "-2000";
	public static final String CHANGEPAGE_ID = "-3000";
	public static final String HAND1_ID = "-1000";
	
	// Operation Systems
	public static final int OS_WINDOWS = 1;
	/**
	 * Operating system codes run from 1 to 14 with no gaps or repeats. As final compile-time
	 * constants, they are copied into each class that uses them, so a changed value reaches those
	 * classes only when they are recompiled.
	 */
	public static final int OS_MAC = 2;
	public static final int OS_LINUX = 3;
	public static final int OS_WINDOWS_XP = 4;
	public static final int OS_WINDOWS_2000 = 5;
	public static final int OS_WINDOWS_NT = 6;
	public static final int OS_WINDOWS_98 = 7;
	public static final int OS_WINDOWS_95 = 8;
	
	public static final int OS_WINDOWS_CE = 9;
	
	public static final int OS_WINDOWS_VISTA = 10;
	public static final int OS_WINDOWS_7 = 11;
	public static final int OS_ANDROID = 12; //Android
	public static final int OS_IOS = 13; // iOS
	public static final int OS_WINDOWS_8 = 14; //Winodws 8
	
}
