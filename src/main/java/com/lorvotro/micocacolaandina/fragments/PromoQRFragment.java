/*
 * Runs a promotion-code redemption screen. A code comes from the camera or from typed input, and
 * acceptManual passes it to consultarCodigoCanje. That method asks the server whether the code is
 * unused and shows its description. On confirmation it waits a random time, checks the code again
 * and then registers the redemption. onCreateView wires the views and camera, asks for camera
 * permission and refreshes the token, and only then does tokenDidRefresh load the banner,
 * products, redemption report and terms. The fields qrCode, qrManual, selectedProduct and
 * isInCamera carry state between callbacks, while the terms fields are static and outlive each
 * fragment instance.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.client.ENVIRONMENT;
import com.lorvotro.micocacolaandina.domain.ConsultarCanjeResponse;
import com.lorvotro.micocacolaandina.domain.ImgBanner;
import com.lorvotro.micocacolaandina.domain.InformeCanjesPromociones;
import com.lorvotro.micocacolaandina.domain.InformeCanjesPromocionesDetalle;
import com.lorvotro.micocacolaandina.domain.InsertarRegistroAceptacionCanje;
import com.lorvotro.micocacolaandina.domain.ProductoRetornable;
import com.lorvotro.micocacolaandina.domain.ProductosRetornablesResponse;
import com.lorvotro.micocacolaandina.domain.PromocionesResponse;
import com.lorvotro.micocacolaandina.domain.QrCodeResponse;
import com.lorvotro.micocacolaandina.domain.RecuperarTextoBasesYCondiciones;
import com.lorvotro.micocacolaandina.domain.RegistrarCanjeRequestBody;
import com.lorvotro.micocacolaandina.domain.ValidarCanjeRequestBody;
import com.lorvotro.micocacolaandina.domain.ViewGoldWay;
import com.lorvotro.micocacolaandina.utils.OnboardingUtils;
import com.lorvotro.micocacolaandina.utils.PermissionUtil;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.lorvotro.micocacolaandina.views.SearchListDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the camera preview, the manual-code entry, the product picker and the collapsible
 * redemption report. It must be hosted by MainActivity, because onCreateView and the terms dialog
 * cast getActivity to it.
 */
public class PromoQRFragment extends Fragment {

    private static final String TAG = "PromoQRFragment";

    /**
     * Passed to requestPermissions when the camera permission is asked for, and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CAMERA_CODE = 1;

    private final boolean EMULATE_DETECT_QR = false;
    private final String EMULATE_DETECT_QR_CODE = "2TP5OR";

    /**
     * Built in initQR around a QR-only detector. startCamera, stopCamera and the surface callbacks
     * start and stop it, and onDestroyView releases it.
     */
    private CameraSource cameraSource;
    private SurfaceView cameraView;
    /**
     * Set by the surface callbacks. startCamera refuses to start the source while no surface
     * exists.
     */
    private boolean isCameraViewCreated;
    /**
     * Becomes true once startCamera passes its checks, and false in stopCamera and before the
     * manual or product dialogs open. flipCamera toggles on it, and the permission-granted
     * callback starts the camera only when it is true.
     */
    private boolean isInCamera;
    /**
     * Code last taken from the camera. detectedQrcode compares each new detection against it, and
     * checkToken prefers it over qrManual when it is not empty.
     */
    private String qrCode = "";
    /**
     * Code most recently passed to acceptManual. checkToken falls back to it while qrCode is
     * empty, and finishSendQr clears it.
     */
    private String qrManual = "";
    private Button productButton, scanButton, manualButton;
    /**
     * Returnable products from downloadProducts. It stays null until that answer arrives, so
     * showProducts returns early until then.
     */
    private List<ProductoRetornable> products;
    /**
     * Holds -1 while no product is chosen, -2 when the server's default material matched a
     * product, and otherwise an index into products. checkToken picks the material for the request
     * from this value.
     */
    private int selectedProduct = -1;

    /**
     * Default material code from the products answer. checkToken sends it instead of a list entry
     * when selectedProduct is -2.
     */
    private String matnrPorDefecto = "";

    // Canjes
    private boolean isCameraPermissionGranted;
    /**
     * Promotion report from downloadCanjes, possibly padded by generarCanjesDebug, and rendered by
     * showCanjesMensuales.
     */
    private List<InformeCanjesPromociones> canjesMensuales;
    /**
     * container receives one generated card per promotion, and scrollContainer is its scrolling
     * parent. The card tap handler calls getLayoutTransition on both without checking for null, so
     * both are expected to carry a layout transition.
     */
    private ViewGroup container, scrollContainer;
    private TextView textSubTituloCanjes;
    /**
     * Filled by cargarImagenes through Glide when the server returns a banner URL.
     */
    private ImageView imageViewBanner;
    // Usar "inf" para cuando se cambie la vista generada dinamicamente
    private LayoutInflater inf;

    //Acceso manual
    private EditText editTextCode;

    // terminos
    private static boolean isTerminosAceptados;
    /**
     * Customer number that the cached static terms text and acceptance flag belong to.
     * tokenDidRefresh compares it with the currently selected customer to decide whether to fetch
     * the terms again.
     */
    private static String nroClienteBesis;
    /**
     * HTML text of the terms. It stays null until loadTerminos succeeds, and showTerminos does
     * nothing while it is null.
     */
    private static String terminos;

    /**
     * Builds the screen in a set order. Views are bound first, because initQR sets listeners on
     * the buttons and the camera view. The camera permission is checked next, and the token
     * refresh comes last, because its Runnable starts every download.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inf, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setCurrentMenu(R.id.menu_qrc_promociones);
        super.onCreateView(inf, container, savedInstanceState);

        // Inflated without a parent. The view is returned to the fragment manager, which attaches
        // it.
        final View ret = inf.inflate(R.layout.promo_qrcode_layout, null);
        this.container = (ViewGroup) ret.findViewById(R.id.canjes_container);
        this.textSubTituloCanjes = ret.findViewById(R.id.text_sub_title);
        this.scrollContainer = (ViewGroup) ret.findViewById(R.id.scroll_container);
        this.imageViewBanner = ret.findViewById(R.id.banner);
        this.inf = inf;

        // The same flag hides the report section here and is passed on to tokenDidRefresh, so the
        // report is not downloaded when it cannot be seen.
        final boolean canjesEnabled = UserUtils.getInstance().isPermissionEnabled("VerInformeCanjes");
        if (!canjesEnabled) {
            ret.findViewById(R.id.layout_title).setVisibility(View.GONE);
            ret.findViewById(R.id.canjes_container).setVisibility(View.GONE);
        }

        editTextCode = ret.findViewById(R.id.edit_text_code);

        ret.findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is sent even when it is empty, and consultarCodigoCanje answers
                // an empty code with an error dialog.
                acceptManual(editTextCode.getText().toString());
            }
        });

        ret.findViewById(R.id.scan_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both opens and closes the camera preview, depending on
                // isInCamera.
                flipCamera();
            }
        });

        // These are bound before initQR runs, because it sets click listeners on all three
        // buttons.
        this.productButton = (Button) ret.findViewById(R.id.product_button);
        this.scanButton = (Button) ret.findViewById(R.id.scan_button);
        this.manualButton = (Button) ret.findViewById(R.id.manual_button);

        ((TextView) ret.findViewById(R.id.textViewTerminos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerminos(false);
            }
        });


        // Bound before initQR, which registers the surface callback on this view's holder.
        this.cameraView = ret.findViewById(R.id.camera_view);

        this.initQR();

        // Deferred until the token refresh completes, so every request made in tokenDidRefresh
        // uses a fresh token.
        final Runnable refreshHandler = new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh(canjesEnabled);
            }
        };

        // Only the granted callback sets isCameraPermissionGranted. The ask path uses the
        // fragment's own requestPermissions, so the user's answer arrives in
        // onRequestPermissionsResult below.
        PermissionUtil.checkPermission(getActivity(), Manifest.permission.CAMERA, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                Toast.makeText(PromoQRFragment.this.getContext(),
                        getContext().getString(R.string.camera_permission_previously_denied) + ".", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDisabled() {
                Toast.makeText(PromoQRFragment.this.getContext(),
                        getContext().getString(R.string.camera_use_disable) + ".", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionGranted() {
                // If the user has not opened the camera yet, setting the flag only lets a later
                // startCamera go through.
                isCameraPermissionGranted = true;
                if (isInCamera) {
                    startCamera();
                }

            }
        });


        // The downloads start only after this completes, because refreshHandler calls
        // tokenDidRefresh.
        UserUtils.getInstance().refreshToken(refreshHandler);

        return ret;
    }

    /**
     * Runs after the token refresh and returns if the fragment has already been detached. It
     * starts the report, banner and product downloads, which all run in parallel. It then either
     * fetches the terms or reuses the cached static copy.
     */
    void tokenDidRefresh(boolean canjesEnabled) {
        if (getActivity() == null)
            return;

        Tracer.saveTrace("ViewPromocionesCodigo");

        if (canjesEnabled)
            downloadCanjes();

        cargarImagenes();
        downloadProducts();

        // The static terms fields belong to the customer number stored in nroClienteBesis. If that
        // differs from the selected customer, including the first run while it is still null, the
        // terms are fetched again. Otherwise the cached acceptance flag decides whether the dialog
        // opens.
        if (nroClienteBesis != UserUtils.getInstance().getSelectedComerceNumClienteBasis()) {
            loadTerminos();
        } else {
            if (!isTerminosAceptados)
                showTerminos(true);
        }

        OnboardingUtils.showOnboarding(getContext(), OnboardingUtils.ONBOARDING_PROMOS, false);

    }

    /**
     * Walks the returned permissions and grantResults arrays in step and acts only on CAMERA. A
     * grant sets the flag and calls startCamera, which still waits for the surface. A denial shows
     * a short message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                int index = 0;
                for (String permission : permissions) {
                    // Both arrays have the same order, so the shared index pairs each permission
                    // with its result.
                    int grantedResult = grantResults[index];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantedResult == PackageManager.PERMISSION_GRANTED) {
                            isCameraPermissionGranted = true;
                            startCamera();
                        } else {
                            Utils.showMessage(getContext(), getContext().getString(R.string.camera_use_denied) + ".", Toast.LENGTH_SHORT);
                        }
                    }

                    index++;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Fetches the banner for the promotions screen. An OK answer with a non-empty URL is loaded
     * into imageViewBanner, and any other response text is shown as a toast. A null body throws
     * inside the try, and the catch turns that into the generic load-error toast.
     */
    private void cargarImagenes() {
        Call<ImgBanner> call = ClientService.getRetro().create(ApiClientService.class).getBannersPromocionesDigitales(UserUtils.getInstance().getToken());
        try {
            call.enqueue(new Callback<ImgBanner>() {
                @Override
                public void onResponse(Call<ImgBanner> call, Response<ImgBanner> response) {
                    // The answer may come after the screen is gone, and Glide needs a live
                    // context.
                    if (getContext() == null) return;
                    try {
                        ImgBanner body = response.body();
                        String error = body.getResponse();

                        if (error.equalsIgnoreCase("OK")) {
                            String bannerPantalla = body.getImgBannerPantalla();
                            if (!TextUtils.isEmpty(bannerPantalla))
                                Glide.with(getContext()).load(bannerPantalla).into(imageViewBanner);

                        } else {
                            showMessage(error);
                        }
                    } catch (Exception e) {
                        showMessage(getString(R.string.error_cargar_datos));
                    }
                }

                @Override
                public void onFailure(Call<ImgBanner> call, Throwable t) {
                    showError(t);
                }
            });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while the call is queued. Failures in the
            // callbacks are handled inside them.
            Log.d(TAG, e.getMessage(), e);
        }

    }

    /**
     * Fetches the terms text and the acceptance state for the selected customer, behind a progress
     * dialog the user cannot cancel. If the terms are not yet accepted, they open in acceptance
     * mode.
     */
    private void loadTerminos() {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setMessage(getContext().getString(R.string.please_wait));
        progress.show();

        Call<RecuperarTextoBasesYCondiciones> call = ClientService.getRetro().create(ApiClientService.class).recuperarTextoBasesYCondiciones(UserUtils.getInstance().getToken(), UserUtils.getInstance().getSelectedComerceNumClienteBasis());
        // The number is stored when the call is queued, before any answer. From then on
        // tokenDidRefresh takes the cached branch for this customer, whatever this call returns.
        nroClienteBesis = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
        try {
            call.enqueue(new Callback<RecuperarTextoBasesYCondiciones>() {
                @Override
                public void onResponse(final Call<RecuperarTextoBasesYCondiciones> call, final Response<RecuperarTextoBasesYCondiciones> response) {
                    progress.dismiss();
                    try {
                        RecuperarTextoBasesYCondiciones body = response.body();
                        String error = body.getResponse();

                        if (error.equalsIgnoreCase("OK")) {
                            // The flag and the text are stored in static fields, so a later
                            // fragment for the same customer can reuse them without another
                            // request.
                            isTerminosAceptados = body.getAceptadaBasesYCond();
                            terminos = body.getTexto();
                            if (!isTerminosAceptados)
                                showTerminos(true);

                        } else {
                            showMessage(error);
                        }
                    } catch (Exception e) {
                        // Also reached when the body is null, because reading its response text
                        // throws.
                        showMessage(getString(R.string.error_cargar_datos));
                    }
                }

                @Override
                public void onFailure(Call<RecuperarTextoBasesYCondiciones> call, Throwable t) {
                    progress.dismiss();
                    showError(t);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shows the HTML terms in a scrollable dialog. With isParaAceptar true, it is a blocking
     * acceptance dialog, and otherwise it is a read-only view opened from the terms link.
     */
    void showTerminos(final boolean isParaAceptar) {
        // Nothing is shown until loadTerminos has stored a text, nor once the screen is gone.
        if (terminos == null || getContext() == null) return;

        // Html.fromHtml turns the tags into styled spans for the TextView.
        Spanned texto = Html.fromHtml(terminos);
        TextView text = new TextView(getContext());
        text.setText(texto);
        // setPadding takes pixels, so the side margin here is eight raw pixels, not
        // density-scaled.
        text.setPadding(8, 0, 8, 0);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(text);
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle(getContext().getString(R.string.label_terms)).setView(scrollView);
        // Only acceptance mode offers the accept button, and it can't be dismissed with back or a
        // tap outside. Rejecting in this mode leaves the screen through onBackPressed, while the
        // close button in read mode only dismisses the dialog.
        if (isParaAceptar) {
            alert.setCancelable(false);
            alert.setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    aceptarTerminos();
                }
            });

        }

        // The same button reads reject in acceptance mode and close in read mode. Only the reject
        // case also leaves the screen.
        alert.setNegativeButton(getContext().getString((isParaAceptar ? R.string.reject : R.string.close)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity ma = (MainActivity) getActivity();
                if (isParaAceptar && ma != null) {
                    ma.onBackPressed();
                }
            }
        }).show();
    }

    /**
     * Records the acceptance on the server for the selected customer. isTerminosAceptados becomes
     * true only on an OK answer. After any other outcome it stays false, so the next
     * tokenDidRefresh for the same customer opens the terms again.
     */
    void aceptarTerminos() {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setMessage(getContext().getString(R.string.please_wait));
        progress.show();

        Call<InsertarRegistroAceptacionCanje> call = ClientService.getRetro().create(ApiClientService.class).insertarRegistroAceptacionCanje(UserUtils.getInstance().getToken(), UserUtils.getInstance().getSelectedComerceNumClienteBasis());
        try {
            call.enqueue(new Callback<InsertarRegistroAceptacionCanje>() {
                @Override
                public void onResponse(final Call<InsertarRegistroAceptacionCanje> call, final Response<InsertarRegistroAceptacionCanje> response) {
                    progress.dismiss();
                    try {
                        InsertarRegistroAceptacionCanje body = response.body();
                        String error = body.getResponse();

                        if (error.equalsIgnoreCase("OK")) {
                            isTerminosAceptados = true;
                        } else {
                            showMessage(error);
                        }

                    } catch (Exception e) {
                        showMessage(getString(R.string.error_cargar_datos));
                    }
                }

                @Override
                public void onFailure(Call<InsertarRegistroAceptacionCanje> call, Throwable t) {
                    progress.dismiss();
                    showError(t);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Toggles the preview. On a stop it hides the view, and a start that is missing the surface or
     * the permission shows the view but returns early.
     */
    void flipCamera() {
        if (this.isInCamera) {
            this.stopCamera();
        } else {
            this.startCamera();
        }
    }

    /**
     * Sets up scanning once per view. It wires the three mode buttons, builds a QR-only detector
     * and a camera source around it, ties the source to the preview surface and routes each
     * detection to detectedQrcode. It leaves the preview hidden.
     */
    public void initQR() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCamera();
            }
        });

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the dialog opens. showManual also stops the camera, which clears
                // it again.
                isInCamera = false;
                showManual();
            }
        });

        productButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInCamera = false;
                showProducts();
            }
        });

        // Only QR codes are decoded, so other barcode types in view produce no detections.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.QR_CODE).build();


        // The preview size is a request, so the camera source picks the closest size the device
        // supports. Autofocus helps with codes held close to the lens.
        cameraSource = new CameraSource.Builder(getContext(), barcodeDetector).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isCameraViewCreated = true;
                // The first startCamera only makes the view visible and returns, because no
                // surface exists yet. Once the surface appears, this call passes the check and
                // starts the source. For example: tap, view visible, surface created, source
                // started.
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview when the surface goes away, for example when the view is
                // hidden. The source is not released here, so startCamera can start it again on a
                // new surface, once surfaceCreated reports it.
                isCameraViewCreated = false;
                cameraSource.stop();
            }
        });

        // The processor runs on the detector's worker thread, which is why detectedQrcode posts
        // its work to the main looper.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                if (qrCodes.size() > 0) {
                    // Only the first code found in a frame is used, through its displayValue text.
                    detectedQrcode(qrCodes.valueAt(0).displayValue);
                }
            }
        });

        // Hidden until startCamera, so no surface is created, and the camera is not opened, before
        // the user asks for it.
        this.cameraView.setVisibility(View.GONE);
    }

    /**
     * Loads the returnable products behind a blocking progress dialog. If the server's default
     * material matches a product's MATNR, that product's description goes on the button and
     * selectedProduct becomes -2. For example, a default that matches the fourth entry labels the
     * button with that entry's description, and checkToken then sends the default code.
     */
    void downloadProducts() {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.msg_loading_products));
        progress.show();

        String token = UserUtils.getInstance().getToken();
        Call<ProductosRetornablesResponse> call = ClientService.getRetro().create(ApiClientService.class).recibirProductosRetornables(token);

        call.enqueue(new Callback<ProductosRetornablesResponse>() {
            @Override
            public void onResponse(Call<ProductosRetornablesResponse> call, Response<ProductosRetornablesResponse> response) {
                progress.dismiss();
                if (getContext() == null) return;

                if (response.body() != null) {
                    if ("OK".equals(response.body().getResponse())) {
                        // Stored before the default is checked, so showProducts can offer the list
                        // whatever the default turns out to be.
                        products = response.body().getProductosRetornablesList();
                        matnrPorDefecto = response.body().getMatnrPorDefecto();
                        if (matnrPorDefecto == "") return;
                        for (int ii = 0; ii < products.size(); ii++) {
                            ProductoRetornable productoRetornable = products.get(ii);
                            if (productoRetornable.getMATNR().equals(matnrPorDefecto)) {
                                productButton.setText(productoRetornable.getDescripcion());
                                // -2 is the marker that checkToken reads to send matnrPorDefecto
                                // instead of a list entry.
                                selectedProduct = -2;
                                break;
                            }
                        }
                    } else if (response.body() != null && response.body().getResponseDetail() != null) {
                        // The server's own detail text is preferred over the generic server-error
                        // message.
                        Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                    } else {
                        Utils.showMessage(getContext(), getContext().getString(R.string.error_respuesta_server) + ".", Toast.LENGTH_LONG);
                    }
                } else {
                    Utils.showMessage(getContext(), getContext().getString(R.string.error_respuesta_server) + ".", Toast.LENGTH_LONG);
                    return;
                }
            }

            @Override
            public void onFailure(Call<ProductosRetornablesResponse> call, Throwable t) {
                progress.dismiss();
                showError(t);
            }
        });
    }

    /**
     * Fetches the per-promotion redemption report for the selected commerce. The subtitle stays
     * hidden until showCanjesMensuales finds at least one entry.
     */
    void downloadCanjes() {
        this.textSubTituloCanjes.setVisibility(View.GONE);
        // idComercio, token
        Call<PromocionesResponse> call = ClientService.getRetro().create(ApiClientService.class)
                .getInformeCanjesPromocionesGoldWay(UserUtils.getInstance().getSelectedComerce()
                        , UserUtils.getInstance().getToken());
        call.enqueue(new Callback<PromocionesResponse>() {
            @Override
            public void onResponse(Call<PromocionesResponse> call, Response<PromocionesResponse> response) {
                if (getContext() == null) {
                    // se cerró la pantalla
                    return;
                }

                // Rendering writes into this fragment's views, so the answer is dropped once the
                // view is gone, even while a context remains.
                if (response.body() != null && getView() != null) {
                    if ("OK".equals(response.body().getResponse())) {
                        canjesMensuales = response.body().getPromocionesList();
                        // Runs before rendering, so outside production an empty report already
                        // shows sample cards.
                        generarCanjesDebug();
                        showCanjesMensuales();
                    } else if (response.body() != null && response.body().getResponseDetail() != null) {
                        Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                    } else {
                        Utils.showMessage(getContext(), getContext().getString(R.string.error_respuesta_server) + ".", Toast.LENGTH_LONG);
                    }
                } else {
                    Utils.showMessage(getContext(), getContext().getString(R.string.error_respuesta_server) + ".", Toast.LENGTH_LONG);
                    return;
                }
            }

            @Override
            public void onFailure(Call<PromocionesResponse> call, Throwable t) {
                showError(t);
            }
        });
    }

    /**
     * Outside the PROD environment, an empty or null report is replaced with sample data, so the
     * card layout can be seen. The list holds three entries that are all the same promotion
     * object, each with a single monthly detail.
     */
    private void generarCanjesDebug() {
        if (ClientService.environmentBuild == ENVIRONMENT.PROD) return;

        if (this.canjesMensuales == null || this.canjesMensuales.size() == 0) {
            this.canjesMensuales = new ArrayList<>(1);

            InformeCanjesPromocionesDetalle detalle = new InformeCanjesPromocionesDetalle(
                    "10/2023",
                    8589635,
                    8589635,
                    1297193.53
            );

            List<InformeCanjesPromocionesDetalle> listDetalles = new ArrayList<>(1);
            listDetalles.add(detalle);

            InformeCanjesPromociones promo = new InformeCanjesPromociones(
                    "Combo_Digital_2LREF_CEN",
                    8589635,
                    8589635,
                    1297193.53,
                    listDetalles
            );

            this.canjesMensuales.add(promo);
            this.canjesMensuales.add(promo);
            this.canjesMensuales.add(promo);
        }
    }

    /**
     * Rebuilds the report from canjesMensuales, removing old cards first, so repeated calls do not
     * duplicate them. Each promotion gets a header card with its totals and a collapsed list of
     * monthly rows, and tapping the card expands or collapses the rows.
     */
    void showCanjesMensuales() {
        this.container.removeAllViews();
        this.textSubTituloCanjes.setVisibility(View.GONE);
        if (this.canjesMensuales == null || this.canjesMensuales.isEmpty()) return;
        this.textSubTituloCanjes.setVisibility(View.VISIBLE);

        for (final InformeCanjesPromociones promociones : this.canjesMensuales) {

            // Inflated without a parent and added to container at the end of the loop body.
            final LinearLayout promoItem = (LinearLayout) this.inf.inflate(R.layout.promo_qrcode_item_header_layout, null);

            final LinearLayout canjesDetalleContainer = promoItem.findViewById(R.id.canjes_detalle_container);
            final ImageView canjesArrow = promoItem.findViewById(R.id.arrow);
            promoItem.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    container.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

                    // When the rows are open, they close and the arrow turns from -180 back to 0
                    // degrees. When they are closed, they open and the arrow turns from 0 to -180,
                    // over 200 ms.
                    boolean isVisible = canjesDetalleContainer.getVisibility() == View.VISIBLE;
                    canjesDetalleContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);

                    ObjectAnimator animation = ObjectAnimator.ofFloat(canjesArrow, "rotation", isVisible ? -180 : 0, isVisible ? 0 : -180);
                    animation.setDuration(200);
                    animation.start();
                }
            });
            // Every card starts collapsed, and the first tap opens it.
            canjesDetalleContainer.setVisibility(View.GONE);

            // Datos de la promocion
            TextView tvTitulo = promoItem.findViewById(R.id.promocion_titulo);
            tvTitulo.setText(promociones.getPromocionDesc());

            TextView tvCanjes = promoItem.findViewById(R.id.item_canje);
            TextView tvDevoluciones = promoItem.findViewById(R.id.item_devolucion);
            TextView tvMonto = promoItem.findViewById(R.id.item_monto);

            // Formats amounts with grouping and two decimals, using the default locale's
            // separators. For example, 1297193.53 becomes 1,297,193.53 with US separators, and
            // because the integer part is optional, 0.5 becomes .50.
            final DecimalFormat df = new DecimalFormat("#,###.00");

            tvCanjes.setText(String.valueOf(promociones.getCanjesTotales()));
            tvDevoluciones.setText(String.valueOf(promociones.getDevolucionesTotales()));
            tvMonto.setText("$" + df.format(promociones.getMontosTotales()));

            // One row per monthly detail, added to the card's collapsible container.
            // getDetalleList is used without a null check.
            for (InformeCanjesPromocionesDetalle det : promociones.getDetalleList()) {

                LinearLayout view = (LinearLayout) this.inf.inflate(R.layout.promo_qrcode_item_layout, null);

                TextView tvMes = view.findViewById(R.id.item_mes);
                TextView tvCanjesDet = view.findViewById(R.id.item_canje);
                TextView tvDevolucionesDet = view.findViewById(R.id.item_devolucion);
                TextView tvMontoDet = view.findViewById(R.id.item_monto);

                tvMes.setText(det.getPeriodoDesd());
                tvCanjesDet.setText(String.valueOf(det.getCanjes()));
                tvDevolucionesDet.setText(String.valueOf(det.getDevoluciones()));
                tvMontoDet.setText("$" + df.format(det.getMontos()));

                canjesDetalleContainer.addView(view);
            }

            this.container.addView(promoItem);
        }
    }

    /**
     * Makes the preview visible first, because the surface is only created for a visible view. It
     * returns if the surface or the permission is missing. If the source fails to start, the
     * preview is hidden again and the error is logged.
     */
    void startCamera() {
        this.cameraView.setVisibility(View.VISIBLE);

        if (!isCameraViewCreated || !this.isCameraPermissionGranted) return;

        isInCamera = true;
        try {
            // Can throw an IOException from the camera, or a SecurityException if the permission
            // was withdrawn. Both are caught below.
            cameraSource.start(cameraView.getHolder());
        } catch (SecurityException e) {
            cameraView.setVisibility(View.GONE);
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            cameraView.setVisibility(View.GONE);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sets the flag before stopping, so the toggle state is already off even if stop throws. The
     * exception is only logged, and the preview is hidden.
     */
    void stopCamera() {
        isInCamera = false;
        try {
            cameraSource.stop();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        cameraView.setVisibility(View.GONE);
    }

    /**
     * Plain alert with a single accept button that only dismisses it.
     */
    void showMessage(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this.getContext())
                .setTitle(title)
                .setMessage(message).setNegativeButton(getString(R.string.accept), null).create();
        alertDialog.show();
    }

    /**
     * Variant built from dialog_custom_layout, showing a success or error image next to the
     * message.
     */
    void showMessage(String title, String message, boolean isSuccess) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());

        View view = inf.inflate(R.layout.dialog_custom_layout, null);

        ImageView idImg = view.findViewById(R.id.idImg);
        if (isSuccess)
            idImg.setImageResource(R.drawable.success);
        else
            idImg.setImageResource(R.drawable.error);

        TextView tV = view.findViewById(R.id.idTxt);
        tV.setText(message);

        alertDialog.setTitle(title)
                .setView(view)
                .setNegativeButton(getString(R.string.accept), null)
                .create()
                .show();
    }

    /**
     * Variant with a drawable icon. The validation and redemption results use it for success and
     * error.
     */
    void showMessage(String title, String message, int icon) {
        new AlertDialog.Builder(this.getContext())
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setNegativeButton(getString(R.string.accept), null)
                .show();
    }

    /**
     * Called from the detector thread for every frame that contains a code. The check runs on the
     * main thread, so it reads and writes the fields in the same thread as the rest of the UI.
     */
    void detectedQrcode(final String qrCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Codigo QR detectado: " + qrCode);

                // Empty results are ignored, as is a code equal to the stored qrCode. stopCamera
                // below hides the preview, and detections of the same scan already posted from
                // later frames are ignored once it is hidden.
                if (qrCode != null && !qrCode.isEmpty() && !qrCode.equals(PromoQRFragment.this.qrCode)
                        && cameraView.getVisibility() == View.VISIBLE) {

                    Log.i(TAG, "###################################### CHECK TOKEN - no duplicado.");

                    PromoQRFragment.this.qrCode = qrCode;
                    // A camera code replaces any typed code.
                    qrManual = "";
                    PromoQRFragment.this.qrCode = qrCode;
                    // Stopping the camera here hides the preview, so detections that are still
                    // queued fail the visibility check above.
                    stopCamera();
                    // From here, camera codes follow the same path as typed ones. acceptManual
                    // clears qrCode and stores this code in qrManual.
                    acceptManual(qrCode);
                } else {
                    Log.i(TAG, "###################################### CHECK TOKEN - duplicado.");
                }
            }
        });
    }

    /**
     * Validates a code against the chosen product through validarCanjeQR. It needs a connection, a
     * code and a selected product. Every early exit calls finishSendQr, and sendToServer only
     * decides whether the missing code or product is reported in a dialog. showProducts calls it
     * with false, so picking a product before entering a code stays silent.
     */
    void checkToken(final boolean sendToServer) {
        if (getActivity() == null) {
            return;
        }

        if (!Utils.isOnline(getActivity())) {
            finishSendQr();
            showMessage(getString(R.string.label_error), getContext().getString(R.string.internet_connection_error), R.drawable.ic_error);
            return;
        }
        // The camera code wins when present. For example, with qrCode empty and qrManual holding
        // "ABC", "ABC" is sent.
        String qrManualCode = qrCode.length() > 0 ? qrCode : qrManual;

        if (qrManualCode.length() == 0) {
            if (sendToServer)
                showMessage(getString(R.string.label_error), getContext().getString(R.string.error_ads_key) + ".", R.drawable.ic_error);
            finishSendQr();
            return;
        }

        if (selectedProduct == -1) {
            if (sendToServer)
                showMessage(getString(R.string.label_error), getContext().getString(R.string.error_select_product), R.drawable.ic_error);
            finishSendQr();
            return;
        }

        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.sending_key));
        progress.show();

        // -2 sends the server's default material. Any other value indexes products, which must
        // already be loaded.
        ValidarCanjeRequestBody validarCanjeRequestBody = selectedProduct != -2 ? new ValidarCanjeRequestBody(qrManualCode, products.get(selectedProduct).getMATNR())
                : new ValidarCanjeRequestBody(qrManualCode, matnrPorDefecto);

        Call<QrCodeResponse> call = ClientService.getRetro().create(ApiClientService.class).validarCanjeQR(validarCanjeRequestBody);
        call.enqueue(new Callback<QrCodeResponse>() {

            @Override
            public void onResponse(Call<QrCodeResponse> call, Response<QrCodeResponse> response) {
                progress.dismiss();
                // The fields are reset before the context check, so a late answer still clears the
                // codes.
                finishSendQr();
                if (getContext() == null) return;
                QrCodeResponse body = response.body();

                if (body != null) {
                    if ("OK".equals(body.getResponse())) {
                        showMessage(getString(R.string.label_exito), getContext().getString(R.string.qr_valid), R.drawable.ic_success);
                    } else {
                        showMessage(getString(R.string.label_error), body.getResponseDetail(), R.drawable.ic_error);
                    }
                } else {
                    showMessage(getString(R.string.label_error), getContext().getString(R.string.qr_sending_error), R.drawable.ic_error);
                }
            }

            @Override
            public void onFailure(Call<QrCodeResponse> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                progress.dismiss();
                finishSendQr();
                if (getContext() == null) return;
                showMessage(getString(R.string.label_error), getContext().getString(R.string.qr_sending_error), R.drawable.ic_error);
            }
        });
    }

    /**
     * Ends a send attempt. It hides the manual and scan buttons and the preview, and clears both
     * stored codes, so the next attempt starts without a leftover code.
     */
    void finishSendQr() {
        manualButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        qrCode = "";
        qrManual = "";
    }

    /**
     * Stops the camera and asks for the code in a dialog. The code goes through acceptManual, just
     * like the inline send button.
     */
    void showManual() {
        stopCamera();

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle(getContext().getString(R.string.title_manual_qr));

        final EditText input = new EditText(getContext());
        // Capital letters are requested and suggestions turned off. The flags only configure the
        // keyboard, so lowercase text can still be pasted.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setHint(getContext().getString(R.string.qr_add));
        // Input is capped at 25 characters as it is typed.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        alert.setView(input);

        alert.setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                acceptManual(input.getText().toString());
            }
        });

        alert.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hides the keyboard before cancelling, because the dialog's EditText may have
                // raised it.
                Utils.hideSoftKeyboard(getActivity());
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Every entry point funnels through here: the inline field, the manual dialog and camera
     * detections. It hides the keyboard, moves the code into qrManual with qrCode cleared, and
     * starts the query.
     */
    void acceptManual(String code) {
        Utils.hideSoftKeyboard(getActivity());
        qrCode = "";
        qrManual = code;

        consultarCodigoCanje(code);
    }

    /**
     * Redeems a code in two server checks. The first query shows the code's description. If the
     * code is unused, "Canjear" waits 1000 to 4999 ms, queries again, and registers only if the
     * code is still unused. A null body or non-OK answer to the first query just closes the
     * progress dialog. An already-used code shows its description with a single button.
     */
    void consultarCodigoCanje(final String codigoCanje) {

        if (codigoCanje.length() == 0) {
            // An empty code never reaches the server. The user sees the missing-key error, and the
            // fields are reset.
            showMessage(getString(R.string.label_error), getContext().getString(R.string.error_ads_key) + ".", R.drawable.ic_error);
            finishSendQr();
            return;
        }

        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.sending_key));
        progress.show();


        // The same service instance is used for both later calls inside the confirm handler.
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        Call<ConsultarCanjeResponse> call = service.consultarPromocionCodigoGoldWay(codigoCanje, UserUtils.getInstance().getSelectedComerce(), UserUtils.getInstance().getToken());
        call.enqueue(new Callback<ConsultarCanjeResponse>() {
            @Override
            public void onResponse(Call<ConsultarCanjeResponse> call, Response<ConsultarCanjeResponse> response) {
                progress.dismiss();
                if (getContext() == null) return;

                if (response.body() == null || !"OK".equals(response.body().getResponse())) {
                    return;
                }

                if (response.body().getCodigoUtilizado() == false) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                    // Taken from the first answer. The registration body is built from it, even
                    // though the second check fetches a new answer.
                    ViewGoldWay viewGoldWay = response.body().getViewGoldWay();

                    alertDialog.setTitle("PROMOCIONES DIGITALES");

                    alertDialog.setMessage(Html.fromHtml(response.body().getCodigoUtilizadoDescripcion()));

                    // The button label is HTML, so the font tag colours it green.
                    alertDialog.setPositiveButton(Html.fromHtml("<font color='#008F39'>Canjear</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // A new progress dialog that shadows the first one, which is already
                            // dismissed. It stays up across the wait and both later calls.
                            final ProgressDialog progress = new ProgressDialog(getContext());
                            progress.setCancelable(false);
                            progress.setTitle(getContext().getString(R.string.please_wait));
                            progress.setMessage(getContext().getString(R.string.sending_key));
                            progress.show();

                            final RegistrarCanjeRequestBody registrarCanjeRequestBody = new RegistrarCanjeRequestBody(viewGoldWay);

                            // Se vuelve a consultar el codigo tras una espera aleatoria antes de registrar el canje
                            final Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Its only task has run, so the Timer's thread can end.
                                    timer.cancel();
                                    // Queued from the Timer's thread. Retrofit on Android delivers
                                    // callbacks on the main thread by default, so the dialogs
                                    // below are created on the UI thread.
                                    service.consultarPromocionCodigoGoldWay(codigoCanje, UserUtils.getInstance().getSelectedComerce(), UserUtils.getInstance().getToken()).enqueue(new Callback<ConsultarCanjeResponse>() {
                                        @Override
                                        public void onResponse(Call<ConsultarCanjeResponse> call, Response<ConsultarCanjeResponse> response) {
                                            if (response.body() != null && "OK".equals(response.body().getResponse())) {
                                                if (response.body().getCodigoUtilizado() == false) {
                                                    service.registrarPromocionCodigoGoldWay(registrarCanjeRequestBody).enqueue(new Callback<String>() {
                                                        @Override
                                                        public void onResponse(Call<String> call, Response<String> response) {
                                                            progress.dismiss();
                                                            dialog.dismiss();
                                                            finishSendQr();
                                                            if (getContext() == null) return;

                                                            if (response.body() != null) {
                                                                // Success is recognised only by this exact response
                                                                // text. Any other non-null text is shown to the user
                                                                // as the error message.
                                                                if ("Codigo Canjeado.".equals(response.body())) {
                                                                    showMessage(getString(R.string.label_exito), getContext().getString(R.string.canje_registrado), R.drawable.ic_success);
                                                                } else {
                                                                    showMessage(getString(R.string.label_error), response.body(), R.drawable.ic_error);
                                                                }
                                                            } else {
                                                                showMessage(getString(R.string.label_error), getContext().getString(R.string.canjear_codigo_error), R.drawable.ic_error);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<String> call, Throwable t) {
                                                            Log.e(TAG, t.getMessage(), t);
                                                            progress.dismiss();
                                                            dialog.dismiss();
                                                            finishSendQr();
                                                            if (getContext() == null) return;
                                                            showMessage(getString(R.string.label_error), getContext().getString(R.string.canjear_codigo_error), R.drawable.ic_error);

                                                        }
                                                    });
                                                } else {
                                                    // The code was used during the wait, so its new
                                                    // description is shown instead of registering.
                                                    progress.dismiss();
                                                    if (getContext() == null) return;
                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                                    alertDialog.setMessage(response.body().getCodigoUtilizadoDescripcion());

                                                    alertDialog.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            } else {
                                                progress.dismiss();
                                                if (getContext() == null) return;
                                                showMessage(getString(R.string.label_error), getContext().getString(R.string.canjear_codigo_error), R.drawable.ic_error);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ConsultarCanjeResponse> call, Throwable t) {
                                            progress.dismiss();
                                            showError(t);
                                        }
                                    });
                                }
                            };

                            Random random = new Random();
                            // nextInt(4000) returns 0 to 3999, so the delay falls between 1000 and
                            // 4999 ms. For example, a draw of 2500 waits 3500 ms.
                            int delay = random.nextInt(4000) + 1000;

                            // Runs once. The task cancels the timer itself when it starts.
                            timer.schedule(task, delay);


                        }
                    });

                    // Cancelling only closes the dialog. Nothing is registered, and qrManual keeps
                    // the code.
                    alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();

                } else {
                    // Already used at the first check. The server's description is shown as plain
                    // text, unlike the HTML used for an unused code.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setMessage(response.body().getCodigoUtilizadoDescripcion());

                    alertDialog.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void onFailure(Call<ConsultarCanjeResponse> call, Throwable t) {
                progress.dismiss();
                showError(t);
            }
        });

    }

    /**
     * Stops the camera and opens a searchable, non-cancellable list of product descriptions. Its
     * cancel button only closes it, while picking an entry stores the product and tries a silent
     * validation.
     */
    void showProducts() {
        stopCamera();
        // Until downloadProducts has loaded the products there is nothing to pick.
        if (products == null) return;

        final SearchListDialog dialog = new SearchListDialog(getContext());
        dialog.setList(products.stream()
                .map(x -> x.getDescripcion())
                .collect(Collectors.toList()));
        dialog.setTitle(getContext().getString(R.string.label_select_product));
        dialog.setCancelable(false);

        // A null listener lets the button just dismiss the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.dismiss();
                // position counts rows of the filtered list; the product is looked up by the row's text.
                selectedProduct = products.stream().map(x -> x.getDescripcion()).collect(Collectors.toList()).indexOf(adapterView.getItemAtPosition(position));
                productButton.setText(products.get(selectedProduct).getDescripcion());
                // false keeps a missing code from raising an error dialog. With a code already in
                // qrCode or qrManual, the validation request goes out straight away.
                checkToken(false);
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initQR builds a new source and detector with each view; this view's are released.
        cameraSource.release();
    }

    /**
     * Logs the failure, then shows a toast. Unknown host, socket timeout and refused connection
     * get the no-connection text, and any other failure gets the generic network text.
     */
    void showError(Throwable t) {
        Log.e(TAG, t.getMessage(), t);
        // An answer that comes after the screen is gone has nowhere to be shown.
        if (getContext() == null) return;

        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
            showMessage(getString(R.string.error_no_wifi));
        } else {
            showMessage(getString(R.string.error_network_generic));
        }

    }

    /**
     * Toast variant, separate from the dialog overloads above. It is used for banner, terms and
     * network errors.
     */
    private void showMessage(String message) {
        Utils.showMessage(this.getContext(), message, Toast.LENGTH_LONG);
    }


}
