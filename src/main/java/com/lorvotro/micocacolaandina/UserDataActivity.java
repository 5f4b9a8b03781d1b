/*
 * Runs a step-by-step user-data flow by swapping fragments into one container, starting at
 * UserData1Fragment. updateData and sendCode are the public entry points. updateData stores the
 * email, saves the new data on the server and opens UserData4Fragment when the server answers
 * "OK". sendCode then sends a code for that same email and opens UserData5Fragment when the server
 * answers "OK". Back navigation walks the fragment back stack, but it will not leave the activity
 * while the user's data validation is required and UserData5Fragment is not showing.
 */
package com.lorvotro.micocacolaandina;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.GenericResponse;
import com.lorvotro.micocacolaandina.domain.RegistrarCodigoRequestBody;
import com.lorvotro.micocacolaandina.domain.RegistrarValidacionRequestBody;
import com.lorvotro.micocacolaandina.fragments.user_data.UserData1Fragment;
import com.lorvotro.micocacolaandina.fragments.user_data.UserData4Fragment;
import com.lorvotro.micocacolaandina.fragments.user_data.UserData5Fragment;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataActivity extends AppCompatActivity {

    private static final String TAG = "UserDataActivity";
    private List<String> company;
    /**
     * Set only by updateData and read by sendCode and getEmail, so a sendCode call made before
     * updateData sends a null email.
     */
    private String email;
    private ProgressDialog progress;
    boolean isTermChecked;
    boolean isValidarDatosDone;
    boolean isParamsValidarDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_data);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Goes on the back stack like every other step, so the back stack count is 1 while this
        // first step shows; onBackPressed counts on that.
        openFragment(new UserData1Fragment());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();

        Fragment currentFragment = fm.findFragmentById(R.id.layout_content_main);

        boolean isUserData5Fragment = currentFragment instanceof UserData5Fragment;
        // Pops only when a step lies below the current one. For example, after UserData1Fragment
        // and UserData4Fragment the count is 2, so back returns to the first step. At a count of 1
        // the pop is skipped, so the container is never emptied. Back never pops from
        // UserData5Fragment.
        if(!isUserData5Fragment && fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
            return;
        }

        /**
         * IF THE VALIDATION IS REQUIRED
         * AND THE CURRENT FRAGMENT ISN'T UserData5Fragment
         * THEN DO NOT CLOSE THE ACTIVITY
         * AS THE USER CANNOT SKIP THE VALIDATION
         */
        boolean isRequiredAndNotOnValidationStep = UserUtils.getInstance().getUser().getMValidarDatosRequerido() && !isUserData5Fragment;
        // From UserData5Fragment, or when validation is not required, the activity finishes; in
        // every other case back does nothing.
        if(isRequiredAndNotOnValidationStep) return;

        finish();
    }

    public String getEmail() {
        return email;
    }

    public void openFragment(Fragment fragment) {
        // Every step opened through this overload is pushed onto the back stack.
        openFragment(fragment,true);
    }

    public void openFragment(Fragment fragment, boolean addBackTrack) {
        Log.d(TAG, "openFragment(): "+fragment.toString());
        // Hides the keyboard so it does not stay open over the next step.
        Utils.hideSoftKeyboard(this);

        // The up arrow is hidden on the first step and on UserData5Fragment, the two steps where
        // onBackPressed does not pop.
        showBackInToolbar(
                !(fragment instanceof UserData5Fragment)
                && !(fragment instanceof UserData1Fragment));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Without addToBackStack the replaced step cannot be returned to, and the count that
        // onBackPressed checks stays the same.
        if(addBackTrack) fragmentTransaction.addToBackStack(null);
        // An answer may open the next step after the app went to the background (state saved).
        fragmentTransaction.replace(R.id.layout_content_main, fragment).commitAllowingStateLoss();
    }

    public void showBackInToolbar(boolean show) {
        //BACK BUTTON
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        getSupportActionBar().setDisplayShowHomeEnabled(show);
    }

    /**
     * Returns as soon as the request is enqueued; the next step opens only from the response
     * callback. The password goes through Utils.hash before it is put in the request body, and the
     * other arguments are sent as given.
     */
    public void updateData(String email, String newPass, String tipoTel, String phoneCarac, String phoneNumber){
        this.email = email;
        // Each call makes its own non-cancelable dialog, separate from the progress field. It
        // blocks input until a callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle(R.string.please_wait);
        progress.setMessage("Guardando los datos");
        progress.show();

        ApiClientService apiService = ClientService.getRetro().create(ApiClientService.class);

        RegistrarValidacionRequestBody requestBody = new RegistrarValidacionRequestBody(email, Utils.hash(newPass), tipoTel, phoneCarac, phoneNumber);
        Call<GenericResponse> call = apiService.registrarValidacion(requestBody);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                progress.dismiss();

                // Retrofit leaves body null for non-2xx answers, so those get the generic network
                // message.
                if(response.body() == null) {
                    Toast.makeText(UserDataActivity.this, getString(R.string.error_network_generic), Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if ("OK".equals(response.body().getResponse())){
                        openFragment(new UserData4Fragment());
                    }else {
                        // Detail text wins over the bare response value. For example, a response
                        // of X with empty detail shows X.
                        String message = !TextUtils.isEmpty(response.body().getResponseDetail()) ? response.body().getResponseDetail() : response.body().getResponse();

                        Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                progress.dismiss();
                Log.e(TAG,t.getMessage(),t);
                String message = getString(R.string.error_network_generic);
                // An unreachable host, a timeout or a refused connection counts as no connectivity
                // and gets the no-wifi message; any other failure gets the generic one.
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    message = getString(R.string.error_no_wifi);
                }
                Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the code with the email saved by updateData, and opens UserData5Fragment on "OK"; back
     * from that step finishes the activity. Responses and failures are handled exactly as in
     * updateData.
     */
    public void sendCode(String code) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle(R.string.please_wait);
        progress.setMessage(getString(R.string.sending_key));
        progress.show();

        ApiClientService apiService = ClientService.getRetro().create(ApiClientService.class);

        RegistrarCodigoRequestBody registrarCodigoRequestBody = new RegistrarCodigoRequestBody(email, code);

        Call<GenericResponse> call = apiService.validarCodigo(registrarCodigoRequestBody);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                progress.dismiss();

                if(response.body() == null) {
                    Toast.makeText(UserDataActivity.this, getString(R.string.error_network_generic), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if ("OK".equals(response.body().getResponse())){
                        openFragment(new UserData5Fragment());
                    }
                    else {
                        String message = !TextUtils.isEmpty(response.body().getResponseDetail()) ? response.body().getResponseDetail() : response.body().getResponse();
                        Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                progress.dismiss();
                Log.e(TAG,t.getMessage(),t);

                String message = getString(R.string.error_network_generic);
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    message = getString(R.string.error_no_wifi);
                }

                Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
