/*
 * Keeps a log of auto-reply events in private shared preferences as one JSON array string, newest
 * first and capped at 100 entries. Every write reads the whole list back, puts the new entry in
 * front, trims it and rewrites the string. Every read parses the string again, so size() also
 * costs a full parse.
 */
package ro.talvatia.smsresponder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallHistory {
    private static final String KEY_ENTRIES = "entries";
    private static final int MAX_ENTRIES = 100;
    private static final String PREFS_NAME = "call_history_prefs";
    private final SharedPreferences prefs;

    public CallHistory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes each entry under the short keys number, time, msg, type and status. getEntries reads
     * the same keys, so renaming one here breaks reading of data already stored. apply() commits
     * the edit asynchronously.
     */
    private final void saveEntries(List<HistoryEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (HistoryEntry entry : entries) {
            JSONObject json = new JSONObject();
            json.put("number", entry.getPhoneNumber());
            json.put("time", entry.getTimestamp());
            json.put("msg", entry.getMessage());
            json.put("type", entry.getType());
            json.put("status", entry.getStatus());
            array.put(json);
        }
        this.prefs.edit().putString(KEY_ENTRIES, array.toString()).apply();
    }

    public final void addEntry(HistoryEntry entry) throws JSONException {
        Intrinsics.checkNotNullParameter(entry, "entry");
        // The result is copied into a new ArrayList because getEntries returns Kotlin's read-only
        // emptyList when parsing fails, and that list can't be added to.
        List<HistoryEntry> current = new ArrayList<>(getEntries());
        current.add(0, entry);
        // Newest entries first; keep at most MAX_ENTRIES
        List<HistoryEntry> trimmed = current.size() > MAX_ENTRIES ? current.subList(0, MAX_ENTRIES) : current;
        saveEntries(trimmed);
    }

    public final List<HistoryEntry> getEntries() {
        // When nothing has been stored yet, or after clear(), the "[]" default parses to an empty
        // list.
        String raw = this.prefs.getString(KEY_ENTRIES, "[]");
        try {
            JSONArray array = new JSONArray(raw != null ? raw : "[]");
            ArrayList<HistoryEntry> list = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.getJSONObject(i);
                String number = json.getString("number");
                Intrinsics.checkNotNullExpressionValue(number, "getString(...)");
                long time = json.getLong("time");
                String message = json.getString("msg");
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                String type = json.getString("type");
                Intrinsics.checkNotNullExpressionValue(type, "getString(...)");
                // Status is the only optional key. Entries stored without it read back as SENT,
                // while a missing number, time, msg or type throws.
                String status = json.optString("status", "SENT");
                Intrinsics.checkNotNullExpressionValue(status, "optString(...)");
                list.add(new HistoryEntry(number, time, message, type, status));
            }
            return list;
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    public final int size() {
        return getEntries().size();
    }

    public final void clear() {
        this.prefs.edit().remove(KEY_ENTRIES).apply();
    }
}
