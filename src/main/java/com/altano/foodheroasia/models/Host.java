/*
 * Describes a host profile that Gson reads from JSON: names, descriptions, images, social ids,
 * feed URLs and a bio link. Besides plain accessors, it builds a display name from the two name
 * parts. It also offers has* checks that tell a caller whether an optional string is present
 * before showing it. All those checks share one rule: a value counts only when it is non-null and
 * has at least one character.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Host extends BaseModel {

    @SerializedName("first_name") String mFirstName;
    @SerializedName("last_name") String mLastName;
    @SerializedName("short_description") String mShortDescription;
    @SerializedName("long_description") String mLongDescription;
    @SerializedName("thumbnail_url") String mThumbnailUrl;
    @SerializedName("image_url") String mImageUrl;
    @SerializedName("facebook_id") String mFacebookId;
    @SerializedName("twitter_id") String mTwitterId;
    @SerializedName("instagram_id") String mInstagramId;
    @SerializedName("blog_feed_url") String mBlogFeedUrl;
    /**
     * The JSON key is "recipes_feed_url", with a plural, while the field and its accessors use
     * "Recipe". Renaming the key string changes what Gson binds; renaming the field does not.
     */
    @SerializedName("recipes_feed_url") String mRecipeFeedUrl;
    @SerializedName("full_bio_link_url") String mFullBioLinkUrl;
    @SerializedName("full_bio_link_text") String mFullBioLinkText;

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

    /**
     * Joins the two parts with one space and no trimming. Java string concatenation turns a null
     * part into the text "null", so first name "Ana" with a null last name gives "Ana null", and
     * an empty last name gives "Ana " with a trailing space.
     */
    public String getFullName() {
        return mFirstName + " " + mLastName;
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

    public String getInstagramId() {
        return mInstagramId;
    }

    public void setInstagramId(String instagramId) {
        this.mInstagramId = instagramId;
    }

    public String getBlogFeedUrl() {
        return mBlogFeedUrl;
    }

    public void setBlogFeedUrl(String blogFeedUrl) {
        this.mBlogFeedUrl = blogFeedUrl;
    }

    public String getRecipeFeedUrl() {
        return mRecipeFeedUrl;
    }

    public void setRecipeFeedUrl(String recipeFeedUrl) {
        this.mRecipeFeedUrl = recipeFeedUrl;
    }

    public String getFullBioLinkUrl() {
        return mFullBioLinkUrl;
    }

    public void setFullBioLinkUrl(String fullBioLinkUrl) {
        this.mFullBioLinkUrl = fullBioLinkUrl;
    }

    public String getFullBioLinkText() {
        return mFullBioLinkText;
    }

    public void setFullBioLinkText(String fullBioLinkText) {
        this.mFullBioLinkText = fullBioLinkText;
    }

    /**
     * Helper functions
     */
    public boolean hasFacebookId() {
        return this.getFacebookId() != null && !this.getFacebookId().isEmpty();
    }

    public boolean hasTwitterId() {
        return this.getTwitterId() != null && !this.getTwitterId().isEmpty();
    }

    public boolean hasInstagramId() {
        return this.getInstagramId() != null && !this.getInstagramId().isEmpty();
    }

    public boolean hasBlogFeedUrl() {
        return this.getBlogFeedUrl() != null && !this.getBlogFeedUrl().isEmpty();
    }

    public boolean hasRecipeFeedUrl() {
        return this.getRecipeFeedUrl() != null && !this.getRecipeFeedUrl().isEmpty();
    }

    public boolean hasFullBioLinkUrl() {
        return this.getFullBioLinkUrl() != null && !this.getFullBioLinkUrl().isEmpty();
    }

    /**
     * This text check is separate from hasFullBioLinkUrl, so a caller that needs a link together
     * with its label must test both.
     */
    public boolean hasFullBioLinkText() {
        return this.getFullBioLinkText() != null && !this.getFullBioLinkText().isEmpty();
    }
}
