/*
 * Exercises the tracking, panorama and history screens in both their Google and Baidu map forms,
 * against the TrackingServer from ServerTestBase. Each test picks a device with select, opens
 * screens through open so the @After method can pause them, and feeds the user's own position in
 * through fix. waitFor pumps the main looper until the server's replies show on screen. Private
 * fields of the activities and their map objects are read by reflection to check markers, lines
 * and map state. Expected texts and coordinates follow from the server's device data.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.yw.blaupunkt.activity.DeviceHistory;
import com.yw.blaupunkt.activity.DeviceHistoryView;
import com.yw.blaupunkt.activity.DeviceHistoryViewG;
import com.yw.blaupunkt.activity.DeviceTracking;
import com.yw.blaupunkt.activity.DeviceTrackingG;
import com.yw.blaupunkt.activity.PanoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import app.support.AppSettings;

/** Live tracking, the panorama and history playback on both map kinds, against the stand-in. */
public class MapsTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened in a test, kept so pauseScreens can reach them all afterwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Counts simulated fixes, so that each fix is stamped later than the one before.
     */
    private int fixes;

    /** Robolectric's Geocoder finds nothing; this one names every place. */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Fo utca 1");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void grantLocation() {
        // Granted before each test so the screens' location requests are permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Pausing stops the screens' tick threads. */
    @After
    public void pauseScreens() {
        // JUnit runs a subclass's @After before the base class's, so the screens stop before
        // ServerTestBase interrupts threads and stops the server.
        for (ActivityController<?> c : opened) c.pause();
    }

    /** The selected device as a device login stores it. */
    private void select(int id, String name, int model) {
        AppSettings s = AppSettings.getInstance(app);
        s.setLoginType(1);
        s.setSelectedDeviceId(id);
        s.setSelectedDeviceName(name);
        s.setDeviceModel(model);
    }

    /**
     * The controller is listed before setup, so pauseScreens also reaches a screen whose setup
     * throws.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().get();
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The first fix is stamped at 20 s and the second at 40 s, so consecutive fixes are always
        // 20 s apart.
        l.setElapsedRealtimeNanos(++fixes * 20_000_000_000L); // past the listeners' 10 s interval
        // Delivers the fix to the listeners registered with the shadowed LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // A condition that is already true makes waitFor idle the main looper once, which runs the
        // work the listeners posted before the caller reads the screen.
        waitFor(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(View v) {
        // A ColorDrawable gives its colour directly; for any other background this casts to
        // GradientDrawable and reads the default colour of its colour list.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor()
                : ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    /** The follow button's colour after each of three presses (the three modes). */
    private static String cycle(View button) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            button.performClick();
            // Each press is read right after the click, so the result holds three colours, each
            // followed by a space, trailing space included.
            s.append(Integer.toHexString(color(button))).append(' ');
        }
        return s.toString();
    }

    /** How many locate commands the stand-in holds for the device. */
    private int locateCommands(int id) {
        try (Scanner in = new Scanner(new URL(server.getAddress() + "/GetCommandList?DeviceID=" + id).openStream())) {
            // The \A delimiter makes next() return the whole reply. Splitting on the quoted CR key
            // gives one more piece than there are occurrences: a reply holding it twice splits
            // into three pieces and counts 2.
            return in.useDelimiter("\\A").next().split("\"CR\"").length - 1;
        } catch (java.io.IOException e) {
            // An I/O failure ends the test here, with the cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    @Config(shadows = NamingGeocoder.class)
    public void googleTrackingShowsDeviceAddressDistanceAndRoute() {
        select(101, "Lili", 156);
        DeviceTrackingG a;
        synchronized (server) { // holds the stand-in's replies back until my fix is in
            a = open(DeviceTrackingG.class, null);
            fix(47.4991, 19.0457);
        }
        // Waits for both the reverse-geocoded status text and the marker field before the marker's
        // title is read.
        waitFor(() -> text(a, R.id.statusText).equals("Lili:Fo utca 1") && getField(a, "marker") != null);
        // (?s) lets .* cross line breaks, and 3\d accepts any stop from 30 to 39 minutes.
        assertTrue(((Marker) getField(a, "marker")).getTitle().matches("(?s)Lili\nGPS Online .*\nDirection:North\nStopped:3\\dmin"));
        assertTrue(text(a, R.id.markerTitleText).startsWith("Lili\n"));
        // The two latitudes differ by 0.0088° at the same longitude, about 978.5 m, which the
        // label shows as 979m.
        assertEquals("Distance 979m", text(a, R.id.distanceText));
        Polyline route = getField(a, "routeLine");
        // assertSame requires the first route point to be the very LatLng object held in
        // targetLocation, not just an equal one.
        assertSame(getField(a, "targetLocation"), route.points.get(0)); // from the position just placed
        // A delta of 0 demands exact equality with the device latitude.
        assertEquals(47.5079, route.points.get(0).latitude, 0);
        assertEquals(47.4991, route.points.get(1).latitude, 0);

        // One colour per follow mode. After three presses the button is back in the mode it
        // started in.
        assertEquals("ff81c784 ff64b5f6 ffbdbdbd ", cycle(a.findViewById(R.id.followButton)));
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        // Checking the box must leave the map fragment's view with this exact background colour.
        assertEquals(0xff3b4a35, color(a.getFragmentManager().findFragmentById(R.id.map_frame).getView()));
        a.findViewById(R.id.go2googleMapButton).performClick();
        // The external map intent carries the device's coordinates, not the user's, both as the
        // point and as the query.
        assertEquals("geo:47.5079,19.0457?q=47.5079,19.0457", shadowOf(a).getNextStartedActivity().getDataString());

        int sent = locateCommands(101);
        a.findViewById(R.id.refreshButton).performClick();
        // A refresh must add exactly one locate command on the server for this device.
        waitFor(() -> locateCommands(101) == sent + 1);

        opened.get(0).pause().resume(); // my position is followed again after the screen was left
        // This fix is 0.0178° south of the device, about 1979 m, and the label shows it as 1km.
        fix(47.4901, 19.0457);
        assertEquals("Distance 1km", text(a, R.id.distanceText));
        // Reads the lines list of the map object held in the map field; after two routes it must
        // still hold one.
        assertEquals(1, ((List<?>) getField(getField(a, "map"), "lines")).size()); // each new route replaces the last
    }

    @Test
    public void googleTrackingButtonsBeforeAnyPositionDoNothing() {
        select(101, "Lili", 156);
        // The screen is opened and clicked while the server monitor is held, so the check runs
        // before any reply has reached it.
        synchronized (server) { // no device position and no fix of mine yet
            DeviceTrackingG a = open(DeviceTrackingG.class, null);
            View follow = a.findViewById(R.id.followButton);
            follow.performClick();
            follow.performClick(); // back to no following: nothing to fit the view to
            a.findViewById(R.id.go2googleMapButton).performClick();
            // No activity was started: with no device position there is nothing to open the
            // external map at.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void baiduTrackingShowsDeviceAddressDistanceAndRoute() {
        select(104, "Car", 71);
        DeviceTracking a = open(DeviceTracking.class, null);
        fix(47.4991, 19.0457);
        // Expects the device's coordinates, to five decimals with hemisphere letters, in place of
        // an address.
        waitFor(() -> text(a, R.id.textView_address).equals("Car:47.51360 N, 19.08000 E"));
        assertTrue(text(a, R.id.textcache).matches("Car\nBD\\+GPS Online \n.*\nSpeed:42.0Km/h  \nCourse:East"));
        // The device lies 0.0145° north and 0.0343° east of the fix, about 1612 m and 2577 m, so
        // the distance is about 3040 m and shows as 3km.
        assertEquals("Distance between you and car: 3km", text(a, R.id.textView_distance));
        assertNotNull(getField(a, "trackLine"));

        assertEquals("ff81c784 ff64b5f6 ffbdbdbd ", cycle(a.findViewById(R.id.button_location)));
        for (int i = 0; i < 2; i++) { // to me, then to the device, which the map's later report keeps
            a.findViewById(R.id.button_location).performClick();
            waitFor(() -> true);
        }
        // After those two clicks the map centre must be the device latitude, to within 1e-9.
        assertEquals(47.5136, ((BaiduMap) getField(a, "baiduMap")).getMapStatus().target.latitude, 1e-9);
        ((CheckBox) a.findViewById(R.id.checkBox_maptype)).setChecked(true);
        assertEquals(0xff3b4a35, color(a.findViewById(R.id.bmapsView)));
        a.findViewById(R.id.button_carandperson).performClick();
        // Coordinates are written without trailing zeros, so 19.0800 appears as 19.08.
        assertEquals("geo:47.5136,19.08?q=47.5136,19.08", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btn_panoview).performClick();
        assertEquals(PanoView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // model 71 polls at once instead of sending the locate command
        Dialog lastPoll = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.button_refresh).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != lastPoll && !ShadowDialog.getLatestDialog().isShowing());
        // The server still holds a single locate command for this device after the refresh.
        assertEquals(1, locateCommands(104));
    }

    @Test
    public void panoramaShowsAtDevicePosition() {
        select(104, "Car", 71);
        PanoView a = open(PanoView.class, null);
        // The panorama view is the first child of the content view, and its lat and lon fields are
        // read directly.
        PanoramaView pano = (PanoramaView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // lat stays 0 until the device position has reached the view.
        waitFor(() -> pano.lat != 0);
        assertEquals(19.08, pano.lon, 0);
        assertEquals(47.5136, pano.lat, 0);
        // Selecting device 0 with an empty name leaves no position to show, and the next screen
        // toasts instead.
        select(0, "", 0);
        open(PanoView.class, null);
        waitFor(() -> "No panorama".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyRangeTodayYesterdayAndCustom() {
        select(101, "Lili", 156);
        DeviceHistory a = open(DeviceHistory.class, null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        ((CheckBox) a.findViewById(R.id.lineCheckBox)).setChecked(true);
        a.findViewById(R.id.searchButton).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceHistoryViewG.class.getName(), search.getComponent().getClassName());
        // With no range chosen, the search covers today from midnight up to a current time.
        assertEquals(today + " 00:00", search.getStringExtra("start"));
        assertTrue(search.getStringExtra("end").startsWith(today + " "));
        // Defaults opposite to the expected values mean these pass only if the extras are actually
        // present.
        assertFalse(search.getBooleanExtra("showlbs", true));
        assertTrue(search.getBooleanExtra("showline", false));
        // A second screen opens with the line box already checked, so that choice outlives the
        // first screen.
        assertTrue(((CheckBox) open(DeviceHistory.class, null).findViewById(R.id.lineCheckBox)).isChecked());

        a.findViewById(R.id.yesterdayRadio).performClick();
        // The calendar moves back one day, to match the yesterday radio.
        c.add(Calendar.DATE, -1);
        String yesterday = day.format(c.getTime());
        assertEquals(yesterday + " 00:00 " + yesterday + " 23:59", range(a));

        a.findViewById(R.id.customRadio).performClick();
        a.findViewById(R.id.startDateView).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 1, 29);
        ok();
        a.findViewById(R.id.startTimeView).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 30);
        ok();
        assertEquals("2024/02/29 08:30 2024/02/29 23:59", range(a)); // the end moved with the start date
        a.findViewById(R.id.searchButton).performClick();
        assertEquals("2024/02/29 23:59", shadowOf(a).getNextStartedActivity().getStringExtra("end"));

        a.findViewById(R.id.endDateView).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 1, 28);
        ok();
        a.findViewById(R.id.searchButton).performClick();
        assertEquals("Start time is after end time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Null shows that no playback screen was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Presses OK on the open picker; its listener runs from the looper. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper once, so the picker's listener has run before the fields are read.
        waitFor(() -> true);
    }

    private static String range(Activity a) {
        // Start date, start time, end date and end time, joined by single spaces.
        return text(a, R.id.startDateView) + " " + text(a, R.id.startTimeView) + " "
                + text(a, R.id.endDateView) + " " + text(a, R.id.endTimeView);
    }

    /** Today's range with the line shown, as DeviceHistory's search passes it. */
    private Intent todaysRange(boolean lbs) {
        // Opened through open, so pauseScreens also pauses this search screen.
        DeviceHistory h = open(DeviceHistory.class, null);
        ((CheckBox) h.findViewById(R.id.lbsCheckBox)).setChecked(lbs);
        ((CheckBox) h.findViewById(R.id.lineCheckBox)).setChecked(true);
        h.findViewById(R.id.searchButton).performClick();
        // The intent is returned without being run; callers open it themselves, retargeting it
        // with setClass for the Baidu playback.
        return shadowOf(h).getNextStartedActivity();
    }

    @Test
    public void googlePlaybackMarksEachPointOnceAndPlays() {
        select(101, "Lili", 156);
        DeviceHistoryViewG a = open(DeviceHistoryViewG.class, todaysRange(true));
        SeekBar track = a.findViewById(R.id.trackSeekBar);
        // Seven points give a seek bar maximum of 6, positions 0 to 6. The wait also requires
        // every shown dialog to be closed.
        waitFor(() -> track.getMax() == 6 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        List<Marker> markers = getField(a, "markers");
        assertEquals(7, markers.size());
        assertEquals(7, ((Polyline) getField(a, "routeLine")).points.size());
        track.setProgress(4);
        assertEquals(markers.get(4).getTitle(), text(a, R.id.trackTitle));
        ((GoogleMap.OnMarkerClickListener) a).onMarkerClick(markers.get(1));
        assertEquals(1, track.getProgress());
        assertEquals(markers.get(1).getTitle(), text(a, R.id.trackTitle));

        ((SeekBar) a.findViewById(R.id.speedSeekBar)).setProgress(100);
        CheckBox play = a.findViewById(R.id.playCheckBox);
        play.setChecked(true);
        // At full speed, playback runs to the last point and unchecks the play box itself.
        waitFor(() -> !play.isChecked());
        assertEquals(6, track.getProgress());
        assertEquals(markers.get(6).getTitle(), text(a, R.id.trackTitle));
    }

    @Test
    public void baiduPlaybackMarksEachPointAndPlays() {
        select(104, "Car", 71);
        // setClass keeps the range extras and sends them to the Baidu playback screen.
        DeviceHistoryView a = open(DeviceHistoryView.class, todaysRange(false).setClass(app, DeviceHistoryView.class));
        SeekBar track = a.findViewById(R.id.seekBar_play);
        // Four points give a seek bar maximum of 3.
        waitFor(() -> track.getMax() == 3);
        assertEquals(5, ((List<?>) getField(getField(a, "map"), "overlays")).size()); // 4 markers, 1 line
        track.setProgress(2);
        assertTrue(text(a, R.id.textcache).matches("Car BD\\+GPS\n.*\nCourse:Northeast"));
        ((SeekBar) a.findViewById(R.id.seekBar_Speed)).setProgress(100);
        CheckBox play = a.findViewById(R.id.checkBox_play);
        play.setChecked(true);
        waitFor(() -> !play.isChecked());
        assertTrue(text(a, R.id.textcache).endsWith("\nCourse:East"));
        select(103, "Grandpa", 158);
        DeviceHistoryView one = open(DeviceHistoryView.class, todaysRange(false).setClass(app, DeviceHistoryView.class));
        // Device 103 has a single point, so only its marker is added.
        waitFor(() -> ((List<?>) getField(getField(one, "map"), "overlays")).size() == 1); // its marker: one point makes no line
    }

    @Test
    public void emptyHistoryToastsAndCloses() {
        select(105, "Rex", 150);
        // One range intent serves both screens; setClass retargets it for the second.
        Intent range = todaysRange(true);
        Activity g = open(DeviceHistoryViewG.class, range);
        waitFor(() -> "No history data".equals(ShadowToast.getTextOfLatestToast()) && g.isFinishing());
        Activity b = open(DeviceHistoryView.class, range.setClass(app, DeviceHistoryView.class));
        // The two playback screens toast different texts for the same empty range, and both
        // finish.
        waitFor(() -> "No result".equals(ShadowToast.getTextOfLatestToast()) && b.isFinishing());
    }

    @Test
    public void distanceLabelFollowsFixSourceThresholds() {
        // The fixes step south of the device, so each label can be read against the thresholds.
        select(102, "Bence", 184); // WIFI fix: same place within 200 m
        DeviceTrackingG g = open(DeviceTrackingG.class, null);
        waitFor(() -> getField(g, "marker") != null);
        String[] seen = new String[3];
        double[] south = {0.00135, 0.0027, 0.0135}; // 150.3 m, 300.6 m, 1502.8 m
        for (int i = 0; i < 3; i++) {
            fix(47.4925 - south[i], 19.0513);
            seen[i] = text(g, R.id.distanceText);
        }
        // 150.3 m falls within 200 m and shows as Same location, while 1502.8 m shows as 1km.
        assertEquals("Same location|Distance 300m|Distance 1km", String.join("|", seen));
        // Latitude 20 is some 3060 km south of the device, so the whole distance row is hidden.
        fix(20, 19.0513); // over 3000 km
        assertEquals(View.GONE, g.findViewById(R.id.distanceLayout).getVisibility());

        select(105, "Rex", 150); // LBS fix: nearby within 500 m
        DeviceTracking b = open(DeviceTracking.class, null);
        waitFor(() -> getField(b, "carLatLng") != null);
        fix(47.53 - 0.0036, 19.03); // 400.3 m
        // With an LBS fix, 400.3 m is inside the 500 m radius and shows as Nearby.
        assertEquals("Nearby", text(b, R.id.textView_distance));
        fix(47.53 - 0.0054, 19.03); // 600.4 m
        assertEquals("Distance between you and car: 600m", text(b, R.id.textView_distance));
    }

    @Test
    public void titlesSplitStopTimeAndNameCourse() {
        select(105, "Rex", 150);
        DeviceTrackingG t = open(DeviceTrackingG.class, null);
        waitFor(() -> getField(t, "marker") != null);
        // Long stops are written as days, hours and minutes.
        assertTrue(((Marker) getField(t, "marker")).getTitle().matches("(?s)Rex\nLBS .*\nDirection:South\nStopped:2d0h30min"));

        select(104, "Car", 71);
        DeviceHistoryViewG h = open(DeviceHistoryViewG.class, todaysRange(true));
        waitFor(() -> ((List<?>) getField(h, "markers")).size() == 4);
        StringBuilder titles = new StringBuilder();
        // . does not match a newline, so the replacement removes every full line and keeps only
        // the last line of each title.
        for (Marker m : (List<Marker>) getField(h, "markers")) titles.append(m.getTitle().replaceAll(".*\n", "")).append('|');
        // The first history point shows its stop time, and the later points show their direction.
        assertEquals("Stop time:5h0min|Direction:Northeast|Direction:Northeast|Direction:East|", titles.toString());
    }

    @Test
    public void refreshToastsLocateCommandReplyAfterTheSilentFirst() {
        select(999, "Gone", 184); // a device the server does not know
        DeviceTrackingG g = open(DeviceTrackingG.class, null);
        // Waits until the screen has taken its first command reply without a toast; the null below
        // proves nothing was shown for it.
        waitFor(() -> !(boolean) getField(g, "suppressToast"));
        assertNull(ShadowToast.getTextOfLatestToast());
        g.findViewById(R.id.refreshButton).performClick();
        waitFor(() -> "Device not registered".equals(ShadowToast.getTextOfLatestToast()));

        // The Baidu tracking screen follows the same pattern, using its own flag and wording.
        DeviceTracking b = open(DeviceTracking.class, null);
        waitFor(() -> !(boolean) getField(b, "ignoreCommandResult"));
        b.findViewById(R.id.button_refresh).performClick();
        waitFor(() -> "Device does not exist".equals(ShadowToast.getTextOfLatestToast()));
    }
}
