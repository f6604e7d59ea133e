/*
 * Runs one of two static MainActivity steps when executed: index 0 calls the deactivation handler
 * and any other index calls the license check, both on the stored activity.
 */
package ro.talvatia.smsresponder;

public final class MainActivityRunnable implements Runnable {
    public final int runIndex;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int runIndex) {
        this.runIndex = runIndex;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (runIndex) {
            case 0: {
                MainActivity.onDeactivated(activity);
                break;
            }
            default: {
                MainActivity.checkLicense(activity);
                break;
            }
        }
    }
}
