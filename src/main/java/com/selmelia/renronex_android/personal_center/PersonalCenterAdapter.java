/*
 * Backs the personal center menu grid: each PersonalCenterData entry becomes one row from
 * item_personal_center, showing an icon, a title and an optional new-item marker. Rows get a fixed
 * background when they are created. setData swaps in the whole list and redraws every row.
 */
package com.selmelia.renronex_android.personal_center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.PersonalCenterData;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterAdapter extends RecyclerView.Adapter<PersonalCenterAdapter.CloudViewHolder>{
    private Context context;
    /**
     * This is the same list object the caller passed. PersonalCenterFragment keeps its own
     * reference and maps click positions through it, so both must refer to one list.
     */
    private List<PersonalCenterData> dataList;

    public PersonalCenterAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
    }

    public void setData(List<PersonalCenterData> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<PersonalCenterData> getDataList(){
        return dataList;
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_personal_center, parent, false);
        // Set at creation rather than at bind time, because every row uses the same background and
        // it survives recycling.
        view.setBackgroundResource(R.drawable.shape_center_personal_item_bg);
        return new CloudViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CloudViewHolder holder, int position) {
        PersonalCenterData personalCenterData = dataList.get(position);

        holder.personal_center_iv.setImageResource(personalCenterData.getDrawableRes());
        holder.personal_center_desc.setText(personalCenterData.getTitle());
        // Visibility is set in both cases so that a recycled holder which showed the marker does
        // not keep it for an entry without one.
        if (personalCenterData.isNewTip()){
            holder.personal_center_tip.setVisibility(View.VISIBLE);
        }else{
            holder.personal_center_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class CloudViewHolder extends RecyclerView.ViewHolder {
        private TextView personal_center_desc;
        private ImageView personal_center_iv;
        private ImageView personal_center_tip;

        public CloudViewHolder(View itemView) {
            super(itemView);
            personal_center_desc = (TextView) itemView.findViewById(R.id.personal_center_desc);
            personal_center_iv = (ImageView)itemView.findViewById(R.id.personal_center_iv);
            personal_center_tip = (ImageView)itemView.findViewById(R.id.personal_center_tip);
        }
    }

}
