/*
 * Runs the settings screen of an SMS auto-responder, which refuses to show without an activated
 * license and then binds each control to SettingsManager so that every change is saved right away.
 * Listeners are dispatcher objects built with this activity and a small integer code, and they
 * call the static handlers below, which take the activity as their first argument. onCreate
 * attaches the listeners first and then loads the saved values. onResume refreshes the language
 * label, SIM labels and permission status, since these can change while the screen is away.
 * License checks and deactivation run on worker threads and return to the UI thread before going
 * to ActivationActivity.
 */
package ro.talvatia.smsresponder;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ro.talvatia.smsresponder.databinding.ActivityMainBinding;

public final class MainActivity extends AppCompatActivity {

    /**
     * Id of the license entry, which is added in code rather than from menu_main and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_LICENSE = 9001;
    /**
     * Day-first pattern used only for the vacation button labels, in the default locale read when
     * the activity is constructed.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * binding and settings are created in onCreate only after the license check passes, so they
     * stay null when the activity leaves for activation.
     */
    private ActivityMainBinding binding;
    private SettingsManager settings;
    private LicenseManager license;

    /** Lista limbilor suportate: afișată în nativă. */
    private final List<Pair> supportedLanguages = CollectionsKt.listOf(new Pair[]{
            new Pair("Română", "ro"),
            new Pair("English", "en"),
            new Pair("Français", "fr"),
            new Pair("Deutsch", "de"),
            new Pair("Italiano", "it"),
            new Pair("Español", "es"),
            new Pair("Português", "pt"),
            new Pair("Magyar", "hu"),
            new Pair("Polski", "pl"),
            new Pair("Čeština", "cs"),
            new Pair("Nederlands", "nl"),
            new Pair("Русский", "ru"),
            new Pair("Türkçe", "tr")
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        license = new LicenseManager(this);
        // Without an active license it goes to activation and returns before inflating the layout.
        // Calling finish() inside onCreate makes the system skip onStart and onResume, so the
        // refresh methods never run with a null binding.
        if (!license.isActivated()) {
            goToActivation(null);
            return;
        }

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        settings = new SettingsManager(this);

        // The permission request is asynchronous, so the UI setup below goes ahead meanwhile.
        // Because setupUI attaches listeners before loadSettings, values loaded into the widgets
        // also pass through those listeners and are written back to settings unchanged.
        requestRequiredPermissions();
        setupUI();
        loadSettings();
        updateLanguageButtonText();
        updateSimRadioLabels();
        updateDetectionStatus();
        NotificationHelper.INSTANCE.update(this);

        // Runs last, once the screen is built. A failed online check later replaces this screen
        // with activation.
        verifyLicenseInBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.add(0, MENU_LICENSE, 0, getString(R.string.license_menu));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_LICENSE) {
            showLicenseDialog();
            return true;
        }
        if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the code used in requestRequiredPermissions. Both views depend on the
        // READ_PHONE_STATE and READ_CALL_LOG grants, so they are refreshed whatever the user
        // answered.
        if (requestCode == 1001) {
            updateSimRadioLabels();
            updateDetectionStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads state that can change outside this screen, such as a permission granted in
        // system settings or a swapped SIM.
        NotificationHelper.INSTANCE.update(this);
        updateLanguageButtonText();
        updateSimRadioLabels();
        updateDetectionStatus();
    }

    // ── Setup UI ─────────────────────────────────────────────────

    private void setupUI() {
        binding.switchEnable.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));

        binding.btnWorkStart.setOnClickListener(new MainActivityClickDispatcher(this, 6));
        binding.btnWorkEnd.setOnClickListener(new MainActivityClickDispatcher(this, 7));

        // The second argument is the bit index in the work-days mask, with Sunday as bit 0 and
        // Saturday as bit 6.
        setupDayCheckbox(binding.cbSun, 0);
        setupDayCheckbox(binding.cbMon, 1);
        setupDayCheckbox(binding.cbTue, 2);
        setupDayCheckbox(binding.cbWed, 3);
        setupDayCheckbox(binding.cbThu, 4);
        setupDayCheckbox(binding.cbFri, 5);
        setupDayCheckbox(binding.cbSat, 6);

        // Each keystroke saves the whole text, so there is no save button. The watcher also fires
        // when loadSettings fills the field.
        binding.etOffHoursMessage.addTextChangedListener(simpleTextWatcher(it -> {
            settings.setOffHoursMessage((String) it);
            return Unit.INSTANCE;
        }));

        binding.switchVacation.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 3));
        binding.btnVacationStart.setOnClickListener(new MainActivityClickDispatcher(this, 0));
        binding.btnVacationEnd.setOnClickListener(new MainActivityClickDispatcher(this, 1));
        binding.etVacationMessage.addTextChangedListener(simpleTextWatcher(it -> {
            settings.setVacationMessage((String) it);
            return Unit.INSTANCE;
        }));

        binding.btnTestSms.setOnClickListener(new MainActivityClickDispatcher(this, 2));
        binding.btnHistory.setOnClickListener(new MainActivityClickDispatcher(this, 3));

        binding.btnLanguage.setOnClickListener(new MainActivityClickDispatcher(this, 4));

        binding.rbSim0.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));
        binding.rbSim1.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 2));
        binding.btnAndroidSimSettings.setOnClickListener(new MainActivityClickDispatcher(this, 5));
    }

    // ── Handlers the dispatchers call ────────────────────────────

    static void onAutoReplyChanged(MainActivity activity, CompoundButton b, boolean c) {
        // Saves the switch state first so that the notification update reads the new value.
        activity.settings.setAutoReplyEnabled(c);
        NotificationHelper.INSTANCE.update(activity);
    }

    static void onWorkStartClick(MainActivity activity, View v) {
        activity.showTimePicker(true);
    }

    static void onWorkEndClick(MainActivity activity, View v) {
        activity.showTimePicker(false);
    }

    static void onVacationSwitchChanged(MainActivity activity, CompoundButton b, boolean c) {
        // The visibility helper reads the flag back from settings, so it must be saved before the
        // helper is called.
        activity.settings.setVacationEnabled(c);
        activity.updateVacationVisibility();
    }

    static void onVacationStartClick(MainActivity activity, View v) {
        activity.showDatePicker(true);
    }

    static void onVacationEndClick(MainActivity activity, View v) {
        activity.showDatePicker(false);
    }

    static void onTestSmsClick(MainActivity activity, View v) {
        activity.showTestSmsDialog();
    }

    static void onHistoryClick(MainActivity activity, View v) {
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    static void onLanguageClick(MainActivity activity, View v) {
        activity.showLanguageDialog();
    }

    static void onSim0CheckedChange(MainActivity activity, CompoundButton b, boolean c) {
        // Only a check event writes the mode, and the false callback for an unchecked radio is
        // ignored.
        if (c) activity.settings.setSimMode(SettingsManager.SimMode.SLOT_0);
    }

    static void onSim1CheckedChange(MainActivity activity, CompoundButton b, boolean c) {
        if (c) activity.settings.setSimMode(SettingsManager.SimMode.SLOT_1);
    }

    static void onAndroidSimSettingsClick(MainActivity activity, View v) {
        activity.openAndroidSimSettings();
    }

    private void setupDayCheckbox(CheckBox cb, int bitIndex) {
        cb.setOnCheckedChangeListener((btn, isChecked) -> {
            // The mask is read fresh from settings on each toggle, so other days' bits are kept.
            // Example: mask 62 (Mon–Fri); checking Sat sets bit 6, giving 62|64 = 126; then
            // unchecking Mon gives 126 & ~2 = 124.
            int mask = settings.getWorkDaysMask();
            mask = isChecked ? (mask | (1 << bitIndex)) : (mask & ~(1 << bitIndex));
            settings.setWorkDaysMask(mask);
        });
    }

    // ── Load settings ────────────────────────────────────────────

    private void loadSettings() {
        binding.switchEnable.setChecked(settings.isAutoReplyEnabled());
        binding.btnWorkStart.setText(formatTime(settings.getWorkStartMinutes()));
        binding.btnWorkEnd.setText(formatTime(settings.getWorkEndMinutes()));

        // Bit i drives the checkbox that setupDayCheckbox registered with index i.
        int mask = settings.getWorkDaysMask();
        binding.cbSun.setChecked((mask & (1 << 0)) != 0);
        binding.cbMon.setChecked((mask & (1 << 1)) != 0);
        binding.cbTue.setChecked((mask & (1 << 2)) != 0);
        binding.cbWed.setChecked((mask & (1 << 3)) != 0);
        binding.cbThu.setChecked((mask & (1 << 4)) != 0);
        binding.cbFri.setChecked((mask & (1 << 5)) != 0);
        binding.cbSat.setChecked((mask & (1 << 6)) != 0);

        binding.etOffHoursMessage.setText(settings.getOffHoursMessage());
        binding.switchVacation.setChecked(settings.isVacationEnabled());
        binding.etVacationMessage.setText(settings.getVacationMessage());

        // A saved mode other than SLOT_0 or SLOT_1 leaves both radios unchecked.
        SettingsManager.SimMode mode = settings.getSimMode();
        binding.rbSim0.setChecked(mode == SettingsManager.SimMode.SLOT_0);
        binding.rbSim1.setChecked(mode == SettingsManager.SimMode.SLOT_1);

        updateVacationButtons();
        updateVacationVisibility();
    }

    // ── Limbă ────────────────────────────────────────────────────

    private String getCurrentLanguageTag() {
        // Limbile setate la nivel de aplicație
        // From API 33 the app language comes from the platform service; below that, from a static
        // field. A null result on either path counts as "no app language".
        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
        // An app-level locale wins. Example: tags "pt-BR,en" give first tag "pt-BR", which is
        // split on "-" to "pt". A code outside supportedLanguages is still returned as is.
        if (!locales.isEmpty()) {
            List<String> tags = StringsKt.split(
                    locales.toLanguageTags(), new String[]{","}, false, 0);
            String first = tags.isEmpty() ? null : tags.get(0);
            if (first != null) {
                List<String> parts = StringsKt.split(first, new String[]{"-"}, false, 0);
                String lang = parts.isEmpty() ? null : parts.get(0);
                return lang != null ? lang : "ro";
            }
            return "ro";
        }
        // With no app locale, the system language is used only if it is in the list. Example: "de"
        // returns "de", while "ja" returns "en".
        String sysLang = Locale.getDefault().getLanguage();
        for (Pair opt : supportedLanguages) {
            if (Intrinsics.areEqual(opt.getSecond(), sysLang)) return sysLang;
        }
        return "en";
    }

    private void updateLanguageButtonText() {
        String code = getCurrentLanguageTag();
        Pair current = null;
        for (Pair opt : supportedLanguages) {
            if (Intrinsics.areEqual(opt.getSecond(), code)) {
                current = opt;
                break;
            }
        }
        // A code that matches no entry shows the label "English".
        String name = current != null && current.getFirst() != null ? (String) current.getFirst() : "English";
        binding.btnLanguage.setText("🌐  " + name);
    }

    private void showLanguageDialog() {
        String currentCode = getCurrentLanguageTag();
        // If the current code is not in the list, index 0 (Română) is preselected.
        int currentIndex = 0;
        for (int i = 0; i < supportedLanguages.size(); i++) {
            if (Intrinsics.areEqual(supportedLanguages.get(i).getSecond(), currentCode)) {
                currentIndex = i;
                break;
            }
        }

        // The names keep the order of supportedLanguages, so a tapped index maps back to the same
        // pair.
        ArrayList<String> nameList = new ArrayList<>(supportedLanguages.size());
        for (Pair opt : supportedLanguages) {
            nameList.add((String) opt.getFirst());
        }
        String[] names = nameList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_language_title);
        // There is no OK button: a choice takes effect as soon as an item is tapped, and Cancel
        // only closes the dialog.
        builder.setSingleChoiceItems(names, currentIndex, new DialogClickDispatcher(this, 2));
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.create().show();
    }

    static void onLanguageSelected(MainActivity activity, DialogInterface dialog, int which) {
        // which is the tapped position, used to look up the language code. setApplicationLocales
        // recreates the started activities, so the new language applies at once.
        LocaleListCompat newLocale = LocaleListCompat.forLanguageTags(
                (String) activity.supportedLanguages.get(which).getSecond());
        Objects.requireNonNull(newLocale);
        // Aplică limba aleasă la nivel de aplicație
        AppCompatDelegate.setApplicationLocales(newLocale);
        dialog.dismiss();
    }

    // ── Licență ──────────────────────────────────────────────────

    private void verifyLicenseInBackground() {
        // The license check may use the network, so it runs off the main thread.
        new Thread(new MainActivityRunnable(this, 1)).start();
    }

    static void checkLicense(MainActivity activity) {
        // Runs on the worker thread. Success does nothing, and the screen stays as it is.
        LicenseManager.Result r = activity.license.checkOnStart();
        if (!r.getOk()) {
            // Every failure clears the stored license except code GRACE_EXPIRED, which keeps it.
            // Either way the user is sent to activation.
            if (!Intrinsics.areEqual(r.getCod(), "GRACE_EXPIRED")) {
                activity.license.clearLicense();
            }
            // Navigation touches the UI, so it is posted to the main thread, and the failure
            // reason becomes the activation screen's message.
            activity.runOnUiThread(() -> activity.goToActivation(r.getMotiv()));
        }
    }

    private void showLicenseDialog() {
        String client = license.getClient();
        // A null or blank client or expiry shows as a dash.
        String maskedClient = (client != null && !StringsKt.isBlank(client)) ? client : "—";

        String expiry = license.getExpiry();
        String maskedExpiry = (expiry != null && !StringsKt.isBlank(expiry)) ? expiry : "—";

        String key = license.getKey();
        // The key is only checked for null, so an empty key shows as an empty field.
        String maskedKey = key != null ? key : "—";

        // The format arguments are passed in the order key, client, expiry, device id, and the
        // string resource must expect them in that order.
        String body = getString(R.string.license_dialog_body,
                maskedKey, maskedClient, maskedExpiry, license.deviceId());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.license_menu);
        builder.setMessage(body);
        builder.setPositiveButton(R.string.license_close, null);
        // Deactivation goes through a second, confirming dialog before anything is changed.
        builder.setNegativeButton(R.string.license_deactivate, new DialogClickDispatcher(this, 1));
        builder.create().show();
    }

    static void onLicenseDeactivateClick(MainActivity activity, DialogInterface d, int w) {
        activity.confirmDeactivate();
    }

    private void confirmDeactivate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.license_deactivate);
        builder.setMessage(R.string.license_deactivate_confirm);
        builder.setPositiveButton(R.string.license_deactivate, new DialogClickDispatcher(this, 0));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    static void onConfirmDeactivate(MainActivity activity, DialogInterface d, int w) {
        activity.doDeactivate();
    }

    private void doDeactivate() {
        // The key is read on the UI thread before the worker starts, so the unbind call uses the
        // key held at the moment of confirmation.
        String token = license.getKey();
        Toast.makeText(this, R.string.license_deactivating, Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            // The online unbind is attempted only when a key exists. The local license is cleared
            // whatever that call returns, and then control goes back to the UI thread.
            if (token != null) license.verifyOnline(token, "unbind");
            license.clearLicense();
            runOnUiThread(new MainActivityRunnable(this, 0));
        }).start();
    }

    static void onDeactivated(MainActivity activity) {
        activity.goToActivation(activity.getString(R.string.license_deactivated));
    }

    private void goToActivation(String extra) {
        Intent it = new Intent(this, ActivationActivity.class);
        if (extra != null) it.putExtra(ActivationActivity.EXTRA_MESSAGE, extra);
        // Clearing the task removes this screen and its back stack, so Back cannot return to
        // settings without a license.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }

    // ── Dialog: test SMS ─────────────────────────────────────────

    private void showTestSmsDialog() {
        EditText input = new EditText(this);
        input.setHint(getString(R.string.phone_number_hint));
        input.setInputType(InputType.TYPE_CLASS_PHONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.test_sms_dialog_title);
        builder.setView(input);
        DialogInterface.OnClickListener onSend = (d, w) -> {
            // Surrounding spaces are trimmed. A blank entry sends nothing and the dialog just
            // closes.
            String number = StringsKt.trim(input.getText().toString()).toString();
            if (!StringsKt.isBlank(number)) sendTestSms(number);
        };
        builder.setPositiveButton(R.string.send_button, onSend);
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.create().show();
    }

    private void sendTestSms(String number) {
        // Checked again here because the user may have refused SEND_SMS when asked at startup.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.missing_sms_permission_toast,
                    Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // The preferred slot is matched against each active subscription's physical slot
            // index.
            int preferred = settings.getPreferredSlot();

            List<SubscriptionInfo> subs = null;
            SubscriptionManager subMgr = getSystemService(SubscriptionManager.class);
            if (subMgr != null) subs = subMgr.getActiveSubscriptionInfoList();

            SubscriptionInfo targetSub = null;
            if (subs != null) {
                for (SubscriptionInfo si : subs) {
                    // The first subscription in that slot is used. If none matches, targetSub
                    // stays null and the default SMS manager is used.
                    if (si.getSimSlotIndex() == preferred) {
                        targetSub = si;
                        break;
                    }
                }
            }

            SmsManager smsManager;
            // From API 31 the manager is obtained as a system service and bound to a subscription.
            // Older versions use the static factories.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                smsManager = getSystemService(SmsManager.class);
                if (smsManager == null) throw new IllegalStateException("SmsManager indisponibil");
                if (targetSub != null) {
                    smsManager = smsManager.createForSubscriptionId(targetSub.getSubscriptionId());
                }
            } else {
                smsManager = targetSub != null
                        ? SmsManager.getSmsManagerForSubscriptionId(targetSub.getSubscriptionId())
                        : SmsManager.getDefault();
            }

            long now = System.currentTimeMillis();
            // The test sends the message that settings select for the current time, and falls back
            // to the off-hours text when that is null.
            String replyMessage = settings.getMessageForCall(now);
            if (replyMessage == null) {
                replyMessage = settings.getOffHoursMessage();
            }
            // No sent or delivery intents are passed, so the toast below only confirms that the
            // message was handed to the system.
            smsManager.sendTextMessage(number, null, replyMessage, null, null);
            Toast.makeText(this, R.string.sms_sent_toast, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.sms_error_toast, Toast.LENGTH_LONG).show();
        }
    }

    // ── Permisiuni ───────────────────────────────────────────────

    private void requestRequiredPermissions() {
        List<String> needed = new ArrayList<>();
        String[] perms = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.SEND_SMS
        };
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                needed.add(p);
            }
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            needed.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Only permissions not yet granted are requested, and the answers arrive in
        // onRequestPermissionsResult under code 1001.
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), 1001);
        }
    }

    // ── UI helpers ───────────────────────────────────────────────

    private void updateSimRadioLabels() {
        // Without phone-state permission the default labels are shown and the enabled state of
        // both radios is left unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            binding.rbSim0.setText(getString(R.string.sim_label_1));
            binding.rbSim1.setText(getString(R.string.sim_label_2));
            return;
        }

        try {
            SubscriptionManager subMgr = getSystemService(SubscriptionManager.class);
            // A null manager or null list returns early and leaves the labels as they were.
            if (subMgr == null) return;

            List<SubscriptionInfo> subs = subMgr.getActiveSubscriptionInfoList();
            if (subs == null) return;

            SubscriptionInfo slot0 = null, slot1 = null;
            // Only the first subscription found in each slot is used. Slots other than 0 and 1 are
            // ignored.
            for (SubscriptionInfo sub : subs) {
                if (sub.getSimSlotIndex() == 0) {
                    if (slot0 == null) slot0 = sub;
                } else if (sub.getSimSlotIndex() == 1) {
                    if (slot1 == null) slot1 = sub;
                }
            }

            binding.rbSim0.setText(slot0 != null
                    ? "SIM 1 (" + slot0.getCarrierName() + ")"
                    : getString(R.string.sim_label_1));
            binding.rbSim1.setText(slot1 != null
                    ? "SIM 2 (" + slot1.getCarrierName() + ")"
                    : getString(R.string.sim_label_2));

            // The radio for an empty slot is disabled so it cannot be picked.
            binding.rbSim0.setEnabled(slot0 != null);
            binding.rbSim1.setEnabled(slot1 != null);
        } catch (Exception ignored) { }
    }

    private void updateDetectionStatus() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {
            binding.tvDetectionStatus.setText(getString(R.string.detection_active));
            // ARGB values: opaque green when call-log access is granted, opaque orange when it is
            // not.
            binding.tvDetectionStatus.setTextColor(0xFF2E7D32);
        } else {
            binding.tvDetectionStatus.setText(getString(R.string.detection_limited));
            binding.tvDetectionStatus.setTextColor(0xFFFB8C00);
        }
    }

    private void openAndroidSimSettings() {
        // The actions are tried in order, from the most specific SIM screen down to the general
        // settings page.
        String[] actions = {
                "android.settings.SIM_PREFERENCE_SETTINGS",
                "android.settings.NETWORK_OPERATOR_SETTINGS",
                Settings.ACTION_WIRELESS_SETTINGS,
                Settings.ACTION_SETTINGS
        };
        Intent it = null;
        for (String action : actions) {
            try {
                // startActivity throws when no activity handles the action. The exception is
                // caught and the next action is tried.
                it = new Intent(action);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                Toast.makeText(this, R.string.sim_settings_hint, Toast.LENGTH_LONG).show();
                return;
            } catch (Exception ignored) { }
        }
        // Reached only when every action fails.
        Toast.makeText(this, R.string.sim_settings_unavailable, Toast.LENGTH_LONG).show();
    }

    private void showTimePicker(boolean isStart) {
        // Stored values are minutes since midnight. Example: 510 opens the picker at 8:30 in
        // 24-hour mode.
        int minutes = isStart ? settings.getWorkStartMinutes() : settings.getWorkEndMinutes();
        new TimePickerDialog(this, (v, h, m) -> {
            // Example: picking 17:45 stores 17·60 + 45 = 1065.
            int newMin = h * 60 + m;
            if (isStart) {
                settings.setWorkStartMinutes(newMin);
                binding.btnWorkStart.setText(formatTime(newMin));
            } else {
                settings.setWorkEndMinutes(newMin);
                binding.btnWorkEnd.setText(formatTime(newMin));
            }
        }, minutes / 60, minutes % 60, true).show();
    }

    private void updateVacationButtons() {
        long start = settings.getVacationStart();
        long end = settings.getVacationEnd();
        // A value of 0 or less means no date has been set, and the button shows the select prompt
        // instead.
        binding.btnVacationStart.setText(start > 0
                ? dateFormat.format(new Date(start)) : getString(R.string.select_date));
        binding.btnVacationEnd.setText(end > 0
                ? dateFormat.format(new Date(end)) : getString(R.string.select_date));
    }

    private void updateVacationVisibility() {
        int vis = settings.isVacationEnabled() ? View.VISIBLE : View.GONE;
        binding.layoutVacationDetails.setVisibility(vis);
    }

    private void showDatePicker(boolean isStart) {
        Calendar cal = Calendar.getInstance();
        long existing = isStart ? settings.getVacationStart() : settings.getVacationEnd();
        // With no saved date the picker opens on today.
        if (existing > 0) cal.setTimeInMillis(existing);

        new DatePickerDialog(this, (v, y, m, d) -> {
            // The picker's 0-based month goes straight into Calendar. A start date is saved as
            // 00:00:59 and an end date as 23:59:59 of the picked day, so the whole end day is
            // included.
            cal.set(y, m, d, isStart ? 0 : 23, isStart ? 0 : 59, 59);
            if (isStart) settings.setVacationStart(cal.getTimeInMillis());
            else settings.setVacationEnd(cal.getTimeInMillis());
            updateVacationButtons();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String formatTime(int minutes) {
        // Example: 1065 gives "17:45", and 5 gives "00:05".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private SimpleTextWatcher simpleTextWatcher(Function1 onChange) {
        return new SimpleTextWatcher(onChange);
    }
}
