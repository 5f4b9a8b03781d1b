/*
 * Receives Firebase Cloud Messaging tokens and messages and turns them into backend registrations
 * and system notifications. A new token goes through sendRegistrationToServer, which posts it with
 * the user id and device info and keeps in shared preferences whether that token was sent and
 * which device id the server assigned. Each incoming message is reduced to a plain-text title and
 * body and passed to sendNotif. That method builds either accept/reject actions aimed at
 * VisitIntentService or a tap action that opens the app, chosen by the message's click_action
 * data.
 */
package com.lorvotro.micocacolaandina.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.RegistrationResponse;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmService extends FirebaseMessagingService {

    private static final String ERROR_REGISTRAR_DISPOSITIVO = "Error en registrando nuevo dispositivo con FCM";
    private static final String EXITO_REGISTRAR_DISPOSITIVO = "Éxito registrando nuevo dispositivo con FCM";
    static final String TAG = "GcmListenerServiceImpl";
    /**
     * Bodies shorter than this many characters are shown as one content line; longer ones get an
     * expandable big-text style in sendNotif.
     */
    static final int MAX_LENGTH_FOR_SMALL_MESSAGE = 64;
    /**
     * The last notification id given out. Ids go up by 2, as each notification also takes id + 1
     * as a request code; the clock seeds them, so a new process does not reuse the ids of
     * notifications still shown.
     */
    private static final AtomicInteger lastLocalId = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000000) * 2);

    /**
     * Sends the token only when a session token exists and this token is not already recorded as
     * sent. Example: stored gcm_token "a" with gcm_sent_to_server true and an incoming "b" sends
     * "b", while a repeat of "a" sends nothing.
     */
    public static void sendRegistrationToServer(Context context, String token) {

        final SharedPreferences sharedPref = context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);

        String techToken = UserUtils.getInstance().getToken();

        // Without a session token nothing is sent or marked as sent, so a later call with the same
        // token still reaches the check below.
        if(techToken == null || techToken.isEmpty())
            return;

        boolean gcmSentToServer = sharedPref.getBoolean("gcm_sent_to_server", false);
        String gcmToken = sharedPref.getString("gcm_token", "");

        if (!gcmSentToServer || !gcmToken.equals(token)) {

            // The token is marked sent before the request completes, so a repeat call with the
            // same token while this one is in flight is skipped; every failure path below clears
            // the flag so the next call retries.
            sharedPref.edit().putBoolean("gcm_sent_to_server", true).putString("gcm_token", token).apply();

            // 0 is sent while no device id has been stored; a successful reply supplies the id
            // reused in later registrations.
            int mDeviceId = sharedPref.getInt("device_id", 0);
            int userId = UserUtils.getInstance().getUser().getMUserId();

            ApiClientService clientService = ClientService.getRetro().create(ApiClientService.class);

            String deviceInfo = context.getString(R.string.application_name) + " - " + Utils.getDeviceInfo();
            Call<RegistrationResponse> registrationResponseCall = clientService.nuevoDispositivo(userId, token, deviceInfo, techToken, mDeviceId);
            try {
                registrationResponseCall.enqueue(new Callback<RegistrationResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                        // Only a body whose mensaje equals "EXITO" counts as success; a null body,
                        // as with an HTTP error status, or any other text is logged and clears the
                        // sent flag.
                        if(response.body() != null && response.body().getMensaje().equals("EXITO")) {
                            int mDeviceId = response.body().getMDeviceId();
                            sharedPref.edit().putInt("device_id", mDeviceId).apply();
                        } else {
                            Log.e(TAG, ERROR_REGISTRAR_DISPOSITIVO + ": " + response.toString());
                            sharedPref.edit().putBoolean("gcm_sent_to_server", false).apply();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<RegistrationResponse> call, Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                        sharedPref.edit().putBoolean("gcm_sent_to_server", false).apply();
                    }
                });
            } catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
                sharedPref.edit().putBoolean("gcm_sent_to_server", false).apply();
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        Log.d(TAG, "Refreshed token: " + newToken);
        Log.i(TAG, "GCM Registration Token: " + newToken);

        sendRegistrationToServer(this, newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        Log.d(TAG, "onMessageReceived: data: " + (data != null ? data.toString() : "{} (data is null)")
                + " notification: " + (notification != null ? notification.toString() : "{} (notification is null)"));

        // Messages without a notification payload get the title "Mensaje" and an empty body; a
        // non-blank body is flattened from HTML to text, so "<b>Hola</b>" becomes "Hola".
        String title = notification != null ? notification.getTitle() : "Mensaje";
        String message = notification != null ? notification.getBody() : "";

        if (message != null && !message.trim().isEmpty()) {
            Spanned spanned = Html.fromHtml(message);
            message = spanned.toString();
        } else {
            Log.w(TAG, "Cuerpo de notificación vacío o nulo.");
        }

        sendNotif(title, message, data);
    }

    /**
     * Called for every notification; creating a channel whose id already exists does not add a
     * second channel, so all notifications share this one.
     */
    private String createNotificationChannel(NotificationManager notificationManager){
        String channelId = "MI_COCA_COLA_CHANNEL";
        String channelName = "Notifications";
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Downloads and decodes the image on the calling thread; any failure, such as a malformed URL
     * or an I/O error, is logged and yields null, and decodeStream also returns null for
     * undecodable data. The connection is closed in every case.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void sendNotif(String title, String message, Map<String, String> data) {

        // A new even value for each notification. It is the notification id and also the base
        // request code for the PendingIntents below.
        final int notificationLocalId = lastLocalId.addAndGet(2);
        Log.d(TAG, "Notification local id: "+notificationLocalId);
        Log.d(TAG, "Notification title: "+title);
        Log.d(TAG, "Notification message: "+message);

        for(String key : data.keySet()) {
            Log.d(TAG, "Notification data: " + key + " -> " + data.get(key));
        }

        String clickAction = data.get("click_action");
        String imgUrl = data.get("image");

        NotificationManager  mNotifyMgr = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE
        );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setChannelId(createNotificationChannel(mNotifyMgr));

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(notification)
                .setColor(0xFFFFFF)
                .setAutoCancel(true);

        // VISIBILITY_SECRET keeps the notification off the secure lock screen.
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);

        // a missing body is treated as a short message
        if (message == null || message.length() < MAX_LENGTH_FOR_SMALL_MESSAGE) {
            mBuilder.setContentText(message);
        } else {
            // For example, a 100-character body gets the big-text style; an image handled further
            // down replaces this style.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        // Either accept-reject value adds two action buttons; any other value, including a missing
        // click_action, makes a tap open the app.
        if (VisitIntentService.ACCEPT_REJECT.equals(clickAction) || VisitIntentService.ACCEPT_REJECT_ORDER.equals(clickAction)) {

            final Intent acceptIntent = new Intent(this, VisitIntentService.class);
            final Intent rejectIntent = new Intent(this, VisitIntentService.class);

            // Both intents carry all message data, the notification id and an aceptar flag that
            // VisitIntentService reads as the answer.
            for(String key : data.keySet()) {
                acceptIntent.putExtra(key, data.get(key));
            }
            acceptIntent.putExtra("notificationLocalId", notificationLocalId);
            acceptIntent.putExtra(VisitIntentService.ACCEPT, true);

            for(String key : data.keySet()) {
                rejectIntent.putExtra(key, data.get(key));
            }
            rejectIntent.putExtra("notificationLocalId", notificationLocalId);
            rejectIntent.putExtra(VisitIntentService.ACCEPT, false);

            int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            // Request codes id and id + 1 keep the two PendingIntents apart, since Android ignores
            // extras when matching PendingIntents and, without an update flag, would hand back the
            // first one with its extras; the step of 2 keeps the next notification's codes from
            // overlapping.
            PendingIntent acceptPendingIntent = PendingIntent.getService(
                    this, notificationLocalId, acceptIntent, flags
            );
            PendingIntent rejectPendingIntent = PendingIntent.getService(
                    this, notificationLocalId+1, rejectIntent, flags
            );

            mBuilder.addAction(R.drawable.ic_success, getString(R.string.accept), acceptPendingIntent);
            mBuilder.addAction(R.drawable.ic_error, getString(R.string.reject), rejectPendingIntent);

        } else {
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());

            // CLEAR_TOP brings an existing instance of the launch activity forward, clearing
            // activities above it rather than stacking another copy.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            for(String key : data.keySet()) {
                resultIntent.putExtra(key, data.get(key));
            }
            resultIntent.putExtra("notificationLocalId", notificationLocalId);

            int flags = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this, notificationLocalId, resultIntent, flags
            );

            mBuilder.setContentIntent(resultPendingIntent);
        }

        // Applied last, the picture style replaces any big-text style and the downloaded image
        // replaces the launcher large icon; a failed download leaves both null.
        if (imgUrl != null) {

            Bitmap notImg = getBitmapfromUrl(imgUrl);

            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(notImg)
                    .bigLargeIcon(null))
                    .setLargeIcon(notImg);
        }

        mNotifyMgr.notify(notificationLocalId, mBuilder.build());
    }
}
