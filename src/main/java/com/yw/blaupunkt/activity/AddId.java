/*
 * Screen for registering a device by IMEI, phone number and nickname. The add button checks the
 * three fields and, only when the login type is 0, sends AddDevice2 with request code 0. A success
 * reply (state 1) starts a GetDeviceList request with code 1. onResponse handles both replies: it
 * stores the list in Application, chooses and saves a selected device in AppSettings, then opens
 * Main, or opens Login if the list request fails.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.blaupunkt.R;
import com.yw.blaupunkt.util.Application;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddId extends Activity
        implements ServerRequest.ResponseListener {
    private EditText deviceNameInput;
    private EditText imeiInput;
    private EditText phoneInput;

    /**
     * Fetches all of the user's devices in one page (page 1, up to 10000 entries, IsAll true) in
     * the device locale's language. It uses code 1, the value onResponse checks for the
     * device-list reply.
     */
    private void requestDeviceList() {
        ServerRequest request = new ServerRequest(this,
                1, (String) getResources().getText(R.string.service_addr),
                "GetDeviceList");
        HashMap<String, Object> params = new HashMap<>();

        params.put("ID", AppSettings.getInstance(this).getUserId());

        params.put("PageNo", 1);
        params.put("PageCount", 10000);
        params.put("TypeID", 0);

        params.put("IsAll", true);
        params.put("Language", this.getResources().getConfiguration().locale.getLanguage());

        request.setResponseListener(this);
        request.send(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String response) {
        try {
            if (requestCode == 0) {
                JSONObject jsonObject = new JSONObject(response);

                int state = jsonObject.getInt("state");
                // For AddDevice2, state 1 is success. States 0, -1 and -3 each get their own
                // message, and any other value gets a generic failure message.
                if (state == 1) {
                    Toast.makeText(this, R.string.add_succ, 3000).show();
                    requestDeviceList();
                } else if (state == 0) {
                    Toast.makeText(this, R.string.add_fail, 3000).show();
                } else if (state == -1) {
                    Toast.makeText(this, R.string.id_exist, 3000).show();
                } else if (state == -3) {
                    Toast.makeText(this, R.string.service_fail, 3000).show();
                } else {
                    Toast.makeText(this, R.string.failure, 3000).show();
                }
            } else if (requestCode == 1) {
                JSONObject jsonObject = new JSONObject(response);
                int state = jsonObject.getInt("state");
                // The list reply uses state 0 for success, unlike the add reply.
                if (state == 0) {
                    ((Application) this.getApplication()).setDeviceList(jsonObject.getJSONArray("arr"), response);

                    // Keeps the previous selection only if its id is still in the fresh list. The
                    // saved id is cleared to 0 first, then restored together with its name and
                    // send command when an entry matches.
                    int deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
                    AppSettings.getInstance(this).setSelectedDeviceId(0);

                    for (int i = 0; i < Application.getDeviceList().length(); i++) {
                        JSONObject deviceObj = Application.getDeviceList().getJSONObject(i);
                        if (deviceId == deviceObj.getInt("id")) {
                            AppSettings.getInstance(this).setSelectedDeviceId(deviceObj.getInt("id"));
                            AppSettings.getInstance(this).setSelectedDeviceName(deviceObj.getString("name"));
                            AppSettings.getInstance(this).setSendCommand(deviceObj.getString("sendCommand"));
                            break;
                        }
                    }

                    // With no match, the first device is selected. With an empty list the
                    // selection stays 0, and Main is still opened.
                    if ((AppSettings.getInstance(this).getSelectedDeviceId() == 0) && (Application.getDeviceList().length() > 0)) {
                        JSONObject deviceObj = Application.getDeviceList().getJSONObject(0);
                        AppSettings.getInstance(this).setSelectedDeviceId(deviceObj.getInt("id"));
                        AppSettings.getInstance(this).setSelectedDeviceName(deviceObj.getString("name"));
                        AppSettings.getInstance(this).setSendCommand(deviceObj.getString("sendCommand"));
                    }

                    Intent intent = new Intent();
                    intent.setClass(this, Main.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A failed list load sends the user back to Login and closes this screen.
                    Toast.makeText(this, R.string.error, 3000).show();

                    Intent intent = new Intent();
                    intent.setClass(this, Login.class);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adddevice);

        imeiInput = this.findViewById(R.id.imei_input);
        deviceNameInput = this.findViewById(R.id.device_nickname_input);
        phoneInput = this.findViewById(R.id.phone_input);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddId.this.finish();
            }
        });

        findViewById(R.id.tianjia).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fields are checked in the order IMEI, phone, nickname, and only the first one
                // that is empty after trimming is reported. When all three are filled but the
                // login type is not 0, the tap does nothing.
                if (imeiInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(AddId.this, R.string.input_imei, 3000).show();
                } else if (phoneInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(AddId.this, R.string.input_phone_3, 3000).show();
                } else if (deviceNameInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(AddId.this, R.string.input_rename, 3000).show();
                } else if (AppSettings.getInstance(AddId.this).getLoginType() == 0) {
                    // Code 0 routes the reply to the add branch of onResponse.
                    ServerRequest request = new ServerRequest(AddId.this,
                            0, true, "AddDevice2");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("UserID", AppSettings.getInstance(AddId.this).getUserId());
                    params.put("DeviceName", deviceNameInput.getText().toString().trim());
                    params.put("IMEI", imeiInput.getText().toString().trim());
                    params.put("PhoneNum", phoneInput.getText().toString().trim());
                    request.setResponseListener(AddId.this);
                    request.send(params);
                }
            }
        });
    }
}
