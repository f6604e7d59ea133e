/*
 * Posts a single ongoing, low-priority notification that reports whether auto-reply is in
 * vacation, working-hours or off-hours mode, or removes it when auto-reply is off. update reads
 * SettingsManager on each call, so it must be called again whenever settings change. It creates
 * the channel first because on Android 8.0 and later a notification on a missing channel is not
 * shown. All posting and cancelling use one id, so each update replaces the previous notification,
 * and the shared INSTANCE holds no state.
 */
package ro.talvatia.smsresponder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

/**
 * Shows an ongoing notification while auto-reply is active,
 * displaying the current status (In working hours / Out of hours / Vacation).
 *
 * Call {@link #update(Context)} any time the enabled state or schedule changes.
 * Call {@link #cancel(Context)} to remove the notification.
 */
public final class NotificationHelper {

    /**
     * Shared by update and cancel so a later notify replaces, and cancel removes, the same
     * notification.
     */
    public static final int    NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID     = "sms_responder_status";
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private NotificationHelper() {}

    /** Create (or update) the status notification. */
    public void update(@NonNull Context context) {
        ensureChannel(context);

        SettingsManager settings = new SettingsManager(context);
        // When auto-reply is disabled, any notification left from an earlier update is removed and
        // no new one is posted.
        if (!settings.isAutoReplyEnabled()) {
            cancel(context);
            return;
        }

        long now = System.currentTimeMillis();
        String statusText;
        // Vacation is checked first, so a vacation period wins even during working hours.
        if (settings.isInVacationPeriod(now)) {
            statusText = context.getString(R.string.notification_status_vacation);
        } else if (settings.isInWorkHours(now)) {
            statusText = context.getString(R.string.notification_status_in_hours);
        } else {
            statusText = context.getString(R.string.notification_status_off_hours);
        }

        // Tapping the notification opens the app
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 0 and 1 keep the open and stop PendingIntents distinct; FLAG_IMMUTABLE is
        // required when targeting Android 12 or later.
        PendingIntent openPi = PendingIntent.getActivity(
                context, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // "Stop" action button stops auto-reply without opening the app
        Intent stopIntent = new Intent(context, StopReceiver.class);
        stopIntent.setAction(StopReceiver.ACTION_STOP);
        PendingIntent stopPi = PendingIntent.getBroadcast(
                context, 1, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing keeps it from being swiped away, so the Stop action is the way to end auto-reply
        // from the notification; no time is shown because the text describes a state, not an
        // event.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(statusText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(statusText))
                .setOngoing(true)
                .setContentIntent(openPi)
                .addAction(0, context.getString(R.string.notification_stop_action), stopPi)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setShowWhen(false)
                .build();

        // If posting is refused, the SecurityException is swallowed so update returns normally
        // without a notification.
        try {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) nm.notify(NOTIFICATION_ID, notification);
        } catch (SecurityException ignored) {
            // Posting not permitted; fail silently
        }
    }

    /** Remove the notification. */
    public void cancel(@NonNull Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null) nm.cancel(NOTIFICATION_ID);
    }

    public void ensureChannel(@NonNull Context context) {
        // Channels exist only from API 26; below that the notification's own priority applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Creating a channel that already exists is allowed and only refreshes its name and
        // description, so calling this on every update is harmless.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(
                context.getString(R.string.notification_channel_description));
        channel.setShowBadge(false);
        channel.enableVibration(false);
        // A null sound together with disabled vibration keeps this status channel silent.
        channel.setSound(null, null);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null) nm.createNotificationChannel(channel);
    }
}
