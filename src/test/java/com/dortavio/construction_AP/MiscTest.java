/*
 * Exercises four separate behaviours under Robolectric: the help desk web page and its back
 * navigation, a push message going from broadcast to a wake-locked service to a notification, the
 * mapping from Volley errors and HTTP statuses to user messages, and a server answer that cannot
 * be parsed as JSON. Each test either signs in through the harness to reach the main screen or
 * uses the application context directly. The tests then check the result through Robolectric
 * shadows.
 */
package com.dortavio.construction_AP;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.webkit.WebView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.activity.HelpDeskActivity;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.error.VolleyErrorHelper;
import com.dortavio.construction_AP.gcm.Config;
import com.dortavio.construction_AP.gcm.GCMNotificationIntentService;
import com.dortavio.construction_AP.model.LoginProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help desk, push messages, error messages; and unreadable answers. */
public class MiscTest extends AppHarness {

    @Test
    public void helpDeskLoadsThePageAndBackWalksItsHistory() {
        MainActivity main = signInToMain();
        // Entry 4 after the project rows starts a separate activity instead of swapping a
        // fragment, so the started intent is taken from the shadow and built by hand.
        TaskTest.openDrawerEntry(main, 4);
        Intent next = shadowOf(main).getNextStartedActivity();
        HelpDeskActivity help = Robolectric.buildActivity(HelpDeskActivity.class, next).setup().get();
        WebView web = help.findViewById(R.id.webView);
        assertEquals(Constants.HELP_DESK, shadowOf(web).getLastLoadedUrl());

        // A link followed inside the page: the stand-in device only records it.
        shadowOf(web).pushEntryToHistory(Constants.HELP_DESK);
        // With two history entries the web view can go back once, so the first press stays on the
        // screen; after it one entry remains and the second press falls through to finishing the
        // activity.
        shadowOf(web).pushEntryToHistory(Constants.HELP_DESK + "&page=2");
        help.onBackPressed();
        assertFalse(help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void pushMessageIsShownAndTheWakeLockReleased() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits the broadcast to this app's receiver, which is expected to
        // start the notification service while holding a wake lock.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra(Config.MESSAGE_KEY, "Site closed tomorrow"));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        // Between the broadcast and the service running, the wake lock must still be held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Robolectric does not run started services itself, so the captured intent is handed to a
        // service built here, and handleIntent runs its work at once.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Site closed tomorrow", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Handling the intent is also what releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Builds an error carrying a response with the given status and an empty body; for example
     * answered(true, 401) gives an AuthFailureError with status 401, and answered(false, 404)
     * gives a ServerError with status 404.
     */
    private static VolleyError answered(boolean auth, int status) {
        NetworkResponse response = new NetworkResponse(status, new byte[0], false, 0, null);
        return auth ? new AuthFailureError(response) : new ServerError(response);
    }

    @Test
    public void errorMessagesFollowTheErrorAndStatus() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row is {1 for an auth failure, status, expected message}; 418 has no message of its
        // own and so falls back to the generic one.
        int[][] cases = {
                {0, 400, R.string.error_message_400}, {1, 401, R.string.error_message_401},
                {1, 403, R.string.error_message_403}, {0, 404, R.string.error_message_404},
                {0, 409, R.string.error_message_409}, {0, 500, R.string.error_message_500},
                {0, 418, R.string.error_message_generic}};
        for (int[] c : cases) {
            assertEquals(context.getString(c[2]), VolleyErrorHelper.getMessage(answered(c[0] == 1, c[1]), context));
        }
        // Errors without a response are told apart by type: timeout and lost connection have their
        // own texts, while a bare ServerError and a ParseError get the generic text.
        assertEquals(context.getString(R.string.error_message_timeout), VolleyErrorHelper.getMessage(new TimeoutError(), context));
        assertEquals(context.getString(R.string.error_message_connection), VolleyErrorHelper.getMessage(new NoConnectionError(), context));
        assertEquals(context.getString(R.string.error_message_generic), VolleyErrorHelper.getMessage(new ServerError(), context));
        assertEquals(context.getString(R.string.error_message_generic), VolleyErrorHelper.getMessage(new ParseError(), context));
    }

    @Test
    public void answerThatIsNotJsonReachesTheErrorListener() {
        // A one-element array lets the listener lambda store the error it receives.
        final VolleyError[] error = new VolleyError[1];
        // A POST to an image file returns a body that is not JSON, so turning it into a
        // LoginProcess fails and only the error listener is expected to fire.
        DortaVioApplication.getInstance().getRequestQueue().add(new DortaVioRequest<>(Request.Method.POST,
                backend.url() + "files/worker.png", new HashMap<String, String>(), LoginProcess.class,
                response -> { }, e -> error[0] = e));
        waitFor(() -> error[0] != null);
        assertTrue(error[0] instanceof ParseError);
    }
}
