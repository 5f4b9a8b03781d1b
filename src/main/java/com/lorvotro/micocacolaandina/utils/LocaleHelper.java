/*
 * Keeps the app's chosen Locale in a static field, loads it lazily from private SharedPreferences,
 * and returns Contexts configured with it. onAttach reads the stored language and country only
 * while the field is null, falling back to the given or built-in defaults, and then wraps the
 * context. setLocale replaces the cached value, makes it the JVM default and writes it back. Later
 * onAttach calls use it without rereading preferences.
 */
package com.lorvotro.micocacolaandina.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Locale;

public class LocaleHelper {

    private static final String DEFAULT_LANGUAGE = "es";
    private static final String DEFAULT_COUNTRY = "AR";

    /**
     * Null until onAttach or setLocale runs, so getLocale returns null before either is called.
     */
    private static Locale locale;

    @NonNull
    public static Context onAttach(@NonNull Context context) {
        if (locale == null) {
            getPersistedData(context, DEFAULT_LANGUAGE, DEFAULT_COUNTRY);
        }
        return updateContextLocale(context, locale);
    }

    @NonNull
    public static Context onAttach(@NonNull Context context, String defaultLanguage, String defaultCountry) {
        if (locale == null) {
            getPersistedData(context, defaultLanguage, defaultCountry);
        }
        return updateContextLocale(context, locale);
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(@NonNull Context context, @NonNull Locale locale) {
        LocaleHelper.locale = locale;
        Locale.setDefault(locale);
        persist(context);
    }

    @NonNull
    private static Context updateContextLocale(@NonNull Context context, @NonNull Locale locale) {
        return updateResources(context, locale);
    }

    private static void getPersistedData(@NonNull Context context, String defaultLanguage, String defaultCountry) {
        // The preference file name and the "language" and "country" keys must match persist, or a
        // saved choice would not be read back.
        SharedPreferences preferences = context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        String language = preferences.getString("language", defaultLanguage);
        String country = preferences.getString("country", defaultCountry);
        locale = new Locale(language, country);
        Locale.setDefault(locale);
    }

    private static void persist(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", locale.getLanguage());
        editor.putString("country", locale.getCountry());
        // apply writes asynchronously. The static field already holds the new locale, so this
        // process does not wait for the write to finish.
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context updateResources(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // The configuration object taken from the context's resources is modified before a new
        // context is created from it. Callers must use the returned context for resources to load
        // in the new locale.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
