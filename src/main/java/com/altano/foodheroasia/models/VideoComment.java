/*
 * Holds one video comment as Gson-mapped fields: body text, an image URL, the commenter's name and
 * image, a posted-at string, a flag state and image upload fields. Each accessor reads or writes a
 * single field with no checks or conversions.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class VideoComment extends BaseModel {

    @SerializedName("body") String mBody;
    @SerializedName("image_url") String mImageUrl;
    /**
     * The commenter's details are plain strings from the JSON, not a User object, so they are not
     * linked to any User instance.
     */
    @SerializedName("commentor_username") String mCommentorUsername;
    @SerializedName("commentor_profile_image_url") String mCommentorProfileImageUrl;
    /**
     * Held as a String, so this class does no date parsing or formatting; the getter returns the
     * value exactly as stored.
     */
    @SerializedName("posted_at_humanized") String mPostedAtHumanized;
    /**
     * This is a primitive boolean, so a missing "is_flagged_by_user" key leaves it false.
     */
    @SerializedName("is_flagged_by_user") boolean mIsFlaggedByUser;
    /**
     * mImageUpload and mImageUploadUrl are keys separate from mImageUrl, and setting any one of
     * them leaves the others unchanged.
     */
    @SerializedName("image_upload") String mImageUpload;
    @SerializedName("image_upload_url") String mImageUploadUrl;

    /**
     * Public Getters
     */
    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getCommentorUsername() {
        return mCommentorUsername;
    }

    public void setCommentorUsername(String commentorUsername) {
        this.mCommentorUsername = commentorUsername;
    }

    public String getCommentorProfileImageUrl() {
        return mCommentorProfileImageUrl;
    }

    public void setCommentorProfileImageUrl(String commentorProfileImageUrl) {
        this.mCommentorProfileImageUrl = commentorProfileImageUrl;
    }

    public String getPostedAtHumanized() {
        return mPostedAtHumanized;
    }

    public void setPostedAtHumanized(String postedAtHumanized) {
        this.mPostedAtHumanized = postedAtHumanized;
    }

    public boolean isFlaggedByUser() {
        return mIsFlaggedByUser;
    }

    public void setIsFlaggedByUser(boolean isFlaggedByUser) {
        this.mIsFlaggedByUser = isFlaggedByUser;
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
}
