/*
 * Refreshes the app's notification once the device has booted. It reacts to both the normal and
 * the locked (direct boot) boot-completed broadcasts and ignores every other action.
 */
package ro.talvatia.smsresponder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        if (Intrinsics.areEqual(action, Intent.ACTION_BOOT_COMPLETED) || Intrinsics.areEqual(action, Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
            Log.i("BootReceiver", "Boot completed - actualizare notificare");
            // Both boot actions lead to the same refresh through the shared INSTANCE, using the
            // receiver's own context.
            NotificationHelper.INSTANCE.update(context);
        }
    }
}
