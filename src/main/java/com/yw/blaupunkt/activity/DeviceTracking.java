/*
 * Shows a selected device's last reported position on a Baidu map next to the phone's own
 * location, and refreshes it on a countdown. While resumed, a thread posts a tick to
 * countdownHandler every second; when the countdown runs out, requestTracking sends GetTracking. A
 * code-0 reply to onResponse fills deviceData and posts to positionHandler, which places the
 * marker and popup, frames the map and draws the connecting line, and to addressHandler, whose
 * GetAddressByLatlng reply fills the address text. Phone fixes arrive through LocationReceiver and
 * update myLatLng, the distance label and the displayed position. The fields carLatLng, myLatLng,
 * displayLatLng, distance, locationType and locationMode are shared by all these paths on the main
 * thread.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yw.blaupunkt.R;
import com.yw.blaupunkt.model.DevicePoint;
import com.yw.blaupunkt.util.Application;
import app.support.CompassIcons;
import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTracking extends Activity implements ServerRequest.ResponseListener {
	/**
	 * Read from settings in onCreate and read again in onResume, then sent as DeviceID by
	 * requestTracking.
	 */
	private int deviceId = 0;
	/**
	 * True between onResume and onPause; LocationReceiver stops the location client if a fix
	 * arrives while this is false.
	 */
	private boolean isResumed;
	private MapView mapView = null;
	/**
	 * refreshInterval is the number of ticks between tracking requests; setting refreshCountdown
	 * to 1 makes the next tick send a request.
	 */
	private int refreshInterval = 15;
	private int refreshCountdown = 15;
	private TextView timeoutText;
	public LocationReceiver locationReceiver = new LocationReceiver();
	/**
	 * Created on the first position update and only moved and re-imaged after that.
	 */
	private ImageView carMarker;
	/**
	 * When true in locationMode 0, the next position update refits the map to both points and
	 * clears the flag.
	 */
	boolean fitBoundsPending = false;
	/**
	 * Set in onCreate so that the first position update in locationMode 0 fits both points; it is
	 * cleared after every update.
	 */
	boolean initialFix = false;// 是否为初始化
	private Thread refreshThread = null;
	private BaiduMap baiduMap;
	private DevicePoint deviceData;
	private LatLng myLatLng;
	/**
	 * Where the marker and popup are drawn: the device's coordinates, or the phone's when the
	 * device counts as close for its location source.
	 */
	private LatLng displayLatLng;
	private LatLng carLatLng;
	private TextView addressText;// 显示地址
	private TextView popupText = null;// 泡泡view显示内容
	private View popupView = null;// 泡泡
	/**
	 * Metres between device and phone, written by updateDistanceLabel; the start value of 1000 is
	 * above both the 500 and 200 thresholds, so before any measurement the device's own
	 * coordinates are shown.
	 */
	double distance = 1000;
	/**
	 * 0 frames both points, 1 follows the phone, 2 follows the displayed device position; the
	 * location button cycles 0, 1, 2, 0.
	 */
	private int locationMode = 0;
	LocationClient locationClient;
	Button locationButton;
	/**
	 * The single line between the displayed position and the phone; it is removed before each
	 * redraw so that only one exists.
	 */
	Overlay trackLine;
	/**
	 * Set before the automatic command in onCreate so that its reply shows no loading indicator
	 * and no toast; the first code-101 reply clears it.
	 */
	private boolean ignoreCommandResult;

	/**
	 * Decides whether the refresh button sends a locate command or forces a tracking request.
	 */
	private int deviceModel;

	/**
	 * Each message is one tick: it decrements the countdown, requests tracking at zero and updates
	 * the countdown label.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				refreshCountdown--;

				// Example with refreshInterval 15: a countdown of 1 becomes 0, a request is sent,
				// the countdown resets to 15 and the label shows 15.
				if (refreshCountdown <= 0) {
					requestTracking();
					refreshCountdown = refreshInterval;
				}
				timeoutText.setText(getResources().getString(R.string.refresh_timeout).replace("#n",
						String.valueOf(refreshCountdown)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Passed to the next ServerRequest and then cleared, so only the first request after opening
	 * or after a manual refresh shows loading; showAddressLoading does the same for the address
	 * text.
	 */
	private boolean showLoading = true;
	private boolean showAddressLoading = true;

	/** 定义Handler,请求设备位置对应的地址 */
	private Handler addressHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Uses the coordinates from the most recent tracking reply; if none has filled
				// deviceData yet, the exception is caught and printed.
				requestAddress(deviceData.latitude, deviceData.longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Copy of the device's location source from the reply (isGPS), labelled below as 0 LBS, 1
	 * BD+GPS, 2 WIFI; it sets the closeness thresholds.
	 */
	private int locationType;

	/** 定义Handler,更新位置并改变地图放大倍数，更新距离标签 */
	private Handler positionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				carLatLng = new LatLng(deviceData.latitude, deviceData.longitude);

				updateDistanceLabel();

				// A BD+GPS fix is always shown at the device; an LBS fix more than 500 m away or a
				// WIFI fix more than 200 m away is also shown at the device; otherwise the phone's
				// position is used, e.g. a WIFI fix 150 m away is drawn at the phone.
				if (locationType == 0 && distance > 500)
					displayLatLng = carLatLng;
				else if (locationType == 1)
					displayLatLng = carLatLng;
				else if (locationType == 2 && distance > 200)
					displayLatLng = carLatLng;
				else
					displayLatLng = myLatLng;

				// course must parse as an integer; if it does not, the exception aborts the whole
				// update in the catch below.
				Drawable drawable = getResources().getDrawable(
						CompassIcons.getCompassIconStyled(Integer.parseInt(deviceData.course), deviceData.status));
				MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
				builder.position(displayLatLng);
				builder.align(4, 32);
				builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);

				if (carMarker == null) {
					carMarker = new ImageView(DeviceTracking.this);
					carMarker.setImageDrawable(drawable);
					mapView.addView(carMarker, builder.build());
				} else {
					carMarker.setImageDrawable(drawable);
					mapView.updateViewLayout(carMarker, builder.build());
				}
				String statusText = "";
				// Status 1 and 2 read as online, 0, 3 and 4 as offline; any other value leaves the
				// text empty. The detail split from the status string is appended.
				switch (deviceData.status) {
				case 0:
					statusText = getResources().getString(R.string.offline) + " " + deviceData.statusDetail;
					break;
				case 1:
					statusText = getResources().getString(R.string.online) + " " + deviceData.statusDetail;
					break;
				case 2:
					statusText = getResources().getString(R.string.online) + " " + deviceData.statusDetail;
					break;
				case 3:
					statusText = getResources().getString(R.string.offline) + " " + deviceData.statusDetail;
					break;
				case 4:
					statusText = getResources().getString(R.string.offline) + " " + deviceData.statusDetail;
					break;
				default:
					break;
				}
				String sourceText = "";
				switch (deviceData.locationSource) {
				case 0:
					sourceText = "LBS";
					break;
				case 1:
					sourceText = "BD+GPS";
					break;
				case 2:
					sourceText = "WIFI";
					break;
				default:
					break;
				}

				String popupContent = deviceData.name + "\n" + sourceText + " " + statusText + "\n"
						+ deviceData.positionTime + "\n"
						+ getResources().getString(R.string.speed) + ":" + deviceData.speed + "Km/h  \n"
						+ getResources().getString(R.string.course) + ":"
						+ getResources().getString(CompassIcons.getDirectionName(Integer.parseInt(deviceData.course)));

				// stopTime is in minutes. Example 1570: day = 1570/60/24 = 1, hour = (1570 -
				// 1440)/60 = 2, minutes = 10. Hours are printed whenever days are, so 1450 gives 1
				// day 0 hour 10 minute.
				if (deviceData.isStop) {
					// 停留时间以分钟为单位，拆分为天、小时、分钟
					int day = Integer.parseInt(deviceData.stopTime) / 60 / 24;
					int hour = ((Integer.parseInt(deviceData.stopTime) - 24 * 60 * day) / 60);
					int minutes = Integer.parseInt(deviceData.stopTime) - 24 * 60 * day - hour * 60;
					popupContent += "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? day + getResources().getString(R.string.day) : "") + (hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour) : "") + minutes + getResources().getString(R.string.minute);
				}

				MapViewLayoutParams.Builder popupBuilder = new MapViewLayoutParams.Builder();
				popupBuilder.position(displayLatLng);

				// Moves the popup by -10 dp, converted to pixels through dpToPx, relative to the
				// shared map position.
				popupBuilder.yOffset(-dpToPx(10));
				popupBuilder.align(4, 16);

				popupBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);

				// The popup is inflated once; later updates only replace its text and move it.
				if (popupView == null) {
					popupView = getLayoutInflater().inflate(R.layout.pop_view, null);
					popupText = (TextView) popupView.findViewById(R.id.textcache);
					popupText.setText(popupContent);
					mapView.addView(popupView, popupBuilder.build());
				} else {
					popupText.setText(popupContent);
					mapView.updateViewLayout(popupView, popupBuilder.build());
				}
				// Mode 2 recentres on every update; mode 0 refits only on the first fix or when
				// fitBoundsPending is set; mode 1 leaves centring to the phone fixes.
				if (locationMode == 2) {
					MapStatus.Builder statusBuilder = new MapStatus.Builder();
					statusBuilder.target(displayLatLng);
					baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
				} else if (locationMode == 0 && (fitBoundsPending || initialFix)) {
					fitBoundsPending = false;
					fitMapToBounds();
				}
				initialFix = false;
				// Redrawn after the display position is chosen, so the line joins the point
				// actually shown and the phone.
				drawRoute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 定义Handler,触发定位命令消息 */
	private Handler commandHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				sendLocateCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initialFix = true;
		locationType = 0;
		setContentView(R.layout.devicetracking);

		// For login type 0 the model is looked up by the selected id in the cached device list; if
		// no entry matches, deviceModel stays 0, and an entry that fails to parse is skipped.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				JSONObject device;
				try {
					device = Application.getDeviceList().getJSONObject(i);

					if (AppSettings.getInstance(this).getSelectedDeviceId() == device.getInt("id")) {
						deviceModel = device.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			deviceModel = AppSettings.getInstance(this).getDeviceModel();
		}

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceTracking.this.finish();
			}
		});

		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这些型号通过发送定位命令刷新
				if (deviceModel == 150 || deviceModel == 152 || deviceModel == 155 || deviceModel == 156
						|| deviceModel == 184) {
					commandHandler.sendEmptyMessage(0);
				} else {
					showLoading = true;
					showAddressLoading = true;
					refreshCountdown = 1;
					countdownHandler.sendEmptyMessage(0);
				}
			}
		});
		addressText = (TextView) findViewById(R.id.textView_address);
		addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":"
				+ getResources().getString(R.string.loading));

		timeoutText = (TextView) findViewById(R.id.textView_timeout);
		mapView = (MapView) findViewById(R.id.bmapsView);
		baiduMap = mapView.getMap();

		mapView.showScaleControl(true);
		mapView.showZoomControls(false);

		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(new LatLng(35.915, 112.4035)).zoom(5);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

		deviceId = AppSettings.getInstance(this).getSelectedDeviceId();

		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setCoorType("bd09ll");// 设置返回值的坐标类型。 百度默认gcj02
		option.setScanSpan(10000);// 如果设置非0，需设置1000ms以上才有用 设置发起定位请求的间隔时间为10000ms
		locationClient.setLocOption(option);
		// Turns on the my-location layer that LocationReceiver feeds through setMyLocationData.
		baiduMap.setMyLocationEnabled(true);

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The visible centre is the midpoint of the bounds; in modes 1 and 2 a map moved
				// off the followed point is put back on it, while mode 0 leaves the user free to
				// pan.
				LatLng center = new LatLng(
						(mapStatus.bound.northeast.latitude + mapStatus.bound.southwest.latitude) / 2,
						(mapStatus.bound.northeast.longitude + mapStatus.bound.southwest.longitude) / 2);
				if (locationMode == 1) {
					if (myLatLng != null
							&& (center.latitude != myLatLng.latitude || center.longitude != myLatLng.longitude)) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(myLatLng);
						baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				} else if (locationMode == 2) {
					if (displayLatLng != null
							&& (center.latitude != displayLatLng.latitude || center.longitude != displayLatLng.longitude)) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(displayLatLng);
						baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});

		// 放大
		findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each zoom button disables itself at its limit and re-enables the other one.
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + 1));
				if (baiduMap.getMapStatus().zoom >= baiduMap.getMaxZoomLevel()) {
					findViewById(R.id.button_zoomin).setEnabled(false);
				}
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});

		// 缩小
		findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom - 1));
				if (baiduMap.getMapStatus().zoom <= baiduMap.getMinZoomLevel()) {
					findViewById(R.id.button_zoomout).setEnabled(false);
				}
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});
		// No positions are known yet, so this hides the distance row.
		updateDistanceLabel();

		locationButton = (Button) findViewById(R.id.button_location);

		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In modes 0 and 1 the map is centred at zoom 15 on the point for the next mode,
				// if that point is known; going from mode 2 to mode 0 refits both points.
				if (locationMode == 0) {
					if (myLatLng != null) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(myLatLng).zoom(15);

						baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					locationMode = 1;
					// 显示我的位置
					locationButton.setBackgroundResource(R.drawable.mlocation_icon); // 点亮小人

				} else if (locationMode == 1) {
					if (displayLatLng != null) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(displayLatLng).zoom(15);

						baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					locationMode = 2;
					// 显示设备位置
					locationButton.setBackgroundResource(R.drawable.watch_location_icon); // 熄灭小人

				} else if (locationMode == 2) {
					locationMode = 0;
					// 返回普通状态 地图自动显示我和设备位置
					locationButton.setBackgroundResource(R.drawable.location_normal);
					fitMapToBounds();
				}

			}
		});

		((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked()) {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});

		// Sends one locate command on opening; its reply is consumed silently by onResponse.
		ignoreCommandResult = true;
		commandHandler.sendEmptyMessage(0);

		findViewById(R.id.btn_panoview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceTracking.this, PanoView.class);
				startActivity(intent);
			}
		});

		((Button) findViewById(R.id.button_carandperson)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a geo URI for the displayed position in another app; with both positions
				// required, and a toast if no app can handle it.
				if (myLatLng == null || displayLatLng == null) {
					return;
				}
				try {
					Uri uri = Uri.parse("geo:" + displayLatLng.latitude + "," + displayLatLng.longitude + "?q="
							+ displayLatLng.latitude + "," + displayLatLng.longitude);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);
				} catch (ActivityNotFoundException e) {

					Toast.makeText(DeviceTracking.this, R.string.install_navi_first, 3000).show();
				}
			}
		});

	}

	/**
	 * Hides the row when either position is missing, when a phone coordinate is exactly 0 or -1,
	 * or when the distance is over 3,000,000 m. Under 1000 m the metres are shown only under the
	 * same thresholds used to pick the display point, otherwise the nearby text; at 1000 m and
	 * above it shows whole kilometres, e.g. 2600 m gives 2km.
	 */
	private void updateDistanceLabel() {
		if (carLatLng == null || myLatLng == null || myLatLng.latitude == 0 || myLatLng.longitude == 0
				|| myLatLng.latitude == -1 || myLatLng.longitude == -1) {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		} else {
			findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
			// distance is only updated here, so when the row is hidden for a missing position the
			// previous value stays and still drives the display choice.
			distance = DistanceUtil.getDistance(carLatLng, myLatLng);
			if (distance <= 3000000) {
				if (distance < 1000) {
					if (locationType == 0 && distance > 500)
						((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(
								R.string.distance_between_you_and_car)
								+ " " + (int) distance + "m");
					else if (locationType == 1)
						((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(
								R.string.distance_between_you_and_car)
								+ " " + (int) distance + "m");
					else if (locationType == 2 && distance > 200)
						((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(
								R.string.distance_between_you_and_car)
								+ " " + (int) distance + "m");
					else
						((TextView) findViewById(R.id.textView_distance)).setText(R.string.nearby);
				} else {
					((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(
							R.string.distance_between_you_and_car)
							+ " " + (int) (distance / 1000) + "km");
				}
			} else {
				findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
			}
		}
	}

	// 连线
	public void drawRoute() {
		if (displayLatLng == null || myLatLng == null) {
			return;
		}
		if (trackLine != null) {
			trackLine.remove();
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(displayLatLng);
		points.add(myLatLng);

		PolylineOptions polylineOptions = new PolylineOptions().points(points).color(Color.rgb(0, 0xFF, 0x33)).width(5);

		trackLine = baiduMap.addOverlay(polylineOptions);
	}
	/**
	 * Includes whichever of the two points is known and moves the map to cover them.
	 */
	private void fitMapToBounds() {
		LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
		if (myLatLng != null)
			latLngBounds.include(myLatLng);
		if (displayLatLng != null)
			latLngBounds.include(displayLatLng);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBounds.build()));
	}

	private void requestTracking() {
		// Request code 0 routes the reply to the tracking branch of onResponse.
		ServerRequest request = new ServerRequest(this, 0, showLoading, "GetTracking");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("DeviceID", deviceId);
		paramsMap.put("Model", 0);

		paramsMap.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		paramsMap.put("MapType", "Baidu");
		paramsMap.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.send(paramsMap);
		// Cleared after sending, so the automatic ticks that follow run without a loading
		// indicator.
		showLoading = false;
	}

	private void requestAddress(double lat, double lng) {

		// The loading text replaces the address only on the first lookup after opening or after a
		// manual refresh.
		if (showAddressLoading)
			addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":"
					+ getResources().getString(R.string.loading));
		// Request code 1 routes the reply to the address branch.
		ServerRequest request = new ServerRequest(this, 1, false, "GetAddressByLatlng");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("Lat", String.valueOf(lat));
		paramsMap.put("Lng", String.valueOf(lng));
		paramsMap.put("MapType", "Baidu");
		paramsMap.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.send(paramsMap);
		showAddressLoading = false;
	}

	@Override
	protected void onDestroy() {
		mapView.clearAnimation();
		// Forwards the destroy lifecycle event to the map view.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.isResumed = false;
		// Interrupting ends the ticker thread, since Thread.sleep throws InterruptedException and
		// the loop exits.
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		mapView.onPause();

		if (locationClient != null) {
			locationClient.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		isResumed = true;
		deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
		// With the countdown at 1, this direct tick sends a request at once; the thread's own
		// first tick then starts the next countdown from refreshInterval.
		refreshCountdown = 1;

		countdownHandler.sendEmptyMessage(0);
		refreshThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
		mapView.onResume();

		if (locationClient != null) {
			locationClient.start();
		}
		super.onResume();
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		// The request code chosen when sending picks the branch: 0 tracking, 1 address, 101
		// command result.
		if (requestCode == 0) {
			try {
				JSONObject mainObj = new JSONObject(result);

				// deviceData is replaced only when state is 0; both handlers are posted either
				// way, so a failed reply redraws the previous position.
				if (mainObj.getInt("state") == 0) {
					deviceData = new DevicePoint();
					deviceData.deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
					deviceData.name = AppSettings.getInstance(this).getSelectedDeviceName();
					deviceData.positionTime = mainObj.getString("positionTime");
					deviceData.longitude = Double.parseDouble(mainObj.getString("lng"));
					deviceData.latitude = Double.parseDouble(mainObj.getString("lat"));
					deviceData.course = mainObj.getString("course");
					deviceData.speed = Double.parseDouble(mainObj.getString("speed"));
					deviceData.isStop = mainObj.getInt("isStop") == 1;
					deviceData.locationSource = mainObj.getInt("isGPS");
					deviceData.stopTime = mainObj.getString("stm");
					locationType = deviceData.locationSource;
					deviceData.statusDetail = "";
					// A status such as "3-5" gives status 3 and detail "5"; "3-" splits to one
					// element, so the detail stays empty.
					if (mainObj.getString("status").indexOf("-") >= 0) {
						String[] status = mainObj.getString("status").split("-");
						deviceData.status = Integer.parseInt(status[0]);
						if (status.length > 1)
							deviceData.statusDetail = status[1];
					} else {
						deviceData.status = mainObj.getInt("status");
					}
				}
				positionHandler.sendEmptyMessage(0);
				addressHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// An empty address reply leaves the previous text in place.
			if (result.length() > 0)
				addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + result);
		} else if (requestCode == 101) {
			// Replies -1 to -4 each show their own toast; any other reply is silent.
			if (!ignoreCommandResult) {
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, 3000).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, 3000).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, 3000).show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, 3000).show();
				}
			} else {
				ignoreCommandResult = false;
			}
		}

	}

	/**
	 * Rounds to the nearest pixel, e.g. 10 dp at density 2.0 gives (int)(20.5) = 20.
	 */
	public int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the phone marker and myLatLng, then redoes the distance and display
			// choice while the activity is resumed.
			if (location == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);

			myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			if (isResumed) {
				if (locationMode == 1) {
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(myLatLng);
					baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				}
				updateDistanceLabel();

				// Same thresholds as positionHandler: if the device should be shown but the
				// display point is not already carLatLng, the full update is posted; if it is,
				// only the line is redrawn for the moved phone. Otherwise the phone's position is
				// shown and the full update is posted.
				if (locationType == 0 && distance > 500)
					if (displayLatLng != carLatLng) {
						displayLatLng = carLatLng;
						positionHandler.sendEmptyMessage(0);
					} else {
						drawRoute();
					}
				else if (locationType == 1)
					if (displayLatLng != carLatLng) {
						displayLatLng = carLatLng;
						positionHandler.sendEmptyMessage(0);
					} else {
						drawRoute();
					}
				else if (locationType == 2 && distance > 200)
					if (displayLatLng != carLatLng) {
						displayLatLng = carLatLng;
						positionHandler.sendEmptyMessage(0);
					} else {
						drawRoute();
					}
				else {
					displayLatLng = myLatLng;
					positionHandler.sendEmptyMessage(0);
				}
			} else {
				// A fix arriving while paused stops the client; onResume starts it again.
				if (locationClient != null) {
					locationClient.stop();
				}
			}

		}

	}

	private void sendLocateCommand() {
		// Shows a loading indicator except for the automatic command sent on opening.
		ServerRequest request = new ServerRequest(this, 101, !ignoreCommandResult, "SendCommandByAPP");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// Request code 101 routes the reply to the command-result branch.
		paramsMap.put("SN", "");
		paramsMap.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		paramsMap.put("CommandType", "CR");
		paramsMap.put("Model", String.valueOf(deviceModel));
		paramsMap.put("Paramter", "");
		request.setResponseListener(this);
		request.send(paramsMap);
	}
}
