package ro.talvatia.smsresponder;

import U0.l_2;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the full text to the callback after every change, including programmatic setText calls.
 */
public final class SimpleTextWatcher implements TextWatcher {
    final l_2 onChange;

    public SimpleTextWatcher(l_2 onChange) {
        this.onChange = onChange;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable editable) {
        // A null Editable is passed on as "", never as null.
        onChange.invoke(editable != null ? editable.toString() : "");
    }
}
