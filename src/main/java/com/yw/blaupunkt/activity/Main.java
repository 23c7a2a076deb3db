/*
 * Lists the device names from Application's device list. A tap stores that device's id, name and
 * sendCommand in AppSettings, and the other screens read them from there. Home then opens.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yw.blaupunkt.R;
import com.yw.blaupunkt.util.Application;

import app.support.AppSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** The account's devices by name; a tap selects that device and opens Home. */
public class Main extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ArrayList<String> names = new ArrayList<>();
        // Names are added in array order, so a list position is also the index into the device
        // list.
        for (int i = 0; i < Application.getDeviceList().length(); i++) {
            // A missing "name" gives an empty string rather than an error.
            names.add(Application.getDeviceList().optJSONObject(i).optString("name"));
        }
        ListView list = findViewById(R.id.device_list);
        // The no_devices view shows when the device list is empty.
        list.setEmptyView(findViewById(R.id.no_devices));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the same index that built the name at this position.
                    JSONObject device = Application.getDeviceList().getJSONObject(position);
                    // This id becomes the DeviceID that Command, DataSheet, DeviceInfo, Love and
                    // DeviceZonePointG send.
                    AppSettings.getInstance(Main.this).setSelectedDeviceId(device.getInt("id"));
                    AppSettings.getInstance(Main.this).setSelectedDeviceName(device.getString("name"));
                    AppSettings.getInstance(Main.this).setSendCommand(device.getString("sendCommand"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Home opens even when storing the selection failed.
                startActivity(new Intent(Main.this, Home.class));
            }
        });
    }
}
