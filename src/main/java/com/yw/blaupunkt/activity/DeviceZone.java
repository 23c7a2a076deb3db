/*
 * Lists the geofences of the selected device and opens DeviceZonePointG to add, edit or delete
 * them. requestGeofences asks for the list with request code 0, and onResponse rebuilds geofences
 * from the reply and refreshes GeofenceAdapter. Delete replies arrive with request code 1 and
 * reload the list on success. A tap or long press stores the row index in selectedPosition for the
 * dialogs and requests that run later. The editor is started for result, and a result code of 1
 * reloads the list. A refresh broadcast, received only while the activity is resumed, opens the
 * editor for a new geofence.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Notice;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZone extends Activity implements ServerRequest.ResponseListener {

	/**
	 * Registered in onResume and unregistered in onPause, so it only fires while this screen is in
	 * the foreground. Those two calls must stay paired, or unregisterReceiver throws.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fw.gps.refresh")) {
				Intent intent2 = new Intent();
				intent2.putExtra("New", true);
				intent2.setClass(DeviceZone.this, DeviceZonePointG.class);
				startActivityForResult(intent2, 0);
			}
		}
	};

	/**
	 * Inflates a fresh row on every call and ignores the recycled view, so a redraw drops any
	 * background set by a long press.
	 */
	private class GeofenceAdapter extends BaseAdapter {
		private Context context;

		public GeofenceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return geofences.size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.context)
					.inflate(2131296309, parent, false);
			TextView textView = (TextView) layout
					.findViewById(2131165442);
			// The columns show name, lat, lng and radius, held in Notice fields with other names
			// (see onResponse).
			textView.setText(geofences.get(position).title);
			textView = (TextView) layout
					.findViewById(2131165440);
			textView.setText(geofences.get(position).contactPhone);
			textView = (TextView) layout
					.findViewById(2131165441);
			textView.setText(geofences.get(position).deviceImei);
			textView = (TextView) layout
					.findViewById(2131165443);
			textView.setText(geofences.get(position).noticeTime);

			return layout;
		}
	}

	private GeofenceAdapter adapter;
	private List<Notice> geofences;
	private ListView listView;
	private int selectedPosition = -1;

	/**
	 * Clears the selection first, since the rebuilt list may no longer have a row at the old
	 * index.
	 */
	private void requestGeofences() {
		selectedPosition = -1;
		ServerRequest request = new ServerRequest(this, 0, true, "GetGeofence");
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		parameter.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		parameter.put("MapType", "Google");
		request.setResponseListener(this);
		request.send(parameter);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		if (0 == requestCode) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Cleared before the state test, so a reply with any nonzero state leaves the list
				// empty.
				geofences.clear();
				if (0 == jsonObject.getInt("state")) {
					JSONArray jsonArray = jsonObject.getJSONArray("geofences");
					for (int index = 0, count = jsonArray.length(); index < count; index++) {
						JSONObject json = jsonArray.getJSONObject(index);
						Notice notice = new Notice();
						notice.noticeId = json.getInt("geofenceID");
						notice.title = json.getString("fenceName");
						// Notice fields hold geofence data: deviceImei gets lng, contactPhone lat,
						// noticeTime radius and noticeType createTime, all as strings.
						notice.deviceImei = json.getString("lng");
						notice.contactPhone = json.getString("lat");
						notice.noticeTime = json.getString("radius");
						notice.noticeType = json.getString("createTime");
						geofences.add(notice);
					}
				} else if (2002 == jsonObject.getInt("state")) {
					// State 2002 opens the editor to create a new geofence.
					Intent intent = new Intent();
					intent.putExtra("New", true);
					intent.setClass(DeviceZone.this, DeviceZonePointG.class);
					startActivityForResult(intent, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Outside the state branches and the try, because the list may have been cleared in
			// every case, an unreadable reply included.
			adapter.notifyDataSetChanged();
		} else {
			// Every reply other than request code 0 comes from DelGeofence (request code 1). Its
			// body is a bare integer, where 1 reloads the list and shows one toast and anything
			// else shows the other.
			if (1 == Integer.parseInt(result)) {
				requestGeofences();
				Toast.makeText(this, 2131493018, 3000).show();
			} else {
				Toast.makeText(this, 2131493017, 3000).show();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 from the editor reloads the list. That is Activity.RESULT_FIRST_USER,
		// so RESULT_OK (-1) and a cancelled return (0) leave the list as it is.
		if (1 == resultCode) {
			requestGeofences();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131296308);

		geofences = new LinkedList<Notice>();
		listView = (ListView) findViewById(2131165310);

		adapter = new GeofenceAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int index,
					long id) {
				selectedPosition = index;
				// Redraws the rows, which also drops any long-press highlight, since the adapter
				// inflates new views.
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				// Passes the geofence as separate extras with New false. Lat, lng and radius are
				// passed as the strings from the reply.
				intent.putExtra("id", geofences.get(selectedPosition).noticeId);
				intent.putExtra("New", false);
				intent.putExtra("name", geofences.get(selectedPosition).title);
				intent.putExtra("lat",
						geofences.get(selectedPosition).contactPhone);
				intent.putExtra("lng",
						geofences.get(selectedPosition).deviceImei);
				intent.putExtra("radius",
						geofences.get(selectedPosition).noticeTime);
				intent.setClass(DeviceZone.this, DeviceZonePointG.class);
				startActivityForResult(intent, 0);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view,
					int index, long id) {
				selectedPosition = index;
				// highlight the pressed row, reset the others
				for (int position = 0; position < av.getCount(); position++) {
					// Only on-screen rows have child views, indexed from the first visible
					// position. With first visible 5, position 7 is child 2, and rows off screen
					// return null and are skipped.
					View child = av.getChildAt(position - av.getFirstVisiblePosition());
					if (null == child)
						continue;
					if (index == position) {
						child.setBackgroundColor(Color.rgb(255, 117, 0));
					} else {
						child.setBackgroundColor(Color.WHITE);
					}
				}
				AlertDialog alertDialog = new AlertDialog.Builder(
						DeviceZone.this)
						.setTitle(2131492882)
						.setItems(
								new String[] {
										getResources().getString(2131493034),
										getResources()
												.getString(2131493016) },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 edits the row with the same extras as a tap, and
										// item 1 asks for confirmation before deleting.
										if (0 == which) {
											Intent intent = new Intent();
											intent.putExtra("id",
													geofences.get(selectedPosition).noticeId);
											intent.putExtra("New", false);
											intent.putExtra("name",
													geofences.get(selectedPosition).title);
											intent.putExtra("lat",
													geofences.get(selectedPosition).contactPhone);
											intent.putExtra("lng",
													geofences.get(selectedPosition).deviceImei);
											intent.putExtra("radius",
													geofences.get(selectedPosition).noticeTime);
											intent.setClass(
													DeviceZone.this,
													DeviceZonePointG.class);
											startActivityForResult(intent, 0);
										} else if (1 == which) {
											dialog.dismiss();
											AlertDialog alertDialog = new AlertDialog.Builder(
													DeviceZone.this)
													.setTitle(2131493116)
													.setMessage(
															2131493200)
													.setOnCancelListener(
															new DialogInterface.OnCancelListener() {
																@Override
																public void onCancel(
																		DialogInterface dialog) {
																	dialog.dismiss();
																}
															}).create();
											alertDialog.setButton(
													getResources().getString(
															2131492991),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															// Request code 1 routes the reply to the integer branch
															// of onResponse.
															ServerRequest request = new ServerRequest(
																	DeviceZone.this,
																	1,
																	true,
																	"DelGeofence");
															HashMap<String, Object> parameter = new HashMap<String, Object>();
															// Sends the geofence's geofenceID from the reply
															// together with the selected device from settings.
															parameter
																	.put("GeofenceID",
																			geofences
																					.get(selectedPosition).noticeId);
															parameter
																	.put("DeviceID",
																			AppSettings
																					.getInstance(DeviceZone.this)
																					.getSelectedDeviceId());
															request.setResponseListener(DeviceZone.this);
															request.send(parameter);
															dialog.dismiss();
														}
													});
											alertDialog.setButton2(
													getResources().getString(
															2131492953),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													});
											alertDialog.show();
										}
									}
								}).setNegativeButton(getResources().getString(2131492953), null)
						.create();
				alertDialog.show();
				// Consumes the long press so the tap handler does not also open the editor.
				return true;
			}
		});

		findViewById(2131165240).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DeviceZone.this.finish();
					}
				});

		// The add button opens the editor with New true and no geofence extras.
		findViewById(2131165237).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("New", true);
						intent.setClass(DeviceZone.this, DeviceZonePointG.class);
						startActivityForResult(intent, 0);
					}
				});

		// First load. The list stays empty until the reply arrives.
		requestGeofences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fw.gps.refresh");
		registerReceiver(refreshReceiver, intentFilter);
	}
}
