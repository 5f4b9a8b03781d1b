/*
 * Runs the hot-sale delivery screen: the user either scans a QR code with the camera or types a
 * code, the code is checked with the validarCar call, and the result is shown in a dialog with the
 * client data and the product list. Accepting a pending order then sends the same code through
 * quemarCar and shows a final result dialog. The camera preview starts only once two flags are
 * both true: the permission is granted and the surface exists. Either the permission callback or
 * the surface callback can be the one that starts it. The qrCode and qrManual fields carry the
 * code from detection or manual entry into checkToken, and finishSendQr clears them after every
 * attempt.
 */
package com.lorvotro.micocacolaandina.fragments.hotsale;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.hotsale.RemitoResumenProducto;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseEntregarValidarCar;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.PermissionUtil;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows its back arrow in the toolbar and plugs into the host's back handling through canGoBack
 * and goBack, which close the camera preview before anything else.
 */
public class EntregarProductosFragment extends Fragment implements FragmentInterface {
    private static final String TAG = "EntregarProductosFrag";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CAMERA_CODE = 1;

    /**
     * Kept from onCreateView so that dialogs built later, in the custom showMessage and in
     * showResponseDialog, can inflate their layouts.
     */
    private LayoutInflater inflater;

    private Button scanButton;
    private Button manualButton;
    private Button backButton;
    private SurfaceView cameraView;

    private CameraSource cameraSource;

    /**
     * Set either by PermissionUtil's granted callback or by a granted permission result;
     * startCamera needs it true.
     */
    private boolean isCameraPermissionGranted;
    /**
     * Follows the surface lifetime: true after surfaceCreated and false after surfaceDestroyed.
     */
    private boolean isCameraViewCreated;
    /**
     * Set when the source starts and cleared when manual entry is chosen; an already-granted
     * permission starts the camera only while this is true.
     */
    private boolean isInCamera;

    private final boolean EMULATE_DETECT_QR = false;
    private final String EMULATE_DETECT_QR_CODE = "QY392177";

    /**
     * Last scanned code. It filters out repeated detections of the same code and takes priority
     * over qrManual in checkToken.
     */
    private String qrCode = "";
    /**
     * Code typed in the manual dialog; checkToken uses it only when qrCode is empty.
     */
    private String qrManual = "";

    public EntregarProductosFragment() {

    }

    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setCurrentMenu(R.id.menu_hot_sale);
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.entregar_productos_layout, null);

        this.inflater = inflater;
        scanButton = view.findViewById(R.id.scan_button);
        manualButton = view.findViewById(R.id.manual_button);
        backButton = view.findViewById(R.id.back_button);
        cameraView = view.findViewById(R.id.camera_view);

        // Must run after the four lookups above, because it attaches listeners and the surface
        // callback to those views.
        initQR();

        // verificar el permiso de la camara
        PermissionUtil.checkPermission(getActivity(), Manifest.permission.CAMERA, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                // The fragment's own requestPermissions is used, so the answer arrives in this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                Toast.makeText(getContext(), getContext().getString(R.string.camera_permission_previously_denied) + ".", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDisabled() {
                Toast.makeText(getContext(), getContext().getString(R.string.camera_use_disable) + ".", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionGranted() {
                isCameraPermissionGranted = true;
                // On a fresh view isInCamera is false, so nothing starts here; the scan button or
                // surfaceCreated will call startCamera later.
                if (isInCamera) {
                    startCamera();
                }
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // detener la camara si paso a otro tab
        if (isVisibleToUser == false) {
            if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
                stopCamera();
            }
        }
    }

    @Override
    public boolean canGoBack() {
        // Returns true only while the preview is visible, so a back press closes the camera
        // through goBack instead of leaving the screen.
        return cameraView != null && cameraView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void goBack() {
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_CODE: {
                // permissions and grantResults are parallel arrays, and only the CAMERA entry is
                // acted on.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(android.Manifest.permission.CAMERA)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            isCameraPermissionGranted = true;
                            // A grant starts the camera right away, which also makes the preview
                            // visible.
                            startCamera();
                        } else {
                            Utils.showMessage(getContext(), getContext().getString(R.string.camera_use_denied) + ".", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the three buttons, builds the detector and camera source for this view, and links the
     * source to the surface. It must run once per created view, because onDestroyView releases the
     * source.
     */
    public void initQR() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCamera();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInCamera = false;
                showManual();
            }
        });

        // The detector is limited to QR codes. The source asks for a 1600x1024 preview with
        // autofocus.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.QR_CODE).build();
        cameraSource = new CameraSource.Builder(getContext(), barcodeDetector).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isCameraViewCreated = true;
                // Trace: the scan button makes the view visible, but the source cannot start yet
                // because the surface does not exist. Once the surface is created, this call sees
                // both flags true and starts the preview.
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The surface is gone, so the source can no longer draw into it; startCamera waits
                // for surfaceCreated again.
                isCameraViewCreated = false;
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // The detector reports on every frame, so the same code arrives many times. Only
                // the first item is passed on, and detectedQrcode removes the repeats.
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                if (qrCodes.size() > 0) {
                    detectedQrcode(qrCodes.valueAt(0).displayValue);
                }
            }
        });

        // Starts hidden so the scan and manual buttons are shown first.
        cameraView.setVisibility(View.GONE);
    }

    /**
     * Always makes the preview visible. The source starts, and the buttons swap to show only Back,
     * only when the surface exists and the permission is granted; otherwise a later surfaceCreated
     * or permission result calls this again.
     */
    void startCamera() {
        cameraView.setVisibility(View.VISIBLE);
        if (isCameraViewCreated && isCameraPermissionGranted) {
            isInCamera = true;
            try {
                cameraSource.start(cameraView.getHolder());
                backButton.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.INVISIBLE);
                manualButton.setVisibility(View.INVISIBLE);
            } catch (SecurityException ex) {
                cameraView.setVisibility(View.GONE);
                Log.e(TAG, ex.getMessage());
            } catch (Exception ex) {
                cameraView.setVisibility(View.GONE);
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * A failure from stop is only logged, so the buttons and preview are reset in every case.
     */
    void stopCamera() {
        try {
            cameraSource.stop();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        manualButton.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        cameraView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initQR builds a new source and detector with each view; this view's are released.
        cameraSource.release();
    }

    /**
     * Plain alert dialog with a title, a message and an Accept button that only closes it.
     */
    void showMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(title)
                .setMessage(message)
                .setNegativeButton(getContext().getString(R.string.accept), null)
                .create().show();
    }

    /**
     * Dialog built from the custom layout, showing the success or the error image according to the
     * flag.
     */
    void showMessage(String title, String message, boolean success) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        View customLayout = inflater.inflate(R.layout.dialog_custom_layout, null);

        final ImageView imgViewMsj = customLayout.findViewById(R.id.idImg);
        if (success) {
            imgViewMsj.setImageResource(R.drawable.success);
        } else {
            imgViewMsj.setImageResource(R.drawable.error);
        }
        final TextView textView = customLayout.findViewById(R.id.idTxt);
        textView.setText(message);

        dialog.setTitle(title)
                .setView(customLayout)
                .setNegativeButton(getContext().getString(R.string.accept), null)
                .create().show();
    }

    /**
     * Alert dialog with an icon. The network error paths in checkToken and deliverQr use this
     * variant.
     */
    void showMessage(String title, String message, int icon) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setNegativeButton(getContext().getString(R.string.accept), null)
                .show();
    }

    /**
     * Hops to the main thread before touching views or state, because the detector calls in from
     * its own thread.
     */
    void detectedQrcode(String qrCode) {
        // ejecutar en el hilo principal
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "###################################### CHECK TOKEN - Código QR detectado: " + qrCode);

                // filtro que no me procese un QR que ya acabo de procesar
                if (qrCode != null && !qrCode.isEmpty() && !qrCode.equals(EntregarProductosFragment.this.qrCode)) {
                    Log.i(TAG, "###################################### CHECK TOKEN - no duplicado.");
                    EntregarProductosFragment.this.qrCode = qrCode;
                    // Clears any typed code so that only the scanned one can be sent.
                    qrManual = "";
                    // The camera is stopped before the request is sent, so no new detections
                    // arrive while it is in flight.
                    stopCamera();
                    checkToken();
                } else {
                    Log.i(TAG, "###################################### CHECK TOKEN - duplicado.");
                }
            }
        });
    }

    /**
     * Validates the current code online. Every exit path calls finishSendQr, and a response body
     * is passed to showResponseDialog in pre-delivery mode.
     */
    void checkToken() {
        Utils.hideSoftKeyboard(getActivity());

        if (Utils.isOnline(getActivity())) {
            // Example: qrCode is "" and qrManual is "ABC", so "ABC" is sent. If both are set, the
            // scanned code is sent.
            final String code = qrCode.length() > 0 ? qrCode : qrManual;
            // Both codes are empty, for example after an empty manual entry. The user gets an
            // error, the screen is reset, and no request is made.
            if (code.length() == 0) {
                showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.error_ads_key) + ".", R.drawable.ic_error);
                finishSendQr();
                return;
            }

            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getContext().getString(R.string.please_wait));
            progressDialog.setMessage(getContext().getString(R.string.sending_key));
            progressDialog.show();

            Retrofit retro = ClientService.getRetro();
            UserUtils userUtils = UserUtils.getInstance();
            Call<ResponseEntregarValidarCar> call = retro
                    .create(ApiClientService.class)
                    .validarCar(userUtils.getSelectedComerceNumClienteBasis(), code, userUtils.getToken());
            try {
                call.enqueue(new Callback<ResponseEntregarValidarCar>() {
                    @Override
                    public void onResponse(Call<ResponseEntregarValidarCar> call, Response<ResponseEntregarValidarCar> response) {
                        progressDialog.dismiss();
                        // The screen is reset before the context check, so the codes are cleared
                        // even if the fragment was detached while waiting.
                        finishSendQr();
                        // The fragment may no longer be attached when the callback arrives, and
                        // then no dialog can be built.
                        if (getContext() == null) {
                            return;
                        }
                        if (response.body() != null) {
                            showResponseDialog(response.body(), code, true);
                        } else {
                            showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.qr_sending_error) + ".", R.drawable.ic_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseEntregarValidarCar> call, Throwable t) {
                        progressDialog.dismiss();
                        finishSendQr();
                        if (getContext() == null) {
                            return;
                        }
                        showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.qr_sending_error) + ".", R.drawable.ic_error);
                    }
                });
            } catch (Exception e) {
                progressDialog.dismiss();
                finishSendQr();
                showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.qr_sending_error) + ".", R.drawable.ic_error);
            }
        } else {
            finishSendQr();
            showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.internet_connection_error) + ".", R.drawable.ic_error);
        }
    }

    /**
     * Clears both codes so the next scan of the same QR passes the duplicate filter. It restores
     * the entry buttons but leaves the Back button as stopCamera last set it.
     */
    void finishSendQr() {
        manualButton.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);
        qrCode = "";
        qrManual = "";
    }

    /**
     * Closes the camera and asks for a code in a text dialog. Accept sends the typed code through
     * checkToken, and Cancel only closes the dialog.
     */
    void showManual() {
        stopCamera();
        manualButton.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.title_manual_qr));

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setHint(getContext().getString(R.string.qr_add));
        builder.setView(input);

        builder.setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyboard(getActivity());
                // qrCode is emptied so that checkToken picks the typed value. An empty entry leads
                // to checkToken's missing-code error.
                qrCode = "";
                qrManual = input.getText().toString();
                checkToken();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyboard(getActivity());
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Chooses the layout. An already delivered order, or a validation that returned OK, uses the
     * pre-delivery layout; anything else uses the result layout. Examples: validation OK and not
     * delivered shows the products with Accept and Cancel. quemarCar OK shows the success image.
     * Validation not OK shows the responseDetail text.
     */
    void showResponseDialog(final ResponseEntregarValidarCar response, final String code, boolean preEntrega) {
        if (getContext() == null) {
            return;
        }

        // A parent fragment that is present must be an EntregarProductosTabFragment, or the cast
        // throws.
        final EntregarProductosTabFragment parentTabFragment = (EntregarProductosTabFragment) getParentFragment();
        if (parentTabFragment != null) {
            // The client number is turned into a string by concatenation, so a null number would
            // show as "null".
            parentTabFragment.setDatosCliente(response.getNumClienteBasis() + "", response.getRazonSocial());
        }

        // Written this way round so that a null response field simply gives false.
        boolean isOk = "OK".equals(response.getResponse());
        boolean isDelivered = response.isPedidoEntregado();
        // A delivered order shows the pre-delivery layout even when preEntrega is false. There it
        // lists the date, the user and the products, and Cancel is hidden.
        boolean showPreEntrega = isDelivered || (preEntrega && isOk);

        View customLayout = inflater.inflate(showPreEntrega ? R.layout.layout_hs_pre_entrega : R.layout.layout_hs_entrega_success, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(customLayout)
                .show();

        // Result layout: it shows the success texts for OK, or hides the title and shows the
        // server's detail. Accept only closes the dialog.
        if (!showPreEntrega) {
            if (isOk) {
                customLayout.findViewById(R.id.error_info).setVisibility(View.GONE);
                ((ImageView) customLayout.findViewById(R.id.image)).setImageDrawable(getResources().getDrawable(R.drawable.hs_deliver_ok));
                ((TextView) customLayout.findViewById(R.id.title)).setText(getString(R.string.hs_deliver_success_title));
                ((TextView) customLayout.findViewById(R.id.text)).setText(getString(R.string.hs_deliver_success_text));
            } else {
                customLayout.findViewById(R.id.title).setVisibility(View.INVISIBLE);
                ((TextView) customLayout.findViewById(R.id.text)).setText(response.getResponseDetail());
            }

            customLayout.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            return;
        }

        customLayout.findViewById(R.id.view_delivered).setVisibility(isDelivered ? View.VISIBLE : View.GONE);
        customLayout.findViewById(R.id.view_to_deliver).setVisibility(isDelivered ? View.GONE : View.VISIBLE);

        customLayout.findViewById(R.id.cancel).setVisibility(isDelivered ? View.GONE : View.VISIBLE);

        if (isDelivered) {
            ((TextView) customLayout.findViewById(R.id.date)).setText(response.getFechaHoraEntregado());
            ((TextView) customLayout.findViewById(R.id.user)).setText(response.getUserNameEntregado());
        }

        // agregar los productos
        ViewGroup productosContainer = customLayout.findViewById(R.id.container);

        // One header row is added before the product rows. Passing false for attach keeps the
        // container's layout parameters without adding the view twice.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.layout_hs_producto_item_header, productosContainer, false);
        productosContainer.addView(header);

        for (RemitoResumenProducto producto : response.getResumenProductosList()) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.layout_hs_producto_item, productosContainer, false);
            ((TextView) item.findViewById(R.id.descripcion)).setText(producto.getArticuloDesc());
            ((TextView) item.findViewById(R.id.cantidad)).setText("" + String.format(LocaleHelper.getLocale(), "%.2f", producto.getCanUniSubUni()));
            productosContainer.addView(item);
        }

        customLayout.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Only a validation dialog for an undelivered order moves on to quemarCar. After
                // deliverQr, preEntrega is false, so Accept only closes the dialog.
                if (preEntrega && !isDelivered) {
                    deliverQr(code);
                }
            }
        });

        customLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Sends the validated code through quemarCar with the same client number and token as
     * checkToken, without checking connectivity first. The body is shown in showResponseDialog in
     * result mode.
     */
    void deliverQr(final String code) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getContext().getString(R.string.please_wait));
        progressDialog.setMessage(getContext().getString(R.string.sending_key));
        progressDialog.show();

        Retrofit retro = ClientService.getRetro();
        UserUtils userUtils = UserUtils.getInstance();
        Call<ResponseEntregarValidarCar> call = retro
                .create(ApiClientService.class)
                .quemarCar(userUtils.getSelectedComerceNumClienteBasis(), code, userUtils.getToken());
        try {
            call.enqueue(new Callback<ResponseEntregarValidarCar>() {
                @Override
                public void onResponse(Call<ResponseEntregarValidarCar> call, Response<ResponseEntregarValidarCar> response) {
                    progressDialog.dismiss();
                    // The screen is reset before the detached check, in the same way as in
                    // checkToken's callbacks.
                    finishSendQr();
                    if (getContext() == null) {
                        return;
                    }
                    if (response.body() != null) {
                        // preEntrega is false, so this dialog's Accept cannot trigger a second
                        // quemarCar for the same code.
                        showResponseDialog(response.body(), code, false);
                    } else {
                        showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.qr_sending_error) + ".", R.drawable.ic_error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseEntregarValidarCar> call, Throwable t) {
                    progressDialog.dismiss();
                    finishSendQr();
                    if (getContext() == null) {
                        return;
                    }
                    showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.qr_sending_error) + ".", R.drawable.ic_error);
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            finishSendQr();
            showMessage(getContext().getString(R.string.label_error), getContext().getString(R.string.qr_sending_error) + ".", R.drawable.ic_error);
        }
    }
}
