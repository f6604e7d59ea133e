/*
 * Covers the licence gate that every start of the main screen passes through. With no licence the
 * app goes to activation, a server refusal wipes the licence, and an unreachable server is
 * tolerated only for a limited time after the last confirmation. Activation and deactivation are
 * driven through their buttons and dialogs. The app is pointed at the refusing test server, at a
 * closed port, or at a local server built here that records what the app posts.
 */
package ro.talvatia.smsresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.talvatia.smsresponder.AppTestSupport.DAY;
import static ro.talvatia.smsresponder.AppTestSupport.app;
import static ro.talvatia.smsresponder.AppTestSupport.launch;
import static ro.talvatia.smsresponder.AppTestSupport.nextScreen;
import static ro.talvatia.smsresponder.AppTestSupport.runAndJoin;
import static ro.talvatia.smsresponder.AppTestSupport.storeLicence;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: the licence gate, activation, the re-check on start, the licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private static String refusal(String key) {
        // The exact refusal text the screens are expected to show, carrying the key and this
        // device's id.
        return "Licence key " + key + " is not valid for app sms on device " + new LicenseManager(app()).deviceId() + ".";
    }

    @Test
    public void startWithoutLicenceOpensActivation() {
        MainActivity main = launch(MainActivity.class).get();

        // Nothing is stored, so the main screen finishes in onCreate and the screen it starts is
        // activation.
        assertTrue(main.isFinishing());
        assertEquals(ActivationActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void activationSendsTheKeyAndShowsWhyItFailed() throws Exception {
        server = AppTestSupport.startLicenceServer();
        ActivationActivity screen = launch(ActivationActivity.class).get();
        EditText key = screen.findViewById(R.id.etLicenseKey);
        Button activate = screen.findViewById(R.id.btnActivate);
        TextView error = screen.findViewById(R.id.tvActivationError);
        assertEquals(screen.getString(R.string.activation_device_id, new LicenseManager(screen).deviceId()),
                ((TextView) screen.findViewById(R.id.tvDeviceId)).getText().toString());

        key.setText("   ");
        // A blank key is rejected before any request: a toast appears and the error line stays
        // hidden.
        runAndJoin(activate::performClick);
        assertEquals(screen.getString(R.string.activation_empty_key), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, error.getVisibility());

        key.setText(" abc-123 ");
        // The key is trimmed and upper-cased before it is sent, so " abc-123 " comes back in the
        // refusal as ABC-123.
        runAndJoin(activate::performClick);
        assertEquals(refusal("ABC-123"), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        // After a refusal the button is usable again, no licence is kept and no screen is opened.
        assertTrue(activate.isEnabled());
        assertFalse(new LicenseManager(screen).isActivated());
        assertEquals(null, nextScreen(screen));

        // Same key with no server: the failed connection shows the network error instead of a
        // refusal.
        AppTestSupport.pointAtNoServer();
        runAndJoin(activate::performClick);
        assertEquals(screen.getString(R.string.activation_err_network), error.getText().toString());
    }

    @Test
    public void refusalOnStartWipesTheLicence() throws Exception {
        server = AppTestSupport.startLicenceServer();
        // The licence was confirmed just now, so it is the server's refusal, not an expired grace
        // period, that sends the app to activation.
        storeLicence(System.currentTimeMillis());

        Intent next = nextScreen(launch(MainActivity.class).get());

        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(refusal("KEY-1234"), next.getStringExtra(ActivationActivity.EXTRA_MESSAGE));
        // The refusal removed the stored licence, not only the screen.
        assertFalse(new LicenseManager(app()).isActivated());
    }

    @Test
    public void withoutConnectionTheGraceLastsSevenDays() throws Exception {
        AppTestSupport.pointAtNoServer();
        // Six days since the last confirmation with no reachable server, so the main screen stays
        // and the licence remains active.
        storeLicence(System.currentTimeMillis() - 6 * DAY);
        MainActivity main = launch(MainActivity.class).get();
        assertFalse(main.isFinishing());
        assertEquals(null, nextScreen(main));
        assertTrue(new LicenseManager(app()).isActivated());

        // At eight days, past the seven-day grace, the main screen leaves for activation. The key
        // is still kept, unlike after a refusal.
        storeLicence(System.currentTimeMillis() - 8 * DAY);
        Intent next = nextScreen(launch(MainActivity.class).get());
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KEY-1234", new LicenseManager(app()).getKey());
        // The activation screen offers the kept key again.
        EditText key = launch(ActivationActivity.class, next).get().findViewById(R.id.etLicenseKey);
        assertEquals("KEY-1234", key.getText().toString());
    }

    @Test
    public void licenceDialogDeactivates() throws Exception {
        AppTestSupport.pointAtNoServer();
        storeLicence(System.currentTimeMillis());
        // The main screen opens with no server, inside the grace period. The recording server
        // starts only afterwards, so it sees just the unbind request.
        MainActivity main = launch(MainActivity.class).get();
        // A server that records what the app posts for the unbind.
        StringBuilder posted = new StringBuilder();
        // Binds the loopback address on port 0, with backlog 0 for the system default; it answers
        // any path with an ok JSON body.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            posted.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        AppTestSupport.pointAt(server.getAddress().getPort());

        // Clicking menu item 9001 opens the licence dialog, whose message lists key, client,
        // expiry and device id.
        shadowOf(main).clickMenuItem(9001);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.license_dialog_body, "KEY-1234", "Client SRL", "2027-12-31",
                new LicenseManager(main).deviceId()),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the licence dialog opens a confirmation dialog, and that dialog's
        // positive button sends the unbind.
        runAndJoin(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)::performClick);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        runAndJoin(confirm.getButton(DialogInterface.BUTTON_POSITIVE)::performClick);

        // The posted JSON carries action unbind and the key under the field cheie; the full body
        // is the failure message.
        assertTrue(posted.toString(), posted.toString().contains("\"action\":\"unbind\""));
        assertTrue(posted.toString().contains("\"cheie\":\"KEY-1234\""));
        assertFalse(new LicenseManager(main).isActivated());
        Intent next = nextScreen(main);
        // Deactivation ends on the activation screen, with the deactivated message passed as its
        // extra.
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(R.string.license_deactivated), next.getStringExtra(ActivationActivity.EXTRA_MESSAGE));
    }
}
