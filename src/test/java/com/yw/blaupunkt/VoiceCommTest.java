/*
 * Covers VoiceComm: recording by holding the talk button, upload and reload into the list, the
 * minimum length, playback opened from a notification intent, and deletion by long press. open
 * stores device 101 as selected, builds the screen and waits until the list holds the expected
 * number of voices. hold presses with raw touch events, writes the test's bytes to the recording
 * path while the button is held, and advances the clock by the hold time. The active voice device
 * id in AppSettings and the file under TestRecord are the shared state the tests check.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.blaupunkt.activity.VoiceComm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import app.model.UserSession;
import app.support.AppSettings;

public class VoiceCommTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * hold writes here while the button is down, so on release the recording holds the test's
     * bytes.
     */
    private final File recording = new File(app.getFilesDir(), "TestRecord/SendVoice.amr");

    private ActivityController<VoiceComm> open(Intent intent, int voices) {
        // The intent may name another device; the notification test passes deviceId 102 and
        // expects it to win.
        AppSettings.getInstance(app).setSelectedDeviceId(101);
        ActivityController<VoiceComm> screen = Robolectric.buildActivity(VoiceComm.class, intent).setup();
        waitFor(() -> list(screen).getCount() == voices);
        return screen;
    }

    private static ListView list(ActivityController<VoiceComm> screen) {
        return screen.get().findViewById(R.id.listView);
    }

    /** Holds the talk button for ms milliseconds, the microphone's file written meanwhile. */
    private void hold(ActivityController<VoiceComm> screen, long ms, byte[] microphone) throws Exception {
        View talk = screen.get().findViewById(R.id.button_talk), ring = screen.get().findViewById(R.id.voice_level);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While held, the level ring is visible and animating.
        assertTrue(ring.isShown() && ring.getAnimation() != null);
        Files.write(recording.toPath(), microphone);
        // Advances the main looper by the hold time so any timed work during the hold runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The up event's time is ms after the down event at 0, so the hold lasts exactly ms.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(ring.isShown());
    }

    @Test
    public void heldRecordingReachesTheServerAndComesBackInTheList() throws Exception {
        ActivityController<VoiceComm> screen = open(new Intent(), 3);
        assertEquals(101, AppSettings.getInstance(app).getActiveVoiceDeviceId());
        // ISO-8859-1 maps each character to one byte, so the array is exactly these characters.
        byte[] amr = "#!AMR\n<\0\0\0".getBytes("ISO-8859-1");
        hold(screen, 2500, amr);
        // The upload comes back from the server as a fourth entry.
        waitFor(() -> list(screen).getCount() == 4);
        UserSession sent = (UserSession) list(screen).getItemAtPosition(3);
        assertTrue(sent.isEnabled());
        // 2500 ms is shown as 2 seconds: whole seconds only.
        assertEquals("2\"", sent.getEmail());
        // getUserName holds the voice's URL, and the bytes served there must equal those that were
        // recorded.
        assertArrayEquals(amr, new URL(sent.getUserName()).openStream().readAllBytes());
        screen.pause();
        // Pausing the screen clears the active voice device back to 0.
        assertEquals(0, AppSettings.getInstance(app).getActiveVoiceDeviceId());
    }

    @Test
    public void recordingUnderOneSecondIsDropped() throws Exception {
        ActivityController<VoiceComm> screen = open(new Intent(), 3);
        hold(screen, 900, "#!AMR\n".getBytes());
        // 900 ms is under one second, so the recording is refused with a toast and its file
        // deleted.
        assertEquals(app.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(recording.exists());
    }

    @Test
    public void voiceNotificationOpensItsDeviceAndATapPlaysTheVoice() throws Exception {
        DataSource[] played = new DataSource[1];
        // Records the data source the player was given and reports a 3000 ms duration, so playback
        // can proceed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = source;
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        Intent alert = new Intent().putExtra("deviceId", 102).putExtra("deviceName", "Bence");
        ActivityController<VoiceComm> screen = open(alert, 1);
        assertEquals("Bence", ((TextView) screen.get().findViewById(R.id.voice_title)).getText().toString());
        assertEquals(102, AppSettings.getInstance(app).getActiveVoiceDeviceId());
        ListView list = list(screen);
        // Tapping the icon starts playback of that voice.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon).performClick();
        waitFor(() -> played[0] != null);
        // The voice is stored locally under its id before it is played from that path.
        File file = new File(app.getFilesDir(), "TestRecord/4.amr");
        assertEquals(DataSource.toDataSource(file.getPath()), played[0]);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("#!AMR\n"));
    }

    @Test
    public void longPressDeletesTheVoice() {
        ActivityController<VoiceComm> screen = open(new Intent(), 3);
        ListView list = list(screen);
        // consumed, so lifting the finger does not also play the voice
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.icon).performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 2);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        open(new Intent(), 2);
    }
}
