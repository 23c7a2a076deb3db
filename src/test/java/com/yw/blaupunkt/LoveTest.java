/*
 * Drives the Love screen against the TrackingServer from ServerTestBase. send selects a device,
 * types a heart count, presses send and waits for the toast that reports the reply. The first test
 * reads the device settings back over HTTP to see the count stored as "flower". The second checks
 * that other replies toast the same strings as settings commands do.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.yw.blaupunkt.activity.Love;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import app.support.AppSettings;

public class LoveTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * toast is a string resource id; waitFor blocks for up to ten seconds until the latest toast
     * has exactly that text, and otherwise fails.
     */
    private void send(int deviceId, String hearts, int toast) {
        // Stored before the screen is built, so its setup sees this device.
        AppSettings.getInstance(app).setSelectedDeviceId(deviceId);
        Activity screen = Robolectric.buildActivity(Love.class).setup().get();
        ((EditText) screen.findViewById(R.id.love_count)).setText(hearts);
        screen.findViewById(R.id.button_love_send).performClick();
        waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendsTheHeartsToTheWatch() throws Exception {
        send(101, "3", R.string.commandsending);
        URL settings = new URL(server.getAddress() + "/GetDeviceSetInfo?DeviceID=101");
        // Reads the whole reply as UTF-8 and parses it as one JSON object.
        assertEquals("3", new JSONObject(new String(settings.openStream().readAllBytes(), "UTF-8")).getString("flower"));
    }

    @Test
    public void errorRepliesToastAsSettingsOneShotCommands() {
        send(105, "2", R.string.commandsave);
        // Device 999 is one the server does not know.
        send(999, "2", R.string.device_notexist);
    }
}
