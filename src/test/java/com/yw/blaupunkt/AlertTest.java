/*
 * Tests the Alert service as Home starts it. start logs in through HomeTest.login, takes the
 * service intent Home started, and runs create and startCommand, which makes the first poll. poll
 * fires the service's repeating alarm. settle waits a fixed second where the check is that nothing
 * appears. The tests check the warning notifications, which use ids from 10005 upward, and the
 * voice notification, which reuses id 1.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;

import com.yw.blaupunkt.activity.*;
import com.yw.blaupunkt.service.Alert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import app.support.AppSettings;

public class AlertTest extends ServerTestBase {
    private Home home;
    private ServiceController<Alert> alert;

    /** Logs in, and starts the Alert service as Home asks for it; its first poll runs at once. */
    private ShadowNotificationManager start(String name, int deviceId) throws Exception {
        home = HomeTest.login(name, deviceId).get();
        // Flags 0 and start id 1, as for a first start.
        alert = Robolectric.buildService(Alert.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        return shadowOf(home.getSystemService(NotificationManager.class));
    }

    /** Fires the service's repeating alarm, which polls again, and waits for the replies. */
    private void poll() {
        ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
    }

    private static void settle() {
        // There is no condition to wait on when checking that nothing was posted, so this just
        // lets one second of wall time pass.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The voice notification: it takes id 1, the id of the service's own foreground notification. */
    private static Notification voice(ShadowNotificationManager nm) {
        Notification n = nm.getNotification(1);
        // A notification at id 1 with no text is taken to be the service's own foreground
        // notification, so null here means no voice notification yet.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT) == null ? null : n;
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Logged in to the account with device 101 selected, the warning of device 102 is still
     * notified and opens that device's messages. The new voice of 101 is notified under that
     * device's name and opens its voice screen.
     */
    @Test
    public void newWarningAndNewVoiceAreNotified() throws Exception {
        ShadowNotificationManager nm = start("demo", 101);
        waitFor(() -> nm.getNotification(10007) != null);
        Notification warn = nm.getNotification(10007);
        assertEquals("BenceSOS alarm", warn.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DeviceMessage.class.getName(), opens(warn).getComponent().getClassName());
        assertEquals(102, opens(warn).getIntExtra("deviceId", 0));
        settle();
        assertNull(voice(nm));

        server.addVoice(101, 3);
        poll();
        Notification voice = voice(nm);
        assertEquals("Lili", voice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VoiceComm.class.getName(), opens(voice).getComponent().getClassName());
        assertEquals(101, opens(voice).getIntExtra("deviceId", 0));
        alert.destroy();
    }

    @Test
    public void voiceNotifiesOnlyForNewVoicesAfterTheFirstReplyOfAnInactiveDevice() throws Exception {
        ShadowNotificationManager nm = start("358511020001030", 0);
        waitFor(() -> nm.getNotification(10005) != null);
        assertEquals("Fall alarm", nm.getNotification(10005).extras.getString(Notification.EXTRA_TITLE));
        // The service's foreground notification also opens the device message screen.
        assertEquals(DeviceMessage.class.getName(),
                opens(shadowOf(alert.get()).getLastForegroundNotification()).getComponent().getClassName());
        AppSettings.getInstance(home).setActiveVoiceDeviceId(103);
        server.addVoice(103, 2);
        poll();
        // No voice notification is posted while 103 is the active voice device.
        assertNull(voice(nm));
        AppSettings.getInstance(home).setActiveVoiceDeviceId(0);
        poll();
        // Voices already returned by an earlier reply are not notified after the device stops
        // being active; only the ones added afterwards are.
        assertNull(voice(nm));
        server.addVoice(103, 2);
        poll();
        assertEquals("Grandpa", voice(nm).extras.getString(Notification.EXTRA_TITLE));
        server.addWarning(103, "SOS alarm", 47.47, 19.06);
        poll();
        // A warning added later gets its own new notification id.
        assertEquals("SOS alarm", nm.getNotification(10008).extras.getString(Notification.EXTRA_TITLE));
        alert.destroy();
        // Destroying the service removes every notification and cancels its alarm.
        assertEquals(0, nm.size());
        assertNull(shadowOf(home.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
