package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a token with a free-form "device_type" string; nothing here restricts which types are
 * accepted.
 */
public class DeviceToken extends BaseModel {

    @SerializedName("token") String mToken;
    @SerializedName("device_type") String mDeviceType;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }
}
