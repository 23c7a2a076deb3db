/*
 * Lets the user choose a time range and display options for a device's track history, then opens
 * the map screen with them. Three radio buttons pick today, yesterday or a custom range. Only the
 * custom choice enables the four date and time fields, and tapping those fields opens pickers that
 * edit two Calendar fields. The Date fields mirror those calendars and are used only to refuse a
 * range whose start is after its end, while the visible field text is what gets sent. The two
 * check boxes start from AppSettings and are saved back there on search.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.yw.blaupunkt.R;

import app.support.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceHistory extends Activity implements View.OnClickListener {
	
	private RadioButton todayRadio;
	private RadioButton yesterdayRadio;
	private RadioButton customRadio;
	
	private CheckBox lbsCheckBox;
	private CheckBox lineCheckBox;
	
	private Button searchButton;
	
	private EditText startDateView;
	private EditText startTimeView;
	
	private EditText endDateView;
	private EditText endTimeView;
	
	/**
	 * These mirror the calendars after every change; the search button compares these, not the
	 * field text.
	 */
	private Date startDate;
	private Date endDate;

	/**
	 * The pickers open at these values and edit them one field at a time, so picking a date keeps
	 * the time already set and picking a time keeps the date.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	
	/**
	 * The radio buttons are checked by hand, so each branch sets all three. Both preset branches
	 * disable the fields and rewrite them. The custom branch only enables the fields, so it starts
	 * from whatever range was shown last.
	 */
	@Override
	public void onClick(View v) {
		if(v == todayRadio) {
			todayRadio.setChecked(true);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(false);
			
			startDateView.setEnabled(false);
			startTimeView.setEnabled(false);
			endDateView.setEnabled(false);
			endTimeView.setEnabled(false);
			
			// Today runs from midnight to the current hour and minute, with the end's seconds
			// forced to 59.
			startDate = new Date();
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			
			endDate = new Date();
			endDate.setSeconds(59);
			
			startDateView.setText(dateFormat.format(startDate));
			startTimeView.setText(timeFormat.format(startDate));
			
			endDateView.setText(dateFormat.format(endDate));
			endTimeView.setText(timeFormat.format(endDate));
			
			// The calendars are synced so that pickers opened after switching to custom start from
			// this range.
			startCalendar.setTime(startDate);
			endCalendar.setTime(endDate);
		} else
		if(v == yesterdayRadio) {
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(true);
			customRadio.setChecked(false);
			
			startDateView.setEnabled(false);
			startTimeView.setEnabled(false);
			endDateView.setEnabled(false);
			endTimeView.setEnabled(false);
			
			// Builds today's bounds, 00:00:00 and 23:59:59, then moves both back a day through
			// Calendar so month and year boundaries roll over; the first day of a month becomes
			// the last day of the previous month.
			startDate = new Date();
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			
			endDate = new Date();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			
			startCalendar.setTime(startDate);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
			
			endCalendar.setTime(endDate);
			endCalendar.add(Calendar.DAY_OF_YEAR, -1);
			
			startDate = startCalendar.getTime();
			endDate = endCalendar.getTime();
			
			startDateView.setText(dateFormat.format(startDate));
			startTimeView.setText(timeFormat.format(startDate));
			
			endDateView.setText(dateFormat.format(endDate));
			endTimeView.setText(timeFormat.format(endDate));
		} else
		if(v== customRadio) {
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(true);
			
			startDateView.setEnabled(true);
			startTimeView.setEnabled(true);
			endDateView.setEnabled(true);
			endTimeView.setEnabled(true);
		}
	}
	
	/**
	 * The fields use these patterns, so the strings sent have the form "yyyy/MM/dd HH:mm", with no
	 * seconds.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_history);
		
		findViewById(R.id.titleBackButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		todayRadio = (RadioButton)findViewById(R.id.todayRadio);
		yesterdayRadio = (RadioButton)findViewById(R.id.yesterdayRadio);
		customRadio = (RadioButton)findViewById(R.id.customRadio);
		
		lbsCheckBox = (CheckBox)findViewById(R.id.lbsCheckBox);
		// The boxes start from the stored choices that the search button saves.
		lbsCheckBox.setChecked(AppSettings.getInstance(this).isShowLbs());
		lineCheckBox = (CheckBox)findViewById(R.id.lineCheckBox);
		lineCheckBox.setChecked(AppSettings.getInstance(this).isShowLine());
		
		// All three radios share this activity's onClick, which tells them apart by reference.
		todayRadio.setOnClickListener(this);
		yesterdayRadio.setOnClickListener(this);
		customRadio.setOnClickListener(this);
		
		searchButton = (Button)findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent t = new Intent();
				t.setClass(DeviceHistory.this, DeviceHistoryViewG.class);
				
				// Both dates are non-null here, because onCreate ends by applying the today
				// preset.
				if(startDate.after(endDate)) {
					
					AlertDialog dialog = new AlertDialog.Builder(DeviceHistory.this)
			        .setTitle(R.string.sys_prompt)
			        .setMessage(R.string.history_time_error)
			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface di) {
							di.dismiss();
						}
					})
			        .create();
			    
					// The dialog's only button just closes it; no request is made.
					dialog.setButton(getString(R.string.sys_ok), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });
					dialog.show();
					
				} else {
					    // Date and time text are joined by one space, matching the date and time
					    // patterns above.
					    String startString = startDateView.getText().toString().trim() + " " + startTimeView.getText().toString().trim();
					    String endString = endDateView.getText().toString().trim() + " " + endTimeView.getText().toString().trim();
					    
						t.putExtra("start", startString);
						t.putExtra("end", endString);
						t.putExtra("showlbs", lbsCheckBox.isChecked());
						t.putExtra("showline", lineCheckBox.isChecked());
						// The choices are stored so the boxes open the same way next time.
						AppSettings.getInstance(DeviceHistory.this).setShowLbs(lbsCheckBox.isChecked());
						AppSettings.getInstance(DeviceHistory.this).setShowLine(lineCheckBox.isChecked());
						
						startActivity(t);
				}
			}
		});
		
		startDateView = (EditText)findViewById(R.id.startDateView);
		startTimeView = (EditText)findViewById(R.id.startTimeView);
		
		endDateView = (EditText)findViewById(R.id.endDateView);
		endTimeView = (EditText)findViewById(R.id.endTimeView);
		
		// The fields can't take focus or show a cursor, so a tap goes to the click listener that
		// opens a picker instead of starting text entry.
		startDateView.setCursorVisible(false);
		startDateView.setFocusable(false);
		startDateView.setFocusableInTouchMode(false);
		startTimeView.setCursorVisible(false);
		startTimeView.setFocusable(false);
		startTimeView.setFocusableInTouchMode(false);
		
		endDateView.setCursorVisible(false);
		endDateView.setFocusable(false);
		endDateView.setFocusableInTouchMode(false);
		endTimeView.setCursorVisible(false);
		endTimeView.setFocusable(false);
		endTimeView.setFocusableInTouchMode(false);
		
		startDateView.setOnClickListener(new View.OnClickListener() {
			// One listener is created per field and reused by every dialog it opens.
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view,
						int year, int month, int dayOfMonth) {
					// Month is zero-based in both the picker and Calendar, so it passes through
					// unchanged.
					startCalendar.set(Calendar.YEAR, year);
					startCalendar.set(Calendar.MONTH, month);
					startCalendar.set(Calendar.DATE, dayOfMonth);
					
					// the end moves to the end of the chosen day
					endCalendar.set(Calendar.YEAR, year);
					endCalendar.set(Calendar.MONTH, month);
					endCalendar.set(Calendar.DATE, dayOfMonth);
					endCalendar.set(Calendar.HOUR_OF_DAY, 23);
					endCalendar.set(Calendar.MINUTE, 59);
					
					// The start time text is not rewritten, because only the start's date changed.
					startDate = startCalendar.getTime();
					endDate = endCalendar.getTime();
					
					startDateView.setText(dateFormat.format(startDate));
					endDateView.setText(dateFormat.format(endDate));
					endTimeView.setText(timeFormat.format(endDate));
				}
			};
			
			@Override
			public void onClick(View v) {
				// The dialog opens on the date currently held in startCalendar.
				new DatePickerDialog(DeviceHistory.this, listener, 
						startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		startTimeView.setOnClickListener(new View.OnClickListener() {
			TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Only hour and minute change; seconds stay as the last preset left them.
					startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					startCalendar.set(Calendar.MINUTE, minute);
					
					startDate = startCalendar.getTime();
					
					startTimeView.setText(timeFormat.format(startDate));
				}
			};
			@Override
			public void onClick(View v) {
				new TimePickerDialog(DeviceHistory.this, listener, 
						startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();
			}
			
		});
		
		endDateView.setOnClickListener(new View.OnClickListener() {
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view,
						int year, int month, int dayOfMonth) {
					
					// Only the end moves here, so an end earlier than the start is caught when
					// searching.
					endCalendar.set(Calendar.YEAR, year);
					endCalendar.set(Calendar.MONTH, month);
					endCalendar.set(Calendar.DATE, dayOfMonth);
					
					endDate = endCalendar.getTime();
					
					endDateView.setText(dateFormat.format(endDate));
				}
			};
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(DeviceHistory.this, listener, 
						endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		endTimeView.setOnClickListener(new View.OnClickListener() {
			TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					endCalendar.set(Calendar.MINUTE, minute);
					
					endDate = endCalendar.getTime();
					
					endTimeView.setText(timeFormat.format(endDate));
				}
			};
			@Override
			public void onClick(View v) {
				// The final argument true selects the 24-hour layout, matching HH:mm.
				new TimePickerDialog(DeviceHistory.this, listener, 
						endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true).show();
			}
			
		});
		
		// This must come after every view is found, since the handler writes to the fields; it
		// selects today so both dates exist before any search.
		onClick(todayRadio);
	}
}
