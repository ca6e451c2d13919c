/*
 * Reads and writes the app's settings and user data as static key-value pairs in one private
 * SharedPreferences file, reached through the application context. The string getters return ""
 * for keys never written, so callers test for empty rather than null. Writes use apply, which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package com.lanmerix.cine.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and user data (SharedPreferences).
 */
public class ApplicationData {

    private static final String PREFERENCES = "cine_preferences";
    private static final String THEME_DARK = "theme_dark";
    private static final String REGISTRATION_EMAIL = "registration_email";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_DNI = "user_dni";
    private static final String COMPLEJO_ACTUAL = "complejo_actual";
    private static final String DATA_UP_TO_DATE = "data_up_to_date";
    private static final String FCM_USER_ID = "fcm_user_id";
    private static final String PENDING_FCM_TOKEN = "pending_fcm_token";
    private static final String PUSH_MESSAGES = "push_messages";

    private static SharedPreferences getPreferences(Context context) {
        // Any Activity or Fragment context passed in reaches the same file, because the
        // application context is used.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    private static void setString(Context context, String key, String value) {
        // apply saves to disk later, but a read made right after already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getThemeDark(Context context) {
        // The dark theme is used until a value is stored.
        return getPreferences(context).getBoolean(THEME_DARK, true);
    }

    public static String getRegistrationEmail(Context context) {
        return getString(context, REGISTRATION_EMAIL);
    }

    public static void setRegistrationEmail(Context context, String email) {
        setString(context, REGISTRATION_EMAIL, email);
    }

    public static String getUserEmail(Context context) {
        return getString(context, USER_EMAIL);
    }

    public static void setUserEmail(Context context, String email) {
        setString(context, USER_EMAIL, email);
    }

    public static long getUserDni(Context context) {
        // Returns 0 when no DNI has been stored.
        return getPreferences(context).getLong(USER_DNI, 0);
    }

    public static void setUserDni(Context context, long dni) {
        getPreferences(context).edit().putLong(USER_DNI, dni).apply();
    }

    public static String getComplejoActual(Context context) {
        return getString(context, COMPLEJO_ACTUAL);
    }

    /**
     * Holds the current complex as a JSON string; reading it before any set gives "".
     */
    public static void setComplejoActual(Context context, String complejoJson) {
        setString(context, COMPLEJO_ACTUAL, complejoJson);
    }

    public static boolean isDataUpToDate(Context context) {
        // False until setDataUpToDate(true) runs, so a fresh install starts out not up to date.
        return getPreferences(context).getBoolean(DATA_UP_TO_DATE, false);
    }

    public static void setDataUpToDate(Context context, boolean upToDate) {
        getPreferences(context).edit().putBoolean(DATA_UP_TO_DATE, upToDate).apply();
    }

    public static String getFcmUserId(Context context) {
        // Returns "" when no id has been stored.
        return getString(context, FCM_USER_ID);
    }

    public static String getPendingFcmToken(Context context) {
        return getString(context, PENDING_FCM_TOKEN);
    }

    public static void setPendingFcmToken(Context context, String token) {
        // Overwrites any earlier pending token.
        setString(context, PENDING_FCM_TOKEN, token);
    }

    /** The received push messages, as a JSON array; "" when none. */
    public static String getPushMessages(Context context) {
        return getString(context, PUSH_MESSAGES);
    }

    public static void setPushMessages(Context context, String messagesJson) {
        // Callers store the whole array at once, and PushMessage.fromJson reads it back.
        setString(context, PUSH_MESSAGES, messagesJson);
    }
}
