/*
 * Shows the main screen for the selected device: a status area with its name, online state,
 * battery, signal source and latest warning, above a grid of menu buttons paged across a
 * ViewFlipper. onCreate finds the views, inflates the two grid pages, starts the Alert service and
 * asks for runtime permissions. onResume looks up the device model, rebuilds the menu for it and
 * starts a thread that every ten seconds posts to refreshHandler. The handler sends a
 * GetDeviceStatus request, and onResponse writes its JSON reply into the status views. Horizontal
 * flings switch grid pages, and the back key asks before killing the process.
 */
package com.yw.blaupunkt.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.model.ClickableCell;

import com.yw.blaupunkt.R;
import com.yw.blaupunkt.service.Alert;
import com.yw.blaupunkt.util.Application;

import app.support.AppInfoChecker;
import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ServerRequest response listener for status replies and as the gesture listener whose
 * flings page the menu.
 */
public class Home extends Activity implements ServerRequest.ResponseListener, GestureDetector.OnGestureListener {

	private ViewFlipper pager;
	/**
	 * Cells in grid order, three per row and nine per page; rebuildMenu clears and refills it on
	 * every resume.
	 */
	private List<ClickableCell> menuItems;
	private GestureDetector gestureDetector;
	LinearLayout pageOne;
	LinearLayout pageTwo;
	private TextView batteryText;
	private TextView signalText;
	private TextView stateText;
	private ImageView logoImage;
	private ImageView stateIcon;
	private ImageView signalIcon;
	TextView nameText;
	LinearLayout warnLayout;
	TextView warnText;
	private String phone;
	private String url;
	/**
	 * Device model number, taken from the device list or from settings; it decides which optional
	 * entries rebuildMenu adds.
	 */
	private int model;
	String rechargeUrl;
	/**
	 * Polling thread started in onResume and interrupted in onPause; each resume creates a new
	 * one.
	 */
	private Thread refreshThread = null;
	private int permissionRequestCode = 1;

	/**
	 * row holds the icon drawable id and column holds the label string id, which is how
	 * rebuildMenu reads them back.
	 */
	private void addMenuItem(int icon, int name, OnClickListener listener) {
		ClickableCell cell = new ClickableCell();
		cell.row = icon;
		cell.column = name;
		cell.clickListener = listener;
		menuItems.add(cell);
	}
	/**
	 * Clears and refills menuItems, pads it to a multiple of three, then lays the cells out as
	 * TableRows on pageOne and, past nine cells, on pageTwo. It must run after onCreate has
	 * inflated both pages and after model has been set.
	 */
	private void rebuildMenu() {
		menuItems.clear();
		addMenuItem(2131099787, 2131492889, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, DeviceTrackingG.class);
				Home.this.startActivity(intent2);
			}
		});

		// Models 184, 155 and 156 get a voice entry; 184 uses a different label id from 155 and
		// 156.
		switch (model)
		{
		case 184:
			addMenuItem(2131100094, 2131493151, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent();
					intent2.setClass(Home.this, VoiceComm.class);
					Home.this.startActivity(intent2);
				}
			});
		break;
		case 155:
		case 156:
			addMenuItem(2131100094, 2131493221, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent();
					intent2.setClass(Home.this, VoiceComm.class);
					Home.this.startActivity(intent2);
				}
			});
		break;
		}

		addMenuItem(2131099769, 2131492874, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, DeviceHistory.class);
				Home.this.startActivity(intent2);
			}
		});
		addMenuItem(2131099765, 2131492871, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, DeviceZone.class);
				Home.this.startActivity(intent2);
			}
		});
		addMenuItem(2131099760, 2131492864, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, AlarmSet.class);
				Home.this.startActivity(intent2);
			}
		});
		addMenuItem(2131099777, 2131492867, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, Setting.class);
				Home.this.startActivity(intent2);
			}
		});

       // Single-model extras: model 158 adds a DataSheet entry and model 156 adds a Love entry.
       if (model == 158){
		addMenuItem(2131099880, 2131493056, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, DataSheet.class);
				Home.this.startActivity(intent2);
			}
		});}

		if (model == 156){
			addMenuItem(2131099928, 2131493091, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent();
					intent2.setClass(Home.this, Love.class);
					Home.this.startActivity(intent2);
				}
			});}

		addMenuItem(2131099773, 2131492869, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, DeviceMessage.class);
				Home.this.startActivity(intent2);
			}
		});
		// If the last status reply carried a phone number, the dialog only confirms it; otherwise
		// it shows an editable field filled with the saved number. In both cases the number is
		// saved to AppSettings before dial opens the dialer.
		addMenuItem(2131099762, 2131493030, new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
				if (phone != null && phone.length() > 0) {
					alertDialog.setTitle(phone)
							.setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(2131492951), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSettings.getInstance(Home.this).setPhone(phone);
									dial(phone);
								}
							});
				}
				else {
					final EditText phoneInput = new EditText(Home.this);
					phoneInput.setFocusable(true);
					phoneInput.setHint(getString(2131493031));
					phoneInput.setText(AppSettings.getInstance(Home.this).getPhone());

					alertDialog.setTitle(2131493030).setView(phoneInput)
							.setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(2131492951), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSettings.getInstance(Home.this).setPhone(phoneInput.getText().toString());
									dial(phoneInput.getText().toString());
								}
							});
				}

				alertDialog.create();
				alertDialog.show();
			}
		});
		// After confirmation, stops the Alert service, opens Login and finishes this screen.
		addMenuItem(2131099764, 2131493089, new OnClickListener() {
			@Override
			public void onClick(View v) {

				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
				alertDialog.setMessage(2131493203).setTitle(2131493116)
						.setPositiveButton(2131492991, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent alertService = new Intent(Home.this, Alert.class);
						stopService(alertService);
						Intent intent = new Intent();
						intent.setClass(Home.this, Login.class);
						Home.this.startActivity(intent); Home.this.finish();
					}
				}).setNegativeButton(2131492953, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});

			// Pads with blank cells so that every row holds three; for example, 8 entries become 9
			// and 10 become 12.
			while (menuItems.size() % 3 != 0)
			menuItems.add(new ClickableCell());

		TableLayout page =(TableLayout) pageOne.findViewById(R.id.Home_Table);
		page.removeAllViews();
		pager.removeAllViews();
		pager.addView(pageOne);
		// pageTwo is attached only when there are more than nine cells, so the flipper otherwise
		// has a single page.
		if(menuItems.size() > 9)
			pager.addView(pageTwo);
		LinearLayout column = null; TableRow row = null;
		for (int offset = 0 ; offset < menuItems.size(); offset++) {
			// Cell 9 starts the second page, whose table is cleared because pageTwo is reused on
			// every rebuild.
			if (offset == 9) {
				page =(TableLayout) pageTwo.findViewById(2131165366);
				page.removeAllViews();
			}
			if (offset % 3 == 0) {
				row = new TableRow(this);
				TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
				rowParams.weight = 1;
				// Rows after the first on a page get a 10dp top margin; offset 9 is the first row
				// of page two, so it gets none.
				if (offset / 3 > 0 && offset != 9)
					rowParams.setMargins(0, dpToPx(this, 10), 0, 0);
				row.setLayoutParams(rowParams);
				page.addView(row);
			}
			column = new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			TableRow.LayoutParams columnParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			columnParams.weight = 1;
			column.setLayoutParams(columnParams);
			// Cells with a label id of 0 get neither a button nor a click listener.
			if (menuItems.get(offset).column == 0) {
				// Filler cell: empty label keeping the grid aligned
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(dpToPx(this, 100), dpToPx(this, 20));
				viewParams.gravity = Gravity.CENTER_HORIZONTAL;
				viewParams.setMargins(0, dpToPx(this, 5), 0, 0);
				textView.setLayoutParams(viewParams);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				column.addView(textView);
			}
			else {
				Button imageButton = new Button(this);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dpToPx(this, 48), dpToPx(this, 48));
				buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
				imageButton.setLayoutParams(buttonParams);
				imageButton.setBackgroundResource(menuItems.get(offset).row);
				imageButton.setOnClickListener(menuItems.get(offset).clickListener);
				column.addView(imageButton);
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(dpToPx(this, 100), dpToPx(this, 20));
				viewParams.gravity = Gravity.CENTER_HORIZONTAL;viewParams.setMargins(0, dpToPx(this, 5), 0, 0);
				textView.setLayoutParams(viewParams);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(12);
				textView.setText(menuItems.get(offset).column);
				// The icon and the label share one listener, so tapping either opens the same
				// entry.
				textView.setOnClickListener(menuItems.get(offset).clickListener);
				column.addView(textView);
			}
			row.addView(column);
		}

	}

	private void dial(String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call
		// itself.
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialIntent);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			// state and phone are read from every reply, and the other fields only when state is
			// 0. A missing field or bad JSON throws JSONException, which stops the update partway
			// and only prints the trace.
			JSONObject root = new JSONObject(result);
			int state = root.getInt("state");
			phone = root.getString("phone");

			if (state == 0) {
				int isGPS = root.getInt("isGPS");
				int isOn;
				// status may be one number or a dash-joined pair; only the part before the first
				// dash is used, so "1-3" gives 1.
				if (root.getString("status").indexOf("-") >= 0) {
					 String[] status = root.getString("status").split("-");
					 isOn = Integer.parseInt(status[0]);
				} else {
					isOn = root.getInt("status");
				}
				url = root.getString("url");

				// Values 1 and 2 show one state text and icon, and 0, 3 and 4 show the other; any
				// other value leaves both views unchanged.
				switch (isOn) {
					case 0:
						stateText.setText(getResources().getString(2131493119));
						stateIcon.setImageResource(2131099904);
						break;
					case 1:
						stateText.setText(getResources().getString(2131493126));
						stateIcon.setImageResource(2131099905);
						break;
					case 2:
						stateText.setText(getResources().getString(2131493126));
						stateIcon.setImageResource(2131099905);
						break;
					case 3:
						stateText.setText(getResources().getString(2131493119));
						stateIcon.setImageResource(2131099904);
						break;

					case 4:
						stateText.setText(getResources().getString(2131493119));
						stateIcon.setImageResource(2131099904);
						break;
				}
				nameText.setText(AppSettings.getInstance(Home.this).getSelectedDeviceName());
				// Battery is shown only when the field is present and non-empty, so "85" is
				// displayed as "85%".
				if (root.has("battery") && !TextUtils.isEmpty(root.getString("battery")))
					batteryText.setText(root.getString("battery") + "%");

				// 2 is shown as WIFI, 1 as GPS and 0 as LBS; any other value keeps the previous
				// signal display.
				switch (isGPS) {
					case 2:
						signalText.setText("WIFI");
						signalIcon.setImageResource(2131099907);
						break;
					case 1:
						signalText.setText("GPS");
						signalIcon.setImageResource(2131099902);
						break;
					case 0:
						signalText.setText("LBS");
						signalIcon.setImageResource(2131099903);
						break;
				}
				// A non-empty warnTxt shows the warning bar with warnTime in front of it;
				// otherwise the bar is hidden.
				if (root.getString("warnTxt") != null && root.getString("warnTxt").length() > 0){
					warnLayout.setVisibility(View.VISIBLE);
					warnText.setText(root.getString("warnTime") + " " + root.getString("warnTxt"));
				}
				else
					warnLayout.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On confirmation, stops the Alert service and then kills the whole process instead of only
	 * finishing this activity.
	 */
	protected void confirmExit() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(2131493202).setTitle(2131493116)
				.setPositiveButton(2131492991, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent alertService = new Intent(Home.this, Alert.class);
						stopService(alertService);
						Process.killProcess(Process.myPid());

					}
				}).setNegativeButton(2131492953, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131296315);

		logoImage = (ImageView) findViewById(R.id.logo_image);
		if (AppSettings.getInstance(this).getLoginType() == 0)
			logoImage.setVisibility(View.GONE);
		else
			logoImage.setVisibility(View.GONE);

		// This activity is the detector's listener, and dispatchTouchEvent feeds the detector with
		// touches.
		gestureDetector = new GestureDetector(this);		
		nameText = (TextView) findViewById(R.id.name_text);
		warnLayout = (LinearLayout) findViewById(R.id.nav_warn);
		warnLayout.setVisibility(View.GONE);
		warnText = (TextView) findViewById(R.id.warn_text);
		batteryText = (TextView) findViewById(R.id.battery_text);
		signalText = (TextView) findViewById(R.id.signal_text);
		stateText = (TextView) findViewById(R.id.state_text);
		stateIcon = (ImageView) findViewById(R.id.state_image);
		signalIcon = (ImageView) findViewById(R.id.signal_image);
		findViewById(R.id.nav_warn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(Home.this, DeviceMessage.class);
				Home.this.startActivity(intent2);
			}
		});

		pager = (ViewFlipper) findViewById(R.id.Menu_Pager);
		// Both pages are inflated once without a parent; rebuildMenu attaches them to the flipper
		// again on each call.
		pageOne = (LinearLayout) getLayoutInflater().inflate(2131296316, null);
		pageTwo = (LinearLayout) getLayoutInflater().inflate(2131296317, null);
		menuItems = new LinkedList<ClickableCell>();

		// Started here and stopped in this class only by the exit and logout dialogs.
		Intent alertService = new Intent(this, Alert.class);
		alertService.setPackage(getPackageName());
		startService(alertService);
		requestAppPermissions();

		// For login type 1, passes the saved name to AppInfoChecker.requestAppInfo.
		if (AppSettings.getInstance(this).getLoginType() == 1) {
			AppInfoChecker checker = new AppInfoChecker(this);
			checker.requestAppInfo( AppSettings.getInstance(this).getSavedName());
		}
	}

	/**
	 * Rounds to the nearest pixel; 10dp at density 2.75 gives 27.5 + 0.5 = 28.
	 */
	public static int dpToPx(Context context, float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every touch before the views do, so a fling anywhere on the screen can
		// change pages; the event is still dispatched normally afterwards.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here lets the detector go on to report the fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent me1, MotionEvent me2, float speedX, float speedY) {
		// A drag of more than 100 pixels to the left shows the next page, and one of more than 100
		// pixels to the right shows the previous page; fling speed is ignored.
		if (me1.getX() - me2.getX() > 100) {
			this.pager.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
			this.pager.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
			this.pager.showNext();
			return true;
		}
		else
		if (me1.getX() - me2.getX() < -100) {
			this.pager.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
			this.pager.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
			this.pager.showPrevious();
			return true;
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
		@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
          
	    // Back without repeat opens the exit dialog. Returning true for every key, back included,
	    // stops the default back handling from closing the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK  
	            && event.getRepeatCount() == 0) {  
	    	confirmExit();
	    	}
		return true;  
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The interrupt ends the polling thread's sleep, and the catch then leaves its loop.
		if (refreshThread != null)
			refreshThread.interrupt();
	}

	/**
	 * Runs on the main thread whenever the polling thread sends a message. It sends the device id,
	 * time zone, warning filter and UI language, and the reply arrives in onResponse.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				super.handleMessage(message);
				ServerRequest request = new ServerRequest(Home.this, 0, null, "GetDeviceStatus");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID",AppSettings.getInstance(Home.this).getSelectedDeviceId());
				params.put("TimeZones", AppSettings.getInstance(Home.this).getTimeZone());
				params.put("FilterWarn", AppSettings.getInstance(Home.this).getFilterWarn());
				params.put("Language", getResources().getConfiguration().locale.getLanguage());
				request.setResponseListener(Home.this);
				request.send(params);
			} catch (Exception error) {
				error.printStackTrace();
			} 
		}
	};

	@Override
	protected void onResume() {
		super.onResume();		
		nameText.setText(AppSettings.getInstance(this).getSelectedDeviceName());
		// Login type 0 looks for the selected device by id in the cached device list to get its
		// model and recharge URL; other types read both from settings. If no entry matches, model
		// keeps its previous value.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				try {
					JSONObject device = Application.getDeviceList().getJSONObject(i);
					if (AppSettings.getInstance(this).getSelectedDeviceId() == device.getInt("id")) {
						model = device.getInt("model");
						rechargeUrl = device.getString("rechargeUrl");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					rechargeUrl = "";
				}
			}
		}
		else {
			model = AppSettings.getInstance(this).getDeviceModel();
			rechargeUrl = AppSettings.getInstance(this).getRechargeUrl();
		}
		// The menu is rebuilt after model is known, so it matches the device selected each time
		// this screen resumes.
		rebuildMenu();

		// Polls the device status every 10 seconds until interrupted in onPause
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// No request is sent while the selected id is 0 or below, but the loop
						// keeps sleeping and checking.
						if (AppSettings.getInstance(Home.this).getSelectedDeviceId() > 0)
							refreshHandler.sendEmptyMessage(0);
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) { e.printStackTrace();  }
			}
		});
		refreshThread.start();


	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestAppPermissions() {
		// Runtime permission requests exist only from Android 6.0 (M), so older versions return at
		// once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		// Nothing is requested when all of these are already granted; the notification permission
		// is checked only from Android 13 (TIRAMISU).
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED))
			return;

		String[] permissions = new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.VIBRATE,
				// the talk button's microphone, and from Android 13 the warning and voice notifications
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.POST_NOTIFICATIONS,
		};
		// The answer comes back to onRequestPermissionsResult under permissionRequestCode.
		requestPermissions(permissions, permissionRequestCode);

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		}
	}
}
