/*
 * Runs the sign-in screen, which offers password, Google, Facebook and fingerprint login. onCreate
 * fires independent server calls that show or hide the social and new-client buttons, check the
 * app version, and may redirect to a regional B2B page. Every login path enqueues a Retrofit call
 * with this activity as the callback. onResponse branches on the login message, and success goes
 * through the terms dialog and into preLogin. preLogin starts five parallel requests; each one
 * sets its done flag and calls main, which continues only once all five are set. main then saves
 * the token, may offer fingerprint enrollment, and opens MainActivity. Fingerprint credentials sit
 * in shared preferences under keys prefixed by the stored country.
 */
package com.lorvotro.micocacolaandina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.client.ENVIRONMENT;
import com.lorvotro.micocacolaandina.client.TargetPlatform;
import com.lorvotro.micocacolaandina.domain.ConfigOpenB2B;
import com.lorvotro.micocacolaandina.domain.ConfirmTermsConditionsResponse;
import com.lorvotro.micocacolaandina.domain.LogLoginWrapper;
import com.lorvotro.micocacolaandina.domain.PagoContactoResponse;
import com.lorvotro.micocacolaandina.domain.Parametro;
import com.lorvotro.micocacolaandina.domain.Parametros;
import com.lorvotro.micocacolaandina.domain.SetUp;
import com.lorvotro.micocacolaandina.domain.UrlExternos;
import com.lorvotro.micocacolaandina.domain.Urls;
import com.lorvotro.micocacolaandina.domain.User;
import com.lorvotro.micocacolaandina.utils.DownloadConcursoExternoImage;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.PermissionUtil;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Retrofit callback for every login request (password, fingerprint, Google and
 * Facebook), so onResponse and onFailure below handle all of them the same way whatever started
 * the call.
 */
public class LoginActivity extends AppCompatActivity implements Callback<User> {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them after first
     * letting the Facebook callback manager claim the result.
     */
    private static final int ID_ACTIVITY_GOOGLE_SIGNIN = 2;
    private static final int ID_ACTIVITY_SOCIAL_APP_REGISTER = 3;
    private static final int ID_ACTIVITY_COUNTRY = 1;
    private static final String TAG = "LoginActivity";

    private TextView message;
    private TextView username;
    private TextView password;
    private ProgressDialog progress;

    /**
     * Filled by the Google or Facebook flow before the server login call, and forwarded to
     * RegisterActivity when the server answers that no credentials exist.
     */
    private String socialAppEmail;
    private String socialAppToken;
    private String socialAppName;
    private String socialAppLastName;

    /**
     * Values of socialAppType, also sent to RegisterActivity as the "type" extra; NONE means
     * password or fingerprint login.
     */
    static final int LOGIN_TYPE_NONE = 0;
    static final int LOGIN_TYPE_GOOGLE = 1;
    static final int LOGIN_TYPE_FACEBOOK = 2;
    /**
     * Reset to NONE by login() and loginWithFingerprint(), so a register screen opened after those
     * paths receives no social extras left over from an earlier attempt.
     */
    private int socialAppType = LOGIN_TYPE_NONE;

    // facebook
    private CallbackManager callbackManager;
    /**
     * Read permissions requested from Facebook; the profile request below asks only for the email
     * and name fields these allow.
     */
    private static final String[] FACEBOOK_PERMISSIONS = new String[]{"email", "public_profile"};

    /**
     * These five flags are the join condition in main(); preLogin clears them and each request
     * callback sets its own, whether it succeeds or fails.
     */
    private boolean isPagoContactoDone;
    private boolean isDecidirDone;
    private boolean isParamsDone;
    private boolean isHSDone;
    private boolean isExternalUrlsDone;
    /**
     * Assigned only from a successful login response; loggedIn uses it to choose between the terms
     * dialog and preLogin.
     */
    private boolean isTermsAccepted;
    private ImageView flag;
    /**
     * Kept so onDestroy and the dialog's activate button can dismiss the enrollment dialog; a null
     * value means no dialog is showing.
     */
    private AlertDialog huellaAlertDialog;
    /**
     * Bound to the main looper so the delayed revert runs on the UI thread; onDestroy removes any
     * pending revert.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Undoes the lockout styling: puts back the red label colour and the original fingerprint
     * bitmap that onAuthenticationError replaced with a grey copy.
     */
    private final Runnable revertColorRunnable = new Runnable() {
        @Override
        public void run() {
            ((TextView) findViewById(R.id.textView_huella)).setTextColor(Color.parseColor("#ce4949"));
            ((ImageView) findViewById(R.id.img_huella)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.huella));
        }
    };

    /**
     * Sends a fire-and-forget device log. It builds a LogLoginWrapper from the current token and
     * registration id, lets Utils.setDeviceInfo fill in device details, and picks the endpoint by
     * build platform. preLogin calls it, but nothing waits on it and main does not depend on its
     * result.
     */
    static void saveDeviceInfo() {
        LogLoginWrapper logLoginWrapper = new LogLoginWrapper();
        logLoginWrapper.Token = UserUtils.getInstance().getToken();
        logLoginWrapper.RegistrationId = UserUtils.getInstance().getRegistrationId();
        Utils.setDeviceInfo(logLoginWrapper);

        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);

        Call<String> call = null;
        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                call = service.logLoginMCC(logLoginWrapper);
                break;
            case TERMINAL_POS_INI:
                call = service.logLoginFromPos(logLoginWrapper);
                break;
        }

        // Both outcomes are only logged; a failed device log never blocks or changes the login
        // flow.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, "LogLogin response: " + (response.body() == null ? "null" : response.body()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        message = findViewById(R.id.login_mensaje);
        TextView huellaText = findViewById(R.id.textView_huella);
        View huellaLayout = findViewById(R.id.layout_huella);
        ImageView huellaImage = findViewById(R.id.img_huella);

        TextView lblVersion = findViewById(R.id.lblVersion);
        // The label shows "v" followed by the version name from UserUtils.
        lblVersion.setText("v" + UserUtils.getInstance().getVersion(this));

        // Non-production builds append the environment name to the welcome text so test builds can
        // be told apart on screen.
        if (ClientService.environmentBuild != ENVIRONMENT.PROD) {
            TextView lblBienvenida = findViewById(R.id.lblBienvenida);
            lblBienvenida.setText(lblBienvenida.getText() + ClientService.environmentName);
        }

        findViewById(R.id.btnLoginGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });

        findViewById(R.id.btnLoginFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opens before the SDK screen and stays until the profile
                // request or the server login ends. WEB_ONLY makes the SDK use its web login
                // dialog, and the result comes back through onActivityResult.
                showProgress();
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList(FACEBOOK_PERMISSIONS));
            }
        });

        // Must exist before any Facebook result arrives, because onActivityResult hands every
        // result to it first and returns if it claims the result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Type and token are stored before the profile request so that a later "no
                // credentials" answer can pass them to RegisterActivity.
                socialAppType = LOGIN_TYPE_FACEBOOK;
                socialAppToken = loginResult.getAccessToken().getToken();

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed profile request (no network...) hands no object.
                        if (object == null) {
                            Utils.showMessage(LoginActivity.this, getString(R.string.facebook_login_error), Toast.LENGTH_LONG);
                            LoginManager.getInstance().logOut();
                            dismissProgress();
                            return;
                        }
                        // optString yields an empty string when a field is missing, e.g. when the
                        // user withheld the email permission, so these values are never null.
                        socialAppEmail = object.optString("email");
                        String name = object.optString("name");
                        // The last word becomes the last name and the rest becomes the first name:
                        // "Ana María López" gives last name "López" and name "Ana María". A
                        // one-word name "Ana" gives last name "Ana" and an empty name. The length
                        // check only matters for a name made entirely of spaces, which split turns
                        // into an empty array.
                        String[] names = name.split(" ");
                        if (names.length > 0) {
                            socialAppLastName = names[names.length - 1];
                            socialAppName = TextUtils.join(" ", Arrays.copyOf(names, names.length - 1));
                        }
                        // Runs inside the Graph callback, so the server call is made only after
                        // the email has been read.
                        facebookLogin();
                    }
                });

                Bundle parameters = new Bundle();
                // Limits the Graph response to the two fields read above by optString.
                parameters.putString("fields", "email,name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error both log the SDK out, so the next tap starts a fresh session,
                // and close the spinner opened by the button.
                Utils.showMessage(LoginActivity.this, getString(R.string.facebook_cancel), Toast.LENGTH_LONG);
                LoginManager.getInstance().logOut();
                dismissProgress();
            }

            @Override
            public void onError(FacebookException error) {
                Utils.showMessage(LoginActivity.this, getString(R.string.facebook_login_error), Toast.LENGTH_LONG);
                LoginManager.getInstance().logOut();
                dismissProgress();
            }
        });

        flag = (ImageView) findViewById(R.id.flag);
        // Only APP_MCC builds make the flag tappable. The language screen is opened with
        // startActivity, and this activity finishes instead of waiting for a result.
        if (ClientService.targetPlatformBuild == TargetPlatform.APP_MCC) {
            flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, LanguageActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // setLanguageFlag needs flag assigned above. loadLanguage pushes the stored country into
        // ClientService before the server calls below are built.
        setLanguageFlag();
        loadLanguage();

        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);

        // Hidden until the server says new clients are allowed; a failure or a null body leaves it
        // hidden.
        View newClient = findViewById(R.id.new_client);
        newClient.setVisibility(View.GONE);
        service.permitirNuevoUsuario().enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                // The isFinishing check stops a late response from touching the views of an
                // activity that is already closing, e.g. after the version check has redirected.
                if (!isFinishing() && response != null && response.body() != null) {
                    findViewById(R.id.new_client).setVisibility(response.body() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });


        // Same pattern as the new-client link: the Google button shows only when the server
        // returns true for this platform.
        findViewById(R.id.btnLoginGoogle).setVisibility(View.GONE);
        Call<Boolean> call = null;
        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                call = service.getPermitirGoogleMCC();
                break;
            case TERMINAL_POS_INI:
                call = service.getPermitirGoogleFromPos();
                break;
        }
        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (!isFinishing() && response != null && response.body() != null) {
                    findViewById(R.id.btnLoginGoogle).setVisibility(response.body() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });

        // Reuses the call variable for the Facebook flag; the button stays hidden on failure or a
        // null body.
        findViewById(R.id.btnLoginFacebook).setVisibility(View.GONE);
        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                call = service.getPermitirFacebookMCC();
                break;
            case TERMINAL_POS_INI:
                call = service.getPermitirFacebookFromPos();
                break;
        }
        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (!isFinishing() && response != null && response.body() != null) {
                    findViewById(R.id.btnLoginFacebook).setVisibility(response.body() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });

        // The server returns "OK" when this version code is accepted. Any other non-null body is
        // passed as updateCode to UpdateTerminalPosActivity and login is abandoned. A failure or a
        // null body leaves the login screen usable.
        Call<String> versionCall = null;
        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                versionCall = service.validateVersionMCC(Utils.getAppId(), UserUtils.getInstance().getVersionCode(this));
                break;
            case TERMINAL_POS_INI:
                versionCall = service.validateVersionFromPos(Utils.getAppId(), UserUtils.getInstance().getVersionCode(this));
                break;
        }
        versionCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isFinishing() && response != null && response.body() != null && !"OK".equals(response.body())) {
                    Intent intent = new Intent(LoginActivity.this, UpdateTerminalPosActivity.class);
                    intent.putExtra("updateCode", response.body());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });

        // The country defaults to "AR" here and in loadLanguage, while the fingerprint keys use
        // "NN" as their fallback prefix.
        SharedPreferences preferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        service.getConfigOpenB2B(preferences.getString("country", "AR")).enqueue(new Callback<ConfigOpenB2B>() {
            @Override
            public void onResponse(Call<ConfigOpenB2B> call, Response<ConfigOpenB2B> response) {
                // A missing or empty regional URL means this country has no B2B redirect, so the
                // login screen stays.
                if (isFinishing() || response == null || response.body() == null || TextUtils.isEmpty(response.body().getUrlB2BRegional())) {
                    return;
                }
                // Fills the template placeholders: "[appSO]" becomes the platform string,
                // "[tokenDevice]" the push token and "[appVersion]" the version name, so the page
                // receives device context in its URL.
                String url = response.body().getUrlB2BRegional()
                        .replace("[appSO]", ClientService.getPlatform())
                        .replace("[tokenDevice]", ClientService.getGCM_Token())
                        .replace("[appVersion]", UserUtils.getInstance().getVersion(LoginActivity.this));
                // The server decides between a Custom Tab and the in-app WebViewBR. The URL for
                // WebViewBR goes through a static field set before the activity starts. Either way
                // this screen finishes.
                if (response.body().isOpenInCustomTabs()) {
                    new CustomTabsIntent.Builder().build().launchUrl(LoginActivity.this, Uri.parse(url));
                } else {
                    WebViewBR.urlRegional = url;
                    startActivity(new Intent(LoginActivity.this, WebViewBR.class));
                }
                finish();
            }

            @Override
            public void onFailure(Call<ConfigOpenB2B> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });

        // check if notification permission is granted
        PermissionUtil.checkPermission(this, "android.permission.POST_NOTIFICATIONS", new PermissionUtil.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                String[] permissions = new String[]{
                        "android.permission.POST_NOTIFICATIONS"
                };

                requestPermissions(permissions, 1);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // nothing to do
            }

            @Override
            public void onPermissionDisabled() {
                // nothing to do
            }

            @Override
            public void onPermissionGranted() {
                // nothing to do
            }
        });

        // fingerprint login available on this device
        if (getIsHuellaReadyToUse(false)) {
            SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
            String country = sharedPreferences.getString("country", "NN");
            // Stored credentials are keyed by country, e.g. country "PE" reads "PEusername".
            // Without a stored country the key becomes "NNusername".
            String username = sharedPreferences.getString(country + "username", "");

            // With no stored username there is nothing to replay, so the fingerprint entry is
            // hidden. The prompt is still built and attached to the hidden label.
            if ("".equals(username)) {
                // if username not exists
                huellaText.setVisibility(View.GONE);
                huellaLayout.setVisibility(View.GONE);
            }

            // Built once and reused for every tap; the description shows the stored username.
            final androidx.biometric.BiometricPrompt.PromptInfo promptInfo = getPromptInfo(username);
            final androidx.biometric.BiometricPrompt biometricPrompt = getBiometricPrompt(huellaText, huellaImage);

            huellaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    biometricPrompt.authenticate(promptInfo);
                }
            });
        } else {
            // A device that cannot authenticate has its stored credentials removed, so a later
            // login will not find stale fingerprint data.
            deleteHideHuella();
            huellaText.setVisibility(View.GONE);
            huellaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the login prompt. Callbacks run on the main executor, so they can update views
     * directly. A success replays the stored credentials through loginWithFingerprint. Only
     * ERROR_LOCKOUT among the errors changes the UI; other errors such as the user cancelling are
     * ignored.
     */
    private androidx.biometric.BiometricPrompt getBiometricPrompt(TextView huellaText, ImageView huellaImage) {
        Executor executor = ContextCompat.getMainExecutor(this);
        return new androidx.biometric.BiometricPrompt(LoginActivity.this,
                executor, new androidx.biometric.BiometricPrompt.AuthenticationCallback() {
            // On biometric authentication error

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Too many failed tries: the system message is shown and the label and icon are
                // greyed until the revert runs.
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    Toast.makeText(LoginActivity.this, errString.toString(), Toast.LENGTH_LONG).show();
                    huellaText.setTextColor(Color.GRAY);
                    Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huella);
                    Bitmap grayscaleBitmap = toGrayscale(originalBitmap);
                    huellaImage.setImageBitmap(grayscaleBitmap);

                    // Restores the colours after 30000 ms, i.e. 30 seconds; onDestroy removes this
                    // callback if the screen closes first.
                    handler.postDelayed(revertColorRunnable, 30000);
                }
            }

            // On biometric authentication success

            @Override
            public void onAuthenticationSucceeded(@NonNull androidx.biometric.BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                loginWithFingerprint();
            }

            // On biometric authentication failed
            @Override
            public void onAuthenticationFailed() {
                // Called for a single unrecognised finger while the prompt stays open, so only a
                // toast is shown.
                super.onAuthenticationFailed();
                Toast.makeText(LoginActivity.this, getString(com.lorvotro.micocacolaandina.R.string.falla_huella_validacion), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A negative button text is required by BiometricPrompt when device-credential fallback is not
     * allowed, so building without it would throw.
     */
    private androidx.biometric.BiometricPrompt.PromptInfo getPromptInfo(String username) {
        androidx.biometric.BiometricPrompt.PromptInfo promptInfo = new androidx.biometric.BiometricPrompt.PromptInfo.Builder().setTitle(getString(com.lorvotro.micocacolaandina.R.string.title_huella))
                .setDescription(getString(R.string.usa_huella_mas_usuario) + " " + username)
                .setNegativeButtonText("Cancel")
                .build();
        return promptInfo;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Draws the original onto a new ARGB_8888 bitmap of the same size through a colour matrix with
     * saturation 0, which removes all colour. The original bitmap is left unchanged.
     */
    public Bitmap toGrayscale(Bitmap original) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(original, 0, 0, paint);
        return bmpGrayscale;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Picks the flag drawable for the current locale; it needs the flag view, which onCreate
     * assigns first.
     */
    void setLanguageFlag() {
        int flagResource = UserUtils.getInstance().getCountryDrawable(LocaleHelper.getLocale());
        Drawable drawable = getResources().getDrawable(flagResource);
        flag.setImageDrawable(drawable);
    }

    /**
     * Copies the stored country, default "AR", into ClientService.
     */
    void loadLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        String country = sharedPreferences.getString("country", "AR");
        ClientService.setCountry(country);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
            case ID_ACTIVITY_GOOGLE_SIGNIN:
                // The country is loaded again before the Google login request is built from the
                // returned account.
                loadLanguage();
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
                break;

            case ID_ACTIVITY_SOCIAL_APP_REGISTER:
                // A successful registration continues exactly like a successful login.
                // isTermsAccepted is assigned only by an "EXITO" response, so after registration
                // it is normally false and the terms dialog follows.
                if (resultCode == Activity.RESULT_OK) {
                    loggedIn();
                } else {
                    // A cancelled or failed registration closes the spinner and signs the Google
                    // client out, whatever the social type was, so the account picker appears
                    // again next time.
                    dismissProgress();
                    AppMiCoca app = (AppMiCoca) getApplication();
                    app.googleSignInClient.signOut();
                }
                break;

            case ID_ACTIVITY_COUNTRY:
                if (resultCode == Activity.RESULT_OK) {
                    setLanguageFlag();
                }
                break;

            // Any other request code closes the spinner and reports a generic network error.
            default:
                Log.d(TAG, "Missing request code: " + requestCode);

                dismissProgress();
                showMessage(getString(R.string.error_network_generic));
                break;
        }
    }

    /**
     * The type is set before the picker opens so a later "no credentials" answer marks the
     * registration as Google. The spinner stays until onActivityResult or the server call ends it.
     */
    void googleLogin() {
        socialAppType = LOGIN_TYPE_GOOGLE;

        Utils.hideSoftKeyboard(this);
        message.setText("");
        showProgress();

        AppMiCoca app = (AppMiCoca) getApplication();
        Intent signInIntent = app.googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, ID_ACTIVITY_GOOGLE_SIGNIN);
    }

    /**
     * getResult throws ApiException when sign-in failed. Otherwise the ID token and profile fields
     * are kept for a possible registration, and the token goes to the server. The reply arrives in
     * this activity's onResponse.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            socialAppEmail = account.getEmail();
            socialAppToken = account.getIdToken();
            socialAppName = account.getGivenName();
            socialAppLastName = account.getFamilyName();

            Log.i(TAG, "Google token received");

            // Each login attempt gets a fresh random registration id, stored in UserUtils before
            // the request so saveDeviceInfo can send the same value later.
            String registrationId = UUID.randomUUID().toString();
            UserUtils.getInstance().setRegistrationId(registrationId);
            ClientService.getRetro().create(ApiClientService.class)
                    .googleLogin(socialAppToken, Utils.getDeviceInfo(), registrationId, ClientService.CODIGO_SUBSISTEMA)
                    .enqueue(this);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

            dismissProgress();
            showMessage(getString(R.string.error_google_login));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            dismissProgress();
            showMessage(getString(R.string.error_google_login));
        }
    }

    /**
     * Relies on socialAppToken and socialAppEmail set in the Facebook callbacks; it is only called
     * from the profile callback once both are known.
     */
    void facebookLogin() {
        String registrationId = UUID.randomUUID().toString();
        UserUtils.getInstance().setRegistrationId(registrationId);
        ClientService.getRetro().create(ApiClientService.class)
                .facebookLogin(socialAppToken, socialAppEmail, Utils.getDeviceInfo(), registrationId, ClientService.CODIGO_SUBSISTEMA)
                .enqueue(this);
    }

    /**
     * Replays the credentials stored by biometricPromtExec. The stored password is already hashed,
     * so unlike login() it is sent as is. The request and response match the password path
     * exactly.
     */
    public void loginWithFingerprint() {
        socialAppType = LOGIN_TYPE_NONE;

        Utils.hideSoftKeyboard(this);
        message.setText("");

        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);

        String registrationId = UUID.randomUUID().toString();
        UserUtils.getInstance().setRegistrationId(registrationId);

        Call<User> call = null;

        SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        String country = sharedPreferences.getString("country", "NN");
        // Empty strings come back when nothing is stored; both values are read under the same
        // country prefix that enrollment wrote.
        String storedUsername = sharedPreferences.getString(country + "username", "");
        String storedPassword = sharedPreferences.getString(country + "password", "");

        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                call = service.loginMCC(storedUsername, storedPassword, Utils.getDeviceInfo(), ClientService.CODIGO_SUBSISTEMA, registrationId);
                break;
            case TERMINAL_POS_INI:
                call = service.loginFromPos(storedUsername, storedPassword, Utils.getDeviceInfo(), ClientService.CODIGO_SUBSISTEMA, registrationId);
                break;
        }

        // The spinner opens only after the call is queued. An exception while queueing is just
        // logged, and no dialog is left open.
        try {
            call.enqueue(this);
            showProgress();
        } catch (Exception e) {
            Log.d("LOGIN", e.getMessage(), e);
        }
    }

    /**
     * Rejects an empty username or password with a message before any network work, then sends the
     * hashed password.
     */
    public void login(View view) {
        String u = username.getText().toString();
        if ("".equals(u)) {
            showMessage(getString(R.string.error_email_requerido));
            return;
        }
        String p = password.getText().toString();
        if ("".equals(p)) {
            showMessage(getString(R.string.error_password_requerido));
            return;
        }
        // The server receives the hash, never the typed text; enrollment stores this same hash so
        // loginWithFingerprint can send an identical value.
        p = Utils.hash(p);

        socialAppType = LOGIN_TYPE_NONE;

        Utils.hideSoftKeyboard(this);
        message.setText("");

        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);

        String registrationId = UUID.randomUUID().toString();
        UserUtils.getInstance().setRegistrationId(registrationId);

        Call<User> call = null;
        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                call = service.loginMCC(u, p, Utils.getDeviceInfo(), ClientService.CODIGO_SUBSISTEMA, registrationId);
                break;
            case TERMINAL_POS_INI:
                call = service.loginFromPos(u, p, Utils.getDeviceInfo(), ClientService.CODIGO_SUBSISTEMA, registrationId);
                break;
        }

        try {
            call.enqueue(this);
            showProgress();
        } catch (Exception e) {
            Log.d("LOGIN", e.getMessage(), e);
        }
    }

    /**
     * Opens the registration page from ClientService in an external browser; nothing returns to
     * this screen.
     */
    public void registrarse(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ClientService.getUrl(ClientService.URL_REGISTRARSE)));
        startActivity(browserIntent);
    }

    public void nuevoCliente(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ClientService.getUrl(ClientService.URL_NUEVO_CLIENTE)));
        startActivity(browserIntent);
    }

    public void resetPassword(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ClientService.getUrl(ClientService.URL_RESET_PASS)));
        startActivity(browserIntent);
    }

    @Override
    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
        if (isFinishing()) return;

        try {
            String message = response.body().getMMensajeLogin();
            // "EXITO" stores the user and reads the terms flag. The spinner stays open on purpose
            // while the terms dialog or preLogin takes over.
            if (message.equals("EXITO")) {
                UserUtils.getInstance().setUser(response.body());
                isTermsAccepted = response.body().getAceptoTerminos();
                loggedIn();
            } else if (message.equals("LOGIN_NO_EXISTEN_CREDENCIALES")) {
                Intent intent = new Intent(this, RegisterActivity.class);
                if (socialAppType != LOGIN_TYPE_NONE) {
                    intent.putExtra("type", socialAppType);
                    intent.putExtra("email", socialAppEmail);
                    intent.putExtra("token", socialAppToken);
                    intent.putExtra("name", socialAppName);
                    intent.putExtra("lastname", socialAppLastName);
                }
                startActivityForResult(intent, ID_ACTIVITY_SOCIAL_APP_REGISTER);
            } else if (message.equals("Debe cambiar el password.")) {
                dismissProgress();
                UserUtils.getInstance().setUser(response.body());
                Intent intent = new Intent(this, ChangePassActivity.class);
                intent.putExtra("username", username.getText().toString());
                intent.putExtra("oldPassword", password.getText().toString());
                startActivity(intent);
                finish();
            } else {
                deleteHideHuella();
                dismissProgress();
                AppMiCoca app = (AppMiCoca) getApplication();
                app.googleSignInClient.signOut();

                String mensaje = message;
                try {
                    // When the message names a string resource, the localised text is shown.
                    // Otherwise getIdentifier returns 0, getString throws, and the raw server text
                    // is kept.
                    mensaje = getString(getResources().getIdentifier(message, "string", getPackageName()));
                } catch (Exception ex) {
                }
                showMessage(mensaje);
            }
        } catch (Exception e) {
            dismissProgress();
            showMessage(getString(R.string.error_conexion_server));
        }
    }

    @Override
    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
        LoginManager.getInstance().logOut();
        if (isFinishing()) return;

        dismissProgress();
        try {
            // Unknown host, timeout and refused connection are grouped as "no connection"; every
            // other failure gets the generic network message.
            if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException)
                showMessage(getString(R.string.error_no_wifi));
            else
                showMessage(getString(R.string.error_network_generic));
        } catch (Exception e) {
            showMessage(getString(R.string.error_network_generic));
        }
    }

    /**
     * Removes both stored credential keys for the current country through the application context
     * and hides the fingerprint row. apply writes in the background.
     */
    void deleteHideHuella() {
        Context context = AppMiCoca.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        String country = sharedPreferences.getString("country", "NN");

        sharedPreferences
                .edit()
                .remove(country + "username")
                .remove(country + "password")
                .apply();

        findViewById(R.id.layout_huella).setVisibility(View.GONE);
    }

    /**
     * Creates a dialog only when none exists, so repeated calls along the login chain never stack
     * dialogs. It is not cancelable, so the user waits for a callback to close it.
     */
    void showProgress() {
        if (isFinishing()) return;
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.please_wait));
            progress.show();
        }
    }

    /**
     * Clearing the reference lets the next showProgress build a new dialog; nothing happens once
     * the activity is finishing.
     */
    void dismissProgress() {
        if (isFinishing()) return;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * Clears the reference after dismissal so a second call is a no-op.
     */
    void dismissHuellaAlertDialog() {
        if (huellaAlertDialog != null && huellaAlertDialog.isShowing()) {
            huellaAlertDialog.dismiss();
            huellaAlertDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending revert keeps the runnable from calling findViewById on a destroyed
        // activity.
        super.onDestroy();
        dismissProgress();
        dismissHuellaAlertDialog();
        handler.removeCallbacks(revertColorRunnable);
    }

    /**
     * Clears the five join flags before firing the requests, so a repeated run, e.g. after
     * accepting the terms, waits for all five again. saveDeviceInfo and Tracer.getIds are not part
     * of the join.
     */
    void preLogin() {
        showProgress();

        isPagoContactoDone = false;
        isDecidirDone = false;
        isParamsDone = false;
        isHSDone = false;
        isExternalUrlsDone = false;

        checkHotSale();
        getExternalUrls();
        getPagosContactoHabilitado();
        getParameters();
        getDecidirApiKeys();
        saveDeviceInfo();
        Tracer.getIds();
    }

    /**
     * Maps the body string to a commerce type. An unknown or null body sets NONE, because equals
     * on a literal is false for null. A failure sets nothing and keeps the previous type.
     */
    void checkHotSale() {
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        service.getECommerceType(UserUtils.getInstance().getToken())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (isFinishing()) return;
                        if ("HOT_SALE".equals(response.body())) {
                            AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_HOT_SALE);
                        } else if ("CYBER_MONDAY".equals(response.body())) {
                            AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_CYBER_MONDAY);
                        } else if ("CYBER_MONDAY_AR".equals(response.body())) {
                            AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_CYBER_MONDAY_AR);
                        } else if ("BLACK_FRIDAY".equals(response.body())) {
                            AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_BLACK_FRIDAY);
                        } else if ("TIENDA_CC".equals(response.body())) {
                            AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_TIENDA_CC);
                        } else {
                            AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_NONE);
                        }

                        isHSDone = true;
                        main();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                        if (isFinishing()) return;

                        isHSDone = true;
                        main();
                    }
                });
    }

    /**
     * Copies known link codes into static ClientService fields and ignores any other code.
     * "CONCURSO_EXT" also turns the contest on and starts its icon download. A null body skips the
     * loop but still marks the step done.
     */
    void getExternalUrls() {
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        service.GetUrlExternas(ClientService.CODIGO_SUBSISTEMA, UserUtils.getInstance().getToken()).enqueue(new Callback<Urls>() {
            @Override
            public void onResponse(Call<Urls> call, Response<Urls> response) {
                if (isFinishing()) return;
                if (response.body() != null) {
                    for (UrlExternos urlExterno : response.body().getUrlExternos()) {
                        if ("URL_WABI".equals(urlExterno.getCode())) {
                            ClientService.URL_TIENDA_WABI = urlExterno.getLink();
                        }
                        if ("CONCURSO_EXT".equals(urlExterno.getCode())) {
                            ClientService.TITULO_CONCURSO_EXTERNO = urlExterno.getTitulo();
                            ClientService.ICO_STRING_CONCURSO_EXTERNO = urlExterno.getUrlIcono();
                            ClientService.URL_CONCURSO_EXTERNO = urlExterno.getLink();
                            ClientService.ISENABLE_CONCURSO_EXTERNO = true;

                            new DownloadConcursoExternoImage().execute(ClientService.ICO_STRING_CONCURSO_EXTERNO);
                        }
                        if ("URL_ENCUESTA".equals(urlExterno.getCode())) {
                            ClientService.URL_ENCUESTA = urlExterno.getLink();
                        }
                    }
                }

                isExternalUrlsDone = true;
                main();
            }

            @Override
            public void onFailure(Call<Urls> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                if (isFinishing()) return;

                isExternalUrlsDone = true;
                main();
            }
        });
    }

    /**
     * The flag is switched off before the request, so a failure or a null body leaves contact
     * payment disabled.
     */
    void getPagosContactoHabilitado() {
        AppConfig.setPagoContactoHabilitado(false);
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        service.pagosContactoHabilitado(UserUtils.getInstance().getToken()).enqueue(new Callback<PagoContactoResponse>() {
            @Override
            public void onResponse(Call<PagoContactoResponse> call, Response<PagoContactoResponse> response) {
                if (isFinishing()) return;
                if (response != null && response.body() != null) {
                    AppConfig.setPagoContactoHabilitado(response.body().isActivoCliente());
                }

                isPagoContactoDone = true;
                main();
            }

            @Override
            public void onFailure(Call<PagoContactoResponse> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                if (isFinishing()) return;

                isPagoContactoDone = true;
                main();
            }
        });
    }

    /**
     * Parameters replace the stored map only when the response is "OK". Duplicate keys keep the
     * last value: entries (a,1) then (a,2) store a=2.
     */
    void getParameters () {
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        service.getParametros(ClientService.CODIGO_SUBSISTEMA, UserUtils.getInstance().getToken()).enqueue(new Callback<Parametros>() {
            @Override
            public void onResponse(Call<Parametros> call, Response<Parametros> response) {
                if (isFinishing()) return;

                if (response.body() != null && "OK".equals(response.body().getResponse())) {
                    List<Parametro> parameters = response.body().getParameterInfoList();
                    Map<String, String> mapParameters = new HashMap<>();

                    for (Parametro parametro : parameters) {
                        mapParameters.put(parametro.getKey(), parametro.getValue());
                    }

                    UserUtils.getInstance().setParametros(mapParameters);
                }

                isParamsDone = true;
                main();
            }

            @Override
            public void onFailure(Call<Parametros> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                if (isFinishing()) return;

                isParamsDone = true;
                main();
            }
        });
    }

    /**
     * The SetUp data goes to AppConfig only on an "OK" response; otherwise the earlier
     * configuration stays.
     */
    void getDecidirApiKeys() {
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        service.getSetUp(UserUtils.getInstance().getToken()).enqueue(new Callback<SetUp>() {
            @Override
            public void onResponse(Call<SetUp> call, Response<SetUp> response) {
                if (isFinishing()) return;

                if (response.body() != null && "OK".equals(response.body().getResponse())) {
                    AppConfig.setUp(response.body());
                }

                isDecidirDone = true;
                main();
            }

            @Override
            public void onFailure(Call<SetUp> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                if (isFinishing()) return;

                isDecidirDone = true;
                main();
            }
        });
    }

    /**
     * Persists the session token and user id after all pre-login data has arrived, since main is
     * the only caller.
     */
    void saveUserInDefaults() {
        SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("token", UserUtils.getInstance().getToken())
                .putInt("user_id", UserUtils.getInstance().getUser().getMUserId())
                .apply();
    }

    /**
     * Users who have not accepted the terms must pass the dialog first; its accept path calls
     * preLogin.
     */
    void loggedIn() {
        if (isTermsAccepted)
            preLogin();
        else
            showTerms();
    }

    /**
     * The join point: each of the five callbacks calls it, and it returns until every flag is set,
     * so the code below runs once per preLogin.
     */
    void main() {
        if (!isDecidirDone || !isHSDone || !isPagoContactoDone || !isExternalUrlsDone || !isParamsDone)
            return;

        saveUserInDefaults();
        dismissProgress();

        // Passing true also requires AppConfig's fingerprint switch, so the feature can be turned
        // off even on capable devices.
        if (getIsHuellaReadyToUse(true)) {
            SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
            String country = sharedPreferences.getString("country", "NN");
            String usernameHuella = sharedPreferences.getString(country + "username", "");
            String usernameEditView = ((TextView) findViewById(R.id.login_username)).getText().toString();
            // An empty username field with a stored username, as after a fingerprint or social
            // login, keeps the stored name and goes straight on. Otherwise the typed name is
            // compared: stored "user1" with typed "user2" shows the enrollment dialog, and no
            // stored name always shows it.
            String username = usernameHuella;
            if (!"".equals(usernameHuella) && "".equals(usernameEditView)) {
                username = usernameHuella;
            } else {
                username = usernameEditView;
            }

            if ("".equals(usernameHuella) || !usernameHuella.equals(username)) {
                // if user has not previously activated fingerprint login or username is different
                mostrarHuellaAlertDialog();
                return;
            }

            // if user has previously activated fingerprint login
            Intent intent = new Intent(this, MainActivity.class);
            // The original launch extras are forwarded, with isFreshLogin marking that this start
            // comes from a login.
            intent.putExtras(getIntent());
            intent.putExtra("isFreshLogin", true);
            startActivity(intent);
            finish();

        } else {
            // delete stored fingerprint credentials
            deleteHideHuella();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("isFreshLogin", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Non-cancelable offer to link fingerprint login to the account just used. Activating starts
     * the prompt; cancelling wipes any stored credentials and continues to MainActivity.
     */
    private void mostrarHuellaAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.huella_alert_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        Button activarHuella = dialogView.findViewById(R.id.Activar);
        Button cancelar = dialogView.findViewById(R.id.Cancelar);

        activarHuella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LoginActivity.this, getString(R.string.validando_huella), Toast.LENGTH_LONG).show();
                dismissHuellaAlertDialog();
                biometricPromtExec();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (huellaAlertDialog != null && huellaAlertDialog.isShowing()) {
                    huellaAlertDialog.dismiss();
                }
                deleteHideHuella();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("isFreshLogin", true);
                startActivity(intent);
                finish();
            }
        });

        huellaAlertDialog = builder.create();
        huellaAlertDialog.show();
    }

    /**
     * Enrollment prompt, separate from the login prompt. Any error, including the user cancelling,
     * shows a toast and continues without saving. Success saves the credentials and continues. An
     * unrecognised finger only keeps the prompt open.
     */
    private void biometricPromtExec() {
        Executor executor = ContextCompat.getMainExecutor(this);
        androidx.biometric.BiometricPrompt biometricPrompt = new androidx.biometric.BiometricPrompt(LoginActivity.this,
                executor, new androidx.biometric.BiometricPrompt.AuthenticationCallback() {
            // On biometric authentication error

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(), getString(R.string.falla_huella_validacion), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("isFreshLogin", true);
                startActivity(intent);
                finish();
            }

            // On biometric authentication success

            @Override
            public void onAuthenticationSucceeded(@NonNull androidx.biometric.BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // Saves what the fields hold now, hashing the password the same way login() does,
                // and overwrites earlier values for this country.
                String password = Utils.hash(((TextView) findViewById(R.id.login_password)).getText().toString());
                String username = ((TextView) findViewById(R.id.login_username)).getText().toString();

                SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
                String country = sharedPreferences.getString("country", "NN");
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString(country + "username", username);
                sharedPreferencesEditor.putString(country + "password", password);
                sharedPreferencesEditor.apply();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("isFreshLogin", true);
                startActivity(intent);
                finish();
            }

            // On biometric authentication failed
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        String country = sharedPreferences.getString("country", "NN");
        String username = sharedPreferences.getString(country + "username", "");

        androidx.biometric.BiometricPrompt.PromptInfo promptInfo = new androidx.biometric.BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(com.lorvotro.micocacolaandina.R.string.title_huella))
                .setDescription(getString(R.string.description_huella))
                .setNegativeButtonText("Cancel")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Skips the toast once the activity is finishing, so late callbacks do not show messages over
     * the next screen.
     */
    void showMessage(String msg) {
        if (isFinishing()) return;
        Utils.showMessage(this, msg, Toast.LENGTH_LONG);
    }

    /**
     * The spinner is closed before the guard so it never stays open behind the dialog. isDestroyed
     * is checked too, because showing a dialog needs a live window.
     */
    void showTerms() {
        dismissProgress();
        if (isFinishing() || isDestroyed()) return;

        // Show Terms
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_login_terms, null);
        WebView webView = dialogView.findViewById(R.id.webView);
        webView.loadUrl(ClientService.getUrlTermsConditions());

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptTerms();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        dialog.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The accept button starts disabled and follows the checkbox, so acceptTerms runs only
        // after it is ticked.
        positiveButton.setEnabled(false);

        CheckBox check = (CheckBox) dialogView.findViewById(R.id.check);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                positiveButton.setEnabled(isChecked);
            }
        });
    }

    /**
     * preLogin runs after a reply, a failure or an exception while queueing; the response body is
     * never checked, so a failed confirmation does not block login.
     */
    void acceptTerms() {
        showProgress();

        Call<ConfirmTermsConditionsResponse> call = ClientService.getRetro().create(ApiClientService.class)
                .confirmTermsConditions(
                        UserUtils.getInstance().getToken(),
                        UserUtils.getInstance().getFirstKunnr4confirmTermsConditions()
                );

        try {
            call.enqueue(new Callback<ConfirmTermsConditionsResponse>() {
                @Override
                public void onResponse(Call<ConfirmTermsConditionsResponse> call, Response<ConfirmTermsConditionsResponse> response) {
                    if (isFinishing()) return;

                    // This spinner is closed before preLogin opens its own, because showProgress
                    // only builds a new dialog when the reference is null.
                    dismissProgress();
                    preLogin();
                }

                @Override
                public void onFailure(Call<ConfirmTermsConditionsResponse> call, Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                    if (isFinishing()) return;

                    dismissProgress();
                    preLogin();
                }
            });
        } catch (Exception e) {
            dismissProgress();
            preLogin();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * With loginOk false only the device capability counts; with true AppConfig's switch must also
     * be on. Any result other than BIOMETRIC_SUCCESS, e.g. no enrolled fingerprints, counts as
     * unavailable.
     */
    private boolean getIsHuellaReadyToUse(boolean loginOk) {
        if (loginOk && !AppConfig.isHuellaDigitalEnabled) return false;

        return BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
