/*
 * Models a contest as Gson-mapped fields: display texts, images, a phase string, and the current
 * user's contestant status and video id. The getters and setters pass values straight through.
 * Nothing in the class ties the fields together or checks their contents.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Contest extends BaseModel {

    /**
     * The three phase values are plain strings. mPhase is a free String, so a value outside these
     * three is kept as it is, and comparing it with these constants is left to callers.
     */
    public static final String PHASE_SUBMISSION = "submission";
    public static final String PHASE_SHORTLIST = "shortlist";
    public static final String PHASE_AWARD = "award";

    @SerializedName("title") String mTitle;
    @SerializedName("short_description") String mShortDescription;
    @SerializedName("long_description") String mLongDescription;
    @SerializedName("thumbnail_url") String mThumbnailUrl;
    @SerializedName("image_url") String mImageUrl;
    @SerializedName("cta_text") String mCtaText;
    @SerializedName("tnc_text") String mTncText;
    @SerializedName("privacy_text") String mPrivacyText;
    @SerializedName("info_text") String mInfoText;
    @SerializedName("updates_text") String mUpdatesText;
    /**
     * Set from the JSON key "phase"; it stays null when the key is absent.
     */
    @SerializedName("phase") String mPhase;
    /**
     * This is a primitive boolean, so a missing "user_is_contestant" key leaves it false rather
     * than null.
     */
    @SerializedName("user_is_contestant") boolean mUserIsContestant;
    /**
     * Kept as a String id, not a Video object. It is set independently of mUserIsContestant, so
     * the two hold whatever the JSON gives, even if they disagree.
     */
    @SerializedName("user_video_id") String mUserVideoId;

    /**
     * Public Getters
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.mShortDescription = shortDescription;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public void setLongDescription(String longDescription) {
        this.mLongDescription = longDescription;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getCtaText() {
        return mCtaText;
    }

    public void setCtaText(String ctaText) {
        this.mCtaText = ctaText;
    }

    public String getTncText() {
        return mTncText;
    }

    public void setTncText(String tncText) {
        this.mTncText = tncText;
    }

    public String getPrivacyText() {
        return mPrivacyText;
    }

    public void setPrivacyText(String privacyText) {
        this.mPrivacyText = privacyText;
    }

    public String getInfoText() {
        return mInfoText;
    }

    public void setInfoText(String infoText) {
        this.mInfoText = infoText;
    }

    public String getUpdatesText() {
        return mUpdatesText;
    }

    public void setUpdatesText(String updatesText) {
        this.mUpdatesText = updatesText;
    }

    public String getPhase() {
        return mPhase;
    }

    public void setPhase(String phase) {
        this.mPhase = phase;
    }

    /**
     * Returns the stored flag unchanged. A false result also covers JSON that never carried the
     * key.
     */
    public boolean isUserIsContestant() {
        return mUserIsContestant;
    }

    public void setUserIsContestant(boolean userIsContestant) {
        this.mUserIsContestant = userIsContestant;
    }

    public String getUserVideoId() {
        return mUserVideoId;
    }

    public void setUserVideoId(String userVideoId) {
        this.mUserVideoId = userVideoId;
    }
}
