/*
 * Drives the login screen. It validates typed credentials or, when a user id is already saved in
 * the login preferences, sends the saved username and password again without user input, posting
 * them through the app's Volley request queue. A successful reply fills static profile fields on
 * DortaVioApplication, saves the user's ids and credentials, and opens either the password-change
 * screen or the main screen. When no user id is saved, a background task reads the store listing
 * for the published version name and may show an update dialog. A progress dialog is shown before
 * each network call and cancelled in the success, error and version-check callbacks.
 */
package com.dortavio.construction_AP.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.model.LoginCondition;
import com.dortavio.construction_AP.model.LoginProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.CMSUtils;
import com.dortavio.construction_AP.utils.ConnectivityHelper;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implementing Response.ErrorListener lets the activity itself be passed as the error callback of
 * each login request.
 */
public class LoginActivity extends AppCompatActivity implements Response.ErrorListener {

    /**
     * The credentials of the current attempt live in these fields, and makeLoginHttpRequest reads
     * them, so they must be set before that call.
     */
    EditText etUsername, etPassword;
    String username, password;
    /**
     * Holds the dialog from the latest showProgress call; stopProgress cancels it, so each show
     * needs a matching stop.
     */
    private ProgressDialog mProgress;

    /*JSONparams*/
    public static final String USERNAME = "username";
    /**
     * These keys name both the POST parameters and the SharedPreferences entries.
     */
    public static final String PASSWORD = "password";
    public static final String USER_ID = "userid";
    public static final String GROUP_ID = "group_id";
    /**
     * Only parseLoginData sets latest_version and force_update; until then they stay 0 and false,
     * and VersionChecker.onPostExecute and alert read them.
     */
    int latest_version = 0;
    private boolean force_update = false;
    private String TAG="LoginActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        TextView powered_by_text = (TextView) findViewById(R.id.txt_partner);
        // Fills the current year into the powered-by format string.
        powered_by_text.setText(String.format(getString(R.string.powered_by_all_msg), Utils.getCurrentYear()));

        Typeface title_tf = Typeface.createFromAsset(getAssets(), "font/avenir.ttf");
        final Button btnFirst = (Button) findViewById(R.id.btn_continue);

        TextView txtForgotPassword = (TextView) findViewById(R.id.tv_ForgotPass);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnFirst.setTypeface(title_tf);
        txtForgotPassword.setTypeface(title_tf);
        etUsername.setTypeface(title_tf);
        etPassword.setTypeface(title_tf);

        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFunction();
            }
        });
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login; returning false lets the default handling
                // of the action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginFunction();
                }
                return false;
            }
        });


        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(a);
            }
        });

        // The saved user id picks exactly one startup path: automatic login with the stored
        // credentials, or the version check.
        SharedPreferences preferences = getSharedPreferences(DortaVioApplication.LOGIN_PREFERENCE, MODE_PRIVATE);

        String uId = preferences.getString(USER_ID, null);
        if (uId != null) {
            // A missing entry reads as an empty string rather than null.
            username = preferences.getString(USERNAME, "");
            password = preferences.getString(PASSWORD, "");
            showProgress();
            makeLoginHttpRequest();
        } else {
            new VersionChecker().execute();
        }
    }

    private void LoginFunction() {

        username = etUsername.getText().toString();
        password = etPassword.getText().toString();

        // Emptiness is tested on trimmed text, but the length checks below use the raw text; for
        // example "a" fails the username check while "ab" passes, and "abcd" fails the
        // five-character password check.
        if ((username.trim()).length() == 0 || (password.trim().length() == 0)) {
            Toast.makeText(this, R.string.fields_are_mandatory, Toast.LENGTH_SHORT).show();


        } else if (username.length() < 2) {
            String errorMsg = getString(R.string.valid_username);
            etUsername.requestFocus();
            // Wrapping the message in a font tag makes Html.fromHtml render the error text in
            // black.
            etUsername.setError(Html.fromHtml("<font color='black'>" + errorMsg + "</font>"));
            etUsername.setFocusableInTouchMode(true);

        } else if (password.length() < 5) {
            String errorMsg = getString(R.string.pass_length);
            etPassword.requestFocus();
            etPassword.setError(Html.fromHtml("<font color='black'>" + errorMsg + "</font>"));
            etPassword.setFocusableInTouchMode(true);
        } else {
            //Network Call Method; ie. Login Method
            showProgress();
            makeLoginHttpRequest();
        }

    }


    private void showProgress() {
        mProgress = ProgressDialog.show(this, "", getString(R.string.loading));

    }

    @Override
    public void onBackPressed() {
        // On API 16 and up finishAffinity closes every activity in this task, otherwise only this
        // one; System.exit then ends the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
        System.exit(0);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Any Volley failure, whether network or HTTP status, is reported to the user as an
        // invalid login.
        System.out.println("");
        Toast.makeText(this, getResources().getString(R.string.not_valid_login), Toast.LENGTH_SHORT).show();
        stopProgress();
    }

    private void stopProgress() {
        // Requires showProgress to have run first, since mProgress is only assigned there.
        mProgress.cancel();
    }

    /**
     * Success callback: the reply is parsed, and any screen change it triggers is started, before
     * the dialog is cancelled.
     */
    Response.Listener<LoginProcess> loginProcessListener = new Response.Listener<LoginProcess>() {

        @Override
        public void onResponse(LoginProcess loginProcess) {
            parseLoginData(loginProcess);
            stopProgress();
        }
    };

    private void makeLoginHttpRequest() {
        Map<String, String> params = new HashMap<>();
        params.put(USERNAME, this.username);
        params.put(PASSWORD, this.password);
        // A fixed project type id of "1" goes with every login.
        params.put("master_project_type_id", "1");
        // Posts the parameters to Constants.PROCESS_LOGIN, parses the reply into LoginProcess,
        // sends success to loginProcessListener and errors to this activity.
        DortaVioRequest request = new DortaVioRequest<>(Request.Method.POST, Constants.PROCESS_LOGIN, params, LoginProcess.class, loginProcessListener, this);

        // Volley runs the request off the main thread and delivers both callbacks back on it.
        DortaVioApplication.getInstance().getRequestQueue().add(request);
    }

    private void parseLoginData(LoginProcess loginProcess) {

        LoginCondition userlogin = loginProcess.getUserlogin();
        System.out.println("*************" + userlogin.toString());
        System.out.println("*************" + userlogin.getSuccess_flag());

        // The flag is compared as the string "1"; any other value shows the server's message
        // instead.
        if (userlogin.getSuccess_flag().equals("1")) {
            System.out.println("*************onside");

         /*
         * To Produce In Navigation Drawer
         */

            DortaVioApplication.NAVUSERNAME = userlogin.getUser_info().getUsername();
            DortaVioApplication.POINTS = userlogin.getUser_info().getPoints();
            DortaVioApplication.PHOTOS = userlogin.getUser_info().getPhoto();
            DortaVioApplication.PARTNER_NAME = userlogin.getUser_info().getPartner_name();
            DortaVioApplication.PARTNER_PHOTOS = userlogin.getUser_info().getPartner_image();


            SharedPreferences share = getSharedPreferences(DortaVioApplication.LOGIN_PREFERENCE, MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString(USER_ID, userlogin.getUser_info().getUser_id());


            editor.putString(GROUP_ID, userlogin.getUser_info().getGroup_id());
            editor.putString(USERNAME, userlogin.getUser_info().getUsername());
            // Stores the password from this attempt, not a server value; onCreate reads it back
            // for the next automatic login.
            editor.putString(PASSWORD, password);
            // commit writes synchronously, so the saved id is in place before the next screen
            // starts.
            editor.commit();


         /* To Call Activity After Login when ...
         * NewUserLogin=true >> ChangePwdActivity
         * NewUserLogin=false >> MainActivity
         */
            boolean isNewUserLogin = userlogin.getUser_info().isNewUserLogin();

            // Kept for the update dialog, which reads force_update to decide whether it can be
            // dismissed.
            force_update = userlogin.getUser_info().isForce_update();
            latest_version = userlogin.getUser_info().getLatest_version();


            if (isNewUserLogin) {
                Intent intent = new Intent(LoginActivity.this, ChangePwdActivity.class);
                intent.putExtra("isNewUserLogin", true);
                startActivity(intent);
                // Only the new-user branch finishes this activity; the main-screen branch leaves
                // the login screen on the back stack.
                finish();
            } else {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, userlogin.getMsg(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the update dialog; setCancelable(false) stops the back key and outside taps from
     * closing it.
     */
    public void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("App Update");

        builder.setMessage("This app is outdated, please download the latest version from the Play Store");
        builder.setCancelable(false);
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = getPackageName();
                try {
                    // The market: URI opens the store app; if nothing handles it,
                    // ActivityNotFoundException falls back to the https page in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                }
                dialog.cancel();
            }
        });

        // With force_update true no negative button is added, so Update Now is the only way to
        // leave the dialog.
        if (!force_update) {
            builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }

            });
        }

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * An inner, non-static task keeps a reference to the activity, which is why the lint warning
     * is suppressed; it calls showProgress, stopProgress and alert on it.
     */
    @SuppressLint("StaticFieldLeak")
    public class VersionChecker extends AsyncTask<String, String, String> {

        /**
         * Ends up holding the last sibling text seen, or null when nothing matched or the fetch
         * failed.
         */
        String newVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();

        }

        @Override
        protected String doInBackground(String... params) {
            // Offline, the "no" marker is returned; onPostExecute swaps it for the installed
            // version name, so the names match and no dialog appears.
            if (ConnectivityHelper.isConnectingToInternet()) {

                try {
                    // hl=en requests the English page so the "Current Version" label below can be
                    // found; the timeout is 30 seconds.
                    Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();

                    if (doc != null) {

                        // Matches elements whose own text contains the label; the version text
                        // itself is taken from their siblings.
                        Elements masthead = doc.getElementsContainingOwnText("Current Version");

                        for (Element currentVersionElement : masthead) {

                            if (currentVersionElement.siblingElements() != null) {

                                Elements sibElemets = currentVersionElement.siblingElements();

                                // Each sibling overwrites newVersion, so the last sibling of the
                                // last match wins.
                                for (Element versionElement : sibElemets) {

                                    newVersion = versionElement.text();
                                }
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return newVersion;
            } else {
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);

            stopProgress();

            // Any exception here is only logged, so a failure skips the dialog without crashing.
            try {
                if (v.equals("no")) {
                    v = CMSUtils.getVersionName(getBaseContext());
                }
                Log.d("isAppUpdate", "isAppUpdate: " + " old_version=" + CMSUtils.getVersionCode(getBaseContext()) + "  \nlatest_version=" + latest_version + "  \nforce_update=" + force_update + "  \nplayStoreVersion=" + v);

                // Example: latest_version 12 and installed code 9 give diff 3, which is above 2.
                int diff = latest_version - CMSUtils.getVersionCode(getBaseContext());

                // The alert can only show when the store name differs from the installed name; for
                // example, installed "1.2" with code 9, store "1.3" and latest_version 12 takes
                // the first branch.
                if (!v.equals(CMSUtils.getVersionName(getBaseContext()))) {
                    if (CMSUtils.getVersionCode(getBaseContext()) < latest_version) {
                        alert();
                    } else if (diff > 2)

                    {
                        alert();

                    } else if (force_update) {
                        alert();
                    } else {
                        Log.d("CMS", "onPostExecute: NO UPDATE......");
                    }

                }
            } catch (Exception e) {
                Log.d(TAG, "onPostExecute: " + e.toString());
            }

        }
    }
}
