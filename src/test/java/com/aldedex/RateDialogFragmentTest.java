/*
 * Drives MainActivity under Robolectric and checks the rating dialog it opens: a single five-star
 * dialog, a toast per rating, a store launch from four stars with a web fallback, and that the
 * host finishes after a rating or a cancel. Before each test a fresh host is set up and its dialog
 * captured, and the helpers drain the main looper so that posted work has run before anything is
 * asserted.
 */
package com.aldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.aldedex";
    private MainActivity activity;
    private Dialog dialog;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Queued fragment work runs only when the looper is drained, so the dialog exists by the
        // time it is fetched.
        idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rate(float stars) {
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        // The rating listener's toast and any activity start may be posted, so idling makes them
        // visible to the assertions.
        idle();
    }

    private String started() {
        // This consumes the next started intent; if nothing was started, the null result throws
        // NullPointerException here.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void opensOneDialogOnly() {
        assertTrue(dialog.isShowing());
        assertEquals(5, ((RatingBar) dialog.findViewById(R.id.ratingBar)).getNumStars());
        RateDialogFragment.ShowDialog(activity, null);
        // A null host must neither throw nor open another dialog.
        RateDialogFragment.ShowDialog(null, null);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratingUnderFourClosesWithoutStore() {
        rate(3);
        assertEquals("Rated 3.0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingFourOpensStore() {
        rate(4);
        assertEquals("Rated 4.0", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.aldedex", started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeFallsBackToWebListing() {
        // With activity checking on, only intents that resolve can start; registering just the web
        // URL makes the market link fail, so the code falls back to WEB.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
        rate(4);
        assertEquals(WEB, started());
    }

    @Test
    public void cancellingFinishesHostWithoutRating() {
        dialog.cancel();
        idle();
        assertTrue(activity.isFinishing());
        // A cancel reports no rating, so no toast appears at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void recreatedDialogStillReportsRating() {
        activity.recreate();
        idle();
        // The old dialog belongs to the destroyed host, so the rebuilt one is fetched again before
        // rating.
        dialog = ShadowDialog.getLatestDialog();
        rate(3);
        assertEquals("Rated 3.0", ShadowToast.getTextOfLatestToast());
    }
}
