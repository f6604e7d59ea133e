/*
 * Drives the history and help screens through their real entry points. Entries are written with
 * CallHistory, and the history screen is opened from the intent that the main screen's button
 * started. Its rows, count line, status labels and colours are read back before and after
 * clearing. The help test opens the help screen from the menu, searches its content for every help
 * string and checks that navigating up finishes it.
 */
package ro.talvatia.smsresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.talvatia.smsresponder.AppTestSupport.launch;
import static ro.talvatia.smsresponder.AppTestSupport.nextScreen;
import static ro.talvatia.smsresponder.AppTestSupport.runAndJoin;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 and 16: the history screen and the help screen, both opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndHelpTest {

    private static MainActivity openMainScreen() throws Exception {
        // No server listens while the stored licence was confirmed just now. The start check
        // therefore fails to connect but stays within its grace period, and the main screen stays
        // open.
        AppTestSupport.pointAtNoServer();
        AppTestSupport.storeLicence(System.currentTimeMillis());
        return launch(MainActivity.class).get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsEntriesNewestFirstAndClearsAll() throws Exception {
        MainActivity main = openMainScreen();
        // Built on the main screen's context, it writes the entries the history screen then lists.
        CallHistory history = new CallHistory(main);
        history.addEntry(new HistoryEntry("0711", 1_000L, "", "off_hours", CallReceiver.STATUS_IN_WORK_HOURS));
        history.addEntry(new HistoryEntry("0722", 2_000L, "On vacation", "vacation", CallReceiver.STATUS_SENT));
        main.findViewById(R.id.btnHistory).performClick();
        // The button only starts an intent, and launch opens the screen from it as the system
        // would.
        Intent open = nextScreen(main);
        HistoryActivity screen = launch(HistoryActivity.class, open).get();

        LinearLayout entries = screen.findViewById(R.id.layoutEntries);
        assertEquals(2, entries.getChildCount());
        assertEquals(screen.getString(R.string.history_count_format, 2), text(screen.getWindow().getDecorView(), R.id.tvCount));
        // Rows follow the order in which entries were added, last first: 0722 was added second, so
        // it is row 0.
        View newest = entries.getChildAt(0);
        assertEquals("0722", text(newest, R.id.tvNumber));
        // A sent reply of type vacation gets the vacation label, while the same status with type
        // off_hours gets status_sms_sent, as the next test shows.
        assertEquals(screen.getString(R.string.status_sms_vacation), text(newest, R.id.tvType));
        assertEquals(0xFF2E7D32, ((TextView) newest.findViewById(R.id.tvType)).getCurrentTextColor());
        assertEquals("On vacation", text(newest, R.id.tvMessage));
        View oldest = entries.getChildAt(1);
        assertEquals("0711", text(oldest, R.id.tvNumber));
        assertEquals(screen.getString(R.string.status_in_work_hours), text(oldest, R.id.tvType));
        // An entry with an empty message hides its message line instead of showing a blank one.
        assertEquals(View.GONE, oldest.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());

        screen.findViewById(R.id.btnClear).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing happens on confirmation, so the positive button is clicked through runAndJoin
        // before the screen is checked.
        runAndJoin(confirm.getButton(DialogInterface.BUTTON_POSITIVE)::performClick);

        assertEquals(0, history.size());
        // The list already on screen is emptied in place, without relaunching the screen.
        assertEquals(0, entries.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnClear).getVisibility());
        assertEquals(screen.getString(R.string.history_count_zero), text(screen.getWindow().getDecorView(), R.id.tvCount));
    }

    @Test
    public void everyStatusHasItsLabelAndColour() throws Exception {
        String[] statuses = {CallReceiver.STATUS_SENT, CallReceiver.STATUS_SENT_VIA_DEFAULT, CallReceiver.STATUS_SEND_FAILED,
                CallReceiver.STATUS_SIM_EXCLUDED, CallReceiver.STATUS_NO_PERMISSION, "COOLDOWN"};
        // No licence is stored in this test, and the history screen is launched directly.
        CallHistory history = new CallHistory(AppTestSupport.app());
        // Statuses are added from last to first, so index 0 is added last and becomes row 0, and
        // row i matches statuses[i]. Because the times run 0 to 5, row order follows the order of
        // adding, not the time values.
        for (int i = statuses.length - 1; i >= 0; i--) {
            history.addEntry(new HistoryEntry("07" + i, i, "", "off_hours", statuses[i]));
        }
        HistoryActivity screen = launch(HistoryActivity.class).get();
        LinearLayout entries = screen.findViewById(R.id.layoutEntries);
        int[] labels = {R.string.status_sms_sent, R.string.status_sent_via_default, R.string.status_send_failed,
                R.string.status_sim_excluded, R.string.status_no_permission};
        // One colour per status; the sixth applies to the unknown status.
        int[] colours = {0xFF2E7D32, 0xFF1976D2, 0xFFC62828, 0xFF757575, 0xFFC62828, 0xFF424242};
        for (int i = 0; i < statuses.length; i++) {
            TextView type = entries.getChildAt(i).findViewById(R.id.tvType);
            // Known statuses show their label; COOLDOWN has none and shows its raw text.
            assertEquals(i < labels.length ? screen.getString(labels[i]) : statuses[i], type.getText().toString());
            assertEquals(colours[i], type.getCurrentTextColor());
        }
    }

    @Test
    public void helpOpensFromTheMenuAndUpClosesIt() throws Exception {
        MainActivity main = openMainScreen();
        // Clicking the help item only starts the intent, which nextScreen then picks up for
        // launch.
        shadowOf(main).clickMenuItem(R.id.action_help);
        HelpActivity help = launch(HelpActivity.class, nextScreen(main)).get();

        View content = help.findViewById(android.R.id.content);
        for (int text : new int[]{R.string.help_intro, R.string.help_sec_howto_title, R.string.help_sec_howto_body,
                R.string.help_sec_permissions_title, R.string.help_sec_permissions_body, R.string.help_sec_autostart_title,
                R.string.help_sec_autostart_body, R.string.help_sec_battery_title, R.string.help_sec_battery_body,
                R.string.help_sec_brands_title, R.string.help_sec_brands_body}) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT collects views whose text contains the string. The string
            // itself is the failure message, so a failure names the missing section.
            content.findViewsWithText(found, help.getString(text), View.FIND_VIEWS_WITH_TEXT);
            assertFalse(help.getString(text), found.isEmpty());
        }
        assertEquals(help.getString(R.string.help_menu_title), help.getSupportActionBar().getTitle().toString());

        // Up finishes the help screen rather than starting another.
        help.onSupportNavigateUp();
        assertTrue(help.isFinishing());
    }
}
