/*
 * Feeds a ListView with rows for a class reservation result screen, mixing plain text rows and
 * per-class result rows. The caller supplies the list with setDataList and the tap callback with
 * setOnClickAction before the list binds. getView picks a row builder from each item's view type
 * and casts the item to the matching view-data subclass. Each builder reuses a recycled row
 * through a holder stored in the row's tag. The task id given at construction goes to the view
 * data, which uses it to decide the invite link and the result text.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassResultViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassTextViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.LangUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SDKLog;

import java.util.List;

public class SubscribeClassResultAdapter extends BaseAdapter {

    private List<SubscribeClassViewData> dataList;
    private Context context;
    private int taskId;
    private boolean isTabletDevice = false;

    private onClickAction onClickAction;


    public SubscribeClassResultAdapter(Context cxt, int taskId) {
        this.context = cxt;
        this.taskId = taskId;
        // The context is cast to Activity, so the adapter must be built with an Activity context;
        // the tablet flag is read once here and later widens the session type column.
        this.isTabletDevice = RenroNexUtils.isTabletDevice((Activity) context);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller refreshes the list after replacing the
     * data; the list must be set before the list view asks for getCount.
     */
    public void setDataList(List<SubscribeClassViewData> tmpDataList) {
        this.dataList = tmpDataList;
    }

    public void setOnClickAction(onClickAction onClickAction) {
        this.onClickAction = onClickAction;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SubscribeClassViewData getItem(int i) {
        return this.dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        final SubscribeClassViewData data = this.getItem(position);

        // Type 4 builds a result row, and 0 or any other type builds a text row, so each item's
        // runtime class must match its view type or the cast throws ClassCastException.
        switch (data.getViewType()) {
            case 0:
                v = this.getClassTextView(convertView, (SubscribeClassTextViewData) data);
                break;
            case 4:
                v = this.getClassResultView(convertView, (SubscribeClassResultViewData) data);
                break;
            default:
                v = this.getClassTextView(convertView, (SubscribeClassTextViewData) data);
                break;
        }

        return v;
    }

    private View getClassTextView(View convertView, SubscribeClassTextViewData data) {
        View v = convertView;
        ClassTextViewHolder viewHolder;

        // A null convertView means there is no recycled row, so one is inflated and its TextView
        // is cached in a holder so later binds skip findViewById.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.subscribe_class_result_text_view, null);
            viewHolder = new ClassTextViewHolder();
            viewHolder.textView = (TextView) v.findViewById(R.id.textView);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ClassTextViewHolder)v.getTag();
        }

        viewHolder.textView.setText(data.getText());
        return v;
    }

    private View getClassResultView(View convertView, final SubscribeClassResultViewData data) {
        View v = convertView;
        ClassResultViewHolder viewHolder;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.subscribe_class_result_view, null);
            viewHolder = new ClassResultViewHolder();
            viewHolder.timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            viewHolder.resultTextView = (TextView) v.findViewById(R.id.resultTextView);
            viewHolder.sessionTypeTextView = (TextView) v.findViewById(R.id.sessionTypeTextView);

            viewHolder.inviteTextView = (TextView) v.findViewById(R.id.inviteTextView);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ClassResultViewHolder)v.getTag();
        }

        viewHolder.timeTextView.setText(data.getStartTimeText(context));

        viewHolder.sessionTypeTextView.setText(data.getSessionTypeName(context));

        // The invite link is shown only when the view data enables it for this task and the region
        // check passes; a tap sends this row's data to the callback with isInvite true.
        if(data.isInviteFriendEnable(taskId)){
            SDKLog.i("devuser"," SubscribeClassResultAdapter: isOpenInviteFriendFunction");
            if(LangUtils.isCnRegion()) {
                viewHolder.inviteTextView.setVisibility(View.VISIBLE);
                viewHolder.inviteTextView.setText(data.getInviteFriendText(context));
                viewHolder.inviteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAction.onClickAction(data, true);
                    }
                });
            }

            // On tablets the session type column is fixed at 100dp, converted to pixels for this
            // screen's density.
            if(isTabletDevice){
                ViewGroup.LayoutParams lp = viewHolder.sessionTypeTextView.getLayoutParams();
                lp.width = (int) RenroNexUtils.convertDpToPixel(100.0F,context);
                viewHolder.sessionTypeTextView.setWidth(lp.width);
            }
        }else {
            // Clearing the text and listener stops a recycled row from keeping an earlier row's
            // invite link.
            viewHolder.inviteTextView.setVisibility(View.GONE);
            viewHolder.inviteTextView.setText("");
            viewHolder.inviteTextView.setOnClickListener(null);
        }

        // Color, text and gravity of the result label all come from the view data, with
        // getResultColor returning a color resource id.
        viewHolder.resultTextView.setTextColor(ContextCompat.getColor(context, data.getResultColor()));
        viewHolder.resultTextView.setText(data.getResultText(context, taskId));
        viewHolder.resultTextView.setGravity(data.getResultGravity());

        return v;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType value to fall in the range 0 to 4 so it can recycle
        // rows per type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        SubscribeClassViewData data = getItem(position);
        return data.getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        SubscribeClassViewData data = this.getItem(position);
        // Rows whose special type is 0 cannot be clicked or selected in the list.
        return data.getSpecialType() != 0;
    }

    class ClassResultViewHolder {
        TextView timeTextView;
        TextView resultTextView;
        TextView sessionTypeTextView;
        TextView inviteTextView;
    }

    class ClassTextViewHolder {
        TextView textView;
    }

    /**
     * Callback for taps inside a result row; isInvite tells the invite link apart from other taps.
     */
    public interface onClickAction{
        void onClickAction(SubscribeClassResultViewData data, boolean isInvite);
    }
}
