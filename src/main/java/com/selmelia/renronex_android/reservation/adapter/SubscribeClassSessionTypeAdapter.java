/*
 * Lists session types for selection and shows a check image beside the one that matches the
 * selected item. setDataList replaces the list and redraws it, while setSelectedData only records
 * the choice, so the caller must refresh the list for the check mark to move.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassSessionTypeViewData;
import com.selmelia.renronex_android.utils.RenroNexUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscribeClassSessionTypeAdapter extends BaseAdapter {

    private Context con;
    /**
     * Starts empty so getCount returns 0 before any data is set.
     */
    private List<SubscribeClassSessionTypeViewData> dataList = new ArrayList<>();
    private SubscribeClassSessionTypeViewData selectedData;

    public SubscribeClassSessionTypeAdapter(Context con) {
        this.con = con;
    }

    public void setDataList(List<SubscribeClassSessionTypeViewData> dataList) {
        this.dataList = dataList;

        this.notifyDataSetChanged();
    }

    public void setSelectedData(SubscribeClassSessionTypeViewData data) {
        this.selectedData = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SubscribeClassSessionTypeViewData getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getReservedClassView(position, convertView, parent);
    }

    private View getReservedClassView(int position, View convertView, ViewGroup parent) {

        // The inflater comes from the parent's context, while text sizing uses the context given
        // to the constructor.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SessionTypeViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.session_type_view, null);
            holder = new SessionTypeViewHolder();
            holder.sessionTypeTextView = (TextView) convertView.findViewById(R.id.sessionTypeTextView);
            holder.selectedImageView = (ImageView) convertView.findViewById(R.id.selectedImageView);

            convertView.setTag(holder);
        } else {
            holder = (SessionTypeViewHolder) convertView.getTag();
        }

        SubscribeClassSessionTypeViewData data = this.getItem(position);

        // Text size is applied on every bind, so recycled rows get it too.
        RenroNexUtils.setJPTextSize(con, true,holder.sessionTypeTextView);
        holder.sessionTypeTextView.setText(data.getSessionTypeName());

        // Selection is matched with equals, so it depends on how the view data class defines
        // equality; a null selection leaves every check hidden.
        if (this.selectedData != null && this.selectedData.equals(data)) {
            holder.selectedImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the names stay aligned across
            // rows.
            holder.selectedImageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class SessionTypeViewHolder {
        TextView sessionTypeTextView;
        ImageView selectedImageView;
    }
}
