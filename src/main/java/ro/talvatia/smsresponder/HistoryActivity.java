/*
 * Shows the stored call history as a list of rows, one per entry, each with the number, formatted
 * time, a colored status label and an optional message. loadHistory rebuilds every row from a
 * fresh CallHistory read. It runs on create, on every resume and after the history is cleared, so
 * the screen follows the current store. The clear button opens a confirmation dialog whose
 * positive button is wired through DialogClickDispatcher, and onClearConfirmed empties the store
 * and redraws.
 */
package ro.talvatia.smsresponder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ro.talvatia.smsresponder.databinding.ActivityHistoryBinding;

public final class HistoryActivity extends AppCompatActivity {

    /**
     * Per-instance formatter that turns an epoch-millisecond timestamp into day.month.year
     * hours:minutes:seconds in the device locale.
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
    private ActivityHistoryBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.history_title));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Clearing is destructive, so the click only opens a dialog; Cancel passes a null
        // listener, which just dismisses it.
        binding.btnClear.setOnClickListener(v ->
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.clear_history_title))
                        .setMessage(getString(R.string.clear_history_message))
                        .setPositiveButton(getString(R.string.delete_button), new DialogClickDispatcher(this, 3))
                        .setNegativeButton(getString(R.string.cancel_button), null)
                        .show());

        loadHistory();
    }

    /**
     * Static entry point that takes the activity explicitly; it wipes all stored entries, then
     * reloads so the empty-state view replaces the rows at once.
     */
    static void onClearConfirmed(HistoryActivity activity, DialogInterface dialog, int which) {
        new CallHistory(activity).clear();
        activity.loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up entries added while the screen was in the background; on first
        // start this runs right after the load in onCreate.
        loadHistory();
    }

    private void loadHistory() {
        CallHistory callHistory = new CallHistory(this);
        List<HistoryEntry> entries = callHistory.getEntries();

        ActivityHistoryBinding b = binding;
        // Rows are rebuilt from scratch, so the old ones must go first or each reload would append
        // duplicates.
        b.layoutEntries.removeAllViews();

        // With no entries, the empty text shows, the clear button hides and the count uses its own
        // zero string instead of the format string.
        if (entries.isEmpty()) {
            b.tvEmpty.setVisibility(View.VISIBLE);
            b.btnClear.setVisibility(View.GONE);
            b.tvCount.setText(getString(R.string.history_count_zero));
            return;
        }

        b.tvEmpty.setVisibility(View.GONE);
        b.btnClear.setVisibility(View.VISIBLE);
        b.tvCount.setText(getString(R.string.history_count_format, entries.size()));

        LayoutInflater inflater = LayoutInflater.from(this);
        for (HistoryEntry entry : entries) {
            // Inflated against the container to get its layout params but not attached, so the
            // addView below adds it exactly once.
            View itemView = inflater.inflate(R.layout.item_history, b.layoutEntries, false);

            ((TextView) itemView.findViewById(R.id.tvNumber)).setText(entry.getPhoneNumber());
            ((TextView) itemView.findViewById(R.id.tvTime)).setText(dateFormat.format(new Date(entry.getTimestamp())));

            TextView tvType = itemView.findViewById(R.id.tvType);
            TypeInfo typeInfo = statusInfo(entry.getStatus(), entry.getType());
            tvType.setText(typeInfo.text);
            tvType.setTextColor(typeInfo.color);

            TextView tvMessage = itemView.findViewById(R.id.tvMessage);
            // The message row is hidden when the message is empty, keeping entries without text
            // compact.
            if (!entry.getMessage().isEmpty()) {
                tvMessage.setText(entry.getMessage());
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            b.layoutEntries.addView(itemView);
        }
    }

    /**
     * Maps a status to a label and an ARGB color: blue for sent-via-default and in-hours, green
     * for sent, red for send-failed and no-permission, grey for SIM-excluded. Only a sent entry
     * looks at type, where "vacation" swaps in the vacation label but keeps the green.
     */
    private TypeInfo statusInfo(String status, String type) {
        switch (status) {
            case CallReceiver.STATUS_SENT_VIA_DEFAULT:
                return new TypeInfo(getString(R.string.status_sent_via_default), 0xFF1976D2);
            case CallReceiver.STATUS_IN_WORK_HOURS:
                return new TypeInfo(getString(R.string.status_in_work_hours), 0xFF1976D2);
            case CallReceiver.STATUS_SEND_FAILED:
                return new TypeInfo(getString(R.string.status_send_failed), 0xFFC62828);
            case CallReceiver.STATUS_SENT:
                int sentColor = 0xFF2E7D32;
                if ("vacation".equals(type)) {
                    return new TypeInfo(getString(R.string.status_sms_vacation), sentColor);
                }
                return new TypeInfo(getString(R.string.status_sms_sent), sentColor);
            case CallReceiver.STATUS_SIM_EXCLUDED:
                return new TypeInfo(getString(R.string.status_sim_excluded), 0xFF757575);
            case CallReceiver.STATUS_NO_PERMISSION:
                return new TypeInfo(getString(R.string.status_no_permission), 0xFFC62828);
            default:
                // Unknown statuses are shown as their raw value
                return new TypeInfo(status, 0xFF424242);
        }
    }

    /**
     * Pair of display text and ARGB color returned by statusInfo.
     */
    private static final class TypeInfo {
        final String text;
        final int color;
        TypeInfo(String text, int color) { this.text = text; this.color = color; }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen, returning to whatever started it.
        finish();
        return true;
    }
}
