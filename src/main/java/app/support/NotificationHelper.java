/*
 * Builds and posts notifications on a single high-importance channel named after the app.
 * createChannel must run before showNotification, because Notification.Builder only attaches the
 * channel id and does not create it.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.yw.blaupunkt.R;

/** Posts the app's notifications on its one channel. */
public class NotificationHelper {
    /**
     * The same id links the channel to every notification built here.
     */
    public static final String CHANNEL_ID = "alerts";

    /** Creates the channel; the Application does it at start, before any notification. */
    public static void createChannel(Context context) {
        // IMPORTANCE_HIGH lets these notifications appear as heads-up alerts. Creating a channel
        // that already exists does not change its importance.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static void showNotification(Context context, int id, PendingIntent intent, String title, String text) {
        // setAutoCancel removes the notification when tapped, and the tap fires the given
        // PendingIntent.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bl_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        // Posting again with the same id replaces the earlier notification rather than adding a
        // second one.
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }
}
