package com.dortavio.construction_AP;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.dortavio.construction_AP.activity.LoginActivity;
import com.dortavio.construction_AP.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once per sandbox and points the app at it before Constants loads;
 * each test starts from the seed data. Helpers drive the app as a user does and wait for the
 * stand-in's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("server.url", backend.url());
        }
    }

    /** The app's requests not answered yet, as its queue reports them. */
    protected static final AtomicInteger inFlight = new AtomicInteger();

    @Before
    public void resetBackend() {
        backend.reset();
        DortaVioApplication.GlobalData.clear();
        inFlight.set(0);
        DortaVioApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    /** Lets the answers still on their way arrive in this test rather than in the next one. */
    @After
    public void settle() {
        waitFor(() -> inFlight.get() == 0);
        for (int i = 0; i < 300; i++) {
            Dialog progress = ShadowDialog.getLatestDialog();
            if (progress == null || !progress.isShowing()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the user's name and password on a fresh login screen and taps Continue. */
    protected static LoginActivity tapSignIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_continue).performClick();
        return login;
    }

    /** Signs in as the seed worker and opens MainActivity as the login does, with its task list. */
    protected static MainActivity signInToMain() {
        return signInToMainController().get();
    }

    protected static ActivityController<MainActivity> signInToMainController() {
        Intent intent = nextStarted(tapSignIn("worker", "secret123"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> !DortaVioApplication.GlobalData.isEmpty());
        return main;
    }

    protected static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment);
        return fragment;
    }
}
