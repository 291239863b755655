/*
 * AsyncTask typed for URL input, Integer progress and a Long result; doInBackground returns 0
 * whatever URLs it gets.
 */
package com.gartafen.everwin;

import android.os.AsyncTask;

import java.net.URL;

public class AsyncTaskTest extends AsyncTask<URL,Integer,Long>{

    @Override
    protected Long doInBackground(URL... params) {
        return 0L;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {

    }
}
