/*
 * Shows a Baidu street panorama for one device. onCreate puts a bare PanoramaView on screen and
 * asks the GetTracking method for the selected device's position. ServerRequest then calls
 * onResponse with the reply, which points the view at that spot or shows a toast. The view stays
 * empty until a reply arrives.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the panorama at the selected device's last position, asked for in Baidu coordinates.
 */
public class PanoView extends Activity implements ServerRequest.ResponseListener {
	private PanoramaView panoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		panoramaView = new PanoramaView(this);
		setContentView(panoramaView);

		// Request code 0 is the only one this screen sends, so onResponse never checks it.
		ServerRequest request = new ServerRequest(this, 0, true, "GetTracking");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		paramsMap.put("Model", 0);
		paramsMap.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		paramsMap.put("MapType", "Baidu");
		paramsMap.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.send(paramsMap);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		// Any reply without a position, or one that cannot be read, leaves no panorama.
		try {
			JSONObject mainObj = new JSONObject(result);
			// State 0 is the only reply that carries a position; lng and lat come as strings and
			// are parsed here, and a missing key throws into the catch below.
			if (mainObj.getInt("state") == 0) {
				// Longitude goes first and latitude second.
				panoramaView.setPanorama(Double.parseDouble(mainObj.getString("lng")),
						Double.parseDouble(mainObj.getString("lat")));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a non-zero state or on a reply the JSON parser rejects.
		Toast.makeText(this, R.string.no_panorama, 3000).show();
	}
}
