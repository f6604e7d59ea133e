/*
 * Routes a dialog button click to a static handler picked by the index given at construction.
 * Indices 0 to 2 reach MainActivity handlers, and every other index reaches the HistoryActivity
 * clear handler.
 */
package ro.talvatia.smsresponder;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int buttonIndex;
    public final AppCompatActivity dialogOwner;

    public DialogClickDispatcher(AppCompatActivity dialogOwner, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.dialogOwner = dialogOwner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (buttonIndex) {
            case 0: {
                MainActivity.onConfirmDeactivate((MainActivity) dialogOwner, dialog, which);
                break;
            }
            case 1: {
                MainActivity.onLicenseDeactivateClick((MainActivity) dialogOwner, dialog, which);
                break;
            }
            case 2: {
                MainActivity.onLanguageSelected((MainActivity) dialogOwner, dialog, which);
                break;
            }
            // Any index other than 0, 1 or 2 lands here, so the owner must then be a
            // HistoryActivity or the cast throws ClassCastException on click.
            default: {
                HistoryActivity.onClearConfirmed((HistoryActivity) dialogOwner, dialog, which);
                break;
            }
        }
    }
}
