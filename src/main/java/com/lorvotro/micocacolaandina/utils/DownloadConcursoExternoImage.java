/*
 * The download and decode run on a background thread, and the result is stored on the main thread
 * in onPostExecute. Only the first argument passed to execute is used.
 */
package com.lorvotro.micocacolaandina.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvotro.micocacolaandina.client.ClientService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the external contest icon from the URL given to execute and keeps it in
 * ClientService.ICO_CONCURSO_EXTERNO. On any error the icon stays unchanged.
 */
public class DownloadConcursoExternoImage extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "DownloadConcursoExt";

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes aren't a decodable image, so a bad download
            // also leaves the icon as it was.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, is logged and turned into
            // null.
            Log.e(TAG, "Error descargando el icono del concurso externo", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Writing only a non-null result keeps the previous icon after a failure.
        if (bitmap != null) {
            ClientService.ICO_CONCURSO_EXTERNO = bitmap;
        }
    }
}
