/*
 * Application subclass that sets up process-wide state before any activity runs. attachBaseContext
 * sends the base context through LocaleHelper, and onCreate stores the application context in a
 * static field, initialises Firebase and builds a Google Sign-In client that requests the user's
 * email and an ID token.
 */
package com.lorvotro.micocacolaandina;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;

public class AppMiCoca extends Application {

    /**
     * Null until onCreate runs, so code that runs before the application is created must not read
     * it.
     */
    public static Context context;

    // Google SignIn
    public GoogleSignInClient googleSignInClient;

    @Override
    protected void attachBaseContext(Context base) {
        // Whatever context LocaleHelper.onAttach returns becomes the application's base context.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        FirebaseApp.initializeApp(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(CLIENT_ID)
                .build();
        // Kept on the Application instance, so it lives for as long as the process does.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * OAuth client ID passed to requestIdToken; the ID token Google returns is issued for this
     * client.
     */
    static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

}
