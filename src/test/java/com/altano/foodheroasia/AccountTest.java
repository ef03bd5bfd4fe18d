/*
 * Drives the account screens end to end in Robolectric against the test server, using the app,
 * server and the start, type, wait and assertion helpers from the base class. Each test opens a
 * screen the way the app does, clicks its buttons, and then checks what opens next, which dialog
 * or toast shows, and what the server's store holds. Private helpers walk the path to the
 * forgot-password and reset-code screens. They also call the API directly to create accounts,
 * request and spend codes, and try logins.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.altano.foodheroasia.activities.EnterPasswordResetCodeActivity;
import com.altano.foodheroasia.activities.ForgotPasswordActivity;
import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.LoginEmailActivity;
import com.altano.foodheroasia.activities.RequestPasswordResetCodeCompleteActivity;
import com.altano.foodheroasia.activities.SignupActivity;
import com.altano.foodheroasia.models.User;
import com.facebook.FacebookActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The login dialog's Facebook, Twitter and skip buttons, forgot password, the reset with the code,
 * and their refusals.
 */
public class AccountTest extends AppTestBase {

    /** The login dialog as App.displayLoginDialog opens it. */
    private LoginActivity openLogin() {
        return start(LoginActivity.class, LoginActivity.newIntent(app));
    }

    /**
     * The real SDK takes the sign-in as far as this host allows: it opens its FacebookActivity for the
     * read permissions; what follows needs Facebook's servers (the Graph "me" request), so a cancelled
     * sign-in is what comes back here, and the dialog stays open.
     */
    @Test
    public void facebookButtonStartsTheSdkSignInWithTheReadPermissions() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_facebook_button).performClick();
        // Robolectric records the intent started for result instead of running FacebookActivity,
        // so the test reads its extras directly.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // The SDK's login request travels as a parcelable inside a bundle extra, and its getters
        // are read by reflection; setAccessible lets the test call them whatever their access.
        Object loginRequest = request.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = loginRequest.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // Comparing as a HashSet makes the order of the permissions irrelevant.
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "user_friends", "email")), permissions.invoke(loginRequest));
        Method appId = loginRequest.getClass().getDeclaredMethod("getApplicationId");
        appId.setAccessible(true);
        assertEquals(app.getString(R.string.facebook_app_id), appId.invoke(loginRequest));

        // Returning RESULT_CANCELED with no data gives the activity the result of a sign-in that
        // did not complete.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        assertFalse(App.userIsLoggedIn);
    }

    @Test
    public void twitterWithoutAnAccountGoesToAPrefilledSignUpAndWithOneLogsIn() throws Exception {
        final LoginActivity login = openLogin();
        login.findViewById(R.id.login_twitter_button).performClick();
        // The first click finds no account for the Twitter id, so sign-up opens with the user
        // serialized as JSON in an extra; the test parses it back with Gson to check each
        // prefilled field.
        Intent signup = waitForStarted(SignupActivity.class);
        User prefilled = new Gson().fromJson(signup.getStringExtra("com.altano.foodheroasia.user_json"), User.class);
        assertEquals("Tess", prefilled.getFirstName());
        assertEquals("Twitter", prefilled.getLastName());
        assertEquals("tess@example.com", prefilled.getEmail());
        assertEquals("4242", prefilled.getTwitterId());
        assertEquals("http://localhost:8080/uploads/seed-tess.png", prefilled.getProfileImageUrl());
        assertFalse(login.isFinishing());
        assertFalse(App.userIsLoggedIn);

        // the account that sign-up makes from this user (as SignupActivity sends it)
        prefilled.setUsername("tess");
        prefilled.setPassword("secret99");
        prefilled.setAgreeTnc(true);
        // The account is created directly through the API, so the second click finds a user with
        // this Twitter id and logs in.
        assertTrue(App.getApiService(app).createUser(prefilled).execute().isSuccessful());

        login.findViewById(R.id.login_twitter_button).performClick();
        waitUntil(() -> login.isFinishing());
        assertTrue(App.userIsLoggedIn);
        // The stored token must map back to the new account in the server's store.
        assertEquals("tess", server.getStore().userForToken(storedToken()).get("username").getAsString());
        // Unlike the first click, a successful login starts no further activity.
        assertNull(nextStartedActivity());
    }

    @Test
    public void proceedSkipsTheLogin() {
        LoginActivity login = openLogin();
        // Proceed finishes the dialog without logging in or storing a token.
        login.findViewById(R.id.proceed_button).performClick();
        assertTrue(login.isFinishing());
        assertFalse(App.userIsLoggedIn);
        assertNull(storedToken());
    }

    /**
     * Follows the app's own path: login dialog, then email login, then the password-reset button,
     * with each activity started from the intent the previous one recorded.
     */
    private ForgotPasswordActivity openForgotPassword() {
        openLogin().findViewById(R.id.login_email_button).performClick();
        LoginEmailActivity emailLogin = start(LoginEmailActivity.class, nextStartedActivity());
        emailLogin.findViewById(R.id.password_reset_button).performClick();
        Intent next = assertStarted(ForgotPasswordActivity.class);
        return start(ForgotPasswordActivity.class, next);
    }

    @Test
    public void forgotPasswordRequestsACodeAndConfirms() throws Exception {
        final ForgotPasswordActivity forgot = openForgotPassword();
        type(forgot, R.id.username_email, "demo@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        // The submit makes an HTTP request, so the test waits for the activity to finish instead
        // of asserting right after the click.
        waitUntil(() -> forgot.isFinishing());
        assertStarted(RequestPasswordResetCodeCompleteActivity.class);
        // The form was given an email, yet the store holds the code under the username demo.
        assertNotNull(server.getStore().latestResetCode("demo"));
    }

    /** A code as ForgotPasswordActivity requests it. */
    private String requestCode(String user) throws Exception {
        // Only the request's success is checked; the code itself is read from the server's store.
        assertTrue(App.getApiService(app).createResetCode(new ApiService.PasswordResetCodeRequest(user)).execute().isSuccessful());
        return server.getStore().latestResetCode(user);
    }

    /** The code screen as the confirmation screen's proceed button opens it. */
    private EnterPasswordResetCodeActivity openResetCode() {
        RequestPasswordResetCodeCompleteActivity done = start(RequestPasswordResetCodeCompleteActivity.class,
                RequestPasswordResetCodeCompleteActivity.newIntent(app));
        done.findViewById(R.id.proceed_button).performClick();
        assertTrue(done.isFinishing());
        // The code screen opens from the intent the confirmation screen recorded, not from a new
        // intent.
        return start(EnterPasswordResetCodeActivity.class, nextStartedActivity());
    }

    private static void submitCode(EnterPasswordResetCodeActivity activity, String code, String password) {
        type(activity, R.id.reset_code, code);
        type(activity, R.id.new_password, password);
        activity.findViewById(R.id.submit_button).performClick();
    }

    /**
     * Returns whether the login API accepts the pair, without going through any screen.
     */
    private boolean logsIn(String user, String password) throws Exception {
        HashMap<String, Object> form = new HashMap<>();
        form.put("username", user);
        form.put("password", password);
        return App.getApiService(app).login(form).execute().isSuccessful();
    }

    @Test
    public void theCodeResetsThePassword() throws Exception {
        final EnterPasswordResetCodeActivity reset = openResetCode();
        submitCode(reset, requestCode("demo"), "newpass77");
        waitUntil(() -> reset.isFinishing());
        assertEquals("Your password has been reset. Please login using your new password.", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("demo", "newpass77"));
        // The old password must no longer log in once the reset has gone through.
        assertFalse(logsIn("demo", "password123"));
    }

    @Test
    public void emptyFieldsUnknownUsersAndUsedCodesAreRefused() throws Exception {
        final ForgotPasswordActivity forgot = openForgotPassword();
        // An empty form is refused without waiting, so the dialog can be checked right after the
        // click.
        forgot.findViewById(R.id.submit_button).performClick();
        assertDialog("Reset password error", "Please enter your username or email to reset your password.");
        type(forgot, R.id.username_email, "nobody");
        forgot.findViewById(R.id.submit_button).performClick();
        // An unknown name is refused only after the server answers, so the test waits for the
        // dialog to show.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertDialog("Reset password error", "No account was found for \"nobody\".");
        assertFalse(forgot.isFinishing());
        assertNull(nextStartedActivity());

        EnterPasswordResetCodeActivity reset = openResetCode();
        submitCode(reset, "", "");
        // Both missing fields appear in one dialog, joined by a newline.
        assertDialog("Reset password error", "The reset code is missing.\nThe password is missing.");
        String used = requestCode("mei");
        // Spending the code once through the API makes the screen's later submit of the same code
        // fail, and mei's password stays first1.
        assertTrue(App.getApiService(app).resetPassword(used, new ApiService.PasswordResetRequest("first1")).execute().isSuccessful());
        submitCode(reset, used, "second2");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertDialog("Reset password error", "The reset code is invalid or has already been used.");
        assertFalse(reset.isFinishing());
        assertTrue(logsIn("mei", "first1"));
    }

    /** Offline, the code request and the reset each say the server could not be reached, and stay open. */
    @Test
    public void offlineTheRequestAndTheResetSaySoAndStay() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        EnterPasswordResetCodeActivity reset = openResetCode();
        String code = requestCode("demo");
        // The code is requested while the server is still reachable; only the two submits happen
        // offline.
        goOffline();
        type(forgot, R.id.username_email, "demo@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        waitForFailureDialog("Reset password error");
        assertFalse(forgot.isFinishing());
        assertNull(nextStartedActivity());

        submitCode(reset, code, "newpass77");
        waitForFailureDialog("Reset password error");
        assertFalse(reset.isFinishing());
    }
}
