/*
 * Supplies a RecyclerView with one card per PersonalDCGSData entry, inflating item_dcgs_setting
 * for each row and filling its background image, three text fields and icon from that entry.
 * setData swaps in a whole new list and redraws every row. Each bind then shows either the
 * finished panel or the result panel, chosen by the entry's finished flag.
 */
package com.selmelia.renronex_android.personal_center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.PersonalDCGSData;
import com.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DCGSSettingAdapter extends RecyclerView.Adapter<DCGSSettingAdapter.CloudViewHolder>{
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before any data arrives. setData keeps the caller's
     * list object rather than a copy, so later edits to that list are not announced to the
     * RecyclerView until a notify call.
     */
    private List<PersonalDCGSData> dataList;

    public DCGSSettingAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
    }

    /**
     * The list must be non-null, because getItemCount and onBindViewHolder read it directly.
     * notifyDataSetChanged rebinds all visible rows rather than working out which ones changed.
     */
    public void setData(List<PersonalDCGSData> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<PersonalDCGSData> getDataList(){
        return dataList;
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dcgs_setting, parent, false);
        return new CloudViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CloudViewHolder holder, int position) {
        PersonalDCGSData personalCenterData = dataList.get(position);

        holder.bg_layout.setImageResource(personalCenterData.getTopDrawableBg());
        holder.dcgs_title.setText(personalCenterData.getTitle());
        holder.dcgs_level.setText(personalCenterData.getDesc());
        holder.item_desc.setText(personalCenterData.getFuncation());
        holder.go_dcgs_test_iv.setImageResource(personalCenterData.getDrawableRes());

        // Both branches set the visibility of both panels, because a recycled holder may still
        // show the other state from its previous row. The entry's background drawable goes on
        // whichever panel ends up visible.
        if(personalCenterData.isFinished()){
            holder.result_layout.setVisibility(View.GONE);
            holder.done_layout.setVisibility(View.VISIBLE);
            holder.done_layout.setBackgroundResource(personalCenterData.getBgDrawableRes());
        }else{
            holder.result_layout.setVisibility(View.VISIBLE);
            holder.result_layout.setBackgroundResource(personalCenterData.getBgDrawableRes());
            holder.done_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does no findViewById
     * calls.
     */
    public class CloudViewHolder extends RecyclerView.ViewHolder {
        private TextView dcgs_title;
        private TextView dcgs_level;
        private TextView item_desc;
        private ImageView go_dcgs_test_iv;
        private RoundImageView bg_layout;
        private LinearLayout done_layout;
        private LinearLayout result_layout;

        public CloudViewHolder(View itemView) {
            super(itemView);

            dcgs_title = (TextView) itemView.findViewById(R.id.dcgs_title);
            dcgs_level = (TextView)itemView.findViewById(R.id.dcgs_level);
            item_desc = (TextView)itemView.findViewById(R.id.item_desc);
            go_dcgs_test_iv = (ImageView)itemView.findViewById(R.id.go_dcgs_test_iv);
            bg_layout = (RoundImageView)itemView.findViewById(R.id.bg_layout);
            done_layout = (LinearLayout)itemView.findViewById(R.id.done_layout);
            result_layout = (LinearLayout)itemView.findViewById(R.id.result_layout);
        }
    }

}
