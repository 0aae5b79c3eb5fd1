/*
 * Shows cloud-course sessions in a RecyclerView, one card per SessionListBean, with an action
 * button whose text, background, text color and enabled state come from the session status. Taps
 * on the sign-up or enter-class button go to an OnCloudCourseSignupClickListener along with the
 * bean at the bound index. After a booking or cancellation succeeds, addBookSucessData and
 * cancelBookSucessData change that session's enroll count and status in place and redraw the list
 * without a new fetch. setData keeps the caller's list by reference, so the caller and the adapter
 * share one list.
 */
package com.selmelia.renronex_android.cloudcourse;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudLessonsAdapter extends RecyclerView.Adapter<CloudLessonsAdapter.CloudViewHolder> {

    private Context context;
    private OnCloudCourseSignupClickListener mOnItemClickListener;
    /**
     * Starts as an empty list so getItemCount works before setData; afterwards it is the caller's
     * own list object.
     */
    private List<CloudCourseListEntry.DataBean.SessionListBean> dataList;

    public void setOnCloudCourseSignupClickListener(OnCloudCourseSignupClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CloudLessonsAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<>();

    }

    /**
     * Does not copy the list, and notifyDataSetChanged rebinds every visible row.
     */
    public void setData(List<CloudCourseListEntry.DataBean.SessionListBean> data){
        dataList = data;
        notifyDataSetChanged();
    }

    public List<CloudCourseListEntry.DataBean.SessionListBean> getDataList(){
        return dataList;
    }

    /**
     * Returns null for -1, which is RecyclerView.NO_POSITION; any other index outside the list
     * throws from List.get.
     */
    public CloudCourseListEntry.DataBean.SessionListBean getItemPosition(int position){
        if (dataList == null || position==-1) return null;
        return dataList.get(position);
    }

    /**
     * Finds the first session whose id matches as a string, adds one to its count and marks it
     * signed up; for example "5" becomes "6". An enroll count that is not a number throws
     * NumberFormatException. The list is redrawn even if no id matches.
     */
    public void addBookSucessData(CloudCourseListEntry.DataBean.SessionListBean bean){
        if (dataList == null || bean == null) return;
        for (int x=0;x<dataList.size(); x++){
            String sessionId = String.valueOf(bean.getSessionId());
            if (!TextUtils.isEmpty(sessionId) && sessionId.equals(String.valueOf(dataList.get(x).getSessionId()))){
                int enrollCount = Integer.valueOf(dataList.get(x).getEnrollCount());
                dataList.get(x).setEnrollCount(""+(++enrollCount));
                dataList.get(x).setSessionStatus(CloudCourseControl.STATUS_CLOUDSESSION_SIGNUP);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first session whose id is equal by ==, subtracts one from its count ("3" becomes
     * "2") and sets the status back to 0, not signed up. The list is redrawn even if no id
     * matches.
     */
    public void cancelBookSucessData(CloudCourseListEntry.DataBean.SessionListBean bean){
        if (dataList == null || bean == null) return;
        for (int x=0; x<dataList.size(); x++){
            if (bean.getSessionId() == dataList.get(x).getSessionId()){
                int enrollCount = Integer.valueOf(dataList.get(x).getEnrollCount());
                dataList.get(x).setEnrollCount(""+(--enrollCount));
                dataList.get(x).setSessionStatus(0);
                break;
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView attach the row itself while the parent's layout
        // params still apply.
        View convertView= LayoutInflater.from(context).inflate(R.layout.item_cloud_course_first_page,parent,false);
        convertView.setBackgroundResource(R.drawable.shape_cloud_course_list_item_bg);
        return new CloudViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CloudViewHolder cloudViewHolder, final int position) {
        // position is captured by the click listeners below, which call dataList.get(position) at
        // tap time, so a tap passes whatever bean sits at that index by then.
        CloudCourseListEntry.DataBean.SessionListBean cloudClassInfo = dataList.get(position);

        cloudViewHolder.cloud_course_desc.setText(cloudClassInfo.getCourseTitle());
        cloudViewHolder.cloud_course_bg.setImageURI(Uri.parse(cloudClassInfo.getCoursePic()));
        cloudViewHolder.cloud_course_time.setText(DateFormatUtils.dateFormater(cloudClassInfo.getCourseDate()));
        cloudViewHolder.tv_remeber_count.setText(cloudClassInfo.getEnrollCount());

        // Only a default value: every branch of the switch sets its own text.
        String btn_text = context.getString(R.string.sign_up);
        int res;
        int color;
        // Every branch sets text, background, color and enabled state. Only "in class" and "not
        // signed up" attach a click listener. The other branches leave any listener from a
        // recycled view in place, but setEnabled(false) stops it from firing.
        switch (cloudClassInfo.getSessionStatus()){
            case CloudCourseControl.STATUS_CLOUDSESSION_REMBER_FULL://人數額滿
                btn_text = context.getString(R.string.rember_full);
                res = R.drawable.shape_cloud_course_will_start_class;
                color =  context.getResources().getColor(R.color.white);
                cloudViewHolder.cloud_btn.setEnabled(false);
                break;
            case CloudCourseControl.STATUS_CLOUDSESSION_SIGNUP://已報名
                btn_text = context.getString(R.string.entered_cloud_lesson);
                res = R.drawable.shape_cloud_course_will_start_class;
                color  =  context.getResources().getColor(R.color.white);
                cloudViewHolder.cloud_btn.setEnabled(false);
                break;
            case CloudCourseControl.STATUS_CLOUDSESSION_UPCOMING_CLASS://即將開課
                btn_text = context.getString(R.string.upcomming_class);
                res = R.drawable.shape_cloud_course_will_start_class;
                color  =  context.getResources().getColor(R.color.white);
                cloudViewHolder.cloud_btn.setEnabled(false);
                break;
            case CloudCourseControl.STATUS_CLOUDSESSION_ENTERIN_CLASS://上課中
                btn_text = context.getString(R.string.enter_in_class);
                res = R.drawable.shape_cloud_course_entet_in_class;
                color  =  context.getResources().getColor(R.color.white);
                cloudViewHolder.cloud_btn.setEnabled(true);
                cloudViewHolder.cloud_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onEnterInCloudCourseClickListener(v,dataList.get(position));
                        }
                    }
                });
                break;
            case CloudCourseControl.STATUS_CLOUDSESSION_SIGNUP_TIMEUP://報名已截止
                btn_text = context.getString(R.string.signup_timeup_cloud_lesson);
                res = R.drawable.shape_cloud_course_will_start_class;
                color  =  context.getResources().getColor(R.color.white);
                cloudViewHolder.cloud_btn.setEnabled(false);
                break;
            case CloudCourseControl.STATUS_CLOUDSESSION_NOT_SIGNUP://未報名
            // Any status code not listed above is treated as not signed up and shows the sign-up
            // button.
            default:
                btn_text = context.getString(R.string.sign_up_btn);
                res = R.drawable.shape_enter_into_class;
                color  =  context.getResources().getColor(R.color.ralbevo_main_color);
                cloudViewHolder.cloud_btn.setEnabled(true);
                cloudViewHolder.cloud_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onCloudCourseSignupClickListener(
                                    v,dataList.get(position));
                        }
                    }
                });
                break;
        }

        cloudViewHolder.cloud_btn.setText(btn_text);
        cloudViewHolder.cloud_btn.setBackgroundResource(res);
        cloudViewHolder.cloud_btn.setTextColor(color);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }



    public class CloudViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView cloud_course_bg;
        private TextView cloud_btn, cloud_course_desc, cloud_course_time, tv_remeber_count, teacher_level;

        public CloudViewHolder(View itemView) {
            super(itemView);

            cloud_course_bg = (SimpleDraweeView) itemView.findViewById(R.id.cloud_course_bg);
            cloud_course_desc = (TextView) itemView.findViewById(R.id.cloud_course_desc);
            cloud_btn = (TextView) itemView.findViewById(R.id.cloud_btn);
            cloud_course_time = (TextView) itemView.findViewById(R.id.cloud_course_time);
            tv_remeber_count = (TextView) itemView.findViewById(R.id.tv_remeber_count);
            teacher_level = (TextView) itemView.findViewById(R.id.teacher_level);
        }
    }

    /**
     * Both callbacks receive the clicked button and the session bean, not an index.
     */
    public interface OnCloudCourseSignupClickListener {
        void onCloudCourseSignupClickListener(View v, CloudCourseListEntry.DataBean.SessionListBean position);
        void onEnterInCloudCourseClickListener(View v, CloudCourseListEntry.DataBean.SessionListBean position);

    }
}
