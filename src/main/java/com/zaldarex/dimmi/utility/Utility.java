/*
 * Stateless static helpers for device and build details, connectivity, dates, hashing and leaving
 * the app; none keeps state between calls.
 */
package com.zaldarex.dimmi.utility;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.login.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {

    public static String getDeviceId(Context context) {
        // ANDROID_ID serves as the device id passed to api classes, as BrandActivity does.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null and counts as offline, as does a network that is not yet
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        // Year and day of year are compared in the default time zone; 1 January of two years
        // shares day 1, so only both together identify the day.
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatDate(long millis) {
        // SHORT style in the default locale.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(millis));
    }

    public static String getMD5StringHash(String text) {
        try {
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder hex = new StringBuilder();
            // %02x pads each byte to two lowercase hex digits and prints a negative byte unsigned,
            // so -1 becomes ff and a 16-byte digest gives 32 characters.
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Starts the launcher screen afresh, marked as coming from a session, so it quits the app.
     */
    public static void logout(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.HAS_SESSION, true);
        // CLEAR_TASK with NEW_TASK discards every activity in the task before MainActivity starts,
        // so back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void quitApplication() {
        // Ends the process at once, so onDestroy and other lifecycle callbacks do not run.
        Process.killProcess(Process.myPid());
    }
}
