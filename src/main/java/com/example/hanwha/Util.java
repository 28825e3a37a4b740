/*
 * Holds static fields shared across the app, plus two helpers that write and read strings in the
 * private "Code" SharedPreferences file, as SplashActivity does with the FCM token.
 */
package com.example.hanwha;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    static public int num;
    static public String appVer = "";
    static public boolean ServiceRunning = false;

    public static double Lat, Lon, Acc;

    static public Boolean isInside = false;
    static public int step = 0;

    static public int heightdialog, widthdialog;
    static public Boolean BtnCheck = false;

    static public void setString(Context context, String key, String data) {
        SharedPreferences pref = context.getSharedPreferences("Code", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, data);
        // apply() writes to disk in the background, but getString sees the new value at once.
        editor.apply();
    }

    static public String getString(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("Code", Activity.MODE_PRIVATE);
        // A missing key returns "" rather than null.
        return pref.getString(key,"");
    }
}
