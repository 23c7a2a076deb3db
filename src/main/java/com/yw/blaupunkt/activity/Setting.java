/*
 * Lets the user view and change the settings of the currently selected device, each change going
 * to the server as one command. onCreate finds the device model, builds the menu rows for that
 * model and asks for the current values. A tap on a row reaches showItemDialog, which opens a
 * dialog or another screen and, on confirm, calls sendCommand. Every server reply comes back into
 * onResponse, which branches on the request code: 1 fills the current values, 0 commits the
 * pending input and starts polling through requestHandler, the timeout timer and resultHandler, 2
 * carries poll replies, 10 only shows a toast, and 6 and 66 handle removing the device. The
 * pending *Input fields and lastCommand link the dialog that sent a command to the reply that
 * commits it, and only the latest command is tracked.
 */
package com.yw.blaupunkt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.blaupunkt.util.Application;

import app.support.AppSettings;
import app.support.ServerRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for the device whose id is held in AppSettings. It builds a menu that depends on
 * deviceModel, and each item opens a dialog that sends one command to the server. A command sent
 * with tag 1 returns a command id under request code 0, which is then polled until the device
 * answers or the timeout fires.
 */
public class Setting extends Activity implements ServerRequest.ResponseListener {
	/**
	 * Rows are drawn by ItemAdapter from menuItems. A tap passes the row position to
	 * showItemDialog, which turns it back into a label or uses it directly, depending on the
	 * model.
	 */
	private ListView listView;
	/**
	 * Display labels in menu order. They feed the adapter. showItemDialog compares them with
	 * resource strings, and for models 71 and 151 it switches on their positions, so both the text
	 * and the order of the entries matter.
	 */
	private List<String> menuItems;
	/**
	 * Stays 71 when the login type is 0 and the selected id is not found in the cached device
	 * list. The screen then gets the seven-row menu and the position-based dispatch used for model
	 * 71.
	 */
	private int deviceModel = 71;
	/**
	 * Maps a menu label to its icon resource. ItemAdapter unboxes the looked-up Integer, so every
	 * label placed in menuItems needs an entry here.
	 */
	private Map<String,Integer> iconResourceMap;
	/**
	 * Current values filled by the settings reply (request code 1) and used to prefill the
	 * dialogs. remind and drinkRemind are handed to the Clock screen as its starting text rather
	 * than shown in a dialog here.
	 */
	private String sos1,sos2,sos3,remind,drinkRemind;
	/**
	 * lzSetting holds the comma-separated lz value from the settings reply, split when the
	 * language and time zone dialog opens. silenceTime holds up to four comma-separated start-end
	 * ranges such as "08:00-12:00".
	 */
	private String lzSetting,phb,silenceTime;
	/**
	 * Each *Input field holds what the user confirmed in a dialog. When a command id arrives for
	 * lastCommand, onResponse copies it into the matching current-value field. whitelist1 is
	 * assigned only by that commit, never from the settings reply.
	 */
	private String phbInput,silenceTimeInput,whitelist1,centerPhone,whitelist1Input;
	/**
	 * sos3Input is always empty for model 71 and for every model in the label-based group except
	 * 150, because only model 150 shows a third SOS field.
	 */
	private String sos1Input,sos2Input,sos3Input,centerPhoneInput;
	/**
	 * heartRateStart and heartRateStartInput are in seconds. removeMode and
	 * removeModeInput are spinner indexes.
	 */
	private int uploadTime = 60,heartRateStart,heartRateStartInput,workTime=10,workTimeInput=10,uploadTimeInput=60,removeMode=1,removeModeInput=1;
	/**
	 * Belong to the dialog built by showLzDialog. They are fields so its confirm listener can read
	 * them, and each call of showLzDialog replaces them with new views.
	 */
	private EditText textInput;
	private Spinner spinner;
	/**
	 * Taken from lzSetting only when it splits into at least two parts. Otherwise they keep the
	 * values from an earlier opening of the dialog, or stay null.
	 */
	private String languageIndex,timeZoneOffset;
	/**
	 * The raw split of lzSetting from the last time the language and time zone dialog opened with
	 * a value of two or more parts.
	 */
	String[] lzParts;
	
	/**
	 * Vertical container that showLzDialog creates again on every call, so a reopened dialog
	 * starts empty.
	 */
	private LinearLayout contentLayout;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Shared by all eight time fields of the silence-time dialog. Each tap loads the tapped
	 * field's time into it, and the picker writes the chosen hour and minute back through it
	 * before formatting.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 24-hour hours and minutes. Used both to parse a field's text for the picker and to format
	 * the picker's result, so 7:05 pm is written as 19:05.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Name of the most recent command passed to sendCommand. onResponse reads it for request code
	 * 0 to choose which pending input to commit.
	 */
	private String lastCommand;
	
	/**
	 * Non-null only while the loading dialog is up. The timeout task reads it to tell whether
	 * polling has already ended before its 50 seconds ran out.
	 */
	private Dialog progressDialog;
	
	/**
	 * Handlers built with the no-argument constructor bind to the looper of the thread that
	 * creates the activity, which is the main thread. That lets the timer thread and the reply
	 * callbacks post here to show or hide UI.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// A new dialog is built on each message and stored in progressDialog, replacing
				// whatever reference the field held.
				progressDialog = createLoadingDialog(Setting.this, getResources().getString(2131492971));
				progressDialog.show();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    };
	private Handler hideProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The null check lets the timeout task, resultHandler and the error paths all post
				// here in any order. Clearing the field afterwards is the signal the timeout task
				// reads as polling finished.
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * commandId is the id returned for the latest tag-1 command and is polled by requestHandler.
	 * retryCount counts polls of that id and is reset to 1 whenever a new id arrives.
	 */
	private int commandId,retryCount;
	
	/**
	 * Polls the device's answer for commandId with request code 2. The reply is handled in
	 * onResponse, which may post here again to keep polling.
	 */
	private Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Request code 2 routes the reply to the polling branch of onResponse, which may
				// post back here after five seconds.
				ServerRequest request = new ServerRequest(Setting.this,2,false,"GetResponse");
				HashMap<String, Object> parms = new HashMap<String, Object>();
				parms.put("CommandID", commandId);
				// The time zone comes from AppSettings, not from the device's lz value.
				parms.put("TimeZones", AppSettings.getInstance(Setting.this).getTimeZone());
				request.setResponseListener(Setting.this);
				request.send(parms);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Ends a poll. what 1 means the device answered; any other value means it stayed silent
	 * through the allowed polls. In both cases the loading dialog is hidden first.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				hideProgressHandler.sendEmptyMessage(0);
				if(msg.what == 1){
					Toast.makeText(Setting.this, 2131492969, 3000).show();
					
					// Cancelling the timer keeps its 50-second task from running after polling has
					// finished.
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					// Reloads every setting from the server, so the fields show what the server
					// now reports rather than only the committed inputs.
					requestDeviceSetInfo();
				}
				else{
					Toast.makeText(Setting.this, 2131492970, 3000).show();
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	private ItemAdapter adapter;
	
	/**
	 * Resolves the model, wires the header buttons, builds the menu and starts the first settings
	 * request. The menu must be complete before initIconMap and the adapter run, because the
	 * adapter looks up an icon for every label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131296293);				
		// Login type 0 looks the model up in the cached device list by the selected id. Other
		// login types read the model stored in AppSettings. The if has no braces, so the for loop
		// is its whole body.
		if(AppSettings.getInstance(this).getLoginType()==0)
		for(int i=0;i<Application.getDeviceList().length();i++){
			// A malformed entry is logged and skipped, and the search continues with the next
			// entry.
			try {
				JSONObject jsonObject = Application.getDeviceList().getJSONObject(i);
				if(AppSettings.getInstance(this).getSelectedDeviceId()==jsonObject.getInt("id")){
					deviceModel = jsonObject.getInt("model");
					break;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		else deviceModel = AppSettings.getInstance(this).getDeviceModel();
		
		// Closes this screen and returns to the one below it.
		findViewById(2131165240).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		// Both this view and the next one open the Command screen.
		findViewById(2131165250).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, Command.class);
				startActivity(intent);
			}
			
		});
		findViewById(2131165261).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, Command.class);
				startActivity(intent);
			}
			
		});
		
		// Rows are added in display order. For models 71 and 151 that order is binding, because
		// showItemDialog picks their actions by position: model 71's seven rows are positions 0 to
		// 6, and model 151's four rows are positions 0 to 3.
		menuItems = new LinkedList<String>();
		if(deviceModel == 71) {
			menuItems.add(getResources().getString(2131492956));
			menuItems.add(getResources().getString(2131493040));
			menuItems.add(getResources().getString(2131493230));
			menuItems.add(getResources().getString(2131492952));
			menuItems.add(getResources().getString(2131493183));
			menuItems.add(getResources().getString(2131493023));
			menuItems.add(getResources().getString(2131492958));
		} 
		else {
			// This group shares the label-based dispatch in showItemDialog. Traced through the
			// conditions, models 152, 184 and 155 end up with ten rows each, 156 with twelve and
			// 158 with fourteen, counting the reset row added below.
			if(deviceModel == 152||deviceModel==184||deviceModel==155||deviceModel==156||deviceModel==158){
				menuItems.add(getResources().getString(2131493230));
				// Models 152 and 184 get the labels 2131492955 and 2131493041 in place of
				// 2131492954 and 2131493040. showItemDialog handles each pair with the same
				// dialog.
				if(deviceModel==152||deviceModel==184) menuItems.add(getResources().getString(2131492955));
				else menuItems.add(getResources().getString(2131492954));
				if(deviceModel==152||deviceModel==184) menuItems.add(getResources().getString(2131493041));
				else if(deviceModel!=155) menuItems.add(getResources().getString(2131493040));
				menuItems.add(getResources().getString(2131493228));
				if(deviceModel!=152&&deviceModel!=184) menuItems.add(getResources().getString(2131493135));
				if(deviceModel==158) {
					menuItems.add(getResources().getString(2131492961));
					menuItems.add(getResources().getString(2131493092));
				}
				menuItems.add(getResources().getString(2131493222));
				if(deviceModel!=155&&deviceModel!=152&&deviceModel!=158&&deviceModel!=184)
				menuItems.add(getResources().getString(2131493161));
				menuItems.add(getResources().getString(2131493075));
				if(deviceModel==158) menuItems.add(getResources().getString(2131493046));		
				menuItems.add(getResources().getString(2131493183));
				menuItems.add(getResources().getString(2131493023));
				menuItems.add(getResources().getString(2131492958));
			} else if(deviceModel==151) {
				menuItems.add(getResources().getString(2131493230));
				menuItems.add(getResources().getString(2131492954));
				menuItems.add(getResources().getString(2131493023));
				menuItems.add(getResources().getString(2131492958));
			} else if(deviceModel == 150) {
				menuItems.add(getResources().getString(2131493214));
				menuItems.add(getResources().getString(2131493183));
				menuItems.add(getResources().getString(2131493160));
				menuItems.add(getResources().getString(2131492886));
				menuItems.add(getResources().getString(2131493135));
				menuItems.add(getResources().getString(2131493046));
				menuItems.add(getResources().getString(2131493023));
				menuItems.add(getResources().getString(2131492958));
				// The row with label 2131493015 leads to deleting the device and is offered only
				// for login type 0.
				if(AppSettings.getInstance(this).getLoginType()==0)
				menuItems.add(getResources().getString(2131493015));
			}
		}
		if (deviceModel != 150) { // every model except 150 offers the factory reset item
			menuItems.add(getString(2131492885));
		}
		// Must run after menuItems is filled and before the adapter draws any row.
		initIconMap();
		listView = (ListView)findViewById(2131165409);
		adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.TRANSPARENT);//去掉滚动列表时背景色变暗问题
        listView.setTextFilterEnabled(true);//使用过滤
        //设置列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				showItemDialog(pos);
			}
        });
        // The request is asynchronous. Until its reply arrives, the dialogs prefill from the field
        // defaults (uploadTime 60, removeMode 1) or from null strings.
        requestDeviceSetInfo();
	}
	
	/**
	 * Labels are the keys, so two resource strings with the same text would share one entry.
	 * Several labels share an icon; for example, 2131492954 and 2131492955 both map to 2131099799.
	 */
	private void initIconMap(){
		iconResourceMap = new HashMap<String, Integer>();	
		iconResourceMap.put(getResources().getString(2131492956), 2131099800);
		iconResourceMap.put(getResources().getString(2131492954), 2131099799);
		iconResourceMap.put(getResources().getString(2131493040), 2131099872);
		iconResourceMap.put(getResources().getString(2131492955), 2131099799);
		iconResourceMap.put(getResources().getString(2131493041), 2131099872);
		iconResourceMap.put(getResources().getString(2131493230), 2131100090);
		iconResourceMap.put(getResources().getString(2131492952), 2131099797);
		iconResourceMap.put(getResources().getString(2131493183), 2131100048);
		iconResourceMap.put(getResources().getString(2131493023), 2131099857);
		iconResourceMap.put(getResources().getString(2131492958), 2131099801);
		iconResourceMap.put(getResources().getString(2131493228), 2131100103);
		iconResourceMap.put(getResources().getString(2131493161), 2131100049);
		iconResourceMap.put(getResources().getString(2131493075), 2131099910);
		iconResourceMap.put(getResources().getString(2131492950), 2131099759);
		iconResourceMap.put(getResources().getString(2131493222), 2131099966);
		iconResourceMap.put(getResources().getString(2131493135), 2131099797);
		iconResourceMap.put(getResources().getString(2131492870), 2131099858);
		iconResourceMap.put(getResources().getString(2131493208), 2131099828);
		iconResourceMap.put(getResources().getString(2131492961), 2131099828);
		iconResourceMap.put(getResources().getString(2131493058), 2131099881);
		iconResourceMap.put(getResources().getString(2131493046), 2131099927);
		iconResourceMap.put(getResources().getString(2131493015), 2131099853);
		iconResourceMap.put(getResources().getString(2131493092), 2131099961);
		iconResourceMap.put(getResources().getString(2131492885), 2131100056);
		iconResourceMap.put(getResources().getString(2131493214), 2131100090);
		iconResourceMap.put(getResources().getString(2131493159), 2131099966);
		iconResourceMap.put(getResources().getString(2131493160), 2131100056);
		iconResourceMap.put(getResources().getString(2131492996), 2131099849);
		iconResourceMap.put(getResources().getString(2131492886), 2131099872);
	}
	
	/**
	 * Builds a non-cancelable loading dialog with a spinning image and the given message. It is
	 * static and takes the context as an argument, and it only builds the dialog: callers show it
	 * and dismiss it.
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(2131296346, null);
		LinearLayout layout = (LinearLayout) view.findViewById(2131165311);
		ImageView loadingImage = (ImageView) view.findViewById(2131165377);
		TextView messageText = (TextView) view.findViewById(2131165601);
		// The rotation starts on the image before the dialog is shown, so it is already running
		// when the dialog appears.
		loadingImage.startAnimation(AnimationUtils.loadAnimation(context, com.yw.blaupunkt.R.anim.rotate_spin));
		messageText.setText(message);
		Dialog dialog = new Dialog(context, 2131558752);
		dialog.setCancelable(false);
		// Only the inner LinearLayout found in the inflated view is set as content, stretched to
		// fill the dialog.
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}
	
	/**
	 * Adapter over menuItems. Each row shows the label and the icon mapped to it. getItem and
	 * getItemId both return the position, since rows are identified by index alone.
	 */
	private class ItemAdapter extends BaseAdapter {
        private Context context;
        
        public ItemAdapter(Context context)
        {
            this.context = context;
        }  
        
        @Override  
        public int getCount()
        {  
            return menuItems.size();
        }
        
        @Override  
        public Object getItem(int i)
        {  
            return i;
        }  
        @Override  
        public long getItemId(int i)
        {  
            return i;  
        }
        
        @Override  
        public View getView(int i, View view, ViewGroup parent)
        {
        	RelativeLayout layout = null;
        	// Reuses the recycled row when the list passes one. Otherwise it inflates a new row
        	// sized for the parent but not attached to it, which the list then adds itself.
        	if(view == null){
        		layout = (RelativeLayout)LayoutInflater.from(context).inflate(2131296294, parent, false);
        	}
        	else{
        		layout = (RelativeLayout)view;
        	}
        	ImageView imgImageView = (ImageView)layout.findViewById(2131165382);
        	// Prints each label with its icon id to standard output, which Android sends to the
        	// log. A printed null marks a label with no entry in the map.
        	System.out.println(menuItems.get(i)+"     "+String.valueOf(iconResourceMap.get(menuItems.get(i))));
        	// Unboxing the value from the map requires the label to be present in iconResourceMap.
        	imgImageView.setImageResource(iconResourceMap.get(menuItems.get(i)));
        	TextView textView = (TextView)layout.findViewById(2131165576);
        	textView.setText(menuItems.get(i));
            return layout;
        }
    }
	
	/**
	 * Builds a free-text variant of the LZ command: a two-choice spinner plus a text field. On
	 * confirm, empty text reopens a fresh dialog and the choice is lost. Otherwise it sends
	 * "index,text"; for example, the second choice with "3" sends "1,3". No pending input is
	 * stored, so nothing is committed when the command id returns.
	 */
	private void showLzDialog() {
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		String[] items = { getResources().getString(2131493077),getResources().getString(2131493076) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, items);
		spinner = new Spinner(this);
		spinner.setAdapter(adapter);
		contentLayout.addView(spinner);
		textInput = new EditText(this);
		textInput.setHint(getResources().getString(2131493206));
		textInput.setFocusable(true);
		textInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		contentLayout.addView(textInput);
		
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(2131493075))
					 .setView(contentLayout)
	                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                    	 dialog.dismiss();
	                     }
	                 })
					 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {  
					     public void onClick(DialogInterface dialog, int whichButton) {
					    	 // Positions 0 and 1 map to the same value. Any other position,
					    	 // including -1 when nothing is selected, sends 0.
					    	 int itemposition = spinner.getSelectedItemPosition();
					    	 int i;
					    	 switch (itemposition) {
							case 0:
								i=0;
								break;
							case 1:
								i=1;
								break;
							default:
								i=0;
								break;
							}
					    	 String str = textInput.getText().toString();
					    	 if(str.length()==0)
					    	 {
					    		 showLzDialog();
					    	 }else
					    	 {
					    		sendCommand("LZ", i+","+str, 1);	
					    	 }
					     }
					 });
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	/**
	 * Request code 1 routes the reply to the branch of onResponse that fills sos1, uploadTime,
	 * centerPhone and the other current values.
	 */
	private void requestDeviceSetInfo(){
		ServerRequest request = new ServerRequest(this,1,(String) getResources().getText(2131493082),"GetDeviceSetInfo");
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		request.setResponseListener(this);
		request.send(parms);
	}
	
	/**
	 * Request code 66. Runs after the selected device was deleted and reloads the whole list in
	 * one page (page 1, room for 10000 devices), so onResponse can pick a new selection from it.
	 */
	private void requestDeviceList() {
		ServerRequest request = new ServerRequest(this,66,(String) getResources().getText(2131493082),"GetDeviceList");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("ID", AppSettings.getInstance(this).getUserId());
		paramsMap.put("PageNo", 1);
		paramsMap.put("PageCount",10000);
		paramsMap.put("TypeID",0);				
		paramsMap.put("IsAll", true);
		
		// Two-letter language of the current locale, such as "en".
		paramsMap.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.send(paramsMap);
	}
	
	/**
	 * Tag 1 is sent as request code 0, whose result is a command id that gets polled and
	 * committed; any other tag becomes the request code seen in onResponse. Tag 10 means only a
	 * toast is shown, with no polling and no field update. FACTORY, POWEROFF, RESET, CR and S81 use 10.
	 */
	private void sendCommand(String command,String paramter,int tag){
		// Set before the request goes out. If a second command is sent before the first reply
		// arrives, the commit in onResponse follows the newer name.
		lastCommand = command;
		// Tag 1 is mapped to request code 0 so its reply reaches the command-id branch. Every
		// other tag, such as 10, is used as the request code unchanged.
		ServerRequest request = new ServerRequest(this,tag==1?0:tag,true,"SendCommandByAPP");
		HashMap<String, Object> parms = new HashMap<String, Object>();
		// SN is sent empty and Model as 0. The target device is picked by DeviceID alone.
		parms.put("SN", "");
		parms.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		parms.put("CommandType", command);
		parms.put("Model", 0);
		parms.put("Paramter", paramter);
		request.setResponseListener(this);
		request.send(parms);
	}
	
	/**
	 * Opens the editor for the tapped row. The reset row is checked first by its label and is not
	 * part of the else chain, so the model branches below still run. For models 71 and 151 its
	 * position (7 and 4) matches no case. Model 150 and its group use labels, 71 and 151 use
	 * positions, and any other model only ever has the reset row.
	 */
	private void showItemDialog(final int position){
		
		if (menuItems.get(position).equals(getString(2131492885))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position))
			.setMessage(2131493199)
			.setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Tag 10: onResponse shows one toast, with no polling and no field update.
					sendCommand("FACTORY","",10);
				}
			});
		
			builder.create();
			builder.show();
		}
		
		// Models 150, 152, 155, 156, 158 and 184 dispatch by comparing the tapped label with
		// resource strings. Rows for these models can therefore be added or reordered in onCreate
		// without changing this chain.
		if(deviceModel==150||deviceModel==152||deviceModel==155||deviceModel==156||deviceModel==158||deviceModel==184){
			if(menuItems.get(position).equals(getResources().getString(2131493230))){  
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(2131493054),
						getResources().getString(2131493055),getResources().getString(2131493052),getString(2131493053)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, items);
				final Spinner spinners = new Spinner(this);
				spinners.setAdapter(adapter);
				// Preselects the stored interval. A value other than 60, 600, 3600 or 36000 sets
				// no selection.
				switch(uploadTime){
				case 60:
					spinners.setSelection(0);
					break;
				case 600:
					spinners.setSelection(1);
					break;
				case 3600:
					spinners.setSelection(2);
					break;
				case 36000:
					spinners.setSelection(3);
					break;
				default:
					break;
				}
				layouts.addView(spinners);
				
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					      // Spinner position becomes seconds: 0 gives 60, 1 gives 600, 2 gives
					      // 3600 and 3 gives 36000. The value stays pending in uploadTimeInput
					      // until the command id arrives.
					      uploadTimeInput = spinners.getSelectedItemPosition();
					      switch (uploadTimeInput) {
							case 0:
								uploadTimeInput = 60;
								break;
							case 1:
								uploadTimeInput = 600;
								break;
							case 2:
								uploadTimeInput = 3600;
								break;
							case 3:
								uploadTimeInput = 36000;
								break;
							default:
								break;
							}
					      sendCommand("UPLOAD",String.valueOf(uploadTimeInput),1);
				     }
				 });	
				builders.create();
				builders.show();
			}
			else if(menuItems.get(position).equals(getResources().getString(2131493058))){
				
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				String[] items = {getResources().getString(2131492963), getResources().getString(2131493009) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, items);
				final Spinner spinners = new Spinner(this);
				spinners.setAdapter(adapter);
				final EditText input = new EditText(this);
				input.setHint(2131493117);
		    	input.setInputType(InputType.TYPE_CLASS_NUMBER);
		    	layouts.addView(spinners);
		    	layouts.addView(input);
		    	// heartRateStart is in seconds and the field shows minutes, so 1800 is shown as
		    	// 30. Zero means off: the first spinner entry is selected and the field is
		    	// disabled.
		    	if(heartRateStart!=0){
		    		spinners.setSelection(1);
		    		input.setEnabled(true);
		    		input.setText(String.valueOf(heartRateStart/60));
		    	}
		    	else{
		    		spinners.setSelection(0);
		    		input.setEnabled(false);
		    	}
		    	
		    	// Enables the minutes field only while the second entry is selected.
		    	spinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int itemPosition, long id) {
						switch (itemPosition) {
						case 0:
							input.setEnabled(false);
							break;
						case 1:
							input.setEnabled(true);
							break;
						}
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
		    		
		    	});
		    	
		    	AlertDialog.Builder builders = new AlertDialog.Builder(this);
		    	
		    	builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                        
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 // The first entry sends its own position, 0, to switch the measurement
				    	 // off.
				    	 if(spinners.getSelectedItemPosition()==0){
				    		 heartRateStartInput = spinners.getSelectedItemPosition();
				    	 }
				    	 else{
				    		 // An empty field reopens a fresh dialog. It is prefilled from the
				    		 // stored heartRateStart, not from what was typed.
				    		 if(input.getText().toString().length()<=0) {
				    			 showItemDialog(position);
				    			 return;
				    		 }
				    		 // Minutes become seconds. 30 gives 1800 and is sent; 4 gives 240 and
				    		 // reopens the dialog; 721 gives 43260 and reopens it as well.
				    		 heartRateStartInput = Integer.parseInt(input.getText().toString())*60;
				    		 // accepted range: 5 minutes to 12 hours
				    		 if(heartRateStartInput<300||heartRateStartInput>43200) {
				    			 showItemDialog(position);
				    			 return;
				    		 }
				    	 }
				    	 // HRTSTART has no commit case in onResponse. heartRateStart therefore
				    	 // changes only when the settings reload after the device answers.
				    	 sendCommand("HRTSTART",String.valueOf(heartRateStartInput),1);
				     }					     
				 });	
				builders.create();
				builders.show();
			}
			
			else if (menuItems.get(position).equals(
					getResources().getString(2131492870))) {
				String[] b=null;
				// At least four characters are needed before splitting. A shorter or null value
				// leaves all eight fields empty.
				if(silenceTime!=null&&silenceTime.length()>=4){
				b = silenceTime.split(",");
				
				}
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
	                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f); 
				final LinearLayout llView = new LinearLayout(this);
				llView.setOrientation(LinearLayout.HORIZONTAL);   
				final LinearLayout llView1 = new LinearLayout(this);
				llView1.setOrientation(LinearLayout.HORIZONTAL); 
				final LinearLayout llView2 = new LinearLayout(this);
				llView2.setOrientation(LinearLayout.HORIZONTAL); 
				final LinearLayout llView3 = new LinearLayout(this);
				llView3.setOrientation(LinearLayout.HORIZONTAL); 
				layouts.addView(llView);
				layouts.addView(llView1);
				layouts.addView(llView2);
				layouts.addView(llView3);
				
				// One listener serves all eight fields. It seeds the shared calendar from the
				// tapped field's text and falls back to midnight today when the text does not
				// parse as HH:mm, for example when the field is empty. It then opens a 24-hour
				// picker whose result is written back into the same field.
				View.OnClickListener startClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final EditText ed = (EditText)v;
						try {
							calendar.setTime(timeFormat.parse(ed.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
							// Only the time of day is reset; the date part stays today and is
							// never used.
							Date date = new Date();
							date.setHours(0);
							date.setMinutes(0);
							date.setSeconds(0);
							calendar.setTime(date);
						}
						TimePickerDialog timeDialog = new TimePickerDialog(Setting.this, new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hour,
									int min) {
								calendar.set(Calendar.HOUR_OF_DAY,hour);
								calendar.set(Calendar.MINUTE, min);
								ed.setText(timeFormat.format(calendar.getTime()));
								
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
						timeDialog.show();
						
					}
				};
				final EditText start1 = new EditText(this);
				start1.setHint(getResources().getString(2131493194));
				// The fields take no keyboard focus, so a time can only be entered through the
				// picker.
				start1.setCursorVisible(false);  
				start1.setFocusable(false);
				start1.setFocusableInTouchMode(false);
				llView.addView(start1,lp);
				
				final EditText end1 = new EditText(this);
				end1.setHint(getResources().getString(2131493038));
				end1.setCursorVisible(false);  
				end1.setFocusable(false);
				end1.setFocusableInTouchMode(false);
				llView.addView(end1,lp);
				
				// A slot must be longer than one character before it is split on "-". For example,
				// "08:00-12:00" fills 08:00 and 12:00.
				if(b!=null&&b.length>=1&&b[0].length()>1) {
					String[] te = b[0].split("-");
					start1.setText(te[0]);
					end1.setText(te[1]);
				}
				
				final EditText start2 = new EditText(this);
				start2.setHint(getResources().getString(2131493194));
				start2.setCursorVisible(false);  
				start2.setFocusable(false);
				start2.setFocusableInTouchMode(false);
				llView1.addView(start2,lp);
				
				final EditText end2 = new EditText(this);
				end2.setHint(getResources().getString(2131493038));
				end2.setCursorVisible(false);  
				end2.setFocusable(false);
				end2.setFocusableInTouchMode(false);
				llView1.addView(end2,lp);
				
				if(b!=null&&b.length>=2&&b[1].length()>1) {
					String[] te = b[1].split("-");
					start2.setText(te[0]);
					end2.setText(te[1]);
				}
				
				final EditText start3 = new EditText(this);
				start3.setHint(getResources().getString(2131493194));
				start3.setCursorVisible(false);  
				start3.setFocusable(false);
				start3.setFocusableInTouchMode(false);
				llView2.addView(start3,lp);
				
				final EditText end3 = new EditText(this);
				end3.setHint(getResources().getString(2131493038));
				end3.setCursorVisible(false);  
				end3.setFocusable(false);
				end3.setFocusableInTouchMode(false);
				llView2.addView(end3,lp);
				
				if(b!=null&&b.length>=3&&b[2].length()>1) {
					String[] te = b[2].split("-");
					start3.setText(te[0]);
					end3.setText(te[1]);
				}
				
				
				final EditText start4 = new EditText(this);
				start4.setHint(getResources().getString(2131493194));
				start4.setCursorVisible(false);  
				start4.setFocusable(false);
				start4.setFocusableInTouchMode(false);
				llView3.addView(start4,lp);
				
				final EditText end4 = new EditText(this);
				end4.setHint(getResources().getString(2131493038));
				end4.setCursorVisible(false);  
				end4.setFocusable(false);
				end4.setFocusableInTouchMode(false);
				llView3.addView(end4,lp);
				
				if(b!=null&&b.length>=4&&b[3].length()>1) {
					String[] te = b[3].split("-");
					start4.setText(te[0]);
					end4.setText(te[1]);
				}
				
				
				// The same listener object is attached to all eight fields; it tells them apart by
				// the view it is given.
				start1.setOnClickListener(startClickListener);
				end1.setOnClickListener(startClickListener);
				start2.setOnClickListener(startClickListener);
				end2.setOnClickListener(startClickListener);
				start3.setOnClickListener(startClickListener);
				end3.setOnClickListener(startClickListener);
				start4.setOnClickListener(startClickListener);
				end4.setOnClickListener(startClickListener);

				
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	// A slot with only one end set is cleared entirely, so each sent slot is
				    	// either a full range or just "-". For example, slot 1 at 08:00 to 12:00
				    	// and slot 2 with only a start give "08:00-12:00,-,-,-".
				    	if(start1.getText().toString().length()==0||end1.getText().toString().length()==0) {
				    		start1.setText("");		    		
				    		end1.setText("");							    		
		    			}
				    	if(start2.getText().toString().length()==0||end2.getText().toString().length()==0) {
				    		start2.setText("");		    		
				    		end2.setText("");							    		
		    			}
				    	if(start3.getText().toString().length()==0||end3.getText().toString().length()==0) {
				    		start3.setText("");		    		
				    		end3.setText("");							    		
		    			}
				    	if(start4.getText().toString().length()==0||end4.getText().toString().length()==0) {
				    		start4.setText("");		    		
				    		end4.setText("");							    		
		    			}
				    	silenceTimeInput = start1.getText().toString()+"-"+end1.getText().toString()+","+start2.getText().toString()+"-"+end2.getText().toString()+","
									    	+start3.getText().toString()+"-"+end3.getText().toString()+","+start4.getText().toString()+"-"+end4.getText().toString();
				    	// The joined string waits in silenceTimeInput and is copied to silenceTime
				    	// when the command id returns, so reopening the dialog shows it even
				    	// before the reload.
				    	sendCommand("SILENCETIME",silenceTimeInput,1);
				     }
				 });
				
				builders.create();
				builders.show();
			}
			else if(menuItems.get(position).equals(getResources().getString(2131492954))
					||menuItems.get(position).equals(getResources().getString(2131492955))){
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				input.setHint(getResources().getString(2131492954));
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				// Prefilled from centerPhone. The confirmed text is sent as it stands, even when
				// empty, and is not committed to centerPhone because CENTER has no commit case.
				input.setText(centerPhone);
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog,
				    		 int whichButton) {
					      centerPhoneInput = input.getText().toString();
					      sendCommand("CENTER",centerPhoneInput,1);
				     }
				 });
						
				builders.create();
				builders.show();
			}
			else if(menuItems.get(position).equals(getResources().getString(2131493040))
					||menuItems.get(position).equals(getResources().getString(2131493041))
					||menuItems.get(position).equals(getResources().getString(2131492886))){
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				
				final EditText sos11 = new EditText(this);
				// Hints differ by model: 158 numbers the 2131493040 label, 150 uses plain SOS1 and
				// SOS2, and the rest use their own resources.
				if(deviceModel==158) sos11.setHint(getResources().getString(2131493040)+"1");
				else if(deviceModel==150) sos11.setHint("SOS1");
				else sos11.setHint(getResources().getString(2131493042));	
				sos11.setFocusable(true);
				sos11.setInputType(InputType.TYPE_CLASS_PHONE);
				sos11.setText(sos1);
				layouts.addView(sos11);
				final EditText sos12 = new EditText(this);
				if(deviceModel==158) sos12.setHint(getResources().getString(2131493040)+"2");
				else if(deviceModel==150) sos12.setHint("SOS2");	
				else sos12.setHint(getResources().getString(2131493096));
				sos12.setFocusable(true);
				sos12.setInputType(InputType.TYPE_CLASS_PHONE);
				sos12.setText(sos2);
				layouts.addView(sos12);
				final EditText sos13;
				// The third SOS field exists only for model 150. On other models the third number
				// is sent empty.
				if(deviceModel==150) {
					sos13 = new EditText(this);			
					sos13.setHint("SOS3");
					sos13.setFocusable(true);
					sos13.setInputType(InputType.TYPE_CLASS_PHONE);
					sos13.setText(sos3);
					layouts.addView(sos13);
				} else sos13 = null;
				
				
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					     sos1Input = sos11.getText().toString();
					     sos2Input = sos12.getText().toString();
					     sos3Input = sos13!=null ? sos13.getText().toString() : "";
					     // Three comma-separated numbers are always sent. With an empty third
					     // field the result looks like "111,222,".
					     sendCommand("SOS",sos1Input+","+sos2Input+","+sos3Input,1);
				     }
				 });	
				
				builders.create();
				builders.show();
			}
			else if (menuItems.get(position).equals(
					getResources().getString(2131493228))) {
				
				String[] b=null;
				// Split only when longer than four characters. Because whitelist1 is set only by a
				// committed WHITELIST1 command, the five fields start empty until one has been
				// sent.
				if(whitelist1!=null&&whitelist1.length()>4){
				b = whitelist1.split(",");
				
				}
				
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText whitelist11 = new EditText(this);
				whitelist11.setHint(getResources().getString(2131493134)+"1");
				whitelist11.setFocusable(true);
				whitelist11.setInputType(InputType.TYPE_CLASS_PHONE);
				if(b!=null&&b.length>=1) whitelist11.setText(b[0]);
				layouts.addView(whitelist11);
				final EditText whitelist12 = new EditText(this);
				whitelist12.setHint(getResources().getString(2131493134)+"2");
				whitelist12.setFocusable(true);
				whitelist12.setInputType(InputType.TYPE_CLASS_PHONE);
				if(b!=null&&b.length>=2) whitelist12.setText(b[1]);
				layouts.addView(whitelist12);
				final EditText whitelist13 = new EditText(this);
				whitelist13.setHint(getResources().getString(2131493134)+"3");
				whitelist13.setFocusable(true);
				whitelist13.setInputType(InputType.TYPE_CLASS_PHONE);
				if(b!=null&&b.length>=3) whitelist13.setText(b[2]);
				layouts.addView(whitelist13);
				final EditText whitelist14 = new EditText(this);
				whitelist14.setHint(getResources().getString(2131493134)+"4");
				whitelist14.setFocusable(true);
				whitelist14.setInputType(InputType.TYPE_CLASS_PHONE);
				if(b!=null&&b.length>=4) whitelist14.setText(b[3]);
				layouts.addView(whitelist14);
				final EditText whitelist15 = new EditText(this);
				whitelist15.setHint(getResources().getString(2131493134)+"5");
				whitelist15.setFocusable(true);
				whitelist15.setInputType(InputType.TYPE_CLASS_PHONE);
				if(b!=null&&b.length>=5) whitelist15.setText(b[4]);
				layouts.addView(whitelist15);

				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					      // Empty fields keep their place in the list, so a single number in the
					      // first field gives "123,,,,".
					      whitelist1Input = whitelist11.getText().toString()+","+whitelist12.getText().toString()+","+
					    		   whitelist13.getText().toString()+","+whitelist14.getText().toString()+","+
					    		   whitelist15.getText().toString();
					      sendCommand("WHITELIST1",whitelist1Input,1);
				     }
				 });	
				
				builders.create();
				builders.show();
				
			}
			else if(menuItems.get(position).equals(getResources().getString(2131493135))){
        		// Request code 0 here belongs to startActivityForResult and is separate from the
        		// server request codes. onActivityResult turns it into a PHB command.
        		Intent intent = new Intent(this,PhoneBook.class);
        		startActivityForResult(intent, 0);
        	} else if(menuItems.get(position).equals(getResources().getString(2131492961))){
        		// type 1 with result code 1 leads to REMIND in onActivityResult. The drink
        		// reminder below uses type 2 and code 2.
        		Intent intent = new Intent(this,Clock.class);
        		intent.putExtra("clock", remind);
        		intent.putExtra("type", 1);
        		startActivityForResult(intent, 1);

        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493092))){
        		Intent intent = new Intent(this,Clock.class);
        		intent.putExtra("type", 2);
        		intent.putExtra("clock", drinkRemind);
        		startActivityForResult(intent, 2);
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493222))
        			||menuItems.get(position).equals(getResources().getString(2131493159))){
        		LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				input.setHint(getResources().getString(2131493095));
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				// The monitor number comes from local storage, not from the server settings.
				input.setText(AppSettings.getInstance(this).getMonitorNumber());
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog,
				    		 int whichButton) {
					      // The number is stored locally even when empty. The command is sent only
					      // for non-empty text and commits nothing, since MONITOR has no commit
					      // case.
					      AppSettings.getInstance(Setting.this).setMonitorNumber(input.getText().toString());
					      if(input.getText().toString().length()>0)	sendCommand("MONITOR",input.getText().toString(),1);
				     }
				 });
				
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493161))){
        		
        		LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				
				String[] items = { getResources().getString(2131492962),
						getResources().getString(2131493127)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, items);
				final Spinner spinners = new Spinner(this);
				spinners.setAdapter(adapter);
				// removeMode is used directly as the spinner index, so it must be 0 or 1. The
				// chosen position is also exactly what gets sent.
				spinners.setSelection(removeMode);
				layouts.addView(spinners);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
	                 .setView(layouts)
	                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                    	 dialog.dismiss();
	                     }
	                 })
					 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) {
						      removeModeInput = spinners.getSelectedItemPosition();
						      sendCommand("REMOVE",String.valueOf(removeModeInput),1);
					     }
					 });	
					builders.create();
					builders.show();
			
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493046))){
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setMessage(2131493199)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
                 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// Unlike POWEROFF, RESET and CR, FIND uses tag 1, so it goes through
				    	// polling and the timeout. It has no commit case.
				    	sendCommand("FIND","",1);
				    }
				 });
				
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493015))){
        		LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				// The hint and the toast shown for an empty entry use the same resource.
				input.setHint(2131493132);
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
                 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// A non-empty password is required. The reply comes back as request code
				    	// 6, and "1" there starts the device-list reload.
				    	if(input.getText().toString()!=null&&input.getText().toString().length()>0){
				    		ServerRequest request = new ServerRequest(Setting.this,6,true,"DelDevice");
				    		HashMap<String, Object> parms = new HashMap<String, Object>();
				    		parms.put("UserID", AppSettings.getInstance(Setting.this).getUserId());
				    		parms.put("DeviceID", AppSettings.getInstance(Setting.this).getSelectedDeviceId());
				    		parms.put("Password", input.getText().toString());
				    		request.setResponseListener(Setting.this);
				    		request.send(parms);
				    		return;
				    	}
				    	Toast.makeText(Setting.this, 2131493132, 3000).show();
				    }
				 });
				
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493183))){
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setMessage(2131493199)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
                 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	sendCommand("POWEROFF","",10);
				    }
				 });
				
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493075))){
        		showLzDialog();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493160))){
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setMessage(2131493199)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 sendCommand("RESET","",10);
				     }
				 });
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131492996))){
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
	             .setMessage(2131493199)
	             .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                	 dialog.dismiss();
	                 }
	             })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 sendCommand("CR","",10);
				     }
				 });
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493214))){
        		LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				input.setHint("1~120("+getResources().getString(2131493093)+")");
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				input.setText(String.valueOf(uploadTime));
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 String value = input.getText().toString();
				    	 if(TextUtils.isEmpty(value)) return;
				    	 // The phone keypad also types + * # , ; which are no number: 0 falls to the toast.
				    	 try { uploadTimeInput = Integer.valueOf(value); } catch (NumberFormatException e) { uploadTimeInput = 0; }
				    	 // Only values from 1 to 120 are sent, matching the hint. For example, 121
				    	 // shows a toast and nothing is sent. An empty field returns above
				    	 // without sending anything.
				    	 if(input.getText().toString().length()>0&&uploadTimeInput<121&&uploadTimeInput>0){
				    		 sendCommand("UPLOAD",String.valueOf(uploadTimeInput),1);
				    	 }
				    	 else{
				    		 Toast.makeText(Setting.this, 2131493191, 3000).show();
				    	 }
				     }
				 });
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493208))){
        		LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				layouts.setPadding(40, 5, 40, 5);
				RelativeLayout languageRow = new RelativeLayout(this);
				// Each row is a fixed 120 pixels high. Label and spinner share the row, and the
				// spinner is pushed right by a 500-pixel left margin.
				LinearLayout.LayoutParams languageRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,120,1.0f);
				languageRowParams.setMargins(0, 5, 0, 0);
				layouts.addView(languageRow,languageRowParams);
				RelativeLayout timeZoneRow = new RelativeLayout(this);
				LinearLayout.LayoutParams timeZoneRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,120,1.0f);
				timeZoneRowParams.setMargins(0, 5, 0, 0);
				layouts.addView(timeZoneRow,timeZoneRowParams);
				final Spinner languageSpinner = new Spinner(this);
				final Spinner timeZoneSpinner = new Spinner(this);
				// lzSetting is split only when it has two or more parts. Otherwise languageIndex
				// and timeZoneOffset keep whatever they held from an earlier opening, or stay
				// null.
				if(lzSetting!=null&&lzSetting.split(",").length>1){
					lzParts = lzSetting.split(",");
					languageIndex = lzParts[0];
					timeZoneOffset = lzParts[1];
				}
				String[] languages = { "English","Hungarian" };
				languageSpinner.setAdapter(new ArrayAdapter<String>(this, 2131296351, languages));
				// Index 0 is English and index 1 is Hungarian, following the literal list above.
				if(languageIndex!=null) languageSpinner.setSelection(Integer.valueOf(languageIndex));
				else languageSpinner.setSelection(0);
				// Twenty-five entries, from UTC-12 at index 0 to UTC+12 at index 24, so an offset
				// maps to index offset+12.
				String[] items = { "UTC-12","UTC-11","UTC-10","UTC-9","UTC-8","UTC-7","UTC-6",
						"UTC-5","UTC-4","UTC-3","UTC-2","UTC-1","UTC0","UTC+1","UTC+2","UTC+3","UTC+4","UTC+5","UTC+6",
						"UTC+7","UTC+8","UTC+9","UTC+10","UTC+11","UTC+12"};
				timeZoneSpinner.setAdapter(new ArrayAdapter<String>(this, 2131296351, items));
				// index 12 of the list is UTC0
				if(languageIndex!=null&&Integer.valueOf(timeZoneOffset)<=12) timeZoneSpinner.setSelection(Integer.valueOf(timeZoneOffset)+12);
				else timeZoneSpinner.setSelection(12);
				RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				labelParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				labelParams.setMargins(50, 0, 0, 0);
				RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				spinnerParams.setMargins(500, 0, 0, 0);
				TextView languageLabel = new TextView(this);
				languageLabel.setText(2131493074);
				languageRow.addView(languageLabel,labelParams);
				languageRow.addView(languageSpinner,spinnerParams);
				languageSpinner.setFocusable(true);
				TextView timeZoneLabel = new TextView(this);
				timeZoneLabel.setText(2131493207);
				timeZoneRow.addView(timeZoneLabel,labelParams);
				timeZoneRow.addView(timeZoneSpinner,spinnerParams);
				timeZoneSpinner.setFocusable(true);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 // Converts the spinner index back to an offset: UTC+3 at index 15 gives
				    	 // 15-12 = 3, so English with UTC+3 sends "0,3". Nothing is stored for
				    	 // commit, so lzSetting changes only after the reload.
				    	 sendCommand("LZ", languageSpinner.getSelectedItemPosition()+","+(timeZoneSpinner.getSelectedItemPosition()-12),1);
				     }
				 });
				builders.create();
				builders.show();
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131493023))){
        		Intent intent = new Intent();
    			intent.setClass(this, DeviceInfo.class);
    			startActivity(intent);
        	}
        	else if(menuItems.get(position).equals(getResources().getString(2131492958))){
        		Intent intent = new Intent();
    			intent.setClass(this, Password.class);
    			startActivity(intent);
        	}	
		}
		else if(deviceModel==71){
			// Model 71 dispatches by position, so these cases must follow the order of the seven
			// rows added in onCreate.
			switch (position) {
			case 0: {
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				input.setHint(getResources().getString(2131492956));
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				input.setText(centerPhone);
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					      centerPhoneInput = input.getText().toString();
					      // S2 is committed to centerPhone when the command id returns.
					      sendCommand("S2",centerPhoneInput,1);
				     }
				 });
				builders.create();
				builders.show();
				break;
			}
			case 1: {
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText sos11 = new EditText(this);
				sos11.setHint(getResources().getString(2131493042));	
				sos11.setFocusable(true);
				sos11.setInputType(InputType.TYPE_CLASS_PHONE);
				sos11.setText(sos1);
				layouts.addView(sos11);
				final EditText sos12 = new EditText(this);
				sos12.setHint(getResources().getString(2131493096));	
				sos12.setFocusable(true);
				sos12.setInputType(InputType.TYPE_CLASS_PHONE);
				sos12.setText(sos2);
				layouts.addView(sos12);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					     sos1Input = sos11.getText().toString();
					     sos2Input = sos12.getText().toString();
					     sos3Input = "";
					     // The third number is always empty for this model, so the value sent
					     // looks like "a,b,".
					     sendCommand("S8",sos1Input+","+sos2Input+","+sos3Input,1);
				     }
				 });	
				builders.create();
				builders.show();
				break;
			}
			case 2: {
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(2131493054),
						getResources().getString(2131493055),getResources().getString(2131493052)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, items);
				final Spinner spinners = new Spinner(this);
				spinners.setAdapter(adapter);
				// Only three intervals are offered here; 36000 or any other value sets no
				// selection. D1 is committed to uploadTime, just as UPLOAD is.
				switch(uploadTime){
				case 60:
					spinners.setSelection(0);
					break;
				case 600:
					spinners.setSelection(1);
					break;
				case 3600:
					spinners.setSelection(2);
					break;
				default:
					break;
				}
				layouts.addView(spinners);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					      uploadTimeInput = spinners.getSelectedItemPosition();
					      switch (uploadTimeInput) {
							case 0:
								uploadTimeInput = 60;
								break;
							case 1:
								uploadTimeInput = 600;
								break;
							case 2:
								uploadTimeInput = 3600;
								break;
							default:
								break;
							}
					      sendCommand("D1",String.valueOf(uploadTimeInput),1);
				     }
				 });	
				builders.create();
				builders.show();
				break;
			}
			case 3: {
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				input.setHint(getResources().getString(2131492952));
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				// Prefilled with the last number called through this dialog, which is kept
				// locally.
				input.setText(AppSettings.getInstance(this).getCallNumber());
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492951), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 String number = input.getText().toString();
				    	 if(number.length()==0){
				    		 showItemDialog(position);
				    		 return;
				    	 }
				    	 // Saved before the permission check, so the number is kept even when the
				    	 // call does not start.
				    	 AppSettings.getInstance(Setting.this).setCallNumber(number);
				    	 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
				    	 // From Android 6.0 CALL_PHONE is a runtime permission. Without it the
				    	 // listener returns before startActivity, and the dialog simply closes.
				    	 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&Setting.this.checkSelfPermission(Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED){
				    		 return;
				    	 }
				    	 startActivity(intent);
				     }
				 });
				builders.create();
				builders.show();
				break;
			}
			case 4: {
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				// The view is empty; the dialog only asks for confirmation before sending S81 with
				// tag 10.
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 sendCommand("S81","",10);
				     }
				 });
				builders.create();
				builders.show();
				break;
			}
			case 5: {
				Intent intent = new Intent();
    			intent.setClass(this, DeviceInfo.class);
    			startActivity(intent);
				break;
			}
			case 6: {
				Intent intent = new Intent();
    			intent.setClass(this, Password.class);
    			startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
		else if(deviceModel==151){	
			// Model 151 dispatches by position: 0 is the upload interval, 1 the center number, 2
			// device info and 3 password. The reset row at position 4 matches none of them.
			if(position==0){
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(2131493054),getResources().getString(2131493052),getResources().getString(2131493128)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, items);
				final Spinner spinners = new Spinner(this);
				spinners.setAdapter(adapter);
				final EditText input = new EditText(this);
				input.setHint(getResources().getString(2131493170));
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				input.setVisibility(View.GONE);
				// 60 and 3600 preselect the fixed entries. Any other value preselects the third
				// entry and shows the value in the field, so 300 appears as "300".
				switch(uploadTime){
				case 60:
					spinners.setSelection(0);
					break;
				case 3600:
					spinners.setSelection(1);
					break;
				default:
					input.setText(String.valueOf(uploadTime));
					input.setVisibility(View.VISIBLE);
					spinners.setSelection(2);
					break;
				}
				spinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						// Leaving the third entry makes the field INVISIBLE, which keeps its
						// space, while it starts out GONE.
						if(spinners.getSelectedItemPosition()==2) {
							input.setVisibility(View.VISIBLE);
						}
						else input.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				layouts.addView(spinners);
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
                 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
					      uploadTimeInput = spinners.getSelectedItemPosition();
					      switch (uploadTimeInput) {
							case 0:
								uploadTimeInput = 60;
								break;
							case 1:
								uploadTimeInput = 3600;
								break;
							case 2:
								// An empty or non-numeric custom value shows a toast and sends
								// nothing. A numeric value is sent as typed, with no range check.
								if(TextUtils.isEmpty(input.getText().toString().trim())){
									Toast.makeText(Setting.this, 2131493109, Toast.LENGTH_SHORT).show();
									return;
								}
								try { uploadTimeInput = Integer.valueOf(input.getText().toString().trim()); }
								catch (NumberFormatException e) {
									Toast.makeText(Setting.this, 2131493109, Toast.LENGTH_SHORT).show();
									return;
								}
								break;
							default:
								break;
							}
					      sendCommand("UPLOAD",String.valueOf(uploadTimeInput),1);
				     }
				 });	
				builders.create();
				builders.show();
			}
			else if(position==1){
				LinearLayout layouts = new LinearLayout(this);
				layouts.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(this);
				input.setHint(getResources().getString(2131492954));
				input.setFocusable(true);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				input.setText(centerPhone);
				layouts.addView(input);
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setTitle(menuItems.get(position))
				 .setView(layouts)
                 .setNegativeButton(getString(2131492953), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 dialog.dismiss();
                     }
                 })
				 .setPositiveButton(getString(2131492991), new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog,
				    		 int whichButton) {
					      centerPhoneInput = input.getText().toString();
					      sendCommand("CENTER",centerPhoneInput,1);
				     }
				 });
						
				builders.create();
				builders.show();
			}
			else if(position==2){
        		Intent intent = new Intent();
    			intent.setClass(this, DeviceInfo.class);
    			startActivity(intent);
        	} else if(position==3){
        		Intent intent = new Intent();
    			intent.setClass(this, Password.class);
    			startActivity(intent);
        	}
		}
	}
	
	

	/**
	 * Receives results from PhoneBook (code 0) and Clock (codes 1 and 2) and forwards each one as
	 * a tag-1 command. A result other than RESULT_OK sends nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					// Only PHB keeps a pending value for commit. Reminder results are not stored,
					// so remind and drinkRemind change only when the settings reload.
					phbInput = data.getStringExtra("dhbs");
					sendCommand("PHB",data.getStringExtra("dhbs"),1);
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					sendCommand("REMIND",data.getStringExtra("data"),1);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					sendCommand("DRINKREMIND",data.getStringExtra("data"),1);
				}
				break;
		}
	}

	/**
	 * Runs the 50-second timeout for the current poll. It is replaced for each new command id and
	 * cancelled by every path that ends a poll.
	 */
	Timer timeoutTimer;
	/**
	 * Single entry point for every ServerRequest reply, branching on the request code chosen when
	 * the request was built. Only JSONException is caught, so a JSON error is logged and the rest
	 * of that branch is skipped.
	 */
	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			if(requestCode == 1){
				JSONObject json = new JSONObject(result);
				// In state 0 each value is read with getString, which throws JSONException for an
				// absent key. The update then stops at that key, with the earlier fields already
				// set.
				if(json.getInt("state")==0) {
					sos1 = json.getString("sos1");
					sos2 = json.getString("sos2");
					sos3 = json.getString("sos3");
					// Empty strings leave the previous numbers in place; a non-empty value
					// replaces them.
					if(json.getString("uploadTime").length()>0)
					uploadTime = Integer.parseInt(json.getString("uploadTime")); 
					phb = json.getString("phb");
					lzSetting =  json.getString("lz");
					silenceTime = json.getString("silencetime");
					centerPhone = json.getString("centerPhone");
					remind = json.getString("remind");
					drinkRemind = json.getString("drinkremind");
					if(json.getString("hrtstart").length()>0)
					heartRateStart = Integer.parseInt(json.getString("hrtstart"));
					if(json.getString("uploadTime").length()>0)
					uploadTime = Integer.parseInt(json.getString("uploadTime"));
					if(json.getString("workTime").length()>0)
					workTime = Integer.parseInt(json.getString("workTime"));
					removeMode = Integer.parseInt(json.getString("remove"));
				}
			}
			else if(requestCode == 0){
				// Results -1 to -5 are error codes, each with its own toast. Any other result is
				// taken as the numeric command id and parsed below.
				if(result.equals("-1")){
					Toast.makeText(Setting.this, 2131493020, 3000).show();
				}
				else if(result.equals("-2")){
					Toast.makeText(Setting.this, 2131493021, 3000).show();
				}
				else if(result.equals("-3")){
					Toast.makeText(Setting.this, 2131492965, 3000).show();
				}
				else if(result.equals("-4")){
					Toast.makeText(Setting.this, 2131492964, 3000).show();
				}
				else if(result.equals("-5")){
					Toast.makeText(Setting.this, 2131492967, 3000).show();
				}
				else {
					// A command id arrived, so the pending input for lastCommand is committed now,
					// before the device has answered. Commands without a case here, such as
					// CENTER, HRTSTART, MONITOR or LZ, change no field.
					if(lastCommand.equals("S2")){
						centerPhone = centerPhoneInput;
					}
					else if(lastCommand.equals("S8")||lastCommand.equals("SOS")){
						sos1 = sos1Input;
						sos2 = sos2Input;
						sos3 = sos3Input;
					}
					else if(lastCommand.equals("WORKTIME")){
						workTime = workTimeInput;
					}
					else if(lastCommand.equals("D1")||lastCommand.equals("UPLOAD")){
						uploadTime = uploadTimeInput;
					}
					else if(lastCommand.equals("REMOVE")){
						removeMode = removeModeInput;
					}
					else if(lastCommand.equals("WHITELIST1")){
						whitelist1 = whitelist1Input;
					}
					else if(lastCommand.equals("PHB")){
						phb = phbInput;
					}
					else if(lastCommand.equals("SILENCETIME")){
						silenceTime = silenceTimeInput;
					}
					// Shows the loading dialog through the main-thread handler, then restarts the
					// timeout. Any older timer is cancelled first, so only one timeout is ever
					// pending.
					showProgressHandler.sendEmptyMessage(0);
					if(timeoutTimer !=null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					timeoutTimer = new Timer();
					// Runs on the Timer's own thread after 50 seconds. Looper.prepare gives that
					// thread a looper so a Toast can be created there. If progressDialog is
					// already null, polling has ended and only the field is cleared.
					timeoutTimer.schedule(new TimerTask(){
						@Override
						public void run() {
							Looper.prepare();
							if (progressDialog!= null) {
								Toast.makeText(Setting.this, 2131492970, 3000).show();
								hideProgressHandler.sendEmptyMessage(0);
							}
							timeoutTimer = null;
							// Quitting first lets loop() hand on the toast and return, so the
							// Timer's thread ends.
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					}, 50000);
					// The first poll is posted at once. Starting retryCount at 1 allows two more
					// polls, five seconds apart, in the request code 2 branch.
					retryCount = 1;
					commandId = Integer.parseInt(result);
					requestHandler.sendEmptyMessage(0);
				}
				
			}
			else if(requestCode == 6){
				// DelDevice returns "1" on success, which starts the device-list reload. Anything
				// else shows a toast and leaves the screen as it is.
				if(result.equals("1")){
					requestDeviceList();
				}
				else{
					Toast.makeText(this, 2131493048, 3000).show();
				}
			}
			else if(requestCode == 66){
				JSONObject json = new JSONObject(result);
				if(json.getInt("state")==0)
				{
					Application application = (Application)Setting.this.getApplication();
					application.setDeviceList(json.getJSONArray("arr"),result);
					// The old selection is remembered, reset to 0, and restored only if that id is
					// still in the new list.
					int deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
					// 0 serves as the not-found marker for the check below.
					AppSettings.getInstance(this).setSelectedDeviceId(0);
					for(int i=0;i<Application.getDeviceList().length();i++){
						JSONObject jsonObject = Application.getDeviceList().getJSONObject(i);
						if(deviceId == jsonObject.getInt("id")){
							AppSettings.getInstance(this).setSelectedDeviceId(jsonObject.getInt("id"));
							AppSettings.getInstance(this).setSelectedDeviceName(jsonObject.getString("name"));
							AppSettings.getInstance(this).setSendCommand(jsonObject.getString("sendCommand"));
							break;
						}
					}
					// If the old device is gone, the first device in the list becomes selected; an
					// empty list leaves the id at 0. Either way the app opens Main and this screen
					// finishes.
					if(AppSettings.getInstance(this).getSelectedDeviceId()==0){
						if(Application.getDeviceList().length()>0){
							JSONObject jsonObject = Application.getDeviceList().getJSONObject(0);
							AppSettings.getInstance(this).setSelectedDeviceId(jsonObject.getInt("id"));
							AppSettings.getInstance(this).setSelectedDeviceName(jsonObject.getString("name"));
							AppSettings.getInstance(this).setSendCommand(jsonObject.getString("sendCommand"));
						}
					}
					
					Intent intent = new Intent();
					intent.setClass(this, Main.class);
					startActivity(intent);
					finish();
					Toast.makeText(this, 2131493212, 3000).show();
				}
				else{
					Intent intent = new Intent();
					intent.setClass(this, Login.class);
					startActivity(intent);
					finish();
					Toast.makeText(this, 2131493108, 3000).show();
				}
			}
			else if(requestCode == 10){
				// Reply to a tag-10 command. The same error codes as for request code 0 apply, and
				// anything else is treated as success without polling.
				if(result.equals("-1")){
					Toast.makeText(Setting.this, 2131493020, 3000).show();
				}
				else if(result.equals("-2")){
					Toast.makeText(Setting.this, 2131493021, 3000).show();
				}
				else if(result.equals("-3")){
					Toast.makeText(Setting.this, 2131492965, 3000).show();
				}
				else if(result.equals("-4")){
					Toast.makeText(Setting.this, 2131492964, 3000).show();
				}
				else if(result.equals("-5")){
					Toast.makeText(Setting.this, 2131492967, 3000).show();
				}
				else {
					Toast.makeText(Setting.this, 2131492968, 3000).show();
				}
			}
			else if(requestCode == 2){
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if(state==0){
					// isResponse 0 means the device has not answered yet. While retryCount is
					// below 3, count the poll, wait 5 s and poll again through requestHandler.
					// Otherwise report failure through resultHandler with what 0.
					if(json.getInt("isResponse")==0){
						// With retryCount starting at 1, the checks see 1, 2 and 3. The first two
						// schedule another poll and the third reports failure, so at most three
						// polls are made, with about ten seconds of waiting besides network time,
						// inside the 50-second timeout.
						if(retryCount++<3){
							requestHandler.sendEmptyMessageDelayed(0, 5000);
						}
						else{
							resultHandler.sendEmptyMessage(0);
						}
					}
					else{
						// The device answered, so resultHandler shows the success toast and
						// reloads the settings.
						resultHandler.sendEmptyMessage(1);
					}
				}
				else if(state==2002){
					// State 2002 and any other non-zero state end polling the same way: timer
					// cancelled and dialog hidden. They differ only in the toast.
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(Setting.this, 2131493111, 3000).show();
				}
				else {
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(Setting.this, 2131493050, 3000).show();
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

}
