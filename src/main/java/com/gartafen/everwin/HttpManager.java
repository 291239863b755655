/*
 * Downloads a URL's text on a background thread. MyDownload opens an HttpURLConnection to the
 * address given to its constructor, reads the response line by line and returns the joined text.
 * Each successful download also stores its buffer in the static result field, which every
 * MyDownload shares, so the latest success replaces any earlier value.
 */
package com.gartafen.everwin;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

    private static final String TAG = "HttpManager";
    private static StringBuilder result;

    static class MyDownload extends AsyncTask<Void, Void, StringBuilder> {

        private static final String TAG = "HttpManager";
        String urifrom;

        public MyDownload(String urifrom) {
            this.urifrom = urifrom;
        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urifrom);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(
                        new InputStreamReader(inputStream));

                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are appended without separators, so a body "a\nb" comes back as "ab".
                    builder.append(line);
                }
                result=builder;

                return builder;

            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
