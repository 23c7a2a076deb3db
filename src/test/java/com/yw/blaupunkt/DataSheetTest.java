/*
 * Opens the DataSheet screen with a device chosen straight in AppSettings, without logging in. It
 * then waits for the reading list or the no-data text, since both are filled only after the server
 * reply.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.blaupunkt.activity.DataSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.support.AppSettings;

public class DataSheetTest extends ServerTestBase {
    private Activity open(int deviceId) {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setSelectedDeviceId(deviceId);
        return Robolectric.buildActivity(DataSheet.class).setup().get();
    }

    @Test
    public void listsHeartRatesNewestFirst() {
        ListView list = open(103).findViewById(R.id.listView);
        // Device 103 has six readings, and the newest one comes first in the list.
        waitFor(() -> list.getCount() == 6);
        assertEquals("77 bpm", ((Map<?, ?>) list.getItemAtPosition(0)).get("value"));
        assertEquals("71 bpm", ((Map<?, ?>) list.getItemAtPosition(1)).get("value"));
        assertEquals("72 bpm", ((Map<?, ?>) list.getItemAtPosition(5)).get("value"));
    }

    @Test
    public void deviceWithoutReadingsShowsNoData() {
        Activity screen = open(101);
        TextView empty = screen.findViewById(R.id.heart_empty);
        // The empty-state text is set only once the reply arrives, so the test waits for it to be
        // non-empty.
        waitFor(() -> empty.getText().length() > 0);
        assertEquals(screen.getString(R.string.no_data), empty.getText().toString());
        assertTrue(empty.isShown());
    }
}
