/*
 * Saves a file that a web page offers as a blob URL into the public Downloads folder, then
 * announces it. getBase64StringFromBlobUrl returns a script for the caller to run in the WebView.
 * That script reads the blob as a data URL and passes it back through getBase64FromBlobData, which
 * decodes it, writes the file and posts a notification that opens it. The MIME type and file name
 * pass between the two steps in static fields. A script must therefore be built before its
 * callback arrives, and building a newer one replaces the values for any callback still pending.
 */
package com.lorvotro.micocacolaandina.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorvotro.micocacolaandina.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class WebViewJavaScriptInterface {
    private static final String TAG = "WebViewJavaScriptImpl";
    private final Context context;
    private static String fileMimeType;
    private static String fileName;

    public WebViewJavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
        convertBase64StringToFileAndStoreIt(base64Data);
    }

    /**
     * Only URLs that start with blob get the download script. Any other URL gets a script that
     * just logs to the console and leaves the stored MIME type and name unchanged. On status 200
     * the script converts the blob with FileReader and calls the object the page knows as Android.
     */
    public static String getBase64StringFromBlobUrl(String blobUrl, String mimeType, String name) {
        if(blobUrl.startsWith("blob")){
            fileMimeType = mimeType; fileName = name;
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '"+ blobUrl +"', true);" +
                    "xhr.setRequestHeader('Content-type','"+mimeType+";charset=UTF-8');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobFile = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobFile);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }

    private void convertBase64StringToFileAndStoreIt(String base64PDf) throws IOException {

        //generate random id for Notification
        int notificationId = new Random().nextInt(Integer.MAX_VALUE);

        // The extension is looked up from the stored MIME type only so it can be mapped back to a
        // type for the view intent below. For example, application/pdf gives pdf, which gives
        // application/pdf again.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileMimeType);

        final File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        final File dwldsPath = new File(downloadsDir + "/" + fileName);

        // Canonical paths resolve .. segments, so a name like ../x lands outside Downloads and
        // fails this prefix test. In that case the download stops with an error toast before
        // anything is decoded or written.
        if (!dwldsPath.getCanonicalPath().startsWith(downloadsDir.getCanonicalPath() + File.separator)) {
            Toast.makeText(context, context.getString(R.string.error_download_file), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Invalid download file name: " + fileName);
            return;
        }

        // readAsDataURL returns "data:<type>;base64,<payload>". That prefix is removed before
        // decoding, whatever type the blob has.
        byte[] pdfAsBytes = Base64.decode(base64PDf.replaceFirst("^data:[^,]*;base64,", ""), Base64.DEFAULT);

        // The false flag truncates any existing file of the same name instead of appending to it.
        // A write failure shows the error toast and skips both the notification and the success
        // toast.
        try (FileOutputStream os = new FileOutputStream(dwldsPath, false)) {
            os.write(pdfAsBytes);
            os.flush();
        } catch (Exception e){
            Toast.makeText(context, context.getString(R.string.error_download_file), Toast.LENGTH_SHORT).show();
            Log.e(TAG,e.getMessage(),e);
            return;
        }

        if(dwldsPath.exists()) {
            //create Intent to show downloaded file when tapping on the notification
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority is the package name plus .provider. It must match a FileProvider the
            // app declares, and that provider must expose this path, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", dwldsPath);
            intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String CHANNEL_ID = "MI_COCA_COLA_CHANNEL";
            CharSequence name = "Downloads";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel with an id that already exists does not add a second channel, so
            // repeating this on every download is allowed.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            //Set notification information:
            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentText(context.getString(R.string.download_finish))
                    .setContentTitle(context.getString(R.string.download_finish_text, fileName))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .build();

            //Send the notification:
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification manager the notification is skipped, but the success toast
            // below still shows.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
                mNotificationManager.notify(notificationId, notification);
            }
        }
        Toast.makeText(context, context.getString(R.string.download_finish), Toast.LENGTH_LONG).show();
    }
}
