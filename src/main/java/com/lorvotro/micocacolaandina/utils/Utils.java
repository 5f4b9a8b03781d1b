/*
 * Stateless static helpers used across the app: device and app identification strings, a
 * connectivity check, and date parsing from ISO text into day/month/year display formats. It also
 * has keyboard and toast helpers, email and password validation, and a recursive subset search
 * used to split SKUs for discounts. A SHA-512 hash returned as Base64 and notification
 * cancellation round it out. The only shared state is the four SimpleDateFormat instances, which
 * parseDate, formatDate and formatLongDate reuse.
 */
package com.lorvotro.micocacolaandina.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvotro.micocacolaandina.BuildConfig;
import com.lorvotro.micocacolaandina.client.ClientService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

public class Utils {
    private static final String TAG = "Utils";

    public static final String STR_NO_COMMERCE = "noCommerce";
    public static final String STR_TITLE = "title";
    public static final String STR_URL = "url";
    public static final String STR_SAVE_TRACE = "saveTrace";
    public static final String STR_EMAIL = "email";
    /**
     * Also serves as the preferences key under which UserUtils stores the auth token.
     */
    public static final String STR_TOKEN = "token";
    public static final String STR_COM_ANDROID_LAUNCHER_ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String NOTIFICATION_ACTION = "click_action";

    public static final String NOTIFICATION_SERVER_ID = "notificationId";
    public static final String NOTIFICATION_LOCAL_ID = "notificationLocalId";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_MESSAGE = "body";
    public static final String NOTIFICATION_IMAGE = "image";


    /**
     * These patterns use the device's default locale and time zone for both parsing and display.
     */
    static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    static SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public static final String STR_HTTPS = "https://";
    public static final String STR_HTTP = "http://";

    public static String getDeviceInfo() {
        // Produces "AND - " followed by manufacturer, model, Android release, and the app version
        // name with the platform suffix attached.
        return "AND - " + Build.MANUFACTURER + " " + Build.MODEL + " " +
                Build.VERSION.RELEASE + " " + BuildConfig.VERSION_NAME + ClientService.targetPlatformVersion;
    }

    public static void setDeviceInfo(IDeviceInfo obj) {
        // Arguments follow IDeviceInfo order: app version name and code, SDK version, OS version,
        // device model, extra.
        obj.setDeviceInfo(BuildConfig.VERSION_NAME, "" + BuildConfig.VERSION_CODE, "" + Build.VERSION.SDK_INT,
                "Android " + Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, "");
    }

    public static String getAppId() {
        String appId;
        // Any build target other than the two listed yields "N/D".
        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                appId = "1";
                break;
            case TERMINAL_POS_INI:
                appId = "9149";
                break;
            default:
                appId = "N/D";
        }
        return appId;
    }

    public static boolean isOnline(Activity context) {
        // A null activity is treated as online, so callers without an activity go ahead with their
        // request.
        if (context == null) return true;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection still being set up also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static Date parseDate(String value) {
        Date result = null;
        try {
            // Takes the first 19 characters, the length of yyyy-MM-ddTHH:mm:ss, so trailing
            // fractions or zone suffixes are ignored; shorter or malformed text throws and is
            // swallowed.
            result = isoDateTimeFormat.parse(value.substring(0, 19));
        } catch (Exception ignored) { }

       if (result == null) {
            try {
                // Falls back to the leading yyyy-MM-dd part; a null or unparseable value makes
                // both attempts fail and the method returns null.
                result = isoDateFormat.parse(value.substring(0, 10));
            } catch (Exception ignored) { }
        }

        return result;
    }

    public static String formatDate(String value) {
        Date result = parseDate(value);
        // Text that cannot be parsed is returned unchanged rather than replaced by an empty
        // string.
        return result == null ? value : displayDateFormat.format(result);
    }

    public static String formatLongDate(String value) {
        Date result = parseDate(value);
        return result == null ? value : displayDateTimeFormat.format(result);
    }

    public static void hideSoftKeyboard(Activity context) {
        hideSoftKeyboard(context, true);
    }

    public static void hideSoftKeyboard(Activity context, boolean clearFocus) {
        View view = context.getCurrentFocus();
        if (view != null) {
            // Focus is cleared before hiding, unless the caller asks to keep it.
            if (clearFocus) view.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showSoftKeyboard(EditText edt) {
        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showMessage(Context context, CharSequence message, int duration) {
        // A null context is ignored silently instead of throwing.
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static String FormartKunnr(String kunnrDevolver){
        // Round-trips through int to drop leading zeros, so "000123" becomes "123"; non-numeric
        // text or values beyond int range throw NumberFormatException.
        return String.valueOf(Integer.parseInt(kunnrDevolver));
    }

    // Método para validar un formato de email con Patterns
    public static boolean isValidEmail(String email) {
        // Null or empty input is rejected before the platform email pattern is applied.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Lógica para validación de pass
    private static final String PASS_REGEX =
            "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&#])[A-Za-z\\dd$@$!%*?&#]{8,}";

    // Método para validar un formato de pass
    public static boolean isValidPass(String password) {
        // Primero verificar que no sea nulo o vacío, luego aplicar el patrón.
        return !TextUtils.isEmpty(password) && password.matches(PASS_REGEX);
    }

    //Método Knapsack para optimizar el corte de SKUs para los descuentos
    public static double knapsack(int i, double w, ArrayList<Double> options, ArrayList<Boolean> orig)
    {
        // w is the amount still to cover; a non-positive amount counts as an exact fit.
        if (w <= 0){
            return 0;
        }
        // i only serves as this stop condition; the loop below always scans from index 0 and skips
        // entries already marked in orig.
        if (i >= options.size()) {
            return w;
        }

        double result = w;
        double val;
        // Snapshot of the selection on entry, used to undo each trial before the next candidate is
        // tried.
        ArrayList<Boolean> orig1 = (ArrayList<Boolean>) orig.clone();
        ArrayList<Boolean> result_orig = null;
        for (int j = 0; j < options.size(); j++) {
            val = options.get(j);
            // A candidate must be unselected, positive and strictly smaller than the remaining
            // amount.
            if (!orig.get(j) && 0 < val && val < w) {
                orig.set(j, true);
                double t = knapsack(j + 1, w - val, options, orig);
                // A zero leftover returns at once, leaving that trial's marks in orig as the
                // answer.
                if (t == 0) {
                    // Solución exacta: se deja la selección actual en orig
                    return 0;
                } else if (t < result) {
                    // The smallest leftover so far is kept with a copy of the selection that
                    // produced it.
                    result = t;
                    if(result_orig==null) result_orig=new ArrayList<Boolean>(orig.size());
                    else result_orig.clear();
                    result_orig.addAll(orig);
                }
                orig.clear();
                orig.addAll(orig1);
            }
        }
        // On return orig holds the best selection. For options [3, 5] and w 9, both are chosen,
        // leaving 1, and orig becomes [true, true]; with no usable candidate, orig stays as on
        // entry and w is returned.
        if(result_orig != null){
            orig.clear();
            orig.addAll(result_orig);
        }
        return result;
    }


    //Método para hash SHA-512 en Base64
    public static String hash(String pass) {
        try {
            // Hashes the UTF-16LE bytes, two per character, so the result differs from hashing
            // UTF-8; the 64-byte digest encodes to 88 Base64 characters.
            byte[] password_bytes = pass.getBytes(StandardCharsets.UTF_16LE);

            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] sha512Bytes = md.digest(password_bytes);
            byte[] base64Bytes = Base64.encodeBase64(sha512Bytes);

            return new String(base64Bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null input, yields null
            // instead of propagating.
            return null;
        }
    }

    public static void cancelNotification(Intent intent, Context context) {
        Bundle data = intent.getExtras();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null || data == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so 0 means the intent carries no local
        // notification id.
        int localId = data.getInt(NOTIFICATION_LOCAL_ID);
        if (localId == 0) {
            return;
        }
        Log.i(TAG, "Cancel notification: " + localId);
        mNotificationManager.cancel(localId);
    }

    /**
     * Receives the app's version name and code, the SDK version, the OS version, the device model and
     * an extra field, in that order.
     */
    public interface IDeviceInfo {
        void setDeviceInfo(String appVersionName, String appVersionCode, String soVersionSDK, String soVersionName,
                           String deviceModel, String infoAdicional);
    }
}
