/*
 * Routes a view click to one of eight static MainActivity handlers, selected by the index fixed at
 * construction and given the stored activity and the clicked view.
 */
package ro.talvatia.smsresponder;

import android.view.View;

public final class MainActivityClickDispatcher implements View.OnClickListener {
    public final int clickIndex;
    public final MainActivity activity;

    public MainActivityClickDispatcher(MainActivity activity, int clickIndex) {
        this.clickIndex = clickIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity field is already typed as MainActivity, so unlike the other dispatchers no
        // cast can fail at click time.
        switch (clickIndex) {
            case 0: {
                MainActivity.onVacationStartClick(activity, view);
                break;
            }
            case 1: {
                MainActivity.onVacationEndClick(activity, view);
                break;
            }
            case 2: {
                MainActivity.onTestSmsClick(activity, view);
                break;
            }
            case 3: {
                MainActivity.onHistoryClick(activity, view);
                break;
            }
            case 4: {
                MainActivity.onLanguageClick(activity, view);
                break;
            }
            case 5: {
                MainActivity.onAndroidSimSettingsClick(activity, view);
                break;
            }
            case 6: {
                MainActivity.onWorkStartClick(activity, view);
                break;
            }
            // Every index outside 0 to 6, negative ones included, calls the work-end handler
            // rather than doing nothing.
            default: {
                MainActivity.onWorkEndClick(activity, view);
                break;
            }
        }
    }
}
