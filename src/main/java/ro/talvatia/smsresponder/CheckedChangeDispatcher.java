/*
 * Routes a compound button's checked-state change to one of the static MainActivity handlers. The
 * handler is chosen by the index fixed at construction, so one listener class serves several
 * switches and radio buttons.
 */
package ro.talvatia.smsresponder;

import android.view.KeyEvent;
import android.widget.CompoundButton;

/**
 * Cases 0-3 cast host to MainActivity; any other index does nothing. A mismatched host and index
 * throws ClassCastException when the state changes.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int checkIndex;
    /**
     * Typed as the wide KeyEvent.Callback, so the compiler cannot check that it is a MainActivity;
     * only the cast inside onCheckedChanged does, and only when a change arrives.
     */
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
                break;
            }
        }
    }
}
