/*
 * Process-wide state holder. On creation it publishes itself and its application context through
 * static fields, installs a JVM-wide cookie manager so java.net HTTP connections keep and resend
 * cookies across requests, and logs signing-key hashes. Activities reach the single Volley queue
 * through getInstance().getRequestQueue(), which is created lazily on first use. The static
 * strings and list act as shared globals that any screen can read or overwrite.
 */
package com.dortavio.construction_AP;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dortavio.construction_AP.model.AllProjects;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DortaVioApplication extends Application {

    private RequestQueue mRequestQueue;
    /**
     * Set in onCreate and null until the framework creates the application, so getInstance must
     * not be called earlier.
     */
    public static DortaVioApplication mApplication;
    public static Context context;
    public static String USERID_PREFERENCE = "User_id";
    public static String LOGIN_PREFERENCE = "Login_Pref_E";
    public static String PRE_PREFERENCE = "Pre_Pref";
    public static ArrayList<AllProjects> GlobalData = new ArrayList<AllProjects>();
    public static String SELECT_PROJECT_NAME = "";
    public static String PARTNER_NAME = "";
    public static String PARTNER_PHOTOS = "";
    public static String PHOTOS = "";
    public static String POINTS = "1000pts";
    public static String NAVUSERNAME = "Admin";
    public static Fragment fragment;

    public static Fragment getFragment() {
        return fragment;
    }

    public static void setFragment(Fragment fragment) {
        DortaVioApplication.fragment = fragment;
    }


    public static synchronized DortaVioApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        context = getApplicationContext();

        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        printHashKey();
    }

    /**
     * Looks up the signatures of the named package, digests each one with SHA and logs the Base64
     * result under the KeyHash tag. A missing package or algorithm is silently ignored.
     */
    public void printHashKey() {
        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo("com.dortavio.csl",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the logged string with a newline.
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Creates the queue on the first call with the application context, so it outlives any
     * activity, and returns the same instance afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed at attach time, before onCreate, so classes in secondary dex files can be
        // loaded on older platforms.
        MultiDex.install(this);
    }
}
