/*
 * Carries five string fields that Gson fills from or writes to JSON under the keys given in
 * SerializedName: title, short description, thumbnail URL and two permalinks. The getters and
 * setters pass each value straight through, and a key absent from the JSON leaves its field null.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Content extends BaseModel {

    @SerializedName("title") String mTitle;
    @SerializedName("short_description") String mShortDescription;
    @SerializedName("thumbnail_url") String mThumbnailUrl;
    /**
     * mPermalink and mPermalinkNative come from separate keys ("permalink" and
     * "permalink_native"). No method derives one from the other, so each is set and read on its
     * own.
     */
    @SerializedName("permalink") String mPermalink;
    @SerializedName("permalink_native") String mPermalinkNative;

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

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public String getPermalink() {
        return mPermalink;
    }

    public void setPermalink(String permalink) {
        this.mPermalink = permalink;
    }

    public String getPermalinkNative() {
        return mPermalinkNative;
    }

    public void setPermalinkNative(String permalinkNative) {
        this.mPermalinkNative = permalinkNative;
    }
}
