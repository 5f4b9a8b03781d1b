/*
 * Clicking a country row runs selectCountry. It works out the language from the row's tag, stores
 * the locale, points the API client at that country and opens a new login screen.
 */
package com.lorvotro.micocacolaandina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;

import java.util.Locale;

/**
 * Country picker opened from the flag on the login screen, which finishes itself. Each country
 * row carries its code as tag. The choice is stored by LocaleHelper (prefs "language" and
 * "country"), applied to the API URLs with ClientService.setCountry, and the login is opened again.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_language);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so this screen itself appears in the stored locale.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Nothing in this class calls it; its public (View) signature suits a layout click handler.
     * The tag must be a String country code: tag "BR" gives Locale("pt", "BR"), any other tag,
     * such as "AR", gives Spanish.
     */
    public void selectCountry(View view) {
        String country = (String) view.getTag();
        // Brazil is the only country of the list that does not use Spanish.
        String language = "BR".equals(country) ? "pt" : "es";
        LocaleHelper.setLocale(this, new Locale(language, country));
        ClientService.setCountry(country);
        openLogin();
    }

    @Override
    public void onBackPressed() {
        // The login screen finished when this one opened, so Back goes to a new one.
        openLogin();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
