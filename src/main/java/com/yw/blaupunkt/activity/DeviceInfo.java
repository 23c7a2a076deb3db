/*
 * Requests the selected device's details and writes four labelled lines into text views. Any
 * non-zero state produces a no_result toast instead of the details.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;
import app.support.ServerRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name, IMEI, phone number and model of the selected device, from GetDeviceDetail.
 */
public class DeviceInfo extends Activity implements ResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.device_info);

        findViewById(R.id.button_backup).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceInfo.this.finish();
            }
        });

        // Unlike the list screens, only DeviceID is sent.
        ServerRequest request = new ServerRequest(this, 0, true, "GetDeviceDetail");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
        request.setResponseListener(this);
        request.send(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A non-zero state toasts and leaves the fields as the layout set them.
            if (json.getInt("state") != 0) {
                Toast.makeText(this, R.string.no_result, 3000).show();
                return;
            }
            ((TextView) findViewById(R.id.info_name)).setText(getString(R.string.devicename) + ": " + json.getString("name"));
            ((TextView) findViewById(R.id.info_imei)).setText(getString(R.string.imei) + ": " + json.getString("sn"));
            ((TextView) findViewById(R.id.info_phone)).setText(getString(R.string.phoneNumber) + ": " + json.getString("phone"));
            ((TextView) findViewById(R.id.info_model)).setText(getString(R.string.devicemodel) + ": " + json.getString("model"));
        } catch (JSONException e) {
            // A key missing part way through leaves the earlier fields filled and the later ones
            // unchanged.
            e.printStackTrace();
        }
    }
}
