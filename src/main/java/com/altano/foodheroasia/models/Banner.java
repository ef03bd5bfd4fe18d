/*
 * Holds a banner's title, image URL and action URL, which Gson fills from the JSON keys named in
 * @SerializedName; the id comes from BaseModel.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Banner extends BaseModel {

    @SerializedName("title") String mTitle;
    @SerializedName("image_url") String mImageUrl;
    @SerializedName("action_url") String mActionUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getActionUrl() {
        return mActionUrl;
    }
}
