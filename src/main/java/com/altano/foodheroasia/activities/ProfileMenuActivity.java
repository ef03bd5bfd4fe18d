/*
 * Shows a dialog-style profile menu built from a User passed as JSON. It displays the avatar,
 * username and full name. Tapping the avatar or its edit button opens ImageCropperActivity for a
 * result. Edit Profile opens EditProfileActivity for a result, Change Password opens its own
 * screen, and Sign Out asks for confirmation and then logs out. onActivityResult uses the request
 * code to tell the two results apart: a crop returns a new picture URL, and an edit returns
 * updated user JSON that replaces mUser.
 */
package com.altano.foodheroasia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

public class ProfileMenuActivity extends BaseDialogActivity {

    private static final String TAG = "ProfileMenuActivity";

    /**
     * Used when starting this activity and also as the key under which EditProfileActivity's
     * result carries the updated user.
     */
    public static final String EXTRA_USER_JSON = "com.altano.foodheroasia.user_json";
    /**
     * Read from the crop result to show the newly uploaded picture.
     */
    public static final String EXTRA_PROFILE_PIC_URL = "com.altano.foodheroasia.profile_pic_url";

    /**
     * The two request codes must differ so that onActivityResult can route each result.
     */
    protected static final int INTENT_REQUEST_CODE_CROP_IMAGE = 1;
    protected static final int INTENT_REQUEST_CODE_EDIT_PROFILE = 2;

    // user object
    private User mUser;

    protected ImageButton mDismissButton;
    protected CircleImageView mProfilePicImageView;
    protected ImageButton mEditProfilePicButton;
    protected TextView mUsernameTextView;
    protected TextView mFullNameTextView;

    protected TextView mEditProfileMenuItemTextView;
    protected TextView mChangePasswordMenuItemTextView;
    protected TextView mLogoutMenuItemTextView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile_menu);
        super.onCreate(savedInstanceState);

        // Precondition: the activity must be started through newIntent. Without the extra, Gson
        // yields null and the uses of mUser below would fail.
        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER_JSON), User.class);

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // setup profile pic image view
        mProfilePicImageView = (CircleImageView) findViewById(R.id.profile_pic);
        mProfilePicImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startImageCropper();
            }
        });
        if (mUser.hasProfileImage()) {
            setProfilePicImageView(mUser.getProfileImageUrl());
        } else {
            setProfilePicImageView(null);
        }

        mEditProfilePicButton = (ImageButton) findViewById(R.id.edit_profile_pic_button);
        mEditProfilePicButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startImageCropper();
            }
        });

        mUsernameTextView = (TextView) findViewById(R.id.username);
        // Username and full name are null-checked and so are optional in the layout. The other
        // views are used directly, so the layout must contain them.
        if (mUsernameTextView != null) mUsernameTextView.setText(mUser.getUsername());

        mFullNameTextView = (TextView) findViewById(R.id.full_name);
        if (mFullNameTextView != null) mFullNameTextView.setText(mUser.getFullName());

        mEditProfileMenuItemTextView = (TextView) findViewById(R.id.menu_item_edit_profile);
        mEditProfileMenuItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = EditProfileActivity.newIntent(ProfileMenuActivity.this, mUser);
                startActivityForResult(i, INTENT_REQUEST_CODE_EDIT_PROFILE);
            }
        });

        mChangePasswordMenuItemTextView = (TextView) findViewById(R.id.menu_item_change_password);
        mChangePasswordMenuItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = ChangePasswordActivity.newIntent(getApplicationContext(), mUser);
                startActivity(i);
            }
        });

        mLogoutMenuItemTextView = (TextView) findViewById(R.id.menu_item_logout);
        mLogoutMenuItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Signing out takes two steps. "Yes" logs out and then shows a notice, while "No"
                // has a null listener and only closes the confirmation.
                new AlertDialog.Builder(ProfileMenuActivity.this, App.getDialogStyle())
                        .setTitle("Sign Out")
                        .setMessage("Are you sure you want to sign out?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                App.logout(ProfileMenuActivity.this);

                                // The activity finishes only when OK is tapped, so the signed-out
                                // notice stays on screen until acknowledged.
                                new AlertDialog.Builder(ProfileMenuActivity.this, App.getDialogStyle())
                                        .setTitle("Sign Out")
                                        .setMessage("You have been signed out of your account.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }

    public void setProfilePicImageView(String url) {
        if (url != null && !url.isEmpty()) {
            // The signature changes on every call, so Glide never reuses a cached avatar, even
            // when the same URL is loaded again.
            Glide.with(this)
                    .load(url)
                    .signature(new StringSignature(UUID.randomUUID().toString()))    // unique signature to ensure full reload
                    .into(mProfilePicImageView);
        } else {
            // A null or empty URL shows the add-avatar icon instead of loading.
            mProfilePicImageView.setImageResource(R.drawable.icon_add_avatar);
        }
    }

    public void startImageCropper() {
        // display the image cropper activity
        Intent i = ImageCropperActivity.newIntent(this, mUser.getProfileImageUrl(), mUser);
        startActivityForResult(i, INTENT_REQUEST_CODE_CROP_IMAGE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INTENT_REQUEST_CODE_CROP_IMAGE:
                // On cancel the picture is left unchanged. A missing URL extra falls back to the
                // add-avatar icon through setProfilePicImageView.
                if (resultCode == Activity.RESULT_OK) {
                    // show the new profile pic
                    String url = data.getStringExtra(EXTRA_PROFILE_PIC_URL);
                    setProfilePicImageView(url);
                }

                break;
            case INTENT_REQUEST_CODE_EDIT_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    // refresh the user object
                    mUser = new Gson().fromJson(data.getStringExtra(EXTRA_USER_JSON), User.class);
                    if (mFullNameTextView != null) mFullNameTextView.setText(mUser.getFullName());
                }

                break;
        }
    }

    /**
     * Serializes the user with Gson into the extra that onCreate parses back.
     */
    public static Intent newIntent(Context packageContext, User user) {
        Intent i = new Intent(packageContext, ProfileMenuActivity.class);
        i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));
        return i;
    }

    /**
     * Overrides the name used for screen tracking.
     */
    @Override public String getScreenName() {
        return "Profile Menu";
    }
}
