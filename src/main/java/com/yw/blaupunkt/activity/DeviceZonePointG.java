/*
 * The map fragment loads asynchronously, so map stays null until onMapReady. Every use of map is
 * guarded or happens only after user input. Both radius edits and camera moves call showRing,
 * which converts the radius in metres to a pixel size at the current zoom and latitude. save
 * checks the name and radius, then sends the camera's centre as the fence position. Only the exact
 * reply "1" closes the screen with result 1.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.yw.blaupunkt.R;
import com.yw.blaupunkt.model.RingView;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;

/**
 * Edits one geofence of the stored device on a Google map. The map's centre is the fence's centre
 * and a RingView over it shows the radius. DeviceZone starts it with New, and for an existing
 * fence with id, name, lat, lng and radius; a saved fence sets result code 1 so DeviceZone
 * reloads. A new fence starts at the map's default view.
 */
public class DeviceZonePointG extends Activity implements ServerRequest.ResponseListener {

	/**
	 * Null until onMapReady runs; showRing returns early while it is null.
	 */
	private GoogleMap map;
	/**
	 * Drawn over the map's centre and resized by showRing.
	 */
	private RingView ring;
	private EditText nameInput;
	private EditText radiusInput;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_zone_point_g);

		ring = (RingView) findViewById(R.id.ring);
		nameInput = (EditText) findViewById(R.id.edit_name);
		radiusInput = (EditText) findViewById(R.id.edit_radius);
		// A missing "New" extra defaults to true, so the screen then behaves as a new fence.
		if (!getIntent().getBooleanExtra("New", true)) {
			nameInput.setText(getIntent().getStringExtra("name"));
			// The radius extra is read as a String, not an int.
			radiusInput.setText(getIntent().getStringExtra("radius"));
		}
		radiusInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Resizes the ring on every edit; text that is not a number gives a radius of 0
				// and a ring of size 0.
				showRing();
			}
		});

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map = googleMap;
						// The number of metres per pixel changes with zoom and latitude, so every
						// camera move has to resize the ring.
						map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(CameraPosition position) {
								showRing();
							}
						});
						// For an existing fence, lat and lng arrive as strings; a missing one
						// makes parseDouble throw.
						if (!getIntent().getBooleanExtra("New", true)) {
							// Zoom 15 is used for an existing fence.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
									Double.parseDouble(getIntent().getStringExtra("lat")),
									Double.parseDouble(getIntent().getStringExtra("lng"))), 15));
						}
						// Sizes the ring for the initial camera, whether that is the fence's
						// position or the default view.
						showRing();
					}
				});
	}

	/** The radius field in metres, 0 when it holds no number. */
	private int radius() {
		// Surrounding spaces are trimmed; "abc" or an empty field gives 0.
		try {
			return Integer.parseInt(radiusInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sizes the ring to the radius at the map's zoom: the world is 256 dp wide at zoom 0 and a
	 * pixel covers the equator's length times cos(latitude) over the world's width.
	 */
	private void showRing() {
		if (null == map) {
			return;
		}
		CameraPosition camera = map.getCameraPosition();
		// Worked example: at latitude 0, zoom 15 and density 2, this is 40075016.686 / (256 × 2 ×
		// 32768), about 2.389 m per pixel, so a 200 m radius gives a size of about 83.7.
		double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(camera.target.latitude))
				/ (256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
		// Here size is in pixels: the radius in metres divided by the metres per pixel.
		ring.size = radius() / metresPerPixel;
		// RingView draws around (width / 2, width / 2) out to size, so it is a square of twice size.
		ring.getLayoutParams().width = 2 * (int) ring.size;
		ring.getLayoutParams().height = 2 * (int) ring.size;
		// requestLayout applies the new width and height, and invalidate redraws the ring at its
		// new size.
		ring.requestLayout();
		ring.invalidate();
	}

	private void save() {
		String name = nameInput.getText().toString().trim();
		// The checks run in order: name, empty radius, then minimum radius; the first one that
		// fails toasts and stops.
		if (0 == name.length()) {
			Toast.makeText(this, R.string.name_empty, 3000).show();
			return;
		}
		if (0 == radiusInput.getText().toString().trim().length()) {
			Toast.makeText(this, R.string.radius_empty, 3000).show();
			return;
		}
		// A non-empty radius that is not a number parses to 0 and fails here with
		// radius_error_100.
		if (radius() < 100) {
			Toast.makeText(this, R.string.radius_error_100, 3000).show();
			return;
		}
		// The centre is the camera target, which is the point under the ring.
		LatLng centre = map.getCameraPosition().target;
		ServerRequest request = new ServerRequest(this, 0, true, "SaveGeofence");
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		// A new fence has no id extra, so it is sent as 0.
		parameter.put("GeofenceID", getIntent().getIntExtra("id", 0));
		parameter.put("FenceName", name);
		// Lat and Lng go into the body through String.valueOf as decimal text.
		parameter.put("Lat", centre.latitude);
		parameter.put("Lng", centre.longitude);
		parameter.put("Radius", radius());
		// Sent as the fixed text "Google".
		parameter.put("MapType", "Google");
		request.setResponseListener(this);
		request.send(parameter);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		// ServerRequest trims the body, so only a reply of exactly "1" counts as saved.
		if ("1".equals(result)) {
			Toast.makeText(this, R.string.saveSucess, 3000).show();
			// Result code 1 is what DeviceZone checks before reloading its fences.
			setResult(1);
			finish();
		} else {
			Toast.makeText(this, R.string.savefailed, 3000).show();
		}
	}
}
