/*
 * Holds a notification's message and action_url strings as Gson-mapped fields. The action URL is
 * kept as plain text and is neither parsed nor checked here.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class PushNotification extends BaseModel {

    @SerializedName("message") String mMessage;
    @SerializedName("action_url") String mActionUrl;

    /**
     * Public Getters
     */
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.mActionUrl = actionUrl;
    }
}
