package ro.talvatia.smsresponder;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Cases 0-3 cast host to MainActivity, and the default casts it to Chip. A mismatched host and
 * index throws ClassCastException when the state changes.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int checkIndex;
    public final KeyEvent.Callback host;

    public CheckedChangeDispatcher(KeyEvent.Callback host, int checkIndex) {
        this.checkIndex = checkIndex;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (checkIndex) {
            case 0: {
                MainActivity.onSim0CheckedChange((MainActivity) host, button, isChecked);
                break;
            }
            case 1: {
                MainActivity.onAutoReplyChanged((MainActivity) host, button, isChecked);
                break;
            }
            case 2: {
                MainActivity.onSim1CheckedChange((MainActivity) host, button, isChecked);
                break;
            }
            case 3: {
                MainActivity.onVacationSwitchChanged((MainActivity) host, button, isChecked);
                break;
            }
            default: {
                // The change is forwarded to the Chip's i listener, and only when one is set.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) host).i;
                if (listener != null) {
                    listener.onCheckedChanged(button, isChecked);
                }
                break;
            }
        }
    }
}
