/*
 * Covers the warning list and its map screens, and the geofence list and its editor, against
 * ServerTestBase's server. signIn writes the account, login type and device to AppSettings before
 * each test, in place of Login and Main. open builds a screen, loaded waits for rows and lays them
 * out, and mapOf waits for the Google map. Tests add rows with server.addWarning and read outcomes
 * from visible row texts, map cameras, started intents and toasts.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.yw.blaupunkt.activity.DeviceMessage;
import com.yw.blaupunkt.activity.DeviceMessageLocation;
import com.yw.blaupunkt.activity.DeviceMessageLocationG;
import com.yw.blaupunkt.activity.DeviceZone;
import com.yw.blaupunkt.activity.DeviceZonePointG;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;

/** Warnings (DeviceMessage and its location screens) and geofences (DeviceZone, DeviceZonePointG). */
@Config(qualifiers = "w360dp-h640dp")
public class WarningsTest extends ServerTestBase {

    /** As Login stores an account login and Main the picked device: Lili (101). */
    @Before
    public void signIn() {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setUserId(1);
        settings.setLoginType(0);
        settings.setSelectedDeviceId(101);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for adapter rows, then idles so the ListView lays out its children; text reads
     * children, which exist only after layout.
     */
    private static ListView loaded(Activity activity, int id) {
        ListView rows = activity.findViewById(id);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /**
     * position is a child index among the laid-out rows, which equals the adapter position only
     * while the list is at its top.
     */
    private static String text(ListView rows, int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static GoogleMap mapOf(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static void waitForReply() {
        // Relies on the latest dialog being the loading dialog of the request just made.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void warningTapShowsItsPositionOnTheMap() {
        DeviceMessage list = open(DeviceMessage.class, new Intent());
        ListView rows = loaded(list, R.id.listView);
        // Device 101 starts with three warnings on the server.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Left geofence Home", text(rows, 1, R.id.msg_text));
        // A warning with a position opens the Google location screen.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceMessageLocationG.class.getName(), next.getComponent().getClassName());
        GoogleMap map = mapOf(open(DeviceMessageLocationG.class, next));
        // Exact equality is expected because the camera is set from the reply's coordinates.
        waitFor(() -> map.getCameraPosition().target.latitude == 47.476);
        assertEquals(19.059, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void baiduScreenShowsTheWarning() {
        // Opened directly with a warning id; the map zooms to 15 once the warning is placed.
        DeviceMessageLocation screen = open(DeviceMessageLocation.class, new Intent().putExtra("ExceptionID", 7));
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapsView)).getMap();
        waitFor(() -> map.getMapStatus().zoom == 15);
        assertEquals(47.4925, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void notifiedDeviceWithoutWarningsToastsNoResult() {
        // The deviceId extra replaces the selected device, and device 106 has no warnings.
        open(DeviceMessage.class, new Intent().putExtra("deviceId", 106));
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.no_result)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void zeroCoordinateMeansNoPosition() throws Exception {
        // Latitude 47.5 and longitude 0; addWarning returns the new warning's id.
        int id = server.addWarning(101, "Lng zero", 47.5, 0);
        DeviceMessage list = open(DeviceMessage.class, new Intent());
        ListView rows = loaded(list, R.id.listView);
        // Row 1 is "Low battery" at 0, 0: no location screen.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertNull(shadowOf(list).getNextStartedActivity());
        // Only the latitude is checked here, so the new row opens, but neither map places it.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(id, next.getIntExtra("ExceptionID", 0));
        GoogleMap google = mapOf(open(DeviceMessageLocationG.class, next));
        waitForReply();
        // The Google camera stays at latitude 0, so the warning is never placed.
        assertEquals(0, google.getCameraPosition().target.latitude, 0);
        BaiduMap baidu = ((MapView) open(DeviceMessageLocation.class, next).findViewById(R.id.bmapsView)).getMap();
        waitForReply();
        // The Baidu map keeps zoom 5 instead of the 15 a placed warning gets.
        assertEquals(5, baidu.getMapStatus().zoom, 0);
    }

    @Test
    public void listPagesAtItsEndAndRefreshRestartsAtPageOne() throws Exception {
        // 28 new warnings plus the 3 existing make 31, more than the first page of 30.
        for (int n = 0; n < 28; n++) server.addWarning(101, "Warn " + n, 47.5, 19.05);
        DeviceMessage list = open(DeviceMessage.class, new Intent());
        ListView rows = loaded(list, R.id.listView);
        assertEquals(30, rows.getAdapter().getCount());
        // ListView has no public getter for its scroll listener, so it is read by reflection.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(rows);
        // Stopping above the end asks for nothing.
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Selecting row 29, the last loaded row, and laying it out puts the list at its end, so
        // going idle asks for page two.
        rows.setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page two holds only the one remaining warning.
        waitFor(() -> rows.getAdapter().getCount() == 31);
        // The last page is loaded: the end asks for no more.
        rows.setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Refresh empties the list and reloads from the first page.
        list.findViewById(R.id.button_refresh).performClick();
        assertEquals(0, rows.getCount()); // the list is told at once that it was emptied
        waitForReply();
        // Only page one, 30 rows, comes back.
        assertEquals(30, rows.getAdapter().getCount());
    }

    @Test
    public void longPressAsksThenDeletesWithoutOpeningTheMap() {
        DeviceMessage list = open(DeviceMessage.class, new Intent());
        ListView rows = loaded(list, R.id.listView);
        View row = rows.getChildAt(1);
        // A point just inside row 1, relative to the list.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout makes the long press fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press consumed the gesture, so lifting the finger opens no location screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes the warning, leaving two rows.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Reopening the list shows the deletion was made on the server.
        ListView again = loaded(open(DeviceMessage.class, new Intent()), R.id.listView);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("SOS alarm", text(again, 1, R.id.msg_text));
    }

    @Test
    public void fenceTapEditsItAndTheListReloadsOnSave() {
        DeviceZone zone = open(DeviceZone.class, new Intent());
        ListView rows = loaded(zone, R.id.fence_list);
        assertEquals("School", text(rows, 1, R.id.fence_name));
        // Tapping a fence starts the editor with its values.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(zone).getNextStartedActivity();
        DeviceZonePointG editor = open(DeviceZonePointG.class, edit);
        GoogleMap map = mapOf(editor);
        // 200 m at 47.47 degrees and zoom 15 is 62 px; the ring is twice that wide.
        View ring = editor.findViewById(R.id.ring);
        assertEquals(122, ring.getLayoutParams().width);
        ((EditText) editor.findViewById(R.id.edit_radius)).setText("400");
        // Doubling the radius to 400 m roughly doubles the ring, to 246 px.
        assertEquals(246, ring.getLayoutParams().width);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 14));
        // One zoom level lower halves the scale, so 400 m at zoom 14 is as wide as 200 m at zoom
        // 15: 122 px.
        assertEquals(122, ring.getLayoutParams().width);
        editor.findViewById(R.id.button_save).performClick();
        waitFor(editor::isFinishing);
        // Result code 1 reports a saved fence.
        assertEquals(1, shadowOf(editor).getResultCode());
        // Returning code 1 to DeviceZone makes it reload the list.
        shadowOf(zone).receiveResult(edit, 1, null);
        waitFor(() -> "400".equals(text(rows, 0, R.id.fence_radius)));
        assertEquals("47.4722", text(rows, 0, R.id.fence_lat));
    }

    @Test
    public void noFenceOpensTheEditorForANewOne() {
        // Device 106 has no fences.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSelectedDeviceId(106);
        DeviceZone zone = open(DeviceZone.class, new Intent());
        waitForReply();
        // An empty fence reply starts the editor at once, with New set.
        Intent create = shadowOf(zone).getNextStartedActivity();
        assertTrue(create.getBooleanExtra("New", false));
        DeviceZonePointG editor = open(DeviceZonePointG.class, create);
        // The user moves the map: its centre is the fence's centre.
        mapOf(editor).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.498, 19.04), 15));
        ((EditText) editor.findViewById(R.id.edit_name)).setText("Park");
        ((EditText) editor.findViewById(R.id.edit_radius)).setText("150");
        editor.findViewById(R.id.button_save).performClick();
        waitFor(editor::isFinishing);
        // The saved new fence appears after DeviceZone reloads.
        shadowOf(zone).receiveResult(create, 1, null);
        ListView rows = loaded(zone, R.id.fence_list);
        assertEquals("Park", text(rows, 0, R.id.fence_name));
        assertEquals("47.498", text(rows, 0, R.id.fence_lat));
    }

    @Test
    public void deleteAsksThenReloadsAndToasts() {
        DeviceZone zone = open(DeviceZone.class, new Intent());
        ListView rows = loaded(zone, R.id.fence_list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // The second option in the long-press menu leads to the confirmation, whose OK deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.deleteSuccess)
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForReply();
        // Lays out the reloaded rows so text can read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("School", text(rows, 0, R.id.fence_name));
        zone.onResponse("GetGeofence", 0, "{}"); // a reply without its state empties the list, and the list is told
        assertEquals(0, rows.getCount());
    }

    @Test
    public void editorChecksNameAndRadiusAndReportsAFailedSave() {
        // Fence 3 belongs to the Car, not to Lili, so the server refuses it.
        DeviceZonePointG editor = open(DeviceZonePointG.class, new Intent().putExtra("New", false).putExtra("id", 3)
                .putExtra("name", "").putExtra("lat", "47.5136").putExtra("lng", "19.08").putExtra("radius", ""));
        mapOf(editor);
        EditText name = editor.findViewById(R.id.edit_name), radius = editor.findViewById(R.id.edit_radius);
        View save = editor.findViewById(R.id.button_save);
        // Read in pairs with inputs. An empty name, an empty radius and a radius of 99 are refused
        // before sending. 100 passes the checks but the server refuses it.
        int[][] cases = {{R.string.name_empty}, {R.string.radius_empty}, {R.string.radius_error_100}, {R.string.savefailed}};
        String[][] inputs = {{"", "500"}, {"Office", ""}, {"Office", "99"}, {"Office", "100"}};
        for (int n = 0; n < cases.length; n++) {
            name.setText(inputs[n][0]);
            radius.setText(inputs[n][1]);
            save.performClick();
            // Copied to a final local so the lambda can use it.
            String expected = editor.getString(cases[n][0]);
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // No attempt finished the editor, not even the sent one that failed.
        assertFalse(editor.isFinishing());
    }
}
