/*
 * Runs a two-tab login screen: tab 0 signs in with a user name and tab 1 with a plate, and each
 * tab keeps its own typed name and password. The login button sends a "Login2" request with
 * request code 0, and onResponse handles the reply. On success, handleLoginResult copies the reply
 * into the AppSettings singleton. A user login then sends a second "GetDeviceList" request with
 * code 1, whose reply picks a device and opens Main; a plate login opens Home directly. Failed
 * logins are counted, and a background thread clears the count after a lockout.
 */
package com.yw.blaupunkt.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.yw.blaupunkt.R;
import com.yw.blaupunkt.util.Application;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends TabActivity implements View.OnClickListener, ServerRequest.ResponseListener {
	private EditText nameInput;
	private EditText passwordInput;
	private TextView headerText;
	private Spinner typeSpinner;
	private TextView termsLink;
	private TextView privacyLink;
	private Button registerButton;
	private Button loginButton;
	private CheckBox showPasswordBox;
	private CheckBox rememberPasswordBox;
	
	/**
	 * Holds the latest parsed reply; onResponse replaces it with the nested userInfo or deviceInfo
	 * object before handing it to handleLoginResult.
	 */
	JSONObject response;
	
	/**
	 * userName/userPassword hold the user tab's fields while the plate tab is shown, and
	 * plateName/platePassword do the reverse; the tab listener swaps them.
	 */
	private String userName;
	private String plateName;
	public String userPassword;
	private String platePassword;
	
	private ProgressDialog progressDialog;	
	private Thread timerThread = null;
	/**
	 * Shared with the countdown thread without locking; above 2, onResponse rejects every reply
	 * until the thread resets it.
	 */
	private int failedLoginCount = 0;
	/**
	 * Lockout length in seconds; the countdown thread lowers it by one each second and puts it
	 * back to 300 when it reaches 0.
	 */
	private int lockoutSecondsLeft = 300;
	private TabHost tabHost;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the thread that creates
	 * the activity and its messages run on the UI thread where dialogs may be shown.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(Login.this);
				progressDialog.setMessage(getResources().getString(R.string.progress_loading));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler hideProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Handler showToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				Toast.makeText(Login.this,
						R.string.notification_FailedServerConnection_errormsg,
						3000).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		tabHost = getTabHost();

		View v1 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView textView1 = (TextView) v1.findViewById(R.id.name);
		ImageView icon1 = (ImageView) v1.findViewById(R.id.icon);
		icon1.setImageResource(R.drawable.tab_username_button);
		textView1.setText(R.string.tab_userlabel);
		textView1.setVisibility(View.VISIBLE);
		
		View v2 = LayoutInflater.from(this).inflate(R.layout.tabs_bg_plate, null);		
		TextView textView2 = (TextView) v2.findViewById(R.id.name);
		ImageView icon2 = (ImageView) v2.findViewById(R.id.icon);
		icon2.setImageResource(R.drawable.tab_plate_button);
		textView2.setText(R.string.tab_platelabel);
		textView2.setVisibility(View.VISIBLE);

		// Tab order matters: index 0 is the user tab and index 1 the plate tab, and
		// getCurrentTab() is later sent as LoginType and saved with setLoginType.
		tabHost.addTab(tabHost.newTabSpec("tab_username").setIndicator(v1).setContent(R.id.tab_user));
		tabHost.addTab(tabHost.newTabSpec("tab_plate").setIndicator(v2).setContent(R.id.tab_plate));

		// each tab keeps its own name and password while the other tab is shown
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				Log.i(tabId, tabId);
				if(tabId=="tab_username") {
					nameInput.setHint(R.string.login_tabusername);
					plateName = nameInput.getText().toString().trim();
					platePassword = passwordInput.getText().toString().trim();
					nameInput.setText(userName);
					passwordInput.setText(userPassword);
				} else {
					nameInput.setHint(R.string.login_tabplate);
					userName = nameInput.getText().toString().trim();
					userPassword = passwordInput.getText().toString().trim();
					nameInput.setText(plateName);
					passwordInput.setText(platePassword);
				}
			}
		});
		
		headerText = (TextView) findViewById(R.id.TextView02);
		nameInput = (EditText) findViewById(R.id.EditText01);
		passwordInput = (EditText) findViewById(R.id.EditText02);

		// Keeps the password field in the same typeface as the name field.
		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());

		typeSpinner = (Spinner) findViewById(R.id.Spinner01);
		// Only one entry, so the selection listener can only report position 0, giving device type
		// 0 + 1 = 1, the same value set just below.
		String[] items = { getResources().getString(R.string.spinner_type_fixed) };

		AppSettings.getInstance(this).setDeviceType(1);

		ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, items);
		typeSpinner.setAdapter(dropdownAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				AppSettings.getInstance(Login.this).setDeviceType(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		

		showPasswordBox = (CheckBox) findViewById(R.id.CheckBox03);
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
                    // Changing the input type moves the cursor, so the selection is put back at
                    // the end of the text in both branches.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etext = passwordInput.getText();
                    Selection.setSelection(etext, etext.length());
                } else {
                	passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            		      InputType.TYPE_TEXT_VARIATION_PASSWORD);
                	Editable etext = passwordInput.getText();
                    Selection.setSelection(etext, etext.length());
                }
			}
		});
		
		
		registerButton = (Button) findViewById(R.id.Button03);
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(Login.this, NewUser.class);
				startActivity(it);
				// Finishing here means Back from NewUser does not return to this screen.
				finish();
			}
		});
		
		termsLink = (TextView) findViewById(R.id.TextView04);
		termsLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setData(Uri.parse("https://docs.google.com/viewerng/viewer?url=https://downloads.example/terms_of_service.pdf"));
				it.setAction(Intent.ACTION_VIEW);
				startActivity(it);
			}
		});
		
		privacyLink = (TextView) findViewById(R.id.TextView01);
		privacyLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setData(Uri.parse("https://docs.google.com/viewerng/viewer?url=https://downloads.example/privacy_policy.pdf"));
				it.setAction(Intent.ACTION_VIEW);
				startActivity(it);
			}
		});
		
		rememberPasswordBox = (CheckBox) findViewById(R.id.CheckBox01);
		rememberPasswordBox.setChecked(AppSettings.getInstance(this).isRememberPassword());

		loginButton = (Button) findViewById(R.id.button01);
		loginButton.setOnClickListener(this);


		// Reopens on the tab used at the last successful login, because onResponse stores 0 or 1
		// with setLoginType.
		if(AppSettings.getInstance(this).getLoginType() == 0) {
			nameInput.setHint(R.string.login_tabusername);
			tabHost.setCurrentTab(0);
		} else {
			nameInput.setHint(R.string.login_tabplate);
			tabHost.setCurrentTab(1);
		}

		// The saved pair is written only after a successful login, so it fills whichever tab was
		// just restored.
		if (AppSettings.getInstance(this).isRememberPassword()) {
			nameInput.setText(AppSettings.getInstance(this).getSavedName());
			passwordInput.setText(AppSettings.getInstance(this).getSavedPassword());
		}

	}
	
	// counts down the lockout after too many failed logins, then allows logging in again
	private void startCountdown()
	{
		// The null check allows only one countdown thread at a time; the thread sets the field
		// back to null when it finishes, so a later lockout can start a new one.
		if(timerThread == null)
		{
			try
			{
				timerThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{						
							while (true)
							{
								// Time runs down only while the lockout is in force. Starting from
								// 300, the loop ends after about 300 one-second sleeps.
								if(failedLoginCount > 2)
								{
									lockoutSecondsLeft--;
								}
								
								Thread.sleep(1000);
								if (lockoutSecondsLeft <= 0)
								{
									failedLoginCount = 0;
									lockoutSecondsLeft = 300;
									timerThread = null;
									
									break;
								}
								
							}
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				});
				
				timerThread.start();				
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // On a press outside the focused EditText, the keyboard is hidden and the event is still
	    // dispatched normally, so the touched view receives it.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isTouchOutsideField(v, ev)) {
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (imm != null)
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }
	    	return super.dispatchTouchEvent(ev);
	    }
	    
	    // Other actions follow the same path as the default Activity dispatch: first the window,
	    // then onTouchEvent.
	    if (getWindow().superDispatchTouchEvent(ev))
	        return true;
	    
	    return onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event opens the dialog, so holding the key does not stack dialogs.
		// Every Back event returns true, so the activity is never finished by Back.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			showExitDialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.notification_ExitProgramConfirm_msg);
		builder.setTitle(R.string.notification_Warning_title);
		builder.setPositiveButton(R.string.stays_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Ends the whole process instead of just finishing this activity.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton(R.string.stays_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		
		// Server type 1 needs Google Play services, so the login is refused before anything else
		// when they are missing.
		if( AppSettings.getInstance(this).getServerType() == 1 &&
				!isPlayServicesAvailable()) {
			Toast.makeText(Login.this,
					R.string.messages_googlecloudservicefailed,
					3000).show();
			return;
		}
		
		boolean rememberPassword = rememberPasswordBox.isChecked();
		// The checkbox state is saved even if the checks below stop the login.
		AppSettings.getInstance(this).setRememberPassword(rememberPassword);

		String loginName = nameInput.getText().toString().trim();
		String loginPassword = passwordInput.getText().toString().trim();

		if (loginName == null || loginName.length() == 0) {
			
			if(tabHost.getCurrentTabTag() == "tab_username")
			{
				Toast.makeText(Login.this,
						R.string.notification_InsertYourUserName_title,
						3000).show();
			}
			else
			{
				Toast.makeText(Login.this,
						R.string.notification_PleaseInsertPlate_title,
						3000).show();
			}
			
			return;
		}
		if (loginPassword == null || loginPassword.length() == 0) {
			Toast.makeText(Login.this,
					R.string.notification_PleaseInsertPassword_title,
					3000).show();
			return;
		}

		// Builds the GMT parameter from the zone offset plus daylight saving time, in
		// milliseconds. For +5:30: 19800000 ms → 330 min → utcH 5, utcM 30 → "5:30". For -3:30:
		// -210 min → utcH -3 (integer division truncates), utcM -30 → abs gives "-3:30".
		Calendar cal = Calendar.getInstance();
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		int utc = offset / (1000 * 60);
		int utcH = utc / 60;
		int utcM = utc - utcH * 60;
		
		// Request code 0 is how onResponse tells this login reply apart from the device-list reply
		// (code 1).
		ServerRequest request = new ServerRequest(Login.this, 0, (String)getResources().getText(
				R.string.progress_login), "Login2");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Name", loginName);
		params.put("Pass", loginPassword);
		if(tabHost.getCurrentTab() == 0) {
			params.put("LoginType", 0);
		} else {
			params.put("LoginType", 1);
		}
		params.put("GMT", String.valueOf(utcH) + ":" + String.format("%02d", Math.abs(utcM)));
		params.put("LoginAPP", "YT");
		request.setResponseListener(this);
		request.send(params);
		
	}
	
	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			// Code 0 is the login reply, and state 0 means success.
			if(requestCode == 0) {
				response = new JSONObject(result);
				int state = response.getInt("state");
				// Checked before the reply's state, so after three counted failures every reply,
				// even a successful one, only shows "try later" and starts the countdown.
				if(failedLoginCount> 2)
				{
					Toast.makeText(Login.this,
							R.string.title_TryAgainLater,
							3000).show();
					startCountdown();
				} else {
					// Cleared on every accepted reply so a user login does not keep a plate
					// login's recharge URL; the plate branch of handleLoginResult sets it again.
					AppSettings.getInstance(this).setRechargeUrl("");
					if (state == 0) {
						if( rememberPasswordBox.isChecked()) {
							AppSettings.getInstance(this).setSavedName(nameInput.getText().toString());
							AppSettings.getInstance(this).setSavedPassword(passwordInput.getText().toString());
						} else {
							AppSettings.getInstance(this).setSavedName("");
							AppSettings.getInstance(this).setSavedPassword("");
						}
						if(tabHost.getCurrentTab() == 0) {
							AppSettings.getInstance(this).setLoginType(0);
							// The successful reply nests the account data as a JSON string under
							// userInfo for the user tab, or deviceInfo for the plate tab.
							response = new JSONObject(response.getString("userInfo"));
						} else {
							AppSettings.getInstance(this).setLoginType(1);
							response = new JSONObject(response.getString("deviceInfo"));
						}
						handleLoginResult(response);
					}
					else {
						// Each failure also restarts the lockout length at 300, so a new lockout
						// always runs for the full time.
						failedLoginCount ++;
						lockoutSecondsLeft = 300;
						if(tabHost.getCurrentTab() == 0) {
							Toast.makeText(this, R.string.title_LoginFail,
								3000).show();
						} else {
							Toast.makeText(this, R.string.title_PlateLoginFail,
									3000).show();
						}
					}
				}
			} else if (requestCode == 1) {
				response = new JSONObject(result);
				int state = response.getInt("state");
				// The device-list reply keeps the previously selected device if its id is still in
				// the list.
				if(state == 0) {
					((Application) getApplication()).setDeviceList(response.getJSONArray("arr"), result);
					int deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
					// The selection is reset to 0 first, so a device that has gone falls through
					// to the first-entry fallback below. With an empty list the id stays 0 and
					// Main is still opened.
					AppSettings.getInstance(this).setSelectedDeviceId(0);
					for(int k=0;k<Application.getDeviceList().length();k++) {
						JSONObject device = Application.getDeviceList().getJSONObject(k);
						if(deviceId == device.getInt("id")) {
							AppSettings.getInstance(this).setSelectedDeviceId(device.getInt("id"));
							AppSettings.getInstance(this).setSelectedDeviceName(device.getString("name"));
							AppSettings.getInstance(this).setSendCommand(device.getString("sendCommand"));
							break;
						}
					}
					if(AppSettings.getInstance(this).getSelectedDeviceId() == 0 && Application.getDeviceList().length() > 0) {
						JSONObject device = Application.getDeviceList().getJSONObject(0);
						AppSettings.getInstance(this).setSelectedDeviceId(device.getInt("id"));
						AppSettings.getInstance(this).setSelectedDeviceName(device.getString("name"));
						AppSettings.getInstance(this).setSendCommand(device.getString("sendCommand"));
					}
					
					Intent it = new Intent();
					it.setClass(Login.this, Main.class);
					startActivity(it);
					finish();
				} else if (state == 2002){
					Toast.makeText(Login.this,
							R.string.notification_NoDataFound_errormsg,
							3000).show();
					Intent it = new Intent();
					it.setClass(Login.this, AddId.class);
					startActivity(it);
					finish();
				} else {
					Toast.makeText(Login.this,
							R.string.notification_FailedToGetDeviceList_errormsg,
							3000).show();
				}
				
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the login reply's warning flags and account or device fields in AppSettings. For a
	 * user login it then asks for the device list; for a plate login it opens Home at once.
	 */
	private void handleLoginResult(JSONObject result) {
		try {
			// A missing warnStr key throws JSONException and skips the rest of this block only;
			// the second block still runs.
			String warnStr = result.getString("warnStr");
			if(warnStr == null || warnStr.length() == 0) {
				warnStr = "0-0-0-1-1-1-1-1-1-1-1-1-1";
			} 
			// The parts must be at least 13 dash-separated integers, since indexes up to 12 are
			// read.
			final String[] arr = warnStr.split("-");
			
			AppSettings.getInstance(this).setAlarmEnabled(Integer.parseInt(arr[0]) == 1);
			AppSettings.getInstance(this).setDoorAlarmEnabled(Integer.parseInt(arr[1]) == 1);
			AppSettings.getInstance(this).setMoveAlarmEnabled(Integer.parseInt(arr[2]) == 1);
			
			// each flag is stored inverted: "0" when the matching warnStr entry is 1
			AppSettings.getInstance(this).setFilterWarn( 
					((Integer.parseInt(arr[10]) == 1)? "0":"1") +
					((Integer.parseInt(arr[4]) == 1)? "0":"1") +
					((Integer.parseInt(arr[11]) == 1)? "0":"1") +
					((Integer.parseInt(arr[12]) == 1)? "0":"1") );
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			if(tabHost.getCurrentTab() == 0) {
				int userId = result.getInt("userID");
				int savedUserId = AppSettings.getInstance(this).getUserId();
				// When a different account logs in, the previously chosen device is dropped so it
				// is not carried over to the new user.
				if(savedUserId != userId) {
					AppSettings.getInstance(this).setSelectedDeviceId(0);
					AppSettings.getInstance(this).setSelectedDeviceName(null);
				}
				AppSettings.getInstance(this).setUserId(userId);
				AppSettings.getInstance(this).setTimeZone(result.getString("timeZone"));
				
				if(result.has("key2018")) {
					AppSettings.getInstance(this).setLoginKey(result.getString("key2018"));
				} else {
					AppSettings.getInstance(this).setLoginKey("");
				}

				
				// Request code 1 routes the reply to the device-list branch of onResponse, which
				// opens Main.
				final ServerRequest request = new ServerRequest(
						Login.this, 1, (String)getResources().getText(
						R.string.progress_loading), "GetDeviceList");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("ID", AppSettings.getInstance(this).getUserId());
				params.put("PageNo", 1);
				// A page size of 10000 on page 1 asks for the whole list in one reply.
				params.put("PageCount", 10000);
				params.put("TypeID", 0);
				params.put("IsAll", true);
				params.put("Language", getResources().getConfiguration().locale.getLanguage());

				request.setResponseListener(this);
				request.send(params);
				
			} else {
				
				int deviceId = result.getInt("deviceID");
				AppSettings.getInstance(this).setSelectedDeviceId(deviceId);
				AppSettings.getInstance(this).setSelectedDeviceName(result.getString("deviceName"));
				AppSettings.getInstance(this).setDeviceModel(result.getInt("model")); 
				// A plate login is tied to one device, so the user id is stored as 0.
				AppSettings.getInstance(this).setUserId(0);
				
				if(result.has("key2018")) {
					AppSettings.getInstance(this).setLoginKey(result.getString("key2018"));
				} else {
					AppSettings.getInstance(this).setLoginKey("");
				}
				AppSettings.getInstance(this).setTimeZone(result.getString("timeZone"));
				AppSettings.getInstance(this).setRechargeUrl(result.getString("rechargeUrl"));
				
				Intent it = new Intent();
				it.setClass(this, Home.class);
				startActivity(it);
				finish();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
	}
	

	public boolean isTouchOutsideField(View view, MotionEvent event) {
	    boolean ret = false;
	    // Returns false when nothing is focused or the focus is not an EditText; this also keeps
	    // dispatchTouchEvent from calling getWindowToken on a null view.
	    if (view != null && view instanceof EditText) {
	        int scrcoords[] = {0, 0};
	        // Compares window coordinates with the event's coordinates, which at activity level
	        // are also relative to the window. The comparisons are strict, so a touch exactly on
	        // the edge counts as outside.
	        view.getLocationInWindow(scrcoords);

	        float xb = scrcoords[0];
	        float yb = scrcoords[1];
	        float yh = yb + view.getHeight();
	        float xw = xb + view.getWidth();

	        ret = !(event.getX() > xb && event.getX() < xw
	                                  && event.getY() > yb && event.getY() < yh);
	    }

	    return ret;
	}

	public boolean isPlayServicesAvailable() {
		final boolean ret_val;
		// Any result other than ConnectionResult.SUCCESS, including ones the user could resolve,
		// counts as unavailable.
		if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS ) {
			ret_val = true;
		} else {
			ret_val = false;
		}
		return ret_val;
	}
}
