/*
 * Runs as a foreground service that polls the server for new device warnings and voice messages
 * and turns new ones into notifications. Two timers drive it: a thread that posts to the handler
 * every 45 seconds, and a repeating alarm broadcast every 20 seconds. On each tick, if polling is
 * enabled in settings, the handler sends one warning request and one voice request. Both report
 * back to onResponse, which tells them apart by request type, stores the newest ids for the next
 * request and builds the notification. onCreate builds the thread, alarm intent and receiver,
 * onStartCommand starts them, and onDestroy stops them.
 */
package com.yw.blaupunkt.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yw.blaupunkt.R;
import com.yw.blaupunkt.activity.DeviceMessage;
import com.yw.blaupunkt.activity.VoiceComm;
import com.yw.blaupunkt.util.Application;

import app.support.AppSettings;
import app.support.NotificationHelper;
import app.support.ServerRequest;
import app.support.ServerRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends Service implements ResponseListener {
	private Alert self;
	private Thread pollThread = null;
	private NotificationManager notificationManager;
	private boolean firstRun = true;
	/**
	 * The handler is created with the service, so its messages run on the service's main thread.
	 * Any exception during a poll is printed, and the next tick tries again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (AppSettings.getInstance(Alert.this).isPollingEnabled()) {
					fetchNewWarns();
					fetchVoiceAlerts();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Device of the last item in the latest non-empty voice response; showVoiceNotification reads
	 * it for the intent extra and the title lookup.
	 */
	int deviceId;

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	/**
	 * Ids of the newest voice message and warning seen, sent as LastID in the next request; both
	 * start at 0.
	 */
	private int lastVoiceId;
	private int lastWarnId;

	/**
	 * Request types passed to ServerRequest and echoed back to onResponse; fetchNewWarns passes
	 * the literal 0, which equals typeNotice.
	 */
	private final int typeVoice = 1;
	private final int typeNotice = 0; 

	/**
	 * Raised before each warning PendingIntent so each warning gets its own request code, and
	 * FLAG_UPDATE_CURRENT does not replace the extras of a warning still shown.
	 */
	private int requestCode;

	private void fetchNewWarns() {
		ServerRequest req = new ServerRequest(this, 0, false, "GetNewWarn");
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Login type 0 identifies by user id, any other type by the selected device id; TypeID
		// sends the login type alongside.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			param.put("ID", AppSettings.getInstance(this).getUserId());
		} else
			param.put("ID", AppSettings.getInstance(this).getSelectedDeviceId());
		param.put("TypeID", AppSettings.getInstance(this).getLoginType() );
		param.put("LastID", lastWarnId);
		param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		param.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		req.setResponseListener(this);
		req.send(param);
	}

	private void fetchVoiceAlerts() {
		ServerRequest req = new ServerRequest(this, typeVoice, false,
				"GetVoiceNewAlter");
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Unlike the warning request, the selected device id is always sent here, in addition to
		// the ID chosen by login type.
		param.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			param.put("ID", AppSettings.getInstance(this).getUserId());
		} else
			param.put("ID", AppSettings.getInstance(this).getSelectedDeviceId());
		param.put("TypeID", AppSettings.getInstance(this).getLoginType());
		param.put("LastID", lastVoiceId);
		param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		param.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		req.setResponseListener(this);
		req.send(param);
	}

	private void showVoiceNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.bl_logo).setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		builder.setChannelId(NotificationHelper.CHANNEL_ID);
		Intent i = new Intent();
		String title = "";
		if(AppSettings.getInstance(this).getLoginType() == 0){
			i.setClass(this, VoiceComm.class);
			i.putExtra("deviceId", deviceId);
			// Looks up the name for deviceId in the cached device list. A malformed entry is
			// skipped, and if no id matches the title stays empty.
			for (int k = 0; k < Application.getDeviceList().length(); k++) {
				try {
					JSONObject t = Application.getDeviceList().getJSONObject(k);
					if (deviceId == t.getInt("id")) {
						title = t.getString("name");
						i.putExtra("deviceName", title);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}else {
			i.setClass(this, VoiceComm.class);
			title = AppSettings.getInstance(this).getSelectedDeviceName();
		}
		i.setClass(this, VoiceComm.class);
		PendingIntent pi;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every voice
		// notification, so its extras follow the latest voice message.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		builder.setContentIntent(pi);
		builder.setContentTitle(title);
		builder.setContentText(Application.getInstance().getResources()
				.getString(R.string.new_voice_msg));
		
		Notification n = builder.getNotification();
		if(AppSettings.getInstance(this).isVibrateEnabled())
		n.defaults |= Notification.DEFAULT_VIBRATE;
		if(AppSettings.getInstance(this).isSoundEnabled())
		n.defaults |= Notification.DEFAULT_SOUND;

		// Id 1 is also the id of the foreground notification from onStartCommand, and each voice
		// notice replaces the previous one.
		nm.notify(1, n);
	}
    public Alert(){}

	@Override
	public void onResponse(String method, int requestType, String result) {
		JSONObject root;
		try {
			root = new JSONObject(result);
			// The request code passed to ServerRequest tells the responses apart: 0 for warnings,
			// typeVoice for voice alerts.
			if (requestType == typeNotice) {
				// State 0 marks a new warning. lastWarnId advances before the notification is
				// built, so the id is kept even if a later field fails to parse.
				if (root.getInt("state") == 0) {
					lastWarnId = root.getInt("id");
					
					Intent i = new Intent();
					String title = "";
					if(AppSettings.getInstance(this).getLoginType() == 0){
						i.setClass(this, DeviceMessage.class);
						 i.putExtra("deviceId", root.getInt("deviceID"));
						for (int k = 0; k < Application.getDeviceList().length(); k++) {
							try {
								JSONObject t = Application.getDeviceList().getJSONObject(k);
								if (root.getInt("deviceID") == t.getInt("id")) {
									title = t.getString("name");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else {
						i.setClass(this, DeviceMessage.class);
					}
					
					PendingIntent pi;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						pi = PendingIntent.getActivity(this, ++requestCode, i, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
					}else {
						pi = PendingIntent.getActivity(this, ++requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					// The notification id is offset by 10000 to keep warnings apart from id 1, so
					// warning 57 gets id 10057. The device name, empty if not found, is prefixed
					// to the warning text.
					NotificationHelper.showNotification(this, lastWarnId + 10000, pi, title+root.getString("warnTxt"), root.getString("warnTime"));
				}
			} else if (requestType == typeVoice) {
				JSONArray array = root.getJSONArray("arr");
				// lastVoiceId comes from the last array element, and deviceId ends as the last
				// element's device. For VoiceIds 10, 11, 12, lastVoiceId becomes 12; an empty
				// array changes neither.
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					if (i == array.length() - 1) {
						lastVoiceId =item.getInt("VoiceId");
					}
					deviceId = item.getInt("DeviceId");
				}
				// The first voice response only records ids and shows nothing. Later ones that hold
				// voices notify unless the device is the active voice device.
				if (firstRun == true)
					firstRun = false; 
				else if (array.length() > 0)
					if(deviceId != AppSettings.getInstance(this).getActiveVoiceDeviceId())
				showVoiceNotification();
			}

		} catch (JSONException e) {
			// A malformed response is printed and dropped, but ids stored before the failure stay.
			e.printStackTrace();
		}
		
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		self = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a poll, then sleeps 45 s. An interrupt from onDestroy ends the loop through the
		// sleep's InterruptedException.
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						handler.sendEmptyMessage(0);
						Thread.sleep(45 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Action string shared by the alarm intent and the receiver filter; both must use the same
		// value.
		String alarmAction = getPackageName() + ".MService";
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(alarmAction);
		// The alarm is delivered as a broadcast to the receiver registered below
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			alarmIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			alarmIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(alarmAction);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		if (pollThread != null)
			pollThread.interrupt();
		if (alarmManager != null)
			alarmManager.cancel(alarmIntent);
		// Must pair with the registerReceiver call in onCreate; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		try {
			// Service's default onStartCommand calls onStart, so this runs right after
			// onStartCommand has already started the thread. The second start throws
			// IllegalThreadStateException, which is caught, leaving one polling loop.
			pollThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * when the service is started by the 'startService' ,the line will be
	 * excute 在Service通过startService启动时执行，stopSelf, stopService()停止服务.
	 * 可以多次调用startService, 尽管service仅被创建一次，但是onStartCommand被调用多次.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MServer", "onStartCommand");
		Intent i = new Intent();
		i.setClass(this, DeviceMessage.class);
		PendingIntent pi;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Notification notification ;
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
			notification = new Notification.Builder(this)
					.setChannelId(NotificationHelper.CHANNEL_ID)
					.setSmallIcon(R.drawable.bl_logo)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.setWhen(System.currentTimeMillis())
					.build();
		}else{
			notification = new Notification.Builder(this)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.setWhen(System.currentTimeMillis())
					.build();


		}

		notification.defaults = Notification.DEFAULT_VIBRATE;
		startForeground(1, notification);
		if (pollThread != null) {
			try {
				pollThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// setRepeating with the same PendingIntent replaces any earlier alarm, so repeated start
		// commands leave one schedule: the first tick now, then every 20 s, which the platform may
		// deliver inexactly.
		if (alarmManager != null)
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), 20 * 1000, alarmIntent);
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public android.os.IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only when started.
		return null;
	}

}
