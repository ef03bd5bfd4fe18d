/*
 * A titled content page; Gson fills title and content from their JSON keys, and the id comes from
 * BaseModel.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Page extends BaseModel {

    @SerializedName("title") String mTitle;
    @SerializedName("content") String mContent;

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
