/*
 * Carries one event as a type string, which dispatchers and listeners compare to route it to
 * handlers. The public constants are the type strings used across the program. Each has the
 * package name as a prefix, so it cannot clash with a short ad hoc type string.
 */
package com.altano.foodheroasia.events;

public class Event {

    public static final String BOOKMARK_LIST_CHANGED = "com.altano.foodheroasia.events.bookmark_list_changed";
    public static final String FAVORITE_LIST_CHANGED = "com.altano.foodheroasia.events.favorite_list_changed";
    public static final String USER_CONTEST_PARTICIPATION_STATUS_CHANGED = "com.altano.foodheroasia.events.user_contest_participation_status_changed";
    public static final String CURRENT_CONTEST_CHECK_COMPLETE = "com.altano.foodheroasia.events.current_contest_check_complete";
    public static final String USER_LOGIN_STATUS_CHANGED = "com.altano.foodheroasia.events.user_login_status_changed";
    public static final String CONTEST_STATUS_CHANGED = "com.altano.foodheroasia.events.contest_status_changed";
    public static final String COMMENT_EDIT_TEXT_BACK_PRESSED = "com.altano.foodheroasia.events.comment_edit_text_back_pressed";


    protected String mType;

    public Event(String type) {
        mType = type;
    }

    public String getType() { return mType; }

}
