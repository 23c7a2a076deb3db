/*
 * Runs a voice chat screen for one device. onCreate wires the list and the buttons and calls
 * loadVoices, which sends request code 0. Pressing the talk button starts a new recorder and a
 * level loop. Releasing it stops both, then either deletes the recording or passes it to
 * sendVoice, which sends request code 1. onResponse tells the two replies apart by that code: a
 * send that succeeded triggers a reload, and a list reply refills the voices list that the adapter
 * shares.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.blaupunkt.R;
import com.yw.blaupunkt.util.Application;
import com.yw.blaupunkt.util.MyRingProgressBar;

import app.model.UserSession;
import app.support.AppSettings;
import app.support.ServerRequest;
import app.support.VoiceListAdapter;
import app.support.VoiceRecorder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice messages of the device in the deviceId extra, else the selected one: the list from
 * GetDeviceVoice through VoiceListAdapter, and a hold-to-talk button that records with
 * VoiceRecorder and sends the recording with SendDeviceVoice. While the screen is shown its device
 * is AppSettings' active voice device, so Alert stays quiet for it.
 */
public class VoiceComm extends Activity implements ServerRequest.ResponseListener {
	/**
	 * Set once in onCreate; both the list request and the send request use it.
	 */
	private int deviceId;
	/**
	 * The adapter keeps this same list object, so replies clear and refill it rather than
	 * replacing it.
	 */
	private List<UserSession> voices = new ArrayList<UserSession>();
	private VoiceListAdapter adapter;
	/**
	 * Replaced by a new recorder on every press, so each recording has its own file name.
	 */
	private VoiceRecorder recorder;
	private MyRingProgressBar levelBar;
	private Handler levelHandler = new Handler();
	/**
	 * Reads the current recorder on each run, so it must only be posted while a recording is
	 * running. For example, an amplitude of 16384 gives 1638400 / 32767 = 50.
	 */
	private Runnable levelUpdate = new Runnable() {
		@Override
		public void run() {
			// The recorder's amplitude runs from 0 to 32767, the ring's level from 0 to 100.
			levelBar.setProgress((int) (recorder.getAmplitude() * 100 / 32767));
			// Reposting itself keeps the ring updating every 200 ms until the release removes this
			// callback.
			levelHandler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_comm);
		deviceId = getIntent().getIntExtra("deviceId", AppSettings.getInstance(this).getSelectedDeviceId());
		if (getIntent().hasExtra("deviceName"))
			((TextView) findViewById(R.id.voice_title)).setText(getIntent().getStringExtra("deviceName"));
		adapter = new VoiceListAdapter(this, voices);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		levelBar = (MyRingProgressBar) findViewById(R.id.voice_level);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.button_talk).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					recorder = new VoiceRecorder();
					recorder.prepareRecorder();
					recorder.startRecording();
					((Button) view).setText(R.string.release_comletion);
					levelBar.setVisibility(View.VISIBLE);
					levelBar.startSpin();
					// Posting at once gives the first level reading without a 200 ms delay.
					levelHandler.post(levelUpdate);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// The loop is removed before the recorder stops, so it never reads a stopped
					// recorder.
					levelHandler.removeCallbacks(levelUpdate);
					recorder.stopRecording();
					levelBar.stopSpin();
					levelBar.setProgress(0);
					levelBar.setVisibility(View.INVISIBLE);
					((Button) view).setText(R.string.hold_and_spreak);
					// Both times count milliseconds since boot, so this is how long the button was held.
					long held = event.getEventTime() - event.getDownTime();
					// Anything under one second is discarded. For example, a hold of 999 ms
					// deletes the file, and one of 2500 ms sends a length of 2, because integer
					// division drops the rest.
					if (held < 1000) {
						Toast.makeText(VoiceComm.this, R.string.record_too_short, 3000).show();
						recorder.deleteRecordFile();
					} else {
						sendVoice(held / 1000);
					}
				}
				// Returning true for ACTION_DOWN is what makes the later UP and CANCEL events
				// reach this listener.
				return true;
			}
		});
		loadVoices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the device in onResume and clearing it to 0 in onPause limits the active-device
		// mark to the time this screen is visible.
		AppSettings.getInstance(this).setActiveVoiceDeviceId(deviceId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppSettings.getInstance(this).setActiveVoiceDeviceId(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
	}

	/**
	 * Every reply whose code is not 1 is read by onResponse as this list.
	 */
	private void loadVoices() {
		ServerRequest request = new ServerRequest(this, 0, true, "GetDeviceVoice");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.setResponseListener(this);
		request.send(params);
	}

	/** Sends the recorder's AMR file in Base64, with its length in seconds, as request code 1. */
	private void sendVoice(long seconds) {
		// The recording is looked up in the TestRecord folder under the app's files directory, by
		// the name the recorder reports.
		File file = new File(Application.getInstance().getFilesDir().getAbsolutePath() + "/" + "TestRecord" + "/" + recorder.getFileName());
		// The whole file is read into memory. If the file is missing, its length is 0 and
		// FileInputStream throws FileNotFoundException, which ends in the failure toast.
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// readFully either fills all of data or throws EOFException, which is also an
			// IOException.
			in.readFully(data);
			in.close();
		} catch (IOException e) {
			Toast.makeText(this, R.string.failure, 3000).show();
			return;
		}
		ServerRequest request = new ServerRequest(this, 1, getString(R.string.sendrecord), "SendDeviceVoice");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		// NO_WRAP keeps the Base64 text on one line, with no line breaks.
		params.put("Voice", Base64.encodeToString(data, Base64.NO_WRAP));
		params.put("Length", seconds);
		request.setResponseListener(this);
		request.send(params);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		// The send reply is plain text, not JSON.
		if (requestCode == 1) {
			// "1" means the server kept the voice.
			if (result.equals("1"))
				loadVoices();
			else
				Toast.makeText(this, R.string.failure, 3000).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// Clearing before the state check means a non-zero state shows an empty list. A reply
			// that cannot be parsed throws one line earlier and leaves the old list on screen.
			voices.clear();
			// Each voice becomes a UserSession as VoiceListAdapter reads one: token the voice id,
			// userName its download path, phone the time, email the length, enabled sent by me.
			if (json.getInt("state") == 0) {
				JSONArray arr = json.getJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					UserSession voice = new UserSession();
					voice.setToken(String.valueOf(item.getInt("VoiceId")));
					voice.setUserName(item.getString("Path"));
					voice.setPhone(item.getString("CreateTime"));
					// The length is shown with a trailing double quote; for example, a Length of 5
					// shows as 5".
					voice.setEmail(item.getInt("Length") + "\"");
					voice.setEnabled(item.getInt("IsSend") == 1);
					voices.add(voice);
				}
			}
			// The adapter is told only after the whole list has been rebuilt.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
