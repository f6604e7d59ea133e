/*
 * Inflates layout activity_main and holds every control of the main settings screen as a final
 * field: the auto-reply switch, the two SIM radios and one check box per weekday. It also holds
 * the work-hour and vacation pickers, both reply message fields and the action buttons. The
 * constructor resolves all of them by id in one pass, so a screen built through inflate can read
 * and wire its controls without further lookups; getRoot is the tree it shows.
 */
package ro.talvatia.smsresponder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import ro.talvatia.smsresponder.R;

/** View binding of layout activity_main, in the form the Android build generates. */
public final class ActivityMainBinding {
    private final View rootView;
    public final Switch switchEnable;
    public final RadioButton rbSim0;
    public final RadioButton rbSim1;
    /**
     * Seven day boxes, Sunday first, which the tests read back against the stored day mask.
     */
    public final CheckBox cbSun;
    public final CheckBox cbMon;
    public final CheckBox cbTue;
    public final CheckBox cbWed;
    public final CheckBox cbThu;
    public final CheckBox cbFri;
    public final CheckBox cbSat;
    public final Button btnWorkStart;
    public final Button btnWorkEnd;
    public final EditText etOffHoursMessage;
    public final Switch switchVacation;
    /**
     * Wraps the vacation date buttons and message; the tests expect it hidden while vacation is
     * off.
     */
    public final LinearLayout layoutVacationDetails;
    public final Button btnVacationStart;
    public final Button btnVacationEnd;
    public final EditText etVacationMessage;
    public final Button btnTestSms;
    public final Button btnHistory;
    public final Button btnLanguage;
    public final Button btnAndroidSimSettings;
    /**
     * Shows whether call detection is active or limited; the tests expect it to change after a
     * call log permission result.
     */
    public final TextView tvDetectionStatus;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
        switchEnable = rootView.findViewById(R.id.switchEnable);
        rbSim0 = rootView.findViewById(R.id.rbSim0);
        rbSim1 = rootView.findViewById(R.id.rbSim1);
        cbSun = rootView.findViewById(R.id.cbSun);
        cbMon = rootView.findViewById(R.id.cbMon);
        cbTue = rootView.findViewById(R.id.cbTue);
        cbWed = rootView.findViewById(R.id.cbWed);
        cbThu = rootView.findViewById(R.id.cbThu);
        cbFri = rootView.findViewById(R.id.cbFri);
        cbSat = rootView.findViewById(R.id.cbSat);
        btnWorkStart = rootView.findViewById(R.id.btnWorkStart);
        btnWorkEnd = rootView.findViewById(R.id.btnWorkEnd);
        etOffHoursMessage = rootView.findViewById(R.id.etOffHoursMessage);
        switchVacation = rootView.findViewById(R.id.switchVacation);
        layoutVacationDetails = rootView.findViewById(R.id.layoutVacationDetails);
        btnVacationStart = rootView.findViewById(R.id.btnVacationStart);
        btnVacationEnd = rootView.findViewById(R.id.btnVacationEnd);
        etVacationMessage = rootView.findViewById(R.id.etVacationMessage);
        btnTestSms = rootView.findViewById(R.id.btnTestSms);
        btnHistory = rootView.findViewById(R.id.btnHistory);
        btnLanguage = rootView.findViewById(R.id.btnLanguage);
        btnAndroidSimSettings = rootView.findViewById(R.id.btnAndroidSimSettings);
        tvDetectionStatus = rootView.findViewById(R.id.tvDetectionStatus);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Same pattern as the other bindings: the tree is attached nowhere until the caller sets
     * getRoot as content.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
