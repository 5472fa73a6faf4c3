/*
 * Handles the user's sign-in state for a screen: login, logout, a token status check, fetching
 * group settings and resending the verification email. Each action packs its arguments into an
 * array and runs an AsyncTask. Its onPreExecute shows the progress bar and hides the login block,
 * its doInBackground calls RemoteStorageManager, and its onPostExecute stores the returned token
 * and swaps or updates the layout. Login and the status check write emailAddress, name and
 * groupIdent, which getGroupSettings and the screen later read. sMessageToShow carries a logout
 * message into the next login prompt or status message, and is then cleared.
 */
package com.valrivex.placebook.authenticated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.BaseActivity;
import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.AuthResponse;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;
import com.valrivex.placebook.data.model.json.list.PasswordResetInputs;
import com.valrivex.placebook.data.model.json.list.RemoteGroupSettings;
import com.valrivex.placebook.proxy.BetterWebServiceClient;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Base activity for signed-in screens; the current layout must contain progressBar1,
 * linearlayoutlogin and txt_logged_in_user before any task here starts, because every onPreExecute
 * looks them up without a null check.
 */
public class AuthenticatedBase extends BaseActivity {
    protected static final int ACTIVITY_REQUEST_CODE = 0;
    /**
     * Compared ignoring case with the third argument of getLoginStatus; a match makes the status
     * check finish the activity instead of showing the login prompt when no valid token comes
     * back.
     */
    protected static String closeActivityIfNoToken_YES = "yes";
    protected static String closeActivityIfNoToken_NO = "no";

    /**
     * Set by logout and put in front of the next login prompt or status message, then reset to ""
     * so it appears once.
     */
    protected String sMessageToShow = "";
    protected String emailAddress = "";
    protected String name = "";
    /**
     * Server group id from login or the status check; a value above NO_GROUPS (0) makes the group
     * list visible, e.g. 3 shows it and 0 leaves it as the layout has it.
     */
    protected Integer groupIdent = 0;
    /**
     * Written on the background thread of AsyncGetGroupSettings and read in its onPostExecute,
     * which runs after doInBackground returns.
     */
    protected String groupThumbnail = "";

    protected  String EMAILFIELD = "email";
    protected String GROUPFIELD = "group";
    private String imageBasePath = "http://app-server.example/images/";
    /**
     * Threshold for groupIdent; ids greater than this count as belonging to a group.
     */
    private int NO_GROUPS = 0;


    private String AUTHENTICATED_LANDING_ACTIVITY = "BackupListsAndPlaces";


    /**
     * Stores the address under "email_address" in the default shared preferences; commit() writes
     * synchronously, and false comes back only if an exception is thrown before commit returns.
     */
    public boolean saveEmail(String email_address) {
        boolean result = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor spe = sp.edit();

            // Same key that getEmailAddress reads, so showLoginScreen can prefill the email field.
            spe.putString("email_address", email_address);
            spe.commit();
            result = true;
        }
        catch(Exception exc) {}

        return result;
    }

    /**
     * Returns "" when nothing was saved or the preferences lookup throws, which showLoginScreen
     * treats as no address to prefill.
     */
    public String getEmailAddress() {
        String email_address = "";
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            email_address = sp.getString("email_address", "");
        }
        catch(Exception exc) {}
        return email_address;
    }

    /**
     * The array order is fixed: doInBackground reads the token at index 0, text to append at index
     * 1 and the "yes"/"no" close flag at index 2.
     */
    public void getLoginStatus(String token, String sMessage, String closePostActivity) {
        String[] sTokenArray = new String[3];
        sTokenArray[0] = token;
        sTokenArray[1] = sMessage;
        sTokenArray[2] = closePostActivity;

        new GetAsyncLoggedInStatus().execute(sTokenArray);
    }



    /**
     * Reports only whether an active network exists; a non-null NetworkInfo counts as available
     * even if it is not yet connected.
     */
    protected boolean isThisNetworkAvailable() {
        getApplicationContext();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // here.
        boolean networkAvailable = (ni != null);
        return networkAvailable;
    }


    /**
     * Ends a wait state: hides the progress bar, shows the login block and renders the message as
     * HTML, so tags in it become formatting.
     */
    protected void showInitialHeaderMessage(String shownMessage) {
        ProgressBar pg = null;
        pg = (ProgressBar) findViewById(R.id.progressBar1);
        pg.setVisibility(View.GONE);

        LinearLayout linearlayoutLogin = null;
        linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);
        linearlayoutLogin.setVisibility(View.VISIBLE);

        TextView txtMessage = null;
        txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Html.fromHtml(shownMessage));
    }

    /**
     * Same view changes as showInitialHeaderMessage, but the text is set as is, so any markup
     * appears literally.
     */
    protected void showHeaderMessageWithNoProcessing(String shownMessage) {
        ProgressBar pg = null;
        pg = (ProgressBar) findViewById(R.id.progressBar1);
        pg.setVisibility(View.GONE);

        LinearLayout linearlayoutLogin = null;
        linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);
        linearlayoutLogin.setVisibility(View.VISIBLE);

        TextView txtMessage = null;
        txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(shownMessage);
    }

    /**
     * Replaces the whole content view, so every later findViewById resolves against login_prompt.
     */
    protected void showLoginScreen() {

        // Login fields from an earlier layout are discarded here; only the prefilled email
        // survives via preferences.
        setContentView(R.layout.login_prompt);
        String sMessage = "Enter a valid email address and password. ";
        if (sMessageToShow != null) {
            if (!sMessageToShow.equalsIgnoreCase("")) {
                // Example: sMessageToShow "Logged out." gives "Logged out. Enter a valid email
                // address and password. ".
                sMessage = sMessageToShow + " " + sMessage;
            }
        }
        this.showInitialHeaderMessage(sMessage);
        // Cleared after use so the same message is not put in front of a later prompt.
        sMessageToShow = "";
        // Prefills the saved address; an empty or missing preference leaves the field as the
        // layout defines it.
        String email_address = this.getEmailAddress();
        if (email_address != null) {
            if (!email_address.equalsIgnoreCase("")) {
                EditText etEmail = null;
                etEmail =(EditText) findViewById(R.id.txt_email_address);
                etEmail.setText(email_address);
            }
        }
    }


    /**
     * AsyncLogin reads only element 0 of the array.
     */
    protected void login(AuthenticationInputs myinputs) {
        AuthenticationInputs[] params = new AuthenticationInputs[1];
        params[0] = myinputs;
        new AsyncLogin().execute(params);
    }

    protected void logout(String token) {
        String[] sTokenArray = new String[1];
        sTokenArray[0] = token;
        new AsyncLogout().execute(sTokenArray);
    }

    /**
     * Parameter order matters: AsyncGetGroupSettings reads the group id at index 0 and the token
     * at index 1.
     */
    protected void getGroupSettings(String groupId, String token) {
        String[] sArray = new String[2];
        sArray[0] = groupId;
        sArray[1] = token;
        new AsyncGetGroupSettings().execute(sArray);
    }

    /**
     * Button click handler taking the clicked View; it uses the locally stored token and the
     * emailAddress set by the last successful login or status check, which is "" before either.
     */
    public void Btn_send_verification_email(View v){
        String token = this.getTokenLocally();
        String sEmailAddress = this.emailAddress;
        this.resendVerificationEmail(token, sEmailAddress);
    }


    /**
     * Token goes at index 0 and address at index 1, matching what AsyncResendVerificationEmail
     * reads.
     */
    protected void resendVerificationEmail(String sToken, String sEmailAddress) {
        String[] sArray = new String[2];
        sArray[0] = sToken;
        sArray[1] = sEmailAddress;

        new AsyncResendVerificationEmail().execute(sArray);
    }


    /**
     * Resends the verification email, then always finishes the activity and returns the server
     * message to the caller as a profile update result.
     */
    private class AsyncResendVerificationEmail extends AsyncTask<String, String, String[]> {

        protected void onPreExecute() {

            ProgressBar pg = null;
            pg = (ProgressBar) findViewById(R.id.progressBar1);
            pg.setVisibility(View.VISIBLE);

            TextView txtMessage = null;
            txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
            txtMessage.setText("Resending email...");

            LinearLayout linearlayoutLogin = null;
            linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);
            linearlayoutLogin.setVisibility(View.GONE);

            Button btnResendVerification = null;
            btnResendVerification = (Button) findViewById(R.id.btn_send_verification_email);
            // The resend button is hidden so the request cannot be started twice while it runs.
            btnResendVerification.setVisibility(View.GONE);
        }



        /**
         * Returns [message, token]; the token slot stays null unless the server answers with an OK
         * status, and the message keeps the instruction text unless a non-OK status supplies an
         * error description.
         */
        protected String[] doInBackground(String... sTokenAndEmail) {

            String sToken = sTokenAndEmail[0];
            PasswordResetInputs myDetails = new PasswordResetInputs();
            myDetails.emailAddress = sTokenAndEmail[1];
            AuthResponse authToken = null;

            String sMessage = "Check your email for instructions on how to verify your registration.";
            String[] sResult = new String[2];

            try {
                if (sToken != null) {
                    if (!sToken.equalsIgnoreCase("")) {
                        Context appContext = getApplicationContext();
                        RemoteStorageManager rsm = new RemoteStorageManager(appContext);
                        authToken = rsm.resendVerificationEmail(myDetails, sToken);
                        if (authToken != null) {
                            // With no token or no response the server is never reached and the
                            // default instruction message is still returned.
                            if (authToken.status.equalsIgnoreCase(responseOKStatus)) {
                                sToken = authToken.token;
                                sResult[1] = sToken;

                            } else {
                                sMessage = authToken.listerror.errorDescription;
                            }
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Set after the try so a caught exception still yields a message for onPostExecute.
            sResult[0] = sMessage;
            return sResult;
        }


        /**
         * Runs on the UI thread; the refreshed token is stored before the activity finishes so the
         * caller can use it.
         */
        protected void onPostExecute(String[] sResult) {

            String token = sResult[1];
            if (token != null) {
                if (!token.equalsIgnoreCase("")) {
                    // Only a non-empty token replaces the stored one; a failed or skipped request
                    // keeps the existing token.
                    AuthenticatedBase.this.saveTokenLocally(token);
                }
            }

            String sMessage = sResult[0];
            int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_PROFILE_UPDATE;
            Intent myIntent = new Intent(Intent_List.INTENT_UPDATE_PROFILE);
            myIntent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, sMessage);
            // The caller receives INTENT_RETURN_CODE_SUCCESS_PROFILE_UPDATE even when the message
            // is a server error, so it must read the message extra to tell the cases apart.
            setResult(result_code, myIntent);
            finish();
        }
    }

    /**
     * Fetches group settings and shows the group thumbnail; it works through the groupThumbnail
     * and groupIdent fields rather than the array it returns.
     */
    private class AsyncGetGroupSettings extends AsyncTask<String, String, String[]> {
        protected void onPreExecute() {

        }

        /**
         * Returns [message, token]; the token slot is filled only on an OK status, and the
         * password-change text is appended whatever the status.
         */
        @Override
        protected String[] doInBackground(String... params) {

            String groupId = params[0];
            String sToken = params[1];
            RemoteGroupSettings authGroupSettings = null;

            String sMessage = "Group settings";
            String[] sResult = new String[2];

            try {
                if (sToken != null) {
                    if (!sToken.equalsIgnoreCase("")) {
                        Context appContext = getApplicationContext();
                        RemoteStorageManager rsm = new RemoteStorageManager(appContext);
                        authGroupSettings = rsm.getRemoteGroupSettingsFromServer(groupId, sToken);
                        if (authGroupSettings != null) {
                            if (authGroupSettings.status.equalsIgnoreCase(responseOKStatus)) {
                                sToken = authGroupSettings.token;
                                // Reset first so a missing thumbnail in this response does not
                                // leave an older group's image name in place.
                                groupThumbnail = "";
                                // Separate try so a response without groupCustomizations leaves
                                // the thumbnail empty without losing the token.
                                try {
                                    groupThumbnail = authGroupSettings.groupCustomizations.groupThumbnail;
                                } catch (Exception exc) {}

                                sResult[1] = sToken;
                            } else {
                                sMessage = authGroupSettings.listerror.errorDescription;
                            }

                            // Example: an OK response with the prompt flag set returns "Group
                            // settings Please change your password.".
                            if (authGroupSettings.changePasswordPrompt) {
                                sMessage += " Please change your password.";

                            }
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            sResult[0] = sMessage;
            return sResult;
        }


        /**
         * Shows the group list only when this layout has grouplistlayout and the user belongs to a
         * group; any lookup or image-loading failure is swallowed and the screen stays as it was.
         */
        protected void onPostExecute(String[] sResult) {
            try {
                LinearLayout linearlayoutGroupLists = null;
                linearlayoutGroupLists = (LinearLayout) findViewById(R.id.grouplistlayout);
                // The null check is needed because only some layouts contain grouplistlayout; when
                // groupIdent is not above NO_GROUPS, visibility is left unchanged.
                if (linearlayoutGroupLists != null) {
                    //group list
                    if (groupIdent > NO_GROUPS) {
                        linearlayoutGroupLists.setVisibility(View.VISIBLE);

                        if (groupThumbnail != null) {
                            if (!groupThumbnail.equalsIgnoreCase("")) {
                                // The image path is the base path plus the thumbnail name the
                                // server returned, for example "logo.png" gives imageBasePath
                                // followed by logo.png, sent to the placebook.server setting
                                // when it is set.
                                String sImagePath = BetterWebServiceClient.serverURL(imageBasePath + groupThumbnail);
                                ImageView imageViewGroupListImage = (ImageView) findViewById(R.id.imageViewGroupLists);
                                UrlImageViewHelper.setUrlDrawable(imageViewGroupListImage, sImagePath);
                            }
                        }
                    }
                }
            } catch (Exception exc) {}
        }
    }


    /**
     * Logs out on the server and then shows either the login prompt or the signed-in layout,
     * depending on whether a token came back.
     */
    private class AsyncLogout extends AsyncTask<String, String, String[]> {
        protected void onPreExecute() {

            ProgressBar pg = null;
            pg = (ProgressBar) findViewById(R.id.progressBar1);
            pg.setVisibility(View.VISIBLE);

            TextView txtMessage = null;
            txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
            txtMessage.setText("Logging out...");

            LinearLayout linearlayoutLogin = null;
            linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);
            linearlayoutLogin.setVisibility(View.GONE);
        }


            /**
             * Returns ["Logged out." or the server error, token]; the token slot is set only when
             * the server answers OK and carries whatever token it sent.
             */
            @Override
            protected String[] doInBackground(String... sTokenArray) {

                String sToken = sTokenArray[0];
                AuthResponse myToken = null;
                String sMessage = "Logged out.";
                String[] sResult = new String[2];

                try {
                    if (sToken != null) {
                        if (!sToken.equalsIgnoreCase("")) {
                            Context appContext = getApplicationContext();
                            RemoteStorageManager rsm = new RemoteStorageManager(appContext);
                            myToken = rsm.logout(sToken);
                            if (myToken != null) {
                                if (myToken.status.equalsIgnoreCase(responseOKStatus)) {
                                    sToken = myToken.token;
                                    sResult[1] = sToken;
                                } else {
                                    sMessage = myToken.listerror.errorDescription;
                                }

                                // Appended even after an error description, so the shown message
                                // can combine both.
                                if (myToken.changePasswordPrompt) {
                                    sMessage += " Please change your password.";
                                }
                            }
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                sResult[0] = sMessage;
                return sResult;
            }

            /**
             * A non-empty token in the result counts as still signed in.
             */
            protected void onPostExecute(String[] sResult) {
                sMessageToShow = "";
                String sMessage = sResult[0];
                // Kept in the field so showLoginScreen can put it in front of its prompt.
                sMessageToShow = sMessage;
                boolean loggedInNow = false;

                String sToken = sResult[1];
                if (sToken != null) {
                    if (!sToken.equalsIgnoreCase("")) {
                        loggedInNow = true;
                    }
                }

                // Runs on both paths and passes the result as is, which is null when the server
                // call was skipped, failed or returned a non-OK status.
                saveTokenLocally(sToken);
                // showLoginScreen consumes and clears sMessageToShow; the signed-in branch leaves
                // it set for the next message that uses it.
                if (loggedInNow == false) {
                    showLoginScreen();
                } else {
                    setContentView(R.layout.logged_in_status);
                }
            }

        }

    /**
     * Sends the entered credentials, records the user's details on success, and then shows the
     * signed-in layout or returns to the login prompt.
     */
    private class AsyncLogin extends AsyncTask<AuthenticationInputs, String, String[]> {
        protected void onPreExecute() {

            ProgressBar pg = null;
            pg = (ProgressBar) findViewById(R.id.progressBar1);
            pg.setVisibility(View.VISIBLE);

            TextView txtMessage = null;
            txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
            txtMessage.setText("Logging in...");

            LinearLayout linearlayoutLogin = null;
            linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);
            linearlayoutLogin.setVisibility(View.GONE);
        }


        /**
         * Returns [message, token]; the token slot is set only when the status is OK, the token is
         * non-empty and the credentials report it valid.
         */
        @Override
        protected String[] doInBackground(AuthenticationInputs... myinputs) {

            AuthenticationInputs inputVaues = myinputs[0];
            AuthResponse myToken = null;
            String sMessage = "Please enter a valid email address and password.";
            String[] sResult = new String[2];

            try {
                // Empty or missing email or password skips the server call, and the default prompt
                // text is returned.
                if (inputVaues != null) {
                    if (inputVaues.emailAddress != null && inputVaues.password != null) {
                        if (!inputVaues.emailAddress.equalsIgnoreCase("") && !inputVaues.password.equalsIgnoreCase("")) {

                            Context appContext = getApplicationContext();
                            RemoteStorageManager rsm = new RemoteStorageManager(appContext);
                            myToken = rsm.login(inputVaues);
                            if (myToken != null) {
                                if (myToken.status.equalsIgnoreCase(responseOKStatus)) {
                                    String sToken = myToken.token;
                                    if (!sToken.equalsIgnoreCase("")) {
                                        // These field writes happen on the background thread;
                                        // onPostExecute and the group settings request read them
                                        // afterwards.
                                        if (myToken.credentials.tokenValid) {
                                            sResult[1] = sToken;
                                            emailAddress = myToken.credentials.emailAddress;
                                            name = myToken.name;
                                            groupIdent = myToken.group_ident;
                                            // Example: name N gives "Welcome back, N."; an empty
                                            // name gives "Welcome back."; a null name leaves
                                            // "Welcome back" with no period.
                                            sMessage = "Welcome back";
                                            if (myToken.name != null) {
                                                if (!myToken.name.equalsIgnoreCase("") ) {
                                                    sMessage = sMessage + ", " + myToken.name + ".";
                                                } else {
                                                    sMessage = sMessage + ".";
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    sMessage = myToken.listerror.errorDescription;
                                }
                                // Checked for every response that arrived, whatever its status, so
                                // even a rejected login can carry the password-change note.
                                if (myToken.changePasswordPrompt) {
                                    sMessage += " Please change your password.";
                                }
                            }
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            sResult[0] = sMessage;
            return sResult;
        }


            /**
             * Runs on the UI thread; the token is saved only when non-empty, so a failed login
             * keeps the previously stored token.
             */
            @Override
            protected void onPostExecute(String[] sResult) {

                boolean loggedInNow = false;
                String sMessage = sResult[0];
                String sToken = sResult[1];
                if (sToken != null) {
                    if (!sToken.equalsIgnoreCase("")) {
                        loggedInNow = true;
                        saveTokenLocally(sToken);
                    }
                }
                // Both sync markers are reset on every login attempt, successful or not, with "0"
                // passed as the server value.
                setServerLastDateTimeCheckForServerSynchedListUpdates("0");
                setLocalLastDateTimeCheckForServerSynchedListUpdates();

                if (loggedInNow == false) {
                    showLoginScreen();
                } else {

                    // The signed-in layout replaces the login form; the email and name fields are
                    // filled from values set in doInBackground.
                    setContentView(R.layout.logged_in_status);
                    ((EditText) findViewById(R.id.txt_emailAddress)).setText(emailAddress);
                    ((EditText) findViewById(R.id.txt_name)).setText(name);

                        // Group settings are requested only when the new layout has a group list
                        // area, using the fresh token.
                        try {
                            LinearLayout linearlayoutGroupLists = null;
                            linearlayoutGroupLists = (LinearLayout) findViewById(R.id.grouplistlayout);
                            if (linearlayoutGroupLists != null) {
                                getGroupSettings(Integer.toString(groupIdent), sToken);
                            }
                        } catch (Exception exc) {
                        }

                }
                // These lookups run on both paths, so login_prompt and logged_in_status must each
                // contain progressBar1 and txt_logged_in_user.
                ProgressBar pg = null;
                pg = (ProgressBar) findViewById(R.id.progressBar1);
                pg.setVisibility(View.GONE);

                TextView txtMessage = null;
                txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
                txtMessage.setText(sMessage);
            }
        }



    /**
     * Checks a stored token with the server, then either keeps the user on the signed-in screen,
     * shows the login prompt, or finishes with a not-logged-in result, depending on the close
     * flag.
     */
    public class GetAsyncLoggedInStatus extends AsyncTask<String, String, String[]> {
        protected void onPreExecute() {

            //get logged in status
            ProgressBar pg = null;
            pg = (ProgressBar) findViewById(R.id.progressBar1);
            pg.setVisibility(View.VISIBLE);

            TextView txtMessage = null;
            txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
            txtMessage.setText("Accessing server...");

            LinearLayout linearlayoutLogin = null;
            linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);
            linearlayoutLogin.setVisibility(View.GONE);
        }


        /**
         * Returns five strings: [status, server message or error, caller's append text, close
         * flag, refreshed token]; indexes 2 and 3 are copied from the caller's array.
         */
        @Override
        protected String[] doInBackground(String... sTokenArray) {

            String sToken = sTokenArray[0];
            AuthResponse myToken = null;
            String sError = "";
            // Status stays null when the server is not reached, answers nothing, or answers OK
            // without a valid token.
            String[] myReturnVals = new String[5];

            try {
                if (sToken != null) {
                    if (!sToken.equalsIgnoreCase("")) {

                        Context appContext = getApplicationContext();
                        RemoteStorageManager rsm = new RemoteStorageManager(appContext);
                        myToken = rsm.getLoggedInStatus(sToken);
                        if (myToken != null) {
                            // Only this path can fill index 4; a non-OK response sets the error
                            // status and its description instead.
                            if (myToken.status.equalsIgnoreCase(responseOKStatus)) {
                                sToken = myToken.token;

                                if (!sToken.equalsIgnoreCase("")) {
                                    if (myToken.credentials.tokenValid) {
                                        // Both the status and the token slot need a non-empty
                                        // token and valid credentials; otherwise onPostExecute
                                        // sees no token.
                                        myReturnVals[0] = responseOKStatus;
                                        myReturnVals[4] = sToken;

                                        emailAddress = myToken.credentials.emailAddress;
                                        name = myToken.name;
                                        groupIdent = myToken.group_ident;
                                    }
                                }

                                // A non-empty server message on an OK response becomes the text
                                // shown to the user.
                                if (myToken.message != null) {
                                    if (!myToken.message.equalsIgnoreCase("")) {
                                        sError = myToken.message;
                                    }
                                }

                            } else {
                                sError = myToken.listerror.errorDescription;
                                myReturnVals[0] = responseErrorStatus;
                            }

                            // Appended on both the OK and error paths.
                            if (myToken.changePasswordPrompt) {
                                sError += " Please change your password.";

                            }
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            //error message
            myReturnVals[1] = sError;
            //string to append / parameters for new activity
            myReturnVals[2] = sTokenArray[1];
            //close activity if no token ("yes" / "no")
            myReturnVals[3] = sTokenArray[2];


            // sTokenArray must hold at least three elements, because indexes 1 and 2 are read even
            // when the server was never called.
            return myReturnVals;
        }

        @Override
        protected void onProgressUpdate(String... string) {

        }

        /**
         * Decides the screen from the status, the token, the close flag and any pending
         * sMessageToShow.
         */
        protected void onPostExecute(String[] myStatus) {

            String sOKStatus = "";
            String sError = "";
            String sErrorAppend = "";
            String sMessage = "";
            String sClosePostActivityIfNoToken = "";
            boolean tokenFound = false;
            String sReturnToken = "";

            // A token counts only if the status is OK, so a token sent with any other status is
            // ignored.
            sReturnToken = myStatus[4];

            //status
            sOKStatus = myStatus[0];
            // A null status means no valid token was confirmed, and it is handled as an error.
            if (sOKStatus == null) { sOKStatus = responseErrorStatus; }

            //error message
            sError = myStatus[1];
            if (sError == null) { sError = ""; }

            //string to append / parameters for new activity
            sErrorAppend = myStatus[2];

            //close activity if no token ("yes" / "no")
            sClosePostActivityIfNoToken = myStatus[3];


            // Example: status OK and token "t1" sets tokenFound and stores "t1"; an OK status with
            // a null token clears the append text.
            if (sOKStatus != null) {
                if (sOKStatus.equalsIgnoreCase(responseOKStatus)) {

                    if (sReturnToken != null) {
                        if (!sReturnToken.equalsIgnoreCase("")) {
                            tokenFound = true;
                        }
                    }

                    // Without a token the caller's append text is dropped and never shown.
                    if (tokenFound == false) {
                        sErrorAppend = "";
                    } else {
                        //save token locally
                        saveTokenLocally(sReturnToken);
                    }
                }
            }

            // Example: error "Note" with append "Sync now" gives "Note Sync now"; an empty error
            // gives just "Sync now".
            if (sErrorAppend != null) {
                if (!sErrorAppend.equalsIgnoreCase("")) {
                    if (sError != null) {
                        if (!sError.equalsIgnoreCase("")) {
                            sMessage = sError + " " + sErrorAppend;
                        } else {
                            sMessage = sErrorAppend;
                        }
                    } else {
                        sMessage = sErrorAppend;
                    }
                }
            }

            // A pending logout message replaces the composed text, and it is paired with the error
            // only, e.g. "Logged out." and "" give "Logged out. ".
            if (sMessageToShow != null) {
                if (!sMessageToShow.equalsIgnoreCase("")) {
                    sMessage = sMessageToShow + " " + sError;
                }
            }

            // The close flag must be non-null on this path, since equalsIgnoreCase is called on it
            // directly.
            if (tokenFound == false) {

                // The caller receives INTENT_RETURN_CODE_USER_NOT_LOGGED_IN and the server error
                // in the message extra.
                if (sClosePostActivityIfNoToken.equalsIgnoreCase(closeActivityIfNoToken_YES)) {
                    int result_code = Intent_List.INTENT_RETURN_CODE_USER_NOT_LOGGED_IN;
                    Intent myIntent = new Intent(Intent_List.INTENT_NOT_LOGGED_IN);
                    myIntent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, sError);
                    setResult(result_code, myIntent);
                    finish();
                } else {

                    // showLoginScreen switches to login_prompt and clears sMessageToShow, so the
                    // header message set below appears on the new layout.
                    showLoginScreen();
                }

            } else if (tokenFound == true && sOKStatus.equalsIgnoreCase(responseOKStatus)) {

                //set the email address in the edittext box
                EditText txtEmailAddress = null;
                txtEmailAddress = (EditText) findViewById(R.id.txt_emailAddress);
                txtEmailAddress.setText(emailAddress);

                //set the user's name in the edittext box
                EditText txtName = null;
                txtName = (EditText) findViewById(R.id.txt_name);
                txtName.setText(name);

                try {
                    LinearLayout linearlayoutGroupLists = null;
                    linearlayoutGroupLists = (LinearLayout) findViewById(R.id.grouplistlayout);
                    if (linearlayoutGroupLists != null) {
                        getGroupSettings(Integer.toString(groupIdent), sReturnToken);
                    }
                } catch (Exception exc) {}
            } else {
                finish();
            }
            // This runs on every path, including right after finish(). It needs progressBar1,
            // linearlayoutlogin and txt_logged_in_user in the current layout. An empty message
            // leaves the login prompt that showLoginScreen put there.
            if (tokenFound || !sMessage.equalsIgnoreCase("")) {
                showInitialHeaderMessage(sMessage);
            }
            // Cleared on every path so a logout message appears once.
            sMessageToShow = "";
        }
    }

}
