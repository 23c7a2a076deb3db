/*
 * Shows a paged list of warning messages for one device and lets the user open a message's
 * location or delete it. onCreate resolves the device ID, wires the list and buttons, then asks
 * for page 1 with requestWarnList. Replies come back through onResponse, which appends the parsed
 * rows to messages and refreshes MessageAdapter. Scrolling to the bottom while idle requests the
 * next page, and the refresh button starts over from page 1. A confirmed long press sends a delete
 * request whose reply removes the row at selectedPosition. The loading flag, pageNo and totalPages
 * are shared between the scroll listener and onResponse, so scrolling does not start a page
 * request while one is pending.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.DeviceInfo;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessage extends Activity implements ServerRequest.ResponseListener {

	/**
	 * Renders each DeviceInfo in messages as a row. It reads the outer list directly, so callers
	 * must call notifyDataSetChanged after changing messages.
	 */
	private class MessageAdapter extends BaseAdapter {
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		/**
		 * Returns the position itself, not the DeviceInfo, so the click handlers look rows up in
		 * messages by position.
		 */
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
			RelativeLayout layout;
			// Reuses a recycled row when the ListView offers one and inflates a new one only when
			// it doesn't. Every text and colour of a reused row is overwritten below, so nothing
			// carries over from its old item.
			if (view == null) {
				layout = (RelativeLayout) LayoutInflater.from(context).inflate(
						2131296326, parent, false);
			} else {
				layout = (RelativeLayout) view;
			}

			TextView textView = (TextView) layout
					.findViewById(2131165412);
			textView.setText(messages.get(position).name);
			// Online rows get grey text (96, 96, 96) and the others black. The same test is
			// repeated for each of the three text fields.
			if (messages.get(position).online) {
				textView.setTextColor(Color.rgb(96, 96, 96));
			} else {
				textView.setTextColor(Color.rgb(000, 000, 000));
			}

			textView = (TextView) layout
					.findViewById(2131165415);
			textView.setText(messages.get(position).phoneNumber);
			if (messages.get(position).online) {
				textView.setTextColor(Color.rgb(96, 96, 96));
			} else {
				textView.setTextColor(Color.rgb(000, 000, 000));
			}

			textView = (TextView) layout
					.findViewById(2131165414);
			// The field named imei holds the reply's createDate string (see onResponse), so this
			// column shows that value.
			textView.setText(messages.get(position).imei);
			if (messages.get(position).online) {
				textView.setTextColor(Color.rgb(96, 96, 96));
			} else {
				textView.setTextColor(Color.rgb(000, 000, 000));
			}

			return layout;
		}

	}

	/**
	 * Sends GetWarnList for the current pageNo with request code 0, and the reply arrives in
	 * onResponse. Setting loading first stops the scroll listener from asking for another page
	 * until that reply clears it.
	 */
	private void requestWarnList() {
		loading = true;
		ServerRequest request = new ServerRequest(this, 0, true, "GetWarnList");
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put(
				"ID",
				deviceId);
		parameter.put("PageNo", pageNo);
		parameter.put("PageCount", PAGE_COUNT);
		parameter.put("TypeID", TYPE_ID);
		parameter.put("TimeZones",AppSettings.getInstance(this).getTimeZone());
		parameter.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		request.setResponseListener(this);
		request.send(parameter);
	}

	private MessageAdapter adapter;
	private ListView listView;
	/**
	 * One past the last visible row, updated on every scroll. It equals adapter.getCount() exactly
	 * when the last row is on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * The 1-based page to request. totalPages stays 0 until the first good reply, so no scroll
	 * paging can happen before it.
	 */
	private int pageNo = 1;
	private int totalPages;
	private boolean loading = false;
	private List<DeviceInfo> messages;
	/**
	 * -1 when no row is picked. A long press sets it, and the delete reply consumes it.
	 */
	private int selectedPosition = -1;
	private final static int TYPE_ID = 1;
	private final static int PAGE_COUNT = 30;
	private int deviceId;


	@Override
	public void onResponse(String method, int requestCode, String result) {
		// Cleared for any reply, delete replies included.
		loading = false;
		if (0 == requestCode) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (0 == jsonObject.getInt("state")) {
					JSONArray arr = jsonObject.getJSONArray("arr");
					// Ceiling division of the total count: resSize 61 gives (61 + 29) / 30 = 3
					// pages, and resSize 0 gives 0, which stops further paging.
					totalPages = (jsonObject.getInt("resSize") + PAGE_COUNT - 1)
							/ PAGE_COUNT;
					// Rows are appended, not replaced, so each page extends the list. Only the
					// refresh button clears it.
					for (int index = 0, count = arr.length(); index < count; index++) {
						JSONObject json = arr.getJSONObject(index);
						DeviceInfo info = new DeviceInfo();
						// The reply's id goes into deviceId. It is later sent as ExceptionID, both
						// to open the location screen and to delete the message.
						info.deviceId = json.getInt("id");
						// Reply keys land in fields with other names: createDate in imei,
						// deviceDate in sendCommand and warn in phoneNumber, which the adapter
						// shows as row text.
						info.imei = json.getString("createDate");
						info.sendCommand = json.getString("deviceDate");
						info.name = json.getString("name");
						info.phoneNumber = json.getString("warn");
						info.latitude = json.getDouble("lat");
						info.longitude = json.getDouble("lng");
						messages.add(info);
					}
					adapter.notifyDataSetChanged();
				} else if (2002 == jsonObject.getInt("state")) {
					Toast.makeText(this, 2131493111, 3000).show();
				} else {
					Toast.makeText(this, 2131493050,
							3000).show();
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and the adapter is not notified.
				e.printStackTrace();
			}
		} else if (2 == requestCode) {
			// Request code 2 is the delete request. The row picked by the long press is removed whatever
			// the body says, so selectedPosition must still point at it here.
			messages.remove(selectedPosition);
			selectedPosition = -1;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131296303);

		messages = new LinkedList<DeviceInfo>();
		listView = (ListView) findViewById(2131165409);

		// The selected device from settings is the default, and a nonzero deviceId extra overrides
		// it. Because 0 also means the extra is absent, device ID 0 cannot be chosen through the
		// extra.
		deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
		if (0 != getIntent().getIntExtra("deviceId", 0)) {
			deviceId = getIntent().getIntExtra("deviceId", 0);
		}

		adapter = new MessageAdapter(this);
		findViewById(2131165240).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DeviceMessage.this.finish();
			}
		});
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		// Loads the next page once scrolling stops with the last row on screen. With 30 rows,
		// first visible 22 and 8 visible, lastVisibleIndex is 30, which equals getCount(). Page 2
		// is then requested if totalPages is at least 2 and nothing is loading.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& (lastVisibleIndex == adapter.getCount())
						&& pageNo < totalPages && !loading) {
					pageNo += 1;
					requestWarnList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});

		findViewById(2131165258).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Restarts paging at page 1; the list shows empty until the response.
						messages.clear();
						adapter.notifyDataSetChanged();
						pageNo = 1;
						requestWarnList();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only messages with a nonzero latitude open the map; a tap on any other row does
				// nothing.
				if (0 != messages.get(position).latitude) {
					Intent intent = new Intent();
					intent.setClass(DeviceMessage.this,
							DeviceMessageLocationG.class);
					intent.putExtra("ExceptionID",
							messages.get(position).deviceId);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in a field because the dialog's button and the later delete reply both need
				// it after this method returns.
				selectedPosition = position;
				AlertDialog alertDialog = new AlertDialog.Builder(
						DeviceMessage.this)
						.setTitle(2131493116)
						.setMessage(2131493200)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.setButton(
						getResources().getString(2131492991),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Request code 2 routes the reply to the removal branch of
								// onResponse.
								ServerRequest request = new ServerRequest(
										DeviceMessage.this, 2, true,
										"ClearExceptionMessageByID");
								HashMap<String, Object> parameter = new HashMap<String, Object>();
								// type 0 clears by the account's ID, otherwise by the device ID
								if (0==AppSettings.getInstance(DeviceMessage.this).getLoginType()) {
									parameter.put("ID", AppSettings.getInstance(DeviceMessage.this).getUserId());
								}else {
									parameter.put("ID", deviceId);
								}
								parameter.put("TypeID", AppSettings.getInstance(DeviceMessage.this).getLoginType());
								// The message's id from the reply identifies which message the
								// server clears.
								parameter.put("ExceptionID",
										messages.get(selectedPosition).deviceId);
								request.setResponseListener(DeviceMessage.this);
								request.send(parameter);
								dialog.dismiss();
							}
						});
				alertDialog.setButton2(
						getResources().getString(2131492953),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				// Consumes the long press, so the tap handler doesn't also open the location screen.
				return true;
			}
		});

		// First page load, with pageNo still at 1.
		requestWarnList();
	}

}
