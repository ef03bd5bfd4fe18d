/*
 * Supplies the Gson-mapped id field that Banner, Page and Playlist inherit.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class BaseModel {

    @SerializedName("id") String mId;

    public String getId() {
        return mId;
    }
}
