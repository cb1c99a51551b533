/*
 * Covers signing in and its surroundings: the login form's checks, refusals from the server and
 * network failures, automatic sign-in from saved preferences, the forgotten and changed password
 * screens, and signing out. The login preference file is the shared state: a successful sign-in
 * writes the user id, group id and password, a saved entry makes the next LoginActivity go
 * straight to MainActivity, and signing out removes the user id. Tests that point a Constants URL
 * at a closed local port restore it in a finally block, so later tests reach the real backend
 * again.
 */
package com.dortavio.construction_AP;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dortavio.construction_AP.activity.ChangePwdActivity;
import com.dortavio.construction_AP.activity.ForgotPasswordActivity;
import com.dortavio.construction_AP.activity.LoginActivity;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, by hand and by itself, the passwords, signing out. */
public class SignInTest extends AppHarness {

    /**
     * Opens the same preference file, in the same mode, that the app writes its login to.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(DortaVioApplication.LOGIN_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * The toast may come only after an asynchronous answer, so this waits for any toast; a test
     * that already showed one resets ShadowToast first so an old toast is not read.
     */
    private static String toastAfter(Activity activity) {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInSavesTheUserAndOpensMain() {
        // The saved ids, the points text and the partner name are the values the backend returns
        // for this user.
        Intent next = nextStarted(tapSignIn("worker", "secret123"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs().getString(LoginActivity.USER_ID, null));
        assertEquals("2", prefs().getString(LoginActivity.GROUP_ID, null));
        assertEquals("secret123", prefs().getString(LoginActivity.PASSWORD, null));
        assertEquals("worker", DortaVioApplication.NAVUSERNAME);
        assertEquals("1000pts", DortaVioApplication.POINTS);
        assertEquals("Acme Partners", DortaVioApplication.PARTNER_NAME);
        assertTrue(DortaVioApplication.PHOTOS.startsWith(backend.url()));
    }

    @Test
    public void newUserIsSentToChangeThePassword() {
        // The newbie account must change its password first: the login screen starts
        // ChangePwdActivity with the new-user flag and finishes, so back cannot return to it.
        LoginActivity login = tapSignIn("newbie", "welcome1");
        Intent next = nextStarted(login);
        assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNewUserLogin", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFieldRulesStopTheRequest() {
        // An empty username gives the mandatory-fields toast before any length rule is checked.
        LoginActivity login = tapSignIn("", "secret123");
        assertEquals(login.getString(R.string.fields_are_mandatory), ShadowToast.getTextOfLatestToast());

        // A one-letter username fails the username rule, which shows as an error on the field, not
        // as a toast.
        type(login, R.id.et_username, "w");
        login.findViewById(R.id.btn_continue).performClick();
        assertEquals(login.getString(R.string.valid_username),
                ((EditText) login.findViewById(R.id.et_username)).getError().toString());

        type(login, R.id.et_username, "worker");
        // A four-character password is rejected by the length rule.
        type(login, R.id.et_password, "abcd");
        login.findViewById(R.id.btn_continue).performClick();
        assertEquals(login.getString(R.string.pass_length),
                ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        // No activity was started, so none of the three attempts got through.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = tapSignIn("worker", "wrong-password");
        assertEquals("Invalid username or password", toastAfter(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refusal leaves no user id saved.
        assertNull(prefs().getString(LoginActivity.USER_ID, null));
    }

    @Test
    public void unreachableServerShowsTheNetworkError() {
        String url = Constants.PROCESS_LOGIN;
        // Nothing listens on port 1 of the loopback address, so the connection fails; the login
        // screen shows its own not_valid_login text for this, not the generic connection message.
        Constants.PROCESS_LOGIN = "http://127.0.0.1:1/userlogin";
        try {
            LoginActivity login = tapSignIn("worker", "secret123");
            assertEquals(login.getString(R.string.not_valid_login), toastAfter(login));
        } finally {
            Constants.PROCESS_LOGIN = url;
        }
    }

    @Test
    public void savedUserSignsInWithoutTyping() {
        // commit writes at once, so the LoginActivity built next already sees the saved user.
        prefs().edit().putString(LoginActivity.USER_ID, "1").putString(LoginActivity.USERNAME, "worker")
                .putString(LoginActivity.PASSWORD, "secret123").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("worker", DortaVioApplication.NAVUSERNAME);
    }

    @Test
    public void forgottenPasswordAnswersAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_ForgotPass).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();

        // The forgot screen uses the same checks as login: empty input gives a toast, a one-letter
        // name gives a field error.
        forgot.findViewById(R.id.btn_continue).performClick();
        assertEquals(forgot.getString(R.string.fields_are_mandatory), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_username, "x");
        forgot.findViewById(R.id.btn_continue).performClick();
        assertEquals(forgot.getString(R.string.valid_username),
                ((EditText) forgot.findViewById(R.id.et_username)).getError().toString());

        // Reset so toastAfter waits for this request's toast and not the earlier one.
        ShadowToast.reset();
        type(forgot, R.id.et_username, "nobody");
        forgot.findViewById(R.id.btn_continue).performClick();
        // An unknown user gets the server's message and the screen stays open for another try.
        assertEquals("No such user", toastAfter(forgot));
        assertFalse(forgot.isFinishing());

        ShadowToast.reset();
        type(forgot, R.id.et_username, "worker");
        forgot.findViewById(R.id.btn_continue).performClick();
        // Only the finishing is checked here; the success toast's text is not.
        toastAfter(forgot);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void newUserChangesThePasswordAndSignsInWithIt() {
        Intent next = nextStarted(tapSignIn("newbie", "welcome1"));
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
        Button submit = change.findViewById(R.id.btnChangePwdSubmit);
        // Submit starts disabled and stays so while the new and confirm fields differ.
        assertFalse(submit.isEnabled());
        type(change, R.id.txtChangePwdOld, "welcome1");
        type(change, R.id.txtChangePwdNew, "brandnew1");
        type(change, R.id.txtChangePwdConfirm, "brandnew2");
        assertFalse(submit.isEnabled());
        ((EditText) change.findViewById(R.id.txtChangePwdConfirm)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0, inFlight.get());
        type(change, R.id.txtChangePwdConfirm, "brandnew1");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertEquals(change.getString(R.string.password_change), ShadowToast.getTextOfLatestToast());

        // The next launch signs in by itself with the saved password, now the new one.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("brandnew1", prefs().getString(LoginActivity.PASSWORD, null));
    }

    @Test
    public void backLeavesChangePasswordOnlyForAKnownUser() {
        ChangePwdActivity newUser = Robolectric.buildActivity(ChangePwdActivity.class,
                new Intent().putExtra("isNewUserLogin", true)).setup().get();
        // A new user cannot skip the change: back sends them to the home screen and the activity
        // does not finish.
        newUser.onBackPressed();
        assertFalse(newUser.isFinishing());
        assertTrue(shadowOf(newUser).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        MainActivity main = signInToMain();
        // Drawer entry 3 opens the change password screen for a signed-in user, for whom back
        // simply closes it.
        TaskTest.openDrawerEntry(main, 3);
        Intent fromMain = shadowOf(main).getNextStartedActivity();
        ChangePwdActivity known = Robolectric.buildActivity(ChangePwdActivity.class, fromMain).setup().get();
        known.onBackPressed();
        assertTrue(known.isFinishing());
    }

    @Test
    public void signOutClearsTheSavedUser() {
        MainActivity main = signInToMain();
        android.widget.ListView drawer = main.findViewById(R.id.drawer_list);
        // The last drawer row is sign out; it clears the saved user, opens login and finishes the
        // main screen.
        int signOut = drawer.getCount() - 1;
        drawer.performItemClick(drawer.getChildAt(signOut), signOut, signOut);
        assertNull(prefs().getString(LoginActivity.USER_ID, null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineVersionCheckEndsQuietly() {
        // Opening the login screen starts a version check behind a progress dialog; offline it is
        // only dismissed.
        Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The latest dialog is still the progress one, so no error dialog followed.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }
}
