/*
 * Shows the help-desk page in an embedded WebView with JavaScript and DOM storage enabled, and
 * keeps links inside that view. The page is loaded only on a fresh start with a connection; after
 * recreation the WebView's history is restored from the saved bundle instead. Back steps through
 * the WebView history first, while the toolbar up arrow leaves the screen directly.
 */
package com.dortavio.construction_AP.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.utils.ConnectivityHelper;
import com.dortavio.construction_AP.utils.Constants;

public class HelpDeskActivity extends AppCompatActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_desk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.help_desk);
        }
        webView = (WebView) findViewById(R.id.webView);
        // A non-null bundle means the activity is being recreated, and onRestoreInstanceState
        // restores the page, so it is not loaded again here.
        if (savedInstanceState == null) {
            // Without a connection only a toast is shown and the WebView stays blank; the page is
            // not retried later.
            if (!ConnectivityHelper.isConnectingToInternet()) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            } else {
                startWebView(Constants.HELP_DESK);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // Loading every link in the same view keeps navigation inside the app and builds the
            // history that onBackPressed uses.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loading, so links on the first page are already intercepted.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the superclass directly, so the up arrow closes the screen even when the
                // WebView could go back.
                super.onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward list into the activity state so the recreated view can
        // restore it.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
