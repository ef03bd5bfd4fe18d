/*
 * Models a video as Gson-mapped fields: descriptive text, playback sources, uploader details,
 * counters, per-user flags and upload state. Getters and setters each read or write a single
 * field. The has* helpers report whether the external id or a stream URL is non-null and
 * non-empty, so a caller can choose how to play the video. The counters and per-user flags are
 * primitives, so keys missing from the JSON read as 0 or false rather than null.
 */
package com.altano.foodheroasia.models;

import com.google.gson.annotations.SerializedName;

public class Video extends BaseModel {

    /**
     * Named values for the source field. mSource is a free String, and nothing in this class
     * compares it with these constants, so an unknown source is simply stored.
     */
    public static final String SOURCE_BRIGHTCOVE = "brightcove";
    public static final String SOURCE_YOUTUBE = "youtube";

    @SerializedName("title") String mTitle;
    @SerializedName("short_description") String mShortDescription;
    @SerializedName("long_description") String mLongDescription;
    @SerializedName("thumbnail_url") String mThumbnailUrl;
    /**
     * The external id, MP4 URL and HLS URL are independent fields. Any mix of them may be present,
     * and each has* helper tests its own field only.
     */
    @SerializedName("external_video_id") String mExternalVideoId;
    @SerializedName("mp4_url") String mMp4Url;
    @SerializedName("hls_url") String mHlsUrl;
    @SerializedName("source") String mSource;
    @SerializedName("type") String mType;

    /**
     * Uploader details are flattened into plain strings rather than held as a User object. They
     * stay exactly as the JSON gave them and are not linked to any User instance.
     */
    @SerializedName("user_profile_image_url") String mUserProfileImageUrl;
    @SerializedName("user_email") String mUserEmail;
    @SerializedName("user_id") String mUserId;
    @SerializedName("user_full_name") String mUserFullName;
    @SerializedName("user_country") String mUserCountry;

    /**
     * The counts are ints. A missing key gives 0, and the setters store any value, including
     * negatives, without clamping.
     */
    @SerializedName("num_comments") int mNumComments;
    @SerializedName("num_likes") int mNumLikes;
    @SerializedName("num_views") int numViews;

    /**
     * These five per-user flags are independent: bookmarked, favorited, liked, in watchlist and in
     * favorites. Setting mIsFavoritedByUser does not change mIsInUserFavorites, and setting
     * mIsInUserFavorites does not change mIsFavoritedByUser.
     */
    @SerializedName("is_bookmarked_by_user") boolean mIsBookmarkedByUser;
    @SerializedName("is_favorited_by_user") boolean mIsFavoritedByUser;
    @SerializedName("is_liked_by_user") boolean mIsLikedByUser;
    @SerializedName("is_in_user_watchlist") boolean mIsInUserWatchlist;
    @SerializedName("is_in_user_favorites") boolean mIsInUserFavorites;
    /**
     * mVideoUpload and mVideoUploadUrl are free strings and mVideoUploaded is a separate flag.
     * Setting the strings does not change the flag.
     */
    @SerializedName("video_upload") String mVideoUpload;
    @SerializedName("video_upload_url") String mVideoUploadUrl;
    @SerializedName("video_uploaded") boolean mVideoUploaded;
    @SerializedName("public_update") String mPublicUpdate;

    /**
     * Read from "is_watched_by_user"; it is also false when the key is missing.
     */
    @SerializedName("is_watched_by_user") boolean mIsWatchedByUser;

    @SerializedName("permalink") String mPermalink;
    @SerializedName("show_title") String mShowTitle;

    /**
     * Public Getters
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.mShortDescription = shortDescription;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public void setLongDescription(String longDescription) {
        this.mLongDescription = longDescription;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public String getExternalVideoId() {
        return mExternalVideoId;
    }

    public void setExternalVideoId(String externalVideoId) {
        this.mExternalVideoId = externalVideoId;
    }

    public String getMp4Url() {
        return mMp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mMp4Url = mp4Url;
    }

    public String getHlsUrl() {
        return mHlsUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.mHlsUrl = hlsUrl;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getUserProfileImageUrl() {
        return mUserProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.mUserProfileImageUrl = userProfileImageUrl;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String userEmail) {
        this.mUserEmail = userEmail;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserFullName() {
        return mUserFullName;
    }

    public void setUserFullName(String userFullName) {
        this.mUserFullName = userFullName;
    }

    public String getUserCountry() {
        return mUserCountry;
    }

    public void setUserCountry(String userCountry) {
        this.mUserCountry = userCountry;
    }

    public int getNumComments() {
        return mNumComments;
    }

    public void setNumComments(int numComments) {
        this.mNumComments = numComments;
    }

    public int getNumLikes() {
        return mNumLikes;
    }

    public void setNumLikes(int numLikes) {
        this.mNumLikes = numLikes;
    }

    public int getNumViews() {
        return numViews;
    }

    public void setNumViews(int numViews) {
        this.numViews = numViews;
    }

    public boolean isLikedByUser() {
        return mIsLikedByUser;
    }

    /**
     * Replaces the flag only and leaves mNumLikes as it is. A caller that toggles a like must
     * adjust the count separately.
     */
    public void setIsLikedByUser(boolean isLikedByUser) {
        this.mIsLikedByUser = isLikedByUser;
    }

    public boolean isInUserWatchlist() {
        return mIsInUserWatchlist;
    }

    public void setIsInUserWatchlists(boolean isInUserWatchlist) {
        this.mIsInUserWatchlist = isInUserWatchlist;
    }

    public boolean isInUserFavorites() {
        return mIsInUserFavorites;
    }

    public void setIsInUserFavorites(boolean isInUserFavorites) {
        this.mIsInUserFavorites = isInUserFavorites;
    }

    /**
     * For helper functions
     */
    public boolean hasExternalVideoId() {
        // Null is checked first, so isEmpty never runs on null. "" gives false, and any other
        // string, including whitespace, gives true.
        return this.getExternalVideoId() != null && !this.getExternalVideoId().isEmpty();
    }

    public boolean hasMp4Url() {
        return this.getMp4Url() != null && !this.getMp4Url().isEmpty();
    }

    public boolean hasHlsUrl() {
        // hasHlsUrl and hasMp4Url are independent, so both can be true at once; choosing between
        // them is left to callers.
        return this.getHlsUrl() != null && !this.getHlsUrl().isEmpty();
    }

    public boolean isBookmarkedByUser() {
        return mIsBookmarkedByUser;
    }

    public void setIsBookmarkedByUser(boolean isBookmarkedByUser) {
        mIsBookmarkedByUser = isBookmarkedByUser;
    }

    public boolean isFavoritedByUser() {
        return mIsFavoritedByUser;
    }

    public void setIsFavoritedByUser(boolean isFavoritedByUser) {
        mIsFavoritedByUser = isFavoritedByUser;
    }

    public String getVideoUpload() {
        return mVideoUpload;
    }

    public void setVideoUpload(String videoUpload) {
        mVideoUpload = videoUpload;
    }

    public String getVideoUploadUrl() {
        return mVideoUploadUrl;
    }

    public void setVideoUploadUrl(String videoUploadUrl) {
        mVideoUploadUrl = videoUploadUrl;
    }

    public boolean isVideoUploaded() {
        return mVideoUploaded;
    }

    public void setVideoUploaded(boolean videoUploaded) {
        mVideoUploaded = videoUploaded;
    }

    public void setPublicUpdate(String publicUpdate) {
        mPublicUpdate = publicUpdate;
    }

    public boolean isWatchedByUser() {
        return mIsWatchedByUser;
    }

    public void setIsWatchedByUser(boolean isWatchedByUser) {
        mIsWatchedByUser = isWatchedByUser;
    }

    public String getPermalink() {
        return mPermalink;
    }

    public void setPermalink(String permalink) {
        mPermalink = permalink;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    public void setShowTitle(String showTitle) {
        mShowTitle = showTitle;
    }
}
