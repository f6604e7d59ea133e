/*
 * Tests the main screen's settings and actions with a stored, just-confirmed licence and no
 * reachable server, so each test starts past the licence gate. Controls are clicked as a user
 * would, and dialogs are taken as the latest one shown and confirmed through their buttons.
 * Results are read back from SettingsManager, from the controls, and from Robolectric's records of
 * notifications, SMS, toasts and permissions. Restarting with start shows what the screen reloads
 * from storage, and pausing and resuming with resume shows what it refreshes when it returns to
 * the front.
 */
package ro.talvatia.smsresponder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.talvatia.smsresponder.AppTestSupport.app;
import static ro.talvatia.smsresponder.AppTestSupport.find;
import static ro.talvatia.smsresponder.AppTestSupport.launch;
import static ro.talvatia.smsresponder.AppTestSupport.runAndJoin;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 to 14: the settings and actions of the main screen, behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so resume can pause and resume the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Reads the same stored settings the screen writes, so each change can be checked without
     * going through the views.
     */
    private SettingsManager settings;

    @Before
    public void openMainScreen() throws Exception {
        // No server listens and the licence was confirmed now, so the start check stays within its
        // grace period.
        AppTestSupport.pointAtNoServer();
        AppTestSupport.storeLicence(System.currentTimeMillis());
        start();
    }

    @After
    public void resetLanguage() {
        // The chosen language is set for the whole application, so it is reset after each test to
        // keep the language test from affecting later ones.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    private void start() {
        // Creates a new activity instance, which loads its controls from what is stored; the
        // previous instance is left as it was.
        controller = launch(MainActivity.class);
        main = controller.get();
        settings = new SettingsManager(main);
    }

    private void resume() {
        // Pausing then resuming reruns the screen's work on resume, which the SIM and language
        // tests rely on to refresh labels.
        controller.pause().resume();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(DialogInterface dialog, int which) {
        // Clicks button1 for the positive button and button2 for any other which value. The click
        // runs through runAndJoin so that work it starts finishes first.
        runAndJoin(((android.app.Dialog) dialog).findViewById(which == DialogInterface.BUTTON_POSITIVE
                ? android.R.id.button1 : android.R.id.button2)::performClick);
    }

    @Test
    public void autoReplySwitchIsSavedAndShowsTheStatusNotification() {
        NotificationManager notifications = main.getSystemService(NotificationManager.class);

        // One click stores auto-reply on and posts the status notification under
        // NotificationHelper.NOTIFICATION_ID; a second click stores it off and removes the
        // notification.
        view(R.id.switchEnable).performClick();
        assertTrue(settings.isAutoReplyEnabled());
        assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID));

        view(R.id.switchEnable).performClick();
        assertFalse(settings.isAutoReplyEnabled());
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID));
    }

    @Test
    public void workHoursArePickedSavedAndShown() {
        // The default work start is shown as 09:00.
        assertEquals("09:00", ((Button) view(R.id.btnWorkStart)).getText().toString());

        view(R.id.btnWorkStart).performClick();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Times are stored as minutes since midnight: 8:30 is 8 × 60 + 30 = 510 and 16:05 is 965.
        // The buttons show them zero-padded as HH:mm.
        start.updateTime(8, 30);
        click(start, DialogInterface.BUTTON_POSITIVE);
        view(R.id.btnWorkEnd).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(16, 5);
        click(end, DialogInterface.BUTTON_POSITIVE);

        assertEquals(8 * 60 + 30, settings.getWorkStartMinutes());
        assertEquals(16 * 60 + 5, settings.getWorkEndMinutes());
        assertEquals("08:30", ((Button) view(R.id.btnWorkStart)).getText().toString());
        assertEquals("16:05", ((Button) view(R.id.btnWorkEnd)).getText().toString());
    }

    @Test
    public void workDaysAreSavedAsADayMask() {
        // Monday is on by default.
        assertTrue(((CheckBox) view(R.id.cbMon)).isChecked());
        view(R.id.cbSat).performClick();
        view(R.id.cbMon).performClick();
        // Taking bit 0 as Sunday up to bit 6 as Saturday, 0b1111100 = 124 has Sunday and Monday
        // clear and Tuesday to Saturday set. The reload below checks those days against the boxes.
        assertEquals(0b1111100, settings.getWorkDaysMask());

        // A fresh screen shows the stored mask, proving it was persisted and not only held by the
        // old boxes.
        start();
        assertTrue(((CheckBox) view(R.id.cbSat)).isChecked());
        assertFalse(((CheckBox) view(R.id.cbMon)).isChecked());
        assertFalse(((CheckBox) view(R.id.cbSun)).isChecked());
    }

    @Test
    public void offHoursMessageIsSavedOnEachChange() {
        ((EditText) view(R.id.etOffHoursMessage)).setText("Back at nine");
        // Stored on the text change itself, with no save button or focus change needed.
        assertEquals("Back at nine", settings.getOffHoursMessage());
    }

    @Test
    public void vacationDetailsDatesAndMessage() throws Exception {
        View details = view(R.id.layoutVacationDetails);
        // The vacation details stay hidden until the switch turns vacation on.
        assertEquals(View.GONE, details.getVisibility());
        view(R.id.switchVacation).performClick();
        assertTrue(settings.isVacationEnabled());
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(main.getString(R.string.select_date), ((Button) view(R.id.btnVacationStart)).getText().toString());

        view(R.id.btnVacationStart).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 7 appears as 08 in the formatted text.
        start.updateDate(2026, 7, 5);
        click(start, DialogInterface.BUTTON_POSITIVE);
        view(R.id.btnVacationEnd).performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.updateDate(2026, 7, 20);
        click(end, DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(R.id.etVacationMessage)).setText("Away until the 21st");

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        // The start is stored at 00:00:59 of its day and the end at 23:59:59, so the end day is
        // covered to its last second.
        assertEquals("05.08.2026 00:00:59", format.format(settings.getVacationStart()));
        assertEquals("20.08.2026 23:59:59", format.format(settings.getVacationEnd()));
        assertEquals("05.08.2026", ((Button) view(R.id.btnVacationStart)).getText().toString());
        assertEquals("20.08.2026", ((Button) view(R.id.btnVacationEnd)).getText().toString());
        assertEquals("Away until the 21st", settings.getVacationMessage());

        // Turning vacation off hides the details but leaves the stored dates in place.
        view(R.id.switchVacation).performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("20.08.2026 23:59:59", format.format(settings.getVacationEnd()));
    }

    @Test
    public void simRadiosShowCarriersAndSaveTheReplySim() {
        // Granted so the screen can read the active subscriptions for the radio labels.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager subscriptions = main.getSystemService(SubscriptionManager.class);
        // Subscription ids 3 and 4 sit in slots 0 and 1. The labels number the slots from one and
        // add the carrier name in brackets.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).setCarrierName("Orange").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(4).setSimSlotIndex(1).setCarrierName("Vodafone").buildSubscriptionInfo());
        // The labels are refreshed on resume, so the screen must come back to the front to pick up
        // the new subscriptions.
        resume();
        RadioButton sim1 = view(R.id.rbSim0);
        RadioButton sim2 = view(R.id.rbSim1);
        assertEquals("SIM 1 (Orange)", sim1.getText().toString());
        assertEquals("SIM 2 (Vodafone)", sim2.getText().toString());

        // Choosing rbSim1 stores SLOT_1 and unchecks rbSim0, and choosing rbSim0 switches back.
        sim2.performClick();
        assertEquals(SettingsManager.SimMode.SLOT_1, settings.getSimMode());
        assertFalse(sim1.isChecked());
        sim1.performClick();
        assertEquals(SettingsManager.SimMode.SLOT_0, settings.getSimMode());

        // With only slot 0 active, the second radio falls back to its plain label and is disabled,
        // while the first stays usable.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).setCarrierName("Orange").buildSubscriptionInfo());
        resume();
        assertEquals(main.getString(R.string.sim_label_2), sim2.getText().toString());
        assertFalse(sim2.isEnabled());
        assertTrue(sim1.isEnabled());
    }

    @Test
    public void simSettingsOpenTheFirstScreenThatExists() {
        // The first intent tried is the SIM preference settings action, together with a hint
        // toast.
        view(R.id.btnAndroidSimSettings).performClick();
        assertEquals("android.settings.SIM_PREFERENCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(main.getString(R.string.sim_settings_hint), ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes Robolectric reject intents that no activity resolves. Every
        // screen the app tries then fails, and it reports that no SIM settings screen is
        // available.
        shadowOf(main.getApplication()).checkActivities(true);
        view(R.id.btnAndroidSimSettings).performClick();
        assertEquals(main.getString(R.string.sim_settings_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreAskedAndDetectionStatusFollowsTheCallLogPermission() {
        // All four permissions are requested together on start, with request code 1001.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        TextView status = view(R.id.tvDetectionStatus);
        // Without the call log permission, detection is shown as limited.
        assertEquals(main.getString(R.string.detection_limited), status.getText().toString());

        // The permission is granted in the shadow, then the result callback is called by hand with
        // 0, which is PERMISSION_GRANTED.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{0});
        assertEquals(main.getString(R.string.detection_active), status.getText().toString());
        assertEquals(0xFF2E7D32, status.getCurrentTextColor());
    }

    private void sendTestSmsTo(String number) {
        view(R.id.btnTestSms).performClick();
        AlertDialog dialog = latestDialog();
        // The number goes into the dialog's first EditText, found by walking its view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(number);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void testSmsSendsTheReplyThatAppliesNow() {
        ShadowSmsManager sms = shadowOf(main.getSystemService(SmsManager.class));
        // SEND_SMS is not granted yet, so the app shows a toast and sends nothing.
        sendTestSmsTo("0712345678");
        assertEquals(main.getString(R.string.missing_sms_permission_toast), ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // A blank number is refused without a send.
        sendTestSmsTo("   ");
        assertNull(sms.getLastSentTextMessageParams());

        // The number is trimmed before sending.
        sendTestSmsTo(" 0712345678 ");
        assertEquals("0712345678", sms.getLastSentTextMessageParams().getDestinationAddress());
        // With vacation off, the off-hours message is sent whatever the time of day the test runs.
        assertEquals(settings.getOffHoursMessage(), sms.getLastSentTextMessageParams().getText());
        assertEquals(main.getString(R.string.sms_sent_toast), ShadowToast.getTextOfLatestToast());

        settings.setAutoReplyEnabled(true);
        settings.setVacationEnabled(true);
        // Vacation is on and now lies inside a window of one minute on each side, so the vacation
        // message is the reply that applies.
        settings.setVacationStart(System.currentTimeMillis() - 60_000);
        settings.setVacationEnd(System.currentTimeMillis() + 60_000);
        sendTestSmsTo("0712345678");
        assertEquals(settings.getVacationMessage(), sms.getLastSentTextMessageParams().getText());

        // With the reply SIM set to slot 1 and subscription 4 in that slot, the SMS goes out
        // through the manager for subscription 4.
        settings.setSimMode(SettingsManager.SimMode.SLOT_1);
        shadowOf(main.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(4).setSimSlotIndex(1).buildSubscriptionInfo());
        sendTestSmsTo("0799");
        SmsManager sim2 = main.getSystemService(SmsManager.class).createForSubscriptionId(4);
        assertEquals("0799", shadowOf(sim2).getLastSentTextMessageParams().getDestinationAddress());

        // At API level R the send is expected on the manager from getSmsManagerForSubscriptionId,
        // which is where the test looks for it after restoring the level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        sendTestSmsTo("0800");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        sim2 = SmsManager.getSmsManagerForSubscriptionId(4);
        assertEquals("0800", shadowOf(sim2).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void languageDialogSetsTheAppLanguage() {
        Button language = view(R.id.btnLanguage);
        // The current language is shown after a globe sign and two spaces.
        assertEquals("🌐  English", language.getText().toString());

        language.performClick();
        ListView list = latestDialog().getListView();
        // The list has thirteen languages with Română first, and English at position 1 is checked
        // as the current one.
        assertEquals(13, list.getCount());
        assertEquals("Română", list.getItemAtPosition(0));
        assertEquals(1, list.getCheckedItemPosition());
        // Position 3 sets the application locales to de and closes the dialog.
        runAndJoin(() -> list.performItemClick(list.getChildAt(3), 3, 3));

        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertFalse(latestDialog().isShowing());
        // The button label is refreshed on resume, which is triggered here before reading it.
        resume();
        assertEquals("🌐  Deutsch", language.getText().toString());
    }
}
