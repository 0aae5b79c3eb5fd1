/*
 * Shows the user's reserved classes, one row each, with the session time, the session type name,
 * the material titles and up to two action buttons. getView binds each row and wires the buttons
 * to the private onClickAction. onClickAction passes the row's data and an action code to the
 * optional Listener. The first button always sends -1, and the second sends 3 for a friend
 * invitation or else the row's own click action status. setDataList must be called before the
 * adapter is used, because getCount reads the list.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.viewdata.ReservedClassViewData;
import com.selmelia.renronex_android.utils.LangUtils;

import java.util.ArrayList;
import java.util.List;

public class ReservedClassAdapter extends BaseAdapter {

    // ===========================================================
    // Private Attributes.
    // ===========================================================

    private Context con;
    /**
     * Stays null until setDataList is called, because the constructor does not create it.
     */
    private List<ReservedClassViewData> dataList;
    private Listener listener;

    /**
     * Receives the tapped row's data and an action code: -1 for the first button, 3 for the invite
     * button, or the data's click action status for the second button.
     */
    public static interface Listener {
        void onClickAction(ReservedClassViewData data, int actionStatus);
    }

    public ReservedClassAdapter(Context con) {
        this.con = con;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDataList(List<ReservedClassViewData> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<ReservedClassViewData>();
        }
    }

    // ===========================================================
    // Inherited Public Methods.
    // ===========================================================

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ReservedClassViewData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getReservedClassView(position, convertView, parent);
    }

    // ===========================================================
    // Private Methods.
    // ===========================================================

    private View getReservedClassView(int position, View convertView,
                                      ViewGroup parent) {
        ReservedViewHolder rvh;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the row layout once and caches its six views in a holder tagged on the view;
        // recycled rows read the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reserved_class_view, null);
            rvh = new ReservedViewHolder();

            rvh.rsv_timeTextView = (TextView) convertView
                    .findViewById(R.id.rsv_timeTextView);
            rvh.rsv_classTextView = (TextView) convertView
                    .findViewById(R.id.rsv_classTextView);
            rvh.rsv_materialTitle = (TextView) convertView.findViewById(R.id.rsv_materialTitle);
            rvh.rsv_materialTitleEN = (TextView) convertView.findViewById(R.id.rsv_materialTitleEN);
            rvh.rsv_button = (Button) convertView.findViewById(R.id.rsv_button);
            rvh.rsv_button2 = (Button) convertView.findViewById(R.id.rsv_button2);

            convertView.setTag(rvh);

        } else {
            rvh = (ReservedViewHolder) convertView.getTag();

        }

        // Declared final so the anonymous click listeners below can capture this row's data.
        final ReservedClassViewData data = getItem(position);
        rvh.rsv_timeTextView.setText(data.getSessionTime());
        rvh.rsv_classTextView.setText(data.getSessionTypeName(parent.getContext()));
        rvh.rsv_materialTitle.setText(data.getMaterialTitle(parent.getContext()));
        rvh.rsv_materialTitleEN.setText(data.getMaterialTitleEN(parent.getContext()));
        // click style

        if (data.isClassCancelable()) {
            rvh.rsv_button.setText(data.getButtonActionString(parent.getContext(), -1));
            rvh.rsv_button.setVisibility(View.VISIBLE);
        }else {
            rvh.rsv_button.setVisibility(View.GONE);
        }

        // The listener is reattached on every bind, even when the button is hidden, so a recycled
        // row never fires for the item it showed before.
        rvh.rsv_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAction(data, -1);
            }
        });


        // When inviting friends is enabled, the second button is shown only in the CN region, with
        // the invite label and action code 3; in other regions it is hidden.
        if (data.isInviteFriendEnable()) {
            if (LangUtils.isCnRegion()) {
                rvh.rsv_button2.setVisibility(View.VISIBLE);
                rvh.rsv_button2.setText(parent.getContext().getString(R.string.invite_friend));
                rvh.rsv_button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAction(data, 3);
                    }
                });
            } else {
                rvh.rsv_button2.setVisibility(View.GONE);
            }
        } else {
            // HIDE BUTTON
            if (data.getClickActionStatus() == 0) {
                rvh.rsv_button2.setVisibility(View.GONE);
            } else {
                rvh.rsv_button2.setVisibility(View.VISIBLE);

            }
            rvh.rsv_button2.setText(data.getButtonActionString(parent.getContext(), data.getClickActionStatus()));

            rvh.rsv_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again when the button is tapped, not when the row is
                    // bound, so the code sent is the data's value at click time.
                    onClickAction(data, data.getClickActionStatus());
                }
            });
        }

        return convertView;
    }

    /**
     * Clicks are silently dropped while no listener is set.
     */
    private void onClickAction(ReservedClassViewData data, int actionStatus) {
        if (listener != null) {
            listener.onClickAction(data, actionStatus);
        }
    }

    // ===========================================================
    // Private Classes.
    // ===========================================================

    private class ReservedViewHolder {
        Button rsv_button, rsv_button2;
        TextView rsv_timeTextView, rsv_classTextView,
                rsv_materialTitle, rsv_materialTitleEN;
    }

}
