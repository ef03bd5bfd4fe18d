/*
 * Holds the token and device_token strings that Gson reads from and writes to JSON under the keys
 * named in SerializedName. The accessors only read and write these two fields and do no checking.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Auth extends BaseModel {

    @SerializedName("token") String mToken;
    @SerializedName("device_token") String mDeviceToken;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.mDeviceToken = deviceToken;
    }
}
