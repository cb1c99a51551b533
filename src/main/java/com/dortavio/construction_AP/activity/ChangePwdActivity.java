/*
 * Lets a signed-in user replace their password. The submit button stays disabled until the new and
 * confirm fields are both non-empty after trimming and equal as typed. Submitting posts the stored
 * username, the old password and the new password to the login endpoint with a new_pwd parameter.
 * A progress dialog covers the request. Success flag "1" in the response's userlogin section shows
 * a toast and opens MainActivity, and a network error shows an error toast. When the screen is
 * started with isNewUserLogin true, the up arrow is hidden and Back goes to the home screen
 * instead of the previous screen.
 */
package com.dortavio.construction_AP.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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
import com.dortavio.construction_AP.model.LoginProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends AppCompatActivity implements Response.ErrorListener {
    /**
     * Keys used both for the request parameters and for reading the username from the login
     * preferences.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    private EditText txtChangePwdOld, txtChangePwdNew, txtChangePwdConfirm;
    private Button btnChangePwdSubmit;
    private ProgressDialog mProgress;
    /**
     * Read once from the launching intent; it decides whether up navigation is shown and how Back
     * behaves.
     */
    private boolean isNewUserLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        TextView txtPartnerName = (TextView) findViewById(R.id.txt_partner);
        txtPartnerName.setText(String.format(getString(R.string.powered_by_all_msg), Utils.getCurrentYear()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (getIntent() != null) {
                // Defaults to false when the extra is absent, which gives the normal
                // back-navigable screen.
                isNewUserLogin = getIntent().getBooleanExtra("isNewUserLogin", false);

                if (!isNewUserLogin) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                }
            }
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.change_password);
        }

        txtChangePwdOld = (EditText) findViewById(R.id.txtChangePwdOld);
        txtChangePwdNew = (EditText) findViewById(R.id.txtChangePwdNew);
        txtChangePwdConfirm = (EditText) findViewById(R.id.txtChangePwdConfirm);
        btnChangePwdSubmit = (Button) findViewById(R.id.btnChangePwdSubmit);

        btnChangePwdSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks unless the watchers have marked the two fields as matching.
                if (btnChangePwdSubmit.isEnabled()) {
                    submitFunction();
                }
            }
        });
        // Starts disabled, because both fields are empty and nothing can match yet.
        submitDisable(0);

        txtChangePwdNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                // Both watchers apply the same rule, each reading the other field's current text,
                // so editing either field re-checks the pair. For example, "abc" and "abc" enable
                // the button, while "abc" and "abc " or "abd" disable it and mark this field.
                if (!TextUtils.isEmpty(txtChangePwdConfirm.getText().toString().trim()) && !TextUtils.isEmpty(txtChangePwdNew.getText().toString().trim())) {
                    if (!txtChangePwdConfirm.getText().toString().equals(txtChangePwdNew.getText().toString())) {
                        txtChangePwdNew.setError(getResources().getString(R.string.not_match_password));
                        submitDisable(0);
                    } else
                        submitDisable(1);
                } else {
                    submitDisable(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtChangePwdConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                // Mirror of the new-password watcher, except that the error is attached to the
                // confirm field.
                if (!TextUtils.isEmpty(txtChangePwdNew.getText().toString().trim()) && !TextUtils.isEmpty(txtChangePwdConfirm.getText().toString().trim())) {
                    if (!txtChangePwdNew.getText().toString().equals(txtChangePwdConfirm.getText().toString())) {
                        txtChangePwdConfirm.setError(getResources().getString(R.string.not_match_password));
                        submitDisable(0);
                    } else
                        submitDisable(1);
                } else {
                    submitDisable(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtChangePwdConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {

                // Done on the keyboard submits as the button does, only while the fields match.
                if (actionId == EditorInfo.IME_ACTION_DONE && btnChangePwdSubmit.isEnabled()) {
                    submitFunction();
                }
                return false;
            }
        });

    }

    /**
     * A value of 0 disables the button and swaps in the disabled background; any other value
     * enables it with the normal background.
     */
    private void submitDisable(int enable) {

        int sdk = android.os.Build.VERSION.SDK_INT;

        if (enable == 0) {
            btnChangePwdSubmit.setEnabled(false);
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable.
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnChangePwdSubmit.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(),
                        R.drawable.note_button_background_disable));
            } else {
                btnChangePwdSubmit.setBackground(ContextCompat.getDrawable(getBaseContext(),
                        R.drawable.note_button_background_disable));
            }
        } else {
            btnChangePwdSubmit.setEnabled(true);
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnChangePwdSubmit.setBackgroundDrawable(
                        ContextCompat.getDrawable(getBaseContext(),
                                R.drawable.note_button_background));
            } else {
                btnChangePwdSubmit.setBackground(ContextCompat.getDrawable(getBaseContext(),
                        R.drawable.note_button_background));
            }
        }
    }

    /**
     * Shows a toast and stops when any trimmed field is empty; otherwise it sends the request and
     * returns true.
     */
    private boolean submitFunction() {
        String mOldPassword = txtChangePwdOld.getText().toString().trim();
        String mNewPassword = txtChangePwdNew.getText().toString().trim();
        String mConfPassword = txtChangePwdConfirm.getText().toString().trim();
        if (TextUtils.isEmpty(mOldPassword) || TextUtils.isEmpty(mNewPassword) || TextUtils.isEmpty(mConfPassword)) {
            Toast.makeText(ChangePwdActivity.this, getBaseContext().getString(R.string.fields_are_mandatory), Toast.LENGTH_SHORT).show();
            return false;
        }
        makeChangePwdHttpRequest();
        return true;
    }

    /**
     * Shows the progress dialog first, then builds the request only if the login preferences hold
     * a userid. The username comes from the same preferences and defaults to an empty string.
     */
    private void makeChangePwdHttpRequest() {
        showProgress();
        SharedPreferences preferences = getSharedPreferences(DortaVioApplication.LOGIN_PREFERENCE, MODE_PRIVATE);
        String userid = preferences.getString("userid", null);
        if (userid != null) {
            String mUsername = preferences.getString(USERNAME, "");
            // These values are read untrimmed: the new password is sent as it was typed and
            // confirmed.
            String mOldPassword = txtChangePwdOld.getText().toString();
            String mNewPassword = txtChangePwdNew.getText().toString();
            Log.d("changePwd", "makeChangePwdHttpRequest: " + mUsername);

            Map<String, String> params = new HashMap<>();
            params.put(USERNAME, mUsername);
            params.put(PASSWORD, mOldPassword);
            params.put("master_project_type_id", "1");
            params.put("new_pwd", mNewPassword);

            // Responses are parsed into LoginProcess and passed to changePwdProcessListener;
            // errors go to this activity's onErrorResponse.
            DortaVioRequest<LoginProcess> jsonObjRequest = new DortaVioRequest<>(Request.Method.POST, Constants.PROCESS_LOGIN, params,
                    LoginProcess.class, changePwdProcessListener, this);
            // Queued on the application-wide Volley queue; the callbacks arrive later on the main
            // thread.
            DortaVioApplication.getInstance().getRequestQueue().add(jsonObjRequest);
        }
    }

    Response.Listener<LoginProcess> changePwdProcessListener = new Response.Listener<LoginProcess>() {
        @Override
        public void onResponse(LoginProcess changePwdResponse) {
            // Dismisses the dialog before parsing, so it closes whatever the response says.
            stopProgress();
            parseChangePwdData(changePwdResponse);
        }
    };

    private void parseChangePwdData(LoginProcess changePwdResponse) {
        // Only flag "1" counts as success. Any other flag leaves the user on this screen with the
        // dialog closed and no message.
        if (changePwdResponse.getUserlogin().getSuccess_flag().equals("1")) {
            // The saved sign-in goes on with the new password, as it was sent.
            getSharedPreferences(DortaVioApplication.LOGIN_PREFERENCE, MODE_PRIVATE).edit()
                    .putString(LoginActivity.PASSWORD, txtChangePwdNew.getText().toString()).commit();
            Toast.makeText(ChangePwdActivity.this, getBaseContext().getString(R.string.password_change), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ChangePwdActivity.this, MainActivity.class);
            startActivity(intent);
            // finish removes this screen, so Back from MainActivity does not return to it.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("userLogNew", "onBackPressed: " + isNewUserLogin);
        // A new user is sent to the launcher home screen rather than back, and this activity stays
        // in the task underneath.
        if (!isNewUserLogin) {
            super.onBackPressed();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routed through onBackPressed so the up arrow follows the same new-user rule.
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    private void showProgress() {
        // Replaces mProgress on each call; stopProgress cancels only the most recent dialog.
        mProgress = ProgressDialog.show(this, "", getString(R.string.loading));
    }

    private void stopProgress() {
        mProgress.cancel();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        stopProgress();
        Toast.makeText(ChangePwdActivity.this, getBaseContext().getString(R.string.error_password_change), Toast.LENGTH_SHORT).show();
    }
}
