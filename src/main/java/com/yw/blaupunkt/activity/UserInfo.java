/*
 * Shows the signed-in user's profile: onCreate sends GetUserInfo with the saved user id and time
 * zone, and onResponse copies six fields of the JSON reply into text views when its state is 0.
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

public class UserInfo extends Activity implements ResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_userinfo);

        findViewById(R.id.button_backup).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfo.this.finish();

            }
        });

        // The request is sent after setContentView, so the text views exist when onResponse looks
        // them up.
        ServerRequest request = new ServerRequest(this, 1,(String) getResources().getText(R.string.return_read_data), "GetUserInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", AppSettings.getInstance(this).getUserId());
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        request.setResponseListener(this);
        request.send(params);
    }

    @Override
    public void onResponse(String operationName, int requestCode, String jsonResponse) {
        try {
            JSONObject responseObject = new JSONObject(jsonResponse);
            int state = responseObject.getInt("state");
            // State 0 is success. The keys do not line up with the view ids one to one:
            // textView_phone gets loginName, textView_linkman gets contact and textView_contact
            // gets phone. A missing key makes getString throw, which leaves any views filled
            // before it in place and shows the failure toast.
            if (state == 0) {
                ((TextView) findViewById(R.id.textView_name)).setText(responseObject.getString("name"));
                ((TextView) findViewById(R.id.textView_phone)).setText(responseObject.getString("loginName"));
                ((TextView) findViewById(R.id.textView_linkman)).setText(responseObject.getString("contact"));
                (( TextView) findViewById(R.id.textView_contact)).setText(responseObject.getString("phone"));
                (( TextView) findViewById(R.id.textView_email)).setText(responseObject.getString("email"));
                (( TextView) findViewById(R.id.textView_address)).setText(responseObject.getString("address"));
            } else {
                // Any non-zero state shows the same fail_request toast as a parse failure.
                Toast.makeText(this, R.string.fail_request, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.fail_request, 3000).show();
        }
    }
}
