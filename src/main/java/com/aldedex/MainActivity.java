/*
 * Hosts the rating dialog: each time the activity is created it asks RateDialogFragment to show
 * itself, passing a listener that toasts the chosen rating.
 */
package com.aldedex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

// The example host: opens the rating dialog at start, as a user's app would.
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests show that a second call adds no second dialog.
        RateDialogFragment.ShowDialog(this, new RateDialogFragment.OnRateListener() {
            @Override
            public void OnRate(float rate) {
                // The tests read this exact text back, such as "Rated 3.0", so changing its format
                // breaks them.
                Toast.makeText(MainActivity.this, "Rated " + rate, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
