/*
 * Static helpers that store and read the last online account, its password and a payment callback
 * URL in the private "sdk" SharedPreferences file; each getter returns an empty string when its
 * key was never saved.
 */
package com.ixnevio.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;

public class SDKSharedPreferences {
    private static final String DATABASE = "sdk";

    /**
     * 保存改手机玩过的在线账号
     * 
     * @param context
     * @param account
     * @param passwd
     */
    public static void saveSharePreferences(Context context, String account, String passwd) {
        // commit writes synchronously and blocks until the file is saved; account and password are
        // written in a single commit.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("account", account);
        editor.putString("passwd", passwd);
        editor.commit();
    }

    public static String getSharePreferencesAccount(Context context) {
        return context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE).getString("account", "");
    }

    public static void saveSharePreferencesPaycallbackUrl(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mPaycallbackUrl", url);
        editor.commit();
    }

    public static String getSharePreferencesPaycallbackUrl(Context context) {
        return context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE).getString("mPaycallbackUrl", "");
    }

    public static String getSharePreferencesPwd(Context context) {
        return context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE).getString("passwd", "");
    }

    /**
     * Clearing stores an empty string rather than removing the key, so getSharePreferencesPwd
     * returns "" either way while the saved account stays.
     */
    public static void clearSharePreferencesPwd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("passwd", "");
        editor.commit();
    }
}
