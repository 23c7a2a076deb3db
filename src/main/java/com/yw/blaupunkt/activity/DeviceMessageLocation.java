/*
 * Shows on a Baidu map where one device warning happened. onCreate reads the ExceptionID extra,
 * sets up the zoom and map-type controls, and calls requestLocation. The server reply reaches
 * onResponse, which keeps the coordinates in location only when both are present and nonzero, and
 * then messages locationHandler. The handler drops a marker there and zooms to level 15. A failed
 * or empty reply leaves the map at its starting view.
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.yw.blaupunkt.R;
import app.support.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageLocation extends Activity implements ServerRequest.ResponseListener {
    private MapView mapView = null;
    private BaiduMap map;
    /**
     * Taken from the "ExceptionID" extra (default 0) and sent as the only key of the location
     * request.
     */
    private int exceptionId = 0;

    private LatLng location;
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.devicemessagelocation);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView)findViewById(R.id.bmapsView);
        map = mapView.getMap();
        mapView.showScaleControl(true);
        mapView.showZoomControls(false);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(new LatLng(35.915, 112.4035)).zoom(5);
        // Fixed starting centre at zoom 5, shown until a location arrives or when none does.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1.0f));
                // Zoom-in is disabled at the map's maximum level, and zoom-out is re-enabled since
                // a step back out is always possible.
                if (map.getMapStatus().zoom >= map.getMaxZoomLevel())
                    findViewById(R.id.button_zoomin).setEnabled(false);
                findViewById(R.id.button_zoomout).setEnabled(true);
            }
        });
        findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1.0f));
                if (map.getMapStatus().zoom <= map.getMinZoomLevel())
                    findViewById(R.id.button_zoomout).setEnabled(false);
                findViewById(R.id.button_zoomin).setEnabled(true);
            }
        });

        CheckBox maptypeCheckbox = (CheckBox)findViewById(R.id.checkBox_maptype);
        // The map type follows the checkbox: satellite when checked, normal otherwise.
        maptypeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked())
                    map.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                else
                    map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
        });

        exceptionId = getIntent().getIntExtra("ExceptionID", 0);
        requestLocation();
    }

    /**
     * Builds the GetWarnLatLng request with the warning id and the Baidu map type. The 0 passed to
     * the constructor is the request code that onResponse checks for.
     */
    private void requestLocation()
    {
        // 请求网络
        ServerRequest request = new ServerRequest(this, 0, true, "GetWarnLatLng");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ExceptionID", exceptionId);
        params.put("MapType", "Baidu");

        request.setResponseListener(this);
        request.send(params);
    }

    //在MapView的生命周期中调用MapView的同名方法
    @Override
    protected void onDestroy() {
        mapView.clearAnimation();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        mapView.onResume();
        super.onResume();
    }


    @Override
    public void onResponse(String method, int requestCode, String result) {
        // Only request code 0 is handled; any other result is ignored.
        if (requestCode == 0)
        {
            try {
                JSONObject jsonParser = new JSONObject(result);
                if (jsonParser.getInt("state") == 0) {
                    // An empty lat or lng string means no position, so nothing is drawn; otherwise
                    // both are parsed as doubles.
                    if (jsonParser.getString("lat").length() > 0 && jsonParser.getString("lng").length() > 0) {
                        location = new LatLng(Double.parseDouble(jsonParser.getString("lat"))
                                , Double.parseDouble(jsonParser.getString("lng"))); // 纬度 //经度
                        // A zero in either coordinate is treated as no fix, and no marker is
                        // added.
                        if (location.latitude != 0 && location.longitude != 0) {
                            // Drawing is handed to locationHandler, and the location field carries
                            // the coordinates across.
                            locationHandler.sendEmptyMessage(0);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a marker at location and centres the map there at zoom 15. Each message adds another
     * marker, and exceptions are only printed, so a failure leaves the map unchanged.
     */
    private Handler locationHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                MarkerOptions options = new MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                map.addOverlay(options);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(location).zoom(15);
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
