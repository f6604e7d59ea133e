/*
 * Inflates layout activity_history and keeps four views, each looked up once by id when inflate
 * builds the binding: the clear button, the count text, the empty-list text and the container that
 * history rows are added to.
 */
package ro.talvatia.smsresponder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.talvatia.smsresponder.R;

/** View binding of layout activity_history, in the form the Android build generates. */
public final class ActivityHistoryBinding {
    private final View rootView;
    public final Button btnClear;
    public final TextView tvCount;
    public final TextView tvEmpty;
    public final LinearLayout layoutEntries;

    /**
     * Each lookup runs once here, and a view missing from the layout leaves its field null rather
     * than failing.
     */
    private ActivityHistoryBinding(View rootView) {
        this.rootView = rootView;
        btnClear = rootView.findViewById(R.id.btnClear);
        tvCount = rootView.findViewById(R.id.tvCount);
        tvEmpty = rootView.findViewById(R.id.tvEmpty);
        layoutEntries = rootView.findViewById(R.id.layoutEntries);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityHistoryBinding inflate(LayoutInflater inflater) {
        return new ActivityHistoryBinding(inflater.inflate(R.layout.activity_history, null, false));
    }
}
