/*
 * Lets the user pick a time and, for type "2", a set of weekdays, then returns them to the caller
 * as activity result extras. onCreate reads the "type", "str" and "time" extras and uses them to
 * fill the 24-hour TimePicker and the seven day check boxes. Each check box toggle rewrites one
 * character of the repeatFlags string through setRepeatFlag. The confirm button calls
 * finishWithTime, which formats the picked time and sets RESULT_OK. The back button finishes
 * without setting a result, and a touch outside a focused EditText hides the soft keyboard.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yw.blaupunkt.R;

public class EditClock extends Activity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout repeatLayout;

    private CheckBox dayBox0;
    private CheckBox dayBox1;
    private CheckBox dayBox2;
    private CheckBox dayBox3;
    private CheckBox dayBox4;
    private CheckBox dayBox5;
    private CheckBox dayBox6;

    private int hour;
    private int minute;
    private TimePicker timePicker;
    /**
     * Kept as the raw string extra and compared with String.valueOf of typeZero to typeTwo, so
     * only "0", "1" or "2" selects a title.
     */
    private String type;
    private final int typeZero = 0;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private Button confirmButton;
    /**
     * One character per day box, '1' for checked and '0' for unchecked, indexed 0 to 6 in the same
     * order as dayBox0 to dayBox6; onCreate replaces it with the "str" extra.
     */
    private String repeatFlags = "0000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(2131296313);

        Intent intent = this.getIntent();
        type = intent.getStringExtra("type");

        // This must be set before the bindDayCheckBox calls below, which read it to decide each
        // box's initial state.
        repeatFlags = intent.getStringExtra("str");   // 0111110
        String time = intent.getStringExtra("time");  // 8:38

        repeatLayout = (LinearLayout)findViewById(R.id.divRepeat);
        titleView = (TextView)findViewById(R.id.textView_title);
        // Only type "2" shows the repeat row, and only type "2" sends repeatFlags back in
        // finishWithTime.
        if(type.equals(String.valueOf(typeTwo))){
            titleView.setText(2131493008);
            repeatLayout.setVisibility(View.VISIBLE);

        }else if(type.equals(String.valueOf(typeOne))){
            titleView.setText(2131493012);
        }
        else if(type.equals(String.valueOf(typeZero))){
            titleView.setText(2131493187);
        }

        confirmButton = (Button)findViewById(R.id.Button_confirm);

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // Splits text such as "8:38" into hour 8 and minute 38; the extra must hold a colon with
        // an integer on each side.
        String[] times = time.split(":");
        hour = Integer.valueOf(times[0]);
        minute = Integer.valueOf(times[1]);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Keeps hour and minute in step while the picker changes, although finishWithTime reads
        // the picker again before returning.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                EditClock.this.hour = hour;
                EditClock.this.minute= minute;
            }
        });

        dayBox0 = (CheckBox)findViewById(R.id.day0);
        dayBox1 = (CheckBox)findViewById(R.id.day1);
        dayBox2 = (CheckBox)findViewById(R.id.day2);
        dayBox3 = (CheckBox)findViewById(R.id.day3);
        dayBox4 = (CheckBox)findViewById(R.id.day4);
        dayBox5 = (CheckBox)findViewById(R.id.day5);
        dayBox6 = (CheckBox)findViewById(R.id.day6);

        // The index passed here decides which character of repeatFlags each box reads and writes.
        bindDayCheckBox(dayBox0, 0);
        bindDayCheckBox(dayBox1, 1);
        bindDayCheckBox(dayBox2, 2);
        bindDayCheckBox(dayBox3, 3);
        bindDayCheckBox(dayBox4, 4);
        bindDayCheckBox(dayBox5, 5);
        bindDayCheckBox(dayBox6, 6);

        this.findViewById(R.id.button_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    /**
     * Checks the box when its character is '1' and leaves it unchecked when the flags are null or
     * empty. The checked state is set before the listener is attached, so this initial setup does
     * not call setRepeatFlag.
     */
    private void bindDayCheckBox(CheckBox box, final int index){
        if(!TextUtils.isEmpty(repeatFlags)){
            box.setChecked(repeatFlags.charAt(index) == '1');        }
        else{
            box.setChecked(false);
        }
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    setRepeatFlag('1', index);
                else
                    setRepeatFlag('0', index);
            }
        });
    }

    /**
     * Rebuilds repeatFlags with one character replaced and the length unchanged; for example,
     * "0111110" with flag '1' at index 6 becomes "0111111".
     */
    private void setRepeatFlag(char flag, int index){
        int n = repeatFlags.length();
        char[] chars = new char[n];
        for (int i = 0; i < repeatFlags.length(); i++)
            chars[i] = repeatFlags.charAt(i);
        chars[index] = flag;
        repeatFlags = "";
        for (int i = 0; i < n; i++)
            repeatFlags = repeatFlags + chars[i];
    }


    private void finishWithTime(){
        // Clearing focus first makes the picker apply any value still being typed into its fields
        // before it is read.
        timePicker.clearFocus();
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();

        // Pads each part to two digits, so hour 8 and minute 5 become "08:05".
        String str = hour < 10 ? "0" + hour : "" + hour ;
        str += ":";
        str += minute < 10 ? "0" + minute : "" + minute;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("time", str);
        if(type.equals(String.valueOf(typeTwo))) {
            resultIntent.putExtra("str", repeatFlags);
            System.out.println(str + "   " + repeatFlags);
        }
        System.out.println(str + "   " );
        //设置返回数据
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }


    //点击软键盘外关闭软键盘
    public boolean isOutsideEditText(View view, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // on-window rectangle; the comparisons are strict, so a touch exactly on an edge counts as
        // outside.
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取到焦点输入框的高度，长度以及在屏幕的位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }


        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture can hide the keyboard, and that event is still
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window's dispatch and then to onTouchEvent if the
        // window did not consume them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
            {
                this.finish();
                break;
            }
            case R.id.Button_confirm:
            {
                finishWithTime();
                break;
            }
        }
    }
}
