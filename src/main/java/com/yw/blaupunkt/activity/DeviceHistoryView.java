/*
 * Fetches one device's position history for a time range from the server, plots it on a Baidu map
 * and replays it point by point. requestHistory sends the query, and onResponse fills points,
 * drops a marker for each one, and can also draw a polyline. The play seek bar's progress is the
 * index into points, so any change to it calls moveToPoint, which pans the map and moves a
 * direction arrow and a text popup to that point. A thread started in onResume posts ticks to
 * playHandler at a rate set by the speed seek bar. While the play box is checked, each tick
 * advances the progress by one. onPause unchecks the box and stops the thread.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.yw.blaupunkt.R;
import com.yw.blaupunkt.model.DevicePoint;
import app.support.CompassIcons;
import app.support.ServerRequest;
import app.support.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryView extends Activity implements ServerRequest.ResponseListener {
    private MapView mapView = null;
    private BaiduMap map;
    /**
     * Ordered history points, replaced on each server reply; position i matches play seek bar
     * progress i.
     */
    private List<DevicePoint> points;
    /**
     * Line currently on the map, kept so drawPolyline can remove it before adding a new one.
     */
    Overlay polylineOverlay;
    private View popView;

    private Button backButton;
    private String startTime;
    private String endTime;
    private CheckBox playCheckBox;
    private SeekBar playSeekBar;
    private SeekBar speedSeekBar;

    /**
     * Read from the "showline" extra (default false); only when true does onResponse call
     * drawPolyline.
     */
    private boolean showLine;
    /**
     * Set after new data arrives so the next moveToPoint zooms to level 15 once; later moves only
     * pan and keep the user's zoom.
     */
    boolean zoomPending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        startTime = getIntent().getStringExtra("start");
        endTime = getIntent().getStringExtra("end");
        showLine = getIntent().getBooleanExtra("showline", false);
        points = new LinkedList<DevicePoint>();
        setContentView(R.layout.devicehistoryview);

        backButton = (Button)findViewById(R.id.mylocation_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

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
        // Fixed starting centre at zoom 5, shown until history arrives and moveToPoint recentres.
        builder.target(new LatLng(35.915, 112.4035)).zoom(5);
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        playCheckBox = (CheckBox)findViewById(R.id.checkBox_play);
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Starting playback at the end rewinds to the first point. The seek bar is
                // disabled while playing so dragging can't fight the timer, and is enabled again
                // when playback stops.
                if (playCheckBox.isChecked()) {
                    if (playSeekBar.getProgress() >= playSeekBar.getMax())
                        playSeekBar.setProgress(0);
                    playSeekBar.setEnabled(false);
                } else
                    playSeekBar.setEnabled(true);
            }
        });

        playSeekBar = (SeekBar)findViewById(R.id.seekBar_play);
        speedSeekBar = (SeekBar)findViewById(R.id.seekBar_Speed);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as an index into points; this stays in range because
                // onResponse sets the max to size - 1.
                moveToPoint(progress);
            }
        });
        findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1.0f));
                // Zoom-in is disabled once the new level reaches the map maximum, and zoom-out is
                // re-enabled because one step in always leaves room to go back out.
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
        maptypeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked())
                    map.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                else
                    map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
        });

        requestHistory();
    }

    /**
     * Removes any earlier line, then copies the points while skipping a coordinate equal to the
     * one just kept. For example, A,A,B,B,A becomes A,B,A. Only repeats next to each other are
     * dropped, so a later return to A still stays in the line, which is drawn in red at width 5.
     */
    public void drawPolyline(){
        if (polylineOverlay != null)
            polylineOverlay.remove();
        List<LatLng> poslist = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++){
            LatLng location = new LatLng(points.get(i).latitude, points.get(i).longitude);
            if (poslist.size() > 0) {
                if (!((poslist.get(poslist.size() - 1).latitude == location.latitude)
                        && (poslist.get(poslist.size() - 1).longitude == location.longitude)))
                    poslist.add(location);
            } else
                poslist.add(location);
        }
        // A line needs two different points.
        if (poslist.size() < 2) return;
        PolylineOptions polylineOption = new PolylineOptions().points(poslist)
                .color(Color.rgb(215, 00, 15)).width(5);
        polylineOverlay = map.addOverlay(polylineOption);
    }

    private void requestHistory()
    {
        // Points are cleared before sending so stale data is not shown while the reply is pending.
        points.clear();
        // 请求网络
        ServerRequest request = new ServerRequest(this, 0, true, "GetDevicesHistory");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        // The "showlbs" extra (default true) is sent as 1 or 0.
        params.put("ShowLBS", getIntent().getBooleanExtra("showlbs", true) ? 1 : 0);//默认为1
        params.put("MapType", "Baidu");

        params.put("SelectCount", 10000);
        // The reply arrives in onResponse, which this activity implements.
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
        // Unchecking stops playHandler from advancing. The interrupt makes the sleeping thread
        // throw InterruptedException and leave its loop.
        playCheckBox.setChecked(false);
        if (playThread != null)
            playThread.interrupt();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A fresh ticker thread is made on every resume, matching the interrupt in onPause. It
        // posts one message, then sleeps for a time derived from the speed bar.
        playThread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    while (true) {
                        playHandler.sendEmptyMessage(0);
                        // Higher speed progress gives a shorter sleep of 20 * 2^(5 * (100 - p) /
                        // 100) ms. For example, p = 100 gives 20 ms, p = 50 gives about 113 ms,
                        // and p = 0 gives 640 ms.
                        double speed = 5 * (100 - (double)speedSeekBar.getProgress()) / 100;
                        Thread.sleep((long)(20 * Math.pow(2, speed)));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        playThread.start();
        mapView.onResume();
        super.onResume();
    }

    private Thread playThread = null;
    /**
     * This Handler is built in a field initializer, so it is bound to the main thread's looper.
     * Progress changes, and the moveToPoint calls they trigger, therefore run on the UI thread
     * even though the ticks come from playThread. Reaching the max unchecks the play box, which
     * ends playback.
     */
    private Handler playHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {

            try {
                if (playCheckBox.isChecked()) {
                    if (playSeekBar.getProgress() < playSeekBar.getMax())
                        playSeekBar.setProgress(playSeekBar.getProgress() + 1);
                    else {
                        playCheckBox.setChecked(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject jsonParser = new JSONObject(result);
            // Clearing here makes each reply replace the list instead of adding to it.
            points.clear();

            // A nonzero state leaves points empty, which leads to the toast-and-finish branch
            // below.
            if (jsonParser.getInt("state") == 0) {
                // Get devices
                JSONArray jsonarray = jsonParser.getJSONArray("devices");
                int len = jsonarray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject temp = jsonarray.getJSONObject(i);

                    DevicePoint apoint = new DevicePoint();

                    apoint.deviceId = AppSettings.getInstance(this).getSelectedDeviceId();// Device id
                    apoint.name = AppSettings.getInstance(this).getSelectedDeviceName();
                    apoint.positionTime = temp.getString("pt");// devicepoint time
                    apoint.longitude = Double.parseDouble(temp.getString("lng"));// 百度坐标//Lng The longitude coordinates
                    apoint.latitude = Double.parseDouble(temp.getString("lat"));// 百度坐标//Lat The latitude coordinates
                    apoint.course = temp.getString("c");// Direction
                    apoint.speed = Double.parseDouble(temp.getString("s"));// Speed
                    apoint.isStop = (temp.getInt("stop") == 1);// isStop,true for Parking, false 行驶
                    apoint.locationSource = temp.getInt("g");// GPS State(0:LBS;1:GPS+BD;2:Wifi)
                    apoint.stopTime = temp.getString("stm");//停车时长(单位：分钟)
                    // Status 2 means stopped and 1 means moving; moveToPoint passes it to
                    // CompassIcons to choose the arrow style.
                    if (apoint.isStop)
                        apoint.status = 2;
                    else
                        apoint.status = 1;

                    points.add(apoint);
                }
            }

            if (points.size() == 0)
            {
                // With no points there is nothing to replay, so the user is told and the screen
                // closes.
                Toast.makeText(this, R.string.no_result, 3000).show();
                finish();
            }
            else
            {
                // All markers share one icon, anchored at the bottom centre so the pin tip sits on
                // the coordinate.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker);
                for (int i = 0; i < points.size(); i++) {
                    MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(points.get(i).latitude, points.get(i).longitude))
                        .icon(icon).anchor(0.5f, 1f);
                    map.addOverlay(options);

                }

                // Setting zoomPending makes the first moveToPoint zoom in. A max of size - 1 makes
                // each progress value from 0 up to the max map to exactly one point; a single
                // point gives a max of 0.
                zoomPending = true;
                playSeekBar.setProgress(0);
                playSeekBar.setMax(points.size() - 1);
                if (showLine)
                    drawPolyline();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while points is empty. Otherwise it recentres on points[index], places the
     * direction arrow there and rebuilds the popup text from the point's fields.
     */
    private void moveToPoint(int index) {
        if (points.size() > 0) {
            LatLng location = new LatLng(points.get(index).latitude, points.get(index).longitude);
            if (zoomPending) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(location).zoom(15);
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                zoomPending = false;
            } else {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(location);
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }


            // The course string is parsed as an integer and, with status, picks the arrow
            // drawable; it is parsed again below for the direction name.
            Drawable drawable = getResources().getDrawable(CompassIcons.getCompassIconStyled(Integer.parseInt(points.get(index).course), points.get(index).status));
            MapViewLayoutParams.Builder builder2 = new MapViewLayoutParams.Builder();
            builder2.position(location);
            builder2.align(4, 32);
            builder2.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
            // The arrow view is created and added only on the first call, then moved with
            // updateViewLayout, so the map holds one arrow at a time.
            if (pointer == null) {
                pointer = new ImageView(this);
                pointer.setImageDrawable(drawable);
                mapView.addView(pointer, builder2.build());
            } else {
                pointer.setImageDrawable(drawable);
                mapView.updateViewLayout(pointer, builder2.build());
            }
            String sourceText = "";
            // Source codes 0, 1 and 2 get labels; any other code leaves the label empty.
            switch (points.get(index).locationSource) {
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
            String text = points.get(index).name + " " + sourceText + "\n" + points.get(index).positionTime + "\n" + getResources().getString(R.string.course) + ":" + getResources().getString(CompassIcons.getDirectionName(Integer.parseInt(points.get(index).course)));
            if (points.get(index).isStop)
            {
                // 位置静止时长显示
                int day = Integer.parseInt(points.get(index).stopTime) / 1440; // 天
                int hour = (Integer.parseInt(points.get(index).stopTime) - day * 24 * 60) / 60; // 小时
                int minute = Integer.parseInt(points.get(index).stopTime) - day * 24 * 60 - hour * 60; // 分钟
                text += "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? (day + DeviceHistoryView.this.getResources().getString(R.string.day)) : "") + (hour > 0 || day > 0 ? (hour + DeviceHistoryView.this.getResources().getString(R.string.hour)) : "")  + minute + DeviceHistoryView.this.getResources().getString(R.string.minute);
            }
            builder2 = new MapViewLayoutParams.Builder();
            builder2.position(location);
            // The negative y offset of 20 dp lifts the popup above the point so it does not cover
            // the arrow.
            builder2.yOffset(-dpToPx(20));
            builder2.align(4, 16);
            builder2.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
            if (popView == null)
            {
                // The popup is inflated once and its TextView is cached in popText; later calls
                // only change the text and the position.
                popView = getLayoutInflater().inflate(R.layout.pop_view, null);
                popText = (TextView)popView.findViewById(R.id.textcache);
                popText.setText(text);
                mapView.addView(popView, builder2.build());

            } else {
                popText.setText(text);
                mapView.updateViewLayout(popView, builder2.build());
            }
        }
    }
    private ImageView pointer;
    private TextView popText;
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 20 dp at density
     * 1.5 gives 30.5, which becomes 30.
     */
    public int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }
}
