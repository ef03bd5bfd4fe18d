/*
 * Drives the email login screen against the test server and checks both what the app keeps and
 * what it shows. openEmailLogin reaches the screen the way a user does, through the email button
 * on the first login screen. Each test then submits credentials and waits on the activity or its
 * dialogs. Success is checked through the in-memory flag App.userIsLoggedIn and the token kept on
 * the device. A refusal must leave the flag false.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.LoginEmailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging in with username or email and password, and its refusals.
 */
public class LoginTest extends AppTestBase {

    private LoginEmailActivity openEmailLogin() {
        LoginActivity login = start(LoginActivity.class, LoginActivity.newIntent(app));
        login.findViewById(R.id.login_email_button).performClick();
        // The tested screen is started from the very intent the click produced, so whatever the
        // first screen put on it reaches LoginEmailActivity.
        Intent next = assertStarted(LoginEmailActivity.class);
        return start(LoginEmailActivity.class, next);
    }

    @Test
    public void emailAndPasswordLogInAndKeepTheToken() throws Exception {
        final LoginEmailActivity activity = openEmailLogin();
        submitLogin(activity, "demo@example.com", "password123");
        // Finishing marks the login reply as handled; without this wait the assertions below would
        // race the network call.
        waitUntil(() -> activity.isFinishing());

        assertTrue(App.userIsLoggedIn);
        // The kept token must resolve to user demo on the server, so it is the token the server
        // issued.
        assertEquals("demo", server.getStore().userForToken(storedToken()).get("username").getAsString());
        // a later start reads it back
        App.userIsLoggedIn = false;
        // The flag was cleared just above, so this assertion proves that reading the stored token
        // alone sets it again.
        App.getAuthToken(app);
        assertTrue(App.userIsLoggedIn);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefusedWithAMessage() throws Exception {
        final LoginEmailActivity activity = openEmailLogin();
        submitLogin(activity, "demo", "wrong");
        // The dialog appears only once the server's reply is in, so the test waits for one to
        // exist before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login error", dialogTitle(dialog));
        // the server's own message, read from the failed reply
        assertTrue(dialogMessage(dialog).contains("password"));
        assertFalse(activity.isFinishing());
        assertFalse(App.userIsLoggedIn);

        dialog.dismiss();
        // Empty username and password must end in the same error title, still without a login.
        submitLogin(activity, "", "");
        // Compares by identity with the dismissed dialog, so the earlier error cannot satisfy the
        // wait.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("Login error", dialogTitle(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(App.userIsLoggedIn);
    }
}
