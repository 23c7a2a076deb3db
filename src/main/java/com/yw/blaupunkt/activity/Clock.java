/*
 * Edits up to three alarm slots. Each slot's time is picked in EditClock, opened by
 * startActivityForResult with request code 0, 1 or 2. Each slot's toggle keeps an on/off flag in
 * enabled1–3, and slot 3 also carries a seven-character weekday string. Slots arrive in the
 * "clock" extra and are parsed by loadFromIntent. Save packs them back into the same
 * comma-separated format and returns it as the "data" extra. A touch outside a focused EditText
 * hides the soft keyboard.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yw.blaupunkt.R;

public class Clock extends Activity implements View.OnClickListener {
    /**
     * Slot indexes, sent to EditClock as the string extra "type" ("0", "1" or "2").
     */
    private final int typeTime1 = 0;
    private final int typeTime2 = 1;
    private final int typeTime3 = 2;
    /**
     * On/off flag per slot, 0 or 1, kept in step with the repeat toggles by bindToggle and written
     * into the saved string.
     */
    private int enabled1 = 0;
    private int enabled2 = 0;
    private int enabled3 = 0;

    /**
     * Seven '0'/'1' characters, and only slot 3 carries them. refreshWeekLabel reads all seven
     * positions, so a shorter string makes it throw.
     */
    private String weekDays = "0000000";//表示周日到周六
    /**
     * Last times returned by EditClock, indexed by slot.
     */
    private String[] times = new String[3];
    private TextView time1View, time2View, time3View;
    private Button saveButton;
    private ToggleButton repeatToggle1, repeatToggle2, repeatToggle3;
    private TextView enabledLabel1, disabledLabel1, enabledLabel2, disabledLabel2,
            enabledLabel3, disabledLabel3, repeatSummary;

    /**
     * Packs each filled slot as time-flag-slotNumber, with slot 3 adding the weekday string, and
     * joins them with exactly two commas so loadFromIntent always finds three fields. For example,
     * slot 1 "08:00" on, slot 2 empty, and slot 3 "21:15" off with "0111110" gives
     * "08:00-1-1,,21:15-0-3-0111110".
     */
    private void saveAndFinish() {
        String time1, time2, time3, data;

        time1 = time1View.getText().toString().trim() + "-" + enabled1 + "-1";
        time2 = time2View.getText().toString().trim() + "-" + enabled2 + "-2";
        time3 = time3View.getText().toString().trim() + "-" + enabled3 + "-3" + "-" + weekDays;

        // An empty slot contributes only its separator, so the comma count stays fixed even when
        // all slots are blank.
        data = TextUtils.isEmpty(time1View.getText().toString().trim()) ? "," : time1 + ",";
        data += TextUtils.isEmpty(time2View.getText().toString().trim()) ?
                "," : time2 + ",";
        data += TextUtils.isEmpty(time3View.getText().toString().trim()) ? "" : time3;

        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Restores the slots from the "clock" extra, which uses the format saveAndFinish writes. A
     * missing or empty extra leaves every slot blank.
     */
    private void loadFromIntent() {
        String clockData = getIntent().getStringExtra("clock");
        if (TextUtils.isEmpty(clockData)) {
            return;
        }

        // keep trailing empty entries so all three slots are present
        String[] itemArray = clockData.split(",", -1);
        // The extra must split into at least three entries here. An empty entry leaves its slot
        // untouched.
        if (!TextUtils.isEmpty(itemArray[0])) {
            bindRow(itemArray[0], time1View, repeatToggle1, enabled1);
        }
        if (!TextUtils.isEmpty(itemArray[1])) {
            bindRow(itemArray[1], time2View, repeatToggle2, enabled2);
        }
        if (!TextUtils.isEmpty(itemArray[2])) {
            bindRow(itemArray[2], time3View, repeatToggle3, enabled3);
        }
    }

    /**
     * Builds the repeat summary from weekDays (index 0 is Sunday through 6 is Saturday) by
     * appending each set day's localized name. For example, "0100010" gives the Monday and Friday
     * names; all zeros leaves the label empty.
     */
    private void refreshWeekLabel() {
        String temp = "";
        if (weekDays.charAt(0) == '1') {
            temp = getResources().getString(R.string.sun) + " ";
        }
        if (weekDays.charAt(1) == '1') {
            temp += getResources().getString(R.string.mon) + " ";
        }
        if (weekDays.charAt(2) == '1') {
            temp += getResources().getString(R.string.tue) + " ";
        }
        if (weekDays.charAt(3) == '1') {
            temp += getResources().getString(R.string.wed) + " ";
        }
        if (weekDays.charAt(4) == '1') {
            temp += getResources().getString(R.string.thu) + " ";
        }
        if (weekDays.charAt(5) == '1') {
            temp += getResources().getString(R.string.fri) + " ";
        }
        if (weekDays.charAt(6) == '1') {
            temp += getResources().getString(R.string.sat);
        }

        repeatSummary.setText(temp);
    }

    /**
     * Splits one slot entry on '-' into time, on/off flag, slot number and optional weekdays.
     * Setting the toggle runs bindToggle's listener when the checked state changes, which updates
     * that slot's enabled flag and labels. A four-part entry also replaces weekDays.
     */
    private void bindRow(String clock, TextView timeText, ToggleButton repeatBut, final int type) {
        String[] info = clock.split("-");

        timeText.setText(info[0]);
        // Any flag value other than 1 counts as off. A non-numeric flag throws
        // NumberFormatException.
        if (Integer.valueOf(info[1]) == 1) {
            repeatBut.setChecked(true);
        } else {
            repeatBut.setChecked(false);
        }

        if (info.length == 4) {
            weekDays = info[3];
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-window rectangle. Because the comparisons are strict, a touch exactly on an edge counts
     * as outside. A null or non-EditText view gives false.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] ints = {0, 0};
            view.getLocationInWindow(ints);
            int left = ints[0];
            int top = ints[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // view is non-null here, because isTouchOutside returns true only for a focused
                // EditText.
                if (imm != null)
                    imm.hideSoftInputFromWindow(view
                            .getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the slots launched in onClick: 0 and 1 update only their time, while
        // 2 also takes back the weekday string and refreshes the summary. A cancelled result
        // leaves the slot unchanged.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    times[0] = data.getStringExtra("time");
                    time1View.setText(times[0]);
                    System.out.println(times[0] + "  ggg " + time1View.getText().toString());
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    times[1] = data.getStringExtra("time");
                    time2View.setText(times[1]);
                }

                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    weekDays = data.getStringExtra("str");
                    times[2] = data.getStringExtra("time");
                    time3View.setText(times[2]);
                    refreshWeekLabel();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                saveAndFinish();
                break;
            case R.id.time_1:
                Intent intent = new Intent(Clock.this, EditClock.class);
                intent.putExtra("type", String.valueOf(typeTime1));
                intent.putExtra("time", time1View.getText().toString().trim());
                startActivityForResult(intent, 0);
                break;
            case R.id.time_2:
                Intent intent2 = new Intent(Clock.this, EditClock.class);
                intent2.putExtra("type", String.valueOf(typeTime2));
                intent2.putExtra("time", time2View.getText().toString().trim());
                startActivityForResult(intent2, 1);
                break;
            case R.id.time_3:
                Intent intent3 = new Intent(Clock.this, EditClock.class);
                intent3.putExtra("type", String.valueOf(typeTime3));
                intent3.putExtra("time", time3View.getText().toString().trim());
                // Slot 3 also sends the current weekday string, so EditClock starts from it.
                intent3.putExtra("str", weekDays);
                startActivityForResult(intent3, 2);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clock);

        TextView title = (TextView) findViewById(R.id.title_name);
        // The int "type" extra only chooses the title: 2 shows reset_time, and anything else
        // (default 1) shows alarm.
        int which = getIntent().getIntExtra("type", 1);
        if (which == 2) {
            title.setText(R.string.reset_time);
        } else {
            title.setText(R.string.alarm);
        }

        saveButton = (Button) findViewById(R.id.save);
        time1View = (TextView) findViewById(R.id.time_1);
        time2View = (TextView) findViewById(R.id.time_2);
        time3View = (TextView) findViewById(R.id.time_3);
        enabledLabel1 = (TextView) findViewById(R.id.now_lable_1);
        disabledLabel1 = (TextView) findViewById(R.id.stop_lable_1);
        enabledLabel2 = (TextView) findViewById(R.id.now_lable_2);
        disabledLabel2 = (TextView) findViewById(R.id.stop_lable_2);
        enabledLabel3 = (TextView) findViewById(R.id.now_lable_3);
        disabledLabel3 = (TextView) findViewById(R.id.stop_lable_3);
        repeatSummary = (TextView) findViewById(R.id.repeat_summary);

        repeatToggle1 = (ToggleButton) findViewById(R.id.repeat_toggle_1);
        repeatToggle2 = (ToggleButton) findViewById(R.id.repeat_toggle_2);
        repeatToggle3 = (ToggleButton) findViewById(R.id.repeat_toggle_3);
        // Listeners are attached before loadFromIntent, so the toggles it sets also update the
        // enabled flags and labels.
        bindToggle(repeatToggle1, enabledLabel1, disabledLabel1, 1);
        bindToggle(repeatToggle2, enabledLabel2, disabledLabel2, 2);
        bindToggle(repeatToggle3, enabledLabel3, disabledLabel3, 3);

        findViewById(R.id.back).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        time1View.setOnClickListener(this);
        time2View.setOnClickListener(this);
        time3View.setOnClickListener(this);

        loadFromIntent();
    }

    /**
     * Runs after onCreate and after each EditClock result, so the weekday summary shows the latest
     * string.
     */
    protected void onResume() {
        super.onResume();
        refreshWeekLabel();
    }

    /**
     * Ties one toggle to its two labels and its enabled flag by slot index 1–3. Checked shows the
     * enabled label and sets the flag to 1, and unchecked shows the disabled label and sets it to
     * 0. An index outside 1–3 changes only the labels.
     */
    private void bindToggle(ToggleButton button, final TextView enabledView,
                            final TextView disabledView, final int index) {
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {
                if (isChecked) {
                    enabledView.setVisibility(View.VISIBLE);
                    disabledView.setVisibility(View.INVISIBLE);
                    switch (index) {
                        case 1:
                            enabled1 = 1;
                            break;
                        case 2:
                            enabled2 = 1;
                            break;
                        case 3:
                            enabled3 = 1;
                            break;
                    }
                } else {
                    enabledView.setVisibility(View.INVISIBLE);
                    disabledView.setVisibility(View.VISIBLE);
                    switch (index) {
                        case 1:
                            enabled1 = 0;
                            break;
                        case 2:
                            enabled2 = 0;
                            break;
                        case 3:
                            enabled3 = 0;
                            break;
                    }
                }
            }
        });
    }
}
