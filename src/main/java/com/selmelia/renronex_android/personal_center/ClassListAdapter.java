/*
 * Shows a RecyclerView of past lessons with one fixed header row at the top. Row 0 is filled from
 * the title array passed to the constructor, and each later row n shows the lesson at index n-1,
 * so the list and the item count are always one apart. addClassList appends each batch and does
 * not replace, so paged results build up until clearData empties them.
 */
package com.selmelia.renronex_android.personal_center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.business.databean.review.ClassListDataEntry;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.LessonUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolder> {
    private Context con;
    /**
     * Lessons in the order they were added; list index i is shown at adapter position i+1.
     */
    private List<ClassListDataEntry.DataBean.RtnDataBean> videoInfoBeens;
    /**
     * Header labels. onBindViewHolder reads indexes 0 to 4, so the array needs at least five
     * entries. Index 3 goes to the content column and index 4 to the state column.
     */
    private String[] title;

    public ClassListAdapter(Context con, String[] title) {
        this.con = con;
        this.title = title;
        videoInfoBeens = new ArrayList<>();

    }

    public void addClassList(List<ClassListDataEntry.DataBean.RtnDataBean> videoInfoBeens) {
        this.videoInfoBeens.addAll(videoInfoBeens);
        notifyDataSetChanged();
    }

    /**
     * Empties the lesson list only and sends no change notification. The header row stays, because
     * getItemCount adds one to the list size.
     */
    public void clearData(){
        videoInfoBeens.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_curriculum, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the header row and never reads from the lesson list.
        if (position == 0) {
            holder.tv_cls_date.setText(title[0]);
            holder.tv_cls_time.setText(title[1]);
            holder.tv_cls_name.setText(title[2]);
            holder.tv_cls_state.setText(title[4]);
            holder.tv_content.setText(title[3]);
        } else {
            // Shifts by one for the header, so position 1 shows the first lesson, at list index 0.
            ClassListDataEntry.DataBean.RtnDataBean videoInfoBean = videoInfoBeens.get(position - 1);
            // The start and end times give a two-part result: time[0] fills the date column and
            // time[1] the time column.
            String[] time = LessonUtils.getMMddHHmmstrByPersonals(videoInfoBean.getSessionStartDate(), videoInfoBean.getSessionEndDate());
            holder.tv_cls_date.setText(time[0]);
            holder.tv_cls_time.setText(time[1]);
            holder.tv_cls_name.setText(LessonUtils.getSessionTypeName(videoInfoBean.getClassType()));
            // The attendance flag picks one of two resource strings. The context from the
            // constructor is only used here.
            holder.tv_cls_state.setText((videoInfoBean.isAttend() ? con.getResources().getString(R.string.center_lession_state_msg) :
                    con.getResources().getString(R.string.center_lession_state_msg_no)));
            holder.tv_content.setText(videoInfoBean.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the header, so an empty list still shows a single row.
        return videoInfoBeens.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_cls_date;
        TextView tv_cls_time;
        TextView tv_cls_name;
        TextView tv_cls_state;
        TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_cls_date = (TextView) itemView.findViewById(R.id.tv_cls_date);
            tv_cls_time = (TextView) itemView.findViewById(R.id.tv_cls_time);
            tv_cls_name = (TextView) itemView.findViewById(R.id.tv_cls_name);
            tv_cls_state = (TextView) itemView.findViewById(R.id.tv_cls_state);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }

    }

}
