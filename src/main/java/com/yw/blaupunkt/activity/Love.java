/*
 * A button sends the typed count to the server as a FLOWER command for the selected device. The
 * reply is then mapped to a toast message.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;

/**
 * Sends a love reward, a count of hearts, to the selected watch as the FLOWER command. The reply
 * toasts as Setting's one-shot commands do: -1 to -5 are error codes, anything else a command id.
 */
public class Love extends Activity implements ServerRequest.ResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.love);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.button_love_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 10 is passed back unchanged in onResponse.
				ServerRequest request = new ServerRequest(Love.this, 10, true, "SendCommandByAPP");
				HashMap<String, Object> parms = new HashMap<String, Object>();
				parms.put("SN", "");
				parms.put("DeviceID", AppSettings.getInstance(Love.this).getSelectedDeviceId());
				parms.put("CommandType", "FLOWER");
				// Model is always sent as 0 here.
				parms.put("Model", 0);
				// The count is sent exactly as typed, including an empty field; it is not checked
				// on this screen.
				parms.put("Paramter", ((EditText) findViewById(R.id.love_count)).getText().toString());
				request.setResponseListener(Love.this);
				request.send(parms);
			}
		});
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		int text;
		// result is never null here, because ServerRequest toasts on failure instead of calling
		// back, so the string switch cannot throw NullPointerException.
		switch (result) {
		case "-1": text = R.string.device_notexist; break;
		case "-2": text = R.string.device_offline; break;
		case "-3": text = R.string.command_send_failed; break;
		case "-4": text = R.string.command_invalid; break;
		case "-5": text = R.string.commandsave; break;
		// Any other reply, such as a command id, is reported as commandsending.
		default: text = R.string.commandsending;
		}
		Toast.makeText(this, text, 3000).show();
	}
}
