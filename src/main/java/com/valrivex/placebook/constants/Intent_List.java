/*
 * Shared keys and codes that screens use to talk through intents: action strings set on result
 * intents, integer result codes given to setResult, extra keys and place-type values. A screen
 * that starts another for result and the screen that answers must use the same pair. For example,
 * a restore result carries INTENT_RESTORE with code 60 and the server text under
 * MESSAGE_FROM_SERVER_UPDATE, and SynchedInstancesToRestore checks both before forwarding. The
 * fields are static but not final, so they are not compile-time constants and cannot serve as
 * switch case labels.
 */
package com.valrivex.placebook.constants;

public final class Intent_List 
{

	// place types
	static public String PLACE_TYPE_KEY = "placetype";
	static public int  PLACE_TYPE_MY_PLACE =0 ;
	static public int PLACE_TYPE_SEARCH_RESULT = 1;
	static public int PLACE_TYPE_HIGHLIGHTED_PLACE_LIST = 2;
	static public String INTENT_MAP_VIEW = "mapview";
	static public String INTENT_PLACE_UPDATE = "placeupdate";
	static public String INTENT_SHARE_OPTIONS = "shareoptions";
	static public String INTENT_SEARCH_FROM_HELP_SCREEN = "searchfromhelp";
	static public String INTENT_FIND_ME_ON_MAP_FROM_HELP_SCREEN = "findmefromhelp";
	static public String INTENT_PREFERENCES_FROM_HELP_SCREEN = "preferencesfromhelp";
	static public String INTENT_CREATE_LIST_FROM_HELP_SCREEN = "createlistfromhelp";
	static public String INTENT_BACKUP_FROM_HELP_SCREEN = "backupfromhelp";
	static public String INTENT_SELECT_BACKUP = "selectbackup";
	static public String INTENT_CREATE_PLACE_SEARCH = "createplacesearch";
	static public String INTENT_CREATE_PLACE_LAT_LONG = "createplacelatlong";
	/**
	 * Result codes for a caller to match in onActivityResult after preferences, sort order or the
	 * places within lists change.
	 */
	static public int RESULT_CODE_PREFERENCES_UPDATES = 55;
	static public int RESULT_CODE_SORT_ORDER_CHANGED = 65;
	static public int RESULT_CODE_PLACES_WITHIN_LISTS_CHANGED = 75;
	static public String INTENT_EXTRA_SHARE_METHOD = "share_method";	
	static public String INTENT_EXTRA_SHARE_METHOD_SMS = "sms";	
	static public String INTENT_EXTRA_SHARE_METHOD_EMAIL = "email";	
	static public String INTENT_EXTRA_SEARCH_TERM = "searchterm";	
	static public String INTENT_CREATE_LIST = "createlist";	
	static public String INTENT_CREATE_PLACE = "createplace";	
	static public int INTENT_RETURN_CODE_GO_TO_MAP = 5;		
	/**
	 * Codes 500 to 540 pair one to one, in the same order, with the five help-screen action
	 * strings above.
	 */
	static public int INTENT_RETURN_CODE_SEARCH_FROM_HELP_SCREEN = 500;		
	static public int INTENT_RETURN_CODE_FIND_ME_ON_MAP_FROM_HELP_SCREEN = 510;		
	static public int INTENT_RETURN_CODE_PREFERENCES_FROM_HELP_SCREEN = 520;		
	static public int INTENT_RETURN_CODE_CREATE_LIST_FROM_HELP_SCREEN = 530;		
	static public int INTENT_RETURN_CODE_BACKUP_FROM_HELP_SCREEN = 540;		
	static public int INTENT_RETURN_CODE_FROM_CREATE_PLACE = 600;		
	static public int INTENT_RETURN_CODE_SAVED_PLACE_SUCCESS = 5000;
	
	/**
	 * Addresses of the tutorial, disclaimer and privacy pages.
	 */
	static public String TUTORIAL_HELP_LINK = "http://blog.example/";
	static public String DISCLAIMER_WEB_LINK = "http://blog.example/p/disclaimer.html";
	static public String PRIVACY_WEB_LINK = "http://blog.example/p/privacy.html";
	
	
	
	
	/**
	 * Extra key for the server's message text; both restore and delete results carry it, and
	 * SynchedInstancesToRestore copies it onward.
	 */
	static public String MESSAGE_FROM_SERVER_UPDATE = "message";	
	
	static public int INTENT_RETURN_CODE_USER_NOT_LOGGED_IN = 5;		
	static public String INTENT_NOT_LOGGED_IN = "notloggedin";	
	
	// intent codes
	static public int INTENT_RETURN_CODE_SUCCESS_PROFILE_UPDATE = 10;		
	static public String INTENT_UPDATE_PROFILE = "updateprofile";	
	static public int INTENT_RETURN_CODE_SUCCESS_PASSWORD_UPDATE = 20;		
	static public String INTENT_UPDATE_PASSWORD = "updatepassword";	
	static public int INTENT_RETURN_CODE_SUCCESS_FORGOT_PASSWORD_REQUEST = 30;		
	static public String INTENT_FORGOT_PASSWORD = "forgotpassword";	

	static public int INTENT_RETURN_CODE_SUCCESS_REGISTRATION = 40;		
	static public String INTENT_REGISTRATION = "registration";	
	static public String EMAIL_ADDRESS_EXTRA = "email";	
	static public String PASSWORD_EXTRA = "pass";	
	
	/**
	 * Each success code is paired with the action string after it; SynchedInstancesToRestore
	 * matches 60 with restore and 70 with delete.
	 */
	static public int INTENT_RETURN_CODE_SUCCESS_BACKUP = 50;		
	static public String INTENT_BACKUP = "backup";	
	static public int INTENT_RETURN_CODE_SUCCESS_RESTORE = 60;		
	static public String INTENT_RESTORE = "restore";	
	static public int INTENT_RETURN_CODE_SUCCESS_DELETE = 70;		
	static public String INTENT_DELETE = "delete";	
	
	// extra values
	static public String INTENT_BACKUP_LISTS = "backuplists";
	static public String KEY_LISTS_TO_BACKUP = "liststobackup";	
	static public String KEY_BACKUP_TO_RESTORE = "backuptorestore";	
	/**
	 * Keys for the two directory names of a remote copy; SynchedInstancesToRestore fills them from
	 * friendly_URL and friendly_URL_ext when it starts the next screen.
	 */
	static public String KEY_REMOTE_FRIENDLY_DIRECTORY_NAME_TO_RESTORE = "friendlydirectorytorestore";
	static public String KEY_REMOTE_UNIQUE_DIRECTORY_NAME_TO_RESTORE = "uniquedirectorytorestore";
	

}
