/*
 * Shows the subscribe guide as a full-screen dialog fragment by inflating
 * dialogfragment_guide_subscribe and passing the root view to setBackgroundView from
 * BaseFullScreenFragment.
 */
package com.selmelia.renronex_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;

public class GuideSubscribeDialogFragment extends BaseFullScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogfragment_guide_subscribe, container, false);
        init(v);
        return v;
    }

    private void init(View v) {
        setBackgroundView(v);
    }


}
