/*
 * Represents a user account as Gson-mapped fields covering identity, password values, social ids,
 * profile image, consent flags and a device token. Most accessors pass values through unchanged.
 * The two consent flags are stored as JSON integers but shown to callers as booleans, and
 * hasProfileImage reports whether a usable image URL is present.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class User extends BaseModel {

    @SerializedName("first_name") String mFirstName;
    @SerializedName("last_name") String mLastName;
    /**
     * full_name is its own JSON key. Unlike Host, no method here builds it from mFirstName and
     * mLastName, so it can differ from them.
     */
    @SerializedName("full_name") String mFullName;
    @SerializedName("username") String mUsername;
    @SerializedName("email") String mEmail;
    @SerializedName("country") String mCountry;
    /**
     * password and current_password are separate keys, so one object can hold an old and a new
     * value at the same time.
     */
    @SerializedName("password") String mPassword;
    @SerializedName("current_password") String mCurrentPassword;
    @SerializedName("facebook_id") String mFacebookId;
    @SerializedName("twitter_id") String mTwitterId;
    @SerializedName("profile_image_url") String mProfileImageUrl;
    /**
     * mImageUpload and mImageUploadUrl are keys distinct from mProfileImageUrl, and setting any
     * one of them leaves the others unchanged.
     */
    @SerializedName("image_upload") String mImageUpload;
    @SerializedName("image_upload_url") String mImageUploadUrl;
    /**
     * These are stored as int rather than boolean, so Gson reads and writes the two keys as
     * numbers; the accessors below convert to and from boolean.
     */
    @SerializedName("is_optin_mailing_list") int mOptinMailingList;
    @SerializedName("is_agree_tnc") int mAgreeTnc;
    @SerializedName("device_token") String mDeviceToken;

    /**
     * Public Getters
     */
    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getCurrentPassword() {
        return mCurrentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.mCurrentPassword = currentPassword;
    }

    public String getFacebookId() {
        return mFacebookId;
    }

    public void setFacebookId(String facebookId) {
        this.mFacebookId = facebookId;
    }

    public String getTwitterId() {
        return mTwitterId;
    }

    public void setTwitterId(String twitterId) {
        this.mTwitterId = twitterId;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.mProfileImageUrl = profileImageUrl;
    }

    public String getImageUpload() {
        return mImageUpload;
    }

    public void setImageUpload(String imageUpload) {
        this.mImageUpload = imageUpload;
    }

    public String getImageUploadUrl() {
        return mImageUploadUrl;
    }

    public void setImageUploadUrl(String imageUploadUrl) {
        this.mImageUploadUrl = imageUploadUrl;
    }

    public boolean isOptinMailingList() {
        // Only exactly 1 counts as true. For example, 1 gives true, while 0, 2 or -1 give false,
        // and a missing key leaves the field at 0, which also gives false.
        return mOptinMailingList == 1;
    }

    public void setOptinMailingList(boolean optinMailingList) {
        // Writes back only 1 or 0, so a round trip through the setter turns any other stored
        // number into 0 or 1.
        this.mOptinMailingList = optinMailingList ? 1 : 0;
    }

    public boolean isAgreeTnc() {
        return mAgreeTnc == 1;
    }

    public void setAgreeTnc(boolean agreeTnc) {
        this.mAgreeTnc = agreeTnc ? 1 : 0;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.mDeviceToken = deviceToken;
    }

    /**
     * Helper functions
     */
    public boolean hasProfileImage() {
        // Null and "" both give false. Any non-empty string gives true, even one made only of
        // whitespace.
        return this.getProfileImageUrl() != null && !this.getProfileImageUrl().isEmpty();
    }

}
