/*
 * Persists auto-reply settings in one private SharedPreferences file and decides which canned
 * reply, if any, applies at a given time. Setters write with apply(), so new values are visible to
 * getters at once while the disk write happens asynchronously. Getters fall back to defaults when
 * a key is absent. getMessageForCall applies the master switch, then the vacation window, then the
 * weekly schedule.
 */
package ro.talvatia.smsresponder;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Stores all user preferences: auto-reply master switch, SIM selection mode,
 * work-hours schedule, off-hours message, and vacation period.
 */
public final class SettingsManager {

    /**
     * Which SIM slot auto-reply should answer. Stored as the enum name.
     */
    public enum SimMode { SLOT_0, SLOT_1 }

    private static final String PREFS_NAME = "sms_responder_prefs";

    /**
     * Renaming any key string orphans the value saved under the old name, and its getter then
     * returns the default.
     */
    private static final String KEY_ENABLED = "auto_reply_enabled";
    private static final String KEY_SIM_MODE = "sim_mode";
    private static final String KEY_WORK_START = "work_start_minutes";
    private static final String KEY_WORK_END = "work_end_minutes";
    private static final String KEY_WORK_DAYS = "work_days_mask";
    private static final String KEY_OFF_HOURS_MSG = "off_hours_message";
    private static final String KEY_VACATION_ENABLED = "vacation_enabled";
    private static final String KEY_VACATION_START = "vacation_start_ms";
    private static final String KEY_VACATION_END = "vacation_end_ms";
    private static final String KEY_VACATION_MSG = "vacation_message";

    /** Defaults: Mon-Fri, 09:00-17:00. Days mask uses Calendar constants bits (Sun=1..Sat=7). */
    private static final int DEFAULT_WORK_START = 9 * 60;
    /**
     * Work times are minutes since midnight, so 17 * 60 = 1020 means 17:00.
     */
    private static final int DEFAULT_WORK_END = 17 * 60;
    /**
     * One bit per day at position (day - 1): Monday=2 sets bit 1 through Friday=6 setting bit 5,
     * giving 2+4+8+16+32 = 62.
     */
    private static final int DEFAULT_DAYS_MASK =
            (1 << (Calendar.MONDAY - 1)) | (1 << (Calendar.TUESDAY - 1))
                    | (1 << (Calendar.WEDNESDAY - 1)) | (1 << (Calendar.THURSDAY - 1))
                    | (1 << (Calendar.FRIDAY - 1));

    private final Context appContext;
    private final SharedPreferences prefs;

    public SettingsManager(Context context) {
        // Holding the application context rather than the caller's keeps an Activity from being
        // retained by this object; it is also used later to read default message strings.
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAutoReplyEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setAutoReplyEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * The configured SIM-reply mode. A missing or unrecognised stored value
     * falls back to {@link SimMode#SLOT_0}.
     */
    public SimMode getSimMode() {
        String stored = prefs.getString(KEY_SIM_MODE, SimMode.SLOT_0.name());
        if (stored == null) {
            stored = SimMode.SLOT_0.name();
        }
        // valueOf throws IllegalArgumentException for a name that matches no constant; the catch
        // maps that to SLOT_0 instead of crashing.
        try {
            return SimMode.valueOf(stored);
        } catch (Exception e) {
            return SimMode.SLOT_0;
        }
    }

    public void setSimMode(SimMode mode) {
        prefs.edit().putString(KEY_SIM_MODE, mode.name()).apply();
    }

    /**
     * The target SIM slot (0 or 1) for the configured mode.
     */
    public int getPreferredSlot() {
        return getSimMode() == SimMode.SLOT_1 ? 1 : 0;
    }

    public int getWorkStartMinutes() {
        return prefs.getInt(KEY_WORK_START, DEFAULT_WORK_START);
    }

    public void setWorkStartMinutes(int minutesOfDay) {
        prefs.edit().putInt(KEY_WORK_START, minutesOfDay).apply();
    }

    public int getWorkEndMinutes() {
        return prefs.getInt(KEY_WORK_END, DEFAULT_WORK_END);
    }

    public void setWorkEndMinutes(int minutesOfDay) {
        prefs.edit().putInt(KEY_WORK_END, minutesOfDay).apply();
    }

    public int getWorkDaysMask() {
        return prefs.getInt(KEY_WORK_DAYS, DEFAULT_DAYS_MASK);
    }

    public void setWorkDaysMask(int mask) {
        prefs.edit().putInt(KEY_WORK_DAYS, mask).apply();
    }

    public String getOffHoursMessage() {
        // The default is read from resources on every call, so it follows the context's current
        // configuration until a message is explicitly saved.
        String defaultMsg = appContext.getString(R.string.default_off_hours_message);
        String stored = prefs.getString(KEY_OFF_HOURS_MSG, defaultMsg);
        return stored != null ? stored : defaultMsg;
    }

    public void setOffHoursMessage(String message) {
        prefs.edit().putString(KEY_OFF_HOURS_MSG, message).apply();
    }

    public boolean isVacationEnabled() {
        return prefs.getBoolean(KEY_VACATION_ENABLED, false);
    }

    public void setVacationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VACATION_ENABLED, enabled).apply();
    }

    public long getVacationStart() {
        return prefs.getLong(KEY_VACATION_START, 0L);
    }

    public void setVacationStart(long epochMillis) {
        prefs.edit().putLong(KEY_VACATION_START, epochMillis).apply();
    }

    public long getVacationEnd() {
        return prefs.getLong(KEY_VACATION_END, 0L);
    }

    public void setVacationEnd(long epochMillis) {
        prefs.edit().putLong(KEY_VACATION_END, epochMillis).apply();
    }

    public String getVacationMessage() {
        String defaultMsg = appContext.getString(R.string.default_vacation_message);
        String stored = prefs.getString(KEY_VACATION_MSG, defaultMsg);
        return stored != null ? stored : defaultMsg;
    }

    public void setVacationMessage(String message) {
        prefs.edit().putString(KEY_VACATION_MSG, message).apply();
    }

    /** True when the given time falls inside an active vacation window. */
    public boolean isInVacationPeriod(long nowMillis) {
        if (!isVacationEnabled()) {
            return false;
        }
        long start = getVacationStart();
        long end = getVacationEnd();
        // A start or end of 0 means unset, so an enabled vacation without both dates never
        // matches; both bounds are inclusive, so now equal to end still counts.
        return start != 0L && end != 0L && nowMillis >= start && nowMillis <= end;
    }

    /** True when the given time falls inside the configured weekly work hours. */
    public boolean isInWorkHours(long nowMillis) {
        // Calendar.getInstance uses the device's default time zone, so the day and minute checked
        // are local wall-clock values.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nowMillis);

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, giving bits 0 to 6; a Wednesday (4) tests
        // bit 3, value 8.
        int dayBit = 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1);
        if ((getWorkDaysMask() & dayBit) == 0) {
            return false;
        }

        int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        int start = getWorkStartMinutes();
        int end = getWorkEndMinutes();
        // Start is inclusive and end exclusive: with 540 to 1020, 09:00 counts as work time and
        // 17:00 does not. A start not below end, such as 22:00 to 06:00, matches no minute.
        return minutes >= start && minutes < end;
    }

    /**
     * Which canned message (if any) should the given incoming call/SMS time be
     * automatically answered with? Always {@code null} when auto-reply is
     * disabled.
     */
    public String getMessageForCall(long nowMillis) {
        if (!isAutoReplyEnabled()) {
            return null;
        }
        // Vacation is checked first, so during an active vacation its message wins even inside
        // work hours.
        if (isInVacationPeriod(nowMillis)) {
            return getVacationMessage();
        }
        if (!isInWorkHours(nowMillis)) {
            return getOffHoursMessage();
        }
        // Null here means no reply: it is work time and no vacation is active.
        return null;
    }
}
