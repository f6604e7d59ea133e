/*
 * Handles a stop broadcast by turning auto-reply off in the stored settings, cancelling the status
 * notification through NotificationHelper, and showing a short toast.
 */
package ro.talvatia.smsresponder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Handles the "Stop" action on the status bar notification. */
public final class StopReceiver extends BroadcastReceiver {

    public static final String ACTION_STOP = "ro.talvatia.smsresponder.STOP_AUTO_REPLY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent whose action is not ACTION_STOP, including one with a null action, returns
        // before any setting changes.
        if (!ACTION_STOP.equals(intent.getAction())) {
            return;
        }

        SettingsManager settings = new SettingsManager(context);
        settings.setAutoReplyEnabled(false);

        NotificationHelper.INSTANCE.cancel(context);

        Toast.makeText(context, context.getString(R.string.auto_reply_stopped_toast),
                Toast.LENGTH_SHORT).show();
    }
}
