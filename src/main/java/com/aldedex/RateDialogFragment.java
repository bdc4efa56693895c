/*
 * Shows a rating dialog where picking stars reports the value to a caller-supplied listener and
 * then closes the dialog. ShowDialog is the entry point: it creates the fragment under a fixed
 * tag, or reuses one already registered there. onCreateDialog inflates the star bar, tints it
 * orange and wires its change listener, and a rating of 4 or more also opens the app's store page.
 * Any dismissal finishes the hosting activity, so the dialog ends that screen.
 */
package com.aldedex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateDialogFragment extends DialogFragment {
    RatingBar rateBar;
    TextView tvTitle, tvDesc;
    /**
     * A plain field that is not saved in the arguments, so a fragment recreated by the system
     * starts with it null until ShowDialog sets it again.
     */
    OnRateListener onRateListener;

    public interface OnRateListener{
        void OnRate(float rate);
    }

    public static void ShowDialog(FragmentActivity activity, OnRateListener onRateListener){
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        // Looking up the tag first keeps a repeat call from stacking a second dialog; an existing
        // one only receives the listener if it has none.
        Fragment fragment = fm.findFragmentByTag("rateee_dialog");
        if (fragment == null) {
            RateDialogFragment rateDialogFragment = RateDialogFragment.newInstance();
            rateDialogFragment.onRateListener = onRateListener;
            rateDialogFragment.show(fm, "rateee_dialog");
        } else if (((RateDialogFragment) fragment).onRateListener == null) {
            ((RateDialogFragment) fragment).onRateListener = onRateListener;
        }
    }

    public static RateDialogFragment newInstance() {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RateDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Rate").create();

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_rate, null, false);
        rateBar = view.findViewById(R.id.ratingBar);

        LayerDrawable stars = (LayerDrawable) rateBar.getProgressDrawable();
        // API 21 and later can tint the whole layer drawable at once; older versions instead get a
        // colour filter on each of the first three layers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stars.setTint(Color.parseColor("#f57f17"));
        } else if (stars.getNumberOfLayers() <= 3) {
            stars.getDrawable(2).setColorFilter(Color.parseColor("#f57f17"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#f57f17"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#f57f17"), PorterDuff.Mode.SRC_ATOP);
        }

        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(onRateListener!=null){
                    onRateListener.OnRate(rating);
                }
                // Ratings are floats, so 3.5 only dismisses while 4.0 and above also open the
                // store; the listener is notified first in both cases.
                if(rating >= 4){
                    dismiss();
                    openMarket();
                }else{
                    dismiss();
                }
            }
        });
        dialog.setView(view);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including the ones in the rating listener, so choosing a
        // rating also closes the host screen.
        if (getActivity() != null) getActivity().finish();
    }

    // Opens the app's store page, falling back to the web listing
    public void openMarket(){
        String packageName = getActivity().getPackageName();
        try {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the web listing opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
