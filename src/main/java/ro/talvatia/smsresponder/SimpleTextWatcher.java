/*
 * Turns TextWatcher into a single callback that receives the full text, as a String, after each
 * change.
 */
package ro.talvatia.smsresponder;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;

public final class SimpleTextWatcher implements TextWatcher {
    final Function1 onChange;

    public SimpleTextWatcher(Function1 onChange) {
        this.onChange = onChange;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * A null Editable is passed on as an empty string, so the callback never receives null.
     */
    @Override public void afterTextChanged(Editable editable) {
        onChange.invoke(editable != null ? editable.toString() : "");
    }
}
