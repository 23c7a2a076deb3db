/*
 * Drives the Setting screen, and the screens it starts, under Robolectric against the server that
 * ServerTestBase provides. Most tests log in through Login, store a device id in AppSettings, open
 * Setting, and then click its list rows by their label. They then act on the AlertDialog or the
 * started activity that the click produced. The helpers build on one another: open waits for the
 * settings read, rows renders every row, click finds a label's position through rows, and child
 * reaches into a dialog's custom view. Outcomes are read from the latest toast, the shown dialogs
 * and the intents recorded by the shadows. AppSettings is shared between steps: the selected
 * device, login type and model set in one step are what the next open reads.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yw.blaupunkt.activity.AlarmSet;
import com.yw.blaupunkt.activity.Clock;
import com.yw.blaupunkt.activity.Command;
import com.yw.blaupunkt.activity.DeviceInfo;
import com.yw.blaupunkt.activity.EditClock;
import com.yw.blaupunkt.activity.Login;
import com.yw.blaupunkt.activity.Main;
import com.yw.blaupunkt.activity.PhoneBook;
import com.yw.blaupunkt.activity.Setting;
import com.yw.blaupunkt.util.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.support.AppSettings;

public class SettingTest extends ServerTestBase {
    /**
     * Used both for AppSettings and to turn string ids into the text that toasts are compared
     * against.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Logs in with the demo account through Login. */
    private void login() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.EditText01)).setText("demo");
        ((EditText) login.findViewById(R.id.EditText02)).setText("123456");
        // The click sends the login request. A non-empty device list is the sign that the reply
        // has been handled, so waitFor is given that condition.
        login.findViewById(R.id.button01).performClick();
        waitFor(() -> Application.getDeviceList().length() > 0);
        // Each call removes one recorded intent, so the empty loop ends once Login's queue is
        // drained.
        while (shadowOf(login).getNextStartedActivity() != null) { } // Login's own start of Main
    }

    /** Picks the device as Main does and opens Setting once GetDeviceSetInfo is read. */
    private Setting open(int deviceId) {
        // Setting reads the selected device when it is created, so this must be stored before the
        // activity is built.
        AppSettings.getInstance(ctx).setSelectedDeviceId(deviceId);
        Setting s = Robolectric.buildActivity(Setting.class).setup().get();
        // Right after setup, the latest dialog is the loading dialog for the settings request. The
        // reference is captured now because any later dialog would replace the latest one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return s;
    }

    /**
     * Renders every adapter row with no convertView, so each row is inflated fresh. Every row must
     * have an icon drawable. The labels are joined with "|", and an empty adapter gives an empty
     * string.
     */
    private static String rows(Setting s) {
        ListView list = s.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.row_icon)).getDrawable());
            rows.add(((TextView) row.findViewById(R.id.row_text)).getText().toString());
        }
        return String.join("|", rows);
    }

    /**
     * The label must match a row's text exactly and must not contain "|", because rows is split on
     * that character. A label that is not in the list gives position -1. The method returns the
     * latest AlertDialog, which is the new one only when the row opens a dialog; callers ignore
     * the return value for rows that start an activity.
     */
    private static AlertDialog click(Setting s, String label) {
        int pos = List.of(rows(s).split("\\|")).indexOf(label);
        ((ListView) s.findViewById(R.id.listView)).performItemClick(null, pos, pos);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        // Presses the dialog's OK button, which is what sends the command in the tests below.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Assumes the dialog's custom view is a ViewGroup. Index 0 is the first input the dialog
     * shows, for example the EditText or Spinner.
     */
    private static View child(AlertDialog d, int i) {
        return ((ViewGroup) shadowOf(d).getView()).getChildAt(i);
    }

    private void waitToast(int text) {
        // Resolves the id first, so the check compares the text of the latest toast, not the
        // resource id.
        waitFor(() -> ctx.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        // Reads the shown text of a TextView found by id on the given activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuFollowsTheModel() {
        // Each device id has its own model, and each model builds its own menu; the rows are
        // compared in order.
        login();
        assertEquals("Center number|Family number|Work pattern|Call center number|Shutdown|Device info|Change password|"
                + "Restore factory settings", rows(open(104)));
        assertEquals("Work pattern|Center phone number|Device info|Change password|Restore factory settings", rows(open(106)));
        assertEquals("Work pattern|Center phone number|Family number|Whitelist|Phone book|Clock reminder|Medicine reminder|"
                + "Voice monitoring|Language and time zone|Find watch|Shutdown|Device info|Change password|Restore factory settings",
                rows(open(103)));
        assertEquals("Upload interval|Shutdown|Remote reboot|SOS number|Phone book|Find watch|Device info|Change password|"
                + "Delete device", rows(open(105)));
        // a device login takes the model from the settings and offers no device deletion
        AppSettings.getInstance(ctx).setLoginType(1);
        AppSettings.getInstance(ctx).setDeviceModel(150);
        // With device login, model 150 is used instead of device 105's own model, and the delete
        // row disappears.
        assertFalse(rows(open(105)).contains("Delete device"));
        // 71 and 151 are dispatched by position: the first row is the centre number on 71, the interval on 151
        AppSettings.getInstance(ctx).setLoginType(0);
        // On device 104, the first row's dialog is an EditText whose hint is the centre number.
        assertEquals("Center number", ((EditText) child(click(open(104), "Center number"), 0)).getHint().toString());
        // On device 106, the first row is Work pattern, and it offers a Spinner with three
        // choices.
        assertEquals(3, ((Spinner) child(click(open(106), "Work pattern"), 0)).getCount());
    }

    @Test
    public void deviceInfoShowsTheSelectedDevice() {
        login();
        Setting s = open(104);
        click(s, "Device info");
        // Device info starts an activity instead of opening a dialog. The recorded intent is
        // reused so that DeviceInfo receives the same extras.
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(DeviceInfo.class.getName(), intent.getComponent().getClassName());
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, intent).setup().get();
        // The fields are filled once the device reply arrives, so the test waits on the name
        // before checking the others.
        waitFor(() -> text(info, R.id.info_name).equals("Device name: Car"));
        assertEquals("IMEI: 358511020001040", text(info, R.id.info_imei));
        assertEquals("Phone number: +36301110104", text(info, R.id.info_phone));
        assertEquals("Device model: 71", text(info, R.id.info_model));
        // The back button finishes DeviceInfo.
        info.findViewById(R.id.button_backup).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void settingCommandIsPolledUntilTheDeviceAnswers() {
        login();
        Setting s = open(101);
        AlertDialog d = click(s, "Work pattern");
        // The dialog's first child is the interval Spinner, prefilled from the settings read.
        Spinner interval = (Spinner) child(d, 0);
        assertEquals(1, interval.getSelectedItemPosition()); // prefilled: 600 s
        // Picks a different interval than the prefilled one, so a real change is sent.
        interval.setSelection(2);
        ok(d);
        waitToast(R.string.commandsendsuccess);
        Dialog wait = null;
        // Looks through every shown dialog for the one containing loading_text, which is the wait
        // dialog. The last match wins.
        for (Dialog x : ShadowDialog.getShownDialogs()) if (x.findViewById(R.id.loading_text) != null) wait = x;
        assertEquals(ctx.getString(R.string.commandsendwaitresponse), ((TextView) wait.findViewById(R.id.loading_text)).getText());
        // The wait dialog is closed by the time the success toast appears, which means the
        // device's answer was polled.
        assertFalse(wait.isShowing());
        // A new ProgressDialog is shown after the answer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // the settings reload
    }

    @Test
    public void offlineDeviceSavesTheCommandAndAnUnansweredOneTimesOut() {
        login();
        Setting s = open(105);
        // Device 105 is offline, so confirming Find watch stores the command instead of delivering
        // it.
        ok(click(s, "Find watch"));
        waitToast(R.string.commandsave);
        // command 3 is the offline device's unanswered FIND: three polls 5 s apart, then the timeout
        s.onResponse("SendCommandByAPP", 0, "3");
        // Each round advances the main looper by 5 s so the delayed polls run. The loop ends when
        // the timeout toast shows.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return ctx.getString(R.string.commandsendtimeout).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void replyCodesEachToast() {
        login();
        Setting s = open(101);
        // Indexed by k - 1: the reply "-1" maps to the first text and "-5" to the fifth.
        int[] texts = {R.string.device_notexist, R.string.device_offline, R.string.command_send_failed,
                R.string.command_invalid, R.string.commandsave};
        // The same five toasts are expected for codes 0 and 10, so the toast depends only on the
        // reply body.
        for (int code : new int[] {0, 10}) {
            for (int k = 1; k <= 5; k++) {
                // Calls onResponse directly, so no request reaches the server.
                s.onResponse("SendCommandByAPP", code, "-" + k);
                assertEquals(ctx.getString(texts[k - 1]), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void oneShotCommandToastsItsReply() {
        login();
        // Restore factory settings is a single confirm dialog with no inputs.
        ok(click(open(101), "Restore factory settings"));
        // The expected toast is commandsending, not commandsendsuccess.
        waitToast(R.string.commandsending);
    }

    @Test
    public void phoneBookIsPrefilledAndSentAsPhb() {
        login();
        Setting s = open(101);
        click(s, "Phone book");
        // Phone book is started for a result, so Setting receives the edited list in
        // onActivityResult.
        IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        PhoneBook book = Robolectric.buildActivity(PhoneBook.class, started.intent).setup().get();
        // The fields fill from the server reply, so the test waits on a name before checking the
        // numbers.
        waitFor(() -> text(book, R.id.editText_phone_b_b).equals("Dad"));
        assertEquals("+36301234567", text(book, R.id.editText_phone_a));
        ((EditText) book.findViewById(R.id.editText_phone_c)).setText("+3612345678"); // a number without a name
        book.findViewById(R.id.button_confirm).performClick();
        Intent result = shadowOf(book).getResultIntent();
        // The result holds ten "name,number" slots joined by "-". A slot with no name starts with
        // a comma, and empty slots are a bare ",".
        assertEquals("Mom,+36301234567-Dad,+36307654321-,+3612345678-,-,-,-,-,-,-,", result.getStringExtra("dhbs"));
        // Returning the result to Setting is what sends the phone book command.
        shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitToast(R.string.commandsendsuccess);
        // A fresh PhoneBook shows the new third slot only if the server stored what was sent.
        PhoneBook again = Robolectric.buildActivity(PhoneBook.class, started.intent).setup().get();
        waitFor(() -> text(again, R.id.editText_phone_c).equals("+3612345678"));
        // a device the server does not know: confirm has no fields to save yet and stays
        AppSettings.getInstance(ctx).setSelectedDeviceId(999);
        PhoneBook unread = Robolectric.buildActivity(PhoneBook.class, started.intent).setup().get();
        // The loading dialog for device 999's read is captured before the test waits for it to
        // close.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        unread.findViewById(R.id.button_confirm).performClick();
        // Confirm does not finish the activity when the read gave it nothing to fill.
        assertFalse(unread.isFinishing());
    }

    @Test
    public void emptyUploadTimeFromTheServerAndKeypadSymbolsAreRefusedCalmly() {
        login();
        Setting s = open(103);
        // A settings reply whose uploadTime is empty, fed straight into Setting after the first
        // read.
        s.onResponse("GetDeviceSetInfo", 1, "{'state':0,'sos1':'','sos2':'','sos3':'','uploadTime':'','phb':'','lz':'0,1',"
                + "'silencetime':'-,-,-,-','centerPhone':'','remind':'','drinkremind':'','hrtstart':'','workTime':'','remove':'0'}");
        // The Spinner keeps position 1, so the empty value neither clears nor breaks the earlier
        // prefill.
        assertEquals(1, ((Spinner) child(click(s, "Work pattern"), 0)).getSelectedItemPosition()); // still 600 s
        // On device 105, Upload interval is free text rather than a Spinner.
        AlertDialog upload = click(open(105), "Upload interval");
        ((EditText) child(upload, 0)).setText("5+");
        ok(upload);
        waitToast(R.string.some_wrong);
    }

    @Test
    public void reminderSlotsAreEditedAndSentAsRemind() {
        login();
        Setting s = open(103);
        click(s, "Clock reminder");
        IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        Clock clock = Robolectric.buildActivity(Clock.class, started.intent).setup().get();
        // Slot 3's time is shown from the device's reminder string.
        assertEquals("19:00", text(clock, R.id.time_3));
        // Slot 2 is off, so turning it on below changes its flag in the saved string.
        assertFalse(((ToggleButton) clock.findViewById(R.id.repeat_toggle_2)).isChecked());
        assertEquals("Mon Tue Wed Thu Fri ", text(clock, R.id.repeat_summary));
        // Tapping slot 3's time starts EditClock for a result.
        clock.findViewById(R.id.time_3).performClick();
        IntentForResult edit = shadowOf(clock).getNextStartedActivityForResult();
        EditClock editClock = Robolectric.buildActivity(EditClock.class, edit.intent).setup().get();
        // Slot 3 is the custom type, so EditClock shows the custom title with day boxes.
        assertEquals("Custom clock", text(editClock, R.id.textView_title));
        ((CheckBox) editClock.findViewById(R.id.day0)).setChecked(true);
        editClock.findViewById(R.id.Button_confirm).performClick();
        // Hands EditClock's result to Clock as if the user had returned from it.
        shadowOf(clock).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editClock).getResultIntent());
        ((ToggleButton) clock.findViewById(R.id.repeat_toggle_2)).setChecked(true);
        clock.findViewById(R.id.save).performClick();
        Intent result = shadowOf(clock).getResultIntent();
        // Each slot is time-flag-type. Slot 2's flag is now 1 after the toggle, and slot 3 also
        // carries the mask, whose first character is now 1.
        assertEquals("07:00-1-1,12:30-1-2,19:00-1-3-1111110", result.getStringExtra("data"));
        // Giving the string to Setting sends it as the reminder command.
        shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitToast(R.string.commandsendsuccess);
    }

    @Test
    public void reminderStringKeepsEmptySlotsAndOnlySlotThreeHasTheMask() {
        // Three slots where the first and third are empty; type 2 selects the reset_time title.
        Intent in = new Intent(ctx, Clock.class).putExtra("clock", ",14:00-0-2,").putExtra("type", 2);
        Clock clock = Robolectric.buildActivity(Clock.class, in).setup().get();
        assertEquals(ctx.getString(R.string.reset_time), text(clock, R.id.title_name));
        clock.findViewById(R.id.save).performClick();
        // Saving without edits returns the string unchanged, empty slots included.
        assertEquals(",14:00-0-2,", shadowOf(clock).getResultIntent().getStringExtra("data"));

        in = new Intent(ctx, EditClock.class).putExtra("type", "1").putExtra("time", "8:05");
        EditClock daily = Robolectric.buildActivity(EditClock.class, in).setup().get();
        daily.findViewById(R.id.Button_confirm).performClick();
        // A single-digit hour is padded: 8:05 is returned as 08:05.
        assertEquals("08:05", shadowOf(daily).getResultIntent().getStringExtra("time"));
        assertNull(shadowOf(daily).getResultIntent().getStringExtra("str"));
        in = new Intent(ctx, EditClock.class).putExtra("type", "2").putExtra("time", "19:00").putExtra("str", "0111110");
        EditClock custom = Robolectric.buildActivity(EditClock.class, in).setup().get();
        ((CheckBox) custom.findViewById(R.id.day5)).setChecked(false);
        custom.findViewById(R.id.Button_confirm).performClick();
        assertEquals("0111100", shadowOf(custom).getResultIntent().getStringExtra("str"));
    }

    @Test
    public void deleteDeviceNeedsTheAccountPassword() {
        login();
        Setting s = open(105);
        // Delete device asks for the account password in an EditText.
        AlertDialog d = click(s, "Delete device");
        ((EditText) child(d, 0)).setText("wrong");
        ok(d);
        // A wrong password is refused with this toast, and the screen stays open.
        waitToast(R.string.forbidden_unbound_id);
        d = click(s, "Delete device");
        ((EditText) child(d, 0)).setText("123456");
        ok(d);
        // A one-element array lets the lambda keep the intent it removed from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null);
        assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
        // After the deletion the account has five devices left.
        assertEquals(5, Application.getDeviceList().length());
        // The selection moves to device 101 once the deleted device is gone.
        assertEquals(101, AppSettings.getInstance(ctx).getSelectedDeviceId());
        assertTrue(s.isFinishing());
    }

    @Test
    public void alarmSwitchesAreStoredOnlyOnTheServersOk() {
        login();
        AppSettings settings = AppSettings.getInstance(ctx);
        // AlarmSet loads the current switches from the server when it is created.
        AlarmSet alarms = Robolectric.buildActivity(AlarmSet.class).setup().get();
        CheckBox main = alarms.findViewById(R.id.alarm_check), door = alarms.findViewById(R.id.door_check),
                move = alarms.findViewById(R.id.move_check);
        // Unchecking the door box sends a request, and the setting is written only after the
        // server's OK.
        door.performClick();
        waitToast(R.string.set_success);
        // The door alarm is now off, while the movement alarm, which was not touched, is still on.
        assertFalse(settings.isDoorAlarmEnabled());
        assertTrue(settings.isMoveAlarmEnabled());
        // Turning the main switch off unchecks and disables the child boxes.
        main.performClick();
        assertFalse(move.isChecked() || move.isEnabled() || door.isEnabled());
        // clearing the checked movement box sends a request of its own: wait for both replies
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(settings.isAlarmEnabled() || settings.isMoveAlarmEnabled());
        // Requests for this user id fail, so the next switch gets no OK.
        settings.setUserId(99); // an account the server does not know
        main.performClick();
        waitToast(R.string.set_fail);
        // The failed reply leaves the stored value unchanged.
        assertFalse(settings.isAlarmEnabled());
    }

    @Test
    public void commandRecordsShowTheirState() {
        login();
        Setting s = open(105);
        // The command text opens the Command list for the selected device.
        s.findViewById(R.id.text_command).performClick();
        Command command = Robolectric.buildActivity(Command.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ListView list = command.findViewById(R.id.command_list);
        waitFor(() -> list.getAdapter() != null);
        // A row shows the command, its send time and its state. An unanswered one still says it is
        // waiting.
        assertTrue(list.getAdapter().getItem(0).toString().matches("FIND \nSend time: .+\nCommand sent, waiting for response"));
        Setting other = open(101);
        AlertDialog family = click(other, "Family number"); // two fields on this model: the third goes out empty
        ((EditText) child(family, 0)).setText("+3611");
        ok(family);
        waitToast(R.string.commandsendsuccess);
        other.findViewById(R.id.button_command).performClick();
        command = Robolectric.buildActivity(Command.class, shadowOf(other).getNextStartedActivity()).setup().get();
        ListView answered = command.findViewById(R.id.command_list);
        waitFor(() -> answered.getAdapter() != null);
        // The newest command comes first, and its missing third field is sent as an empty slot
        // after the last comma.
        assertTrue(answered.getAdapter().getItem(0).toString().startsWith("SOS +3611,+36307654321,\n"));
        // An answered command also shows a response time.
        assertTrue(answered.getAdapter().getItem(2).toString()
                .matches("UPLOAD 600\nSend time: .+\nCommand sent\nResponse time: .+"));
        // The back button finishes the Command screen.
        command.findViewById(R.id.button_backup).performClick();
        assertTrue(command.isFinishing());
    }
}
