/*
 * Asks the server for the selected device's heart-rate readings and fills a two-line list with
 * each reading's value and its time. The rows list is the adapter's backing data, so the reply
 * appends to it and then notifies the adapter. An empty result or a failure state shows the
 * no_data text in the list's empty view.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected device's heart-rate readings from GetHeartRate, newest first, each its value and
 * time; no_data when there are none.
 */
public class DataSheet extends Activity implements ServerRequest.ResponseListener {
	/**
	 * Backs the adapter directly; each map holds one row's "value" and "time".
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.data_sheet);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		// The "value" and "time" keys fill text1 and text2 of the system two-line layout.
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"value", "time"}, new int[] {android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		// The empty view shows while rows is empty, both before the reply and after an empty one.
		listView.setEmptyView(findViewById(R.id.heart_empty));

		ServerRequest request = new ServerRequest(this, 0, true, "GetHeartRate");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.setResponseListener(this);
		request.send(params);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A non-zero state adds no rows and falls through to the empty check.
			if (json.getInt("state") == 0) {
				JSONArray arr = json.getJSONArray("arr");
				// The server lists the readings oldest first.
				for (int i = arr.length() - 1; i >= 0; i--) {
					Map<String, String> row = new HashMap<String, String>();
					// heart_rate_value is formatted with the reading as an int argument.
					row.put("value", getString(R.string.heart_rate_value, arr.getJSONObject(i).getInt("value")));
					row.put("time", arr.getJSONObject(i).getString("time"));
					rows.add(row);
				}
				// Needed because the rows were added to the list behind the adapter's back.
				adapter.notifyDataSetChanged();
			}
			// Covers both a non-zero state and a state-0 reply with an empty "arr".
			if (rows.isEmpty())
				((TextView) findViewById(R.id.heart_empty)).setText(R.string.no_data);
		} catch (JSONException e) {
			// A parse error leaves the empty view with its original text, not no_data.
			e.printStackTrace();
		}
	}
}
