/*
 * Lets the user switch a general alarm and its door and motion sub-alarms. On open, the saved
 * states from AppSettings are shown. Every change to any box sends a SetWarn request, and only a
 * reply with state 0 writes the box states back to AppSettings. While the general alarm is off,
 * the two sub-alarms are forced off and disabled.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends Activity implements CompoundButton.OnCheckedChangeListener, ServerRequest.ResponseListener {
    CheckBox alarmBox;
    CheckBox doorBox;
    CheckBox motionBox;

    /**
     * The ID is the user id for login type 0 and the selected device id otherwise. WarnStr holds
     * three 0/1 flags (alarm, door, motion) followed by ten fixed 1s. For example, alarm and door
     * on with motion off gives "1-1-0-1-1-1-1-1-1-1-1-1-1".
     */
    private void sendWarnSettings() {
        ServerRequest request = new ServerRequest(this,
                1, (String) getResources().getText(R.string.service_addr),
                "SetWarn");
        HashMap<String, Object> params = new HashMap<>();

        if (AppSettings.getInstance(this).getLoginType() == 0) {
            params.put("ID", AppSettings.getInstance(this).getUserId());
        } else {
            params.put("ID", AppSettings.getInstance(this).getSelectedDeviceId());
        }
        params.put("TypeID", AppSettings.getInstance(this).getLoginType());
        params.put("WarnStr", (alarmBox.isChecked() ? "1" : "0") + "-" +
                (doorBox.isChecked() ? "1" : "0") + "-" + (motionBox.isChecked() ? "1" : "0")
                + "-1-1-1-1-1-1-1-1-1-1");
        request.setResponseListener(this);
        request.send(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            int state = jsonObject.getInt("state");
            if (state == 0) {
                // Success also resets the filter-warn setting to "0000" before the three states
                // are stored.
                AppSettings.getInstance(this).setFilterWarn("0000");
                AppSettings.getInstance(this).setAlarmEnabled(this.alarmBox.isChecked());
                AppSettings.getInstance(this).setDoorAlarmEnabled(this.doorBox.isChecked());
                AppSettings.getInstance(this).setMoveAlarmEnabled(this.motionBox.isChecked());
                Toast.makeText(this, R.string.set_success, 3000).show();
            } else {
                Toast.makeText(this, R.string.set_fail,3000).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarm_set);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlarmSet.this.finish();
            }
        });
        this.alarmBox = (CheckBox) findViewById(R.id.alarm_check);
        this.doorBox = (CheckBox) findViewById(R.id.door_check);
        this.motionBox = (CheckBox) findViewById(R.id.move_check);
        this.alarmBox.setChecked(AppSettings.getInstance(this).isAlarmEnabled());
        this.doorBox.setChecked(AppSettings.getInstance(this).isDoorAlarmEnabled());
        this.motionBox.setChecked(AppSettings.getInstance(this).isMoveAlarmEnabled());
        // States are restored before the listeners are attached, so opening the screen sends no
        // request.
        if (!this.alarmBox.isChecked()) {
            this.doorBox.setChecked(false);
            this.motionBox.setChecked(false);
            this.doorBox.setEnabled(false);
            this.motionBox.setEnabled(false);
        }
        this.alarmBox.setOnCheckedChangeListener(this);
        this.doorBox.setOnCheckedChangeListener(this);
        this.motionBox.setOnCheckedChangeListener(this);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for each of the three boxes. Unchecking a checked sub-alarm here re-enters this
        // method, so one tap on the general box can send several SetWarn requests.
        if (!this.alarmBox.isChecked()) {
            this.doorBox.setChecked(false);
            this.motionBox.setChecked(false);
            this.doorBox.setEnabled(false);
            this.motionBox.setEnabled(false);
        } else {
            this.doorBox.setEnabled(true);
            this.motionBox.setEnabled(true);
        }
        sendWarnSettings();
    }
}
