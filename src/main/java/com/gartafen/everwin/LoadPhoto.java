package com.gartafen.everwin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads one image URL and shows it in the ImageView given to the constructor:
// new LoadPhoto(imageView).execute(url). When the image cannot be had (bad URL, no network,
// HTTP error such as 404, or data that is not a picture) the view keeps what it shows.
public class LoadPhoto extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "LoadPhoto";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Held weakly, so a pending download does not keep the view or its screen alive. If the view
     * is gone by the end, the bitmap is dropped.
     */
    private final WeakReference<ImageView> imageViewRef;

    public LoadPhoto(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // A missing or empty URL returns null without opening any connection.
        if (params == null || params.length == 0 || params[0] == null || params[0].isEmpty()) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();

            // Any status other than 200, including other 2xx codes, yields no image.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            inputStream = urlConnection.getInputStream();
            // decodeStream returns null when the data is not a picture.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException | RuntimeException ex) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    // nothing to do
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
