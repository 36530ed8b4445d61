/*
 * Static helpers over SharedPreferences in which each nameSpace names its own private preferences
 * file. Getters return null, -1 or false when a key is absent, and every write or removal commits
 * synchronously.
 */
package com.elletra.panpdolphins.crop;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
  /**
   * All members are static, so instances carry no state.
   */
  public PreferenceUtil() {
  }

  public static String getString(Context ctx, String nameSpace, String key) {
    return getPreference(ctx, nameSpace).getString(key, null);
  }

  public static void putString(Context ctx, String nameSpace, String key, String value) {
    // commit writes to storage before returning; its boolean success result is ignored.
    getPreference(ctx, nameSpace).edit().putString(key, value).commit();
  }

  /**
   * The three remove methods are identical and delete the key whatever type it holds.
   */
  public static void removeString(Context ctx, String nameSpace, String key) {
    getPreference(ctx, nameSpace).edit().remove(key).commit();
  }

  public static int getInt(Context ctx, String nameSpace, String key) {
    // A stored -1 cannot be told apart from a missing key.
    return getPreference(ctx, nameSpace).getInt(key, -1);
  }

  public static void putInt(Context ctx, String nameSpace, String key, int value) {
    getPreference(ctx, nameSpace).edit().putInt(key, value).commit();
  }

  public static void removeInt(Context ctx, String nameSpace, String key) {
    getPreference(ctx, nameSpace).edit().remove(key).commit();
  }

  public static boolean getBoolean(Context ctx, String nameSpace, String key) {
    return getPreference(ctx, nameSpace).getBoolean(key, false);
  }

  public static void putBoolean(Context ctx, String nameSpace, String key, boolean value) {
    getPreference(ctx, nameSpace).edit().putBoolean(key, value).commit();
  }

  public static void removeBoolean(Context ctx, String nameSpace, String key) {
    getPreference(ctx, nameSpace).edit().remove(key).commit();
  }

  /**
   * Deletes every key in that one preferences file only.
   */
  public static void clearAll(Context ctx, String nameSpace) {
    getPreference(ctx, nameSpace).edit().clear().commit();
  }

  private static SharedPreferences getPreference(Context ctx, String nameSpace) {
    // Each nameSpace is its own preferences file.
    return ctx.getSharedPreferences(nameSpace, Context.MODE_PRIVATE);
  }
}
