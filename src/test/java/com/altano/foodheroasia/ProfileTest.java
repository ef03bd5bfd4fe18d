/*
 * Drives the screens reached from the profile menu against the test server: the edit-profile form,
 * the change-password form and the picture cropper that uploads a new profile picture. Each test
 * opens the menu the way the app does, with demo logged in and the current user fetched through
 * the API. It then fills in or clicks views and checks the screen's result or finishing, the
 * dialogs it shows and what the server's store now holds. Failure cases go offline or break the
 * API and check that the screen stays open, keeping what was entered.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.altano.foodheroasia.activities.ChangePasswordActivity;
import com.altano.foodheroasia.activities.EditProfileActivity;
import com.altano.foodheroasia.activities.ImageCropperActivity;
import com.altano.foodheroasia.activities.ProfileMenuActivity;
import com.altano.foodheroasia.models.User;
import com.altano.foodheroasia.stubserver.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

/**
 * Editing the profile, changing the password and changing the profile picture,
 * each from the profile menu.
 */
public class ProfileTest extends AppTestBase {

    /** The profile menu as the main menu opens it: with the current user fetched from the API. */
    private ProfileMenuActivity openProfileMenu(String username) throws Exception {
        logIn(username);
        // The menu's intent needs a User; fetching it through the API gives the same data the app
        // would pass.
        User user = App.getApiService(app).getCurrentUser().execute().body().getData();
        return start(ProfileMenuActivity.class, ProfileMenuActivity.newIntent(app, user));
    }

    private JsonObject storedUser() {
        // Reads demo's record straight from the server store, against which the tests check every
        // save and refusal.
        return server.getStore().findUser("demo");
    }

    /** Waits for an error dialog other than the one given, and checks its title. */
    private AlertDialog waitForErrorDialog(final AlertDialog previous, String title) throws Exception {
        // Excludes both null and the given dialog, so a dialog from an earlier step cannot satisfy
        // the wait; pass null when none came before.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, dialogTitle(dialog));
        return dialog;
    }

    // ---- edit profile ---------------------------------------------------------------------------

    private EditProfileActivity openEditProfile(ProfileMenuActivity profile, ShadowActivity.IntentForResult[] request) {
        profile.findViewById(R.id.menu_item_edit_profile).performClick();
        // The editor starts for a result; the request is kept so the test can later hand the
        // result back to the profile menu.
        request[0] = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), request[0].intent.getComponent().getClassName());
        return start(EditProfileActivity.class, request[0].intent);
    }

    @Test
    public void editProfileSavesNamesCountryAndOptInAndReturnsTheUser() throws Exception {
        ProfileMenuActivity profile = openProfileMenu("demo");
        ShadowActivity.IntentForResult[] request = {null};
        final EditProfileActivity edit = openEditProfile(profile, request);

        // the form starts from the user
        assertEquals("Dana", text(edit, R.id.first_name));
        assertEquals("demo@example.com", text(edit, R.id.email));
        Spinner country = (Spinner) edit.findViewById(R.id.country);
        // The spinner shows country names while the server stores a code: Malaysia picked below is
        // saved as MY.
        assertEquals("Singapore", country.getSelectedItem());
        CheckBox optin = (CheckBox) edit.findViewById(R.id.optin_checkbox);
        assertTrue(optin.isChecked());

        type(edit, R.id.first_name, "Danielle");
        type(edit, R.id.last_name, "Dee");
        // Finds the entry by its text rather than a fixed position.
        for (int i = 0; i < country.getCount(); i++) {
            if ("Malaysia".equals(country.getItemAtPosition(i))) country.setSelection(i);
        }
        // Idles the main looper so the new selection is delivered before the save reads the
        // spinner.
        shadowOf(Looper.getMainLooper()).idle();
        // The opt-in started checked, so this click unchecks it and the store should hold 0.
        optin.performClick();
        edit.findViewById(R.id.save_button).performClick();
        waitUntil(edit::isFinishing);

        JsonObject stored = storedUser();
        assertEquals("Danielle", stored.get("first_name").getAsString());
        assertEquals("Dee", stored.get("last_name").getAsString());
        assertEquals("MY", stored.get("country").getAsString());
        assertEquals(0, stored.get("is_optin_mailing_list").getAsInt());

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        User returned = new Gson().fromJson(result.getStringExtra(ProfileMenuActivity.EXTRA_USER_JSON), User.class);
        // The full name joins first and last name with a space: Danielle and Dee give "Danielle
        // Dee".
        assertEquals("Danielle Dee", returned.getFullName());
        // the profile menu takes the saved user
        shadowOf(profile).receiveResult(request[0].intent, Activity.RESULT_OK, result);
        assertEquals("Danielle Dee", text(profile, R.id.full_name));
    }

    @Test
    public void editProfileShowsTheServersRefusalAndStays() throws Exception {
        ShadowActivity.IntentForResult[] request = {null};
        EditProfileActivity edit = openEditProfile(openProfileMenu("demo"), request);
        type(edit, R.id.first_name, "Danielle");
        // Another stored user already has this email, so the server refuses, and its message
        // quotes the address.
        type(edit, R.id.email, "fiona@example.com");
        edit.findViewById(R.id.save_button).performClick();

        AlertDialog dialog = waitForErrorDialog(null, "Edit profile error");
        assertTrue(dialogMessage(dialog), dialogMessage(dialog).contains("fiona@example.com\" already exists"));
        assertFalse(edit.isFinishing());
        // Nothing of the refused save is stored, not even the acceptable first name.
        assertEquals("demo@example.com", storedUser().get("email").getAsString());
        assertEquals("Dana", storedUser().get("first_name").getAsString());
    }

    /** Offline, the save says so and the form keeps the edits; back online the same save goes through. */
    @Test
    public void editProfileOfflineSaysSoAndKeepsTheEditsForASaveBackOnline() throws Exception {
        ShadowActivity.IntentForResult[] request = {null};
        final EditProfileActivity edit = openEditProfile(openProfileMenu("demo"), request);
        type(edit, R.id.first_name, "Danielle");
        goOffline();
        edit.findViewById(R.id.save_button).performClick();
        // A failed connection brings up the same dialog title as a refusal from the server.
        waitForFailureDialog("Edit profile error");
        assertFalse(edit.isFinishing());
        assertEquals("Danielle", text(edit, R.id.first_name));

        // Pointing the API base URL back at the test server makes the next call reach it again.
        App.apiBaseUrl = server.getApiBaseUrl();
        // The same form is saved again without retyping; the edit the form kept is what gets
        // stored.
        edit.findViewById(R.id.save_button).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Danielle", storedUser().get("first_name").getAsString());
    }

    // ---- change password ------------------------------------------------------------------------

    private ChangePasswordActivity openChangePassword() throws Exception {
        ProfileMenuActivity profile = openProfileMenu("demo");
        profile.findViewById(R.id.menu_item_change_password).performClick();
        Intent next = assertStarted(ChangePasswordActivity.class);
        return start(ChangePasswordActivity.class, next);
    }

    @Test
    public void changePasswordSavesTheNewPasswordWhichThenLogsIn() throws Exception {
        final ChangePasswordActivity activity = openChangePassword();
        type(activity, R.id.current_password, "password123");
        type(activity, R.id.new_password, "n3w-secret");
        activity.findViewById(R.id.save_button).performClick();
        waitUntil(activity::isFinishing);

        // Logs in straight through the API with a map of username and password, bypassing the
        // screens.
        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("username", "demo");
        credentials.put("password", "n3w-secret");
        assertTrue(App.getApiService(app).login(credentials).execute().isSuccessful());
        credentials.put("password", "password123");
        // The old password must no longer log in.
        assertFalse(App.getApiService(app).login(credentials).execute().isSuccessful());
    }

    @Test
    public void changePasswordRefusesMissingFieldsAndAWrongCurrentPassword() throws Exception {
        ChangePasswordActivity activity = openChangePassword();
        // A single space counts as a missing current password, and the untouched new password is
        // missing too; both reasons arrive in one message, joined by a newline.
        type(activity, R.id.current_password, " ");
        activity.findViewById(R.id.save_button).performClick();
        AlertDialog missing = waitForErrorDialog(null, "Change password error");
        assertEquals("Current password is missing.\nNew password is missing.", dialogMessage(missing));

        type(activity, R.id.current_password, "not-my-password");
        type(activity, R.id.new_password, "n3w-secret");
        activity.findViewById(R.id.save_button).performClick();
        // Passing the first dialog as the previous one ensures the new refusal is the one read.
        AlertDialog wrong = waitForErrorDialog(missing, "Change password error");
        assertEquals("Your current password is incorrect.", dialogMessage(wrong));
        assertFalse(activity.isFinishing());
        // The store still holds the original password as it was set, so the refused change left it
        // alone.
        assertEquals("password123", storedUser().get("password").getAsString());
    }

    // ---- the profile picture --------------------------------------------------------------------

    /** A content Uri of a 300x200 bitmap, as the gallery gives one. */
    private Uri galleryImage() throws IOException {
        final File picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Uri is invented; registering an input stream supplier with the resolver's shadow
        // makes every read of it open the temp file afresh, each stream starting at its first
        // byte.
        Uri pickedUri = Uri.parse("content://com.example.gallery/images/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(pickedUri, () -> {
            try {
                return new FileInputStream(picked);
            } catch (IOException e) {
                // The supplier lambda cannot throw a checked IOException, so it is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        return pickedUri;
    }

    @Test
    @Config(shadows = ShadowMediaStoreImages.class)
    public void aPickedAndCroppedPictureIsUploadedAndBecomesTheProfilePicture() throws Exception {
        ProfileMenuActivity profile = openProfileMenu("demo");
        profile.findViewById(R.id.edit_profile_pic_button).performClick();
        // The picture button starts the cropper for a result, which the test later hands back to
        // the profile menu.
        ShadowActivity.IntentForResult cropRequest = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropperActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        final ImageCropperActivity cropper = start(ImageCropperActivity.class, cropRequest.intent);

        // pick an image: the picker (request 1) answers with a content Uri of a 300x200 bitmap
        cropper.findViewById(R.id.pick_image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // The picker request wraps an ACTION_GET_CONTENT intent in its EXTRA_INTENT extra, as a
        // chooser does.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage()));
        final CropImageView cropView = (CropImageView) cropper.findViewById(R.id.crop_image_view);
        // The crop view loads the image asynchronously; a non-null cropped image means it is
        // ready.
        waitUntil(() -> cropView.getCroppedImage() != null);
        cropper.findViewById(R.id.done_button).performClick();
        waitUntil(cropper::isFinishing);

        // the URL the server gave the new picture comes back (not the user's old one), and the
        // cropped square JPEG was PUT there
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        String url = result.getStringExtra(ProfileMenuActivity.EXTRA_PROFILE_PIC_URL);
        // The returned URL equals the one the store now holds for the user, so the user update
        // went through with the new picture.
        assertEquals(storedUser().get("profile_image_url").getAsString(), url);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "uploads/"));
        // The upload's key is the part of the URL after the base URL and "uploads/".
        Store.Upload upload = server.getStore().findUpload(url.substring((server.getBaseUrl() + "uploads/").length()));
        assertEquals("image/jpeg", upload.contentType);
        Bitmap uploaded = BitmapFactory.decodeByteArray(upload.body, 0, upload.body.length);
        // The 300x200 source comes back as 200x200: a square as large as its height allows.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());

        // the profile menu shows the new picture in place of the placeholder
        final ImageView pic = (ImageView) profile.findViewById(R.id.profile_pic);
        shadowOf(profile).receiveResult(cropRequest.intent, Activity.RESULT_OK, result);
        // The new picture appears only after the result is handled and the image loads, so the
        // test waits until the drawable is no longer the add-avatar placeholder.
        waitUntil(() -> pic.getDrawable() != null
                && shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.icon_add_avatar);
    }

    /** The cropper opened with an image's Uri shows that image instead of asking for one. */
    @Test
    public void aCropperGivenAUriShowsThatImageAndOpensNoPicker() throws Exception {
        logIn("demo");
        User user = App.getApiService(app).getCurrentUser().execute().body().getData();
        // Opening the cropper with a Uri must start no picker for a result.
        final ImageCropperActivity cropper = start(ImageCropperActivity.class, ImageCropperActivity.newIntent(app, galleryImage(), user));
        assertNull(shadowOf(cropper).getNextStartedActivityForResult());
        final CropImageView cropView = (CropImageView) cropper.findViewById(R.id.crop_image_view);
        waitUntil(() -> cropView.getCroppedImage() != null);
        // Loading the image alone must not finish the cropper.
        assertFalse(cropper.isFinishing());
    }

    /** A picture save whose user update is refused, or gets no reply, says so and leaves the cropper open. */
    @Test
    @Config(shadows = ShadowMediaStoreImages.class)
    public void aPictureSaveThatFailsSaysSoAndStays() throws Exception {
        ProfileMenuActivity profile = openProfileMenu("demo");
        profile.findViewById(R.id.edit_profile_pic_button).performClick();
        final ImageCropperActivity cropper = start(ImageCropperActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent);
        cropper.findViewById(R.id.pick_image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage()));
        final CropImageView cropView = (CropImageView) cropper.findViewById(R.id.crop_image_view);
        waitUntil(() -> cropView.getCroppedImage() != null);

        // With the API broken, the save's request is refused.
        breakApi();
        cropper.findViewById(R.id.done_button).performClick();
        // The progress dialog is captured now, so the error wait can skip it and the test can
        // check it was dismissed.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        AlertDialog refused = waitForErrorDialog(progress, "Profile picture error");
        assertFalse(progress.isShowing());
        assertFalse(cropper.isFinishing());
        refused.dismiss();

        // The second failure gets no reply at all instead of a refusal.
        goOffline();
        // the cropper names its file by the second: a second save within it needs the first one gone
        for (File saved : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FoodHero").listFiles()) {
            saved.delete();
        }
        cropper.findViewById(R.id.done_button).performClick();
        waitForFailureDialog("Profile picture error");
        assertFalse(cropper.isFinishing());
    }
}
