/*
 * Inflates layout activity_activation and resolves its six child views by id. The activation
 * screen can then reach them as fields instead of looking them up itself. inflate is the only way
 * to build one, and getRoot returns the inflated tree for the screen to show.
 */
package ro.talvatia.smsresponder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.talvatia.smsresponder.R;

/** View binding of layout activity_activation, in the form the Android build generates. */
public final class ActivityActivationBinding {
    private final View rootView;
    public final TextView tvActivationInfo;
    public final TextView tvDeviceId;
    public final EditText etLicenseKey;
    public final Button btnActivate;
    public final ProgressBar progressActivation;
    public final TextView tvActivationError;

    private ActivityActivationBinding(View rootView) {
        this.rootView = rootView;
        tvActivationInfo = rootView.findViewById(R.id.tvActivationInfo);
        tvDeviceId = rootView.findViewById(R.id.tvDeviceId);
        etLicenseKey = rootView.findViewById(R.id.etLicenseKey);
        btnActivate = rootView.findViewById(R.id.btnActivate);
        progressActivation = rootView.findViewById(R.id.progressActivation);
        tvActivationError = rootView.findViewById(R.id.tvActivationError);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflated with no parent and attachToRoot false, so the layout parameters on the root in the
     * XML are not applied until a container adds it. The caller must pass getRoot to
     * setContentView or to a parent.
     */
    public static ActivityActivationBinding inflate(LayoutInflater inflater) {
        return new ActivityActivationBinding(inflater.inflate(R.layout.activity_activation, null, false));
    }
}
