/*
 * Stand-in for the app's REST backend (the "stub server" of the README): the in-memory store behind
 * BackendServer, seeded from stubs/server/seed.json. Not part of the app.
 */
package com.altano.foodheroasia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Users, tokens, reset codes, content, contest entries, per-user lists and uploads, and every answer the
 * API gives, computed from them. Methods are synchronized: the server answers on several threads.
 * The public methods at the bottom are lookups for tests.
 */
public class Store {

    static final int PAGE_SIZE = 10;
    private static final List<String> PROFILE_FIELDS = Arrays.asList("first_name", "last_name", "country",
            "facebook_id", "twitter_id", "profile_image_url", "device_token", "is_optin_mailing_list", "is_agree_tnc");

    /** A refused request: its HTTP status and readable messages (the reply's "errors"). */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final List<String> errors;

        ApiError(int status, String... errors) {
            this(status, Arrays.asList(errors));
        }

        ApiError(int status, List<String> errors) {
            super(errors.toString());
            this.status = status;
            this.errors = errors;
        }
    }

    /** A stored upload: the PUT body and its content type. */
    public static class Upload {
        public final byte[] body;
        public final String contentType;

        Upload(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final String mBase;
    private final List<JsonObject> mUsers = new ArrayList<>(), mVideos = new ArrayList<>(), mShows = new ArrayList<>(),
            mHosts = new ArrayList<>(), mBanners = new ArrayList<>(), mContents = new ArrayList<>(),
            mContests = new ArrayList<>(), mTwitterAccounts = new ArrayList<>();
    private final Map<String, JsonObject> mPages = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();               // auth token -> user id
    private final Map<String, String> mResetCodes = new LinkedHashMap<>();     // reset code -> user id
    private final Map<String, Upload> mUploads = new HashMap<>();
    private final Map<String, List<String>> mLists = new HashMap<>();          // "<user id>/<list>" -> video ids, newest first
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1000;

    /**
     * Loads the seed; "{base}" in it becomes the server's base URL (http://localhost:port/). An
     * upload's "file" is read from seedDir.
     */
    Store(String seedJson, String base, Path seedDir) throws IOException {
        mBase = base;
        JsonObject seed = new JsonParser().parse(seedJson.replace("{base}", base)).getAsJsonObject();
        load(seed, "users", mUsers);
        load(seed, "videos", mVideos);
        load(seed, "shows", mShows);
        load(seed, "hosts", mHosts);
        load(seed, "banners", mBanners);
        load(seed, "contents", mContents);
        load(seed, "contests", mContests);
        load(seed, "twitter_accounts", mTwitterAccounts);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
            mPages.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("uploads").entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            byte[] body = u.has("file") ? Files.readAllBytes(seedDir.resolve(str(u, "file")))
                    : str(u, "text").getBytes(StandardCharsets.UTF_8);
            mUploads.put(e.getKey(), new Upload(body, str(u, "content_type")));
        }
        for (JsonObject u : mUsers) fullName(u);
        for (JsonObject v : mVideos) {
            def(v, "type", "episode");
            def(v, "source", "mp4");
            def(v, "thumbnail_url", "");
            if (!"contest".equals(str(v, "type")) || bool(v, "video_uploaded")) def(v, "mp4_url", base + "uploads/seed-episode.mp4");
        }
    }

    // ---- accounts -------------------------------------------------------------------------------

    public synchronized JsonObject userForToken(String token) {
        String id = token == null ? null : mTokens.get(token);
        return id == null ? null : find(mUsers, "id", id);
    }

    /** login: "username" is a username or an email. Returns the Auth object (id, token, device_token). */
    synchronized JsonObject login(JsonObject form) {
        String name = str(form, "username"), password = str(form, "password");
        if (blank(name) || blank(password)) throw new ApiError(422, "Please enter your username or email and your password.");
        JsonObject u = userByLogin(name.trim());
        if (u == null || !password.equals(str(u, "password"))) throw new ApiError(422, "The username/email or password is incorrect.");
        return session(u, str(form, "device_token"));
    }

    /** Facebook: trusts facebook_id. Twitter: token and secret name a twitter id (seed "twitter_accounts"). */
    synchronized JsonObject socialLogin(JsonObject form) {
        JsonObject u;
        if (!blank(str(form, "facebook_id"))) {
            u = find(mUsers, "facebook_id", str(form, "facebook_id"));
            if (u == null) throw new ApiError(422, "No account is linked to this Facebook profile yet. Please sign up.");
        } else if (!blank(str(form, "twitter_access_token"))) {
            JsonObject account = null;
            for (JsonObject a : mTwitterAccounts) {
                if (str(a, "access_token").equals(str(form, "twitter_access_token"))
                        && str(a, "access_token_secret").equals(str(form, "twitter_access_token_secret"))) account = a;
            }
            if (account == null) throw new ApiError(422, "The Twitter credentials could not be verified.");
            u = find(mUsers, "twitter_id", str(account, "twitter_id"));
            if (u == null) throw new ApiError(422, "No account is linked to this Twitter profile yet. Please sign up.");
        } else {
            throw new ApiError(422, "Facebook or Twitter credentials are required.");
        }
        return session(u, str(form, "device_token"));
    }

    synchronized JsonObject createUser(JsonObject body) {
        List<String> errors = new ArrayList<>();
        validateAccount(null, body, true, errors);
        if (blank(str(body, "password"))) errors.add("Password is required.");
        if (!errors.isEmpty()) throw new ApiError(422, errors);
        JsonObject u = new JsonObject();
        u.addProperty("id", newId());
        u.addProperty("profile_image_url", "");
        u.addProperty("username", str(body, "username").trim());
        u.addProperty("email", str(body, "email").trim());
        u.addProperty("password", str(body, "password"));
        copyProfile(body, u);
        mUsers.add(u);
        return userJson(u, imageUpload(u, str(body, "image_upload")));
    }

    /** Only the token's own user; a new password needs current_password; image_upload names a picture to PUT. */
    synchronized JsonObject updateUser(JsonObject me, String id, JsonObject body) {
        if (!id.equals(str(me, "id"))) throw new ApiError(403, "You can only change your own account.");
        List<String> errors = new ArrayList<>();
        validateAccount(me, body, false, errors);
        String password = str(body, "password");
        if (!blank(password) && !str(me, "password").equals(str(body, "current_password"))) {
            errors.add("Your current password is incorrect.");
        }
        if (!errors.isEmpty()) throw new ApiError(422, errors);
        if (!blank(str(body, "username"))) me.addProperty("username", str(body, "username").trim());
        if (!blank(str(body, "email"))) me.addProperty("email", str(body, "email").trim());
        if (!blank(password)) me.addProperty("password", password);
        copyProfile(body, me);
        return userJson(me, imageUpload(me, str(body, "image_upload")));
    }

    /** Makes a one-time reset code for a username or email; it is "e-mailed" to stdout. */
    synchronized void createResetCode(JsonObject body) {
        String who = str(body, "username_email");
        if (blank(who)) throw new ApiError(422, "Please enter your username or email.");
        JsonObject u = userByLogin(who.trim());
        if (u == null) throw new ApiError(422, "No account was found for \"" + who.trim() + "\".");
        String code;
        do {
            code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        } while (mResetCodes.containsKey(code));
        mResetCodes.put(code, str(u, "id"));
        System.out.println("[stub backend] password reset code for " + str(u, "username") + " <" + str(u, "email") + ">: " + code);
    }

    synchronized void resetPassword(String code, JsonObject body) {
        if (!mResetCodes.containsKey(code)) throw new ApiError(422, "The reset code is invalid or has already been used.");
        String password = str(body, "password");
        if (blank(password)) throw new ApiError(422, "Please enter a new password.");
        find(mUsers, "id", mResetCodes.remove(code)).addProperty("password", password);
    }

    // ---- content --------------------------------------------------------------------------------

    synchronized JsonObject page(String slug) {
        JsonObject p = mPages.get(slug);
        if (p == null) throw new ApiError(404, "No page \"" + slug + "\".");
        return p;
    }

    synchronized JsonArray banners(int page) {
        return page(mBanners, page, Function.identity());
    }

    synchronized JsonArray shows(int page) {
        return page(mShows, page, Function.identity());
    }

    synchronized JsonArray hosts(int page) {
        return page(mHosts, page, Function.identity());
    }

    synchronized JsonArray showEpisodes(JsonObject me, String showId, int page) {
        existing(mShows, showId, "show");
        return videoPage(me, page, v -> showId.equals(str(v, "show_id")));
    }

    synchronized JsonArray hostVideos(JsonObject me, String hostId, int page) {
        existing(mHosts, hostId, "host");
        return videoPage(me, page, v -> hostId.equals(str(v, "host_id")));
    }

    /** All episodes, newest first; keywords match title, descriptions or show title, ignoring case. */
    synchronized JsonArray episodes(JsonObject me, int page, String keywords) {
        String k = blank(keywords) ? null : keywords.trim().toLowerCase(Locale.ROOT);
        return videoPage(me, page, v -> "episode".equals(str(v, "type")) && (k == null
                || matches(k, str(v, "title"), str(v, "short_description"), str(v, "long_description"), showTitle(v))));
    }

    /** kind: "recipe", "blog_post" or "instagram". Not paged. */
    synchronized JsonArray hostContent(String hostId, String kind) {
        existing(mHosts, hostId, "host");
        JsonArray a = new JsonArray();
        for (JsonObject c : mContents) if (hostId.equals(str(c, "host_id")) && kind.equals(str(c, "kind"))) a.add(c);
        return a;
    }

    synchronized JsonObject video(JsonObject me, String id) {
        return videoJson(existing(mVideos, id, "video"), me);
    }

    // ---- the user's likes and lists (lists: "watchlist", "favorites", "history", "likes") --------

    synchronized JsonObject setLike(JsonObject me, String id, boolean liked) {
        JsonObject v = existing(mVideos, id, "video");
        if (toggle(me, "likes", id, liked)) v.addProperty("num_likes", Math.max(0, num(v, "num_likes") + (liked ? 1 : -1)));
        return videoJson(v, me);
    }

    synchronized JsonObject setListed(JsonObject me, String id, String list, boolean listed) {
        JsonObject v = existing(mVideos, id, "video");
        toggle(me, list, id, listed);
        return videoJson(v, me);
    }

    /** A view: to the top of History, off Watch Later, one more num_views. */
    synchronized JsonObject markWatched(JsonObject me, String id) {
        JsonObject v = existing(mVideos, id, "video");
        list(me, "history").remove(id);
        list(me, "history").add(0, id);
        list(me, "watchlist").remove(id);
        v.addProperty("num_views", num(v, "num_views") + 1);
        return videoJson(v, me);
    }

    synchronized JsonArray myList(JsonObject me, String list, int page) {
        List<JsonObject> videos = new ArrayList<>();
        for (String id : list(me, list)) {
            JsonObject v = find(mVideos, "id", id);
            if (v != null) videos.add(v);
        }
        return page(videos, page, v -> videoJson(v, me));
    }

    // ---- contest --------------------------------------------------------------------------------

    /** The current contest or JSON null; user_is_contestant/user_video_id: the asking user's entry, uploaded or not. */
    synchronized JsonElement currentContest(JsonObject me) {
        JsonObject c = find(mContests, "current", "true");
        if (c == null) return JsonNull.INSTANCE;
        JsonObject o = copy(c);
        JsonObject entry = me == null ? null : entryOf(str(c, "id"), str(me, "id"));
        o.addProperty("user_is_contestant", entry != null);
        o.addProperty("user_video_id", entry != null ? str(entry, "id") : null);
        return o;
    }

    /**
     * Entries whose upload is complete; keywords match title, description or user name, country the user's
     * country code; sort "likes" or "views" descending, otherwise newest first. flag: "is_finalist" etc.
     */
    synchronized JsonArray contestants(JsonObject me, String contestId, int page, String keywords, String country,
                                       String sort, String flag) {
        existing(mContests, contestId, "contest");
        String k = blank(keywords) ? null : keywords.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject v : newestFirst(mVideos)) {
            if (!contestId.equals(str(v, "contest_id")) || !bool(v, "video_uploaded") || (flag != null && !bool(v, flag))) continue;
            JsonObject o = videoJson(v, me);
            if (k != null && !matches(k, str(o, "title"), str(o, "long_description"), str(o, "user_full_name"))) continue;
            if (!blank(country) && !country.trim().equalsIgnoreCase(str(o, "user_country"))) continue;
            entries.add(o);
        }
        if ("likes".equals(sort) || "views".equals(sort)) {
            String key = "num_" + sort;
            Collections.sort(entries, (a, b) -> num(b, key) - num(a, key));
        }
        return page(entries, page, Function.identity());
    }

    /** Creates (or, while its upload is unfinished, renews) the user's entry; the reply has video_upload_url. */
    synchronized JsonObject submitVideo(JsonObject me, String contestId, JsonObject body) {
        JsonObject c = existing(mContests, contestId, "contest");
        if (!bool(c, "current") || !"submission".equals(str(c, "phase"))) throw new ApiError(422, "This contest is not taking entries.");
        if (blank(str(body, "title"))) throw new ApiError(422, "Please give your video a title.");
        JsonObject entry = entryOf(contestId, str(me, "id"));
        if (entry != null && bool(entry, "video_uploaded")) throw new ApiError(422, "You have already entered this contest.");
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("id", newId());
            entry.addProperty("type", "contest");
            entry.addProperty("source", "mp4");
            entry.addProperty("contest_id", contestId);
            entry.addProperty("user_id", str(me, "id"));
            entry.addProperty("thumbnail_url", "");
            entry.addProperty("num_likes", 0);
            entry.addProperty("num_views", 0);
            entry.addProperty("video_uploaded", false);
            mVideos.add(entry);
        }
        entry.addProperty("title", str(body, "title").trim());
        entry.addProperty("long_description", str(body, "long_description") == null ? "" : str(body, "long_description"));
        entry.addProperty("published_at", java.time.Instant.now().toString());
        entry.addProperty("video_upload", "contest-" + str(entry, "id") + "-" + randomHex(4) + ".mp4");
        JsonObject o = videoJson(entry, me);
        o.addProperty("video_upload_url", mBase + "uploads/" + str(entry, "video_upload"));
        return o;
    }

    /** The entry's file has arrived at its upload URL: it becomes playable from there. */
    synchronized JsonObject notifyUploaded(JsonObject me, String id, JsonObject body) {
        JsonObject v = existing(mVideos, id, "video");
        if (!str(me, "id").equals(str(v, "user_id"))) throw new ApiError(403, "You can only change your own video.");
        if (!bool(body, "video_uploaded")) throw new ApiError(422, "video_uploaded must be true.");
        String key = str(v, "video_upload");
        if (key == null || !mUploads.containsKey(key)) throw new ApiError(422, "The video file has not been uploaded yet.");
        v.addProperty("video_uploaded", true);
        v.addProperty("mp4_url", mBase + "uploads/" + key);
        return videoJson(v, me);
    }

    // ---- uploads --------------------------------------------------------------------------------

    synchronized void putUpload(String key, byte[] body, String contentType) {
        mUploads.put(key, new Upload(body, contentType == null ? "application/octet-stream" : contentType));
    }

    // ---- replies --------------------------------------------------------------------------------

    /** A user as the API shows it (no password); imageUploadUrl is added when a picture upload was asked for. */
    synchronized JsonObject userJson(JsonObject u, String imageUploadUrl) {
        JsonObject o = copy(u);
        o.remove("password");
        if (imageUploadUrl != null) o.addProperty("image_upload_url", imageUploadUrl);
        return o;
    }

    /** A video with the asking user's flags, its show title and, for contest entries, the contestant. */
    private JsonObject videoJson(JsonObject v, JsonObject me) {
        JsonObject o = copy(v);
        String id = str(v, "id");
        boolean watchlist = me != null && list(me, "watchlist").contains(id);
        boolean favorite = me != null && list(me, "favorites").contains(id);
        o.addProperty("is_liked_by_user", me != null && list(me, "likes").contains(id));
        o.addProperty("is_in_user_watchlist", watchlist);
        o.addProperty("is_bookmarked_by_user", watchlist);
        o.addProperty("is_in_user_favorites", favorite);
        o.addProperty("is_favorited_by_user", favorite);
        o.addProperty("is_watched_by_user", me != null && list(me, "history").contains(id));
        if (showTitle(v) != null) o.addProperty("show_title", showTitle(v));
        JsonObject user = str(v, "user_id") == null ? null : find(mUsers, "id", str(v, "user_id"));
        if (user != null) {
            o.addProperty("user_full_name", str(user, "full_name"));
            o.addProperty("user_country", str(user, "country"));
            o.addProperty("user_profile_image_url", str(user, "profile_image_url") == null ? "" : str(user, "profile_image_url"));
        }
        def(o, "permalink", mBase + "api/videos/" + id);
        return o;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private JsonObject session(JsonObject u, String deviceToken) {
        if (!blank(deviceToken)) u.addProperty("device_token", deviceToken);
        String token = randomHex(20);
        mTokens.put(token, str(u, "id"));
        JsonObject auth = new JsonObject();
        auth.addProperty("id", str(u, "id"));
        auth.addProperty("token", token);
        auth.addProperty("device_token", str(u, "device_token"));
        return auth;
    }

    private void validateAccount(JsonObject self, JsonObject body, boolean required, List<String> errors) {
        String username = str(body, "username"), email = str(body, "email");
        if (blank(username)) {
            if (required || username != null) errors.add("Username is required.");
        } else if (taken(self, "username", username.trim())) {
            errors.add("The username \"" + username.trim() + "\" is already taken.");
        }
        if (blank(email)) {
            if (required || email != null) errors.add("Email is required.");
        } else if (!email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            errors.add("\"" + email.trim() + "\" is not a valid email address.");
        } else if (taken(self, "email", email.trim())) {
            errors.add("An account with the email \"" + email.trim() + "\" already exists.");
        }
        for (String social : Arrays.asList("facebook_id", "twitter_id")) {
            if (!blank(str(body, social)) && taken(self, social, str(body, social))) {
                errors.add("This " + (social.startsWith("f") ? "Facebook" : "Twitter") + " profile is already linked to another account.");
            }
        }
    }

    private boolean taken(JsonObject self, String key, String value) {
        for (JsonObject u : mUsers) if (u != self && value.equalsIgnoreCase(str(u, key))) return true;
        return false;
    }

    private void copyProfile(JsonObject from, JsonObject to) {
        for (String k : PROFILE_FIELDS) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
        fullName(to);
    }

    /** full_name follows first and last name. */
    private static void fullName(JsonObject u) {
        String first = str(u, "first_name"), last = str(u, "last_name");
        u.addProperty("full_name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
    }

    /** For image_upload "x.jpg": a fresh upload key; profile_image_url becomes its GET URL. Returns the PUT URL. */
    private String imageUpload(JsonObject u, String name) {
        if (blank(name)) return null;
        int dot = name.lastIndexOf('.');
        String url = mBase + "uploads/profile-" + str(u, "id") + "-" + randomHex(4) + (dot >= 0 ? name.substring(dot) : ".jpg");
        u.addProperty("profile_image_url", url);
        return url;
    }

    private JsonObject userByLogin(String name) {
        JsonObject u = find(mUsers, "username", name);
        return u != null ? u : find(mUsers, "email", name);
    }

    private JsonObject entryOf(String contestId, String userId) {
        for (JsonObject v : mVideos) if (contestId.equals(str(v, "contest_id")) && userId.equals(str(v, "user_id"))) return v;
        return null;
    }

    private String showTitle(JsonObject v) {
        JsonObject show = str(v, "show_id") == null ? null : find(mShows, "id", str(v, "show_id"));
        return show == null ? null : str(show, "title");
    }

    private JsonArray videoPage(JsonObject me, int page, Predicate<JsonObject> filter) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject v : newestFirst(mVideos)) if (filter.test(v)) videos.add(v);
        return page(videos, page, v -> videoJson(v, me));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> videos) {
        List<JsonObject> sorted = new ArrayList<>(videos);
        Collections.sort(sorted, Comparator.comparing((JsonObject v) -> String.valueOf(str(v, "published_at"))).reversed());
        return sorted;
    }

    /** 1-based pages of PAGE_SIZE; past the end is empty. */
    private static <T> JsonArray page(List<T> items, int page, Function<T, ? extends JsonElement> toJson) {
        JsonArray a = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(items.size(), from + PAGE_SIZE); i++) a.add(toJson.apply(items.get(i)));
        return a;
    }

    private List<String> list(JsonObject me, String name) {
        String key = str(me, "id") + "/" + name;
        if (!mLists.containsKey(key)) mLists.put(key, new ArrayList<String>());
        return mLists.get(key);
    }

    /** Puts the id at the top of the list or takes it off; true when that changed anything. */
    private boolean toggle(JsonObject me, String name, String id, boolean listed) {
        List<String> l = list(me, name);
        if (!listed) return l.remove(id);
        if (l.contains(id)) return false;
        l.add(0, id);
        return true;
    }

    private static boolean matches(String keywords, String... texts) {
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(keywords)) return true;
        return false;
    }

    private static JsonObject existing(List<JsonObject> items, String id, String what) {
        JsonObject o = find(items, "id", id);
        if (o == null) throw new ApiError(404, "No " + what + " with id " + id + ".");
        return o;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject o : items) if (value.equalsIgnoreCase(str(o, key))) return o;
        return null;
    }

    private static void load(JsonObject seed, String table, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(table)) into.add(e.getAsJsonObject());
    }

    private String newId() {
        return String.valueOf(mNextId++);
    }

    private String randomHex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format(Locale.ROOT, "%02x", mRandom.nextInt(256)));
        return s.toString();
    }

    static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key));
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static void def(JsonObject o, String key, String value) {
        if (str(o, key) == null) o.addProperty(key, value);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- lookups for tests ----------------------------------------------------------------------

    /** The stored user (password included) by username or email, or null. A copy. */
    public synchronized JsonObject findUser(String usernameOrEmail) {
        JsonObject u = userByLogin(usernameOrEmail);
        return u == null ? null : copy(u);
    }

    /** Logs the user in without a password check, as a test's shortcut; returns the auth token. */
    public synchronized String tokenFor(String username) {
        return str(session(find(mUsers, "username", username), null), "token");
    }

    /** The newest unused reset code of a user (by username or email), or null. */
    public synchronized String latestResetCode(String usernameOrEmail) {
        JsonObject u = userByLogin(usernameOrEmail);
        String latest = null;
        for (Map.Entry<String, String> e : mResetCodes.entrySet()) if (u != null && e.getValue().equals(str(u, "id"))) latest = e.getKey();
        return latest;
    }

    public synchronized Upload findUpload(String key) {
        return mUploads.get(key);
    }

    /** A stored video or contest entry as stored (no per-user flags), or null. A copy. */
    public synchronized JsonObject findVideo(String id) {
        JsonObject v = find(mVideos, "id", id);
        return v == null ? null : copy(v);
    }

    /** A user's video ids, most recent first; list: "watchlist", "favorites", "history" or "likes". */
    public synchronized List<String> listOf(String username, String list) {
        JsonObject u = find(mUsers, "username", username);
        return u == null ? Collections.<String>emptyList() : new ArrayList<>(list(u, list));
    }
}
