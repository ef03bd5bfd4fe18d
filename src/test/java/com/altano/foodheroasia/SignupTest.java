/*
 * Runs sign-up end to end in Robolectric against the stub backend server, and checks both what the
 * screens show and what the server stores. openSignupFromEmailLogin reaches SignupActivity the way
 * a user does and keeps emailLogin and signupRequest, so the first test can hand the sign-up's
 * result back to the email login at the end. fillPage1 and fillPage2 type into whichever page
 * fragment currently has a view, then idle the main looper so the pager builds the next page
 * before the next lookup. png makes test images with the JVM's ImageIO, and uploadOf finds the
 * upload that a user's profile_image_url points to in the server's store.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.altano.foodheroasia.activities.ImageCropperActivity;
import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.LoginEmailActivity;
import com.altano.foodheroasia.activities.SignupActivity;
import com.altano.foodheroasia.activities.SignupTermsConditionsActivity;
import com.altano.foodheroasia.fragments.SignupPage1Fragment;
import com.altano.foodheroasia.fragments.SignupPage2Fragment;
import com.altano.foodheroasia.fragments.SignupPage3Fragment;
import com.altano.foodheroasia.models.User;
import com.altano.foodheroasia.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Sign-up over three pages with the terms, a picked and cropped picture and its upload, then the
 * new user logged in; the refusals; and what it rests on (screen tracking, a social picture
 * that arrives before page 3 exists).
 */
@Config(shadows = ShadowMediaStoreImages.class)
public class SignupTest extends AppTestBase {

    /**
     * Set only by openSignupFromEmailLogin; the first test later delivers the sign-up's result to
     * it, so it is null in tests that start SignupActivity directly.
     */
    private LoginEmailActivity emailLogin;
    /**
     * The intent emailLogin started for result, which is needed again when that result is
     * delivered back to emailLogin.
     */
    private Intent signupRequest;

    /** The sign-up as LoginEmailActivity's signup_button starts it (for result 9). */
    private SignupActivity openSignupFromEmailLogin() {
        // Walks the real path: LoginActivity's email button starts LoginEmailActivity, and that
        // screen's sign-up button starts SignupActivity for a result.
        LoginActivity login = start(LoginActivity.class, LoginActivity.newIntent(app));
        login.findViewById(R.id.login_email_button).performClick();
        emailLogin = start(LoginEmailActivity.class, nextStartedActivity());
        emailLogin.findViewById(R.id.signup_button).performClick();
        // Reads the most recent start-for-result that Robolectric recorded on emailLogin; request
        // code 9 is what the sign-up button uses.
        ShadowActivity.IntentForResult signup = shadowOf(emailLogin).getNextStartedActivityForResult();
        assertEquals(9, signup.requestCode);
        signupRequest = signup.intent;
        return start(SignupActivity.class, signup.intent);
    }

    /**
     * Returns the view of the first fragment of the given class that has one, and null while the
     * pager has not built that page; the social-picture test relies on that null. isInstance is
     * false for null entries, so they are skipped.
     */
    private static View page(SignupActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return f.getView();
        }
        return null;
    }

    /**
     * Expects page 1's view to exist; if it does not, the findViewById calls throw a
     * NullPointerException. Clicking next either advances the pager or opens the error dialog.
     */
    private void fillPage1(SignupActivity a, String first, String last, String email) throws Exception {
        View p = page(a, SignupPage1Fragment.class);
        ((EditText) p.findViewById(R.id.first_name)).setText(first);
        ((EditText) p.findViewById(R.id.last_name)).setText(last);
        ((EditText) p.findViewById(R.id.email)).setText(email);
        p.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the pager makes the next page's fragment
    }

    private void fillPage2(SignupActivity a, String username, String password, boolean agree) throws Exception {
        View p = page(a, SignupPage2Fragment.class);
        ((EditText) p.findViewById(R.id.username)).setText(username);
        ((EditText) p.findViewById(R.id.password)).setText(password);
        ((CheckBox) p.findViewById(R.id.agree_tnc_checkbox)).setChecked(agree);
        p.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the pager makes the next page's fragment
    }

    /**
     * Builds an all-black RGB image, because BufferedImage pixels start at zero, and encodes it as
     * PNG bytes. Only its width and height matter to the tests.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void signUpWithTermsAndACroppedPictureLogsTheNewUserIn() throws Exception {
        final SignupActivity signup = openSignupFromEmailLogin();
        // The tracker's "&cd" field holds the most recently reported screen name.
        assertEquals("Sign Up Screen", ((App) app).getDefaultTracker().get("&cd"));

        fillPage1(signup, "Nina", "Tan", "nina@example.com");
        assertEquals("2 of 3", text(signup, R.id.pager_header_text));

        // the terms link opens the "tnc" page
        page(signup, SignupPage2Fragment.class).findViewById(R.id.tnc_link).performClick();
        Intent terms = assertStarted(SignupTermsConditionsActivity.class);
        final SignupTermsConditionsActivity tnc = start(SignupTermsConditionsActivity.class, terms);
        // The terms text loads asynchronously, so the test polls until the WebView has received
        // its data.
        waitUntil(() -> shadowOf(tnc.mWebView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(tnc.mWebView).getLastLoadDataWithBaseURL().data.contains("Be kind, cook safely"));

        fillPage2(signup, "nina", "secret99", true);
        assertEquals("3 of 3", text(signup, R.id.pager_header_text));

        // the picture: page 3 opens the cropper for request 1, which opens the system picker
        page(signup, SignupPage3Fragment.class).findViewById(R.id.profile_pic).performClick();
        // The cropper is started for request code 1, and its result is later fed back under that
        // code.
        ShadowActivity.IntentForResult cropRequest = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(1, cropRequest.requestCode);
        final ImageCropperActivity cropper = start(ImageCropperActivity.class, cropRequest.intent);
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A real file stands in for the gallery pick: a 120x80 PNG returned as the picker's result
        // through a file Uri.
        File picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        Files.write(picked.toPath(), png(120, 80));
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        final ImageView crop = (ImageView) cropper.findViewById(R.id.crop_image_view);
        // The cropper decodes the picked image asynchronously, so done is clicked only after a
        // BitmapDrawable is shown.
        waitUntil(() -> crop.getDrawable() instanceof BitmapDrawable);
        cropper.findViewById(R.id.done_button).performClick();
        assertTrue(cropper.isFinishing());
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Uri croppedUri = cropped.getParcelableExtra(ImageCropperActivity.EXTRA_IMAGE_URI);
        // Hands the cropper's result intent to the sign-up under request 1, as the platform would
        // deliver it.
        shadowOf(signup).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);

        // Next on page 3 submits the sign-up, and the server's reply arrives asynchronously, so
        // the test waits until the activity finishes.
        page(signup, SignupPage3Fragment.class).findViewById(R.id.next_button).performClick();
        waitUntil(() -> signup.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        assertTrue(App.userIsLoggedIn);
        JsonObject user = server.getStore().userForToken(storedToken());
        assertEquals("nina", user.get("username").getAsString());
        assertEquals("Nina Tan", user.get("full_name").getAsString());
        assertEquals("secret99", server.getStore().findUser("nina").get("password").getAsString());
        // the crop (1:1 out of 120x80) is what the user's upload URL holds
        Store.Upload upload = uploadOf(user);
        assertArrayEquals(Files.readAllBytes(new File(croppedUri.getPath()).toPath()), upload.body);
        assertEquals("image/jpeg", upload.contentType);
        Bitmap stored = BitmapFactory.decodeByteArray(upload.body, 0, upload.body.length);
        // The square crop's side is the shorter edge, min(120, 80) = 80, which the decoded JPEG's
        // dimensions confirm.
        assertEquals(80, stored.getWidth());
        assertEquals(80, stored.getHeight());

        // the email login closes on the sign-up's result, as the platform delivers it
        shadowOf(emailLogin).receiveResult(signupRequest, shadowOf(signup).getResultCode(), null);
        // The result goes back with null data, so emailLogin finishes on the result code alone.
        assertTrue(emailLogin.isFinishing());
    }

    private Store.Upload uploadOf(JsonObject user) {
        String url = user.get("profile_image_url").getAsString();
        assertTrue(url.startsWith(server.getBaseUrl() + "uploads/"));
        Store.Upload upload = server.getStore().findUpload(url.substring((server.getBaseUrl() + "uploads/").length()));
        assertNotNull(upload);
        return upload;
    }

    @Test
    public void missingFieldsUnagreedTermsAndATakenUsernameAreRefused() throws Exception {
        // Starts from an empty User without the login screens, so no result is routed anywhere.
        final SignupActivity signup = start(SignupActivity.class, SignupActivity.newIntent(app, new User()));

        // A last name of a single space is reported as missing, just like the empty fields. Every
        // missing field gets its own line in one dialog, and the pager stays on page 1.
        fillPage1(signup, "", " ", "");
        assertDialog("Sign up error", "First name is missing.\nLast name is missing.\nEmail is missing.");
        assertEquals("1 of 3", text(signup, R.id.pager_header_text));

        fillPage1(signup, "Dee", "Mo", "dee@example.com");
        fillPage2(signup, "demo", "secret99", false);
        assertDialog("Sign up error", "Please agree to the Terms & Conditions.");
        assertEquals("2 of 3", text(signup, R.id.pager_header_text));

        fillPage2(signup, "demo", "secret99", true);
        // Keeps the dialog shown before submitting, so the wait ends only when the server's
        // rejection brings up a new one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        page(signup, SignupPage3Fragment.class).findViewById(R.id.next_button).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // the server's own message
        assertDialog("Sign up error", "The username \"demo\" is already taken.");
        assertFalse(signup.isFinishing());
        assertFalse(App.userIsLoggedIn);
        // Nothing is stored under that key, so the refused sign-up created no user.
        assertEquals(null, server.getStore().findUser("dee@example.com"));
    }

    /**
     * A social sign-up (as LoginActivity starts it after a 422) whose picture is served by the backend:
     * it loads while page 3 does not exist yet, shows once page 3 is made, and is uploaded as the new
     * user's picture.
     */
    @Test
    public void aSocialPictureLoadedBeforePage3ShowsThereAndIsUploaded() throws Exception {
        // Puts the social picture on the stub server through the app's own upload service, so the
        // activity's download has a 64x48 image to fetch.
        String pictureUrl = server.getBaseUrl() + "uploads/social-pic.png";
        assertTrue(App.getS3Service().upload(pictureUrl, RequestBody.create(MediaType.parse("image/png"), png(64, 48)))
                .execute().isSuccessful());
        User social = new User();
        social.setFirstName("Sam");
        social.setLastName("Social");
        social.setEmail("sam@example.com");
        social.setFacebookId("20002");
        social.setProfileImageUrl(pictureUrl);
        final SignupActivity signup = start(SignupActivity.class, SignupActivity.newIntent(app, social));
        // the download lands in the activity's field (read by reflection: nothing on screen shows it yet)
        final java.lang.reflect.Field loaded = SignupActivity.class.getDeclaredField("mProfileImageBitmap");
        loaded.setAccessible(true);
        waitUntil(() -> loaded.get(signup) != null);
        // A null page 3 proves that the download finished before the fragment that shows it was
        // built.
        assertNull(page(signup, SignupPage3Fragment.class));

        // Page 1 is already filled from the social User, so the test clicks next without typing
        // anything.
        page(signup, SignupPage1Fragment.class).findViewById(R.id.next_button).performClick();
        fillPage2(signup, "sam", "secret99", true);
        ImageView picture = (ImageView) page(signup, SignupPage3Fragment.class).findViewById(R.id.profile_pic);
        // Page 3 shows the bitmap loaded earlier at its original 64x48 size, so no crop has been
        // applied.
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        page(signup, SignupPage3Fragment.class).findViewById(R.id.next_button).performClick();
        waitUntil(() -> signup.isFinishing());
        JsonObject user = server.getStore().findUser("sam");
        assertEquals("20002", user.get("facebook_id").getAsString());
        // Unlike the cropped picture in the first test, the uploaded social picture keeps its
        // 64x48 shape.
        Store.Upload upload = uploadOf(user);
        Bitmap stored = BitmapFactory.decodeByteArray(upload.body, 0, upload.body.length);
        assertEquals(64, stored.getWidth());
        assertEquals(48, stored.getHeight());
    }
}
