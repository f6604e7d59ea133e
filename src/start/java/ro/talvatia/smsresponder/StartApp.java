/*
 * Runs the whole app on Robolectric from its launcher entry, with the refusing licence server of
 * the tests answering. It follows each screen that the current one starts until one starts none,
 * then prints the title and visible texts of that last screen. It runs as a JUnit test but asserts
 * nothing, so the printed output is the result.
 */
package ro.talvatia.smsresponder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: `mvn -q test -Dtest=StartApp` (README). Robolectric is the phone.
 * The licence stand-in runs and the app is pointed at it; the launcher activity of
 * AndroidManifest.xml is started, every screen it opens next is followed, and the texts the user
 * sees on the last one are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = AppTestSupport.startLicenceServer();
        Context context = AppTestSupport.app();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        // Each pass launches the activity named by the intent and takes the next app screen it
        // started. The loop ends when a screen opens none, leaving screen as the last one shown.
        while (intent != null) {
            // As on a phone, a screen that finishes in onCreate is never started or resumed.
            screen = AppTestSupport.launch(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
            intent = AppTestSupport.nextScreen(screen);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + " ==");
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
        server.stop(0);
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested before TextView because it is one; input fields print their hint in
        // brackets, not their typed text.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in layout order, so texts come out in the order the layout lists
        // them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
