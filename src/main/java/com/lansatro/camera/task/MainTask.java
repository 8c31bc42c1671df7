/*
 * AsyncTask that keeps a device id, two image views and a text view passed to its constructor. Its
 * background step returns null, and its result step only hands that value to the base class.
 */
package com.lansatro.camera.task;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

public class MainTask extends AsyncTask<String, Void, String> {
    private String deviceId;
    private ImageView deviceImg;
    private TextView stateTxt;
    private ImageView stateImg;

    public MainTask(String deviceId, ImageView deviceImg, ImageView stateImg, TextView stateTxt){
        this.deviceId = deviceId;
        this.deviceImg = deviceImg;
        this.stateImg = stateImg;
        this.stateTxt = stateTxt;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

}
