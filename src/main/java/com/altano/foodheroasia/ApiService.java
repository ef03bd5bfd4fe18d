/*
 * Declares the backend's endpoints as a Retrofit interface, together with the JSON bodies it sends
 * and the envelope it reads back. App.getApiService turns it into a working client whose calls
 * resolve against apiBaseUrl and carry the stored token. Gson fills and writes the nested classes
 * through their @SerializedName keys. @Path arguments fill the {id}-style segments, and list
 * endpoints take a page number as a query parameter.
 */
package com.altano.foodheroasia;

import com.altano.foodheroasia.models.Auth;
import com.altano.foodheroasia.models.Banner;
import com.altano.foodheroasia.models.Contest;
import com.altano.foodheroasia.models.Content;
import com.altano.foodheroasia.models.Host;
import com.altano.foodheroasia.models.Page;
import com.altano.foodheroasia.models.Playlist;
import com.altano.foodheroasia.models.User;
import com.altano.foodheroasia.models.Video;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST API. Every reply is a Response envelope; a failed reply carries its messages
 * in "errors". Calls are sent with the stored auth token (see App.getApiService).
 */
public interface ApiService {

    /**
     * Accounts
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<Response<Auth>> login(@FieldMap HashMap<String, Object> credentials);

    /**
     * Same form-encoded shape as login: each map entry is sent as one form field, with its value
     * turned to text. Retrofit does not accept a null key or value in the map.
     */
    @FormUrlEncoded
    @POST("auth/social")
    Call<Response<Auth>> loginWithSocialCredentials(@FieldMap HashMap<String, Object> credentials);

    /**
     * Works only while a token is stored, since the interceptor in App.getApiService is what adds
     * the Authorization header.
     */
    @GET("me")
    Call<Response<User>> getCurrentUser();

    /**
     * The User is written as JSON through its own field names, and the reply is read back as a
     * User.
     */
    @POST("users")
    Call<Response<User>> createUser(@Body User user);

    @PUT("users/{id}")
    Call<Response<User>> updateUser(@Path("id") String userId, @Body User user);

    /**
     * Typed with the raw envelope, so token and errors are read with known types while data is
     * left untyped.
     */
    @POST("password_reset_codes")
    Call<Response> createResetCode(@Body PasswordResetCodeRequest request);

    @PUT("password_reset_codes/{code}")
    Call<Response> resetPassword(@Path("code") String code, @Body PasswordResetRequest request);

    /**
     * Content
     */
    @GET("pages/{slug}")
    Call<Response<Page>> getPage(@Path("slug") String slug);

    /**
     * Paged lists: the page number goes out as ?page=, and the server decides what each page
     * holds.
     */
    @GET("banners")
    Call<Response<List<Banner>>> listBanners(@Query("page") int page);

    @GET("shows")
    Call<Response<List<Playlist>>> listShows(@Query("page") int page);

    @GET("shows/{id}/episodes")
    Call<Response<List<Video>>> listShowEpisodes(@Path("id") String showId, @Query("page") int page);

    @GET("episodes")
    Call<Response<List<Video>>> listEpisodes(@Query("page") int page);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null keywords sends the same
     * request as the overload above.
     */
    @GET("episodes")
    Call<Response<List<Video>>> listEpisodes(@Query("page") int page, @Query("keywords") String keywords);

    @GET("hosts")
    Call<Response<List<Host>>> listHosts(@Query("page") int page);

    @GET("hosts/{id}/videos")
    Call<Response<List<Video>>> listHostVideos(@Path("id") String hostId, @Query("page") int page);

    /**
     * Host recipes, blog posts and Instagram items take no page number and come back as one list.
     */
    @GET("hosts/{id}/recipes")
    Call<Response<List<Content>>> listHostRecipes(@Path("id") String hostId);

    @GET("hosts/{id}/blog_posts")
    Call<Response<List<Content>>> listHostBlogPosts(@Path("id") String hostId);

    @GET("hosts/{id}/instagram")
    Call<Response<List<Content>>> listHostInstagram(@Path("id") String hostId);

    /**
     * Videos, and the user's lists
     */
    @GET("videos/{id}")
    Call<Response<Video>> getVideo(@Path("id") String videoId);

    @POST("videos/{id}/views")
    Call<Response<Video>> markVideoAsWatched(@Path("id") String videoId);

    /**
     * These three PUTs send, as a boolean body field, the state the video should end up in, and
     * the reply is the updated video.
     */
    @PUT("videos/{id}/like")
    Call<Response<Video>> likeOrUnlikeVideo(@Path("id") String videoId, @Body UpdateVideoLikeStatusRequest request);

    @PUT("videos/{id}/watchlist")
    Call<Response<Video>> addOrRemoveVideoFromWatchlist(@Path("id") String videoId, @Body UpdateVideoBookmarkStatusRequest request);

    @PUT("videos/{id}/favorite")
    Call<Response<Video>> addOrRemoveVideoFromFavorites(@Path("id") String videoId, @Body UpdateVideoFavoriteStatusRequest request);

    /**
     * The logged-in user's own lists; like getCurrentUser, they depend on the stored token.
     */
    @GET("me/bookmarks")
    Call<Response<List<Video>>> getUserBookmarks(@Query("page") int page);

    @GET("me/favorites")
    Call<Response<List<Video>>> getUserFavorites(@Query("page") int page);

    @GET("me/history")
    Call<Response<List<Video>>> getUserHistory(@Query("page") int page);

    /**
     * Contest
     */
    @GET("contests/current")
    Call<Response<Contest>> getCurrentContest();

    @GET("contests/{id}/contestants")
    Call<Response<List<Video>>> listContestants(@Path("id") String contestId, @Query("page") int page);

    /**
     * Any of keywords, country and sort that is left null is dropped from the query, so this form
     * also covers plain paging.
     */
    @GET("contests/{id}/contestants")
    Call<Response<List<Video>>> listContestants(@Path("id") String contestId, @Query("page") int page,
                                                @Query("keywords") String keywords, @Query("country") String countryCode,
                                                @Query("sort") String sorting);

    @GET("contests/{id}/finalists")
    Call<Response<List<Video>>> listFinalists(@Path("id") String contestId, @Query("page") int page);

    @GET("contests/{id}/winners")
    Call<Response<List<Video>>> listWinners(@Path("id") String contestId, @Query("page") int page);

    /**
     * Creates the contest entry from a title and long description only; the reply is the new
     * Video.
     */
    @POST("contests/{id}/videos")
    Call<Response<Video>> submitVideo(@Path("id") String contestId, @Body CreateVideoRequest request);

    /**
     * Tells the server that the source file has been uploaded, through a video_uploaded flag in
     * the body.
     */
    @PUT("videos/{id}/upload")
    Call<Response<Video>> notifySourceVideoUploadComplete(@Path("id") String videoId, @Body UpdateVideoSourceFileUploadedRequest request);

    /**
     * The reply envelope: "data", the auth "token" of a login, and the "errors" of a failed reply.
     */
    class Response<T> {
        /**
         * Gson leaves any key missing from the reply as null, so a reply without errors has a null
         * mErrors rather than an empty list; App.showResponseErrorDialog handles both.
         */
        @SerializedName("data") T mData;
        @SerializedName("token") String mToken;
        @SerializedName("errors") ArrayList<String> mErrors;

        /**
         * Null when the reply had no data key.
         */
        public T getData() {
            return mData;
        }

        public String getToken() {
            return mToken;
        }

        public ArrayList<String> getErrors() {
            return mErrors;
        }
    }

    /**
     * Body of createResetCode: a single username_email string.
     */
    class PasswordResetCodeRequest {
        @SerializedName("username_email") String mUsernameEmail;

        public PasswordResetCodeRequest(String usernameEmail) {
            mUsernameEmail = usernameEmail;
        }
    }

    class PasswordResetRequest {
        @SerializedName("password") String mPassword;

        public PasswordResetRequest(String password) {
            mPassword = password;
        }
    }

    class CreateVideoRequest {
        @SerializedName("title") String mTitle;
        @SerializedName("long_description") String mLongDescription;

        public CreateVideoRequest(String title, String longDescription) {
            mTitle = title;
            mLongDescription = longDescription;
        }
    }

    /**
     * Gson writes a boolean field even when it is false, so each of these flag bodies always sends
     * its key.
     */
    class UpdateVideoSourceFileUploadedRequest {
        @SerializedName("video_uploaded") boolean mVideoUploaded;

        public UpdateVideoSourceFileUploadedRequest(boolean videoUploaded) {
            mVideoUploaded = videoUploaded;
        }
    }

    class UpdateVideoLikeStatusRequest {
        @SerializedName("is_liked_by_user") boolean mIsLikedByUser;

        public UpdateVideoLikeStatusRequest(boolean isLikedByUser) {
            mIsLikedByUser = isLikedByUser;
        }
    }

    class UpdateVideoBookmarkStatusRequest {
        @SerializedName("is_in_user_watchlist") boolean mIsInUserWatchlist;

        public UpdateVideoBookmarkStatusRequest(boolean isInUserWatchlist) {
            mIsInUserWatchlist = isInUserWatchlist;
        }
    }

    class UpdateVideoFavoriteStatusRequest {
        @SerializedName("is_in_user_favorites") boolean mIsInUserFavorites;

        public UpdateVideoFavoriteStatusRequest(boolean isInUserFavorites) {
            mIsInUserFavorites = isInUserFavorites;
        }
    }
}
