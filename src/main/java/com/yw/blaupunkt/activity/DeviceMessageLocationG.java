/*
 * Shows on a Google map where one warning message was raised, given its ExceptionID from the
 * intent. onCreate wires the back button and the satellite checkbox, then calls initMap, which
 * obtains the map asynchronously. Only once onMapReady has stored the map does requestWarnLatLng
 * ask the server for the position. onResponse parses the reply into position and posts to handler,
 * which adds the marker and moves the camera, so map is set before the handler reads it.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.support.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageLocationG extends Activity implements
		ServerRequest.ResponseListener {

	private Marker marker;
	private GoogleMap map;
	private LatLng position;
	/**
	 * Stays 0 when the intent has no ExceptionID extra, and is sent as it is.
	 */
	private int exceptionId = 0;
	
	//获取位置的请求
	private void requestWarnLatLng() {
		// Uses request code 0, the only code onResponse handles.
		ServerRequest request = new ServerRequest(this, 0, true,
				"GetWarnLatLng");
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("ExceptionID", exceptionId);
		parameter.put("MapType", "Google");
		request.setResponseListener(this);
		request.send(parameter);
	}

	// 创建地图
	private void initMap() {
		// The null check skips a second map fetch if the map is already set.
		if (null == map) {
			((MapFragment) getFragmentManager().findFragmentById(2131165429))
					.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							if (null != googleMap) {
								map = googleMap;
								if (((CheckBox) findViewById(2131165292)).isChecked()) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
								disableMyLocationButton();
								requestWarnLatLng();
							}
						}
					});
		}
	}
	

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there whichever
	 * thread posts the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Each message adds a new marker at the current position, and earlier markers are
				// not removed.
				marker = map.addMarker(new MarkerOptions().position(position).icon(
						BitmapDescriptorFactory.fromResource(2131099960)));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position,
						50.0f));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onResponse(String method, int requestCode, String result) {
		if (0 == requestCode) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (0 == jsonObject.getInt("state")) {
					// Both coordinates must be nonempty strings and, after parsing, both nonzero.
					// For example, lat 0 with lng 12.5 passes this test but draws no marker.
					if (jsonObject.getString("lat").length() > 0
							&& jsonObject.getString("lng").length() > 0) {
						position = new LatLng(Double.parseDouble(jsonObject.getString("lat")),
								Double.parseDouble(jsonObject.getString("lng")));
						if (position.latitude != 0 && position.longitude != 0) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131296305);

		findViewById(2131165240)
				.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						DeviceMessageLocationG.this.finish();
					}
				});

		CheckBox satelliteCheckBox = (CheckBox) findViewById(2131165292);
		satelliteCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Before the map arrives, onMapReady applies the box instead.
						if (map == null) return;
						if (((CheckBox) findViewById(2131165292))
								.isChecked())
							map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						else
							map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				});

		exceptionId = getIntent().getIntExtra("ExceptionID", 0);

		initMap();
	}

	// 不使用my location按钮
	private void disableMyLocationButton() {
		map.getUiSettings().setMyLocationButtonEnabled(false);
	}

	/**
	 * Only defers to the superclass, because MapFragment follows the activity lifecycle on its
	 * own.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
