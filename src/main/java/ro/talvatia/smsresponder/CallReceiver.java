/*
 * Watches phone state broadcasts for missed calls and, two seconds after such a call ends, sends
 * an automatic SMS reply and records the outcome in CallHistory. Static volatile flags carry the
 * ringing, answered and number state across separate broadcast deliveries: RINGING sets them,
 * OFFHOOK marks an answer, and IDLE starts processing only for a ring that was never answered,
 * then resets them. processCall checks the SEND_SMS permission and the SettingsManager switch and
 * schedule, then finds the receiving SIM from the call log. It skips calls that came in on the
 * other SIM and sends through sendSms, which tries the detected subscription before the default
 * SmsManager.
 */
package ro.talvatia.smsresponder;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class CallReceiver extends BroadcastReceiver {
    /**
     * Status strings stored with each history entry. CallHistory treats a stored entry without a
     * status as SENT.
     */
    public static final String STATUS_IN_WORK_HOURS = "IN_WORK_HOURS";
    public static final String STATUS_NO_PERMISSION = "NO_PERMISSION";
    public static final String STATUS_SEND_FAILED = "SEND_FAILED";
    public static final String STATUS_SENT = "SENT";
    public static final String STATUS_SENT_VIA_DEFAULT = "SENT_VIA_DEFAULT";
    public static final String STATUS_SIM_EXCLUDED = "SIM_EXCLUDED";
    private static final String TAG = "CallReceiver";
    /**
     * These are static because each broadcast may be delivered to a new receiver object. volatile
     * makes writes from one delivery visible to the next.
     */
    private static volatile boolean callAnswered;
    private static volatile String pendingNumber;
    private static volatile boolean wasRinging;

    /**
     * Sends through the default SmsManager: from the system service on Android 12 (S) and later,
     * from the static getter before that. It returns false if there is no manager or if anything
     * throws. No sent or delivery intents are passed, so true only means the send call returned
     * without an exception.
     */
    private final boolean trySendWithDefault(Context context, String phoneNumber, String message) {
        SmsManager smsManager;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                smsManager = context.getSystemService(SmsManager.class);
                if (smsManager == null) {
                    return false;
                }
            } else {
                smsManager = SmsManager.getDefault();
                Intrinsics.checkNotNull(smsManager);
            }
            ArrayList<String> parts = smsManager.divideMessage(message);
            // divideMessage decides the route. Text that fits one SMS goes as a single message,
            // and longer text goes as one multipart send.
            if (parts.size() <= 1) {
                smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            } else {
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
            }
            Log.i(TAG, "SMS trimis cu default");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "trySendWithDefault esec", e);
            return false;
        }
    }

    /**
     * Returns the subscription id of the active SIM in the given slot. A negative slot, a missing
     * service or list, no matching slot, or any exception gives -1.
     */
    private final int subIdForSlot(Context context, int simSlot) {
        if (simSlot < 0) {
            return -1;
        }
        try {
            SubscriptionManager subMgr = context.getSystemService(SubscriptionManager.class);
            if (subMgr == null) {
                return -1;
            }
            List<SubscriptionInfo> infos = subMgr.getActiveSubscriptionInfoList();
            if (infos == null) {
                return -1;
            }
            SubscriptionInfo targetInfo = null;
            for (SubscriptionInfo info : infos) {
                if (info.getSimSlotIndex() == simSlot) {
                    targetInfo = info;
                    break;
                }
            }
            if (targetInfo != null) {
                return targetInfo.getSubscriptionId();
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same sending steps as trySendWithDefault, but bound to one subscription id:
     * createForSubscriptionId on S and later, getSmsManagerForSubscriptionId before that.
     */
    private final boolean trySendWithSubId(Context context, String phoneNumber, String message, int subId) {
        SmsManager smsManager;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SmsManager defaultManager = context.getSystemService(SmsManager.class);
                if (defaultManager == null) {
                    return false;
                }
                smsManager = defaultManager.createForSubscriptionId(subId);
            } else {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
            }
            Intrinsics.checkNotNull(smsManager);
            ArrayList<String> parts = smsManager.divideMessage(message);
            if (parts.size() <= 1) {
                smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            } else {
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
            }
            Log.i(TAG, "SMS trimis cu subId=" + subId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "trySendWithSubId esec", e);
            return false;
        }
    }

    /**
     * Returns (slot, subId) for the call-log row of this caller, or (-1, -1) when the SIM can't be
     * determined. Without READ_CALL_LOG it gives up at once, which later makes sendSms use the
     * default route.
     */
    private final Pair<Integer, Integer> detectSimFromCallLog(Context context, String number) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return new Pair<>(-1, -1);
        }
        StringBuilder digitsBuilder = new StringBuilder();
        int length = number.length();
        for (int i = 0; i < length; i++) {
            char it = number.charAt(i);
            if (Character.isDigit(it)) {
                digitsBuilder.append(it);
            }
        }
        // Numbers are compared on digits only. "+40 712-345" and "40712345" both reduce to
        // 40712345 and match, but a local form with a different prefix does not.
        String desired = StringsKt.trim(digitsBuilder.toString()).toString();
        // A number with no digits returns early, so it can't match call-log rows whose number also
        // has no digits.
        if (desired.length() == 0) {
            return new Pair<>(-1, -1);
        }
        // Rows come newest first. try-with-resources closes the cursor on every return path,
        // including the early returns inside the loop.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC")) {
            if (cursor == null) {
                return new Pair<>(-1, -1);
            }
            int colNum = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int colSub = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
            if (colSub < 0) {
                colSub = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
            }
            // Only the most recent call log entries are checked
            int attempts = 0;
            // Looks at no more than the 10 newest rows, and the first matching row decides the
            // result. If that row has no account column, a null id or a non-numeric id, the search
            // ends with (-1, -1) instead of trying older rows.
            while (cursor.moveToNext() && attempts < 10) {
                attempts++;
                String logged = "";
                if (colNum >= 0) {
                    String value = cursor.getString(colNum);
                    if (value != null) {
                        logged = value;
                    }
                }
                StringBuilder loggedBuilder = new StringBuilder();
                int loggedLength = logged.length();
                for (int i = 0; i < loggedLength; i++) {
                    char it = logged.charAt(i);
                    if (Character.isDigit(it)) {
                        loggedBuilder.append(it);
                    }
                }
                String loggedDigits = StringsKt.trim(loggedBuilder.toString()).toString();
                if (!loggedDigits.equals(desired)) {
                    continue;
                }
                if (colSub < 0) {
                    return new Pair<>(-1, -1);
                }
                String subIdStr = cursor.getString(colSub);
                if (subIdStr == null) {
                    return new Pair<>(-1, -1);
                }
                // The stored account id is parsed in base 10, mapped to a slot, and then mapped
                // back to that slot's active subscription id. For example, id 5 on slot 1 gives
                // (1, subIdForSlot(1)). An unresolved slot gives (-1, -1) because subIdForSlot
                // rejects negative slots.
                Integer parsed = StringsKt.toIntOrNull(subIdStr, 10);
                if (parsed != null) {
                    int subId = parsed.intValue();
                    int mapped = mapValueToSlot(context, subId);
                    int mappedSubId = subIdForSlot(context, mapped);
                    Log.i(TAG, "Call log: number=" + logged + ", subscription_id=" + subId + " -> slot=" + mapped + ", subId=" + mappedSubId);
                    return new Pair<>(mapped, mappedSubId);
                }
                return new Pair<>(-1, -1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Eroare citire call log", e);
        }
        return new Pair<>(-1, -1);
    }

    /**
     * Opens a fresh CallHistory on each call. Its addEntry rereads and rewrites the whole stored
     * list.
     */
    private final void logEvent(Context context, String number, String message, String reason, String status) throws JSONException {
        CallHistory history = new CallHistory(context);
        history.addEntry(new HistoryEntry(number, System.currentTimeMillis(), message, reason, status));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (!Intrinsics.areEqual(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return;
        }
        // Without a state extra there is nothing to track, so the flags stay as they are.
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (phoneState == null) {
            return;
        }
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Log.i(TAG, "PHONE_STATE: " + phoneState + ", number=" + (incomingNumber == null ? "null" : incomingNumber));
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            wasRinging = true;
            callAnswered = false;
            // Keeps the first non-blank number seen during a ring. Later RINGING broadcasts,
            // including ones without the number extra, don't overwrite it.
            if (incomingNumber != null && !StringsKt.isBlank(incomingNumber) && (pendingNumber == null || StringsKt.isBlank(pendingNumber))) {
                pendingNumber = incomingNumber;
            }
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // OFFHOOK with no RINGING before it, such as an outgoing call, does not count as
            // answering.
            if (wasRinging) {
                callAnswered = true;
            }
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // A call that rang and was never answered counts as missed
            if (wasRinging && !callAnswered) {
                // The number is passed as an argument before the reset below clears pendingNumber.
                // If no broadcast carried a number, processCall receives null and returns without
                // logging.
                schedulePostCall(context, pendingNumber);
            }
            // Runs after every IDLE, answered or not, so the next call starts with cleared state.
            wasRinging = false;
            callAnswered = false;
            pendingNumber = null;
        }
    }

    // The value from the call log may be either a subscription id or a slot index
    private final int mapValueToSlot(Context context, int value) {
        // Matches value against subscription ids first, then against slot indices, and returns the
        // slot of the first match. With no service or list, value comes back unchanged. No match
        // or an exception gives -1. Example: active subs {id 3 on slot 0, id 5 on slot 1}; 5 gives
        // 1, 1 gives 1 via the slot search, and 7 gives -1.
        try {
            SubscriptionManager subMgr = context.getSystemService(SubscriptionManager.class);
            if (subMgr == null) {
                return value;
            }
            List<SubscriptionInfo> infos = subMgr.getActiveSubscriptionInfoList();
            if (infos == null) {
                return value;
            }
            SubscriptionInfo bySubId = null;
            for (SubscriptionInfo item : infos) {
                if (item.getSubscriptionId() == value) {
                    bySubId = item;
                    break;
                }
            }
            if (bySubId != null) {
                return bySubId.getSimSlotIndex();
            }
            SubscriptionInfo bySlot = null;
            for (SubscriptionInfo item : infos) {
                if (item.getSimSlotIndex() == value) {
                    bySlot = item;
                    break;
                }
            }
            if (bySlot != null) {
                return bySlot.getSimSlotIndex();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "mapValueToSlot esec", e);
        }
        return -1;
    }

    private final void processCall(Context context, String phoneNumber) throws JSONException {
        // A blank or null number ends processing with no history entry.
        if (phoneNumber == null || StringsKt.isBlank(phoneNumber)) {
            return;
        }
        SettingsManager settings = new SettingsManager(context);
        // This check comes before the enable check, so a missing SEND_SMS permission is logged as
        // NO_PERMISSION even when auto-reply is off.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            logEvent(context, phoneNumber, "", "off_hours", STATUS_NO_PERMISSION);
            return;
        }
        // With auto-reply disabled, nothing is sent or logged.
        if (!settings.isAutoReplyEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        String activeMsg = settings.getMessageForCall(now);
        // A null message from the settings for this moment is recorded as IN_WORK_HOURS with an
        // empty message and no SMS.
        if (activeMsg == null) {
            logEvent(context, phoneNumber, "", "off_hours", STATUS_IN_WORK_HOURS);
            return;
        }
        Pair<Integer, Integer> simInfo = detectSimFromCallLog(context, phoneNumber);
        int slot = simInfo.component1();
        int subId = simInfo.component2();
        int preferredSlot = settings.getPreferredSlot();
        Log.i(TAG, "SIM detectat: slot=" + slot + ", subId=" + subId + " | SIM ales: slot=" + preferredSlot);
        // An unknown slot (-1) never excludes a call. Only a detected slot that differs from the
        // preferred one does.
        if (slot >= 0 && slot != preferredSlot) {
            Log.i(TAG, "Apel ignorat - venit pe celalalt SIM");
            logEvent(context, phoneNumber, "", "off_hours", STATUS_SIM_EXCLUDED);
            return;
        }
        // The reason is vacation when now falls in the vacation period and off_hours otherwise.
        // The early exits above always record off_hours.
        String reason = settings.isInVacationPeriod(now) ? "vacation" : "off_hours";
        Pair<Boolean, String> sendResult = sendSms(context, phoneNumber, activeMsg, slot, preferredSlot, subId);
        boolean sent = sendResult.component1();
        String route = sendResult.component2();
        // Status mapping: a failed send gives SEND_FAILED, a send on the detected subscription
        // gives SENT, and the fallback route gives SENT_VIA_DEFAULT.
        String status = STATUS_SENT_VIA_DEFAULT;
        if (!sent) {
            status = STATUS_SEND_FAILED;
        } else if (!Intrinsics.areEqual(route, "DEFAULT")) {
            status = STATUS_SENT;
        }
        logEvent(context, phoneNumber, activeMsg, reason, status);
    }

    private final Pair<Boolean, String> sendSms(Context context, String phoneNumber, String message, int slot, int preferredSlot, int subId) {
        // The detected subscription is used only when the call came in on the preferred slot and a
        // subId was found. Otherwise, or if that send fails, the default manager is used. Slot -1
        // always ends on the default route, because detection then also yields subId -1.
        if (slot == preferredSlot && subId >= 0 && trySendWithSubId(context, phoneNumber, message, subId)) {
            return new Pair<>(true, "PREFERRED");
        }
        return new Pair<>(Boolean.valueOf(trySendWithDefault(context, phoneNumber, message)), "DEFAULT");
    }

    private final void schedulePostCall(Context context, String phoneNumber) {
        // goAsync keeps the broadcast alive after onReceive returns so that the delayed work can
        // still run. The returned PendingResult must be finished exactly once, which
        // processCallAndFinish does.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        final Context appContext = context.getApplicationContext();
        // Processing runs 2000 ms later on the main looper, so the call-log query and the
        // preference writes happen on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            processCallAndFinish(appContext, phoneNumber, this, pendingResult);
        }, 2000L);
    }

    /**
     * Static helper run by the delayed task. finish() sits in finally so the broadcast is released
     * even when processing or history logging throws.
     */
    private static final void processCallAndFinish(Context appContext, String phoneNumber, CallReceiver receiver, BroadcastReceiver.PendingResult pendingResult) {
        try {
            receiver.processCall(appContext, phoneNumber);
        } catch (Exception e) {
            Log.e(TAG, "Eroare procesare", e);
        } finally {
            pendingResult.finish();
        }
    }
}
