/*
 * Shows, creates, edits and deletes one place list held in a content provider, switching between a
 * read-only detail layout and an edit layout according to mState. onCreate picks the state from
 * the launching action or the saved bundle, and onResume inflates the matching layout and fills it
 * through getListAndPlaces. Button handlers and menu items move between states, write the list row
 * back, or finish with a result code for the caller. In edit mode with a stored token, a
 * background task fetches the list's group settings from a server and fills the group, folder and
 * option spinners; saving can hand off to a background save task that returns to the detail layout
 * when done. Members such as mState, mUri, mListId, the list fields, remoteListGroupSettings and
 * the current spinner selections carry state between these steps.
 */
package com.valrivex.placebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.constants.Tab_Menu_Constants;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.ModelPlaceWithinList;
import com.valrivex.placebook.data.model.json.list.RemoteListGroupSettings;
import com.valrivex.placebook.data.model.json.list.UserGroup;
import com.valrivex.placebook.data.model.json.list.UserGroupFolder;
import com.valrivex.placebook.ui.ListDisplayFormatter;
import com.valrivex.placebook.ui.ShareFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnDismissListener so that dismissing the naming dialog can end the activity while it
 * is still in insert state.
 */
public class ListEditor extends BaseActivity implements DialogInterface.OnDismissListener {

	private static final String TAG = "ListEditor";

	private static final int ACTIVITY_REQUEST_CODE = 0;
	/**
	 * Dialog id passed to showDialog and routed by onCreateDialog to the delete confirmation; it
	 * differs from DIALOG_NEW_FOLDER, which is 0.
	 */
	static final int DIALOG_DELETE_LIST = 100;

	/**
	 * Content URI of the list row. It comes from the intent data or from a provider insert, is
	 * queried by getListAndPlaces, is deleted by deleteList and is kept across rotation in
	 * onSaveInstanceState.
	 */
	private Uri mUri;

	/**
	 * Bundle key under which onSaveInstanceState stores mState and onCreate reads it back.
	 */
	private String CURRENT_STATE = "state";
	private static final String CURRENT_URI = "uri";
	private String HAS_LIST_BEEN_SAVED = "haslistbeensaved";

	private final String SAVED_LIST_OF_PLACES = "listOfPlaces";
	private final String NUM_PLACES_IN_LIST = "numplacesinlist";
	/**
	 * When true, getListAndPlaces fills the views from the list members instead of querying mUri.
	 */
	private boolean mDoIGetValuesFromSavedState = false;
	/**
	 * Dialog id for the naming dialog, which is shown when the activity starts with the
	 * create-list action.
	 */
	static final int DIALOG_NEW_FOLDER = 0;
	/**
	 * Holds the dialog most recently built by onCreateDialog.
	 */
	Dialog dialog = null;
	private String userToken = "";

	/**
	 * An AsyncTask instance can be executed only once, so checkServerForListGroupSettings swaps in
	 * a fresh instance after this one finishes.
	 */
	AsyncGetGroupSettings getRemoteGroupSettings = new AsyncGetGroupSettings();
	boolean isInitializingGroupSettings = true; // set this to true when the
												// views are set/reset and
												// false again when done

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent is fetched once; after a rotation its data is replaced with the saved URI, so
		// every getData call below sees the restored row.
		final Intent intent = getIntent();

		// Do some setup based on the action being performed.
		// States: 1 = edit list, 2 = create list, 3 = view list

		String action = intent.getAction();

		// After a rotation the saved state and list stand for the launching intent, so a list
		// created in the naming dialog is not named again and edit mode stays edit mode.
		if (savedInstanceState != null) {
			// Restores the state saved in onSaveInstanceState; the branches below may overwrite it
			// again from the action.
			mState = savedInstanceState.getInt(CURRENT_STATE);
			// Writing the saved URI into the intent lets the action branches read it through
			// getData just as they would on a first launch.
			intent.setData((Uri) savedInstanceState.getParcelable(CURRENT_URI));

			// A saved STATE_INSERT is not mapped to an action, so the original create action stays
			// in place and its branch reopens the naming dialog.
			if (mState == STATE_EDIT) {
				action = Intent.ACTION_EDIT;
			} else if (mState == STATE_PICK) {
				action = Intent.ACTION_PICK;
			}
		}

		// The action selects the state: edit opens the list for editing, pick shows it read-only,
		// the custom create action waits for a name, and ACTION_INSERT adds a blank row at once.
		if (Intent.ACTION_EDIT.equals(action)) {
			mState = STATE_EDIT;
			mUri = intent.getData();
		} else if (Intent.ACTION_PICK.equals(action)) {
			mState = STATE_PICK;
			mUri = intent.getData();
		} else if (Intent_List.INTENT_CREATE_LIST.equals(action)) {
			mState = STATE_INSERT;
			mUri = intent.getData();
			// No row exists yet; the row is inserted only when the dialog's save button is pressed
			// with a non-empty name.
			showDialog(DIALOG_NEW_FOLDER);
		} else if (Intent.ACTION_INSERT.equals(action)) {
			// No naming dialog comes with this action, so the new row is edited as any list.
			mState = STATE_EDIT;
			// Inserts an empty row under the intent's URI; the provider returns the new row's URI,
			// or null on failure.
			mUri = getContentResolver().insert(intent.getData(), null);

			if (mUri == null) {
				Log.e(TAG, "Failed to insert new List into " + getIntent().getData());
				finish();

				return;
			} else {
				// Hands the new row's URI to the caller as the result action; a later setResult in
				// this activity replaces it.
				setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));
			}
		} else {
			// Any other action, including none, ends the activity before a layout is set.
			Log.e(TAG, "Unknown action, exiting");
			finish();
			return;
		}

	}

	@Override
	protected void onResume() {
		// Layouts are inflated here rather than in onCreate, so each resume rebuilds the views and
		// rereads the list from the provider. In insert state nothing is inflated because the
		// naming dialog is showing.
		super.onResume();

		if (mState == STATE_PICK) {
			setContentView(R.layout.list_detail);
			getListAndPlaces();
			setListDetailsCloudSynchUIelements(true); // false do not show
														// synch button; true
														// show synch button
		} // if
		else if (mState == STATE_EDIT) {
			setContentView(R.layout.list_edit3);
			getListAndPlaces();
			setListEditCloudSynchUIelements();
			// The group settings request starts only when both the token and mFolderPathExt are
			// non-empty; checkServerForListGroupSettings returns early otherwise.
			checkServerForListGroupSettings(getTokenLocally(), mFolderPath, mFolderPathExt);
		} // if
	}

	/**
	 * Public with a single View argument so a layout can name it as a click handler; the toast
	 * appears whatever number of rows the provider reports.
	 */
	public void Btn_show_pins_map(View v) {
		showListPlacesOnMap(mListId);
		String SuccessMessage = "Places are shown on the map now.";
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(this, SuccessMessage, duration).show();
	}

	/**
	 * Click handler that hides this list's pins; as with showing them, the toast does not depend
	 * on the update count.
	 */
	public void Btn_hide_pins_map(View v) {
		hideListPlacesOnMap(mListId);
		String SuccessMessage = "Places are hidden on map now.";
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(this, SuccessMessage, duration).show();
	}

	/**
	 * Appends the list id as the last path segment of the show-pins URI, for example id 42 gives
	 * that URI followed by /42, and returns the provider's row count; the provider decides which
	 * places change.
	 */
	private int showListPlacesOnMap(Long listId) {
		int NumberOfRowsImpacted = 0;

		Uri PlaceUri = ContentUris.withAppendedId(Places.Place.CONTENT_SHOW_LIST_PLACE_PINS_URI, listId);

		NumberOfRowsImpacted = getContentResolver().update(PlaceUri, null, null, null);
		return NumberOfRowsImpacted;
	}

	/**
	 * Same scheme as showListPlacesOnMap but with the hide-pins URI, so the provider clears the
	 * pins for the list's places.
	 */
	private int hideListPlacesOnMap(Long listId) {
		int NumberOfRowsImpacted = 0;

		Uri PlaceUri = ContentUris.withAppendedId(Places.Place.CONTENT_HIDE_LIST_PLACE_PINS_URI, listId);

		NumberOfRowsImpacted = getContentResolver().update(PlaceUri, null, null, null);
		return NumberOfRowsImpacted;
	}

	/**
	 * Chooses what the cloud area of the edit layout shows. With a stored token it shows a
	 * checking panel while the inherited sync check task is running, or sets the radio buttons
	 * once remoteCheckCompleted is set. Without a token it shows the register or login link and
	 * hides the cloud area.
	 */
	private void setListEditCloudSynchUIelements() {

		LinearLayout myLinearLayoutCloud = (LinearLayout) findViewById(R.id.linearlayoutcloud);
		LinearLayout myLinearLayoutCloudCheckingSyncStatus = (LinearLayout) findViewById(R.id.linearlayoutCheckingServer);

		// check local preferences for users sync token
		if ( ! getTokenLocally().equalsIgnoreCase(""))
		{

			AsyncTask.Status status = getSynchedRemoteStorage.getStatus();
			if (status == AsyncTask.Status.RUNNING) {
				myLinearLayoutCloudCheckingSyncStatus.setVisibility(View.VISIBLE);
				myLinearLayoutCloud.setVisibility(View.GONE);
			} // if
			else {
				// If the check is neither running nor complete, the cloud area stays as the layout
				// inflated it.
				if (remoteCheckCompleted) {
					setCloudSynchOptionRadioButtons();
				}
			}

		} // if
		else {
			TextView myTxtLinkToRegisterLogin = (TextView) findViewById(R.id.lbl_register_login_link);
			myTxtLinkToRegisterLogin.setVisibility(View.VISIBLE);
			myLinearLayoutCloud.setVisibility(View.GONE);
		} // else
	}

	/**
	 * Same path as Btn_editDetails: switches to edit state and rebuilds the screen.
	 */
	public void Btn_viewCloudSyncOptions(View v) {
		editList();
	}

	public void Btn_registerLogin(View v) {
		launchLoginRegistrationScreen();
	}

	/**
	 * Opens the help screen that explains the sync options.
	 */
	public void Btn_explainCloudOptions(View v) {
		Intent i = new Intent(getApplicationContext(), HelpSyncList.class);
		startActivity(i);

	}

	public void Btn_updateListOnServer(View v) {

	}

	public void Btn_createListOnServer(View v) {

	}

	/**
	 * Builds the web address from a fixed base, a directory and the folder path and extension
	 * separated by a slash; concatenating a null member inserts the text "null".
	 */
	public void Btn_viewListInBrowser(View v) {
		String baseURL = "http://lists.example/";
		String directory = "list/";
		String sURL = baseURL + directory + mFolderPath + "/" + mFolderPathExt;
		if (sURL != null && ! sURL.equalsIgnoreCase("")) {
			// A generic view intent lets the system pick the application that opens the address.
			Intent i = new Intent("android.intent.action.VIEW", Uri.parse(sURL));
			startActivity(i);
		}
	}

	/**
	 * Passes true so that a save by a logged-in user goes through the background task that shows
	 * progress.
	 */
	public void Btn_saveDetails(View v) {
		boolean showAndHideUIElements = true;
		saveListDetails(showAndHideUIElements);
	}

	/**
	 * Reads the edit fields, writes the list row, hides the keyboard, and when at least one row
	 * changed and a token is stored, pushes the list to the server. The push goes through
	 * AsyncSaveListWithUIChanges when the flag is true, or through updateRemoteListData otherwise.
	 * It then sets the result and finishes in every case.
	 */
	private void saveListDetails(boolean showAndHideUIElements) {

		// Must run before the update so the members hold what the user typed; in pick state the
		// members keep their stored values.
		getCurrentViewFieldValues();

		int NumberOfRowsImpacted = updateListInDatabase(mListId, mListName, mListDescription, mListPriority, mListVisibility, mListDateTimeLastUpdated, mListStorageId, mFolderPath, mFolderPathExt);

		EditText myEditTxtListName = (EditText) findViewById(R.id.txt_list_name);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the name field.
		imm.hideSoftInputFromWindow(myEditTxtListName.getWindowToken(), 0);

		// Stays RESULT_CANCELED unless the provider reports a changed row.
		int result_code = RESULT_CANCELED;
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (NumberOfRowsImpacted > 0) {

			result_code = RESULT_OK;

			// Reads the token fresh from local storage; this local variable hides the field of the
			// same name.
			String userToken = super.getTokenLocally();

			if (userToken != null && ! userToken.equalsIgnoreCase("")) {

				if (showAndHideUIElements) {
					String[] inputs = new String[3];
					inputs[0] = userToken;
					inputs[1] = Long.toString(mListId);
					// The third input passes the mode constant that makes the save task use the
					// radio button choices.
					inputs[2] = UPATE_BASED_ON_RADIO_BUTTONS;

					new AsyncSaveListWithUIChanges().execute(inputs);

				} else {
					// changes made from the places screen are saved
					// automatically; just update the server
					super.updateRemoteListData(mListId);
				}
			}

		}

		// The result is set and the activity finishes right after any server work starts, without
		// waiting for it.
		setResult(result_code, intent);
		finish();
	}

	public void Btn_close(View v) {
		closeListActivity();
	}

	/**
	 * Finishes with RESULT_OK and a view intent without saving anything.
	 */
	private void closeListActivity() {
		int result_code = RESULT_OK;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code, intent);
		finish();
	}

	public void Btn_cancel(View v) {
		cancelActivity();
	}

	/**
	 * Drops unsaved edits by returning to the detail layout and rereading the row from the
	 * provider; false hides the sync button.
	 */
	private void cancelActivity() {
		mState = STATE_PICK;
		setContentView(R.layout.list_detail);
		getListAndPlaces();
		setListDetailsCloudSynchUIelements(false); // false do not show synch
													// button; true show synch
													// button
	}

	private void askDeleteList() {
		showDialog(DIALOG_DELETE_LIST);
	}

	/**
	 * The provider receives the selection argument "yes" when the list's places should be deleted
	 * too, and null otherwise. An exception from the provider is printed and counts as zero rows,
	 * which gives RESULT_CANCELED; the activity finishes either way with a delete intent.
	 */
	private void deleteList(boolean DeletePlacesToo) {
		int NumberOfRowsImpacted = 0;
		String[] strDeletePlacesOption = null;

		try {
			if (DeletePlacesToo) {
				strDeletePlacesOption = new String[] { "yes" };
			}

			NumberOfRowsImpacted = getContentResolver().delete(mUri, null, strDeletePlacesOption);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		int result_code = RESULT_CANCELED;
		if (NumberOfRowsImpacted > 0) {
			result_code = RESULT_OK;

		}
		Intent intent = new Intent(Intent.ACTION_DELETE);
		setResult(result_code, intent);
		finish();
	}

	/**
	 * Makes the list's pins visible, then asks ListDisplayFormatter for a center point and spans
	 * and returns them to the caller with the go-to-map result code.
	 */
	public void Btn_GoToMap(View v) {
		showListPlacesOnMap(mListId);

		ListDisplayFormatter mapDetails = new ListDisplayFormatter(ListEditor.this, mListId);

		// GeoPoint coordinates are whole microdegrees, so 40.5 degrees is 40500000.
		GeoPoint g = mapDetails.getMapCenterPoint();
		int LATE6 = mapDetails.getMapLatitudeSpan();
		int LONE6 = mapDetails.getMapLongitudeSpan();

		int result_code = Intent_List.INTENT_RETURN_CODE_GO_TO_MAP;
		Intent intent = new Intent(Intent_List.INTENT_MAP_VIEW);

		if (g != null) {
			int latitude = g.getLatitudeE6();
			int longitude = g.getLongitudeE6();

			// Extras are added only when a center exists and both coordinates are non-zero; a
			// center at latitude 0 returns the map intent with no extras.
			if (latitude != 0 && longitude != 0) {
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latspan", LATE6);
				intent.putExtra("longspan", LONE6);
				intent.putExtra("list_id", mListId);
			} // if
		} // if

		setResult(result_code, intent);
		finish();
		return;
	} // GoToMap

	public void Btn_editDetails(View v) {
		editList();
	}

	/**
	 * Same sequence as the edit branch of onResume; the layout must be set before
	 * getListAndPlaces, because that method looks up views in the current layout.
	 */
	private void editList() {
		mState = STATE_EDIT;
		setContentView(R.layout.list_edit3);
		getListAndPlaces();
		setListEditCloudSynchUIelements();
		checkServerForListGroupSettings(getTokenLocally(), mFolderPath, mFolderPathExt);
	}

	public void Btn_viewEditableListOfPlaces(View v) {
		viewEditableListOfPlaces();
	}

	/**
	 * Opens the places screen in edit mode for this list. onActivityResult dispatches on the
	 * result code, so the code PlacesWithinList returns decides what happens next.
	 */
	private void viewEditableListOfPlaces() {
		Intent i = new Intent(getApplicationContext(), PlacesWithinList.class);

		String action = Intent.ACTION_EDIT;
		Uri listPlacesUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_EDIT_URI, mListId);
		i.setData(listPlacesUri);
		i.setAction(action);

		startActivityForResult(i, Intent_List.RESULT_CODE_PLACES_WITHIN_LISTS_CHANGED);
	}

	/**
	 * A shareable list requires cloud sync, so switching sync off while shareable is checked also
	 * switches visibility to private.
	 */
	public void Radio_no_cloud(View v) {
		bRadioSaveToCloud = false;

		RadioButton btnShareable = (RadioButton) findViewById(R.id.radio_shareable);
		if (btnShareable.isChecked())
		{

			btnShareable.setChecked(false);
			bRadioVisibilityPrivate = true;

			RadioButton btnPrivate = (RadioButton) findViewById(R.id.radio_private);
			btnPrivate.setChecked(true);
		}

	}

	private void setPrivateVisibility() {

	}

	/**
	 * Records that the list should sync to the cloud; visibility is left unchanged.
	 */
	public void Radio_sync_cloud(View v) {
		bRadioSaveToCloud = true;
	}

	/**
	 * Records private visibility; the sync choice is left unchanged.
	 */
	public void Radio_private(View v) {
		bRadioVisibilityPrivate = true;
	}

	/**
	 * Shareable implies cloud sync: if sync is off it is switched on and the no-cloud button is
	 * cleared, and in every case visibility becomes non-private.
	 */
	public void Radio_shareable(View v) {
		// if not in sync with cloud, put it in sync with cloud

		RadioButton btnSyncWithCloud = (RadioButton) findViewById(R.id.radio_save_to_cloud);
		if (! btnSyncWithCloud.isChecked())
		{

			btnSyncWithCloud.setChecked(true);
			bRadioSaveToCloud = true;

			RadioButton btnDontSync= (RadioButton) findViewById(R.id.radio_no_cloud);
			btnDontSync.setChecked(false);
		}

		bRadioVisibilityPrivate = false;

	}

	/**
	 * Sends an HTML email through the system chooser. The list name is the subject and the body
	 * comes from ShareFormatter, built from the name and the places last loaded into listOfPlaces.
	 */
	public void Btn_shareList(View v) {

		ShareFormatter myShareFormatter = new ShareFormatter();

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String emailSubject = mListName;
		// HTML email
		emailIntent.setType("text/html");

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, myShareFormatter.getListEmailContents(mListName, listOfPlaces));

		startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	/**
	 * Loads the list row from mUri unless the saved-state flag is set, then always reloads the
	 * places with a forced requery. Outside edit state it also renders them read-only.
	 */
	private void getListAndPlaces() {
		if (mDoIGetValuesFromSavedState) {
			setViewFieldValues();

		} else {

			listCursor = getContentResolver().query(mUri, null, null, null, null);

			if (listCursor != null) {

				// An empty cursor means the row no longer exists, so the activity is finished; a
				// null cursor leaves the fields as they are.
				if (listCursor.getCount() > 0)

				{
					// The cursor is bound first, and the views are then filled from the list
					// members.
					BindDataToListDetailView();
					setViewFieldValues();

				} else {
					this.finish();
				}

			}
		}

		// Both branches force a fresh query; only the non-edit branch draws the read-only rows.
		if (mState == STATE_EDIT) {
			boolean bForceDatabaseRequery = true;
			getPlaces(mListId, bForceDatabaseRequery);
		} else {
			boolean bForceDatabaseRequery = true;
			getPlaces(mListId, bForceDatabaseRequery);

			// so that we query for current places
			displayReadOnlyListOfPlaces(listOfPlaces);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the state and row URI that onCreate reads back after a rotation.
		outState.putInt(CURRENT_STATE, mState);
		outState.putParcelable(CURRENT_URI, mUri);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Handles the selection of an options menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every case listed here reports the item as handled, including id 6, which does nothing;
		// only unknown ids go to the base class.
		boolean handled = true;
		switch (item.getItemId()) {

		case 6:

			break;
		case Tab_Menu_Constants.MENU_ITEM_BACKUP_RESTORE:
			launchbackupRestore();

			break;
		case Tab_Menu_Constants.MENU_LIST_PREFERENCES:
			launchPreferences();

			break;
		case Tab_Menu_Constants.MENU_LIST_DETAIL_CLOSE:
			closeListActivity();

			break;
		case Tab_Menu_Constants.MENU_LIST_DETAIL_EDIT_LIST:
			editList();

			break;

		case Tab_Menu_Constants.MENU_LIST_EDIT_CANCEL:
			cancelActivity();

			break;
		case Tab_Menu_Constants.MENU_LIST_EDIT_SAVE:
			boolean showAndHideUIElements = true;
			saveListDetails(showAndHideUIElements);

			break;
		case Tab_Menu_Constants.MENU_LIST_EDIT_DELETE:
			askDeleteList();

			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Prepare the Screen's standard options menu to be displayed. This is called right before the menu is shown, every time it is
	 * shown. You can use this method to efficiently enable/disable items or otherwise dynamically modify the contents.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from mState each time it opens. Pick offers close, edit, delete,
		// backup and preferences; edit offers cancel, save, delete and preferences; any other
		// state offers delete and preferences.
		menu.clear();

		if (mState == STATE_PICK) {
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_DETAIL_CLOSE, Menu.NONE, "Close");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_DETAIL_EDIT_LIST, Menu.NONE, "Edit List");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_EDIT_DELETE, Menu.NONE, "Delete List");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_ITEM_BACKUP_RESTORE, Menu.NONE, "Cloud/Backup");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_PREFERENCES, Menu.NONE, "Preferences");

			menu.findItem(Tab_Menu_Constants.MENU_ITEM_BACKUP_RESTORE).setIcon(android.R.drawable.ic_menu_save);
			menu.findItem(Tab_Menu_Constants.MENU_LIST_DETAIL_CLOSE).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.findItem(Tab_Menu_Constants.MENU_LIST_DETAIL_EDIT_LIST).setIcon(android.R.drawable.ic_menu_edit);

		} else if (mState == STATE_EDIT) {

			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_EDIT_CANCEL, Menu.NONE, "Cancel");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_EDIT_SAVE, Menu.NONE, "Save");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_EDIT_DELETE, Menu.NONE, "Delete List");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_PREFERENCES, Menu.NONE, "Preferences");

			menu.findItem(Tab_Menu_Constants.MENU_LIST_EDIT_CANCEL).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.findItem(Tab_Menu_Constants.MENU_LIST_EDIT_SAVE).setIcon(android.R.drawable.ic_menu_save);

		} else {
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_EDIT_DELETE, Menu.NONE, "Delete List");
			menu.add(Menu.NONE, Tab_Menu_Constants.MENU_LIST_PREFERENCES, Menu.NONE, "Preferences");
		}

		// Preferences and delete are added in every branch, so these two lookups always find their
		// items.
		menu.findItem(Tab_Menu_Constants.MENU_LIST_PREFERENCES).setIcon(android.R.drawable.ic_menu_preferences);
		menu.findItem(Tab_Menu_Constants.MENU_LIST_EDIT_DELETE).setIcon(android.R.drawable.ic_menu_delete);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Android caches the dialog returned for each id, so each builder runs once per id for an
		// activity instance.
		switch (id) {
		case DIALOG_NEW_FOLDER:
			dialog = newFolder();
			break;
		case DIALOG_DELETE_LIST:
			dialog = confirmDeleteList();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Three choices: the positive button deletes only the list, the neutral button deletes the
	 * list and its places, and cancel just closes the dialog.
	 */
	private Dialog confirmDeleteList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Delete List?").setPositiveButton("List only", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteList(false);

			}
		})

		.setNeutralButton("List and Places", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteList(true);
			}
		})

		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();

		return alert;
	}

	/**
	 * Asks for a list name. Save with a non-empty name inserts a row carrying list_name, switches
	 * to pick state and loads it; cancel finishes the activity.
	 */
	private Dialog newFolder() {

		/* Get the View */
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.list_create_dialog, null);

		/* Build the Alert Dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set the Title
		builder.setTitle("Name your new List (ex: restaurants)").setView(textEntryView).setPositiveButton("save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The value has been entered, now save it

				EditText myEditTxtListName = (EditText) textEntryView.findViewById(R.id.txt_list_name);
				String sListName = myEditTxtListName.getText().toString();

				// With an empty name nothing is inserted and mState stays STATE_INSERT, so when
				// the dialog then closes, onDismiss finishes the activity.
				if (sListName != null && ! sListName.equals("")) {

					ContentValues values = new ContentValues();
					values.put("list_name", sListName);
					// mUri now points at the new row, so the query in getListAndPlaces loads it.
					mUri = getContentResolver().insert(Places.Place.CONTENT_LIST_URI, values);
					// The state changes before the dialog closes after this click, so onDismiss
					// sees pick state and keeps the activity open.
					mState = STATE_PICK;
					setContentView(R.layout.list_detail);
					getListAndPlaces();
					setCloudStatusUIelements();
				}
			}
		}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */

				ListEditor.this.finish();
			}
		});

		// The back key and outside cancels also reach onDismiss, which finishes the activity while
		// the state is still insert.
		AlertDialog alert = builder.create();
		// Cancel and back button also follow the standard onDismiss method
		alert.setOnDismissListener(this);

		return alert;
	}

	/**
	 * Ends the activity only while in insert state, so closing the dialog after a successful save
	 * does not finish it.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (mState == STATE_INSERT) {
			finish();
		}
	}

	/**
	 * Only the edit layouts are read: the read-only layout shows blanks as "None", and in that
	 * state the members already hold the stored values.
	 */
	private void getCurrentViewFieldValues() {

		if (mState == STATE_EDIT || mState == STATE_INSERT) {
			EditText myTxtListName = (EditText) findViewById(R.id.txt_list_name);
			mListName = myTxtListName.getText().toString();
			EditText myTxtListDescription = (EditText) findViewById(R.id.txt_list_description);
			mListDescription = myTxtListDescription.getText().toString();
			EditText myTxtListPriority = (EditText) findViewById(R.id.txt_list_priority);
			mListPriority = myTxtListPriority.getText().toString();
		}
	}

	/**
	 * Pick state writes to read-only text views and shows "None" for a blank description or
	 * priority. Edit and insert states write the raw values into the edit fields, so the
	 * placeholder is never read back and saved.
	 */
	private void setViewFieldValues() {
		if (mState == STATE_PICK) {
			TextView myTxtListName = (TextView) findViewById(R.id.txt_list_name);
			myTxtListName.setText(mListName);

			TextView myTxtListDescription = (TextView) findViewById(R.id.txt_list_description);
			myTxtListDescription.setText(showValueIfBlank(mListDescription));

			TextView myTxtListPriority = (TextView) findViewById(R.id.lbl_priority);
			myTxtListPriority.setText(showValueIfBlank(mListPriority));

		} else if (mState == STATE_EDIT || mState == STATE_INSERT) {
			EditText myTxtListName = (EditText) findViewById(R.id.txt_list_name);
			myTxtListName.setText(mListName);

			EditText myTxtListDescription = (EditText) findViewById(R.id.txt_list_description);
			myTxtListDescription.setText(mListDescription);

			EditText myTxtListPriority = (EditText) findViewById(R.id.txt_list_priority);
			myTxtListPriority.setText(mListPriority);
		}
	}

	/**
	 * Returns "None" for null or an empty string; any other value, including one made only of
	 * spaces, is returned unchanged.
	 */
	private String showValueIfBlank(String value) {
		String sReturnValue = "None";
		if (value != null && ! value.equals(""))
			sReturnValue = value;

		return sReturnValue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The base class handles the key first. In edit state back then returns to the detail layout,
	 * rereads the row so unsaved edits are dropped, shows the sync button and reports the key as
	 * not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bHandled = false;
		bHandled = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mState == STATE_EDIT) {
				mState = STATE_PICK;
				setContentView(R.layout.list_detail);
				getListAndPlaces();
				bHandled = false;
				setListDetailsCloudSynchUIelements(true); // false do not show
															// synch button; true
															// show synch button
			}

		}
		return bHandled;
	}

	/**
	 * Rebuilds the editable rows from scratch: a divider first, then for each place a row with its
	 * id in a hidden text, a checkbox, its name and its sort order, followed by another divider.
	 */
	private void displayEditableListOfPlaces(List<ModelPlaceWithinList> listofplaces) {

		// the click listener is set up in the xml
		LinearLayout l = (LinearLayout) findViewById(R.id.linearlayoutplaces);
		l.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		View vDividerHorizontalFirst = inflater.inflate(R.layout.divider_horizontal_place, null);
		l.addView(vDividerHorizontalFirst);

		int viewIdCounter = 1;
		// Walks indices 0 to size minus 1; an empty list leaves only the first divider.
		for (int counter = 0; counter <= listofplaces.size() - 1; counter++) {

			String sPlaceName = listofplaces.get(counter).getPlaceName();
			int iPlaceId = listofplaces.get(counter).getPlaceId();
			int iPlaceSortOrder = listofplaces.get(counter).getSortOrder();
			boolean bIsChecked = listofplaces.get(counter).isSelected();

			View vi = inflater.inflate(R.layout.list_editable_row, null);

			TextView myTxtPlaceId = (TextView) vi.findViewById(R.id.txt_placeId);
			myTxtPlaceId.setText(Integer.toString(iPlaceId));

			CheckBox myCheckPlaceIsInList = (CheckBox) vi.findViewById(R.id.check_includePlaceinList);
			myCheckPlaceIsInList.setChecked(bIsChecked);
			// The listener keeps each row's name and sort order enabled only while its checkbox is
			// ticked, the same rule applied just below when the row is drawn.
			myCheckPlaceIsInList.setOnClickListener(new editListCheckBoxListener());

			TextView myTxtPlaceName = (TextView) vi.findViewById(R.id.txt_placeName);
			myTxtPlaceName.setText(sPlaceName);

			EditText myTxtSortOrder = (EditText) vi.findViewById(R.id.txt_sortOrder);
			myTxtSortOrder.setText(Integer.toString(iPlaceSortOrder));

			if (bIsChecked == false) {
				myTxtSortOrder.setEnabled(false);
				myTxtPlaceName.setEnabled(false);
			}

			// row ids start at 1 so the rows can be found again by id
			vi.setId(viewIdCounter);

			l.addView(vi);

			View vDividerHorizontal = inflater.inflate(R.layout.divider_horizontal_place, null);
			l.addView(vDividerHorizontal);
			viewIdCounter++;
		}

	}

	/**
	 * Opens the list's places read-only. If that screen returns the go-to-map result,
	 * onActivityResult passes its map extras on to this activity's caller.
	 */
	public void Btn_ViewAllPlacesInList(View v) {

		Intent i = new Intent(getApplicationContext(), PlacesWithinList.class);

		String action = Intent.ACTION_PICK;
		Uri listPlacesUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, mListId);
		i.setData(listPlacesUri);
		i.setAction(action);

		startActivityForResult(i, Intent_List.INTENT_RETURN_CODE_GO_TO_MAP);
		return;
	}

	public void Btn_addNewPlace(View v) {
		addNewPlace(v);
	}

	/**
	 * Only shows a toast; the view argument is not read.
	 */
	private void addNewPlace(View v) {

		String SuccessMessage = "clicked button";
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
		Toast.makeText(context, SuccessMessage, duration).show();
		return;
	}

	/**
	 * Reads the editable rows back by the ids 1 to numPlacesInList given to them when they were
	 * drawn, so that count must match the rows on screen. Each place is tagged with mListId.
	 */
	private List<ModelPlaceWithinList> buildListOfPlacesFromEditableViews() {
		List<ModelPlaceWithinList> listOfPlaces = new ArrayList();

		LinearLayout l = (LinearLayout) findViewById(R.id.linearlayoutplaces);
		for (int counter = 1; counter <= numPlacesInList; counter++) {
			View v = l.findViewById(counter); // these are the view ids set
												// during display...

			TextView myTxtPlaceId = (TextView) v.findViewById(R.id.txt_placeId);
			int iPlaceId = Integer.parseInt(myTxtPlaceId.getText().toString());

			TextView myTxtPlaceName = (TextView) v.findViewById(R.id.txt_placeName);
			String sPlaceName = myTxtPlaceName.getText().toString();

			EditText myTxtSortOrder = (EditText) v.findViewById(R.id.txt_sortOrder);
			// A blank or non-numeric sort order falls back to 3: "" gives 3, "abc" gives 3, and
			// "7" gives 7.
			int iSortOrder = 3; // default sort order of 3
			try {
				iSortOrder = Integer.parseInt(myTxtSortOrder.getText().toString());
			} catch (NumberFormatException e) {
				// field is empty
			}

			CheckBox myCheckPlaceIsInList = (CheckBox) v.findViewById(R.id.check_includePlaceinList);
			boolean bIsChecked = myCheckPlaceIsInList.isChecked();

			ModelPlaceWithinList place = new ModelPlaceWithinList(mListId, bIsChecked, iPlaceId, sPlaceName, iSortOrder);

			listOfPlaces.add(place);
		}
		return listOfPlaces;
	}

	/**
	 * For each place in listOfPlaces, an unticked place is unlinked from the list, and a ticked
	 * place has its sort order updated or a new link created.
	 */
	private void updatePlacesAssociatedWithList() {

		for (int counter = 0; counter <= listOfPlaces.size() - 1; counter++) {
			boolean bChecked = listOfPlaces.get(counter).isSelected();
			int iPlaceId = listOfPlaces.get(counter).getPlaceId();
			int iSortOrder = listOfPlaces.get(counter).getSortOrder();

			if (bChecked == false) {
				removePlaceFromList(mListId, iPlaceId);

			} else {
				updateSortOrderForPlace(mListId, iPlaceId, iSortOrder);
			}
		}

	}

	/**
	 * Sends the place id as the only selection argument on the list's places URI; for list 5 and
	 * place 12 the URI ends in /5 and the arguments are {"12"}. Returns the number of rows
	 * deleted.
	 */
	public int removePlaceFromList(long list_id, int place_id) {
		int NumberOfRowsImpacted = 0;
		String[] strRemoveOptions = { Integer.toString(place_id) };

		Uri listUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, list_id);
		NumberOfRowsImpacted = getContentResolver().delete(listUri, null, strRemoveOptions);
		return NumberOfRowsImpacted;
	}

	/**
	 * Tries to update the link's sort order first and inserts a new link with the same values when
	 * no row matched. The returned count is the update's, so 0 means an insert was made.
	 */
	public int updateSortOrderForPlace(long list_id, int place_id, int sort_order) {
		// use join table to associate two

		int NumberOfRowsImpacted = 0;

		ContentValues values = new ContentValues();

		values.put("list_id", list_id);
		values.put("id", place_id);
		values.put("sort_order", sort_order);

		Uri listUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, list_id);

		NumberOfRowsImpacted = getContentResolver().update(listUri, values, null, null);
		if (NumberOfRowsImpacted == 0) {
			// no existing link between list and place, so create one
			getContentResolver().insert(Places.Place.CONTENT_MEMBER_LISTS_URI, values);

		} // if
		return NumberOfRowsImpacted;
	}

	private void showAd() {

	}

	/**
	 * Dispatches on the result code rather than the request code. A go-to-map result is forwarded
	 * to this activity's caller with its map extras, and a places-changed result saves the list
	 * without the progress UI.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Intent_List.INTENT_RETURN_CODE_GO_TO_MAP) {

			int result_code = Intent_List.INTENT_RETURN_CODE_GO_TO_MAP;
			Intent intent = new Intent(Intent_List.INTENT_MAP_VIEW);

			Bundle extras = data.getExtras();
			if (extras != null) {
				int iLatitude = extras.getInt("latitude");
				int iLongitude = extras.getInt("longitude");
				// Bundle getters return 0 for a missing key, so absent extras are passed on as
				// zeros.
				int latspan = extras.getInt("latspan");
				int longspan = extras.getInt("longspan");
				long listId = extras.getLong("list_id");

				intent.putExtra("latitude", iLatitude);
				intent.putExtra("longitude", iLongitude);
				intent.putExtra("latspan", latspan);
				intent.putExtra("longspan", longspan);
				intent.putExtra("list_id", listId);

			}

			setResult(result_code, intent);
			finish();
		} else if (resultCode == Intent_List.RESULT_CODE_PLACES_WITHIN_LISTS_CHANGED) {

			// always save, which also updates the list datetime stamp
			boolean showAndHideUIElements = false;
			// saveListDetails finishes this activity and, when a token is stored, pushes the list
			// through updateRemoteListData.
			saveListDetails(showAndHideUIElements);
		}

		// A returned view action reloads the list and its places.
		if (data != null
				&& data.getAction().equals(Intent.ACTION_VIEW)) {

			getListAndPlaces();
		} // if

	}

	/**
	 * Fills one spinner from a string array resource and selects the entry that matches the server
	 * value. The spinner and adapter arguments are replaced at once; Java passes references by
	 * value, so the caller's variables stay unchanged.
	 */
	private void setSpinnerValues(int spinnerType, int spinnerValueFromServer, ArrayAdapter<CharSequence> adapter, Spinner spinner, int viewId, int resourceId, int itemId,
			int dropDownResourceId) {

		// Apply the adapter to the spinner
		spinner = (Spinner) findViewById(viewId);

		adapter = ArrayAdapter.createFromResource(this, resourceId, itemId);
		adapter.setDropDownViewResource(dropDownResourceId);

		spinner.setAdapter(adapter);

		// Defaults to the first entry when no text matches.
		int matchingIndex = 0;

		String valueFromServer = getSpinnerValue(spinnerType, spinnerValueFromServer);

		for (int i = 0; i < adapter.getCount(); i++) {
			String SpinnerValue = (String) adapter.getItem(i);

			// Matching ignores case; with 25 places per page the value is "25", and if the array
			// has no "25" the first entry is selected.
			if (SpinnerValue.equalsIgnoreCase(valueFromServer)) {

				matchingIndex = i;
				break;
			}
		}

		spinner.setSelection(matchingIndex);

	}// setSpinnerValues

	/**
	 * Turns a numeric server setting into spinner text. For sort direction 1 gives DESCENDING and
	 * anything else ASCENDING; for sort order 1 gives ALPHABETICAL and anything else NUMERIC; for
	 * places per page 0 gives ALL and any other number its decimal text. Any other type gives an
	 * empty string.
	 */
	private String getSpinnerValue(int spinnerType, int valueFromServer) {

		String spinnerDisplayValue = "";

		// Spinner 3 is for sort direction
		if (spinnerType == SPINNER_TYPE_SORT_DIRECTION) {

			if (valueFromServer == 1) {
				spinnerDisplayValue = "DESCENDING";
			} else {
				spinnerDisplayValue = "ASCENDING";

			}

		}// if

		// Spinner 2 is for sort order list
		else if (spinnerType == SPINNER_TYPE_SORT_ORDER) {

			if (valueFromServer == 1) {
				spinnerDisplayValue = "ALPHABETICAL";
			} else {
				spinnerDisplayValue = "NUMERIC";

			}

		}// if

		// Spinner 1 is for places per page
		else if (spinnerType == SPINNER_TYPE_PLACES_PER_PAGE) {

			spinnerDisplayValue = "ALL";

			if (valueFromServer != 0) {

				try {
					spinnerDisplayValue = Integer.toString(valueFromServer);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}// if

		}// if

		return spinnerDisplayValue;

	}// getSpinnerValue

	/**
	 * Starts the group settings request unless the token or the extension is null or empty; the
	 * path is checked again on the background thread.
	 */
	private void checkServerForListGroupSettings(String token, String path, String ext) {

		if (token == null || ext == null || token.equalsIgnoreCase("") || ext.equalsIgnoreCase("")) {
			// do nothing
			return;
		} // if

		String[] inputs = new String[3];
		inputs[0] = token;
		inputs[1] = path;
		inputs[2] = ext;

		AsyncTask.Status status = getRemoteGroupSettings.getStatus();

		try {
			// A new task is executed directly, a finished one is replaced by a fresh instance
			// first, and a running one is left alone, so at most one request is in flight.
			if (status == AsyncTask.Status.PENDING) {
				getRemoteGroupSettings.execute(inputs);
			} // if
			else if (status == AsyncTask.Status.FINISHED) {
				getRemoteGroupSettings = new AsyncGetGroupSettings();
				getRemoteGroupSettings.execute(inputs);
			} // if
			else if (status == AsyncTask.Status.RUNNING) {
				// do nothing, already running
			} // if
		} catch (Exception ex) {
			ex.printStackTrace();
		} // catch

	} // checkServerForListGroupSettings

	/**
	 * Fetches the list's group settings off the UI thread. The result array holds the status in
	 * slot 0, a user message in slot 1 and, on success, the server's token in slot 2; the settings
	 * themselves go into remoteListGroupSettings.
	 */
	protected class AsyncGetGroupSettings extends AsyncTask<String, String, String[]> {

		/**
		 * Before starting background thread Show Progress Bar
		 * */
		@Override
		protected void onPreExecute() {

			// Hides the group areas and shows the progress bar only when the edit layout is
			// showing, since those views exist only there.
			if (mState == STATE_EDIT) {
				LinearLayout myLinearLayoutSelectGroup = (LinearLayout) findViewById(R.id.linearlayoutselectgroup);
				myLinearLayoutSelectGroup.setVisibility(View.GONE);

				LinearLayout myLinearLayoutGroupSettings = (LinearLayout) findViewById(R.id.linearlayoutgroupsettings);
				myLinearLayoutGroupSettings.setVisibility(View.GONE);

				ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarGroupSettings);
				progressbar.setVisibility(View.VISIBLE);

			}
		}

		/**
		 * Fetches the list's group settings from the server in background
		 */
		protected String[] doInBackground(String... inputs) {

			// The input order is token, path, extension, as packed by
			// checkServerForListGroupSettings.
			String token = inputs[0];
			String path = inputs[1];
			String ext = inputs[2];
			String message = "Problem accessing group settings.";
			// Starts as the error status; only the success branch below sets slot 0 to the OK
			// status.
			String status = responseErrorStatus;
			String[] outputs = new String[4];

			outputs[0] = status;

			try {

				// When the server reports the token invalid or sends none, the local token is
				// overwritten with RESET_TOKEN so later checks see no login.
				String RESET_TOKEN = "";

				// very basic checks before asking the server
				if (! token.equalsIgnoreCase("") && path != null && ext != null && ! path.equalsIgnoreCase("") && ! ext.equalsIgnoreCase(""))
				{

					RemoteStorageManager mgr = new RemoteStorageManager(getApplicationContext());

					// The server call runs here, off the UI thread.
					RemoteListGroupSettings remoteStorage = mgr.getRemoteListGroupSettingsFromServer(path, ext, token);
					if (remoteStorage != null) {

						// From here on the token is the one the server sent back; it reaches slot
						// 2 only on success.
						token = remoteStorage.token;

						if (! token.equalsIgnoreCase("")) {

							boolean bUserLoggedInSuccessfully = false;

							if (remoteStorage.credentials.tokenValid) {
								bUserLoggedInSuccessfully = true;
							} else {
								// invalid token -- reset it locally
								saveTokenLocally(RESET_TOKEN);
							}

							if (bUserLoggedInSuccessfully) {
								status = remoteStorage.status;
								if(status.equalsIgnoreCase(responseOKStatus))
								{
									// Stored for onPostExecute, which renders the group controls
									// from this member rather than from the result array.
									remoteListGroupSettings = remoteStorage;
									outputs[0] = responseOKStatus;
									outputs[2] = token;
									message = "Group settings retrieved";
								}
								else
								{
									// A non-OK status from the server replaces the default message
									// with the server's error description.
									message = remoteStorage.listerror.errorDescription;
								}

							} // valid user and has token

						}

						else {
							// token was missing -- reset it locally
							saveTokenLocally(RESET_TOKEN);

						} // else

						// The password prompt is appended to whatever message was chosen above.
						if (remoteStorage.changePasswordPrompt) {
							message += " Please change your password.";
						} // if prompt to change password

					} // if

				} // if

			} catch (Exception e) {
				// Any exception leaves the error status and the default message in place.
				e.printStackTrace();
			} // catch

			outputs[1] = message;
			return outputs;
		} // doInBackground

		/**
		 * After completing background task hide the progress bar
		 * **/
		protected void onPostExecute(String[] outputs) {

			try {

				if (mState == STATE_EDIT) {
					ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarGroupSettings);
					progressbar.setVisibility(View.GONE);
					// remote check done
					renderGroupSettingsUI();
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}

		}

	} // class async operation

	/**
	 * Shows the group controls only when settings with at least one user group are present;
	 * otherwise the group areas stay hidden as onPreExecute left them.
	 */
	private void renderGroupSettingsUI() {

		try {
			// enable the area to select groups and accounts
			if (remoteListGroupSettings != null && remoteListGroupSettings.userGroups != null) {
				if (remoteListGroupSettings.userGroups.groups.size() > 0) {
					renderGroupSpinners();
				}
			}
		} // try
		catch (Exception ex) {
			ex.printStackTrace();

		} // catch

	} // renderGroupSettingsUI

	/**
	 * The position indexes userGroups.groups, which is the group spinner position minus one. Shows
	 * the settings area, fills three option spinners, sets the article link when there is one and
	 * rebuilds the folder spinner for that group.
	 */
	private void showGroupSettings(int position) {

		try {

			if (remoteListGroupSettings != null) {
				LinearLayout myLinearLayoutGroupSettings = (LinearLayout) findViewById(R.id.linearlayoutgroupsettings);
				myLinearLayoutGroupSettings.setVisibility(View.VISIBLE);

				Spinner spinner = null;
				ArrayAdapter<CharSequence> adapter = null;

				// Without customizations the defaults apply: 10 places per page gives "10", sort
				// type 0 gives NUMERIC and direction 0 gives ASCENDING.
				int iDefaultPlacesPerPage = 10;
				if (remoteListGroupSettings.listGroupCustomizations != null) {
					iDefaultPlacesPerPage = remoteListGroupSettings.listGroupCustomizations.defaultPlacesPerPage;
				}

				// Apply the adapter to the spinner
				setSpinnerValues(SPINNER_TYPE_PLACES_PER_PAGE, // Spinner 1 is for places per page
						iDefaultPlacesPerPage, // the value from server
						adapter, // the spinner adapter
						spinner, // the spinner
						R.id.spinner_list_group_places_per_page,
						R.array.spinner_list_group_places_per_page_array, // from
																			// xml
						android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);

				spinner = null;
				adapter = null;

				int iDefaultSortType = 0;
				if (remoteListGroupSettings.listGroupCustomizations != null) {
					iDefaultSortType = remoteListGroupSettings.listGroupCustomizations.defaultSortType;
				}

				// Apply the adapter to the spinner
				setSpinnerValues(SPINNER_TYPE_SORT_ORDER, // Spinner 2 is for sort order list
						iDefaultSortType, // the value from server
						adapter, spinner, R.id.spinner_list_group_sort_order, R.array.spinner_list_group_sort_order_array, android.R.layout.simple_spinner_item,
						android.R.layout.simple_spinner_dropdown_item);

				spinner = null;
				adapter = null;

				int iDefaultSortDirection = 0;
				if (remoteListGroupSettings.listGroupCustomizations != null) {
					iDefaultSortDirection = remoteListGroupSettings.listGroupCustomizations.defaultSortDirection;
				}

				// Apply the adapter to the spinner
				setSpinnerValues(SPINNER_TYPE_SORT_DIRECTION, // Spinner 3 is for sort direction
						iDefaultSortDirection, // the value from server
						adapter, spinner, R.id.spinner_list_group_sort_direction, R.array.spinner_list_group_sort_direction_array, android.R.layout.simple_spinner_item,
						android.R.layout.simple_spinner_dropdown_item);

				// An empty or missing article address leaves the link text as it was.
				if (remoteListGroupSettings != null && remoteListGroupSettings.listArticleURL != null && ! remoteListGroupSettings.listArticleURL.equalsIgnoreCase("")) {
					TextView myUITxtLinkToOnlineArticle = (TextView) findViewById(R.id.txt_list_article_link);
					myUITxtLinkToOnlineArticle.setText(remoteListGroupSettings.listArticleURL);
				}

				// changeFolders does nothing while isInitializingGroupSettings is true.
				changeFolders(remoteListGroupSettings.userGroups.groups.get(position));
			}
		}// try
		catch (Exception ex) {
			ex.printStackTrace();

		} // catch

	} // showGroupSettings

	/**
	 * Selects the group and folder the server reports for this list.
	 */
	private void renderGroupSpinners() {
		this.renderGroupSpinners(true,0);
	}
	
	
	
	/**
	 * Builds the group spinner from the resource array entries followed by one "account: group"
	 * entry per server group. The folder spinner gets the folders of any group whose trimmed name
	 * matches the server's group name, ignoring case. The group is selected either from the server
	 * match or from the given position.
	 */
	private void renderGroupSpinners(boolean matchGroupFromServer, int position)
	{
		
		// While this is true, changeFolders ignores calls, so the folder spinner built here is not
		// rebuilt by a selection made during setup.
		isInitializingGroupSettings = true;
		LinearLayout myLinearLayoutSelectGroup;

		myLinearLayoutSelectGroup = (LinearLayout) findViewById(R.id.linearlayoutselectgroup);
		myLinearLayoutSelectGroup.setVisibility(View.VISIBLE);

		String[] myListGroups = getResources().getStringArray(R.array.spinner_list_group_array);

		// Apply the adapter to the spinner
		Spinner spinnerGroupAssignment = (Spinner) findViewById(R.id.spinner_list_group_assignment);
		Spinner spinnerGroupFolderAssignment = (Spinner) findViewById(R.id.spinner_list_group_folder_assignment);

		List<String> myListCaptions = new ArrayList<String>(Arrays.asList(myListGroups));
		ArrayAdapter<CharSequence> adapterGroupAssignment = new ArrayAdapter(this, android.R.layout.simple_spinner_item, myListCaptions);

		adapterGroupAssignment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerGroupAssignment.setAdapter(adapterGroupAssignment);

		String[] myListGroupFolders = new String[0];
		List<String> myListFolders = new ArrayList<String>(Arrays.asList(myListGroupFolders));
		ArrayAdapter<CharSequence> adapterGroupFolderAssignment = new ArrayAdapter(this, android.R.layout.simple_spinner_item, myListFolders);

		adapterGroupFolderAssignment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGroupFolderAssignment.setAdapter(adapterGroupFolderAssignment);

		int i = 0;
		int matchingListIndex = 0;
		int matchingFolderIndex = 0;
		String accountName = "";
		String groupName = "";
		String groupNameFromServer = "";
		int maxCharAccountName = 12;

		UserGroup group = null;
		UserGroupFolder folder = null;

		for (i = 0; i < remoteListGroupSettings.userGroups.groups.size(); i++) {

			group = remoteListGroupSettings.userGroups.groups.get(i);

			// Account names longer than 12 characters are cut to 12 and marked with two dots:
			// "abcdefghijklmnop" becomes "abcdefghijkl..", while "bob" stays "bob", giving "bob:
			// Team" after the trim below.
			if (group.accountName.length() > maxCharAccountName) {
				accountName = group.accountName.substring(0, maxCharAccountName) + ".. ";
			} // if
			else {
				accountName = group.accountName + " ";
			} // else
			groupName = group.groupName;
			groupNameFromServer = remoteListGroupSettings.groupName.trim();

			if (groupName.trim().equalsIgnoreCase(groupNameFromServer)) {
				// the first spinner entry comes from the resource array
				matchingListIndex = i + 1;

				try {
					for (int k = 0; k < group.userGroupFolders.folders.size(); k++) {
						folder = group.userGroupFolders.folders.get(k);
						if (folder != null) {

							// The folder whose id equals the server's folderId is selected; with
							// no match the first folder is selected.
							if (folder.folderId == remoteListGroupSettings.folderId) {
								matchingFolderIndex = k;
							}
							adapterGroupFolderAssignment.add(folder.folderName);
						} // if
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			adapterGroupAssignment.add(accountName.trim() + ": " + groupName);

		} // for

		// With matching on, a group name not found leaves index 0, the first resource entry;
		// otherwise the caller's position is restored.
		if (matchGroupFromServer) {
			spinnerGroupAssignment.setSelection(matchingListIndex);
		} // if
		else {
			spinnerGroupAssignment.setSelection(position);
		} // else

		spinnerGroupAssignment.setOnItemSelectedListener(new GroupSettingsSelectedListener());

		// With no folders the folder spinner is disabled and gets no listener, so
		// currentGroupFolderSelection keeps its previous value.
		if (adapterGroupFolderAssignment.getCount() <= 0) {
			spinnerGroupFolderAssignment.setEnabled(false);
		} else {
			spinnerGroupFolderAssignment.setSelection(matchingFolderIndex);
			spinnerGroupFolderAssignment.setOnItemSelectedListener(new GroupFolderSettingsSelectedListener());
		} // else
		
		isInitializingGroupSettings = false;
		
	}

	/**
	 * Refills the folder spinner with the chosen group's folders, preselects the one matching the
	 * server's folderId or else the first, and enables the spinner only when it has entries.
	 */
	private void changeFolders(UserGroup group) {
		
		//do not attempt to apply logic to change folders if just initializing group settings
		if (!isInitializingGroupSettings)
		{
			
			String myListGroupFolders[] = new String[0];
			List<String> myListFolders = new ArrayList<String>(Arrays.asList(myListGroupFolders));
			ArrayAdapter<CharSequence> adapterGroupFolderAssignment = new ArrayAdapter(this, android.R.layout.simple_spinner_item, myListFolders);
			UserGroupFolder folder;
			int k = 0;
			int matchingFolderIndex = 0;
	
			Spinner spinnerGroupFolderAssignment = (Spinner) findViewById(R.id.spinner_list_group_folder_assignment);
	
			adapterGroupFolderAssignment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerGroupFolderAssignment.setAdapter(adapterGroupFolderAssignment);
	
			try {
				for (k = 0; k < group.userGroupFolders.folders.size(); k++) {
					folder = group.userGroupFolders.folders.get(k);
					if (folder != null) {
	
						if (folder.folderId == remoteListGroupSettings.folderId) {
							matchingFolderIndex = k;
						} // if
						adapterGroupFolderAssignment.add(folder.folderName);
					} // if
				} // for
				if (adapterGroupFolderAssignment.getCount() <= 0) {
					spinnerGroupFolderAssignment.setEnabled(false);
				} else {
					spinnerGroupFolderAssignment.setSelection(matchingFolderIndex);
					spinnerGroupFolderAssignment.setOnItemSelectedListener(new GroupFolderSettingsSelectedListener());
					spinnerGroupFolderAssignment.setEnabled(true);
				} // else
	
	
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
	
		}

	} // changeFolders

	/**
	 * Position 0 is the resource entry and hides the settings; position n shows group n minus 1.
	 * When the previous selection was 0, the spinners are rebuilt keeping the new position before
	 * the settings are shown.
	 */
	private class GroupSettingsSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (id > 0 || view != null) {
				if (currentGroupSelection == 0)
				{
					//account info has changed
					//need to refresh the group and folder info
					boolean matchValueFromServer = false;
					// Rebuilding installs a new listener and the folder spinner for this position;
					// for example, moving from 0 to 2 rebuilds with 2 selected and then shows
					// group 1.
					renderGroupSpinners(matchValueFromServer, pos);
				}
				
				currentGroupSelection = pos;
				if (pos == 0) {
					hideGroupSettings();
				} // if
				else {
					showGroupSettings(pos - 1);
				} // else

			} // if

		}

		@Override
		public void onNothingSelected(AdapterView parent) {

		}
	} // GroupSettingsSelectedListener


	/**
	 * Records the chosen folder position so the save task can read it through
	 * currentGroupFolderSelection.
	 */
	private class GroupFolderSettingsSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// In an ArrayAdapter the id is the position, so the first folder has id 0.
			if (id >= 0) {
				currentGroupFolderSelection = pos;
			}

		}

		@Override
		public void onNothingSelected(AdapterView parent) {

		}
	} // GroupFolderSettingsSelectedListener

	/**
	 * Hides the option spinners and link; the group spinners stay visible.
	 */
	private void hideGroupSettings() {

		try {
			LinearLayout myLinearLayoutGroupSettings = (LinearLayout) findViewById(R.id.linearlayoutgroupsettings);
			myLinearLayoutGroupSettings.setVisibility(View.GONE);
		}// try
		catch (Exception ex) {
			ex.printStackTrace();

		} // catch

	}// hideGroupSettings

	/**
	 * Wraps the inherited save task with UI feedback. It shows progress and locks save and cancel
	 * before the work, captures the current group and folder choices and the article link on the
	 * UI thread, and afterwards stores any returned token and returns to the detail layout.
	 */
	protected class AsyncSaveListWithUIChanges extends AsyncSaveList {

		protected AsyncSaveListWithUIChanges() {
			super();
		}

		/**
		 * Before starting background thread Show Progress Bar
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarSave);
			progressbar.setVisibility(View.VISIBLE);

			Button btnSave = (Button) findViewById(R.id.save);
			btnSave.setEnabled(false);
			Button btnCancel = (Button) findViewById(R.id.cancel);
			btnCancel.setEnabled(false);
			TextView txtMessage = (TextView) findViewById(R.id.txt_saving_list_message);

			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText("Saving your list.");

			// The selections are captured here, before doInBackground runs, so later spinner
			// changes do not affect this save.
			listSaveInputs.listGroupCustomizationInputs = assembleListGroupInputs(currentGroupSelection, currentGroupFolderSelection);

			try {
				TextView myUITxtLinkToOnlineArticle = (TextView) findViewById(R.id.txt_list_article_link);
				// If the layout has no link view, the lookup yields null, and the catch leaves
				// mListURL as it was.
				mListURL = myUITxtLinkToOnlineArticle.getText().toString();
			} // try
			catch (Exception ex) {
				// The URL field does not exist
			}

		}// onPreExecute

		protected String[] doInBackground(String... inputs) {

			return super.doInBackground(inputs);

		} // doInBackground

		/**
		 * After completing background task hide the progress bar
		 * **/
		protected void onPostExecute(String[] outputs) {

			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarSave);
			try {
				progressbar.setVisibility(View.INVISIBLE);
			} catch (Exception ex) {
				ex.printStackTrace();
			} // catch

			Button btnSave = (Button) findViewById(R.id.save);
			btnSave.setEnabled(true);
			Button btnCancel = (Button) findViewById(R.id.cancel);
			btnCancel.setEnabled(true);
			TextView txtMessage = (TextView) findViewById(R.id.txt_saving_list_message);
			txtMessage.setVisibility(View.INVISIBLE);

			// Slot 2 of the result holds the server's token; a non-empty one replaces the stored
			// token.
			String token = outputs[2];
			if (token != null && ! token.equalsIgnoreCase("")) {
				saveTokenLocally(token);
			} // if
			mHasListBeenSaved = true;
			mState = STATE_PICK;
			// The detail layout is set before getListAndPlaces so its views can be found; false
			// hides the sync button.
			setContentView(R.layout.list_detail);
			setListDetailsCloudSynchUIelements(false);
			getListAndPlaces();

		}// onPostExecute

	} // AsyncSaveListWithUIChanges

	/**
	 * Forwards clicks to addNewPlace, which only shows a toast.
	 */
	class AddPlaceCheckBoxListener implements View.OnClickListener {

		public void onClick(View v) {
			addNewPlace(v);
		}
	}

	/**
	 * Uses the checkbox's parent row to find that row's name and sort order, and enables both when
	 * the box is ticked and disables both when it is not, matching how displayEditableListOfPlaces
	 * draws the rows.
	 */
	class editListCheckBoxListener implements View.OnClickListener {

		public void onClick(View v) {

			View parentView = (View) v.getParent();
			if (parentView != null) {
				TextView myTxtPlaceName = (TextView) parentView.findViewById(R.id.txt_placeName);
				EditText myTxtSortOrder = (EditText) parentView.findViewById(R.id.txt_sortOrder);
				CheckBox myCheckPlaceIsInList = (CheckBox) parentView.findViewById(R.id.check_includePlaceinList);
				boolean bIsChecked = myCheckPlaceIsInList.isChecked();
				if (bIsChecked) {
					myTxtPlaceName.setEnabled(true);
					myTxtSortOrder.setEnabled(true);
				} else {
					myTxtSortOrder.setEnabled(false);
					myTxtPlaceName.setEnabled(false);
				}

			}
		}
	}

}
