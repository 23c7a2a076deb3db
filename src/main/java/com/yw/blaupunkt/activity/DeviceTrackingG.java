/*
 * Shows the selected tracking device on a Google map next to the phone's own position, and
 * refreshes that position on a timer. onCreate wires the buttons and sends a silent "CR" command.
 * onResume starts a thread that posts a tick each second to countdownHandler, and ensureMap
 * fetches the map, configures it and requests tracking at once. onResponse parses the tracking
 * JSON into deviceRecord, then posts to markerHandler (marker, info text, route, camera) and
 * refreshHandler (reverse geocoding that reports back through addressHandler). onMyLocationChange
 * feeds the phone's fixes into the same distance, route and marker updates, and followMode decides
 * which point the camera keeps centred.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.DeviceRecord;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yw.blaupunkt.R;
import com.yw.blaupunkt.util.Application;

import app.support.AppSettings;
import app.support.CompassIcons;
import app.support.ServerRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTrackingG extends Activity implements ServerRequest.ResponseListener, OnMyLocationChangeListener, OnCameraChangeListener
{

	/**
	 * Measuring with UNSPECIFIED specs lets the view take its content size, and layout gives it
	 * those bounds so the drawing cache can hold its pixels; the marker icon is made this way from
	 * the inflated info view.
	 */
	public static Bitmap viewToBitmap(View view) {
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Null until onMapReady assigns it; onPause, onResume and the checkbox listener test it before
	 * use.
	 */
	private GoogleMap map;

	/**
	 * Re-read from AppSettings in each onResume and sent with every GetTracking request.
	 */
	private int deviceId = 0;
	private TextView statusText;
	private TextView countdownText;
	private DeviceRecord deviceRecord;
	/**
	 * The reload period in ticks; refreshThread posts one tick per second, so 15 means a reload
	 * every 15 seconds.
	 */
	private int refreshInterval = 15;
	private int countdown = 15;

	/**
	 * The phone's own position from the map's my-location layer, null until the first fix.
	 */
	private LatLng myLocation;
	private Marker marker;
	private View infoView;
	private LatLng deviceLocation;
	/**
	 * Where the marker sits and one end of the route: deviceLocation when the distance-mode test
	 * passes, otherwise myLocation.
	 */
	private LatLng targetLocation;
	private Polyline routeLine;
	/**
	 * Copied from the isGPS field of each tracking response; it selects the metre threshold used
	 * in updateDistanceLabel.
	 */
	int distanceMode;
	int model;
	/**
	 * True for the command sent from onCreate, so that command's response shows no toast;
	 * onResponse clears it afterwards.
	 */
	private boolean suppressToast;

	/**
	 * The third constructor argument is the inverse of suppressToast, so the startup command
	 * passes false; the reply arrives in onResponse under request code 101.
	 */
	private void sendCommand() {
		ServerRequest req = new ServerRequest(DeviceTrackingG.this, 101, !suppressToast, "SendCommandByAPP");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("SN", "");
		param.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		param.put("CommandType", "CR");
		param.put("Model", String.valueOf(model));
		param.put("Paramter", "");
		req.setResponseListener(this);
		req.send(param);
	}

	private void updateDistanceLabel()
	{
		// The label is hidden until both positions are known, and an own position with a
		// coordinate of 0 or -1 is also treated as unknown.
		if ( (deviceLocation == null) || (myLocation == null) || (myLocation.latitude==0) || (myLocation.longitude==0) ||
				(myLocation.latitude == -1) || (myLocation.longitude == -1)) {
			findViewById(R.id.distanceLayout).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.distanceLayout).setVisibility(View.VISIBLE);
		double distance = haversineDistance(deviceLocation.latitude, deviceLocation.longitude, myLocation.latitude, myLocation.longitude);
		// Ranges: 3,000,000 m or more is hidden, under 1000 m is shown in metres, and anything
		// else is shown in whole kilometres, so 2,750 m shows as "2km".
		if(distance<3000000){
			if (distance < 1000) {
				// Metres are shown above 500 m in mode 0, above 200 m in mode 2, and always in
				// mode 1; for example, 350 m shows "350m" in mode 2 but the same-location text in
				// mode 0.
				if ((distanceMode == 0 && distance > 500) || distanceMode == 1 || (distanceMode == 2 && distance > 200)) {
					((TextView) findViewById(R.id.distanceText)).setText(
							getResources().getString(R.string.distance) + " " + (int) (distance) + "m");
				} else {
					map.getUiSettings().setScrollGesturesEnabled(true);
					((TextView) findViewById(R.id.distanceText)).setText(R.string.sameLocation);
				}
			} else {
				((TextView) findViewById(R.id.distanceText)).setText(
						getResources().getString(R.string.distance) + " " + (int) (distance / 1000) + "km");
			}
		}else{
			findViewById(R.id.distanceLayout).setVisibility(View.GONE);
		}

	}

	/**
	 * Runs once the map exists. It repeats the checkbox state here because the checkbox listener
	 * ignores changes made while map was still null.
	 */
	private void setupMap()
	{
		map.setInfoWindowAdapter( new MarkerInfoAdapter()  );
		map.setOnMyLocationChangeListener(this);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setMyLocationEnabled(true);
		map.setOnCameraChangeListener(this);
		if (((CheckBox) findViewById(R.id.checkBox)).isChecked()) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	}

	/**
	 * The map arrives through the callback, which configures it and requests tracking right away,
	 * so the first position does not wait for the countdown.
	 */
	private void ensureMap()
	{
		if( map == null ){
			MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_frame);
			OnMapReadyCallback callback = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					if(googleMap !=null) {
						map = googleMap;
						setupMap();
						requestTracking();
					}
				}
			};
			fragment.getMapAsync(callback);
			if ( map != null ) {
				setupMap();
			}
		}
	}

	/**
	 * The follow button cycles this value through 0, 1 and 2; onCameraChange and the location and
	 * marker updates read it to keep the chosen point centred.
	 */
	private int followMode = 0; // 0-none, 1-me, 2-device
	/**
	 * Lets only the first marker update fit both points into view; later updates leave the camera
	 * alone unless followMode is 2.
	 */
	boolean needsFit = true;
	
	/**
	 * Needs at least one of the two locations; with neither, the camera stays.
	 */
	private void fitBounds()
	{
		if (myLocation == null && targetLocation == null) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if( myLocation != null ) builder.include(myLocation);
        if( targetLocation != null) builder.include(targetLocation);
        // Uses 50 px of padding. With only one point the bounds collapse onto it, so the camera
        // centres there.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

	}

	/**
	 * The once-a-second ticker; onPause interrupts it, which ends its sleep loop through the
	 * caught InterruptedException.
	 */
	private Thread refreshThread = null;

	/**
	 * Converts degrees to radians and forms the haversine term a. Because asin(sqrt(a)) is half
	 * the central angle, multiplying by the diameter gives radius × angle. Example: a 1° latitude
	 * gap gives diffLat 0.017453, a ≈ 7.6152e-5, c ≈ 0.0087266, and a result of about 111,319 m.
	 */
	public static double haversineDistance(double _startLat, double _startLong, double _endLat, double _endLong)
	{
		final double EARTH_DIAMETER = 12756274; // in meters
		double startLat = (_startLat * Math.PI) / 180;
		double endLat = (_endLat * Math.PI) / 180;
		double diffLat = (_startLat - _endLat) * Math.PI / 180;
		double diffLong = (_startLong - _endLong) * Math.PI / 180;
		double a = Math.sin(diffLat / 2) * Math.sin(diffLat / 2) + Math.cos(startLat) * Math.cos(endLat) * Math.sin(diffLong / 2) * Math.sin(diffLong / 2);
		double c = Math.asin(Math.sqrt(a));
		return EARTH_DIAMETER * c;
	}
	/**
	 * Compared with 500 and 200 in place of a measured distance; at 1000 that test passes in modes
	 * 0, 1 and 2.
	 */
	double routeThreshold  = 1000;
	/**
	 * Created on the thread that builds the activity, so its messages run on the UI thread. Each
	 * message removes one tick, and reaching zero reloads and restarts at refreshInterval; setting
	 * countdown to 1 before posting therefore forces an immediate reload.
	 */
	private Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try
			{
				super.handleMessage(msg);
				countdown--;
				if ( countdown <= 0 ) {
					requestTracking();
					countdown = refreshInterval;
				}
				// "#n" in the string resource is replaced by the ticks left.
				countdownText.setText(getResources().getString(R.string.remining).replace("#n",String.valueOf(countdown)));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	};

	/**
	 * Passed to ServerRequest for the first GetTracking and again after a manual refresh, then
	 * cleared in requestTracking.
	 */
	private boolean firstLoad = true;
	/**
	 * The last coordinates sent to the geocoder. Both start at 0, so a device at exactly 0,0 is
	 * treated as already looked up.
	 */
	private double lastLat;
	private double lastLng;
	/**
	 * When set, the next lookup first shows the loading text; requestAddress clears it.
	 */
	private boolean addressPending = true;

	/**
	 * Gets the first address line from the geocoder thread and writes it to statusText on the UI
	 * thread.
	 */
	private Handler addressHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try
			{
				super.handleMessage(msg);
				statusText.setText(AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceName() + ":" + msg.obj);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	};

	/**
	 * Posted after each tracking response to look up the device's address. If no response has been
	 * parsed yet, deviceRecord is null and the exception is caught here.
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try
			{
				requestAddress(deviceRecord.latitude, deviceRecord.longitude);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	};

	
	/**
	 * Rebuilds everything shown for the device: distance label, target choice, route, icon, info
	 * text, marker and camera.
	 */
	private Handler markerHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try
			{
				super.handleMessage(msg);   
				deviceLocation = new LatLng( deviceRecord.latitude, deviceRecord.longitude );
				updateDistanceLabel();
				if ((distanceMode == 0 && routeThreshold > 500) || distanceMode == 1 || (distanceMode == 2 && routeThreshold > 200)) {
					targetLocation = deviceLocation;
				} else {
					targetLocation = myLocation;
				}
				drawRoute();
				// The icon is chosen from the course (status) and the online code in page.
				Drawable drawable = getResources().getDrawable(CompassIcons.getCompassIconStyled(
						Integer.parseInt(deviceRecord.status), deviceRecord.page));



				// The view is inflated fresh each time, so the bitmap reflects the current title
				// and icon.
				infoView = getLayoutInflater().inflate( R.layout.map_info_view_dec, null );
				TextView titleText = (TextView)infoView.findViewById(R.id.titleText);
				ImageView headImg = (ImageView) infoView.findViewById(R.id.headImg);

				headImg.setImageDrawable(drawable);
				titleText.setText(deviceRecord.title);
				
				String keyword="";
				// Page codes 1 and 2 read as online and 0, 3 and 4 as offline; any other code
				// leaves the keyword empty.
				switch (deviceRecord.page) {
				case 4:
					keyword=	getResources().getString(R.string.offline) + " " + deviceRecord.keyword;
					break;
				case 3:
					keyword= getResources().getString(R.string.offline)+ " " + deviceRecord.keyword;
					break;
				case 2:
					keyword=getResources().getString(R.string.online) + " " + deviceRecord.keyword;
					break;
				case 1:
					keyword=getResources().getString(R.string.online) + " " + deviceRecord.keyword;
					break;
				case 0:
					keyword= getResources().getString(R.string.offline) + " " + deviceRecord.keyword;
					break;

				default:
					break;
				}
				String gpsMode = "";
				switch (deviceRecord.pageSize) {
				case 2:
					gpsMode="WIFI";
					break;
				case 1:
					gpsMode="GPS";
					break;
				case 0:
					gpsMode="LBS";
					break;

				default:
					break;
				}
				
				
				// This text becomes the marker title, which MarkerInfoAdapter shows.
				// deviceRecord.address holds the response's positionTime value.
				String info = deviceRecord.title +"\n"+
						gpsMode+" "+ keyword+ "\n"+
						deviceRecord.address+"\n"+
						getResources().getString(R.string.speedDescription) +':'+deviceRecord.speed+"Km/h  "+"\n"+
						getResources().getString(R.string.directionDescription) +':'+getResources().getString(CompassIcons.getDirectionName(Integer.parseInt(deviceRecord.status)));
				// lastTime is a count of minutes split into days, hours and minutes. For example,
				// 1500 gives 1 day, 1 hour and 0 minutes, while 45 shows only minutes; hours
				// appear whenever days do, even when zero.
				if (deviceRecord.online) {
					final int oneDay = 60 * 24;
					final int oneHour = 60;
					int day = Integer.parseInt(deviceRecord.lastTime)/oneDay;
					int hour = (Integer.parseInt(deviceRecord.lastTime) - day*oneDay)/oneHour;
					int min = Integer.parseInt(deviceRecord.lastTime) - day*oneDay - hour*oneHour;
					info=info+"\n"+getResources().getString(R.string.stopDescription) +':'+
					(day>0?day+getResources().getString(R.string.day):"")+
					(hour>0||day>0?hour+getResources().getString(R.string.hour):"")+
					min+getResources().getString(R.string.min);
				}

				// The horizontal anchor is half the icon width over the bitmap width, so a 48 px
				// icon in a 240 px bitmap gives 0.1 and puts the position under the icon's centre.
				Bitmap markerbitmap =DeviceTrackingG.viewToBitmap(infoView);
				// An existing marker is moved and re-iconed, but it keeps the anchors it was given
				// at creation.
				if( marker != null ){
					marker.setPosition( targetLocation );
					marker.setIcon(
							BitmapDescriptorFactory.fromBitmap(
									markerbitmap));
							marker.setTitle(info);
							marker.setVisible(true);
				}
				else {
					marker = map.addMarker( new MarkerOptions()
							.position(targetLocation)
							.title(info)
							.icon(
									BitmapDescriptorFactory.fromBitmap(
											markerbitmap))
							.anchor( (float)((drawable.getIntrinsicWidth()/2.0)/markerbitmap.getWidth()), 0.5f )
							.infoWindowAnchor((float)((drawable.getIntrinsicWidth()/2.0)/markerbitmap.getWidth()), 0.0f))
					;

				}
				if ( followMode == 2 ) map.moveCamera( CameraUpdateFactory.newLatLng(targetLocation));
				else {
					if ( needsFit ) {
						needsFit = false;
						fitBounds();
					}
				}
				// Reopened after each update so the refreshed title shows at once.
				marker.showInfoWindow();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	};
	
	/**
	 * Repeated coordinates are skipped. Geocoder lookups block, so they run on a new thread that
	 * takes up to five results and uses the first line of the first one. An IOException or an
	 * empty result leaves the status text unchanged.
	 */
	private void requestAddress(final double lat, final double lng)
	{
		if ( lastLat==lat && lastLng==lng)
		    return; // no addressing needed
		lastLat=lat;
		lastLng=lng;
		if ( addressPending ) {
			statusText.setText( AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceName() + ":" + getResources().getString( R.string.loading));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geoCoder = new Geocoder(DeviceTrackingG.this);
				try
				{
					List<Address> addresses = geoCoder.getFromLocation(lat, lng, 5);
					if ( addresses != null && addresses.size() > 0 ) {
						android.os.Message msg = new android.os.Message();
						msg.obj = addresses.get(0).getAddressLine(0);
						addressHandler.sendMessage(msg);
					}
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}).start();
		addressPending = false;
	}

	/**
	 * Uses request code 0 so onResponse parses the reply as a position. Model is always sent as 0,
	 * and the language comes from the current locale.
	 */
	private void requestTracking()
	{
		ServerRequest req = new ServerRequest(DeviceTrackingG.this, 0, firstLoad, "GetTracking");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("DeviceID",deviceId);
		param.put("Model", 0);
		param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		param.put("MapType", "Google");
		param.put( "Language", getResources().getConfiguration().locale.getLanguage());
		req.setResponseListener(this);
		req.send(param);
		firstLoad = false;		
	}

	/**
	 * Queues sendCommand on the UI thread, so callers in onCreate and the refresh button return
	 * first.
	 */
	private Handler commandHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try
			{
				super.handleMessage(msg);
				sendCommand();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	}; 


	Button followButton;

	/**
	 * Needs both ends. The old polyline is removed before a straight 5 px green line is drawn
	 * between target and own position, so only one route is ever on the map.
	 */
	public void drawRoute() {
		if (targetLocation == null || myLocation == null)
			return;

		// remove the previous route
		if (routeLine != null) {
			routeLine.remove();
		}
		if ( (distanceMode == 0 && routeThreshold > 500) || distanceMode == 1 || (distanceMode == 2 && routeThreshold > 200))

		{ // we're away, draw a new route
			int color;
			color = Color.rgb(0, 255, 51);
			PolylineOptions lineOptions = new PolylineOptions();
			lineOptions.add(targetLocation);
			lineOptions.add(myLocation);

			routeLine = map.addPolyline(lineOptions.color(color).width(5));
		}
	}

	/**
	 * Request code 0 carries tracking JSON and 101 carries a bare command result code.
	 */
	@Override
	public void onResponse(String method, int requestCode, String result) {
		JSONObject obj = null;
		if(requestCode==0){
			try {
				obj = new JSONObject(result);

				// Only state 0 replaces deviceRecord; otherwise the handlers below redraw from the
				// previous record.
				if (obj.getInt("state") == 0) {
					deviceRecord = new DeviceRecord();
					deviceRecord.recordId = AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceId();
					deviceRecord.title =  AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceName();

					deviceRecord.address = obj.getString("positionTime");
					deviceRecord.longitude =Double.parseDouble(obj.getString("lng"));
					deviceRecord.latitude = Double.parseDouble(obj.getString("lat"));
					deviceRecord.status = obj.getString("course");
					deviceRecord.speed =  Double.parseDouble(obj.getString("speed"));

					deviceRecord.online = obj.getInt("isStop")==1;
					deviceRecord.lastTime =  obj.getString("stm");
					deviceRecord.pageSize = obj.getInt("isGPS");
					distanceMode = deviceRecord.pageSize;
					deviceRecord.keyword = "";
					// Status is either a plain number or "page-keyword": "3-ACC" gives page 3 and
					// keyword "ACC", while "3-" gives page 3 and an empty keyword.
					if(obj.getString("status").indexOf("-")>=0) {
						String[] parts = obj.getString("status").split("-");
						deviceRecord.page = Integer.parseInt(parts[0]);
						if (parts.length > 1) {
							deviceRecord.keyword = parts[1];
						}
					}else{
						deviceRecord.page = obj.getInt("status");
					}

				}
				// Both are posted rather than called, so the UI work runs after this callback
				// returns; a JSONException skips both.
				markerHandler.sendEmptyMessage(0);
				refreshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestCode==101){


			// Codes -1 to -4 map to toasts and any other result shows nothing. A suppressed reply
			// is swallowed and the flag cleared, so later replies do show toasts.
			if(!suppressToast) {
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_not_register, 3000).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.user_not_register, 3000).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_unsuppert, 3000).show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_success, 3000).show();
				}
			}else{
				suppressToast=false;
			}

		}
	}

	/**
	 * One inflated view is shared by every call. Because getInfoWindow returns a view, the map
	 * uses it as the whole window, frame included.
	 */
	class MarkerInfoAdapter implements InfoWindowAdapter {
		private final View infoView = getLayoutInflater().inflate(R.layout.map_info_view, null);

		private void fillTitle( Marker marker, View view )
		{
			((TextView)view.findViewById(R.id.markerTitleText)).setText( marker.getTitle() );
		}

		@Override
		public View getInfoContents(Marker marker) {
			fillTitle(marker, infoView);
			return infoView;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			fillTitle(marker, infoView);
			return infoView;
		}

	}

	/**
	 * In follow modes, any camera move off the followed point is undone by recentring on it; the
	 * info window is reopened after every camera change.
	 */
	@Override
	public void onCameraChange(CameraPosition pos) {
		if ( followMode == 1 && myLocation != null ) {
			if (pos.target.latitude != myLocation.latitude || pos.target.longitude != myLocation.longitude) {
				// map position changed since it didnt center at myLocation. restore
				map.moveCamera(CameraUpdateFactory
						.newLatLng(myLocation));
			}
		}
		else if ( followMode == 2 && targetLocation != null) {
			if (pos.target.latitude != targetLocation.latitude || pos.target.longitude != targetLocation.longitude) {
				// map position changed since it didnt center at targetLocation. restore
				map.moveCamera(CameraUpdateFactory
						.newLatLng(targetLocation));
			}
		}
		if ( marker != null )
			marker.showInfoWindow();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_tracking_g);


		distanceMode = 0;

		// With login type 0 the model comes from the matching entry in the application's device
		// list; otherwise it comes from the stored settings. If there is no match, model stays 0.
		if(AppSettings.getInstance(this).getLoginType()==0) {
			for (int i = 0; i <  Application.getDeviceList().length(); i++) {
				try {
					JSONObject obj =  Application.getDeviceList().getJSONObject(i);
					if (AppSettings.getInstance(this).getSelectedDeviceId() == obj.getInt("id")) {
						model = obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			model= AppSettings.getInstance(this).getDeviceModel();
		}



		findViewById(R.id.listButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.go2googleMapButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Nothing to show before the device's first position.
				if (targetLocation == null) return;
				try{
					// The geo URI both centres on the target and drops a pin there through the q
					// parameter; ActivityNotFoundException means no app can handle it.
					Uri gmmIntentUri = Uri.parse("geo:"+targetLocation.latitude+","+ targetLocation.longitude + "?q=" + targetLocation.latitude + "," + targetLocation.longitude);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					startActivity(mapIntent);
				}catch (ActivityNotFoundException ex){
					Toast.makeText(DeviceTrackingG.this, R.string.google_map_un_install, 3000).show();
				}


			}
		});

		findViewById(R.id.refreshButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These models get a "CR" command; any other model forces an immediate reload with
				// the loading text shown again.
				if(model==150||model==152||model==155||model==156||model==184){
					commandHandler.sendEmptyMessage(0);
				}else{
					firstLoad = true;
					addressPending = true;
					countdown = 1;
					countdownHandler.sendEmptyMessage(0);
				}
			}
		});


		statusText = (TextView)findViewById(R.id.statusText);
		statusText.setText(AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceName() + ":"+ getResources().getString( R.string.loading));
		countdownText = (TextView)findViewById(R.id.countDownText);
		// Called once at startup, when both positions are still null, so the distance row starts
		// hidden.
		updateDistanceLabel();

		followButton = (Button)findViewById(R.id.followButton);
		followButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// 0 → 1 locks scrolling and centres on the phone. 1 → 2 happens only once a device
				// record exists; without one, mode 1 falls through to the last branch and returns
				// to 0, which unlocks scrolling and refits.
				if ( followMode == 0 ) {
					followMode = 1;
					followButton.setBackgroundResource(R.drawable.follow_btn_active);
					map.getUiSettings().setScrollGesturesEnabled(false);
					if( myLocation != null )
						map.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
				}
				else if ( followMode == 1 && deviceRecord != null ){
					followMode = 2;

					if( targetLocation != null )
						map.moveCamera(CameraUpdateFactory.newLatLng(targetLocation));
					map.getUiSettings().setScrollGesturesEnabled(false);

					followMode = 2;
					followButton.setBackgroundResource(R.drawable.follow_btn_dark_active);
				}
				else  {
					followMode = 0;
					followButton.setBackgroundResource(R.drawable.follow_btn_none);
					map.getUiSettings().setScrollGesturesEnabled(true);
					fitBounds();
				}
			}
		});

		CheckBox checkbox = (CheckBox) findViewById(R.id.checkBox);

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				CheckBox checkbox =  (CheckBox) findViewById(R.id.checkBox);
				// Before the map arrives, setupMap applies the box instead.
				if (map == null) return;
				if(checkbox.isChecked()) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

				}else{
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});
		// The startup command is sent with toasts suppressed.
		suppressToast = true;
		commandHandler.sendEmptyMessage(0);
	}



	/**
	 * The first fix fits both points into view. The comparison below checks references:
	 * markerHandler gives targetLocation and deviceLocation the same object, so a mismatch means
	 * the target had been switched to the phone and the marker must be rebuilt; otherwise only the
	 * route is redrawn.
	 */
	@Override
	public void onMyLocationChange(Location location) {
		if (myLocation == null) {
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			fitBounds();
		}
		myLocation = new LatLng(location.getLatitude(), location.getLongitude());

		if (followMode == 1)
			map.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
		updateDistanceLabel();
		if ((distanceMode == 0 && routeThreshold > 500) || distanceMode == 1 || (distanceMode == 2 && routeThreshold > 200)) {
			if (targetLocation != deviceLocation) {
				targetLocation = deviceLocation;
				markerHandler.sendEmptyMessage(0);
			} else {
				drawRoute();

			}
		}else{
			targetLocation = myLocation;
			markerHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Stops the ticker and the location layer while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		if ( refreshThread != null ) refreshThread.interrupt();
		if ( map != null ) map.setMyLocationEnabled(false);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
		// Setting countdown to 1 and posting one tick makes the first tick reload at once.
		countdown = 1;
		countdownHandler.sendEmptyMessage(0);

		refreshThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while ( true ) {
						countdownHandler.sendEmptyMessage(0);    
						Thread.sleep(1000);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
		if ( map != null ) map.setMyLocationEnabled(true);
		// Does nothing once the map exists; the line above has already re-enabled its location
		// layer.
		ensureMap();
		super.onResume();
	}
	
}
