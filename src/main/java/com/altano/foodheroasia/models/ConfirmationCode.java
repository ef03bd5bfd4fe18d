/*
 * Wraps a single code string that Gson binds to the JSON key "code"; nothing here validates it.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class ConfirmationCode extends BaseModel {

    @SerializedName("code") String mCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }
}
