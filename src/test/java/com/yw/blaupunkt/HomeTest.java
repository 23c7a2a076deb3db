/*
 * Holds the helpers for logging in and working Home's paged grid; AlertTest reuses login. The
 * tests cover the status bar for each device, grid entries that depend on the device's model,
 * paging by fling, the dial dialog, exit and logout, and the notice and ad dialogs that the
 * server's app info triggers through server.setAppInfo. The dialog helpers skip progress dialogs
 * and run the main looper after a click, so button listeners have finished before the checks.
 */
package com.yw.blaupunkt;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import android.widget.*;

import com.yw.blaupunkt.activity.*;
import com.yw.blaupunkt.service.Alert;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import app.support.AppInfoChecker;
import app.support.AppSettings;

public class HomeTest extends ServerTestBase {
    /**
     * The IMEI that a device login turns into device 101.
     */
    static final String LILI = "358511020001010";

    /** Logs in through Login: "demo" is the account, which lands on Main, where deviceId is chosen; else an IMEI. */
    static ActivityController<Home> login(String name, int deviceId) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The permissions are granted on the application, so every screen built later in the test
        // finds them already held.
        shadowOf(login.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, VIBRATE,
                WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, RECORD_AUDIO, POST_NOTIFICATIONS);
        boolean device = !name.equals("demo");
        login.getTabHost().setCurrentTab(device ? 1 : 0);
        ((EditText) login.findViewById(R.id.EditText01)).setText(name);
        ((EditText) login.findViewById(R.id.EditText02)).setText(device ? "888888" : "123456");
        login.findViewById(R.id.button01).performClick();
        // peek waits without consuming the intent; the next line takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (!device) {
            assertEquals(Main.class.getName(), next.getComponent().getClassName());
            // For an account login the test selects the device itself and builds Home with a plain
            // intent instead of going through Main.
            choose(login, deviceId);
            next = new Intent(login, Home.class);
        }
        // For a device login, Home is built from the intent Login started, so any extras carry
        // over.
        return Robolectric.buildActivity(Home.class, next).setup();
    }

    /** Selects a device of the list as Main does (Login selected the first, Lili). */
    static void choose(Activity a, int id) {
        AppSettings.getInstance(a).setSelectedDeviceId(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The grid cells of a page: each a column holding the button and its label. */
    static List<ViewGroup> cells(Home home, int page) {
        // This relies on the layout shape: each page's first child is a table of rows, and each
        // row holds the cells.
        ViewGroup table = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.Menu_Pager)).getChildAt(page)).getChildAt(0);
        List<ViewGroup> cells = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++)
            for (int c = 0; c < ((ViewGroup) table.getChildAt(r)).getChildCount(); c++)
                cells.add((ViewGroup) ((ViewGroup) table.getChildAt(r)).getChildAt(c));
        return cells;
    }

    static List<String> labels(Home home, int page) {
        List<String> labels = new ArrayList<>();
        // A cell's label is its last child, and tap clicks its first child, the button.
        for (ViewGroup cell : cells(home, page)) labels.add(((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString());
        return labels;
    }

    static void tap(Home home, int page, int cell) {
        cells(home, page).get(cell).getChildAt(0).performClick();
    }

    static void fling(Activity a, float from, float to) {
        // Three events 20 ms apart at one height. Moving from x 300 to 50 goes to the next page,
        // and 50 to 300 goes back.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 400, 0));
    }

    /** The latest dialog other than a progress dialog. */
    static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when the newest dialog is a progress dialog, even if an older alert dialog
        // is still open.
        return d instanceof ProgressDialog ? null : d;
    }

    /** Clicks a button of the latest dialog; its listener runs from the main looper. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // An implicit intent has no component, so its action followed by its data URI is returned
        // instead, which is how the dial and view checks compare it.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + i.getData();
    }

    @Test
    public void statusBarShowsTheDeviceAndItsWarning() throws Exception {
        Home home = login("demo", 101).get();
        // The status fields fill after a reply, so the test waits for the battery level before
        // reading the rest.
        waitFor(() -> text(home, R.id.battery_text).equals("82%"));
        assertEquals("Lili", text(home, R.id.name_text));
        assertEquals("Online", text(home, R.id.state_text));
        assertEquals("GPS", text(home, R.id.signal_text));
        assertTrue(text(home, R.id.warn_text).endsWith(" Low battery"));
        home.findViewById(R.id.nav_warn).performClick();
        assertEquals(DeviceMessage.class.getName(), started(home));
    }

    @Test
    public void statusPerDevice() throws Exception {
        ActivityController<Home> c = login("demo", 105);
        Home home = c.get();
        waitFor(() -> text(home, R.id.battery_text).equals("5%"));
        assertEquals("Offline", text(home, R.id.state_text));
        assertEquals("LBS", text(home, R.id.signal_text));
        choose(home, 106);
        // Pausing and resuming reloads the status for the newly chosen device. Device 106 has no
        // warning, so the warning button is hidden; device 102 has one, so it shows.
        c.pause().resume();
        waitFor(() -> text(home, R.id.battery_text).equals("71%"));
        assertEquals(View.GONE, home.findViewById(R.id.nav_warn).getVisibility());
        choose(home, 102);
        c.pause().resume();
        waitFor(() -> text(home, R.id.signal_text).equals("WIFI"));
        assertEquals("Online", text(home, R.id.state_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_warn).getVisibility());
    }

    @Test
    public void gridOf156PagesByFlingAndOpensScreens() throws Exception {
        Home home = login(LILI, 0).get();
        assertEquals(Arrays.asList("Tracking", "Voice intercom", "History", "Electronic fence", "Alarm setting",
                "Command", "Love reward", "Device message", "Dial"), labels(home, 0));
        // Ten entries do not fit the nine cells of page 0, so Logout moves to page 1 and the two
        // remaining cells there have empty labels.
        assertEquals(Arrays.asList("Logout", "", ""), labels(home, 1));
        Class<?>[] screens = {DeviceTrackingG.class, VoiceComm.class, DeviceHistory.class, DeviceZone.class,
                AlarmSet.class, Setting.class, Love.class, DeviceMessage.class};
        // Only the first eight entries are tapped; Dial opens a dialog, not a screen.
        for (int i = 0; i < screens.length; i++) {
            tap(home, 0, i);
            assertEquals(screens[i].getName(), started(home));
        }
        ViewFlipper pager = home.findViewById(R.id.Menu_Pager);
        fling(home, 300, 50);
        assertEquals(1, pager.getDisplayedChild());
        fling(home, 50, 300);
        assertEquals(0, pager.getDisplayedChild());
    }

    @Test
    public void gridEntriesFollowTheModel() throws Exception {
        ActivityController<Home> c = login("demo", 103);
        Home home = c.get();
        // Device 103's model has a Health entry and no voice entry, and its nine entries fit one
        // page, with Logout last.
        assertEquals(Arrays.asList("Tracking", "History", "Electronic fence", "Alarm setting", "Command", "Health",
                "Device message", "Dial", "Logout"), labels(home, 0));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.Menu_Pager)).getChildCount());
        tap(home, 0, 5);
        assertEquals(DataSheet.class.getName(), started(home));
        choose(home, 102);
        c.pause().resume();
        // The grid is rebuilt on resume, so device 102's model shows Record as its second entry.
        assertEquals("Record", labels(home, 0).get(1));
        choose(home, 104);
        c.pause().resume();
        // Device 104's model has eight entries, which leaves one blank cell.
        assertEquals(Arrays.asList("Tracking", "History", "Electronic fence", "Alarm setting", "Command",
                "Device message", "Dial", "Logout", ""), labels(home, 0));
    }

    @Test
    public void dialSavesTypedNumberOrOffersKnownOne() throws Exception {
        Home home = login("358511020001070", 0).get();
        waitFor(() -> text(home, R.id.battery_text).equals("90%"));
        // For this device Dial is cell 7 and asks for a number. The typed number is dialled and
        // filled in again the next time the dialog opens.
        tap(home, 0, 7);
        ((EditText) shadowOf(dialog()).getView()).setText("+3612345");
        press(BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DIAL + "tel:+3612345", started(home));
        tap(home, 0, 7);
        assertEquals("+3612345", ((EditText) shadowOf(dialog()).getView()).getText().toString());

        Home known = login(LILI, 0).get();
        waitFor(() -> text(known, R.id.battery_text).equals("82%"));
        // For device 101 Dial is cell 8 and already knows the number, so the dialog offers it as
        // its title.
        tap(known, 0, 8);
        assertEquals("+36301110101", shadowOf(dialog()).getTitle().toString());
        press(BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DIAL + "tel:+36301110101", started(known));
    }

    @Test
    public void backEndsTheProcessAndLogoutReturnsToLogin() throws Exception {
        Home home = login(LILI, 0).get();
        assertEquals(Alert.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Sure to exit?", shadowOf(dialog()).getMessage().toString());
        press(BUTTON_POSITIVE);
        // Confirming exit kills the process and stops Alert. The activity is still usable here,
        // which lets the same Home test logout next.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Alert.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());

        // Logout is the first cell of page 1; confirming it stops Alert, starts Login and finishes
        // Home.
        tap(home, 1, 0);
        assertEquals("Sure to log out?", shadowOf(dialog()).getMessage().toString());
        press(BUTTON_POSITIVE);
        assertEquals(Alert.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void deviceLoginShowsTheAppNotice() throws Exception {
        // State 1 is a notice with a message and a link, and IsCancel 1 adds a Cancel button.
        server.setAppInfo(new JSONObject("{state:1,Msg:'Update ready',IsCancel:1,URL:'http://get.example'}"));
        Home home = login(LILI, 0).get();
        waitFor(() -> dialog() != null);
        assertEquals("Update ready", shadowOf(dialog()).getMessage().toString());
        assertEquals("App notice", shadowOf(dialog()).getTitle().toString());
        assertEquals("Cancel", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the notice's link.
        press(BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW + "http://get.example", started(home));
    }

    @Test
    public void noticeWithoutCancelAndAccountsGetNone() throws Exception {
        server.setAppInfo(new JSONObject("{state:1,Msg:'Hello',IsCancel:0,URL:'http://get.example'}"));
        Home home = login("demo", 101).get();
        waitFor(() -> text(home, R.id.battery_text).equals("82%"));
        // An account login shows no notice, even with one set.
        assertNull(dialog());
        Home device = login(LILI, 0).get();
        waitFor(() -> dialog() != null);
        // With IsCancel 0 the positive button is hidden and the negative button opens the link
        // instead.
        assertEquals(View.GONE, dialog().getButton(BUTTON_POSITIVE).getVisibility());
        press(BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_VIEW + "http://get.example", started(device));
    }

    /**
     * The Home of the last ad call, kept so tests can see which screen the ad started.
     */
    private Home adHome;

    /** Logs in by device with this ad as the app info; the ad's dialog. */
    Dialog ad(int type) throws Exception {
        // State 2 is an ad with a picture, a countdown in seconds and a link; Type is what each
        // test varies.
        server.setAppInfo(new JSONObject("{state:2,Pic:'ad.png',Seconds:3,URL:'http://ad.example'}").put("Type", type));
        adHome = login(LILI, 0).get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppInfoChecker.FullScreenDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void adShowsPictureUntilCountdownEnds() throws Exception {
        Dialog ad = ad(0);
        // The picture is loaded after the dialog shows, so the test waits for a drawable.
        waitFor(() -> ((ImageView) ad.findViewById(R.id.image_ad)).getDrawable() != null);
        assertFalse(ad.findViewById(R.id.buttonCountDown).isEnabled());
        // With a 3 second countdown the ad is still shown after 2 seconds and gone after 4. The
        // countdown button stays disabled for Type 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ad.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ad.isShowing());
    }

    @Test
    public void skippableAdAndItsLink() throws Exception {
        Dialog ad = ad(2);
        // With Type 2 the countdown button closes the ad at once. The ad is then shown again so
        // that a tap on the picture can be checked, which closes it and opens the link.
        ad.findViewById(R.id.buttonCountDown).performClick();
        assertFalse(ad.isShowing());
        ad.show();
        ad.findViewById(R.id.image_ad).performClick();
        assertFalse(ad.isShowing());
        assertEquals(Intent.ACTION_VIEW + "http://ad.example", started(adHome));
    }
}
