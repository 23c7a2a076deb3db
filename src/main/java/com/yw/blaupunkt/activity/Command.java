/*
 * On open, asks the server for the selected device's command list with a progress dialog, and
 * shows each entry as a line of text in a ListView. Each row joins the command type and parameter,
 * the send time, and either the response time or a waiting note. A non-zero state is reported with
 * a toast, and a malformed reply leaves the list empty.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;
import app.support.ServerRequest.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commands sent to the selected device, newest first, from GetCommandList: type and
 * parameter, send time, and whether the device has answered.
 */
public class Command extends Activity implements ResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.command);

        findViewById(R.id.button_backup).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Command.this.finish();
            }
        });

        // Request code 0, with a progress dialog while the request runs.
        ServerRequest request = new ServerRequest(this, 0, true, "GetCommandList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id is 0 when no device has been selected in Main.
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
        // The stored time zone defaults to "0:00"; it is sent with the request, and the server
        // uses it for the times it returns.
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        request.setResponseListener(this);
        request.send(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only state 0 counts as success; any other value stops before the list is touched.
            if (json.getInt("state") != 0) {
                Toast.makeText(this, R.string.no_result, 3000).show();
                return;
            }
            // A missing "arr" or a missing field in any item throws JSONException, and no adapter
            // is set.
            JSONArray arr = json.getJSONArray("arr");
            ArrayList<String> rows = new ArrayList<String>();
            // Rows keep the order the server sends them in.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                // An answered command shows its response time; an open one is still waiting.
                String state = item.getInt("isResponse") == 1
                        ? getString(R.string.commandsendsuccess) + "\n" + getString(R.string.responsetime) + ": " + item.getString("responseTime")
                        : getString(R.string.commandsendwaitresponse);
                // The key "paramter" is read exactly as spelled; a row reads, for example, "type
                // param", then the send-time line, then the status.
                rows.add(item.getString("commandType") + " " + item.getString("paramter") + "\n"
                        + getString(R.string.sendtime) + ": " + item.getString("sendTime") + "\n" + state);
            }
            ((ListView) findViewById(R.id.command_list)).setAdapter(
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        } catch (JSONException e) {
            // Parse errors are only logged.
            e.printStackTrace();
        }
    }
}
