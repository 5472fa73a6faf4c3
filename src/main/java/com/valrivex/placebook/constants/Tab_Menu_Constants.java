/*
 * Holds the shared integer ids and display strings for the three tabs and for the option menus of
 * the general, place and list screens, plus two item type codes. Each menu id constant has a
 * matching constant with a _TEXT suffix that holds its label. The class exposes only static
 * constants and cannot be instantiated.
 */
package com.valrivex.placebook.constants;

public final class Tab_Menu_Constants 
{
	/**
	 * Tab positions run consecutively from 0 to 2, and the three tag strings below name the same
	 * tabs in the same order.
	 */
	public static final int TAB_PLACES = 0;
	public static final int TAB_MAP = 1;	
	public static final int TAB_SEARCH = 2;
	public static String PLACES_TAB_TAG = "My Places";
	public static String MAP_TAB_TAG = "Map";
	public static String SEARCH_TAB_TAG = "Search";
	
	/**
	 * These eleven ids are distinct from one another but are not consecutive (1 to 3, 5 to 7, 20
	 * to 22, 30 and 31). Several reuse values from the place and list groups below; for example,
	 * 20 is also MENU_PLACE_DETAIL_EDIT_PLACE. An id therefore identifies an item only within the
	 * group it belongs to.
	 */
	public static final int MENU_ITEM_QUIT = 1;
	public static final int MENU_ITEM_SEARCH = 2;
	public static final int MENU_ITEM_PREFERENCES = 3;
	public static final int MENU_ITEM_HELP = 20;
	public static final int MENU_ITEM_NEW_LIST = 21;
	public static final int MENU_ITEM_BACKUP_RESTORE = 22;
	public static final int MENU_ITEM_TERMS = 5;
	public static final int MENU_ITEM_UPGRADE = 6;
	public static final int MENU_ITEM_CREATE_PLACE = 7;
	public static final int MENU_ITEM_ADD_A_PLACE_ON_MAP = 30;
	public static final int MENU_ITEM_FIND_ME_ON_MAP = 31;
	
	public static final String MENU_ITEM_ADD_A_PLACE_ON_MAP_TEXT = "Put New Place on Map";
	public static final String MENU_ITEM_FIND_ME_ON_MAP_TEXT = "Find Me on Map";
	public static final String MENU_ITEM_QUIT_TEXT = "Exit";
	public static final String MENU_ITEM_SEARCH_TEXT = "Search for Place";
	public static final String MENU_ITEM_PREFERENCES_TEXT = "Preferences";
	public static final String MENU_ITEM_TERMS_TEXT = "Terms/Privacy";
	public static final String MENU_ITEM_HELP_TEXT = "Help";
	public static final String MENU_ITEM_NEW_LIST_TEXT = "Create List";
	public static final String MENU_ITEM_BACKUP_RESTORE_TEXT = "Cloud/Backup";
	public static final String MENU_ITEM_UPGRADE_TEXT = "Upgrade";
	public static final String MENU_ITEM_CREATE_PLACE_TEXT = "Create Place";
	
	/**
	 * Place menu ids step by 10 from 10 to 90 with no repeats. The values 10 through 60 also
	 * appear in the two list groups.
	 */
	public static final int MENU_PLACE_DETAIL_CLOSE = 10;
	public static final int MENU_PLACE_DETAIL_EDIT_PLACE = 20;
	public static final int MENU_PLACE_GET_UPDATES = 30;
	public static final int MENU_PLACE_PREFERENCES = 40;
	public static final int MENU_PLACE_ASSIGN_TO_LIST = 50;
	public static final int MENU_PLACE_EDIT_CANCEL = 60;
	public static final int MENU_PLACE_EDIT_SAVE = 70;
	public static final int MENU_PLACE_EDIT_DELETE = 80;
	public static final int MENU_PLACE_DETAIL_SEARCH_SAVE = 90;
	
	public static final String MENU_PLACE_DETAIL_CLOSE_TEXT = "Close";
	public static final String MENU_PLACE_DETAIL_EDIT_PLACE_TEXT = "Edit Place";
	public static final String MENU_PLACE_GET_UPDATES_TEXT = "Get Place updates";
	public static final String MENU_PLACE_PREFERENCES_TEXT = "Preferences";
	public static final String MENU_PLACE_ASSIGN_TO_LIST_TEXT = "Assign to List(s)";
	public static final String MENU_PLACE_EDIT_CANCEL_TEXT = "Cancel";
	public static final String MENU_PLACE_EDIT_SAVE_TEXT = "Save";
	public static final String MENU_PLACE_EDIT_DELETE_TEXT = "Delete Place";
	public static final String MENU_PLACE_DETAIL_SEARCH_SAVE_TEXT = "Save to My Places";
	
	/**
	 * Together, the list detail and list edit groups use 10, 20, 30, 40, 50 and 60 with no
	 * repeats. The edit ids sit between the detail ids, and preferences takes 60.
	 */
	public static final int MENU_LIST_DETAIL_CLOSE = 10;
	public static final int MENU_LIST_DETAIL_EDIT_LIST = 20;
	public static final int MENU_LIST_PREFERENCES = 60;
	
	public static final String MENU_LIST_DETAIL_CLOSE_TEXT = "Close";
	public static final String MENU_LIST_DETAIL_EDIT_LIST_TEXT = "Edit List";
	public static final String MENU_LIST_PREFERENCES_TEXT = "Preferences";
	
	public static final int MENU_LIST_EDIT_CANCEL = 30;
	public static final int MENU_LIST_EDIT_SAVE = 40;
	public static final int MENU_LIST_EDIT_DELETE = 50;
	
	public static final String MENU_LIST_EDIT_CANCEL_TEXT = "Cancel";
	public static final String MENU_LIST_EDIT_SAVE_TEXT = "Save";
	public static final String MENU_LIST_EDIT_DELETE_TEXT = "Delete List";
	
	/**
	 * Type codes form their own set. They only need to differ from each other, even though 1 and 2
	 * are also menu ids.
	 */
	public static final int TYPE_PLACE = 1;
	public static final int TYPE_LIST = 2;
	
	/**
	 * The private constructor, together with the final class, means callers can only read the
	 * static constants.
	 */
	private Tab_Menu_Constants() 
	{
		
	}
}
