/*
 * Shows a device's track history on a Google map and plays it back. Once the map is ready, it
 * requests history for the range passed in the intent. The response becomes a list of records, one
 * marker per record whose snippet holds its index, plus an optional route line. The track seek bar
 * holds the current position: dragging it, clicking a marker or a playback tick calls showPoint,
 * which pans to that point and opens its marker's window. A playback thread started in onResume
 * and interrupted in onPause posts the ticks.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.DeviceRecord;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.CompassIcons;
import app.support.ServerRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewG extends Activity implements ServerRequest.ResponseListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

	private Button backButton;
	private CheckBox playCheckBox;
	private SeekBar trackSeekBar;
	private SeekBar speedSeekBar;

	/**
	 * trackPoints and markers are parallel: index i in each, and seek bar progress i, refer to the
	 * same point.
	 */
	private List<DeviceRecord> trackPoints;
	private List<Marker> markers;
	private String startTime;
	private String endTime;
	private Marker selectedMarker;
	private GoogleMap map;
	/**
	 * Only the first point shown sets a zoom level; later moves keep the user's zoom.
	 */
	private boolean firstMove = true;
	
	private Polyline routeLine;
	BitmapDescriptor markerIcon;

	private boolean showLine; 

	@Override
	public void onResponse(String method, int requestCode, String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			// Any state other than 0 leaves the list empty, which closes the screen below.
			trackPoints.clear();
			int state = json.getInt("state");
			if (state == 0) {
				JSONArray jsonArray = json.getJSONArray("devices");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					DeviceRecord record = new DeviceRecord();
					record.recordId = AppSettings.getInstance(this).getSelectedDeviceId();
					record.title = AppSettings.getInstance(this).getSelectedDeviceName();
					// DeviceRecord fields are reused: status holds a direction code, online holds
					// the stop flag, pageSize holds the location source code, and lastTime holds a
					// stop duration.
					record.address = obj.getString("pt");
					record.longitude = Double.parseDouble(obj.getString("lng"));
					record.latitude = Double.parseDouble(obj.getString("lat"));
					record.status = obj.getString("c");
					record.speed = Double.parseDouble(obj.getString("s"));
					record.online = obj.getInt("stop") == 1;
					record.pageSize = obj.getInt("g");
					record.lastTime = obj.getString("stm");

					// page mirrors the stop flag, 2 when stopped and 1 otherwise.
					if (record.online) {
						record.page = 2;
					} else {
						record.page = 1;
					}

					trackPoints.add(record);
				}
			}

			// An empty result, whether from a failed state or no points, shows a message and
			// closes the screen.
			if (trackPoints.size() == 0) {
				Toast.makeText(this, R.string.history_no_data, 3000).show();
				finish();
			} else {
				for (int i = 0; i < trackPoints.size(); i++) {
					MarkerOptions markerOpt = new MarkerOptions();
					markerOpt.position(new LatLng(trackPoints.get(i).latitude, trackPoints.get(i).longitude));
					String sourceText = "";
					// Source codes 0, 1 and 2 map to labels; any other value leaves the label
					// empty.
					switch (trackPoints.get(i).pageSize) {
					case 0:
						sourceText = "LBS";
						break;
					case 1:
						sourceText = "BD+GPS";
						break;
					case 2:
						sourceText = "WIFI";
					}
					String markerTitle = trackPoints.get(i).title + " " + sourceText + "\n" + trackPoints.get(i).address + "\n"
							+ getResources().getString(R.string.device_direction) + ":"
							+ getResources().getString(CompassIcons.getDirectionName(Integer.parseInt(trackPoints.get(i).status)));

					if (trackPoints.get(i).online) {
						// stop duration is given in minutes
						int day = Integer.parseInt(trackPoints.get(i).lastTime) / 1440;
						// For 1500 minutes, day is 1, hour is (1500 - 1440) / 60 = 1, and min is
						// 0. Hours are shown whenever days are, so 1440 gives 1 day, 0 hours and 0
						// minutes.
						int hour = (Integer.parseInt(trackPoints.get(i).lastTime) - day * 24 * 60) / 60;
						int min = Integer.parseInt(trackPoints.get(i).lastTime) - day * 24 * 60 - hour * 60;
						markerTitle += "\n" + getResources().getString(R.string.map_stop_time) + ":" + 
								(day > 0 ? ( day + getResources().getString(R.string.map_day) ) : "") +
								(hour > 0 || day > 0 ? ( hour + getResources().getString(R.string.map_hour) ) : "") + 
								min + getResources().getString(R.string.map_min);
					} 

					markerOpt.title(markerTitle);
					markerOpt.icon(markerIcon);
					markerOpt.anchor(0.5f, 1);
					
					Marker marker = map.addMarker(markerOpt);
					// The index is stored as the snippet so onMarkerClick can find the point
					// again.
					marker.setSnippet(String.valueOf(i));
					markers.add(marker);
				}
				
				if(showLine) {
					drawRoute();
				}

				trackSeekBar.setProgress(0);
				// Max is size - 1, so every progress value is a valid index; a single point gives
				// a max of 0.
				trackSeekBar.setMax(trackPoints.size() - 1);
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, and the screen stays open.
			e.printStackTrace();
		}
	}

	public void drawRoute() {
		if(routeLine != null) {
			// The previous line is hidden so that redrawing does not stack lines on the map.
			routeLine.setVisible(false);
		}
		
		int strokeColor = Color.rgb(0xd7, 0x00, 0x0f);
		PolylineOptions lineOptions = new PolylineOptions(); 
		
		for (int i = 0; i < trackPoints.size(); i++) {
			lineOptions.add(new LatLng(trackPoints.get(i).latitude, trackPoints.get(i).longitude));
		}
		
		routeLine = map.addPolyline(lineOptions.color(strokeColor).width(5));
	}
	
	private void requestHistory() {
		trackPoints.clear();
		ServerRequest req = new ServerRequest(this, 0, true, "GetDevicesHistory");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		params.put("StartTime", startTime);
		params.put("EndTime", endTime);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		// ShowLBS is sent as 1 or 0 and defaults to 1 when the extra is missing.
		params.put("ShowLBS", getIntent().getBooleanExtra("showlbs", true) ? 1 : 0);
		params.put("MapType", "Google");
		params.put("SelectCount", 10000);

		req.setResponseListener(this);
		req.send(params);
	}

	private void setupMap() {
		map.setInfoWindowAdapter(new MarkerInfoAdapter());
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setOnMarkerClickListener(this);
		map.setOnCameraChangeListener(this);
		// Applies a satellite choice made before the map arrived.
		if (((CheckBox) findViewById(R.id.mapTypeCheckBox)).isChecked()) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	}

	/**
	 * The map arrives asynchronously, and history is requested only once it is ready, since the
	 * response adds markers to the map. The null check keeps later resumes from requesting again.
	 */
	private void loadMap() {
		if (map == null) {

			MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

			mapFrag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					if (googleMap != null) {
						map = googleMap;
						setupMap();
						requestHistory();
					}
				}
			});

			if (map != null) {
				setupMap();
			}
		}
	}

	private void showPoint(int position) {
		if (trackPoints.size() > 0) {
			LatLng pt = new LatLng(trackPoints.get(position).latitude, trackPoints.get(position).longitude);
			
			if(firstMove) {
				firstMove = false;
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(pt, 15));
			} else {
				// Pans only, keeping whatever zoom the user has chosen.
				map.moveCamera(CameraUpdateFactory.newLatLng(pt));
			}

			// The marker is remembered so onCameraChange can reopen its window after each camera
			// move.
			selectedMarker = markers.get(position);
			selectedMarker.showInfoWindow();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so ticks from the playback
	 * thread run here and may touch views. Each tick advances one point while playing, and
	 * unchecking the box at the end stops playback.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				if (playCheckBox.isChecked()) {
					if (trackSeekBar.getProgress() < trackSeekBar.getMax()) {
						trackSeekBar.setProgress(trackSeekBar.getProgress() + 1);
					} else {
						playCheckBox.setChecked(false);
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	};

	private Thread playThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		startTime = getIntent().getStringExtra("start");
		endTime = getIntent().getStringExtra("end");
		
		showLine = getIntent().getBooleanExtra("showline", false);
		
		trackPoints = new LinkedList<DeviceRecord>();
		markers = new LinkedList<Marker>();
		setContentView(R.layout.activity_device_history_g);

		backButton = (Button) findViewById(R.id.historyBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_1);
		
		playCheckBox = (CheckBox) findViewById(R.id.playCheckBox);
		playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (playCheckBox.isChecked()) {
					// Restarting from the end rewinds to the first point.
					if (trackSeekBar.getProgress() >= trackSeekBar.getMax()) {
						trackSeekBar.setProgress(0);
					}

					// The seek bar is locked during playback so dragging can't fight the ticks.
					trackSeekBar.setEnabled(false);
				} else {
					trackSeekBar.setEnabled(true);
				}
			}
		});
		trackSeekBar = (SeekBar) findViewById(R.id.trackSeekBar);
		speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);

		trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change, whether from a drag, playback or a marker click, moves
				// the map.
				showPoint(progress);
			}
		});
		
		CheckBox mapTypeCheckBox = (CheckBox)findViewById(R.id.mapTypeCheckBox);
		mapTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox mapTypeCheckBox = (CheckBox)findViewById(R.id.mapTypeCheckBox);
				// Before the map arrives, setupMap applies the box instead.
				if (map == null) return;
				if(mapTypeCheckBox.isChecked()) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});
		
	}

	@Override
	protected void onPause() {
		// Playback stops before the thread is interrupted, so no tick advances the track while
		// paused.
		playCheckBox.setChecked(false);
		
		if(playThread != null) {
			playThread.interrupt();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// A new thread is made on each resume. It ticks even when not playing, and the handler
		// ignores those ticks.
		playThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while(true) {
						playHandler.sendEmptyMessage(0);

						// higher speed bar values give shorter delays (20 ms to 640 ms)
						int progress = speedSeekBar.getProgress();
						// For progress 50, exponent is 2.5 and the delay is about 113 ms.
						double exponent = ((double) (100 - progress) / 100) * 5;
						Thread.sleep((long) (20 * Math.pow(2, exponent)));
					}
				} catch (InterruptedException e) {
					// The interrupt from onPause ends the loop here, usually while sleeping.
					e.printStackTrace();
				}
			}
		});
		playThread.start();

		// Because loadMap returns early once the map is set, history is requested only on the
		// first resume.
		loadMap();
		super.onResume();
	}

	class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One inflated view is shared by every marker and refilled each time a window opens.
		 */
		private final View infoView;

		public MarkerInfoAdapter() {
			infoView = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
		}

		private void fillInfo(Marker marker, View view) {
			TextView info = (TextView) view.findViewById(R.id.trackTitle);
			info.setText(marker.getTitle());
		}

		@Override
		public View getInfoContents(Marker marker) {
			fillInfo(marker, infoView);
			return infoView;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning a view here makes the map use it as the whole window, so the same filled
			// view serves both methods.
			fillInfo(marker, infoView);
			return infoView;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The snippet holds the point's index. Returning true skips the map's default click
		// handling, so showPoint positions the camera instead.
		if(Integer.parseInt(marker.getSnippet()) != -1) {
			showPoint(Integer.parseInt(marker.getSnippet()));
			trackSeekBar.setProgress(Integer.parseInt(marker.getSnippet()));
		}
		return true;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (selectedMarker != null) {
			selectedMarker.showInfoWindow();
		}
	}
}
