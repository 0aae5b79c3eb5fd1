/*
 * Builds a one-button notice dialog about a new feature. newInstance stores the feature key from
 * the server data as a string argument, and onCreateDialog reads it back and appends it after the
 * upcoming-class text.
 */
package com.selmelia.renronex_android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obleno.common.data.GetNewFeatureData;

/** Tells the user about the new feature the server names (the "across years" notice). */
public class AcrossYearsFragment extends DialogFragment {
    private static final String KEY_FEATURE = "featureKey";

    public static AcrossYearsFragment newInstance(GetNewFeatureData data) {
        AcrossYearsFragment fragment = new AcrossYearsFragment();
        Bundle args = new Bundle();
        // The key is kept in the fragment arguments, so a recreated dialog can rebuild the same
        // message.
        args.putString(KEY_FEATURE, String.valueOf(data.getFeatureKey()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.learning_icon_tips)
                .setTitle(R.string.titleNotice)
                .setMessage(getString(R.string.upcomming_class) + " " + getArguments().getString(KEY_FEATURE))
                .setPositiveButton(R.string.iknown, null)
                .create();
    }
}
