/*
 * Collects a username and posts it to the forgot-password endpoint, triggered by the Continue
 * button or the keyboard Done action. ForgotFunction validates the input, shows a progress dialog
 * and sends the request. The response listener shows the server's message and closes the screen
 * when the success flag is "1". A network error only dismisses the dialog.
 */
package com.dortavio.construction_AP.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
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
import com.dortavio.construction_AP.model.ForgotPasswordCondition;
import com.dortavio.construction_AP.model.ForgotPasswordProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends AppCompatActivity implements Response.ErrorListener {
    EditText etEmail;
    /**
     * Holds the raw text from the last submit attempt; makeForgotHttpRequest reads it, so
     * ForgotFunction must set it first.
     */
    String username;

    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        TextView txtPartnerName = (TextView) findViewById(R.id.txt_partner);
        txtPartnerName.setText(String.format(getString(R.string.powered_by_all_msg), Utils.getCurrentYear()));

        // Loaded from assets on every creation and applied to both the button and the field.
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "font/avenir.ttf");
        Button btn_continue = (Button) findViewById(R.id.btn_continue);
        etEmail = (EditText) findViewById(R.id.et_username);
        btn_continue.setTypeface(typeface);
        etEmail.setTypeface(typeface);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotFunction();

            }
        });
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ForgotFunction();
                }
                // Returning false lets the keyboard also perform its default handling of the
                // action.
                return false;
            }
        });
    }

    private void ForgotFunction() {
        username = etEmail.getText().toString();
        // The empty check uses the trimmed text, but the length check below uses the raw text. So
        // "a" is rejected as too short, while " a" has length 2 and is sent as it stands.
        if (username.trim().length() == 0) {
            Toast.makeText(this, R.string.fields_are_mandatory,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (username.length() < 2) {
                String errorText = getString(R.string.valid_username);
                etEmail.requestFocus();
                // The message is wrapped in a black font tag so the text in the error popup is
                // drawn in black.
                etEmail.setError(Html.fromHtml("<font color='black'>" + errorText
                        + "</font>"));
                etEmail.setFocusableInTouchMode(true);
            } else {
                // The dialog is shown before the request is queued, and whichever callback arrives
                // cancels it.
                showProgress();
                makeForgotHttpRequest();
            }
        }
    }

    private void showProgress() {
        mProgress = ProgressDialog.show(this, "", getString(R.string.loading));
    }

    private void stopProgress() {
        mProgress.cancel();
    }

    private void makeForgotHttpRequest() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);

        DortaVioRequest<ForgotPasswordProcess> jsonObjRequest = new DortaVioRequest<ForgotPasswordProcess>(Request.Method.POST, Constants.FORGOT_PASSWORD, params,
                ForgotPasswordProcess.class, forgotProcessListener, this);
        DortaVioApplication.getInstance().getRequestQueue().add(jsonObjRequest);
    }

    Response.Listener<ForgotPasswordProcess> forgotProcessListener = new Response.Listener<ForgotPasswordProcess>() {
        @Override
        public void onResponse(ForgotPasswordProcess forgotResponse) {
            parseForgotData(forgotResponse);
            stopProgress();
        }
    };

    private void parseForgotData(ForgotPasswordProcess forgotResponse) {
        ForgotPasswordCondition mForgotCondition = forgotResponse.getForgotpassword();
        // The server's message is shown whether or not the request succeeded.
        Toast.makeText(ForgotPasswordActivity.this, mForgotCondition.getMsg(), Toast.LENGTH_SHORT).show();
        if (mForgotCondition.getSuccess_flag().equals("1")) {
            // On success the screen closes through the back path, returning to whatever launched
            // it.
            onBackPressed();
            finish();
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // No message is shown on a network error; the user can simply submit again.
        stopProgress();
    }
}
