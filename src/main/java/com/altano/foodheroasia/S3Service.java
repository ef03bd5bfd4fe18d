/*
 * Retrofit interface that sends a raw body by HTTP PUT to a complete URL given on each call, which
 * overrides the base URL.
 */
package com.altano.foodheroasia;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface S3Service {
    @PUT
    Call<ResponseBody> upload(@Url String url, @Body RequestBody body);
}
