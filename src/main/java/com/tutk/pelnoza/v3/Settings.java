/*
 * Wraps one SharedPreferences file with typed getters and setters, plus fixed keys for vendor,
 * domain, access token, refresh token, token time and a logout flag. Every setter opens an editor
 * and calls apply(). apply() updates the in-memory values at once and writes to disk in the
 * background, so a getter called right after a setter already sees the new value.
 */
package com.tutk.pelnoza.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * shared preferences 管理
 */
public class Settings {

    public SharedPreferences prefs;

    public Settings(Context ctx) {
        // Every instance made this way shares the preferences file "PelnoZa3".
        prefs = ctx.getSharedPreferences("PelnoZa3", Context.MODE_MULTI_PROCESS);
    }

    @Deprecated
    public Settings(Context ctx, String s, int mode) {
        // The caller picks both the file name and the mode, so an instance built this way does not
        // see the keys in the default file.
        prefs = ctx.getSharedPreferences(s, mode);
    }

    @Deprecated
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Deprecated
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Deprecated
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Deprecated
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Deprecated
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public String getVendor() {
        return prefs.getString("key_pelnoza_vendor", "");
    }

    public void setVendor(String vendor) {
        prefs.edit().putString("key_pelnoza_vendor", vendor).apply();
    }

    public String getDomain() {
        return prefs.getString("key_pelnoza_domain", "");
    }

    public void setDomain(String domain) {
        prefs.edit().putString("key_pelnoza_domain", domain).apply();
    }

    /**
     * Storing a token also stamps key_pelnoza_token_time with System.currentTimeMillis(), in the
     * same apply, so the token and its time change together.
     */
    public void setToken(String token) {
        Editor editor = prefs.edit();
        editor.putString("key_pelnoza_token", token);
        editor.putLong("key_pelnoza_token_time", System.currentTimeMillis());
        editor.apply();
    }

    public void setTokenTime(long time) {
        Editor editor = prefs.edit();
        editor.putLong("key_pelnoza_token_time", time);
        editor.apply();
    }

    public void setToken(String token, String refreshToken) {
        Editor editor = prefs.edit();
        editor.putString("key_pelnoza_token", token);
        editor.putString("key_pelnoza_refresh_token", refreshToken);
        editor.putLong("key_pelnoza_token_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Unlike setToken, both refreshToken methods leave the stored time unchanged; call
     * setTokenTime if a new token needs a fresh timestamp.
     */
    public void refreshToken(String token, String refreshToken) {
        Editor editor = prefs.edit();
        editor.putString("key_pelnoza_token", (token));
        editor.putString("key_pelnoza_refresh_token", (refreshToken));
        editor.apply();
    }

    public void refreshToken(String token) {
        Editor editor = prefs.edit();
        editor.putString("key_pelnoza_token", (token));
        editor.apply();
    }

    /**
     * Returns an empty string when no token is stored, never the null default of
     * SharedPreferences.
     */
    public String getToken() {
        return prefs.getString("key_pelnoza_token", "");
    }

    public String getRefreshToken() {
        return prefs.getString("key_pelnoza_refresh_token", "");
    }

    /**
     * Returns 0 when no time was ever stored, or after removeToken.
     */
    public long getTokenTime() {
        return prefs.getLong("key_pelnoza_token_time", 0);
    }

    /**
     * Removes the access token and its time but keeps the refresh token, so getRefreshToken still
     * returns it afterwards.
     */
    public void removeToken() {
        Editor editor = prefs.edit();
        editor.remove("key_pelnoza_token");
        editor.remove("key_pelnoza_token_time");
        editor.apply();
    }

    public boolean isLogout() {
        // Returns false until setLogout has stored a value.
        return prefs.getBoolean("key_pelnoza_is_logout", false);
    }

    public void setLogout(boolean isLogout) {
        prefs.edit().putBoolean("key_pelnoza_is_logout", isLogout).apply();
    }
}
