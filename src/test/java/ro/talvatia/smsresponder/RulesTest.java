package ro.talvatia.smsresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: work hours, vacation, the reply choice, the licence, the history log. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = new SettingsManager(app);

    /** A time on 16 December 2026, a Wednesday, in the device's time zone. */
    private static long wednesday(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, 16, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void workHoursIncludeTheStartNotTheEndOnWorkDaysOnly() {
        assertTrue(settings.isInWorkHours(wednesday(9, 0)));
        assertFalse(settings.isInWorkHours(wednesday(8, 59)));
        assertTrue(settings.isInWorkHours(wednesday(16, 59)));
        assertFalse(settings.isInWorkHours(wednesday(17, 0)));
        assertFalse(settings.isInWorkHours(wednesday(12, 0) + 4 * AppTestSupport.DAY));

        settings.setWorkStartMinutes(17 * 60);
        settings.setWorkEndMinutes(9 * 60);
        assertFalse(settings.isInWorkHours(wednesday(12, 0)));
        assertFalse(settings.isInWorkHours(wednesday(20, 0)));
    }

    @Test
    public void replyIsNoneWhenOffOrAtWorkAndVacationComesFirst() {
        long noon = wednesday(12, 0);
        assertNull(settings.getMessageForCall(wednesday(20, 0)));

        settings.setAutoReplyEnabled(true);
        assertNull(settings.getMessageForCall(noon));
        assertEquals(app.getString(R.string.default_off_hours_message), settings.getMessageForCall(wednesday(20, 0)));

        settings.setVacationEnabled(true);
        settings.setVacationStart(noon);
        assertNull("an unset end means no vacation", settings.getMessageForCall(noon));
        settings.setVacationEnd(noon);
        assertEquals(app.getString(R.string.default_vacation_message), settings.getMessageForCall(noon));
        assertNull(settings.getMessageForCall(noon + 1));
    }

    @Test
    public void unknownSimModeFallsBackToSim1() {
        app.getSharedPreferences("sms_responder_prefs", Context.MODE_PRIVATE).edit().putString("sim_mode", "BOTH").commit();
        assertEquals(SettingsManager.SimMode.SLOT_0, settings.getSimMode());
        assertEquals(0, settings.getPreferredSlot());
    }

    @Test
    public void deviceIdIsTenCleanedCharacters() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ab-12");
        assertEquals("A-AB12000000", new LicenseManager(app).deviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("A-0123456789", new LicenseManager(app).deviceId());
    }

    @Test
    public void startCheckWithoutKeyOrEverASuccessGivesNoGrace() throws Exception {
        AppTestSupport.pointAtNoServer();
        assertEquals(LicenseManager.COD_NO_KEY, new LicenseManager(app).checkOnStart().getCod());

        AppTestSupport.storeLicence(0L);
        LicenseManager.Result result = new LicenseManager(app).checkOnStart();
        assertFalse(result.getOk());
        assertEquals(LicenseManager.COD_GRACE_EXPIRED, result.getCod());
    }

    @Test
    public void historyKeepsTheNewestHundredAndReadsBadDataAsEmpty() throws Exception {
        CallHistory history = new CallHistory(app);
        for (int i = 0; i <= 100; i++) {
            history.addEntry(new HistoryEntry("07" + i, i, "", "off_hours", CallReceiver.STATUS_SENT));
        }
        assertEquals(100, history.size());
        assertEquals("07100", history.getEntries().get(0).getPhoneNumber());
        assertEquals("071", history.getEntries().get(99).getPhoneNumber());

        app.getSharedPreferences("call_history_prefs", Context.MODE_PRIVATE).edit()
                .putString("entries", "[{\"number\":\"0711\",\"time\":5,\"msg\":\"\",\"type\":\"off_hours\"}]").commit();
        assertEquals(CallReceiver.STATUS_SENT, history.getEntries().get(0).getStatus());
        app.getSharedPreferences("call_history_prefs", Context.MODE_PRIVATE).edit()
                .putString("entries", "[{\"number\":\"0711\"}]").commit();
        assertEquals(0, history.size());
    }
}
