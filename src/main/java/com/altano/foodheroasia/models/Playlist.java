/*
 * Carries a show's title, long description, thumbnail URL and image URL as Gson reads them from
 * JSON. Each getter returns its field unchanged, and a key missing from the JSON leaves its field
 * null.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A show. getImagelUrl is spelled as its caller calls it.
 */
public class Playlist extends BaseModel {

    @SerializedName("title") String mTitle;
    @SerializedName("long_description") String mLongDescription;
    @SerializedName("thumbnail_url") String mThumbnailUrl;
    @SerializedName("image_url") String mImageUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getImagelUrl() {
        return mImageUrl;
    }
}
