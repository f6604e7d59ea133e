package ro.talvatia.smsresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 to 20: the missed-call reply, the status notification, Stop and boot, as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String NUMBER = "+40 712 345 678";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = new SettingsManager(app);
    /** SIM 1 (subscription 7); the default SMS route has no service in this host, a SIM's has. */
    private final ShadowSmsManager sms = shadowOf(app.getSystemService(SmsManager.class).createForSubscriptionId(7));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /** Rows of the phone's call log: number, subscription_id. */
    private final List<Object[]> callLog = new ArrayList<>();

    @Before
    public void autoReplyOnOffHoursWithTwoSims() {
        settings.setAutoReplyEnabled(true);
        settings.setWorkDaysMask(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(8).setSimSlotIndex(1).buildSubscriptionInfo());
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{"number", "subscription_id"});
                for (Object[] row : callLog) rows.addRow(row);
                return rows;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // The phone logs the missed call on SIM 1.
        callLog.add(new Object[]{"40712345678", "7"});
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone rings, then goes idle, and the 2 s wait passes. */
    private HistoryEntry missedCall() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<HistoryEntry> entries = new CallHistory(app).getEntries();
        return entries.isEmpty() ? null : entries.get(0);
    }

    private void grantSms() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
    }

    @Test
    public void missedCallOffHoursIsAnsweredAfterTwoSeconds() {
        grantSms();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(sms.getLastSentTextMessageParams());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(settings.getOffHoursMessage(), sms.getLastSentTextMessageParams().getText());
        HistoryEntry logged = new CallHistory(app).getEntries().get(0);
        assertEquals(CallReceiver.STATUS_SENT, logged.getStatus());
        assertEquals("off_hours", logged.getType());
        assertEquals(settings.getOffHoursMessage(), logged.getMessage());
    }

    @Test
    public void answeredOrUnpermittedCallsSendNothing() {
        grantSms();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals(0, new CallHistory(app).size());

        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        assertEquals(CallReceiver.STATUS_NO_PERMISSION, missedCall().getStatus());
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void workHoursAndVacationChooseTheReply() {
        grantSms();
        settings.setWorkDaysMask(0b1111111);
        settings.setWorkStartMinutes(0);
        settings.setWorkEndMinutes(24 * 60);
        assertEquals(CallReceiver.STATUS_IN_WORK_HOURS, missedCall().getStatus());
        assertNull(sms.getLastSentTextMessageParams());

        settings.setVacationEnabled(true);
        settings.setVacationStart(System.currentTimeMillis() - 60_000);
        settings.setVacationEnd(System.currentTimeMillis() + 60_000);
        HistoryEntry logged = missedCall();
        assertEquals("vacation", logged.getType());
        assertEquals(settings.getVacationMessage(), sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void callOnTheOtherSimIsNotAnsweredUnlessThatSimIsChosen() {
        grantSms();
        callLog.add(0, new Object[]{"+40712345678", "8"});
        assertEquals(CallReceiver.STATUS_SIM_EXCLUDED, missedCall().getStatus());
        assertNull(sms.getLastSentTextMessageParams());

        settings.setSimMode(SettingsManager.SimMode.SLOT_1);
        assertEquals(CallReceiver.STATUS_SENT, missedCall().getStatus());
        ShadowSmsManager sim2 = shadowOf(app.getSystemService(SmsManager.class).createForSubscriptionId(8));
        assertEquals(NUMBER, sim2.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void longReplyGoesAsMultipart() {
        grantSms();
        settings.setOffHoursMessage("I am away. ".repeat(30));
        missedCall();
        assertEquals(settings.getOffHoursMessage(), String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        assertNull(sms.getLastSentTextMessageParams());
    }

    private Notification statusNotification() {
        NotificationHelper.INSTANCE.update(app);
        return shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID);
    }

    private String statusText() {
        return statusNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void statusNotificationTellsTheModeAndOffersStop() {
        Notification notification = statusNotification();
        assertEquals(app.getString(R.string.notification_status_off_hours), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.notification_stop_action), notification.actions[0].title.toString());

        settings.setWorkDaysMask(0b1111111);
        settings.setWorkStartMinutes(0);
        settings.setWorkEndMinutes(24 * 60);
        assertEquals(app.getString(R.string.notification_status_in_hours), statusText());
        settings.setVacationEnabled(true);
        settings.setVacationStart(System.currentTimeMillis() - 60_000);
        settings.setVacationEnd(System.currentTimeMillis() + 60_000);
        assertEquals(app.getString(R.string.notification_status_vacation), statusText());

        settings.setAutoReplyEnabled(false);
        assertNull(statusNotification());
    }

    @Test
    public void stopActionTurnsAutoReplyOff() throws Exception {
        PendingIntent stop = statusNotification().actions[0].actionIntent;
        stop.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, settings.isAutoReplyEnabled());
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID));
        assertEquals(app.getString(R.string.auto_reply_stopped_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootRefreshesTheNotification() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID));

        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID));

        notifications.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID));
    }
}
